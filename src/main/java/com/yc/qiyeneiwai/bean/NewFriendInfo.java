/*
 * Friend-request list response: res_code and message at the top, then one FriendlistBean per
 * request exposing its id, the requester's nickname and the requester's photo through getters.
 */
package com.yc.qiyeneiwai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 好友申请列表
 */
public class NewFriendInfo implements Serializable {
    public int res_code;
    public String message;
    public List<FriendlistBean> friendlist;

    /**
     * 一条好友申请
     */
    public static class FriendlistBean implements Serializable {
        /**
         * 申请id
         */
        private String _id;
        /**
         * 申请人昵称
         */
        private String user_nickname;
        /**
         * 申请人头像
         */
        private String user_photo;

        public String get_id() {
            return _id;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getUser_photo() {
            return user_photo;
        }
    }
}
