/*
 * Defines six distinct integer codes, 0xFF01 to 0xFF07 with 0xFF06 skipped, named for actions.
 */
package com.yc.qiyeneiwai.config;

public class EventBusConstant {
    public static final int START_LOCATION = 0xFF01;
    public static final int STOP_LOCATION = 0xFF02;
    public static final int MINE_REFRESH = 0xFF03;
    public static final int AUTOLOGIN = 0xFF04;
    public static final int INIT = 0xFF05;
    public static final int JUNP_INDEX = 0xFF07;
}
