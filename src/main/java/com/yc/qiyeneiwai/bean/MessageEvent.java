/*
 * Event payload with no setters, so the constructor fixes requestCode, data and bundle; receivers
 * check getRequestCode before reading the bundle.
 */
package com.yc.qiyeneiwai.bean;

import android.os.Bundle;

/**
 * EventBus 消息: 用 requestCode 区分消息, 数据放在 bundle 里
 */
public class MessageEvent {
    private int requestCode;
    private Object data;
    private Bundle bundle;

    public MessageEvent(int requestCode, Object data, Bundle bundle) {
        this.requestCode = requestCode;
        this.data = data;
        this.bundle = bundle;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
