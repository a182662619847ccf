/*
 * Shows the extra-options screen for one contact: editing their remark, sharing them as a contact
 * card, deleting the friendship and toggling whether their messages are blocked. The contact's id,
 * status, nickname and photo come from the launching intent. A remark returned by
 * SetCommentActivity is kept in a field and handed back to the caller when this screen closes. The
 * block state has two copies, the Hyphenate blacklist and a local BloackBean row, and the local
 * copy is changed only after the blacklist call succeeds.
 */
package com.yc.qiyeneiwai.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.chat.SingleChatSetActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.BloackBean;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.bean.db.Conversation;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.ThreadManager;
import com.yc.qiyeneiwai.util.activity.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class UserMoreActivity extends ExpandBaseAcivity implements View.OnClickListener {

    private LinearLayout lea_set_beizhu;
    private LinearLayout lea_show_friend;
    private String friend_id;
    private String comment;
    private String nickName;
    private String photo;
    /**
     * Request code matched in onActivityResult to tell the remark editor's result apart from any
     * other.
     */
    private static final int REQUEST_SET_COMMENT = 2;
    private String status;
    private TextView tv_delete;
    private View view;
    private LinearLayout lea_msg_block;
    private CheckBox cb_isblock;
    /**
     * Rows found by scanIsBlock for this contact; doBlockLite uses its emptiness to choose between
     * updating and inserting.
     */
    private List<BloackBean> blockBeans = new ArrayList<>();

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_user_more);
        setTile("资料设置");
        lea_set_beizhu = (LinearLayout) findViewById(R.id.lea_set_beizhu);
        lea_show_friend = (LinearLayout) findViewById(R.id.lea_show_friend);
        view = (View) findViewById(R.id.view);
        lea_msg_block = (LinearLayout) findViewById(R.id.lea_msg_block);
        cb_isblock = (CheckBox) findViewById(R.id.cb_isblock);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        friend_id = getIntent().getStringExtra("friend_id");
        status = getIntent().getStringExtra("status");
        nickName = getIntent().getStringExtra("nickName");
        photo = getIntent().getStringExtra("photo");
        // Only the exact value "0" hides the remark row, divider and delete button; any other
        // value, including a missing extra (null), shows them.
        lea_set_beizhu.setVisibility("0".equals(status) ? View.GONE : View.VISIBLE);
        view.setVisibility("0".equals(status) ? View.GONE : View.VISIBLE);
        tv_delete.setVisibility("0".equals(status) ? View.GONE : View.VISIBLE);
        tv_delete.setOnClickListener(this);
        lea_set_beizhu.setOnClickListener(this);
        lea_show_friend.setOnClickListener(this);
        lea_msg_block.setOnClickListener(this);
        // Must run after friend_id is read, because its query filters on that id.
        scanIsBlock();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed edit replaces the remark, so a cancelled edit keeps the previous value,
        // which is null until the first successful edit.
        if(requestCode == REQUEST_SET_COMMENT && resultCode == RESULT_OK) {
            comment = data.getStringExtra("comment");
        }
    }

    @Override
    protected void setOnLeftListener() {
        // The remark travels back with RESULT_CANCELED, so the caller has to read the "comment"
        // extra whatever the result code is; it may be null.
        super.setOnLeftListener();
        Intent data = new Intent();
        data.putExtra("comment",comment);
        setResult(RESULT_CANCELED,data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key returns the same remark extra as the title bar's left button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("comment",comment);
            setResult(RESULT_CANCELED,data);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lea_set_beizhu:
                Intent intent = new Intent(UserMoreActivity.this,SetCommentActivity.class);
                intent.putExtra("friend_id",friend_id);
                intent.putExtra("nickName",nickName);
                startActivityForResult(intent,REQUEST_SET_COMMENT);
                break;
            case R.id.lea_show_friend:
                    // Builds a card JSON with id, nickname and photo, turning a null nickname or
                    // photo into an empty string; if building fails, the picker still opens, just
                    // without the "userJson" extra.
                    Intent intentCard = new Intent(this, SelectContactActivity.class);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id",friend_id);
                        jsonObject.put("nickname",nickName == null ? "" : nickName);
                        jsonObject.put("photo",photo == null ? "" : photo);
                        intentCard.putExtra("userJson",jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(intentCard);
                break;
            case R.id.tv_delete:
                doDelete();
                break;
            case R.id.lea_msg_block:
                block();
                break;
        }
    }

    private void doDelete() {
        // Own user id from preferences, defaulting to empty; with no id or no friend id, no
        // request is sent.
        final String uid = SPUtil.getString(this, "USER_ID","");
        if(TextUtils.isEmpty(uid)) return;
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(friend_id)) {
            // The request runs on an IO thread and the result is delivered on the main thread;
            // both a failed request and a non-200 code show the failure toast.
            addSubscribe(HttpHelper.createApi()
                    .deleteFriend(uid,friend_id)
                    .map(new BaseFunc<>())
                    .compose(RxSchedulers.io_main())
                    .subscribe(new RxSubscriber<ExpandEntity>() {
                        @Override
                        public void _onNext(ExpandEntity entity) {
                            if(entity == null)
                                return;
                            if (200 == entity.res_code) {
                                // Local friend and conversation rows are deleted on a background
                                // thread, and the remaining steps continue without waiting for
                                // them.
                                ThreadManager.runIO(new Runnable() {
                                    @Override
                                    public void run() {
                                        Friends.deleteOne(uid,friend_id);
                                        Conversation.delete(friend_id,uid);
                                    }
                                });
                                // Passing true removes the stored chat messages together with the
                                // conversation.
                                EMClient.getInstance().chatManager().deleteConversation(friend_id, true);
                                DataSupport.deleteAll(UserMsgInfoBean.class, "userinfo_id = ?", friend_id);
                                AppUtil.sendCmdMsgDelFriend(friend_id,uid);
                                showToastShort("好友删除成功!");
                                tv_delete.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                lea_set_beizhu.setVisibility(View.GONE);
                                // Closes the chat-settings, chat and user-detail screens so none
                                // of them stays on the deleted contact, then closes this one.
                                ActivityManager.getInstance().finishActivity(SingleChatSetActivity.class);
                                ActivityManager.getInstance().finishActivity(ChatActivity.class);
                                ActivityManager.getInstance().finishActivity(UserInfoDetailActivity.class);
                                UserMoreActivity.this.finish();
                            } else {
                                showToastShort("好友删除失败!");
                            }
                        }

                        @Override
                        public void _onError(String message) {
                            showToastShort("好友删除失败!");
                        }
                    }));
        }
    }

    private void scanIsBlock() {
        // Reads only the isBlock column; no matching row means the contact is shown as not
        // blocked.
        blockBeans = DataSupport.select("isBlock").where("chatId = ?", friend_id).find(BloackBean.class);
        if(blockBeans.size()>0) {
            boolean isBlock = blockBeans.get(0).isBlock;
            cb_isblock.setChecked(isBlock);
        }else {
            cb_isblock.setChecked(false);
        }
    }

    private void doBlockLite(boolean isBlock) {
        // Relies on blockBeans matching the table: when it is non-empty, every row with this
        // chatId gets the new flag.
        if(blockBeans.size()>0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("isBlock",isBlock);
            DataSupport.updateAll(BloackBean.class,contentValues,"chatId = ?",friend_id);
        }else {
            BloackBean blockBean = new BloackBean();
            blockBean.chatId = friend_id;
            blockBean.isBlock = isBlock;
            blockBean.save();
            // later toggles update this row instead of saving another one
            blockBeans.add(blockBean);
        }
    }

    private void block() {
        // The blacklist calls run on a new thread, and the checkbox and local row are updated back
        // on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The checkbox's current state gives the current block state: checked means
                    // unblock now, unchecked means block now.
                    if (cb_isblock.isChecked()) {
                        EMClient.getInstance().contactManager().removeUserFromBlackList(friend_id);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                cb_isblock.setChecked(false);
                                doBlockLite(false);
                            }
                        });

                    } else {
                        EMClient.getInstance().contactManager().addUserToBlackList(friend_id, true);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                cb_isblock.setChecked(true);
                                doBlockLite(true);
                            }
                        });
                    }
                } catch (final HyphenateException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(UserMoreActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
}
