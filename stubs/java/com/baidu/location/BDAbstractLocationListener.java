// Stand-in for the Baidu location SDK (com.baidu.location, not served by Maven Central):
// the abstract listener class that LocationClient reports each location to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
