/*
 * Member-list response whose entries take DepartDetailActivity's member fields and add a checked
 * flag, so selection can be toggled on the entries in place.
 */
package com.yc.qiyeneiwai.bean;

import com.yc.qiyeneiwai.activity.DepartDetailActivity;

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
     * 一个可选择的成员: 部门成员的字段 (DepartDetailActivity.MemberInfo.MemberBean) 加上选中状态
     */
    public static class MemberBean extends DepartDetailActivity.MemberInfo.MemberBean {
        /**
         * 是否选中(界面状态, 不是服务器字段)
         */
        private boolean checked;

        /**
         * user_nickname and user_photo are inherited from the parent member class; these getters
         * expose them.
         */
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
