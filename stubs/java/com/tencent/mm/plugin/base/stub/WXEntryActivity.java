// Stand-in for the WeChat app (another program, not on this device; the host counts its package
// com.tencent.mm as installed): the screen that the WeChat SDK's requests open. It reads the request
// with the SDK's classes and answers at once through the SDK's channel (MMessageActV2) to the asking
// app's wxapi.WXEntryActivity: an authorization (SendAuth) gets a fresh code from WeChat's web API (the
// back-end stand-in at the qiyeneiwai.server setting) and the request's own state; a share
// (SendMessageToWX) gets ERR_OK and is kept in `shared`. The WeChat user signed in here comes from the
// system properties qiyeneiwai.wechat.openid, .nickname, .headimgurl (defaults below).
package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class WXEntryActivity extends Activity {

    /** What apps shared to WeChat here (to a chat or to Moments: the request's scene), oldest first. */
    public static final List<SendMessageToWX.Req> shared = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle req = getIntent().getExtras();
        final String app = getIntent().getStringExtra(ConstantsAPI.APP_PACKAGE);
        int type = req == null ? 0 : req.getInt("_wxapi_command_type");
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            final SendAuth.Req auth = new SendAuth.Req(req);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final SendAuth.Resp resp = new SendAuth.Resp();
                    resp.transaction = auth.transaction;
                    resp.state = auth.state;
                    try {
                        resp.code = code();
                    } catch (Exception e) {
                        resp.errCode = BaseResp.ErrCode.ERR_COMM;
                        resp.errStr = String.valueOf(e);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answer(WXEntryActivity.this, app, resp);
                            finish();
                        }
                    });
                }
            }).start();
            return;
        }
        if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            SendMessageToWX.Req share = new SendMessageToWX.Req(req);
            shared.add(share);
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.transaction = share.transaction;
            answer(this, app, resp);
        }
        finish();
    }

    /** A code for the WeChat user of this device, issued by WeChat's web API. */
    private static String code() throws Exception {
        String user = "openid=" + Uri.encode(System.getProperty("qiyeneiwai.wechat.openid", "o_wechat_device"))
                + "&nickname=" + Uri.encode(System.getProperty("qiyeneiwai.wechat.nickname", "微信用户"))
                + "&headimgurl=" + Uri.encode(System.getProperty("qiyeneiwai.wechat.headimgurl", "https://wx.qlogo.example/avatar.png"));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String server = System.getProperty("qiyeneiwai.server");
        if (server == null) {
            throw new IllegalStateException("no WeChat web API here: qiyeneiwai.server is not set");
        }
        try (InputStream in = new URL(server + "sns/oauth2/authorize?" + user).openStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString("UTF-8")).getString("code");
    }

    /** WeChat's answer to the app (package), as WeChat sends it: to the app's wxapi.WXEntryActivity. */
    public static void answer(Context from, String app, BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app;
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(new ContextWrapper(from) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
    }
}
