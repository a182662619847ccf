// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by Maven Central):
// how BaiduMap shows "my location": the mode (FOLLOWING keeps the map centred on it), whether
// the direction is drawn, and the icon.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL, FOLLOWING, COMPASS
    }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = locationMode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
