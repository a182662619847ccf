/*
 * Static helper that posts a Runnable to run on the view's next animation frame.
 */
package com.yc.qiyeneiwai.view.photoview;

import android.view.View;

public class SDK16 {
    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r);
    }
}
