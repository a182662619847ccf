package com.yc.qiyeneiwai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that tells the surrounding pull-to-refresh view whether it may start a pull: refreshing
 * is enabled only while the page is scrolled to its top.
 */
public class MyWebView extends WebView {

    private RefreshView viewGroup;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 让刷新控件与WebView滚动联动
     */
    public void setViewGroup(RefreshView viewGroup) {
        this.viewGroup = viewGroup;
        viewGroup.setEnabled(getScrollY() == 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (viewGroup != null) {
            viewGroup.setEnabled(t == 0);
        }
    }
}
