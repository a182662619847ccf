/*
 * Shows the messages bundled inside a merged chat-record message as a vertical list, one row per
 * message. The activity reads a title and the record message from its intent, resolves the
 * record's msgIds attribute to locally stored messages, and sorts them. It then appends them to
 * the list that the adapter holds by reference and notifies the adapter. The nested adapter maps
 * each message to one of seven row kinds by its type and two boolean attributes. Each holder fills
 * its row and sets a click that opens a viewer for that kind, and a record row opens this activity
 * again for the inner record.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.TextFormater;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.helper.MsgFunctionHelper;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.util.DateUtils;
import com.yc.qiyeneiwai.util.FileUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Describe (聊天记录详情)
 */

public class ChatRecordActivity extends ExpandBaseAcivity {

    private RecyclerView rec_chat_record;
    /**
     * Shared with the adapter by reference: initData appends into this same list object, so the
     * rows appear after notifyDataSetChanged without giving the adapter a new list.
     */
    private List<EMMessage> messageLists = new ArrayList<>();
    private ChatRecordAdapter chatRecordAdapter;
    private String title;
    /**
     * The record whose contents are listed; initData calls methods on it directly, so the intent
     * has to carry a "message" parcelable extra.
     */
    private EMMessage emMessage;
    private String conversationId;

    @Override
    protected void initView() {
        // The adapter is built and attached before initData runs, so its notifyDataSetChanged
        // reaches an adapter already on the RecyclerView. When this screen is opened from a record
        // row in this file, the title extra is that row's text body.
        setContentLayout(R.layout.activity_chat_record);
        title = getIntent().getStringExtra("title");
        conversationId = getIntent().getStringExtra("conversationId");
        emMessage = getIntent().getParcelableExtra("message");
        setTile(title);

        rec_chat_record = findViewById(R.id.rec_chat_record);
        rec_chat_record.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        chatRecordAdapter = new ChatRecordAdapter(this, messageLists);
        rec_chat_record.setAdapter(chatRecordAdapter);

        initData();
    }

    /**
     * Loads only for messages flagged em_chat_record; any other message leaves the list empty. A
     * missing msgIds array returns early. A HyphenateException or JSONException from reading the
     * attribute or one of its items is printed and drops the whole load, because messageLists is
     * filled only after the loop finishes.
     */
    private void initData() {
        if (emMessage.getBooleanAttribute("em_chat_record", false)) {
            try {
                JSONArray jsonArray = emMessage.getJSONArrayAttribute("msgIds");
                if (jsonArray == null) {
                    return;
                }

                // Ids are gathered in a temporary list so the shared list changes once, after
                // sorting, and stays untouched if the loop throws part way.
                List<EMMessage> tempLists = new ArrayList<>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    // Ids are resolved in msgIds order. sortMsgs then puts them in display order,
                    // so the stored order of msgIds does not matter.
                    // Looked up by id in any chat: on the phone the record was sent to, they are in its chat with the sender.
                    EMMessage message = EMClient.getInstance().chatManager().getMessage(jsonArray.get(index).toString());
                    // Messages of the record that are not on this phone are left out.
                    if (message != null) {
                        tempLists.add(message);
                    }
                }

                //排序
                MsgFunctionHelper.sortMsgs(tempLists);
                messageLists.addAll(tempLists);

                // With the call order in initView the adapter already exists here, so the refresh
                // always runs after a successful load.
                if (chatRecordAdapter != null) {
                    chatRecordAdapter.notifyDataSetChanged();
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Static nested adapter that keeps only the context and list it is given. Its holders are
     * inner classes of it, so their code can read the adapter's context field, as the location
     * holder's geocode callback does.
     */
    static class ChatRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private LayoutInflater inflater;
        private List<EMMessage> list;
        /**
         * Row kinds returned by getItemViewType, each picking one holder class and layout. Adding
         * a kind needs a distinct value handled in getItemViewType, onCreateViewHolder and
         * onBindViewHolder together.
         */
        private static int CHAT_TXT_TYPE = 1;
        private static int CHAT_VIDEO_TYPE = 2;
        private static int CHAT_IMAGE_TYPE = 0;
        private static int CHAT_LOCATION_TYPE = 3;
        private static int CHAT_CHAT_RECORD_TYPE = 6;
        private static int CHAT_CARD_TYPE = 4;
        private static int CHAT_FILE_TYPE = 5;


        /**
         * A null context leaves both context and inflater null, and a null list leaves list null.
         * getItemCount reports such a null list as zero rows, so no row is created or bound for
         * it.
         */
        public ChatRecordAdapter(Context context, List<EMMessage> messageList) {
            if (context != null) {
                this.context = context;
                this.inflater = LayoutInflater.from(context);
            }
            if (messageList != null) {
                this.list = messageList;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Each of the seven values getItemViewType can return has a branch here, so the final
            // null is not reached for rows of this adapter.
            if (viewType == CHAT_VIDEO_TYPE) {
                return new VideoHolder(inflater.inflate(R.layout.item_video, parent, false));
            }

            if (viewType == CHAT_IMAGE_TYPE) {
                return new ImageHolder(inflater.inflate(R.layout.item_image, parent, false));
            }

            if (viewType == CHAT_TXT_TYPE) {
                return new TxtHolder(inflater.inflate(R.layout.item_text, parent, false));
            }

            if (viewType == CHAT_CHAT_RECORD_TYPE) {
                return new ChatRecordHolder(inflater.inflate(R.layout.item_chat_record, parent, false));
            }

            if (viewType == CHAT_LOCATION_TYPE) {
                return new LocationHolder(inflater.inflate(R.layout.item_location, parent, false));
            }

            if (viewType == CHAT_CARD_TYPE) {
                return new CardHolder(inflater.inflate(R.layout.item_card, parent, false));
            }

            if (viewType == CHAT_FILE_TYPE) {
                return new FileHolder(inflater.inflate(R.layout.item_file, parent, false));
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Recomputes the row kind from the message rather than checking the holder's class; it
            // yields the same value used to create the holder for this position, so each cast
            // below matches. The null checks only guard a null holder, since casting null does not
            // throw.
            int itemViewType = getItemViewType(position);

            if (itemViewType == CHAT_VIDEO_TYPE) {
                VideoHolder videoHolder = (VideoHolder) holder;
                if (videoHolder != null) {
                    videoHolder.bindData(list.get(position), context);
                }
            }

            if (itemViewType == CHAT_IMAGE_TYPE) {
                ImageHolder imageHolder = (ImageHolder) holder;
                if (imageHolder != null) {
                    imageHolder.bindData(list.get(position), context);
                }
            }

            if (itemViewType == CHAT_TXT_TYPE) {
                TxtHolder txtHolder = (TxtHolder) holder;
                if (txtHolder != null) {
                    txtHolder.bindData(list.get(position), context);
                }
            }

            if (itemViewType == CHAT_CHAT_RECORD_TYPE) {
                ChatRecordHolder chatRecordHolder = (ChatRecordHolder) holder;
                if (chatRecordHolder != null) {
                    chatRecordHolder.bindData(list.get(position), context);
                }
            }

            if (itemViewType == CHAT_LOCATION_TYPE) {
                LocationHolder locationHolder = (LocationHolder) holder;
                if (locationHolder != null) {
                    locationHolder.bindData(list.get(position), context);
                }
            }

            if (itemViewType == CHAT_CARD_TYPE) {
                CardHolder cardHolder = (CardHolder) holder;
                if (cardHolder != null) {
                    cardHolder.bindData(list.get(position), context);
                }
            }

            if (itemViewType == CHAT_FILE_TYPE) {
                FileHolder fileHolder = (FileHolder) holder;
                if (fileHolder != null) {
                    fileHolder.bindData(list.get(position), context);
                }
            }
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Precedence: a TXT message flagged em_chat_record is a record row even if is_card is
            // also true, and is_card is only tested when the record flag is false or missing. For
            // example, a TXT message with is_card=true and no em_chat_record yields CHAT_CARD_TYPE
            // (4). Types not named in the switch, such as voice, fall through to the plain text
            // row.
            EMMessage emMessage = list.get(position);

            EMMessage.Type type = emMessage.getType();

            switch (type) {
                case TXT:
                    if (emMessage.getBooleanAttribute("em_chat_record", false)) {
                        return CHAT_CHAT_RECORD_TYPE;
                    } else if (emMessage.getBooleanAttribute("is_card", false)) {
                        return CHAT_CARD_TYPE;
                    }
                    return CHAT_TXT_TYPE;
                case IMAGE:
                    return CHAT_IMAGE_TYPE;
                case VIDEO:
                    return CHAT_VIDEO_TYPE;
                case LOCATION:
                    return CHAT_LOCATION_TYPE;
                case FILE:
                    return CHAT_FILE_TYPE;
            }

            return CHAT_TXT_TYPE;
        }

        /**
         * Row for a record nested inside this record. It shows the sender, the time, the record's
         * text body as its heading, and a preview that msgDealHebing fills from the nested
         * record's own msgIds and conversationId attributes.
         */
        private class ChatRecordHolder extends RecyclerView.ViewHolder {

            private TextView tv_time;
            private TextView textView_name;
            private TextView tv_msg_record;
            private TextView nikename;
            private CircularImage iv_userhead;
            private LinearLayout lea_main;

            public ChatRecordHolder(View itemView) {
                super(itemView);
                tv_time = itemView.findViewById(R.id.tv_time);
                textView_name = itemView.findViewById(R.id.textView_name);
                tv_msg_record = itemView.findViewById(R.id.tv_msg_record);
                nikename = itemView.findViewById(R.id.nikename);
                iv_userhead = itemView.findViewById(R.id.iv_userhead);
                lea_main = itemView.findViewById(R.id.lea_main);
            }

            public void bindData(EMMessage emMessage, Context context) {

                if (emMessage == null || context == null) {
                    return;
                }

                // Each holder makes this same call with the sender id, its avatar and nickname
                // views, and the Chat conversation type, then sets the time from getMsgTime as
                // milliseconds for java.util.Date.
                UserDbHelper.setMsgUserinfo(context, emMessage.getFrom(), iv_userhead, nikename, EMConversation.EMConversationType.Chat);
                tv_time.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));

                try {
                    // getJSONArrayAttribute and getStringAttribute without a default can throw
                    // HyphenateException, for example when the attribute is absent. The catch then
                    // skips the heading, the preview and the click listener for this bind.
                    JSONArray jsonArray = emMessage.getJSONArrayAttribute("msgIds");
                    String conversationId = emMessage.getStringAttribute("conversationId");
                    // The cast relies on getItemViewType, which sends only TXT messages to this
                    // row.
                    EMTextMessageBody txtBody = (EMTextMessageBody) emMessage.getBody();
                    textView_name.setText(txtBody.getMessage());
                    MsgFunctionHelper.msgDealHebing(conversationId, jsonArray, context, tv_msg_record);

                    // Starts a new ChatRecordActivity with the same three extras initView reads,
                    // so records nested inside records can be opened level by level.
                    lea_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ChatRecordActivity.class);
                            intent.putExtra("title", txtBody.getMessage());
                            intent.putExtra("message", emMessage);
                            intent.putExtra("conversationId", conversationId);
                            context.startActivity(intent);
                        }
                    });
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Also the fallback row for message types the adapter does not map, which is why bindData
         * checks the body type and shows empty text for any body that is not text instead of
         * casting.
         */
        private class TxtHolder extends RecyclerView.ViewHolder {

            private CircularImage iv_userhead;
            private TextView tv_time;
            private TextView nikename;
            private TextView tv_txt;

            public TxtHolder(View itemView) {
                super(itemView);
                iv_userhead = itemView.findViewById(R.id.iv_userhead);
                tv_time = itemView.findViewById(R.id.tv_time);
                nikename = itemView.findViewById(R.id.nikename);
                tv_txt = itemView.findViewById(R.id.tv_txt);
            }

            public void bindData(EMMessage emMessage, Context context) {

                if (emMessage == null || context == null) {
                    return;
                }

                UserDbHelper.setMsgUserinfo(context, emMessage.getFrom(), iv_userhead, nikename, EMConversation.EMConversationType.Chat);
                tv_time.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                if (emMessage.getBody() instanceof EMTextMessageBody) {
                    EMTextMessageBody txtBody = (EMTextMessageBody) emMessage.getBody();
                    tv_txt.setText(txtBody.getMessage());
                } else {
                    tv_txt.setText("");
                }
            }
        }

        private class ImageHolder extends RecyclerView.ViewHolder {

            private CircularImage iv_userhead;
            private LinearLayout lea_main;
            private TextView tv_time;
            private TextView nikename;
            private ImageView img_image;

            public ImageHolder(View itemView) {
                super(itemView);
                iv_userhead = itemView.findViewById(R.id.iv_userhead);
                lea_main = itemView.findViewById(R.id.lea_main);
                tv_time = itemView.findViewById(R.id.tv_time);
                nikename = itemView.findViewById(R.id.nikename);
                img_image = itemView.findViewById(R.id.img_image);
            }

            public void bindData(EMMessage emMessage, Context context) {

                if (emMessage == null || context == null) {
                    return;
                }

                UserDbHelper.setMsgUserinfo(context, emMessage.getFrom(), iv_userhead, nikename, EMConversation.EMConversationType.Chat);
                tv_time.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                EMImageMessageBody imgBody = (EMImageMessageBody) emMessage.getBody();

                // The row shows only the thumbnail's local path; the full image file is looked up
                // when the row is clicked.
                GlideUtils.withNormal(context, imgBody.thumbnailLocalPath(), img_image);

                lea_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the full-size file is on disk, it is passed as a file Uri. Otherwise
                        // the secret and remote path are passed to ShowBigImage instead of a uri.
                        Intent intent = new Intent(context, ShowBigImage.class);
                        File file = new File(imgBody.getLocalUrl());
                        if (file.exists()) {
                            Uri uri = Uri.fromFile(file);
                            intent.putExtra("uri", uri);
                        } else {
                            intent.putExtra("secret", imgBody.getSecret());
                            intent.putExtra("remotepath", imgBody.getRemoteUrl());
                        }
                        context.startActivity(intent);
                    }
                });
            }
        }

        private class LocationHolder extends RecyclerView.ViewHolder {

            private TextView tv_time;
            private TextView nikename;
            private TextView tv_location_name;
            private TextView tv_location_address;
            private CircularImage iv_userhead;
            private LinearLayout lea_main;

            public LocationHolder(View itemView) {
                super(itemView);
                tv_time = itemView.findViewById(R.id.tv_time);
                nikename = itemView.findViewById(R.id.nikename);
                tv_location_name = itemView.findViewById(R.id.tv_location_name);
                tv_location_address = itemView.findViewById(R.id.tv_location_address);
                iv_userhead = itemView.findViewById(R.id.iv_userhead);
                lea_main = itemView.findViewById(R.id.lea_main);
            }

            public void bindData(EMMessage emMessage, Context context) {

                if (emMessage == null || context == null) {
                    return;
                }
                UserDbHelper.setMsgUserinfo(context, emMessage.getFrom(), iv_userhead, nikename, EMConversation.EMConversationType.Chat);
                tv_time.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                EMLocationMessageBody locBody = (EMLocationMessageBody) emMessage.getBody();
                // The body's address string goes into the name view. The address view is filled
                // later, by a reverse geocode of the latitude and longitude.
                tv_location_name.setText(locBody.getAddress());

                LatLng llA = new LatLng(locBody.getLatitude(), locBody.getLongitude());
                getInfoFromLAL(tv_location_address, llA);

                lea_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, ShowMapActivity.class);
                        intent.putExtra("latitude", locBody.getLatitude());
                        intent.putExtra("longitude", locBody.getLongitude());
                        intent.putExtra("address", locBody.getAddress());
                        context.startActivity(intent);
                    }
                });

            }

            /**
             * The parameter tv_location_name shadows the field of the same name. bindData passes
             * tv_location_address, so the geocoded address lands in the address view. A fresh
             * GeoCoder is made on every bind and destroyed in its own result callback.
             */
            private void getInfoFromLAL(final TextView tv_location_name, final LatLng llA) {
                // 地理编码搜索
                final GeoCoder mSearch = GeoCoder.newInstance();
                // Tags the view with this exact LatLng object. A rebind of this recycled holder
                // makes a new LatLng, so a late result from the earlier search fails the reference
                // check and is dropped. A rebind to identical coordinates also discards the old
                // result, because != compares references, not values.
                tv_location_name.setTag(llA);
                // 创建地理编码检索监听器
                OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                    // 地理编码查询结果回调函数
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

                    }

                    // 反地理编码查询结果回调函数
                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                        // Destroyed before the stale check, so the coder is released whether or
                        // not its result is used.
                        mSearch.destroy();
                        if (tv_location_name.getTag() != llA) {
                            return;
                        }
                        // context here is the adapter's field. The failure toast appears only for
                        // a result that still matches the row's current tag.
                        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                            Toast.makeText(context, "定位失败，请检查网络！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        tv_location_name.setText(result.getAddress());
                    }
                };
                // 设置地理编码查询监听者
                mSearch.setOnGetGeoCodeResultListener(listener);

                // The request is sent only after the listener is registered, and its answer
                // arrives later through onGetReverseGeoCodeResult rather than as a return value.
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(llA));
            }
        }

        private class VideoHolder extends RecyclerView.ViewHolder {

            private TextView tv_video_length;
            private TextView tv_time;
            private TextView nikename;
            private ImageView img_video;
            private CircularImage iv_userhead;
            private LinearLayout lea_main;

            public VideoHolder(View itemView) {
                super(itemView);
                tv_video_length = itemView.findViewById(R.id.tv_video_length);
                tv_time = itemView.findViewById(R.id.tv_time);
                nikename = itemView.findViewById(R.id.nikename);
                img_video = itemView.findViewById(R.id.img_video);
                iv_userhead = itemView.findViewById(R.id.iv_userhead);
                lea_main = itemView.findViewById(R.id.lea_main);
            }

            public void bindData(EMMessage emMessage, Context context) {

                if (emMessage == null || context == null) {
                    return;
                }

                UserDbHelper.setMsgUserinfo(context, emMessage.getFrom(), iv_userhead, nikename, EMConversation.EMConversationType.Chat);
                tv_time.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                EMVideoMessageBody videoBody = (EMVideoMessageBody) emMessage.getBody();

                // Shows the formatted size of the video file from getVideoFileLength, not its
                // duration; TextFormater.getDataSize turns the byte count into readable text.
                tv_video_length.setText(TextFormater.getDataSize(videoBody.getVideoFileLength()));
                GlideUtils.withNormal(context, videoBody.getLocalThumb(), img_video);

                lea_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All three values are passed on every click, whether or not the local
                        // file exists.
                        Intent intent = new Intent(context, ShowVideoActivity.class);
                        intent.putExtra("localpath", videoBody.getLocalUrl());
                        intent.putExtra("secret", videoBody.getSecret());
                        intent.putExtra("remotepath", videoBody.getRemoteUrl());
                        context.startActivity(intent);
                    }
                });
            }
        }

        private class CardHolder extends RecyclerView.ViewHolder {

            private CircularImage iv_userhead;
            private LinearLayout lea_main;
            private CircularImage imageView_header;
            private TextView tv_card_name;
            private TextView tv_time;
            private TextView nikename;

            public CardHolder(View itemView) {
                super(itemView);
                iv_userhead = itemView.findViewById(R.id.iv_userhead);
                lea_main = itemView.findViewById(R.id.lea_main);
                imageView_header = itemView.findViewById(R.id.imageView_header);
                tv_card_name = itemView.findViewById(R.id.tv_card_name);
                tv_time = itemView.findViewById(R.id.tv_time);
                nikename = itemView.findViewById(R.id.nikename);
            }

            public void bindData(EMMessage emMessage, Context context) {

                if (emMessage == null || context == null) {
                    return;
                }

                UserDbHelper.setMsgUserinfo(context, emMessage.getFrom(), iv_userhead, nikename, EMConversation.EMConversationType.Chat);
                tv_time.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));

                // A missing card attribute defaults to "{}". That parses, but it has no nickname,
                // so getString throws JSONException. The catch then skips the header image, the
                // name and the click listener.
                String card = emMessage.getStringAttribute("card", "{}");
                try {
                    // Kept final so the click handler can read the id from the same parsed object
                    // later.
                    final JSONObject jsonObject = new JSONObject(card);
                    String nickname = jsonObject.getString("nickname");
                    String photo = jsonObject.getString("photo");

                    GlideUtils.withNormal(context, photo, imageView_header);

                    tv_card_name.setText(nickname);
                    lea_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id is read only at click time; a card without an id prints the
                            // JSONException and opens nothing.
                            try {

                                Intent intent = new Intent(context, UserInfoDetailActivity.class);
                                intent.putExtra("from", "chat");
                                intent.putExtra("friend_id", jsonObject.getString("id"));
                                context.startActivity(intent);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private class FileHolder extends RecyclerView.ViewHolder {

            private TextView tv_time;
            private TextView nikename;
            private CircularImage iv_userhead;
            private TextView tv_file_size;
            private TextView tv_file_name;
            private LinearLayout lea_main;

            public FileHolder(View itemView) {
                super(itemView);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_file_name = itemView.findViewById(R.id.tv_file_name);
                tv_file_size = itemView.findViewById(R.id.tv_file_size);
                nikename = itemView.findViewById(R.id.nikename);
                iv_userhead = itemView.findViewById(R.id.iv_userhead);
                lea_main = itemView.findViewById(R.id.lea_main);
            }

            public void bindData(EMMessage emMessage, Context context) {

                if (emMessage == null || context == null) {
                    return;
                }

                UserDbHelper.setMsgUserinfo(context, emMessage.getFrom(), iv_userhead, nikename, EMConversation.EMConversationType.Chat);
                tv_time.setText(DateUtils.getTimestampString(new Date(emMessage.getMsgTime())));
                // The cast relies on getItemViewType, which sends only FILE messages to this row.
                // The size is formatted the same way as the video length above.
                final EMNormalFileMessageBody body = (EMNormalFileMessageBody) emMessage.getBody();

                tv_file_name.setText(body.getFileName());
                tv_file_size.setText(TextFormater.getDataSize(body.getFileSize()));

                lea_main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A file already on disk is opened directly through FileUtils.openFile.
                        // Otherwise the whole body parcelable is handed to ShowNormalFileActivity
                        // in the msgbody extra.
                        String localUrl = body.getLocalUrl();
                        if (new File(localUrl).exists()) {
                            FileUtils.openFile(context, localUrl);
                        } else {
                            context.startActivity(new Intent(context, ShowNormalFileActivity.class).putExtra("msgbody", body));
                        }
                    }
                });
            }
        }
    }
}
