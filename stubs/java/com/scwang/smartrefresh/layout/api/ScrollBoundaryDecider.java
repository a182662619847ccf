// Stand-in for com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider of SmartRefreshLayout 1.x
// (not served by Maven Central): tells the layout whether its content may be pulled.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface ScrollBoundaryDecider {

    boolean canRefresh(View content);

    boolean canLoadMore(View content);
}
