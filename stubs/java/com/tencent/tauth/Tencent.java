// Stand-in for the QQ Connect SDK (com.tencent.tauth, not served by Maven Central):
// the QQ entry point. No QQ app is on this device, so a share request is answered the way a
// device without QQ answers it: listener.onError(...), posted on the main thread. No QQ screen is
// started, so no activity result ever belongs to QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    /** Error code of a request that needs the QQ app when it is not installed. */
    private static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String appId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "没有安装QQ", "appId " + appId));
            }
        });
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
