/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server for a
 * verification code, then moves on with the phone and the typed code to ForgetSecondActivity. The
 * verification button is disabled as soon as it is tapped. It is turned back on by failed input
 * checks, by the 1002 and 1006 replies, by a request error, or by the countdown after a 200 reply.
 * The countdown timer and the sendVerification callback share the second field: the callback sets
 * it to 60 and starts the timer, and each tick shows it and then decrements it. onDestroy cancels
 * the timer.
 */
package com.yc.qiyeneiwai.activity.forgetpwd;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.RegularUtils;

/**
 * 忘记密码--获取验证码--填写验证码
 */
public class ForgetFirstActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private String code;
    private ImageView imageView_back;
    //输入的手机号
    private EditText editText_phone;
    //输入的验证码
    private EditText editText_code;
    //获取验证码
    private Button button_verification;
    //填写验证码页面的下一步按钮
    private Button button_next;
    /**
     * Seconds left in the resend countdown; it is set to 60 only after a successful send and is
     * shown on the button while above zero.
     */
    private int second = 0;
    /**
     * The 70-second length is only an upper bound, because onTick cancels the timer itself once
     * second reaches 0. Starting from 60, the ticks show 60 down to 1, and the next tick, about 60
     * seconds after start, finds 0 and restores the button, so onFinish has nothing to do.
     */
    private CountDownTimer timer = new CountDownTimer(70000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (second == 0) {
                button_verification.setClickable(true);
                button_verification.setTextColor(getResources().getColor(R.color.textColor_button));
                button_verification.setBackgroundResource(R.drawable.background_button_verification_on);
                button_verification.setText("获取验证码");
                this.cancel();
            } else {
                button_verification.setText(String.valueOf(second));
            }
            // This also runs after the reset branch and leaves second at -1; the next successful
            // send sets it back to 60 before restarting the timer.
            second--;
        }

        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_forget_first);
        hideTitle();
        //返回
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        //手机号
        editText_phone = (EditText) findViewById(R.id.editText_phone);
        //验证码
        editText_code = (EditText) findViewById(R.id.editText_code);
        //获取验证码按钮
        button_verification = (Button) findViewById(R.id.button_verification);
        //下一步
        button_next = (Button) findViewById(R.id.button_next);
        button_next.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        button_verification.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.button_verification://获取验证码
                // Disabled before validation so repeated taps cannot start several requests; both
                // branches that do not send turn it back on.
                button_verification.setClickable(false);
                String phone = editText_phone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    button_verification.setClickable(true);
                    Toast.makeText(ForgetFirstActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (!RegularUtils.isPhone(phone)) {
                    button_verification.setClickable(true);
                    Toast.makeText(ForgetFirstActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }else {
                    sendVerification(phone);
                }
                break;
            case R.id.button_next://下一步
                String mPhone = editText_phone.getText().toString();
                String mCode = editText_code.getText().toString();
                // The code is only checked for being non-empty here; it is not checked with the
                // server on this screen but is carried, with the phone, to ForgetSecondActivity,
                // which sends both with the reset request.
                if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mCode)) {
                    Toast.makeText(ForgetFirstActivity.this, "手机号与验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ForgetFirstActivity.this, ForgetSecondActivity.class);
                    intent.putExtra("code", mCode);
                    intent.putExtra("phone", mPhone);
                    startActivity(intent);
                    // Finishing takes this screen off the back stack, so going back from the next
                    // screen does not return here.
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they no longer touch the button once the activity is destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private void sendVerification(String phone) {
        // Asks for a code for the given phone, sending a fixed app identifier string with it; the
        // subscription is handed to addSubscribe in the base activity.
        addSubscribe(HttpHelper.createApi().getLoginCode(phone, "com.yc.changxiubao")
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        switch (expandEntity.res_code){
                            // Success greys the button out and starts the 60-second countdown; the
                            // button stays unclickable until the timer turns it back on.
                            case 200:
                                button_verification.setTextColor(getResources().getColor(R.color.textColor_hint));
                                button_verification.setBackgroundResource(R.drawable.background_button_verification_off);
                                second = 60;
                                timer.start();
                                break;
                            // 1002 means the server has no such user and 1006 means the code could
                            // not be issued; each turns the button back on and shows its message.
                            case 1002:
                                button_verification.setClickable(true);
                                Toast.makeText(ForgetFirstActivity.this, "用户不存在，请注册", Toast.LENGTH_SHORT).show();
                                break;
                            case 1006:
                                button_verification.setClickable(true);
                                Toast.makeText(ForgetFirstActivity.this, "验证码获取失败", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        button_verification.setClickable(true);
                        Toast.makeText(ForgetFirstActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
