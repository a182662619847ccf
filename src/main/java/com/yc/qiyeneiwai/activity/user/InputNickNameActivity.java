/*
 * Edits the current user's nickname, saved with the title bar's right-hand button. The field is
 * prefilled from the local Users row for the stored user id, or from the "USER_NICKNAME"
 * preference when no row exists. Saving trims the input, rejects an empty result and closes
 * without a request when nothing changed. Otherwise only the nickname is sent through setUserInfo.
 * After a 200 response the name is written to preferences, in-memory user info, the database row
 * and the chat SDK, then result code 1 is set and the screen closes.
 */
package com.yc.qiyeneiwai.activity.user;

import android.text.TextUtils;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.ThreadManager;
import com.yc.qiyeneiwai.util.db.DBUtil;

/**
 * 修改昵称: 保存成功后结果码为1并关闭, 个人信息页据此刷新
 */
public class InputNickNameActivity extends ExpandBaseAcivity {

    private EditText edit_nickname;
    /**
     * Read from preferences; an empty string when no user id is stored.
     */
    private String uid;
    /**
     * Local database row for the user; when null, only preferences and in-memory info get the new
     * name.
     */
    private Users users;
    /**
     * Nickname at open time, compared on save to detect an unchanged edit.
     */
    private String nickName;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_input_nick_name);
        setTile("修改昵称");
        setRightText("保存");
        edit_nickname = findViewById(R.id.edit_nickname);
        uid = SPUtil.getString(this, "USER_ID", "");
        users = Users.findUser(uid);
        nickName = users != null ? users.getUser_nickname() : SPUtil.getString(this, "USER_NICKNAME", "");
        if (!TextUtils.isEmpty(nickName)) {
            edit_nickname.setText(nickName);
            // Puts the cursor after the prefilled text so typing continues from the end.
            edit_nickname.setSelection(edit_nickname.length());
        }
        showSoftInput(edit_nickname);
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        // Trimmed, so "  Tom " is saved as "Tom" and whitespace-only input counts as empty.
        String name = edit_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToastShort("请填写昵称");
            return;
        }
        closeKeyboard();
        // An unchanged name closes without a request and without result code 1, so the caller sees
        // no change to refresh.
        if (name.equals(nickName)) {
            finish();
            return;
        }
        commit(name);
    }

    private void commit(final String name) {
        showLoadingDialog("提交中");
        // The null arguments leave the other profile fields out; only the nickname argument is
        // filled.
        addSubscribe(HttpHelper.createApi().setUserInfo(uid, null, name, null, null, null)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        dismissLoadingDialog();
                        // A null entity leaves the screen open with no message.
                        if (entity == null) return;
                        if (entity.res_code == 200) {
                            SPUtil.putString(InputNickNameActivity.this, "USER_NICKNAME", name);
                            if (MyApplication.getInstance().getUserInfo() != null) {
                                MyApplication.getInstance().getUserInfo().setUser_nickname(name);
                            }
                            if (users != null) {
                                users.setUser_nickname(name);
                                // 关闭前保存: 个人信息页返回时立即重读这一行
                                DBUtil.saveOrUpdate(users);
                            }
                            // Runs after the local stores are updated and does not delay the toast
                            // or the closing of the screen.
                            ThreadManager.runIO(new Runnable() {
                                @Override
                                public void run() {
                                    // 离线推送时显示的昵称(要联网, 不在主线程)
                                    EMClient.getInstance().updateCurrentUserNick(name);
                                }
                            });
                            showToastShort("修改成功");
                            // Result code 1 is set only on this success path.
                            setResult(1);
                            finish();
                        } else {
                            showToastShort(entity.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        dismissLoadingDialog();
                        showToastShort(message);
                    }
                }));
    }
}
