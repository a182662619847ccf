// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by Maven Central):
// the map view. An empty FrameLayout here (no tiles are drawn); getMap() gives its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaiduMap getMap() {
        return map;
    }

    // No scale bar or zoom buttons are drawn here, so there is nothing to show or hide.
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    // Lifecycle calls the activity passes on. Nothing is drawn here, so there is nothing to pause
    // or resume; destroying the view takes its overlays away.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }
}
