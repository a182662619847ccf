/*
 * Logs error messages under one shared tag; a null message logs as "null".
 */
package com.yc.qiyeneiwai.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "qynw";

    private LogUtils() {
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
