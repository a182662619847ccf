package com.yc.qiyeneiwai.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh container of the chat list, the system notices and the web pages. The screens
 * set the listener, the colours and, for a WebView child, the scroll-up callback themselves.
 */
public class RefreshView extends SwipeRefreshLayout {

    public RefreshView(Context context) {
        super(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
