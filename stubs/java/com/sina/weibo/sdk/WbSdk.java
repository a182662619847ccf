// Stand-in for the old (4.x) Weibo share SDK (com.sina.weibo.sdk; Maven Central serves only the different 11.x API):
// SDK set-up with the app's key.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
