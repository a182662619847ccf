// Stand-in for the old (4.x) Weibo share SDK (com.sina.weibo.sdk; Maven Central serves only the different 11.x API):
// the share handler of an activity. Weibo is another app: with it on the device (package
// com.sina.weibo) it posts the message's link, and the activity (when it is a WbShareCallback) gets
// onWbShareSuccess(); without it, or for a message with no link or title, onWbShareFail(); both
// posted on the main thread. doResultIntent reads a Weibo result intent (extra
// "_weibo_resp_errcode": 0 success, 1 cancel, 2 fail); other intents are left alone.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;
    private static final int ERR_FAIL = 2;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Registers the app key set by WbSdk.install; always taken here. */
    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!(activity instanceof WbShareCallback)) {
            return;
        }
        final WbShareCallback callback = (WbShareCallback) activity;
        BaseMediaObject page = message.mediaObject;
        final boolean posted = installed() && page != null && !TextUtils.isEmpty(page.actionUrl) && !TextUtils.isEmpty(page.title);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (posted) {
                    callback.onWbShareSuccess();
                } else {
                    callback.onWbShareFail();
                }
            }
        });
    }

    private boolean installed() {
        try {
            activity.getPackageManager().getPackageInfo("com.sina.weibo", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_ERRCODE)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_ERRCODE, ERR_FAIL)) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
