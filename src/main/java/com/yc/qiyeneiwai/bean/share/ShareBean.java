package com.yc.qiyeneiwai.bean.share;

import java.io.Serializable;

/**
 * 网页要求分享("share")时传来的参数
 */
public class ShareBean implements Serializable {
    private String title;
    private String content;
    private String url;

    /** The page itself, shared from the title bar's 分享 when the page asked for no share of its own. */
    public ShareBean(String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
    }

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
