/*
 * A LitePal row linking one user and one conversation to a background image. uid and friendId are
 * written through setters, and getUrl reads back the stored image.
 */
package com.yc.qiyeneiwai.bean;

import org.litepal.crud.DataSupport;

/**
 * 聊天背景: 某个用户(uid)与某个会话(friendId)设置的背景图(url)
 */
public class BackgroundInfo extends DataSupport {
    /**
     * 当前用户id
     */
    private String uid;
    /**
     * 会话id(好友或群)
     */
    private String friendId;
    /**
     * 背景图的路径或地址
     */
    private String url;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
