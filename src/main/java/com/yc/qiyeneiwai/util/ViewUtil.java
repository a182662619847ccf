/*
 * Converts dp sizes to whole pixels.
 */
package com.yc.qiyeneiwai.util;

import android.content.Context;

public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * dp 转 px,四舍五入
     */
    public static int dipint(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
