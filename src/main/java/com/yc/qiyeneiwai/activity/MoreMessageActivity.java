/*
 * Shows a list of chat messages passed in the Intent, together with a count, and opens the
 * conversation at the message the user taps. The conversation id from the Intent is used to look
 * up the conversation through EMClient. Its type decides whether the chat is opened as one-to-one
 * or as a group. RecordListAdapter draws each row with the sender's avatar and name through
 * UserDbHelper, plus a text preview chosen by message type.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMNormalFileMessageBody;
import com.hyphenate.chat.EMTextMessageBody;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class MoreMessageActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener {
    private LinearLayout lea_message;
    private LinearLayout lea_no_source;
    private RecyclerView rec_message;
    /**
     * initView replaces this with the Intent extra. If that is null, no views are toggled and no
     * count is set.
     */
    private List<EMMessage> messages=new ArrayList<>();
    private EMConversation emConversation;
    private String conversationId;
    private RecordListAdapter recordListAdapter;
    private TextView tv_num;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_more_message);
        setTile("聊天记录");
        lea_message=findViewById(R.id.lea_message);
        lea_no_source=findViewById(R.id.lea_no_source);
        rec_message=findViewById(R.id.rec_message);
        tv_num=findViewById(R.id.tv_num);

        messages= (List<EMMessage>) getIntent().getSerializableExtra("messages");
        conversationId=getIntent().getStringExtra("conversationId");
        // The conversation looked up here is used only in the click handler, to pick the chat
        // type.
        emConversation= EMClient.getInstance().chatManager().getConversation(conversationId);
        if (messages!=null){
            if (messages.size()>0){
                lea_no_source.setVisibility(View.GONE);
                lea_message.setVisibility(View.VISIBLE);
                recordListAdapter=new RecordListAdapter(this,messages,R.layout.message_list_info_item);
                rec_message.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                // This check always passes, because the adapter was created just above.
                if (recordListAdapter!=null) {
                    rec_message.setAdapter(recordListAdapter);
                    recordListAdapter.setOnItemClickListener(this);
                    recordListAdapter.notifyDataSetChanged();
                }
            }else {
                lea_no_source.setVisibility(View.VISIBLE);
                lea_message.setVisibility(View.GONE);
            }
            // For 3 messages this reads "共有3条相关聊天记录". An empty list shows 0 along with the empty
            // view.
            tv_num.setText("共有"+messages.size()+"条相关聊天记录");
        }

    }

    @Override
    public void onItemClickListener(View v, int position) {
        // Position indexes messages, the same list the adapter shows.
        if (messages.get(position)==null){
            return;
        }
        Intent intent = new Intent(MoreMessageActivity.this, ChatActivity.class);
        // A one-to-one conversation passes userId with chatType 1. Every other conversation type
        // passes groupId with chatType 2.
        if (emConversation.getType() == EMConversation.EMConversationType.Chat) {
            intent.putExtra("userId", conversationId);
            intent.putExtra("chatType", 1);
        } else {
            intent.putExtra("groupId", conversationId);
            intent.putExtra("chatType", 2);
        }
        // The tapped message's id is passed to ChatActivity along with the conversation.
        intent.putExtra("msgId",messages.get(position).getMsgId());
        // Unlike the group search screen, this one stays open, so back returns to the list.
        startActivity(intent);
    }
    static class RecordListAdapter extends BaseAdapter<EMMessage> {
            /**
             * Kept only when non-null. It is passed to UserDbHelper for each row.
             */
            private Context context;
        public RecordListAdapter(Context context, List<EMMessage> data, int layoutId) {
            super(context, data, layoutId);
            if (context!=null){
                this.context=context;
            }
        }

        @Override
        protected void convert(BaseViewHolder holder, EMMessage item, int position, List<Object> payloads) {
            if (holder==null || item==null){
                return;
            }
            TextView tv_name = holder.getView(R.id.tv_name);
            CircularImage avatar = holder.getView(R.id.avatar);
            TextView tv_last_msg = holder.getView(R.id.tv_last_msg);
            LinearLayout lea_more_kind = holder.getView(R.id.lea_more_kind);
            // Row views are recycled, so the name, the preview and the extra view are reset before
            // filling in. Otherwise an early return or an unhandled type would show the previous
            // row's values.
            lea_more_kind.setVisibility(View.GONE);
            tv_name.setText("");
            tv_last_msg.setText("");
            String from=item.getFrom();
            // Rows for messages with no sender, or sent by "system", show no name or text and the
            // default avatar.
            if (TextUtils.isEmpty(from) || "system".equals(from)){
                avatar.setImageResource(R.drawable.defaut_pic);
                return;
            }
            // The message's chat type picks how sender info is looked up. Any type other than Chat
            // is handled as GroupChat.
            if (item.getChatType()== EMMessage.ChatType.Chat) {
                UserDbHelper.setMsgUserinfo(context,from,avatar,tv_name, EMConversation.EMConversationType.Chat);
            } else {
                UserDbHelper.setMsgUserinfo(context,from,avatar,tv_name, EMConversation.EMConversationType.GroupChat);
            }
            // Only text, location and file messages set tv_last_msg. Other types leave it empty.
            switch (item.getType()) {
                case TXT:
                    EMTextMessageBody txt = (EMTextMessageBody) item.getBody();
                    tv_last_msg.setText(txt.getMessage());
                    break;
                case LOCATION:
                    EMLocationMessageBody location = (EMLocationMessageBody) item.getBody();
                    // Html.fromHtml parses the prefixed string as HTML, so markup in the address
                    // is interpreted rather than shown as text. The file name below is handled the
                    // same way.
                    tv_last_msg.setText(Html.fromHtml("[位置]" + location.getAddress()));
                    break;
                case FILE:
                    EMNormalFileMessageBody file = (EMNormalFileMessageBody) item.getBody();
                    tv_last_msg.setText(Html.fromHtml("[文件]" + file.getFileName()));
                    break;
            }
        }
    }
}
