/*
 * Holds one group member's profile, school, company and region data as public fields, and extends
 * LitePal's DataSupport so records can be saved to and read from the local database. Equality and
 * hashing use only memeber_id. Two records for the same member with different nicknames or photos
 * therefore count as equal in a HashSet, a HashMap key or List.contains.
 */
package com.yc.qiyeneiwai.bean.group;

import org.litepal.crud.DataSupport;

/**
 * 群组成员中的成员信息
 */
public final class GroupUserInfo extends DataSupport {
    /**
     * 组id
     */
    public String group_id;
    /**
     * 成员id
     */
    public String memeber_id;
    /**
     * 用户昵称
     */
    public String user_nickname;
    /**
     * 用户电话号
     */
    public String user_phone;
    /**
     * 群组里面显示的名字
     */
    public String group_nickname;
    /**
     * 公司
     */
    public String user_company;
    /**
     * 专业
     */
    public String user_major;
    /**
     * 角色
     */
    public String user_role;
    /**
     * 学校
     */
    public String user_academy;
    /**
     * 老师
     */
    public String user_teacher;
    /**
     * 用户照片
     */
    public String user_photo;
    /**
     *  生日
     */
    public String user_date;
    /**
     * 用户性别
     */
    public String user_sex;
    /**
     * cid
     */
    public String cid;
    /**
     * did
     */
    public String did;
    /**
     * dname
     */
    public String dname;
    /**
     * hex_create_time
     */
    public long hex_create_time;
    /**
     * hex_update_time
     */
    public long hex_update_time;
    /**
     * 邀请码
     */
    public String invitationcode;
    /**
     * 用户状态
     */
    public String code;
    /**
     * 省份Id
     */
    public String province_id;
    /**
     * 城市Id
     */
    public String city_id;
    /**
     * 区域id
     */
    public String area_id;
    /**
     * 省份名称
     */
    public String province_name;
    /**
     * 城市名称
     */
    public String city_name;
    /**
     * 区域名称
     */
    public String area_name;

    /**
     * Only memeber_id is compared, and every other field is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() matches instanceof here, because the class is final and can have no
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;

        GroupUserInfo groupUserInfo = (GroupUserInfo) o;
        // Two null memeber_ids compare equal; a null on one side only returns false.
        if(memeber_id == null ? groupUserInfo.memeber_id != null : !memeber_id.equals(groupUserInfo.memeber_id)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null memeber_id hashes to 0, and two null ids also compare
        // equal.
        return memeber_id != null ? memeber_id.hashCode() : 0;
    }
}
