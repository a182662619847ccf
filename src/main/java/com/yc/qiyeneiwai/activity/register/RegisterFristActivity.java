/*
 * Runs the first registration step: the user enters a phone number, asks the server to send a
 * verification code, then submits the number and code for checking. A successful send locks the
 * code button and starts a countdown shared through the second counter and timer, which restores
 * the button at zero. A successful check opens RegisterSecondActivity with the phone and code as
 * extras and closes this screen. Both requests use the same map, scheduler and subscriber chain,
 * and the timer is cancelled in onDestroy.
 */
package com.yc.qiyeneiwai.activity.register;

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

public class RegisterFristActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private ImageView imageView_back;
    private EditText editText_phone;
    private EditText editText_code;
    private Button button_verification;
    private Button button_next;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_register_first);
        hideTitle();
        imageView_back = findViewById(R.id.imageView_back);
        editText_phone = findViewById(R.id.editText_phone);
        editText_code = findViewById(R.id.editText_code);
        button_verification = findViewById(R.id.button_verification);
        button_next = findViewById(R.id.button_next);
        imageView_back.setOnClickListener(this);
        button_next.setOnClickListener(this);
        button_verification.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; clicks from any other view fall through the switch
        // and do nothing.
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.button_verification:
                String phone = editText_phone.getText().toString();
                // Emptiness is checked before the pattern so an empty field gets its own message;
                // only a number passing RegularUtils.isPhone reaches the network.
                if (TextUtils.isEmpty(phone)) {
                    showToastShort("手机号不能为空");
                } else if (!RegularUtils.isPhone(phone)) {
                    showToastShort("请输入正确的手机号");
                } else {
                    sendVerification(phone);
                }
                break;
            case R.id.button_next:
                String phone2 = editText_phone.getText().toString();
                String code = editText_code.getText().toString();
                // Both fields must be non-empty before the phone format is checked; the code is
                // not validated locally and is judged only by the server.
                if (TextUtils.isEmpty(phone2) || TextUtils.isEmpty(code)) {
                    showToastShort("手机号或验证码不能为空");
                } else {
                    if (!RegularUtils.isPhone(phone2)) {
                        showToastShort("请输入正确的手机号");
                    } else {
                        compareVerification(phone2, code);
                    }
                }
                break;
        }
    }

    // 校验验证码
    private void compareVerification(String phone, String code) {
        // BaseFunc maps the raw response to ExpandEntity, io_main runs the request off the UI
        // thread and delivers results back on it, and the subscription is handed to addSubscribe.
        addSubscribe(HttpHelper.createApi().compareVerification(phone, code).map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity ExpandEntity) {
                        if (ExpandEntity == null) {
                            return;
                        }
                        // Only res_code 200 counts as a match; finish removes this screen from the
                        // back stack after the next one starts. Any other code shows the server's
                        // message and leaves the form for a retry.
                        if (ExpandEntity.res_code == 200) {
                            Intent intent = new Intent(RegisterFristActivity.this, RegisterSecondActivity.class);
                            intent.putExtra("phone", phone);
                            intent.putExtra("code", code);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(RegisterFristActivity.this, ExpandEntity.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                    }
                }));
    }

    // 验证码
    private void sendVerification(String phone) {
        addSubscribe(HttpHelper.createApi().getRegisterCode(phone, "com.yc.changxiubao").map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity ExpandEntity) {
                        if (ExpandEntity == null) {
                            return;
                        }
                        // On success the button is greyed and made unclickable, and the counter is
                        // seeded with 60 before the timer starts, so the first tick already has a
                        // value to show.
                        if (ExpandEntity.res_code == 200) {
                            Toast.makeText(RegisterFristActivity.this, ExpandEntity.message, Toast.LENGTH_SHORT).show();
                            button_verification.setTextColor(getResources().getColor(R.color.textColor_hint));
                            button_verification.setBackgroundResource(R.drawable.background_button_verification_off);
                            second = 60;
                            button_verification.setClickable(false);
                            timer.start();
                        } else {
                            // A rejected request, like a network error below, re-enables the
                            // button so the user can ask again.
                            button_verification.setClickable(true);
                            showToastShort(ExpandEntity.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        button_verification.setClickable(true);
                        showToastShort(message);
                    }
                }));
    }

    /**
     * Seconds left before the code button is re-enabled; set to 60 on each successful send and
     * decremented by every timer tick.
     */
    private int second = 0;

    /**
     * Runs for 70 seconds with 1-second ticks, longer than the 60-second display, so the countdown
     * ends in the second == 0 branch rather than in onFinish. Trace: seeded with 60, ticks show
     * 60, 59, ... 1, and the tick that sees 0 restores the button's text, color and clickability
     * and cancels the timer.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000 + 10000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (second == 0) {
                button_verification.setClickable(true);
                button_verification.setTextColor(getResources().getColor(R.color.textColor_button));
                button_verification.setBackgroundResource(R.drawable.background_button_verification_on);
                button_verification.setText("获取验证码");
                timer.cancel();
            } else {
                button_verification.setText(String.valueOf(second));
            }
            second--;
        }

        // Left empty because the reset happens in onTick when second reaches zero.
        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from touching the button after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }
}
