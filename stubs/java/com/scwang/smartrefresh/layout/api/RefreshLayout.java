// Stand-in for com.scwang.smartrefresh.layout.api.RefreshLayout of SmartRefreshLayout 1.x (not served
// by Maven Central): the calls the app makes on its pull-to-refresh layout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    /** How far, in header heights, the content must be pulled before a release starts a refresh. */
    RefreshLayout setHeaderTriggerRate(float rate);

    /** The header view shown above the pulled content. */
    View getRefreshHeader();

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider boundary);

    /** Ends a running refresh and puts the content back in place. */
    RefreshLayout finishRefresh();
}
