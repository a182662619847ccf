package com.yc.qiyeneiwai.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public final class RegularUtils {

    /**
     * 大陆手机号: 11 digits, 1 then 3-9, e.g. 13812345678.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * 密码为6-16位数字、字母组合 (R.string.pwd_hint): only digits and letters, 6 to 16 of them, with
     * at least one of each.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private RegularUtils() {
    }

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * Same rule as isPhone; the phone-entry screens call it on every change of the text.
     */
    public static boolean checkPhone(String phone) {
        return isPhone(phone);
    }

    public static boolean checkPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
