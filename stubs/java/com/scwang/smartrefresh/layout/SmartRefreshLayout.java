// Stand-in for com.scwang.smartrefresh.layout.SmartRefreshLayout of SmartRefreshLayout 1.x (not served
// by Maven Central): a FrameLayout whose content can be pulled down while the ScrollBoundaryDecider
// (or, without one, the content's own scroll state) allows it. Released past headerHeight * trigger
// rate it stays open on the MaterialHeader and calls OnRefreshListener.onRefresh until finishRefresh().
// The header is a MaterialHeader child from XML, or one the layout adds itself.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Pull-down state lives in spinner, set only through moveSpinner, which shifts content and header
 * together; touches start a drag once canRefresh allows it, and a release past headerHeight times
 * the trigger rate sets refreshing and calls the listener until finishRefresh. Only a
 * MaterialHeader child counts as the header, unlike the library, which takes any RefreshHeader.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;

    private MaterialHeader header;
    private View content;
    private final int headerHeight;
    private final int touchSlop;
    private float headerTriggerRate = 1f;
    private OnRefreshListener onRefreshListener;
    private ScrollBoundaryDecider scrollBoundaryDecider;

    private boolean refreshing;
    private boolean dragging;
    private float downX;
    private float downY;
    private float spinner;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        headerHeight = (int) (100 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findParts();
    }

    private void findParts() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MaterialHeader) {
                if (header == null) {
                    header = (MaterialHeader) child;
                }
            } else if (content == null) {
                content = child;
            }
        }
        if (header == null) {
            header = new MaterialHeader(getContext());
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        } else {
            header.getLayoutParams().height = headerHeight;
        }
        moveSpinner(0);
    }

    @Override
    public RefreshLayout setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
        return this;
    }

    @Override
    public View getRefreshHeader() {
        if (header == null) {
            findParts();
        }
        return header;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider boundary) {
        scrollBoundaryDecider = boundary;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        moveSpinner(0);
        return this;
    }

    private boolean canRefresh() {
        if (content == null) {
            return false;
        }
        if (scrollBoundaryDecider != null) {
            return scrollBoundaryDecider.canRefresh(content);
        }
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (!refreshing && dy > touchSlop && dy > Math.abs(dx) && canRefresh()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return !refreshing && canRefresh();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    float dy = ev.getY() - downY;
                    if (!refreshing && dy > touchSlop && canRefresh()) {
                        dragging = true;
                    }
                }
                if (dragging) {
                    // The offset is half the finger travel with no upper limit, unlike the
                    // library, which damps the pull as it grows.
                    moveSpinner(Math.max(0, (ev.getY() - downY) * DRAG_RATE));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && spinner >= headerHeight * headerTriggerRate) {
                        refreshing = true;
                        // Content and header jump into place at once here, as in finishRefresh,
                        // where the library animates them.
                        moveSpinner(headerHeight);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        moveSpinner(0);
                    }
                    return true;
                }
                return false;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveSpinner(float offset) {
        spinner = offset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset - headerHeight);
            header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
    }
}
