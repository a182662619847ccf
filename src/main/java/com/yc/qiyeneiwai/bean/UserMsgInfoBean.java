/*
 * A locally stored name, photo and group nickname for one user id. Conversation.saveList reads
 * userinfo_name and userinfo_photo from this record and writes them over a chat's stored name and
 * photo when they are non-empty.
 */
package com.yc.qiyeneiwai.bean;

import org.litepal.crud.DataSupport;

/**
 * 用户的信息
 */
public final class UserMsgInfoBean extends DataSupport {

    public String userinfo_id;
    public String userinfo_photo;
    public String userinfo_name;
    public String group_nickname;
}
