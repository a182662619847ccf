/*
 * Shows the start screen, asks for privacy agreement once, and then waits two seconds before
 * opening MainActivity. If no agreement is stored, the positive button stores it, initialises
 * ApplicationUtils and starts the timer; any other button closes the activity. If agreement is
 * already stored, the timer starts at once. The timer's onFinish is the only path to startLogin,
 * and onDestroy cancels the timer so leaving early does not open MainActivity.
 */
package com.yc.qiyeneiwai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;

import com.yc.qiyeneiwai.ApplicationUtils;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.dialog.SplashAgreeDialog;
import com.yc.qiyeneiwai.util.SPUtil;

/**
 * 描述: 该页面使用CountDownTimer类实现倒计时功能
 */
public class SplashActivity extends ExpandBaseAcivity {


    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_splash);
        hideTitle();
        Log.e("---是否同意启动页---", SPUtil.getInt(this,"privacy_authorization",0)+"");
        // Only the isSplashAgree flag controls the dialog; privacy_authorization is written
        // alongside it and here is only logged.
        if (!SPUtil.isSplashAgree(getApplicationContext())) {
            SplashAgreeDialog.newInstance().show(getSupportFragmentManager(), "splashDialog", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        SPUtil.setSplashAgree(getApplicationContext());
                        SPUtil.putInt(SplashActivity.this,"privacy_authorization",1);
                        ApplicationUtils.getInstance().init(MyApplication.getInstance());//同意后再初始化
                        timer.start();//启动计时器
                    } else {
                        finish();
                    }
                }
            });

        } else {

            timer.start();//启动计时器
        }
    }


    //参数一：总时长，参数二：间隔时间
    private CountDownTimer timer = new CountDownTimer(2 * 1000, 1 * 1000){

        // The timer runs for 2 seconds with 1-second ticks; the ticks do nothing and only onFinish
        // acts.
        @Override
        public void onFinish() {  //计时完成时触发
            startLogin();
        }

        @Override
        public void onTick(long millisUntilFinished) {  //计时过程显示

        }
    };

    /**
     * 去登录页面
     */
    public void startLogin() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        // Finishing the splash screen keeps Back from returning to it.
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }
}
