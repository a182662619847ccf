/*
 * Holds a person's position as latitude and longitude, readable only through its getters.
 */
package com.yc.qiyeneiwai.bean.map;

import java.io.Serializable;

/**
 * 人员当前位置
 */
public class LocationBean implements Serializable {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
