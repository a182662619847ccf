/*
 * Verifies a phone number for a WeChat-based login by sending an SMS code and submitting the
 * four-digit code with the WeChat openid and nickname. Intent extras fill the fields in
 * loadViewLayout, and findViewById either resumes a countdown left over from an earlier send or
 * sends a new code. The countdown state lives in MyApplication.second and MyApplication.timeout,
 * so it outlives this screen. A complete code goes to commit: server code 200 saves the session
 * and opens MainActivity, 404 continues registration in SettingPwdActivity, and other codes show
 * the message. Tapping the hint opens a CodePopuWidonw whose item 1 sends again, capped by count.
 */
package com.yc.qiyeneiwai.activity.user;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.tuo.customview.VerificationCodeView;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.login.SettingPwdActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.activity.ActivityManager;
import com.yc.qiyeneiwai.view.pop.CodePopuWidonw;

public class WxVCodeActivity extends EbaseActivity implements CodePopuWidonw.OnItemClickListener {
    private TextView txt_hint;
    private ClearEditText txt_phone;
    private VerificationCodeView icv;
    /**
     * Successful code sends made by this instance; it only increases on a 200 reply and starts at
     * zero for each new activity.
     */
    private int count;
    private boolean is_Register;
    private String phone, openid, nickname, headimgurl;

    //发送验证码倒计时
    private CountDownTimer timer = new CountDownTimer(70000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (MyApplication.second == 0) {
                txt_hint.setClickable(true);
                txt_hint.setTextColor(getResources().getColor(R.color.bg_blue));
                txt_hint.setText("重新获取");
                timer.cancel();
            } else {
                txt_hint.setClickable(false);
                txt_hint.setTextColor(getResources().getColor(R.color.txt_999));
                // No zero padding is applied, so 5 seconds shows as "(00:5)".
                txt_hint.setText("(00:" + MyApplication.second + ")重新获取");
            }
            // This runs after the zero check as well, so a finished countdown leaves second at -1.
            MyApplication.second--;
        }

        @Override
        public void onFinish() {
        }
    };
    private CodePopuWidonw codePopuWidonw;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_print_vcode);
        // Every value the screen needs comes from the launching intent; phone is also what later
        // sends and commits use.
        is_Register = getIntent().getBooleanExtra("is_Register", false);
        phone = getIntent().getStringExtra("phone");
        openid = getIntent().getStringExtra("openid");
        nickname = getIntent().getStringExtra("nickname");
        headimgurl = getIntent().getStringExtra("headimgurl");
    }

    @Override
    protected void findViewById() {
        icv = (VerificationCodeView) findViewById(R.id.icv);
        txt_phone = (ClearEditText) findViewById(R.id.txt_phone);
        txt_hint = (TextView) findViewById(R.id.txt_hint);
        txt_phone.setText(phone);
        icv.setFocusable(true);
        icv.setFocusableInTouchMode(true);
        icv.requestFocus();
        // Keeps the keyboard open so the code can be typed straight into icv.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Resumes only if a countdown is still running and the last send was at most 60000 ms ago.
        // Otherwise it clears timeout and sends a fresh code, which also counts against the send
        // limit.
        if (MyApplication.second > 0 && (System.currentTimeMillis() - MyApplication.timeout) <= 60000) {
            // Remaining seconds use integer division, for example 15900 ms elapsed gives 15900 /
            // 1000 = 15, so second = 60 - 15 = 45.
            MyApplication.second = (int) (60 - (System.currentTimeMillis() - MyApplication.timeout) / 1000);
            timer.start();
        } else {
            MyApplication.timeout = 0L;
            sendVerification_2(phone);
        }
    }

    @Override
    protected void setListener() {
        icv.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                // Commits only when exactly four characters are entered. The phone from the intent
                // is sent, not the text in txt_phone.
                if (icv.getInputContent().length() == 4) {
                    commit(phone, icv.getInputContent().toString());
                }
            }

            @Override
            public void deleteContent() {

            }
        });
    }

    @Override
    protected void processLogic() {
        // Opens the keyboard on the inner edit text of icv.
        showSoftInput(icv.getEditText());
    }

    @Override
    public void onClick(View v) {
        if (txt_hint == v) {
            // Four successful sends give count = 4, which exceeds 3. Further taps then show the
            // limit dialog instead of the popup.
            if (count > 3) {
                AppUtil.showconfirm(this, "验证码次数过多，请稍后重试");
            } else {
                showPopuWidonw();
            }
        }
    }

    private void commit(final String phone, final String code) {
        showLoadingDialog("登录中");
        // Sends phone, code, openid and nickname with a null fifth argument. The request runs
        // through the io_main schedulers and is registered with addSubscribe.
        addSubscribe(HttpHelper.createApi().bindPhoneWX(phone, code, openid, nickname, null).map(new BaseFunc<UserInfo>())
                .compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void _onNext(UserInfo userInfo) {
                        dismissLoadingDialog();
                        // A 200 reply stores the user id, the result value, the phone, the openid
                        // and a "wx" login type. It marks IS_LOGIN true before leaving for
                        // MainActivity.
                        if (userInfo.getRes_code() == 200) {
                            SPUtil.putString(WxVCodeActivity.this, "USER_ID", userInfo.getUserinfo().get_ids());
                            SPUtil.putString(WxVCodeActivity.this, "USER_HXPWD", userInfo.getUserinfo().getResult());
                            SPUtil.putString(WxVCodeActivity.this, "USER_PHOPNE", userInfo.getUserinfo().getUser_phone());
                            SPUtil.putString(WxVCodeActivity.this, "wx_openid", openid);
                            SPUtil.putString(WxVCodeActivity.this, "login_type", "wx");
                            // The photo is saved only when non-empty, so an existing USER_PHOTO
                            // value is kept otherwise.
                            if (!TextUtils.isEmpty(userInfo.getUserinfo().getUser_photo())) {
                                SPUtil.putString(WxVCodeActivity.this, "USER_PHOTO", userInfo.getUserinfo().getUser_photo());
                            }
                            // Company and department keys are written only when the reply includes
                            // those objects. Missing ones leave the earlier stored values
                            // untouched.
                            if (userInfo.getCompanyinfo() != null) {
                                SPUtil.putString(WxVCodeActivity.this, "COMPANY_ID", userInfo.getCompanyinfo().get_ids());
                                SPUtil.putString(WxVCodeActivity.this, "USER_COMPANYNAME", userInfo.getCompanyinfo().getCompany_name());
                            }
                            SPUtil.putBoolean(WxVCodeActivity.this, "IS_LOGIN", true);
                            SPUtil.putString(WxVCodeActivity.this, "USER_NICKNAME", userInfo.getUserinfo().getUser_nickname());
                            if (userInfo.getDep() != null) {
                                SPUtil.putString(WxVCodeActivity.this, "USER_DEPID", userInfo.getDep().get_ids());
                                SPUtil.putString(WxVCodeActivity.this, "USER_DEPNAME", userInfo.getDep().getName());
                                SPUtil.putString(WxVCodeActivity.this, "PARENT_ID", userInfo.getDep().getParent_id());
                                SPUtil.putString(WxVCodeActivity.this, "PARENT_IDS", userInfo.getDep().getParent_ids());
                            }
                            // Calls loginEMService with the same id and result value that were
                            // just saved.
                            loginEMService(userInfo.getUserinfo().get_ids(), userInfo.getUserinfo().getResult());
                            startActivity(new Intent(WxVCodeActivity.this, MainActivity.class).putExtra("userinfo", userInfo));
                            // Sets result code 4 for the caller and closes LoginMethodActivity
                            // through ActivityManager before finishing, so both login screens
                            // leave the stack.
                            setResult(4);
                            ActivityManager.getInstance().finishActivity(LoginMethodActivity.class);
                            finish();
                        } else if (userInfo.getRes_code() == 404) {
                            dismissLoadingDialog();
                            startActivityForResult(new Intent(WxVCodeActivity.this, SettingPwdActivity.class)
                                    .putExtra("from", "register").putExtra("phone", phone).putExtra("code", code)
                                    .putExtra("openid", getIntent().getStringExtra("openid"))
                                    .putExtra("nickname", getIntent().getStringExtra("nickname"))
                                    .putExtra("headimgurl", getIntent().getStringExtra("headimgurl")), RESULT_OK);
                        } else {
                            AppUtil.showToast(getApplicationContext(), userInfo.getMessage());
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        dismissLoadingDialog();
                        AppUtil.showToast(getApplicationContext(), message);
                    }
                }));
    }

    private void sendVerification_2(final String phone) {
        // Above the limit the call returns silently. The caller in onClick shows the message
        // instead.
        if (count > 3) {
            return;
        }
        addSubscribe(HttpHelper.createApi().bindCode(phone, "com.yc.changxiubao").map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        // On success the send is counted and timeout records the send time, which
                        // lets a later instance resume the countdown.
                        if (expandEntity.res_code == 200) {
                            count++;
                            showToastShort("验证码发送成功");
                            MyApplication.timeout = System.currentTimeMillis();
                            // Every successful send restarts the countdown at 60.
                            MyApplication.second = 60;
                            timer.start();
                        } else {
                            // A failed send makes the hint clickable again so the user can retry
                            // at once.
                            txt_hint.setClickable(true);
                            showToastShort(expandEntity.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        txt_hint.setClickable(true);
                        AppUtil.showToast(getApplicationContext(), message);
                    }
                }));
    }

    private void showPopuWidonw() {
        // The popup is created lazily and reused across taps.
        if (codePopuWidonw == null) {
            codePopuWidonw = new CodePopuWidonw(this);
        }
        // Dims the window only when the popup actually opens, which avoids dimming twice.
        if (!codePopuWidonw.isShowing()) {
            codePopuWidonw.showAtLocation(txt_hint, Gravity.CENTER, 0, 0);
            lightof();
        }
        // Listeners are set again on each call. Dismissing the popup restores full brightness.
        codePopuWidonw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lighton();
            }
        });
        codePopuWidonw.setOnItemClickListener(this);
    }

    //设置屏幕
    private void lighton() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    private void lightof() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // An alpha of 0.3 darkens this window behind the popup until lighton sets it back to 1.
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks from touching views after destroy. MyApplication.second and timeout keep
        // their values, so a new instance within 60 s resumes the countdown through findViewById.
        timer.cancel();
    }

    @Override
    public void onItemClcik(int id) {
        // Only item id 1 triggers a resend; any other id does nothing.
        if (id == 1) {
            sendVerification_2(phone);
        }
    }
}
