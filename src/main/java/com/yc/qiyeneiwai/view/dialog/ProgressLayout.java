/*
 * A FrameLayout that reads how many progress spots to show from its XML attributes when it is
 * constructed, falling back to five, and exposes that count through getSpotsCount.
 */
package com.yc.qiyeneiwai.view.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yc.qiyeneiwai.R;

class ProgressLayout extends FrameLayout {
    private static final int DEFAULT_COUNT = 5;

    private int spotsCount;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr, 0);
    }

    private void init(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes are resolved against the theme using the Dialog styleable; defStyleRes is
        // always 0 here because only the three-argument constructor calls init.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.Dialog, defStyleAttr, defStyleRes);
        // index 1 of the Dialog styleable holds the spot count
        spotsCount = a.getInt(1, DEFAULT_COUNT);
        // The TypedArray is recycled only after the count has been copied into spotsCount.
        a.recycle();
    }

    public int getSpotsCount() {
        return spotsCount;
    }
}
