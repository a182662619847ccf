// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by Maven Central): SDK set-up.
// Nothing native is loaded here; the stand-in map and search classes need only the application
// context the app hands in.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
