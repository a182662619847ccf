/*
 * Read-only parameter object for the map page: order, app and worker ids, a destination point, the
 * worker's display details, a start and end time, and an optional single time. Every field is
 * private with only a getter.
 */
package com.yc.qiyeneiwai.bean.map;

import java.io.Serializable;

/**
 * 网页打开地图页("distance")时传来的参数: 订单、应用、人员, 目的地位置, 人员信息和时间
 */
public class MapBean implements Serializable {
    /**
     * 订单id
     */
    private String _id;
    private String app_id;
    private String worker_id;
    /**
     * 目的地纬度、经度
     */
    private double latitude;
    private double longitude;
    /**
     * 人员姓名、头像、电话
     */
    private String name;
    private String photo;
    private String phone;
    /**
     * 开始、结束时间, 毫秒
     */
    private long start_time;
    private long end_time;
    /**
     * 只有一个时间时使用, 毫秒; 没有时为null
     */
    private Long time;

    public String get_id() {
        return _id;
    }

    public String getApp_id() {
        return app_id;
    }

    public String getWorker_id() {
        return worker_id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Primitive long: a value that was never set reads as 0, while time reads as null.
     */
    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    /**
     * Returns the boxed value; unboxing a null into a long throws NullPointerException, so check
     * for null first.
     */
    public Long getTime() {
        return time;
    }
}
