package com.yc.qiyeneiwai;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The other apps on the host's device that the app hands sign-ins and shares to: WeChat (com.tencent.mm,
 * signed with the signature that the WeChat SDK checks, read from the SDK), QQ and Weibo. What they do
 * is the stand-ins' work in stubs/ (WeChat's screen: com.tencent.mm.plugin.base.stub.WXEntryActivity).
 */
final class OtherApps {
    private OtherApps() {
    }

    static void install() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo weChat = app("com.tencent.mm");
        try {
            Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            signature.setAccessible(true);
            weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        pm.installPackage(weChat);
        pm.installPackage(app("com.tencent.mobileqq"));
        pm.installPackage(app("com.sina.weibo"));
    }

    private static PackageInfo app(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
