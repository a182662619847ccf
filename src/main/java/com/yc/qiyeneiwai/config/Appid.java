/*
 * Holds two application package names as string constants.
 */
package com.yc.qiyeneiwai.config;

public class Appid {

    public static final String CHANGXIUBAO = "com.yc.changxiubao";

    public static final String QIYENEIWAI = "com.yc.qiyeneiwai";
}
