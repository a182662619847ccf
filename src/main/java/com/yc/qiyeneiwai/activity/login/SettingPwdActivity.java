/*
 * Collects a new password for an account and registers it with the server. The phone, code,
 * openid, nickname, avatar URL and source values arrive as intent extras. Each text change
 * re-checks the password with RegularUtils and switches the next button's clickability and colours
 * to match. A debounced click checks the password again, hashes it with MD5 and sends the register
 * request. On a 200 reply it stores the account in SPUtil, signs in to the messaging service, may
 * open MainActivity, closes the earlier login screens and finishes with RESULT_OK.
 */
package com.yc.qiyeneiwai.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.user.WxSetPhoneActivity;
import com.yc.qiyeneiwai.activity.user.WxVCodeActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.MD5Util;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.RegularUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.activity.ActivityManager;

public class SettingPwdActivity extends EbaseActivity {

    private ClearEditText edit_pwd;
    private TextView hint_err;
    private ImageView img_eye;
    private Button btn_next;

    /**
     * False means the password is masked; clickEye flips it and swaps the icon to match.
     */
    private boolean eye_state = false;

    private String phone;
    private String openid, nickname, headimgurl;
    /**
     * Chooses where a successful registration goes: null or empty opens MainActivity with the uid,
     * "register" opens it without extras, and any other value opens nothing.
     */
    private String from;
    private String code;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_setting_pwd);
    }

    @Override
    protected void findViewById() {
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        openid = getIntent().getStringExtra("openid");
        nickname = getIntent().getStringExtra("nickname");
        headimgurl = getIntent().getStringExtra("headimgurl");
        from = getIntent().getStringExtra("from");

        btn_next = findViewById(R.id.btn_next);
        edit_pwd = findViewById(R.id.edit_pwd);
        img_eye = findViewById(R.id.img_eye);
        hint_err = findViewById(R.id.hint_err);

        // The button stays unclickable until the text watcher sees a password that passes the
        // check.
        btn_next.setClickable(false);

        KeyBordUtil.showSoftInputFromWindow(this, edit_pwd);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {

        edit_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit, deletions included, so removing a character can disable the
                // button again.
                if (RegularUtils.checkPassword(s.toString())) {
                    btn_next.setClickable(true);
                    btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
                    hint_err.setTextColor(Color.parseColor("#118DF0"));
                } else {
                    btn_next.setClickable(false);
                    btn_next.setBackgroundResource(R.drawable.background_button_next);
                    hint_err.setTextColor(getResources().getColor(R.color.txt_err));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_eye:
                clickEye();
                break;
            case R.id.btn_next:
                // The click goes on only when isFastClick returns true; any other result drops it.
                if (!NoDoubleUtils.getInstance().isFastClick()) return;

                // The password is checked again here because a click can still arrive while the
                // field holds invalid text.
                checkPwd(edit_pwd.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 显示或隐藏密码明文
     */
    private void clickEye() {
        if (this.eye_state) {
            this.eye_state = false;
            img_eye.setBackgroundResource(R.mipmap.close_eye);
            edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            this.eye_state = true;
            img_eye.setBackgroundResource(R.mipmap.open_eye);
            edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Changing the transformation method moves the caret, so it is put back at the end of the
        // text, or at 0 when the field is empty.
        edit_pwd.setSelection(!TextUtils.isEmpty(edit_pwd.getText()) ? edit_pwd.length() : 0);
    }

    private void checkPwd(String pwd) {
        if (!RegularUtils.checkPassword(pwd)) {
            showToastShort("请填写合格密码");
            return;
        }
        // Sends an empty device id and re-reads the field, which holds the same text that was just
        // checked.
        register(phone, edit_pwd.getText().toString(), nickname, code, "");
    }

    /**
     * 注册
     */
    private void register(String phone, String password, String nickName, String code, String deviceId) {
        // The server receives the MD5 hash of the typed text, not the text itself.
        String md5Pwd = MD5Util.md5(password);
        addSubscribe(
                HttpHelper.createApi()
                        .register(phone, md5Pwd, nickName, code, deviceId, openid, headimgurl, "com.yc.changxiubao")
                        .map(new BaseFunc<ExpandEntity>())
                        .compose(RxSchedulers.io_main())
                        .subscribe(new RxSubscriber<ExpandEntity>() {
                            @Override
                            public void _onNext(ExpandEntity mLoginEntity) {
                                // A null reply is dropped with no message.
                                if (mLoginEntity == null) {
                                    return;
                                }
                                // Any code other than 200 only shows the server's message and
                                // leaves the user on this screen.
                                if (mLoginEntity.res_code == 200) {
                                    //保存存储在本地的用户id 密码
                                    SPUtil.putString(SettingPwdActivity.this, "USER_ID", mLoginEntity.userinfo.get_ids());
                                    SPUtil.putString(SettingPwdActivity.this, "USER_HXPWD", mLoginEntity.userinfo.getUser_pwd());
                                    SPUtil.putString(SettingPwdActivity.this, "USER_PHOPNE", mLoginEntity.userinfo.getUser_phone());
                                    // The login flag is set after the id, password and phone are
                                    // stored.
                                    SPUtil.putBoolean(SettingPwdActivity.this, "IS_LOGIN", true);
                                    // 登录环信 with the new account, as the login screens do
                                    loginEMService(mLoginEntity.userinfo.get_ids(), mLoginEntity.userinfo.getUser_pwd());
                                    // An unrecognised source value still closes the earlier
                                    // screens and this one below, but starts no new screen.
                                    if (StringUtils.isEmpty(from)) {//首页
                                        Intent intent = new Intent(SettingPwdActivity.this, MainActivity.class);
                                        intent.putExtra("uid", mLoginEntity.userinfo.get_ids());
                                        startActivity(intent);
                                    } else if (from.equals("register")) {//注册页面
                                        Intent intent = new Intent(SettingPwdActivity.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                    //关闭之前的页面
                                    ActivityManager.getInstance().finishActivity(LoginMethodActivity.class);
                                    ActivityManager.getInstance().finishActivity(InputPhoneActivity.class);
                                    ActivityManager.getInstance().finishActivity(WxVCodeActivity.class);
                                    ActivityManager.getInstance().finishActivity(WxSetPhoneActivity.class);
                                    // Tells a caller that started this screen for a result that
                                    // registration succeeded.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    showToastShort(mLoginEntity.message);
                                }
                            }

                            @Override
                            public void _onError(String message) {
                                // Network or parse failures show the message and leave the form as
                                // it was, so the user can try again.
                                showToastShort(message);
                                dismissLoadingDialog();
                            }

                        })
        );
    }
}
