/*
 * Receives WeChat SDK callbacks: the shared API object from MyApplication parses the incoming
 * intent and calls back onReq or onResp here. An auth response is routed by its state string to
 * the one of four screens that asked, found through ActivityManager, whose handleIntent gets the
 * response. Each callback ends in finish(), so this screen only passes the result on.
 */
package com.yc.qiyeneiwai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.activity.login.LoginByPassActivity;
import com.yc.qiyeneiwai.activity.login.LoginByVerificationActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.settings.AccountSettingActivity;
import com.yc.qiyeneiwai.util.activity.ActivityManager;

/**
 * 微信回调入口。微信授权的结果按请求里的 state 交回发起授权的页面（调用它的 handleIntent），
 * 分享等其他结果不需要处理；处理完即关闭。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the SDK does not handle the intent, neither callback runs, so nothing else would
        // close this screen.
        if (!MyApplication.getWxApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the intent now being handled.
        setIntent(intent);
        if (!MyApplication.getWxApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // The state is the one the asking screen put in its request, e.g. "WX_LOGIN_FROM_BIND"
            // goes to AccountSettingActivity.
            String state = ((SendAuth.Resp) resp).state;
            if ("WX_LOGIN_FROM_PASSWORD".equals(state)) {
                Activity asker = ActivityManager.getInstance().getActivity(LoginByPassActivity.class);
                // The asking screen may already be gone; the response is then dropped.
                if (asker != null) {
                    ((LoginByPassActivity) asker).handleIntent(resp);
                }
            } else if ("WX_LOGIN_FROM_VERIFICATION".equals(state)) {
                Activity asker = ActivityManager.getInstance().getActivity(LoginByVerificationActivity.class);
                if (asker != null) {
                    ((LoginByVerificationActivity) asker).handleIntent(resp);
                }
            } else if ("WX_LOGIN_FROM_METHOD".equals(state)) {
                Activity asker = ActivityManager.getInstance().getActivity(LoginMethodActivity.class);
                if (asker != null) {
                    ((LoginMethodActivity) asker).handleIntent(resp);
                }
            } else if ("WX_LOGIN_FROM_BIND".equals(state)) {
                Activity asker = ActivityManager.getInstance().getActivity(AccountSettingActivity.class);
                if (asker != null) {
                    ((AccountSettingActivity) asker).handleIntent(resp);
                }
            }
        }
        // Non-auth responses and unknown states reach here too and are ignored.
        finish();
    }
}
