/*
 * Group record stored locally through LitePal, since it extends DataSupport. It carries the
 * group's server fields plus display values filled in on the device (letter, memberSize,
 * membersName, isCheck). member starts as an empty list, so a freshly built instance holds an
 * empty list rather than null.
 */
package com.yc.qiyeneiwai.bean.group;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 群组信息
 */
public final class GroupInfoBean extends DataSupport {
    /** 用户标示 */
    public String user_id;
    /** 群ID */
    public String group_id;
    /** 创建人ID */
    public String uid;
    /** 群名称 */
    public String name;
    /** 是否显示群名字 */
    public String status;
    /** 群简介 */
    public String desc;
    /** 更新操作人 */
    public String update_id;
    /** 更新时间 */
    public long update_time;
    /** 照片 */
    public String photo;
    /** 创建时间 */
    public long hex_create_time;
    /** 更新时间 */
    public long hex_update_time;
    /** 成员 */
    public List<String> member = new ArrayList<>();

    /**
     * Index letter for grouping the list; toString leaves it out, as it does memberSize and
     * isCheck.
     */
    public String letter;
    /**
     * 群组总人数
     */
    public int memberSize;
    /**
     * 成员集合显示的名字
     */
    public String membersName;
    /**
     * UI selection flag, false until a list marks the group as chosen.
     */
    public boolean isCheck = false;

    @Override
    public String toString() {
        return "GroupInfoBean{" +
                "user_id='" + user_id + '\'' +
                ", group_id='" + group_id + '\'' +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", desc='" + desc + '\'' +
                ", update_id='" + update_id + '\'' +
                ", update_time=" + update_time +
                ", photo='" + photo + '\'' +
                ", hex_create_time=" + hex_create_time +
                ", hex_update_time=" + hex_update_time +
                ", member=" + member +
                ", membersName='" + membersName + '\'' +
                '}';
    }
}
