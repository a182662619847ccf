/*
 * This is the callback passed to the QQ SDK for a share, and each outcome only shows a toast on
 * the stored activity.
 */
package com.yc.qiyeneiwai.util.share;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ分享结果回调：成功、失败时提示，取消时不提示（与微博分享的处理一致）。
 */
public class BaseUIListener implements IUiListener {

    /**
     * The activity is held as the Context the toasts need.
     */
    private final Activity activity;

    public BaseUIListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(Object response) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(UiError error) {
        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel() {
    }
}
