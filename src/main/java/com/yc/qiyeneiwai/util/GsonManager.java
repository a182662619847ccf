package com.yc.qiyeneiwai.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public final class GsonManager {

    private static final Gson GSON = new Gson();

    private GsonManager() {
    }

    /**
     * Parses json into clazz. Text that is not valid JSON for it gives null, which WebBacActivity
     * and MainFragment treat as "not a command".
     */
    public static <T> T getGson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
