/*
 * Holds a lazily created singleton whose token request only logs that no token is available.
 * Nothing is fetched or reported.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Activity;
import android.util.Log;

/**
 * 华为推送（HMS Push）。本机没有华为移动服务，取不到推送 token，
 * 所以不会上报 token，只记一条日志，消息仍走环信自己的长连接。
 */
public class HMSPushHelper {

    private static final String TAG = "HMSPushHelper";

    /**
     * The volatile field plus the second null check inside the lock mean that concurrent first
     * calls create one instance and see it fully built.
     */
    private static volatile HMSPushHelper instance;

    private HMSPushHelper() {
    }

    public static HMSPushHelper getInstance() {
        if (instance == null) {
            synchronized (HMSPushHelper.class) {
                if (instance == null) {
                    instance = new HMSPushHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 登录后获取华为推送 token。没有华为移动服务时没有 token 可取。
     */
    public void getHMSToken(Activity activity) {
        // The activity is not used, and this call has no effect beyond the log line.
        Log.i(TAG, "HMS push service not available, no push token");
    }
}
