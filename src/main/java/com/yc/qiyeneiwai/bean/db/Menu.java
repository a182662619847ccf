/*
 * A LitePal row for one home-menu entry, filled through setters from a UserInfo.MenuinfoBean. Type
 * and path come from the entry, the name and both icons from its nested MenuBean, and create_time
 * from the caller. Only the name and the normal icon have getters.
 */
package com.yc.qiyeneiwai.bean.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 首页菜单, 登录后由 DBUtil.setMenuDB 从 UserInfo.MenuinfoBean 存入
 */
public class Menu extends DataSupport implements Serializable {
    private String type;
    private String path;
    private String menu_name;
    private String menu_icon;
    private String menu_clickicon;
    /**
     * 存入的时间, 毫秒
     */
    private long create_time;

    public void setType(String type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getMenu_icon() {
        return menu_icon;
    }

    public void setMenu_icon(String menu_icon) {
        this.menu_icon = menu_icon;
    }

    public void setMenu_clickicon(String menu_clickicon) {
        this.menu_clickicon = menu_clickicon;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
