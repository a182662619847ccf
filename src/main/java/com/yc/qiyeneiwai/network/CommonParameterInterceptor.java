/*
 * Adds one header, named HttpHeaderBaseInfo, to every request that passes through it. Device, app
 * and network details are gathered into an HttpHeaderBaseInfo, turned into json by Gson, escaped
 * to printable ASCII, and set on a copy of the request before it continues down the chain. The
 * header is rebuilt for each request, so it follows changes such as a switch from wifi to mobile
 * data. The json is also stored through the info object whenever it differs from what that object
 * already holds.
 */
package com.yc.qiyeneiwai.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.gson.Gson;
import com.yc.qiyeneiwai.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给每个请求加上公共参数: 设备和应用信息(HttpHeaderBaseInfo)以json放在请求头 "HttpHeaderBaseInfo" 中,
 * 同时保存到本地(HttpHeaderBaseInfo.setJsonHttpHeaderBaseInfo)。
 */
public class CommonParameterInterceptor implements Interceptor {

    private static final String HEADER_NAME = "HttpHeaderBaseInfo";
    private static final String PLATFORM = "Android";

    private final Gson gson = new Gson();

    @Override
    public Response intercept(Chain chain) throws IOException {
        String json = buildHeaderInfo();
        // header() replaces any earlier value of this header rather than adding a second one.
        Request request = chain.request().newBuilder()
                .header(HEADER_NAME, json)
                .build();
        return chain.proceed(request);
    }

    /**
     * 取当前的设备和应用信息, 有变化(如网络切换)时更新保存的json
     */
    private String buildHeaderInfo() {
        Context context = MyApplication.getContext();
        HttpHeaderBaseInfo info = HttpHeaderBaseInfo.newInstance();
        info.platform = PLATFORM;
        info.phoneSystemVersion = Build.VERSION.RELEASE;
        info.apiVersion = String.valueOf(Build.VERSION.SDK_INT);
        info.phoneModel = Build.MODEL;
        info.appShort = context.getPackageName();
        info.appVersion = getVersionName(context);
        info.net = getNetType(context);
        // 应用从 Android 10 起不能再读取 IMEI, imei 不填
        String json = toAscii(gson.toJson(info));
        if (!json.equals(info.getJsonHttpHeaderBaseInfo())) {
            info.setJsonHttpHeaderBaseInfo(json);
        }
        return json;
    }

    /**
     * 请求头只能是ASCII字符, 其它字符(如中文机型名)写成json的unicode转义
     */
    private static String toAscii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version instead of failing the request.
            return "";
        }
    }

    /**
     * wifi / mobile / none
     */
    private static String getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "none";
        }
        // Any connected network that is not wifi, such as ethernet, is reported as mobile.
        return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
