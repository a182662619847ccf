/*
 * Shows a vertical letter index and reports which letter the finger is on. setNavigators copies
 * the letters, onMeasure asks for one text line plus spacing per letter, and onDraw divides the
 * actual height equally among them. onTouchEvent maps the touch y to a cell, highlights that cell
 * through mSelectedIndex, and calls the listener. On down it calls start and then changed, on move
 * it calls changed only when the cell differs, and on up or cancel it clears the highlight and
 * calls end with the letter under the finger.
 */
package com.yc.qiyeneiwai.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直的字母索引条: 显示 setNavigators 给出的字母, 手指按下、滑动、抬起时回调当前字母
 */
public class IndexBar extends View {
    /**
     * A private copy, so later changes to the caller's list have no effect until setNavigators is
     * called again.
     */
    private final List<String> mNavigators = new ArrayList<>();
    private OnTouchingLetterChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mNormalColor = 0xFF666666;
    private final int mSelectedColor = 0xFF118DF0;
    private final int mCellSpace;
    private final int mHorizontalPadding;
    /**
     * 当前按住的字母位置, -1 表示没有按住
     */
    private int mSelectedIndex = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Gap between letters and side padding, in dp rounded to the nearest pixel.
        mCellSpace = (int) (4 * density + 0.5f);
        mHorizontalPadding = (int) (6 * density + 0.5f);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置显示的字母
     */
    public void setNavigators(List<String> navigators) {
        mNavigators.clear();
        if (navigators != null) {
            mNavigators.addAll(navigators);
        }
        // Dropped because the old index may point past the end of the new list.
        mSelectedIndex = -1;
        // The measured size depends on how many letters there are and how wide the widest is, so
        // layout is redone as well as drawing.
        requestLayout();
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangeListener listener) {
        this.mListener = listener;
    }

    private float textHeight() {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the width of "W", so an empty or narrow list still asks for a usable width.
        float maxWidth = mPaint.measureText("W");
        for (String letter : mNavigators) {
            maxWidth = Math.max(maxWidth, mPaint.measureText(letter));
        }
        int wantWidth = (int) Math.ceil(maxWidth) + mHorizontalPadding * 2 + getPaddingLeft() + getPaddingRight();
        // Example: 26 letters, a 16px text line and a 4px gap give 26 * 20 = 520px plus padding;
        // resolveSize may shrink or fix this from the parent's spec.
        int wantHeight = (int) Math.ceil(mNavigators.size() * (textHeight() + mCellSpace))
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    private float cellHeight() {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Uses the real height, so the letters spread evenly over whatever height the parent gave,
        // not over the requested one. An empty list yields 0 instead of dividing by zero.
        return mNavigators.isEmpty() ? 0 : contentHeight / (float) mNavigators.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mNavigators.isEmpty()) {
            return;
        }
        float cell = cellHeight();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < mNavigators.size(); i++) {
            float centerY = getPaddingTop() + cell * i + cell / 2f;
            // Puts the middle of the ascent-to-descent box on centerY: with ascent -13 and descent
            // 3, the baseline is centerY + 5.
            float baseline = centerY - (fm.ascent + fm.descent) / 2f;
            mPaint.setColor(i == mSelectedIndex ? mSelectedColor : mNormalColor);
            canvas.drawText(mNavigators.get(i), x, baseline, mPaint);
        }
    }

    /**
     * 触摸位置对应的字母位置, 超出上下边时取第一个/最后一个
     */
    private int indexAt(float y) {
        // Example: with top padding 0 and 20px cells, y = 45 gives index 2, y = -10 truncates to
        // 0, and a y past the bottom is clamped to the last letter.
        int index = (int) ((y - getPaddingTop()) / cellHeight());
        return Math.max(0, Math.min(mNavigators.size() - 1, index));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no letters, touches fall through to the default View handling and no callbacks
        // fire.
        if (mNavigators.isEmpty()) {
            return super.onTouchEvent(event);
        }
        int index = indexAt(event.getY());
        // Taken before the switch so that up and cancel report the letter under the finger at
        // release.
        String letter = mNavigators.get(index);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mSelectedIndex = index;
                invalidate();
                if (mListener != null) {
                    mListener.onTouchingStart(letter);
                    mListener.onTouchingLetterChanged(letter);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving inside the same cell neither redraws nor calls the listener.
                if (index != mSelectedIndex) {
                    mSelectedIndex = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(letter);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mSelectedIndex = -1;
                invalidate();
                if (mListener != null) {
                    mListener.onTouchingEnd(letter);
                }
                return true;
            default:
                // Other actions are consumed without changing the selection.
                return true;
        }
    }

    public interface OnTouchingLetterChangeListener {
        /**
         * 按住的字母变了(包括刚按下时)
         */
        void onTouchingLetterChanged(String letter);

        /**
         * 手指按下
         */
        void onTouchingStart(String letter);

        /**
         * 手指抬起
         */
        void onTouchingEnd(String letter);
    }
}
