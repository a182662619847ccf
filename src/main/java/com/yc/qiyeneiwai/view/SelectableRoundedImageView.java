package com.yc.qiyeneiwai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView whose four corners are rounded, each with its own radius (all 6dp by default), as
 * used for company app icons. Whatever drawable is set is clipped to the rounded rectangle.
 */
public class SelectableRoundedImageView extends AppCompatImageView {

    private static final float DEFAULT_RADIUS_DP = 6f;

    /**
     * Corner radii in px: left-top, right-top, right-bottom, left-bottom, each given as x and y.
     */
    private final float[] mRadii = new float[8];
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    public SelectableRoundedImageView(Context context) {
        this(context, null);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectableRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float radius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < mRadii.length; i++) {
            mRadii[i] = radius;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(0, 0, getWidth(), getHeight());
        mPath.reset();
        mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
