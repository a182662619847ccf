/*
 * Sends a verification code to the number from the "phone" extra, runs the resend countdown, and
 * submits the typed four-digit code to change the user's phone. The countdown state lives in the
 * application-wide fields MyApplication.second and MyApplication.timeout. Because of this,
 * reopening the screen within 60 seconds of a send resumes the countdown instead of sending again.
 * A successful send raises the per-screen send count, resets that shared state and starts the
 * timer, whose ticks redraw the resend hint until it becomes clickable. Tapping the hint opens a
 * dimming popup whose item 1 resends. A complete code triggers the update request, which on
 * success saves the number locally and moves to MainActivity.
 */
package com.yc.qiyeneiwai.activity.user;

import android.os.CountDownTimer;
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
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.view.pop.CodePopuWidonw;

public class SetVCodeActivity extends EbaseActivity implements CodePopuWidonw.OnItemClickListener{

	/**
	 * Number of successful code sends in this activity instance. Sends are allowed while it is 0
	 * to 3, so after four successes it reaches 4, further sends are skipped, and the hint shows a
	 * too-many-attempts notice.
	 */
	private int count;
	
	private String phone;//接收上一个界面来的电话号码
	
	private VerificationCodeView icv;
		
	private ClearEditText txt_phone;

	private TextView txt_hint;
    private CodePopuWidonw codePopuWidonw = null;//发送验证码说明的提示框

	@Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_print_vcode);
        // The number arrives with spaces already removed by SetPhoneActivity.
        phone = getIntent().getStringExtra("phone");

    }

    @Override
	protected void findViewById() {

        icv = (VerificationCodeView) findViewById(R.id.icv);
        txt_phone = (ClearEditText) findViewById(R.id.txt_phone);
        txt_hint = (TextView)findViewById(R.id.txt_hint);

        txt_phone.setText(phone);

        icv.setFocusable(true);
        icv.setFocusableInTouchMode(true);
        icv.requestFocus();
        // Keeps the soft keyboard up so digits can be typed into the code view straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Example: a code sent 15 s ago gives 60 - 15 = 45, so the countdown resumes from 45
        // without a new request. After more than 60 s, or when second is not positive, the
        // timestamp is cleared and a fresh code is requested.
        if(MyApplication.second > 0 && System.currentTimeMillis() - MyApplication.timeout <= 60*1000){
            MyApplication.second = (int) (60 - (System.currentTimeMillis() - MyApplication.timeout) / 1000);

            timer.start();

        }else{
            MyApplication.timeout = 0;
            sendVerification_2(phone);

        }

    }

	@Override
	protected void setListener() {
        icv.setInputCompleteListener(new VerificationCodeView.InputCompleteListener() {
            @Override
			public void inputComplete() {
				// The update request goes out only when exactly four characters are present.
				int i = icv.getInputContent().length();

                if(i==4){
                    //走到这里就是获取验证码写完了,将验证码传递给服务端从而更换手机
                    updatePhone(phone, icv.getInputContent());

                }

            }
			@Override
			public void deleteContent() {

            }
		});

	}

	@Override
	protected void processLogic() {
		showSoftInput(icv.getEditText());
	}

    @Override
    public void onClick(View v) {
        if(txt_hint==v){

            // Uses the same limit as sendVerification_2; once more than three sends have
            // succeeded, this notice replaces the popup.
            if(count>3){
                AppUtil.showconfirm(this, "验证码次数过多，请稍后重试");
            }else{
                showPopuWidonw();//显示验证码说明





            }

        }

    }

    private void sendVerification_2(final String phone) {
        // The guard is repeated here because the popup's resend item calls this method directly.
        if(count>3){

            return;//验证次数过多，直接return

        }else{

            //获取验证码
            addSubscribe(HttpHelper.createApi()
                    .getRegisterCode(phone, "com.yc.changxiubao")
                    .map(new BaseFunc<ExpandEntity>())
                    .compose(RxSchedulers.<ExpandEntity>io_main())
                    .subscribe(new RxSubscriber<ExpandEntity>() {
                        @Override
                        public void _onNext(ExpandEntity information) {

                            if (information==null){

                                return;//数据为空

                            }else{

                                if(information.res_code==200){

                                    // Only successful sends count toward the limit; failed
                                    // responses and errors leave count unchanged.
                                    count++;
                                    MyApplication.timeout = System.currentTimeMillis();
                                    MyApplication.second = 60;
                                    timer.start();
                                }else{

                                    showToastShort(information.message);
                                }

                            }
                        }

                        @Override
                        public void _onError(String message) {

                            // Makes the hint clickable again so the user can retry after an error.
                            txt_hint.setClickable(true);
                            showToastShort(message);
                        }
                    }));
        }
    }

    private void showPopuWidonw() {
        if (codePopuWidonw == null){
            codePopuWidonw = new CodePopuWidonw(this);
        }
        if (!codePopuWidonw.isShowing()){
            // The activity is dimmed to 0.3 alpha only when the popup is newly shown; the dismiss
            // listener below restores full opacity.
            codePopuWidonw.showAtLocation(txt_hint,Gravity.CENTER, 0, 0);
            lightof();
        }

        // These listeners are set again on every call, replacing the earlier ones on the same
        // cached popup.
        codePopuWidonw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                lighton();

            }
        });

        codePopuWidonw.setOnItemClickListener(this);


    }
    private void lighton() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;//设置Activity透明度（0~1）
        getWindow().setAttributes(lp);

    }

    private void lightof() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }

    /**
     * Runs 70 s with 1 s ticks, longer than the 60 s window, and the display is driven by
     * MyApplication.second rather than millisUntilFinished. On the tick where second is 0, the
     * hint turns blue and clickable and the timer stops. Second is still decremented to -1 after
     * that, so the next screen open requests a new code.
     */
    private CountDownTimer timer = new CountDownTimer(70 * 1000, 1000) {
        public void onTick(long millisUntilFinished) {

            if (MyApplication.second == 0) {
                txt_hint.setClickable(true);
                txt_hint.setTextColor(getResources().getColor(R.color.bg_blue));
                txt_hint.setText("重新获取");
                timer.cancel();
            } else {
                txt_hint.setTextColor(getResources().getColor(R.color.txt_999));
                txt_hint.setText("(00:" + MyApplication.second + ")" + "重新获取");
            }
            MyApplication.second--;
        }

        public void onFinish() {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops ticks that would otherwise update the hint after the activity is destroyed.
        timer.cancel();
    }

    @Override
    public void onItemClcik(int index) {
        switch (index) {

            // Index 1 is the popup's resend choice; other indices do nothing.
            case 1://发送验证码
                sendVerification_2(phone);
                break;
        }

    }

    private void updatePhone(final String phone,String code) {

        String userId = SPUtil.getString(this, "USER_ID", "");
        addSubscribe(HttpHelper.createApi().updatePhone(phone,userId,code)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity information) {

                        if (information==null){

                            return;//数据为空

                        }else{

                            if(information.res_code==200){

                                closeKeyboard();

                                // Saves the new number under the "USER_PHOPNE" key before leaving,
                                // so later reads of that exact key see it.
                                SPUtil.putString(SetVCodeActivity.this,"USER_PHOPNE",phone);

                                startActivityForFinishAll(MainActivity.class);

                            }else{

                                // A non-200 update leaves the user on this screen with the server
                                // message shown.
                                showToastShort(information.message);
                            }

                        }
                    }

                    @Override
                    public void _onError(String message) {

                        txt_hint.setClickable(true);
                        showToastShort(message);
                    }
                }));

    }

}
