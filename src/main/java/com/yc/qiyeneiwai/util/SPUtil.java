package com.yc.qiyeneiwai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.bean.db.Role;
import com.yc.qiyeneiwai.config.SpConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences of the logged-in user (keys as in config/SpConfig, plus privacy_authorization,
 * privacy_location and cookie). A null context falls back to the application context, as
 * MainFragment and WebBacActivity pass null.
 */
public final class SPUtil {

    /**
     * 用户数据,退出登录时清除
     */
    private static final String FILE_NAME = "qynw_config";
    /**
     * 启动页隐私协议的同意标记,退出登录时保留
     */
    private static final String SPLASH_FILE_NAME = "qynw_splash";
    /**
     * Agreement to the privacy terms belongs to the install, not to the user, so clear() keeps it.
     * MainActivity builds its "消息" tab from it, and SplashActivity asks only once.
     */
    private static final String PRIVACY_AUTHORIZATION = "privacy_authorization";

    private SPUtil() {
    }

    private static SharedPreferences getSp(Context context) {
        Context ctx = context == null ? MyApplication.getContext() : context;
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    /**
     * Stores the list as JSON text, so getString on the same key reads that text. A null or empty
     * list removes the key.
     */
    public static void putList(Context context, String key, List<Role> list) {
        if (list == null || list.isEmpty()) {
            getSp(context).edit().remove(key).apply();
            return;
        }
        getSp(context).edit().putString(key, new Gson().toJson(list)).apply();
    }

    /**
     * The roles saved by putList; an empty list when none are stored.
     */
    public static List<Role> getRoleList(Context context, String key) {
        String json = getSp(context).getString(key, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<Role> roles = new Gson().fromJson(json, new TypeToken<List<Role>>() {
        }.getType());
        return roles == null ? new ArrayList<Role>() : roles;
    }

    /**
     * 退出登录:清除用户数据,保留隐私授权
     */
    public static void clear(Context context) {
        SharedPreferences sp = getSp(context);
        int privacy = sp.getInt(PRIVACY_AUTHORIZATION, 0);
        SharedPreferences.Editor editor = sp.edit().clear();
        if (privacy != 0) {
            editor.putInt(PRIVACY_AUTHORIZATION, privacy);
        }
        editor.apply();
    }

    public static boolean isSplashAgree(Context context) {
        return getSplashSp(context).getBoolean(SpConfig.SPLASH_AGREE, false);
    }

    public static void setSplashAgree(Context context) {
        getSplashSp(context).edit().putBoolean(SpConfig.SPLASH_AGREE, true).apply();
    }

    private static SharedPreferences getSplashSp(Context context) {
        Context ctx = context == null ? MyApplication.getContext() : context;
        return ctx.getSharedPreferences(SPLASH_FILE_NAME, Context.MODE_PRIVATE);
    }
}
