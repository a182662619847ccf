/*
 * A serializable, plain value object for one friend entry. It holds eleven string fields with a
 * getter and setter for each, and a toString that prints all eleven fields for logging.
 */
package com.yc.qiyeneiwai.bean;

import java.io.Serializable;

public class Friend implements Serializable {

    /**
     * A fixed serialVersionUID keeps instances serialized before a field change readable
     * afterwards, as long as the change stays serialization-compatible.
     */
    private static final long serialVersionUID = 16L;

    private String is_agent;

    private String role;

    private String avatar;

    private String report;

    private String header;

    private String group_id;

    private String uid;

    private String comment;

    private String ctime;

    private String nickname;

    private String group_name;

    public String getIs_agent() {
        return is_agent;
    }

    public void setIs_agent(String is_agent) {
        this.is_agent = is_agent;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getCtime() {
        return ctime;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public String toString() {
        // Prints every field in the order group_id, uid, comment, ctime, nickname, group_name,
        // avatar, report, role, is_agent, header; fields that were never set print as null.
        return "Friend{" +
                "group_id='" + group_id + '\'' +
                ", uid='" + uid + '\'' +
                ", comment='" + comment + '\'' +
                ", ctime='" + ctime + '\'' +
                ", nickname='" + nickname + '\'' +
                ", group_name='" + group_name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", report='" + report + '\'' +
                ", role='" + role + '\'' +
                ", is_agent='" + is_agent + '\'' +
                ", header='" + header + '\'' +
                '}';
    }
}
