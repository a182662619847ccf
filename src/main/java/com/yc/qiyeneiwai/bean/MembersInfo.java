package com.yc.qiyeneiwai.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 成员列表
 */
public class MembersInfo implements Serializable {
    public int res_code;
    public String message;
    public List<MemberBean> member;

    /**
     * 一个可选择的成员
     */
    public static class MemberBean implements Serializable {
        public String user_id;
        public String did;
        public String cid;
        public String user_nickname;
        public String user_phone;
        public String user_pwd;
        public String user_photo;
        public String user_company;
        public String user_role;
        public String _id;
        public String dname;
        public long hex_update_time;
        public String hex_create_time;
        /**
         * 是否选中(界面状态, 不是服务器字段)
         */
        private boolean checked;

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getUser_photo() {
            return user_photo;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
