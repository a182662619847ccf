package com.yc.qiyeneiwai.util;

import android.os.SystemClock;

/**
 * 防止重复点击
 */
public final class NoDoubleUtils {

    /**
     * Taps closer together than this are dropped.
     */
    private static final long MIN_CLICK_DELAY_TIME = 500;

    private static final NoDoubleUtils INSTANCE = new NoDoubleUtils();

    private long lastClickTime;

    private NoDoubleUtils() {
    }

    public static NoDoubleUtils getInstance() {
        return INSTANCE;
    }

    /**
     * True when the tap may go ahead: at least MIN_CLICK_DELAY_TIME ms after the last allowed one.
     * An allowed tap restarts the interval; a dropped one does not.
     */
    public synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A clock behind the last tap (restarted since) counts as a long gap.
        if (lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
