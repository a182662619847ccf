/*
 * Settings screen for a one-to-one chat with the contact whose id arrives in the "friendId" extra.
 * Each resume reloads the contact's name and photo from the server and reads the block state from
 * the chat SDK blacklist. Two toggles are kept: pin-to-top, written to the SDK conversation's ext
 * field and to TopExtFieldHelper, and block, applied to the SDK blacklist and mirrored into a
 * local LitePal BloackBean row. Sub-screens are opened for a result. When one returns OK, the
 * activity puts an "action" extra (close, scroll or background) into its own launch intent,
 * returns that intent as its result and finishes.
 */
package com.yc.qiyeneiwai.activity.chat;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.exceptions.HyphenateException;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.BuildChatRoomActiity;
import com.yc.qiyeneiwai.activity.ContactDetailActivity;
import com.yc.qiyeneiwai.activity.SelectBackgroundActivity;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.BloackBean;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.helper.ClearMsgHelper;
import com.yc.qiyeneiwai.helper.TopExtFieldHelper;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SingleChatSetActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private String friendId;
    /**
     * Request codes let onActivityResult tell which sub-screen has returned; each code is used by
     * exactly one click branch.
     */
    private static final int REQUEST_DETAIL = 0X01;
    private static final int REQUEST_ADD = 0X02;
    private static final int REQUEST_FIND = 0X03;
    private static final int REQUEST_GROUP = 0X04;
    private static final int REQUEST_SET_BAC = 0X05;

    private CircularImage imageView_avatar;
    private TextView textView_name;
    private CheckBox checkBox_top, checkBox_block;
    /**
     * Cached result of the last LitePal query for this chat's block row. doBlockLite checks its
     * size to choose between update and insert, so it must be refreshed after any insert.
     */
    private List<BloackBean> blockBeans = new ArrayList<>();

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_single_chat_set);
        setTile("聊天设置");
        // The id is used as the SDK conversation id, the blacklist username, the LitePal chatId
        // and the extra passed to every sub-screen.
        friendId = StringUtils.formatString(getIntent().getStringExtra("friendId"));
        imageView_avatar = (CircularImage) findViewById(R.id.imageView_avatar);
        imageView_avatar.setOnClickListener(this);
        textView_name = (TextView) findViewById(R.id.textView_name);
        findViewById(R.id.img_tianjia).setOnClickListener(this);
        findViewById(R.id.item_top).setOnClickListener(this);
        checkBox_top = (CheckBox) findViewById(R.id.checkBox_top);
        findViewById(R.id.item_block).setOnClickListener(this);
        checkBox_block = (CheckBox) findViewById(R.id.checkBox_block);
        // This must run after checkBox_block is bound, because it sets that box. It gives an
        // immediate state from the local table until getConversationAttributes overwrites it with
        // the SDK blacklist.
        scanIsBlock();
        findViewById(R.id.textView_background).setOnClickListener(this);
        findViewById(R.id.textView_find).setOnClickListener(this);
        findViewById(R.id.textView_clear).setOnClickListener(this);
        TopExtFieldHelper.conversationIsTop(friendId, checkBox_top);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so the name, photo and block state are
        // refreshed after returning from any sub-screen.
        initData();
    }

    private void scanIsBlock() {
        // Only the isBlock column is loaded. If several rows share the chatId, the first one
        // decides. If there are no rows, the box is unchecked.
        blockBeans = DataSupport.select("isBlock").where("chatId = ?", friendId).find(BloackBean.class);
        if (blockBeans.size() > 0) {
            boolean isBlock = blockBeans.get(0).isBlock;
            checkBox_block.setChecked(isBlock);
        } else checkBox_block.setChecked(false);

    }

    /**
     * If the cache holds a row, every row with this chatId is updated. Otherwise one row is
     * inserted and the cache is reloaded, so the next call takes the update path. For example, a
     * first block inserts a row (cache size 1), and a later unblock then updates that row's
     * isBlock to false.
     */
    private void doBlockLite(boolean isBlock) {
        if (blockBeans.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("isBlock", isBlock);
            DataSupport.updateAll(BloackBean.class, values, "chatId = ?", friendId);
        } else {
            BloackBean bloackBean = new BloackBean();
            bloackBean.chatId = friendId;
            bloackBean.isBlock = isBlock;
            bloackBean.save();
            blockBeans = DataSupport.select("isBlock").where("chatId = ?", friendId).find(BloackBean.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK, such as the user backing out, are ignored and this screen stays
        // open.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_DETAIL:
                    // Finishes without setting a result of its own, so the caller gets no "action"
                    // extra.
                    finish();
                    break;
                case REQUEST_ADD:
                    // The launch intent is reused as the result intent, so the caller reads the
                    // "action" (and any "msgId" or "imgPath") extras from it.
                    getIntent().putExtra("action", "close");
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
                case REQUEST_FIND:
                    // When no data is returned, the screen stays open and nothing is sent back.
                    if (null != data) {
                        String msgId = data.getStringExtra("msgId");
                        getIntent().putExtra("action", "scroll");
                        getIntent().putExtra("msgId", msgId);
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                    break;
                case REQUEST_GROUP:
                    getIntent().putExtra("action", "close");
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
                case REQUEST_SET_BAC:
                    if (null != data) {
                        String imgPath = data.getStringExtra("imgPath");
                        getIntent().putExtra("imgPath", imgPath);
                        getIntent().putExtra("action", "background");
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                    break;
            }
        }
    }

    private void initData() {
        // These fallback values are used when the preferences hold no company or user id.
        String companyId = SPUtil.getString(this, "COMPANY_ID", "123");
        String userId = SPUtil.getString(this, "USER_ID", "");

        addSubscribe(HttpHelper.createApi().getUserDetail(userId, friendId, companyId)
                .map(new BaseFunc<ContactDetailActivity.ContactDetailInfo>())
                .compose(RxSchedulers.<ContactDetailActivity.ContactDetailInfo>io_main())
                .subscribe(new RxSubscriber<ContactDetailActivity.ContactDetailInfo>() {
                               @Override
                               public void _onNext(ContactDetailActivity.ContactDetailInfo info) {
                                   if (null == info) return;
                                   // The UI and cache change only for a response with code 200, a
                                   // result and userinfo; any other response leaves them
                                   // untouched. A non-empty comment (remark) takes priority over
                                   // the nickname, both for display and in the stored record.
                                   if (200 == info.res_code && info.result != null && info.result.userinfo != null) {
                                       if (TextUtils.isEmpty(info.result.comment))
                                           textView_name.setText(info.result.userinfo.user_nickname);
                                       else textView_name.setText(info.result.comment);
                                       if (!TextUtils.isEmpty(info.result.userinfo.user_photo))
                                           GlideUtils.withNormal(SingleChatSetActivity.this, info.result.userinfo.user_photo, imageView_avatar);
                                       else
                                           imageView_avatar.setImageResource(R.drawable.defaut_pic);
                                       // Stores the name and photo shown here for this friend
                                       // through UserDbHelper.
                                       UserMsgInfoBean bean = new UserMsgInfoBean();
                                       bean.userinfo_id = friendId;
                                       bean.userinfo_photo = info.result.userinfo.user_photo;
                                       bean.userinfo_name = TextUtils.isEmpty(info.result.comment) ? info.result.userinfo.user_nickname : info.result.comment;
                                       UserDbHelper.updateUserInfo(bean);
                                   }
                               }

                               @Override
                               public void _onError(String message) {
                                   // On failure only the avatar falls back to the default picture;
                                   // the name view keeps whatever it held.
                                   imageView_avatar.setImageResource(R.drawable.defaut_pic);
                               }
                           }
                ));

        // Started right after subscribing, not after the response, so the blacklist check runs
        // alongside the network call.
        getConversationAttributes();
    }

    private void getConversationAttributes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blacklist is read on a worker thread and the result is posted back to
                    // the UI thread. Any exception is only logged, and the box keeps the value set
                    // from the local table.
                    final boolean isBlock = EMClient.getInstance().contactManager().getBlackListUsernames().contains(friendId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            checkBox_block.setChecked(isBlock);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * The checkbox is read on the worker thread to decide the direction: checked means currently
     * blocked, so the user is removed from the blacklist, and unchecked means the user is added.
     * The box and the local row change only after the SDK call returns without throwing. On a
     * HyphenateException the message is shown as a toast and nothing is changed.
     */
    private void block() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (checkBox_block.isChecked()) {
                        EMClient.getInstance().contactManager().removeUserFromBlackList(friendId);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                checkBox_block.setChecked(false);
                                // The local row is written on the UI thread, in the same step as
                                // the checkbox update, so the two stay in agreement.
                                doBlockLite(false);

                            }
                        });
                    } else {
                        EMClient.getInstance().contactManager().addUserToBlackList(friendId, true);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                checkBox_block.setChecked(true);
                                doBlockLite(true);
                            }
                        });
                    }

                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(SingleChatSetActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_avatar: {
                Intent intent = new Intent(this, UserInfoDetailActivity.class);
                intent.putExtra("from", "chat");
                intent.putExtra("friend_id", friendId);
                startActivityForResult(intent, REQUEST_DETAIL);
                break;
            }
            case R.id.img_tianjia: {
                Intent intent = new Intent(this, BuildChatRoomActiity.class);
                intent.putExtra("friend_id", friendId);
                startActivityForResult(intent, REQUEST_ADD);
                break;
            }
            case R.id.item_top: {
                // When pinned, the ext field is cleared and the helper record is deleted.
                // Otherwise the ext field is set to "top", and the helper stores the current time
                // in milliseconds (for example "1700000000000") as the pin value.
                EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(friendId);
                if (checkBox_top.isChecked()) {
                    emConversation.setExtField("");
                    TopExtFieldHelper.deleteTopExtField(emConversation.conversationId());
                    checkBox_top.setChecked(false);
                } else {
                    emConversation.setExtField("top");
                    TopExtFieldHelper.saveTopExtField(emConversation.conversationId(), String.valueOf(System.currentTimeMillis()));
                    checkBox_top.setChecked(true);
                }
                break;
            }
            case R.id.item_block: {
                // The box is not flipped here; block() sets it once the SDK call succeeds.
                block();
                break;
            }
            case R.id.textView_find:
                Intent intent1 = new Intent(this, FindMessageActivity.class);
                // The friend id is passed under "getMessageId". A returned "msgId" makes the chat
                // scroll to that message, as handled under REQUEST_FIND.
                intent1.putExtra("getMessageId", friendId);
                startActivityForResult(intent1, REQUEST_FIND);
                break;
            case R.id.textView_clear:
                // Clearing is handled entirely by the helper's dialog and starts no request for a
                // result.
                ClearMsgHelper.showClearMsgDialog(this, friendId);
                break;
            case R.id.textView_background:
                Intent intent5 = new Intent(this, SelectBackgroundActivity.class);
                // The chosen image path comes back as "imgPath" and is passed on with the
                // "background" action.
                intent5.putExtra("toChatUid", friendId);
                startActivityForResult(intent5, REQUEST_SET_BAC);
                break;
        }
    }
}
