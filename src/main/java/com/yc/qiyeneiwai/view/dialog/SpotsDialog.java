/*
 * Shows a dialog with a title and a row of animated spots whose count comes from the
 * ProgressLayout in the layout. onCreate builds the spots once. Each onStart creates a fresh set
 * of staggered ObjectAnimators that drive every spot's xFactor from 0 to 1 and hands them to an
 * AnimatorPlayer, which onStop stops. The message is applied in onCreate, or later through setMsg
 * once the title view exists.
 */
package com.yc.qiyeneiwai.view.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.util.StringUtils;

public class SpotsDialog extends Dialog {
    /**
     * The time delay between trigger sequential animations
     */
    private static final int DELAY = 150;
    /**
     * The animations duration
     */
    private static final int DURATION = 1500;

    private AnimatedView[] spots;
    private int size;
    private TextView title;
    private AnimatorPlayer animator;
    /**
     * Only the (Context, String) constructor sets msg; with the other constructors it stays null
     * and the layout's default title is kept.
     */
    private String msg;

    public SpotsDialog(Context context, String msg) {
        super(context);
        this.msg = msg;
    }

    public SpotsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SpotsDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        title = (TextView) findViewById(R.id.loading_title);
        if (!StringUtils.isEmpty(msg)) {
            title.setText(msg);
        }
        setCanceledOnTouchOutside(false);
        initProgress();
    }

    @Override
    protected void onStart() {
        super.onStart();
        animator = new AnimatorPlayer(createAnimations());
        animator.play();
    }

    public void setMsg(String msg) {
        // Before onCreate the title is null, so setMsg called that early has no effect; to set
        // text up front, pass it to the constructor.
        if (title != null && !StringUtils.isEmpty(msg)) {
            title.setText(msg);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        animator.stop();
    }

    private void initProgress() {
        ProgressLayout progress = (ProgressLayout) findViewById(R.id.progress);
        this.size = progress.getSpotsCount();

        spots = new AnimatedView[size];

        int spotSize = getContext().getResources().getDimensionPixelSize(R.dimen.spot_size);
        int target = getContext().getResources().getDimensionPixelSize(R.dimen.progress_width);

        for (int i = 0; i < spots.length; i++) {
            AnimatedView child = new AnimatedView(getContext());
            child.setBackgroundResource(R.drawable.lib_spot);
            child.setTarget(target);
            // Each spot starts with xFactor -1, a value outside the 0 to 1 range the animators
            // later drive.
            child.setXFactor(-1);
            progress.addView(child, spotSize, spotSize);
            spots[i] = child;
        }
    }

    private Animator[] createAnimations() {
        Animator[] animations = new Animator[size];
        for (int i = 0; i < spots.length; i++) {
            Animator animation = ObjectAnimator.ofFloat(spots[i], "xFactor", 0, 1);
            animation.setDuration(DURATION);
            animation.setInterpolator(new HesitateInterpolator());
            // Starts are staggered by 150 ms per spot: five spots begin at 0, 150, 300, 450 and
            // 600 ms, so the last one ends 2100 ms after play.
            animation.setStartDelay(i * DELAY);
            animations[i] = animation;
        }
        return animations;
    }
}
