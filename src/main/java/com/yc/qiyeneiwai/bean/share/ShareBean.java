package com.yc.qiyeneiwai.bean.share;

import java.io.Serializable;

/**
 * 网页要求分享("share")时传来的参数
 */
public class ShareBean implements Serializable {
    private String title;
    private String content;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
