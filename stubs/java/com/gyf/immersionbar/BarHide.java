// Stand-in for com.gyf.immersionbar.BarHide of ImmersionBar (the served 3.x build needs AndroidX): which
// system bars ImmersionBar.init() hides.
package com.gyf.immersionbar;

public enum BarHide {
    FLAG_HIDE_STATUS_BAR,
    FLAG_HIDE_NAVIGATION_BAR,
    FLAG_HIDE_BAR,
    FLAG_SHOW_BAR
}
