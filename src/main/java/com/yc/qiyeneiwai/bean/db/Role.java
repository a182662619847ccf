/*
 * A row pairing a role name with the company it belongs to. The JSON key _id is renamed to _ids,
 * and values are read only through getName and getGroup_id.
 */
package com.yc.qiyeneiwai.bean.db;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 用户在企业中的角色(如 主管理员、子管理员、负责人、主管), 登录时随用户信息返回,
 * 以列表存在 SPUtil 的 USER_ROLE 中
 */
public class Role extends DataSupport implements Serializable {
    @SerializedName("_id")
    private String _ids;
    /**
     * 角色名称
     */
    private String name;
    /**
     * 所属企业id
     */
    private String group_id;

    public String getName() {
        return name;
    }

    public String getGroup_id() {
        return group_id;
    }
}
