package com.yc.qiyeneiwai.view.dialog;

import android.content.Context;
import android.view.View;

/**
 * One spot of SpotsDialog. Its horizontal position is xFactor times the travel distance, so an
 * ObjectAnimator on "xFactor" from 0 to 1 moves it across the progress layout; -1 parks it out of
 * sight to the left. The class is public because ObjectAnimator calls setXFactor by reflection
 * from another package.
 */
public class AnimatedView extends View {

    private int target;

    public AnimatedView(Context context) {
        super(context);
    }

    public void setXFactor(float xFactor) {
        setX(target * xFactor);
    }

    public void setTarget(int target) {
        this.target = target;
    }
}
