/*
 * A serializable profile for one user, covering ids, nickname, phone, sex, date, school and work
 * details, region names and ids, photo, department, company, role and another account id. Setters
 * store each value exactly as given. Every one of the 24 getters returns its field passed through
 * StringUtils.formatString, so a caller always reads that helper's output and never the raw field.
 * Code that needs the stored value unchanged has to read it some other way than through the
 * getters.
 */
package com.yc.qiyeneiwai.bean;

import com.yc.qiyeneiwai.util.StringUtils;

import java.io.Serializable;

/**
 * 用户的基本信息
 */
public class UserinfoModel implements Serializable {
    private String _id;

    private String user_nickname;

    private String user_phone;

    private String user_sex;

    private String user_date;

    private String user_academy;

    private String user_major;

    private String user_company;

    private String user_teacher;

    /**
     * The region is held twice, as names and as ids. The fields are set independently, and nothing
     * here checks that a name matches its id.
     */
    private String province_name;

    private String city_name;

    private String area_name;

    private String province_id;

    private String city_id;

    private String area_id;


    private String user_id;

    private String user_photo;

    private String result;

    private String companyphoto;

    private String did;

    private String dname;

    private String cid;

    private String user_role;

    private String wxid;

    /**
     * Like every getter in this class, this one passes the field through formatString instead of
     * returning it directly.
     */
    public String get_id() {
        return StringUtils.formatString(_id);
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUser_nickname() {
        return StringUtils.formatString(user_nickname);
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_phone() {
        return StringUtils.formatString(user_phone);
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getUser_sex() {
        return StringUtils.formatString(user_sex);
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getUser_date() {
        return StringUtils.formatString(user_date);
    }

    public void setUser_date(String user_date) {
        this.user_date = user_date;
    }

    public String getUser_academy() {
        return StringUtils.formatString(user_academy);
    }

    public void setUser_academy(String user_academy) {
        this.user_academy = user_academy;
    }

    public String getUser_major() {
        return StringUtils.formatString(user_major);
    }

    public void setUser_major(String user_major) {
        this.user_major = user_major;
    }

    public String getUser_company() {
        return StringUtils.formatString(user_company);
    }

    public void setUser_company(String user_company) {
        this.user_company = user_company;
    }

    public String getUser_teacher() {
        return StringUtils.formatString(user_teacher);
    }

    public void setUser_teacher(String user_teacher) {
        this.user_teacher = user_teacher;
    }

    public String getProvince_name() {
        return StringUtils.formatString(province_name);
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return StringUtils.formatString(city_name);
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getArea_name() {
        return StringUtils.formatString(area_name);
    }

    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getProvince_id() {
        return StringUtils.formatString(province_id);
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getCity_id() {
        return StringUtils.formatString(city_id);
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getArea_id() {
        return StringUtils.formatString(area_id);
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }


    public String getUser_id() {
        return StringUtils.formatString(user_id);
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_photo() {
        return StringUtils.formatString(user_photo);
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public String getResult() {
        return StringUtils.formatString(result);
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCompanyphoto() {
        return StringUtils.formatString(companyphoto);
    }

    public void setCompanyphoto(String companyphoto) {
        this.companyphoto = companyphoto;
    }

    public String getDid() {
        return StringUtils.formatString(did);
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDname() {
        return StringUtils.formatString(dname);
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public String getCid() {
        return StringUtils.formatString(cid);
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getUser_role() {
        return StringUtils.formatString(user_role);
    }

    public void setUser_role(String user_role) {
        this.user_role = user_role;
    }

    public String getWxid() {
        return StringUtils.formatString(wxid);
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }
}
