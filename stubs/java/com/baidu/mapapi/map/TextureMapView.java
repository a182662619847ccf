// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by Maven Central):
// the map view. An empty FrameLayout here (no tiles are drawn); getMap() gives its BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TextureMapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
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
}
