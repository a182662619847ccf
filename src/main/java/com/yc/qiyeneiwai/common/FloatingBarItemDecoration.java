/*
 * Draws letter group headers for a RecyclerView. getItemOffsets reserves a strip of mTitleHeight
 * above every row whose adapter position is a key of the shared map, and onDraw paints the header
 * into that strip. onDrawOver then paints the header of the top row's group pinned to the top
 * edge, pushing it up as the next group's first row arrives. The map is read on every layout and
 * draw pass and is never copied, so entries the caller adds later show on the next pass.
 */
package com.yc.qiyeneiwai.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 联系人列表的字母分组头: 在每组第一行上方画出字母头, 并把当前组的字母头悬浮在列表顶部,
 * 下一组的字母头到达顶部时把它顶上去。
 * 分组来自传入的 map(列表位置 -&gt; 字母), 调用处之后往同一个 map 里添加分组即可。
 */
public class FloatingBarItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Owned by the caller and shared as is: each key is the adapter position of a group's first
     * row, and each value is the text drawn for that group.
     */
    private final LinkedHashMap<Integer, String> mHeaderList;
    private final int mTitleHeight;
    private final int mTextLeft;
    private final Paint mBackgroundPaint;
    private final Paint mTextPaint;
    /**
     * Reused by drawTitle for every measurement, instead of allocating a new Rect on each draw
     * pass.
     */
    private final Rect mTextBounds = new Rect();

    public FloatingBarItemDecoration(Context context, LinkedHashMap<Integer, String> headerList) {
        this.mHeaderList = headerList;
        mTitleHeight = dp(context, 28);
        mTextLeft = dp(context, 15);
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(0xFFF2F2F2);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xFF999999);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    private static int dp(Context context, float dp) {
        // Rounds to the nearest pixel: at density 2.75, 28dp gives 77 + 0.5 = 77.5, which becomes
        // 77, and 15dp gives 41.25 + 0.5 = 41.75, which becomes 41.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports NO_POSITION (-1), so it gets no strip unless -1 happens to
        // be a key.
        int position = parent.getChildAdapterPosition(view);
        if (mHeaderList.containsKey(position)) {
            // Only the top inset is set, which is the strip that onDraw fills for this row.
            outRect.set(0, mTitleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * 每组第一行上方的字母头
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            String title = mHeaderList.get(position);
            if (title == null) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Subtracting the top margin puts the header's bottom edge just above the margin, so
            // the header fills exactly the inset reserved by getItemOffsets.
            int bottom = child.getTop() - params.topMargin;
            drawTitle(c, left, right, bottom - mTitleHeight, title);
        }
    }

    /**
     * 悬浮在顶部的当前组字母头
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is laid out yet, so there is nothing to pin.
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Uses the group containing the top row, not that row's own map entry, because the top row
        // is usually in the middle of a group.
        String title = getHeaderName(position);
        if (title == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // 下一行是新的一组, 且当前行快要滑出顶部时, 悬浮头跟着上移
        if (mHeaderList.containsKey(position + 1) && first.getBottom() - top < mTitleHeight) {
            top = first.getBottom() - mTitleHeight;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        drawTitle(c, left, right, top, title);
    }

    /**
     * position 所在组的字母: 不大于 position 的最大分组位置对应的字母, 在第一组之前时为null
     */
    private String getHeaderName(int position) {
        // Scans every entry instead of relying on LinkedHashMap order, so keys may be added in any
        // order. For keys {0, 5, 12} and position 7 the result is the value at 5, and for position
        // -1 it is null.
        String name = null;
        int found = -1;
        for (Map.Entry<Integer, String> entry : mHeaderList.entrySet()) {
            int key = entry.getKey();
            if (key <= position && key > found) {
                found = key;
                name = entry.getValue();
            }
        }
        return name;
    }

    private void drawTitle(Canvas c, int left, int right, int top, String title) {
        c.drawRect(left, top, right, top + mTitleHeight, mBackgroundPaint);
        mTextPaint.getTextBounds(title, 0, title.length(), mTextBounds);
        // Centres the glyph bounds vertically: with top 0, height 77 and text bounds 29 high, the
        // baseline is (77 + 29) / 2 = 53.
        float baseline = top + (mTitleHeight + mTextBounds.height()) / 2f;
        c.drawText(title, left + mTextLeft, baseline, mTextPaint);
    }
}
