// Stand-in for the Baidu location SDK (com.baidu.location, not served by Maven Central):
// the listener interface that LocationClient reports each location to.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
