/*
 * Maps animation time onto a square-root S-curve that moves fastest at both ends and slowest
 * around the midpoint; for example, t 0.125 gives 0.25, t 0.5 gives 0.5 and t 0.875 gives 0.75.
 */
package com.yc.qiyeneiwai.view.dialog;

import android.view.animation.Interpolator;

class HesitateInterpolator implements Interpolator {

    private static double POW = 0.5;

    @Override
    public float getInterpolation(float t) {
        if (t < 0.5 )return 0.5f * (float) Math.pow( t*2, POW );

        return -0.5f * (float) Math.pow( (1-t)*2, POW ) + 1.0f;
    }
}
