/*
 * Adds a global-layout listener to the decor view. Each visible-frame height is compared with the
 * last accepted height, and a large enough difference is reported as the keyboard height. Only
 * jumps larger than KEYBOARD_MIN_HEIGHT move the baseline.
 */
package com.yc.qiyeneiwai.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible height of an activity's window: when it shrinks by more than
 * KEYBOARD_MIN_HEIGHT px the keyboard is taken as shown, when it grows back as hidden.
 */
public class SoftKeyBoardListener {

    /**
     * Smaller changes (status or navigation bar) are not a keyboard.
     */
    private static final int KEYBOARD_MIN_HEIGHT = 200;

    private final View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // A height of zero means not yet measured, so the first layout only records the
                // baseline.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // Smaller changes leave the baseline alone. For example, with a baseline of 1920
                // and a new height of 1100, the listener calls keyBoardShow(820), and 1100 becomes
                // the baseline.
                if (rootViewVisibleHeight - visibleHeight > KEYBOARD_MIN_HEIGHT) {
                    if (listener != null) {
                        listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > KEYBOARD_MIN_HEIGHT) {
                    if (listener != null) {
                        listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // Each call adds another layout listener to the window. No instance is returned, so only
        // the view tree observer holds it.
        SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.listener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        /**
         * @param height 键盘高度(px)
         */
        void keyBoardShow(int height);

        /**
         * @param height 键盘高度(px)
         */
        void keyBoardHide(int height);
    }
}
