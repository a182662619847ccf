/*
 * Sends a friend request to the user passed in the friend extra. initView takes the target's id,
 * photo and nickname from that profile and pre-fills the verification text with the current user's
 * nickname. The send button posts the verification and remark texts. Only after a 200 reply is the
 * NEW_FRIEND command sent to the target and the screen closed.
 */
package com.yc.qiyeneiwai.activity;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.config.Constant;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

/**
 * 添加到通讯录: sends a friend request to the profile passed as "friend"
 * (ContactDetailActivity.ContactDetailInfo) with a verification text and a remark. After the
 * server accepts it the other user gets a NEW_FRIEND command, which counts it for their 新朋友 badge.
 */
public class AddToListActivity extends ExpandBaseAcivity {

    private CircularImage img_head;
    private TextView tv_nickname;
    private EditText edit_verification;
    private EditText edit_comment;
    private String friendId;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_add_to_list);
        setTile("好友验证");
        setRightText("发送");
        img_head = (CircularImage) findViewById(R.id.img_head);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        edit_verification = (EditText) findViewById(R.id.edit_verification);
        edit_comment = (EditText) findViewById(R.id.edit_comment);

        ContactDetailActivity.ContactDetailInfo friend =
                (ContactDetailActivity.ContactDetailInfo) getIntent().getSerializableExtra("friend");
        // If any level of the profile is missing, friendId stays null, and the send button then
        // stops with a toast instead of calling the server.
        if (friend != null && friend.result != null && friend.result.userinfo != null) {
            friendId = friend.result.userinfo._id;
            GlideUtils.withCricleUser(this, friend.result.userinfo.user_photo, img_head);
            tv_nickname.setText(friend.result.userinfo.user_nickname);
        }
        // Example: a stored nickname abc gives 我是abc; an unset nickname leaves just 我是.
        String verification = "我是" + SPUtil.getString(this, "USER_NICKNAME", "");
        edit_verification.setText(verification);
        // The cursor goes to the end so the user can keep typing after the prefilled text.
        edit_verification.setSelection(verification.length());
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        if (TextUtils.isEmpty(friendId)) {
            showToastShort("用户信息获取失败");
            return;
        }
        // final so the subscriber below can pass it as the command's payload; an empty uid is not
        // checked and is sent as is.
        final String uid = SPUtil.getString(this, "USER_ID", "");
        closeKeyboard();
        showLoadingDialog("正在发送...");
        addSubscribe(HttpHelper.createApi().addFriend(uid, friendId,
                edit_verification.getText().toString(), edit_comment.getText().toString())
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        dismissLoadingDialog();
                        if (entity != null && entity.res_code == 200) {
                            // The command goes out only after the server accepted the request, so
                            // a rejected request raises no badge on the other side.
                            AppUtil.sendCmdMsg(friendId, Constant.NEW_FRIEND, uid);
                            showToastShort("发送成功");
                            finish();
                        } else {
                            // Falls back to a fixed text when the body is null or its message is
                            // empty.
                            showToastShort(entity == null || TextUtils.isEmpty(entity.message) ? "发送失败" : entity.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissLoadingDialog();
                        showToastShort(msg);
                    }
                }));
    }
}
