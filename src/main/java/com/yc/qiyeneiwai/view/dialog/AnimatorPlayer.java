package com.yc.qiyeneiwai.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

/**
 * Plays the spot animations of SpotsDialog together, each one repeating without end, until stop
 * is called. A start delay only applies to the first run, so the spots keep the offsets they
 * started with.
 */
class AnimatorPlayer {

    private final Animator[] animators;
    private AnimatorSet set;

    public AnimatorPlayer(Animator[] animators) {
        this.animators = animators;
    }

    public void play() {
        for (Animator animator : animators) {
            // SpotsDialog builds ObjectAnimators, which are ValueAnimators.
            ((ValueAnimator) animator).setRepeatCount(ValueAnimator.INFINITE);
        }
        set = new AnimatorSet();
        set.playTogether(animators);
        set.start();
    }

    public void stop() {
        set.cancel();
    }
}
