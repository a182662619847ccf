/*
 * Handles launcher badge calls by only writing an info log: setBadge logs the count and
 * setReadFromChat logs that there is nothing to refresh; neither uses its activity or notification
 * argument.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Activity;
import android.util.Log;

/**
 * 桌面图标未读角标。本机桌面不支持角标，设置的数目不会显示，只记一条日志。
 */
public final class ShortcutBadgerHelper {

    private static final String TAG = "ShortcutBadgerHelper";

    private ShortcutBadgerHelper() {
    }

    /**
     * 把桌面角标设为 count（未读总数）。notification 为 null 时不带通知。
     */
    public static void setBadge(int count, Activity activity, Object notification) {
        Log.i(TAG, "launcher badge not supported, unread " + count + " not shown");
    }

    /**
     * 在聊天/通知页读过消息后刷新角标。
     */
    public static void setReadFromChat(Activity activity) {
        Log.i(TAG, "launcher badge not supported, nothing to refresh");
    }
}
