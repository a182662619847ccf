/*
 * Reads the current display width in pixels from the context's resources.
 */
package com.yc.qiyeneiwai.util;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * 屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
