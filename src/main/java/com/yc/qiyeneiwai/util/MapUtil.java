/*
 * Builds a driving-route URI for one of three map apps and opens it with an intent bound to that
 * app's package. The is...Installed methods let a caller test for an app first. start does not
 * check this itself, so startActivity throws ActivityNotFoundException when the package is absent.
 * Every route passes its place names through encode and, for Gaode and Tencent, its coordinates
 * through bd09ToGcj02.
 */
package com.yc.qiyeneiwai.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.yc.qiyeneiwai.MyApplication;

/**
 * 第三方地图导航 (百度/高德/腾讯). Coordinates come in as Baidu's bd09ll, as the app's location
 * code uses; Gaode and Tencent get them converted to gcj02. A start of 0, 0 means "from where
 * I am now".
 */
public final class MapUtil {

    private static final String PN_BAIDU_MAP = "com.baidu.BaiduMap";
    private static final String PN_GAODE_MAP = "com.autonavi.minimap";
    private static final String PN_TENCENT_MAP = "com.tencent.map";

    /**
     * Pi scaled by 3000/180. It is the angle factor of the small sin and cos correction terms in
     * bd09ToGcj02.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private MapUtil() {
    }

    public static boolean isBaiduMapInstalled() {
        return isInstalled(PN_BAIDU_MAP);
    }

    public static boolean isGdMapInstalled() {
        return isInstalled(PN_GAODE_MAP);
    }

    public static boolean isTencentMapInstalled() {
        return isInstalled(PN_TENCENT_MAP);
    }

    /**
     * Uses the application context, so no caller context is needed. getPackageInfo throws
     * NameNotFoundException for a package that is not installed, and that maps to false.
     */
    private static boolean isInstalled(String packageName) {
        try {
            MyApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 百度地图驾车导航
     */
    public static void openBaiDuNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("baidumap://map/direction?");
        // Only a start of exactly 0, 0 drops origin. A start with one zero coordinate and one
        // non-zero coordinate is still sent as a point.
        if (slat != 0 || slon != 0) {
            uri.append("origin=latlng:").append(slat).append(",").append(slon)
                    .append("|name:").append(encode(sname)).append("&");
        }
        // Baidu receives the bd09ll values unchanged, labelled by coord_type. src carries this
        // app's package name.
        uri.append("destination=latlng:").append(dlat).append(",").append(dlon)
                .append("|name:").append(encode(dname))
                .append("&coord_type=bd09ll&mode=driving&src=").append(context.getPackageName());
        start(context, uri.toString(), PN_BAIDU_MAP);
    }

    /**
     * 高德地图驾车导航
     */
    public static void openGaoDeNavi(Context context, double slat, double slon, String sname,
                                     double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("amapuri://route/plan/?sourceApplication=")
                .append(context.getPackageName());
        if (slat != 0 || slon != 0) {
            // The start is converted only when it is sent. The 0, 0 marker is never converted,
            // because converting it would give non-zero values.
            double[] s = bd09ToGcj02(slat, slon);
            uri.append("&slat=").append(s[0]).append("&slon=").append(s[1]).append("&sname=").append(encode(sname));
        }
        // The destination is always converted, so Gaode gets gcj02 for both ends.
        double[] d = bd09ToGcj02(dlat, dlon);
        uri.append("&dlat=").append(d[0]).append("&dlon=").append(d[1]).append("&dname=").append(encode(dname))
                .append("&dev=0&t=0");
        start(context, uri.toString(), PN_GAODE_MAP);
    }

    /**
     * 腾讯地图驾车导航
     */
    public static void openTencentMap(Context context, double slat, double slon, String sname,
                                      double dlat, double dlon, String dname) {
        StringBuilder uri = new StringBuilder("qqmap://map/routeplan?type=drive");
        if (slat != 0 || slon != 0) {
            double[] s = bd09ToGcj02(slat, slon);
            uri.append("&from=").append(encode(sname)).append("&fromcoord=").append(s[0]).append(",").append(s[1]);
        } else {
            // With no start point, Tencent gets the literal CurrentLocation marker and the encoded
            // name 我的位置 in place of coordinates.
            uri.append("&from=").append(encode("我的位置")).append("&fromcoord=CurrentLocation");
        }
        double[] d = bd09ToGcj02(dlat, dlon);
        uri.append("&to=").append(encode(dname)).append("&tocoord=").append(d[0]).append(",").append(d[1])
                .append("&referer=").append(context.getPackageName());
        start(context, uri.toString(), PN_TENCENT_MAP);
    }

    private static void start(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Binding the package means only that map app can handle the URI; no chooser appears.
        intent.setPackage(packageName);
        // Starting an activity from a non-activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String encode(String text) {
        // A null or empty name becomes "" rather than the text "null". Other names are
        // percent-encoded, so characters such as |, & or Chinese text cannot break the query.
        return TextUtils.isEmpty(text) ? "" : Uri.encode(text);
    }

    /**
     * Baidu bd09 to national gcj02 coordinates: {lat, lon}.
     */
    private static double[] bd09ToGcj02(double lat, double lon) {
        // This removes the fixed shift first, e.g. lon 116.404, lat 39.915 gives x = 116.3975, y =
        // 39.909.
        double x = lon - 0.0065;
        double y = lat - 0.006;
        // The corrections are tiny: the radius changes by at most 0.00002 and the angle by at most
        // 0.000003 radians. The result therefore stays very close to (y, x).
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // Converts polar form back to Cartesian: sin gives latitude and cos gives longitude,
        // returned in {lat, lon} order like the arguments.
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }
}
