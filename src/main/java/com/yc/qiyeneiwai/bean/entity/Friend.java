/*
 * Server reply listing friends. Its result entries are read straight into FriendsOrag records, and
 * the nested ResultBean is not referenced by the outer class.
 */
package com.yc.qiyeneiwai.bean.entity;

import com.yc.qiyeneiwai.bean.db.FriendsOrag;

import java.io.Serializable;
import java.util.List;

public class Friend implements Serializable{

    public int res_code;
    public List<FriendsOrag> result;

    public static class ResultBean implements Serializable {
        public boolean isCheck = false;
        public String friend_id;
        public String uid;
        public long ctime;
        public String group_id;
        public String user_nickname;
        public String comment;
        public String _id;
        public String status;
        public long hex_create_time;
        public long hex_update_time;
        public String nickname;
        /**
         * Starts as an empty string, not null, when no value is assigned.
         */
        public String letter ="";
        public FriendsOrag userinfo;
    }
}
