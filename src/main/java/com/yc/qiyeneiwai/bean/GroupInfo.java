/*
 * Group details response: a result code, one GroupinfoBean describing the group, and the user who
 * last edited the notice. The group bean keeps member ids and member profiles as two separate
 * lists, the profiles reusing UserUtils.CompanyInfoBean.MemberBean.
 */
package com.yc.qiyeneiwai.bean;

import com.yc.qiyeneiwai.util.UserUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 群详情(获取群信息、建群的返回)
 */
public class GroupInfo implements Serializable {
    private int res_code;
    /**
     * Read through getGroupinfo, while update_user is public and read directly.
     */
    private GroupinfoBean groupinfo;
    /**
     * 最后修改群公告的人
     */
    public UpdateUserBean update_user;

    public int getRes_code() {
        return res_code;
    }

    public GroupinfoBean getGroupinfo() {
        return groupinfo;
    }

    /**
     * 群信息
     */
    public static class GroupinfoBean implements Serializable {
        /**
         * 群ID(环信群id)
         */
        private String group_id;
        /**
         * 群主ID
         */
        private String uid;
        /**
         * 群名称
         */
        private String name;
        /**
         * 是否显示群名字
         */
        private String status;
        /**
         * 群公告(简介)
         */
        private String desc;
        /**
         * 群头像
         */
        public String photo;
        /**
         * 群标记, 增删成员时原样带回服务器
         */
        public String flag;
        /**
         * 群公告更新时间, 毫秒
         */
        public long update_time;
        private long hex_create_time;
        private long hex_update_time;
        /**
         * 成员id
         */
        private List<String> member;
        /**
         * 成员信息
         */
        private List<UserUtils.CompanyInfoBean.MemberBean> userinfo;

        public String getGroup_id() {
            return group_id;
        }

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * desc is the only field here with a setter, so the notice text can be changed on an
         * existing object after an edit without refetching the group.
         */
        public void setDesc(String desc) {
            this.desc = desc;
        }

        public long getHex_create_time() {
            return hex_create_time;
        }

        public long getHex_update_time() {
            return hex_update_time;
        }

        /**
         * member holds bare ids; getUserinfo gives the matching profile objects.
         */
        public List<String> getMember() {
            return member;
        }

        public List<UserUtils.CompanyInfoBean.MemberBean> getUserinfo() {
            return userinfo;
        }
    }

    /**
     * Keeps only the nickname of the last editor.
     */
    public static class UpdateUserBean implements Serializable {
        public String user_nickname;
    }
}
