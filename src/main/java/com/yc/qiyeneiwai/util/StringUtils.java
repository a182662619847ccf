package com.yc.qiyeneiwai.util;

import java.util.regex.Pattern;

public final class StringUtils {

    private static final Pattern INTEGER = Pattern.compile("^-?\\d+$");

    private StringUtils() {
    }

    /**
     * Null, "" and text of only blanks count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * null becomes "", any other text is returned unchanged.
     */
    public static String formatString(String str) {
        return str == null ? "" : str;
    }

    /**
     * True for whole numbers written in digits, with an optional leading minus, e.g. "1546272000000".
     */
    public static boolean isInteger(String str) {
        return str != null && INTEGER.matcher(str).matches();
    }

    /**
     * 去掉首尾空白,null 返回 ""
     */
    public static String trim(String str) {
        return str == null ? "" : str.trim();
    }
}
