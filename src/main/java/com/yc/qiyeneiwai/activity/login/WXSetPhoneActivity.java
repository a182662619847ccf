/*
 * Links a WeChat identity (openid, nickname, avatar URL from the intent) to a phone number and
 * logs the user in. The user asks for an SMS code with bindCode, and a per-second countdown on the
 * button blocks new requests meanwhile. The countdown state lives in the static
 * MyApplication.second and MyApplication.timeout, so it survives closing and reopening this
 * screen: findViewById resumes it if it is recent enough. Submitting calls bindPhoneWX. On success
 * it writes the session fields through SPUtil, logs into the messaging service with loginEMService
 * and opens MainActivity with the returned UserInfo.
 */
package com.yc.qiyeneiwai.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.RegularUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;

/**
 * 绑定手机并登录
 */
public class WXSetPhoneActivity extends EbaseActivity {

    private TextView textView_title;
    private Button button_verification;
    private Button button_ok;
    private EditText editText_phone; // 手机号码
    private EditText editText_code; // 验证码

    /**
     * Normalised by StringUtils.formatString in loadViewLayout and sent unchanged to bindPhoneWX.
     * openid is also stored as "wx_openid".
     */
    private String openid;
    private String nickname;
    private String headimgurl;

    private CountDownTimer timer;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_wx_set_phone);
        // 接收参数
        openid = StringUtils.formatString(getIntent().getStringExtra("openid"));
        nickname = StringUtils.formatString(getIntent().getStringExtra("nickname"));
        headimgurl = StringUtils.formatString(getIntent().getStringExtra("headimgurl"));
    }

    @Override
    protected void findViewById() {
        editText_code = (EditText) findViewById(R.id.editText_code);
        editText_phone = (EditText) findViewById(R.id.editText_phone);
        textView_title = (TextView) findViewById(R.id.textView_title);
        button_verification = (Button) findViewById(R.id.button_verification);
        button_ok = (Button) findViewById(R.id.button_ok);

        tvTitle.setText("绑定手机");

        // The 70 s length only bounds how many ticks arrive. The number shown comes from
        // MyApplication.second, and the timer is ended by cancel() when that reaches 0, not by
        // onFinish. From 60, the first tick shows 60 and the 60th shows 1. The 61st restores the
        // button, cancels, and leaves second at -1, all inside the 70 s window.
        timer = new CountDownTimer(70000, 1000) {
            @Override
            public void onTick(long l) {
                if (MyApplication.second == 0) {
                    button_verification.setClickable(true);
                    button_verification.setText("获取验证码");
                    timer.cancel();
                } else {
                    // setListener's setOnClickListener makes the button clickable again after a
                    // resumed count starts, so each tick keeps it disabled.
                    button_verification.setClickable(false);
                    button_verification.setText(String.valueOf(MyApplication.second));
                }
                // Runs after the check, including on the resetting tick, so a finished count rests
                // at -1. This is why verification reseeds it when it is 0 or below.
                MyApplication.second--;
            }

            @Override
            public void onFinish() {

            }
        };
        // Resumes only if a count is pending and the last successful send was within 10 minutes
        // (600000 ms). For example, second = 35 with a send 2 minutes ago resumes showing 35. If
        // the send was 12 minutes ago, the timer does not start.
        if (MyApplication.second > 0 && (System.currentTimeMillis() - MyApplication.timeout) <= 10 * 60 * 1000) {
            timer.start();
        } else {
            // Only timeout is cleared here; second keeps whatever value it had.
            MyApplication.timeout = 0;
        }
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        button_verification.setOnClickListener(this);
        button_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.button_verification:
                // Disabled before validating so repeated taps cannot fire duplicate requests. It
                // stays disabled until the response or error handler re-enables it, or the count
                // ends.
                button_verification.setClickable(false);
                String phone = editText_phone.getText().toString();
                if (RegularUtils.isPhone(phone)) {
                    verification(phone);
                } else {
                    button_verification.setClickable(true);
                }
                break;
            case R.id.button_ok:
                String p = editText_phone.getText().toString();
                String code = editText_code.getText().toString();
                // An invalid phone does nothing and shows no toast. The code must be exactly 4
                // characters (bindCode's SMS code, as WxVCodeActivity takes it).
                if (RegularUtils.isPhone(p)) {
                    if (TextUtils.isEmpty(code)) {
                        showToastShort("验证码不能为空");
                    } else if (code.length() == 4) {
                        commit(p, code);
                    } else {
                        showToastShort("验证码至少四位");
                    }
                }
                break;
        }
    }

    // 获取验证码
    private void verification(String phone) {
        addSubscribe(
                HttpHelper.createApi()
                        .bindCode(phone, "com.yc.changxiubao")
                        .map(new BaseFunc<ExpandEntity>())
                        .compose(RxSchedulers.io_main())
                        .subscribe(new RxSubscriber<ExpandEntity>() {
                            @Override
                            public void _onNext(ExpandEntity expandEntity) {
                                // A non-200 reply re-enables the button so the user can retry at
                                // once.
                                if (expandEntity.res_code != 200) {
                                    button_verification.setClickable(true);
                                    showToastShort("验证码获取失败");
                                } else {
                                    // Records the send time that the resume check in findViewById
                                    // measures against.
                                    MyApplication.timeout = System.currentTimeMillis();
                                    // A count already above zero is kept, so a resend while
                                    // counting continues from the current number instead of
                                    // restarting at 60.
                                    if (MyApplication.second <= 0){
                                        MyApplication.second = 60;
                                    }
                                    //设置定时器
                                    timer.start();
                                }
                            }

                            @Override
                            public void _onError(String message) {
                                // Network or mapping failures also re-enable the button, with the
                                // error text shown.
                                button_verification.setClickable(true);
                                AppUtil.showToast(getApplicationContext(), message);
                            }
                        })
        );
    }

    private void commit(String phone, String code) {
        // Dismissed on success, on a non-200 reply and on error, so it never stays open after the
        // request ends.
        showLoadingDialog("登录中");
        addSubscribe(
                HttpHelper.createApi()
                        .bindPhoneWX(phone, code, openid, nickname, headimgurl)
                        .map(new BaseFunc<UserInfo>())
                        .compose(RxSchedulers.io_main())
                        .subscribe(new RxSubscriber<UserInfo>() {
                            @Override
                            public void _onNext(UserInfo mLoginEntity) {
                                dismissLoadingDialog();
                                // On 200 the session is written to SPUtil. The photo is stored
                                // only when non-empty. Company and department keys are written
                                // only when those objects are present, otherwise they are not
                                // touched.
                                if (mLoginEntity.getRes_code() == 200) {
                                    //保存存储在本地的用户id 密码
                                    SPUtil.putString(WXSetPhoneActivity.this, "USER_ID", mLoginEntity.getUserinfo().get_ids());
                                    SPUtil.putString(WXSetPhoneActivity.this, "USER_HXPWD", mLoginEntity.getUserinfo().getResult());
                                    SPUtil.putString(WXSetPhoneActivity.this, "USER_PHOPNE", mLoginEntity.getUserinfo().getUser_phone());
                                    SPUtil.putString(WXSetPhoneActivity.this, "wx_openid", openid);
                                    SPUtil.putString(WXSetPhoneActivity.this, "login_type", "wx");//登录类型
                                    //保存用户头像
                                    if (!TextUtils.isEmpty(mLoginEntity.getUserinfo().getUser_photo())) {
                                        SPUtil.putString(WXSetPhoneActivity.this, "USER_PHOTO", mLoginEntity.getUserinfo().getUser_photo());
                                    }
                                    if (mLoginEntity.getCompanyinfo() != null) {//保存公司id
                                        SPUtil.putString(WXSetPhoneActivity.this, "COMPANY_ID", mLoginEntity.getCompanyinfo().get_ids());
                                        SPUtil.putString(WXSetPhoneActivity.this, "USER_COMPANYNAME", mLoginEntity.getCompanyinfo().getCompany_name());
                                    }
                                    SPUtil.putBoolean(WXSetPhoneActivity.this, "IS_LOGIN", true);
                                    SPUtil.putString(WXSetPhoneActivity.this, "USER_NICKNAME", mLoginEntity.getUserinfo().getUser_nickname());
                                    if (mLoginEntity.getDep() != null) {
                                        SPUtil.putString(WXSetPhoneActivity.this, "USER_DEPID", mLoginEntity.getDep().get_ids());
                                        SPUtil.putString(WXSetPhoneActivity.this, "USER_DEPNAME", mLoginEntity.getDep().getName());
                                        SPUtil.putString(WXSetPhoneActivity.this, "PARENT_ID", mLoginEntity.getDep().getParent_id());
                                        SPUtil.putString(WXSetPhoneActivity.this, "PARENT_IDS", mLoginEntity.getDep().getParent_ids());
                                    }
                                    //登录环信服务器并同步数据
                                    loginEMService(mLoginEntity.getUserinfo().get_ids(), mLoginEntity.getUserinfo().getResult());
                                    Context packageContext = WXSetPhoneActivity.this;
                                    Intent intent = new Intent(WXSetPhoneActivity.this, MainActivity.class);
                                    // The whole UserInfo goes to MainActivity as an extra.
                                    // finish() keeps this screen out of the back stack.
                                    intent.putExtra("userinfo", mLoginEntity);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // Shows the server's own message for non-200 replies; the user
                                    // can correct the input and submit again.
                                    AppUtil.showToast(getApplicationContext(), mLoginEntity.getMessage());
                                    dismissLoadingDialog();
                                }
                            }

                            @Override
                            public void _onError(String message) {
                                AppUtil.showToast(getApplicationContext(), message);
                                dismissLoadingDialog();
                            }
                        })
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks after the screen is gone, so they no longer update this button or decrement
        // the shared second. A pending count can then be resumed by the next instance.
        timer.cancel();
    }
}
