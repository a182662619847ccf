package com.yc.qiyeneiwai.helper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 双击监听: two touches of the view, the second starting within the double-tap timeout (300 ms)
 * of the first, call the callback. The touch is not consumed, so clicks and long clicks of the
 * view still work.
 */
public class OnDoubleClickListener implements View.OnTouchListener {

    private final DoubleClickCallback mCallback;
    private long firstClickTime = 0;

    public OnDoubleClickListener(DoubleClickCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            if (firstClickTime != 0 && now - firstClickTime < ViewConfiguration.getDoubleTapTimeout()) {
                firstClickTime = 0;
                if (mCallback != null) {
                    mCallback.onDoubleClick();
                }
            } else {
                firstClickTime = now;
            }
        }
        return false;
    }

    public interface DoubleClickCallback {
        void onDoubleClick();
    }
}
