/*
 * A LitePal row recording a phone number that has logged in on this device, together with when;
 * only phone has a getter.
 */
package com.yc.qiyeneiwai.bean;

import org.litepal.crud.DataSupport;

/**
 * 在本机登录过的手机号, 登录页下拉列表显示
 */
public class LoginUser extends DataSupport {
    /**
     * 分隔后的手机号, 如 "123 4567 8901"
     */
    private String phone;
    /**
     * 最近一次登录的时间, 毫秒
     */
    private long create_time;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
