// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by Maven Central):
// something drawn on the map (base of Marker).
package com.baidu.mapapi.map;

public abstract class Overlay {

    int zIndex;

    public int getZIndex() {
        return zIndex;
    }
}
