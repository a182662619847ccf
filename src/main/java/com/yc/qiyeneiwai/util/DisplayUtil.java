/*
 * Reads the screen's width and height in pixels from the context's resource display metrics.
 */
package com.yc.qiyeneiwai.util;

import android.content.Context;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(px)
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
