package com.yc.qiyeneiwai.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

/**
 * Plays the spot animations of SpotsDialog together and starts them again each time the whole set
 * ends, until stop is called.
 */
class AnimatorPlayer extends AnimatorListenerAdapter {

    private boolean interrupted = false;
    private final Animator[] animators;
    private AnimatorSet set;

    public AnimatorPlayer(Animator[] animators) {
        this.animators = animators;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!interrupted) {
            animate();
        }
    }

    public void play() {
        animate();
    }

    public void stop() {
        // The flag is set before the set is cancelled, because cancelling ends the set and
        // onAnimationEnd must not start it again.
        interrupted = true;
        set.cancel();
    }

    private void animate() {
        set = new AnimatorSet();
        set.playTogether(animators);
        set.addListener(this);
        set.start();
    }
}
