// Stand-in for the QQ Connect SDK (com.tencent.tauth, not served by Maven Central):
// the QQ entry point. QQ is another app: without it on the device (no package com.tencent.mobileqq or
// com.tencent.qqlite) a share is answered as the SDK answers then, listener.onError(...). With it, QQ
// shares the request's link: the listener gets onComplete with QQ's answer {"ret":0}, or onError when
// the request has no title or link. Answers are posted on the main thread and go straight to the
// listener, so no activity result ever belongs to QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Collections;

public class Tencent {

    /** Error code of a request that needs the QQ app when it is not installed. */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;
    /** Error code of a request with missing parameters. */
    private static final int ERROR_PARAMS = -5;

    private final String appId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final boolean installed = installed(activity, "com.tencent.mobileqq") || installed(activity, "com.tencent.qqlite");
        final boolean complete = !TextUtils.isEmpty(params.getString("title")) && !TextUtils.isEmpty(params.getString("targetUrl"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!installed) {
                    listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "没有安装QQ", "appId " + appId));
                } else if (!complete) {
                    listener.onError(new UiError(ERROR_PARAMS, "title和targetUrl不能为空", "appId " + appId));
                } else {
                    listener.onComplete(new JSONObject(Collections.singletonMap("ret", 0)));
                }
            }
        });
    }

    private static boolean installed(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Returns whether the result belongs to a QQ request; none does here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** Handles a QQ activity result; no QQ screen is started here, so there is none to handle. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
