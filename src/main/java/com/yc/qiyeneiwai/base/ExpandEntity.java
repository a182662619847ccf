/*
 * A catch-all response body. Callers check res_code and then read whichever of result, data, group
 * or userinfo the endpoint fills; the others are left empty.
 */
package com.yc.qiyeneiwai.base;

import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.bean.db.Users;

import java.io.Serializable;

/**
 * 通用返回数据: 不需要专门的实体时使用。字段名即服务器返回的json字段名, 调用处直接读取字段。
 */
public class ExpandEntity implements Serializable {
    /**
     * 结果码, 200 表示成功
     */
    public int res_code;
    /**
     * 提示信息
     */
    public String message;
    /**
     * 结果文本, 如修改密码后返回的新环信密码
     */
    public String result;
    /**
     * 附带数据, 如退出企业后返回的当前企业
     */
    public DataBean data;
    /**
     * 创建企业后返回的企业节点
     */
    public Company group;
    /**
     * 用户信息
     */
    public Users userinfo;

    /**
     * Holds only group_id, so a response's nested data object maps onto it.
     */
    public static class DataBean implements Serializable {
        /**
         * 企业(组织)id
         */
        private String group_id;

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }
    }
}
