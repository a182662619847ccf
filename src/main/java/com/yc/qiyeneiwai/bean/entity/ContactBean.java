/*
 * Holds the server's reply to a contact-matching upload: a result code, a message and one entry
 * for each matched phone contact, and an entry may carry the registered user's profile.
 * ContactActivity fills result from JSON, then replaces each letter with one computed on the
 * device, and decides what a tap does from status.
 */
package com.yc.qiyeneiwai.bean.entity;

import java.io.Serializable;
import java.util.List;

public class ContactBean implements Serializable {

    public int res_code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean implements Serializable {
        /**
         * status : 0表示未注册  1表示有邀请权限(即已注册) 2表示已经是好友
         */
        public boolean isAdd = false;
        public boolean isCheck = false;

        public String user_name;
        public String user_phone;
        public String user_photo;
        public String uid;
        public String letter;
        /**
         * ContactActivity opens the send-card screen for 0 and the friend detail screen for 2; a
         * tap on any other value does nothing.
         */
        public int status;
        public UserinfoBean user;
        public static class UserinfoBean implements Serializable {

            public String user_id;
            public String _id;
            public String cid;
            public String did;
            public String dname;
            public String user_role;
            public String user_sex;
            public String user_photo;
            public String hex_create_time;
            public long hex_update_time;
            public String user_date;
            public String user_nickname;
            public String user_phone;
            public String user_academy;
            public String user_teacher;
            public String user_company;
            public String user_major;
            public String area_name;
        }
    }
}
