/*
 * Runs the SMS-code step for a phone number passed in the intent, and the "method" extra picks the
 * flow: 1 logs in, 3 checks a code before setting a password, and 4 checks a code before opening
 * PrintPwdActivity. On entry the screen resumes a freeze, resumes a running resend countdown, or
 * requests a new code. Countdown seconds, last-send times and the freeze start are kept in static
 * MyApplication fields, so they survive leaving and reopening the screen. Each successful send
 * raises count, and once it reaches 3 the next resend tap starts a five-minute freeze instead.
 * Typing four characters sends the code to the server call for the current flow, and a 200 reply
 * moves on to the next screen.
 */
package com.yc.qiyeneiwai.activity;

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
import com.yc.qiyeneiwai.activity.login.InputPhoneActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.login.PrintPwdActivity;
import com.yc.qiyeneiwai.activity.login.SettingPwdActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.DateUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.activity.ActivityManager;
import com.yc.qiyeneiwai.view.pop.CodePopuWidonw;

/**
 * 输入验证码
 */
public class PrintVCodeActivity extends EbaseActivity implements CodePopuWidonw.OnItemClickListener {
    /**
     * Four-character code entry; filling it triggers the server check wired up in setListener.
     */
    private VerificationCodeView icv;
    private ClearEditText txt_phone;
    private TextView txt_hint;


    /**
     * Number from the "phone" extra; it is shown in txt_phone and sent with every request.
     */
    private String phone;
    /**
     * Flow selector from the "method" extra, defaulting to 1 (login) when absent; any value other
     * than 1, 3 or 4 means no code is sent and entered input is ignored.
     */
    private int method;

    /**
     * Successful code sends made by this instance, plus successful checks in flow 3; it starts at
     * zero for each new screen, and once it reaches 3 onClick refuses resends until the freeze
     * ends and resets it.
     */
    private int count;
    /**
     * Request code for SettingPwdActivity; onActivityResult closes this screen when that activity
     * returns.
     */
    private static final int FINISH = 7788;
    //60秒倒计时
    private CountDownTimer timer = new CountDownTimer(70000, 1000) {

        // Drives the resend hint once per second from MyApplication.second_v (flows 1 and 4 share
        // it) or second_r (flow 3), not from millisUntilFinished, so a countdown resumed on a
        // reopened screen continues from the stored value. The decrement runs after the zero
        // check, so the counter ends at -1. Starting from 60, the counter reaches zero on the 61st
        // tick, which is inside the 70-second span.
        @Override
        public void onTick(long millisUntilFinished) {
            if (method == 1) {
                if (MyApplication.second_v == 0) {
                    txt_hint.setClickable(true);
                    txt_hint.setTextColor(getResources().getColor(R.color.bg_blue));
                    txt_hint.setText("重新获取");
                    timer.cancel();
                } else {
                    txt_hint.setClickable(false);
                    txt_hint.setTextColor(getResources().getColor(R.color.txt_999));
                    txt_hint.setText("(00:" + MyApplication.second_v + ")重新获取");
                }
                MyApplication.second_v--;
            } else if (method == 3) {
                if (MyApplication.second_r == 0) {
                    txt_hint.setClickable(true);
                    txt_hint.setTextColor(getResources().getColor(R.color.bg_blue));
                    txt_hint.setText("重新获取");
                    timer.cancel();
                } else {
                    txt_hint.setClickable(false);
                    txt_hint.setTextColor(getResources().getColor(R.color.txt_999));
                    txt_hint.setText("(00:" + MyApplication.second_r + ")重新获取");
                }
                MyApplication.second_r--;
            } else if (method == 4) {
                if (MyApplication.second_v == 0) {
                    txt_hint.setClickable(true);
                    txt_hint.setTextColor(getResources().getColor(R.color.bg_blue));
                    txt_hint.setText("重新获取");
                    timer.cancel();
                } else {
                    txt_hint.setClickable(false);
                    txt_hint.setTextColor(getResources().getColor(R.color.txt_999));
                    txt_hint.setText("(00:" + MyApplication.second_v + ")重新获取");
                }
                MyApplication.second_v--;
            }
        }

        // Left empty because the counter reaching zero, not the end of the 70-second span, is what
        // ends the countdown.
        @Override
        public void onFinish() {

        }
    };

    //5分钟冻结
    private CountDownTimer timers;

    /**
     * findViewById depends on phone and method, so both must be read here first.
     */
    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_print_vcode);
        phone = getIntent().getStringExtra("phone");
        method = getIntent().getIntExtra("method", 1);
    }

    /**
     * Binds views and decides what happens on entry. The countdown resumes only when the stored
     * counter is above zero and the last send was no more than a minute ago; otherwise a fresh
     * code is requested. For example, a send at time T left with 40 seconds showing resumes from
     * 40 if reopened at T+30 s, but sends a new code if reopened at T+70 s.
     */
    @Override
    protected void findViewById() {

        icv = (VerificationCodeView) findViewById(R.id.icv);
        txt_phone = (ClearEditText) findViewById(R.id.txt_phone);
        txt_hint = (TextView) findViewById(R.id.txt_hint);

        txt_phone.setText(phone);

        // A freeze started less than five minutes ago is resumed with what is left of its five
        // minutes. For example, if it started two minutes ago, about 180000 ms remain,
        // so the hint stays frozen until then instead of a new code being sent.
        long m = System.currentTimeMillis() - MyApplication.endtime;
        if (m < 5 * 60 * 1000) {
            startTimes(5 * 60 * 1000 - m);
        } else {
            if (method == 1) {
                if (MyApplication.second_v > 0 && System.currentTimeMillis() - MyApplication.timeout_v <= 1 * 60 * 1000) {
                    timer.start();
                } else {
                    // Must be zeroed first, because the send callback refills the counter to 60
                    // only when it is at or below zero; a stale positive value would otherwise
                    // carry over.
                    MyApplication.second_v = 0;
                    sendVerification(phone);
                }
            } else if (method == 3) {
                if (MyApplication.second_r > 0 && System.currentTimeMillis() - MyApplication.timeout_r <= 1 * 60 * 1000) {
                    timer.start();
                } else {
                    MyApplication.second_r = 0;
                    sendVerification_2(phone);
                }
            } else if (method == 4) {
                if (MyApplication.second_v > 0 && System.currentTimeMillis() - MyApplication.timeout_v <= 1 * 60 * 1000) {
                    timer.start();
                } else {
                    MyApplication.second_v = 0;
                    sendVerification(phone);
                }
            }
        }
    }

    /**
     * Nothing happens until exactly four characters are entered; then the code and the stored
     * phone go to login, compareVerification or comparezhVerification, depending on the flow.
     */
    @Override
    protected void setListener() {
        icv.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
            public void inputComplete() {
                if (icv.getInputContent().length() == 4) {
                    //请求登录接口
                    if (method == 1) {
                        //登录
                        login(phone, icv.getInputContent());
                    } else if (method == 3) {
                        //修改密码
                        compareVerification(phone, icv.getInputContent());
                    } else if (method == 4) {
                        comparezhVerification(phone, icv.getInputContent());
                    }
                }
            }

            @Override
            public void deleteContent() {

            }
        });

    }

    /**
     * Opens the soft keyboard on the code field so typing can start at once.
     */
    @Override
    protected void processLogic() {
        //获取焦点
        showSoftInput(icv.getEditText());
    }

    /**
     * Handles taps on the resend hint. When count is 3 or more (for example, the automatic send on
     * entry plus two successful resends), it records the freeze start in MyApplication.endtime so
     * a reopened screen resumes the freeze, starts the five-minute freeze countdown and disables
     * the hint. Otherwise it shows the resend popup.
     */
    @Override
    public void onClick(View v) {
        if (txt_hint == v) {
            if (count >= 3) {
                MyApplication.endtime = System.currentTimeMillis();
                startTimes(5 * 60 * 1000);
                //弹出系统对话框
                AppUtil.showconfirm(this,"验证码次数过多，请稍后重试");
                txt_hint.setClickable(false);
            } else {
                showPopuWidonw();
            }
        }

    }

    //请求验证码
    private void sendVerification(String phone) {
        // Requests a login code, used by flows 1 and 4; the subscription is registered through
        // addSubscribe.
        addSubscribe(HttpHelper.createApi()
                .getLoginCode(phone, "com.yc.changxiubao")
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {

                    @Override
                    public void _onNext(ExpandEntity model) {
                        if (model == null)
                            return;

                        // On success the toast, count, last-send time and countdown are updated. A
                        // counter still above zero keeps its remaining seconds rather than
                        // restarting at 60.
                        if (model.res_code == 200) {
                            showToastShort(model.message);
                            count++;
                            MyApplication.timeout_v = System.currentTimeMillis();
                            if (MyApplication.second_v <= 0) {
                                MyApplication.second_v = 60;
                            }
                            timer.start();
                        } else if (model.res_code == 1013) {
                            AppUtil.showconfirm(PrintVCodeActivity.this,"验证码失效，请重新获取");

                        } else {
                            // Any other reply code puts the hint back in its clickable resend
                            // state and clears the typed code so the user can ask again.
                            txt_hint.setTextColor(getResources().getColor(R.color.bg_blue));
                            txt_hint.setText("重新获取");
                            icv.clearInputContent();
                            txt_hint.setClickable(true);
                            showToastShort(model.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        txt_hint.setClickable(true);
                        showToastShort(msg);
                    }

                }));
    }

    //登录
    private void login(String phone, final String code) {
        addSubscribe(HttpHelper.createApi()
                .loginByCode(phone, code, "com.yc.changxiubao")
                .map(new BaseFunc<UserInfo>())
                .compose(RxSchedulers.<UserInfo>io_main())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void _onNext(UserInfo userInfo) {
                        if (userInfo == null)
                            return;
                        // On 200, the user, company and department values are written under fixed
                        // SPUtil keys. Company and department keys are written only when those
                        // objects are present, and USER_PHOTO only when it is non-empty, so any
                        // value saved earlier under those keys stays.
                        if (userInfo.getRes_code() == 200) {
                            // 这里把用户信息保存在本地
                            SPUtil.putString(PrintVCodeActivity.this, "USER_ID", userInfo.getUserinfo().get_ids());
                            SPUtil.putString(PrintVCodeActivity.this, "USER_HXPWD", userInfo
                                    .getUserinfo().getResult());
                            SPUtil.putString(PrintVCodeActivity.this, "USER_PHOPNE",
                                    userInfo.getUserinfo().getUser_phone());
                            if (!TextUtils.isEmpty(userInfo.getUserinfo().getUser_photo()))
                                SPUtil.putString(PrintVCodeActivity.this, "USER_PHOTO", userInfo.getUserinfo().getUser_photo());

                            if (userInfo.getCompanyinfo() != null)
                                SPUtil.putString(PrintVCodeActivity.this, "USER_COMPANYNAME", userInfo.getCompanyinfo().getCompany_name());
                            SPUtil.putString(PrintVCodeActivity.this, "USER_NICKNAME", userInfo.getUserinfo().getUser_nickname());
                            if (userInfo.getCompanyinfo() != null)
                                SPUtil.putString(PrintVCodeActivity.this, "COMPANY_ID", userInfo.getCompanyinfo().get_ids());
                            SPUtil.putBoolean(PrintVCodeActivity.this, "IS_LOGIN", true);

                            if (userInfo.getDep() != null) {
                                SPUtil.putString(PrintVCodeActivity.this, "USER_DEPID", userInfo.getDep().get_ids());
                                SPUtil.putString(PrintVCodeActivity.this, "USER_DEPNAME", userInfo.getDep().getName());
                                SPUtil.putString(PrintVCodeActivity.this, "PARENT_ID", userInfo.getDep().getParent_id());
                                SPUtil.putString(PrintVCodeActivity.this, "PARENT_IDS", userInfo.getDep().getParent_ids());
                            }
                            // Hands the user record to the application instance and calls
                            // loginEMService with the user id and the stored result value before
                            // MainActivity opens.
                            MyApplication.getInstance().setUserInfo(userInfo.getUserinfo());
                            // 登录环信
                            loginEMService(userInfo.getUserinfo().get_ids(), userInfo.getUserinfo()
                                    .getResult());
                            Intent intent = new Intent(PrintVCodeActivity.this, MainActivity.class);
                            intent.putExtra("userinfo", userInfo);
                            startActivity(intent);
                            // LoginMethodActivity and InputPhoneActivity are closed through
                            // ActivityManager along with this screen, so going back from
                            // MainActivity does not land on those login steps.
                            ActivityManager.getInstance().finishActivity(LoginMethodActivity.class);
                            ActivityManager.getInstance().finishActivity(InputPhoneActivity.class);
                            finish();
                        } else if (userInfo.getRes_code() == 1007) {
                            //弹出系统对话框
                            AppUtil.showconfirm(PrintVCodeActivity.this,"验证码错误，请核对验证码重新输入");
                        } else {
                            // A reply of 1007 gets the wrong-code dialog; other failure codes show
                            // the server message as a toast.
                            showToastShort(userInfo.getMessage());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort(msg);
                    }

                }));
    }

    // 修改密码获取验证码
    private void sendVerification_2(String phone) {
        // Requests the flow 3 code through getRegisterCode. It updates second_r and timeout_r the
        // same way sendVerification updates second_v and timeout_v, but a failed reply leaves the
        // typed code and the hint's clickability unchanged.
        addSubscribe(HttpHelper.createApi()
                .getRegisterCode(phone, "com.yc.changxiubao")
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {

                    @Override
                    public void _onNext(ExpandEntity model) {
                        if (model == null)
                            return;
                        if (model.res_code == 200) {
                            count++;
                            MyApplication.timeout_r = System.currentTimeMillis();
                            if (MyApplication.second_r <= 0) {
                                MyApplication.second_r = 60;
                            }
                            timer.start();
                        } else {
                            txt_hint.setTextColor(getResources().getColor(R.color.bg_blue));
                            txt_hint.setText("重新获取");
                            showToastShort(model.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        txt_hint.setClickable(true);
                        showToastShort(msg);
                    }

                }));
    }

    // 修改密码比较验证码是否正确
    private void compareVerification(String phone, final String code) {
        // Checks a flow 3 code. On 200, second_r is zeroed so that returning to this flow sends a
        // new code instead of resuming the old countdown, and the running timer ends on its next
        // tick. SettingPwdActivity is then opened for a result with the phone and code.
        addSubscribe(HttpHelper.createApi()
                .compareVerification(phone, code)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {

                    @Override
                    public void _onNext(ExpandEntity model) {
                        if (model == null)
                            return;

                        if (model.res_code == 200) {
                            MyApplication.second_r = 0;
                            count++;
                            Intent intent = new Intent(PrintVCodeActivity.this,
                                    SettingPwdActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra(",method", 3);
                            intent.putExtra("code", code);
                            startActivityForResult(intent, FINISH);
                        } else {
                            //弹出系统对话框
                            AppUtil.showconfirm(PrintVCodeActivity.this,"验证码错误，请核对验证码重新输入");
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort(msg);
                    }

                }));
    }

    // 验证验证码是否正确
    private void comparezhVerification(String phone, final String code) {
        // Checks a flow 4 code. On 200, PrintPwdActivity receives the phone, the code and method
        // 4, and this screen closes. second_v is not cleared here, so a countdown can still resume
        // on a later visit within a minute.
        addSubscribe(HttpHelper.createApi()
                .checkZhV(phone, code)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {

                    @Override
                    public void _onNext(ExpandEntity model) {
                        if (model == null)
                            return;

                        if (model.res_code == 200) {
                            Intent intent = new Intent(PrintVCodeActivity.this,
                                    PrintPwdActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("method", 4);
                            intent.putExtra("code", code);
                            startActivity(intent);
                            finish();
                        } else {
                            //弹出系统对话框
                            AppUtil.showconfirm(PrintVCodeActivity.this,"验证码错误，请核对验证码重新输入");
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort(msg);
                    }

                }));
    }

    private CodePopuWidonw codePopuWidonw;

    /**
     * Creates the popup once and reuses it. Showing it dims the window to 30% alpha, and the
     * dismiss listener restores full alpha; both listeners are set again on every call, which just
     * replaces them.
     */
    private void showPopuWidonw() {
        if (codePopuWidonw == null)
            codePopuWidonw = new CodePopuWidonw(this);
        if (!codePopuWidonw.isShowing()) {
            codePopuWidonw.showAtLocation(txt_hint, Gravity.CENTER, 0, 0);
            lightof();
        }
        codePopuWidonw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lighton();
            }
        });
        codePopuWidonw.setOnItemClickListener(this);
    }

    // 外部阴影
    private void lighton() {
        // Restores full window alpha after the popup is dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
    }

    private void lightof() {
        // Dims the window behind the popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers are cancelled so that no tick writes to the hint after the screen is gone.
        // The MyApplication counters keep their current values, which findViewById reads on the
        // next visit.
        timer.cancel();
        if (timers != null)
            timers.cancel();
    }

    @Override
    public void onItemClcik(int type) {
        // Only popup item type 1 is handled: it resends the code for the current flow and
        // dismisses the popup. Other types are ignored here.
        if (type == 1) {
            if (method == 1) {
                sendVerification(phone);
                codePopuWidonw.dismiss();
            } else if (method == 3) {
                sendVerification_2(phone);
                codePopuWidonw.dismiss();
            } else if (method == 4) {
                sendVerification(phone);
                codePopuWidonw.dismiss();
            }
        }
    }

    public void startTimes(long start) {
        // Runs the freeze for the given number of milliseconds, showing the remaining time as
        // mm:ss before the resend text each second. Each call replaces the timers field, so
        // onDestroy cancels only the most recent freeze timer.
        timers = new CountDownTimer(start, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The remaining time is saved on every tick.
                MyApplication.endm = millisUntilFinished;
                txt_hint.setTextColor(getResources().getColor(R.color.bg_blue));
                txt_hint.setText(DateUtils.getFormatDate(millisUntilFinished, "mm:ss") + "重新获取");
            }

            @Override
            public void onFinish() {
                // Resetting count lets three more successful sends happen before the next freeze;
                // the hint becomes clickable again.
                count = 0;
                txt_hint.setTextColor(getResources().getColor(R.color.bg_blue));
                txt_hint.setClickable(true);
                txt_hint.setText("重新获取");
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from SettingPwdActivity, whatever its result code, also closes this screen.
        switch (requestCode) {
            case FINISH:
                finish();
                break;
        }
    }
}
