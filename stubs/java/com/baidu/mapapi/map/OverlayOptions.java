// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by Maven Central):
// the description of an overlay that BaiduMap.addOverlay turns into an Overlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
