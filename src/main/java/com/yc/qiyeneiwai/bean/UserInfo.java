/*
 * Login response carrying everything the client needs after sign-in: the account, the current
 * company, department and roles, the home-menu entries, and fail_count and fail_time for wrong
 * passwords. Every field is private with a getter and no setter, so values are set only when the
 * response is parsed. Each menu entry keeps type and path on the outer object and its name and
 * icons in a nested MenuBean.
 */
package com.yc.qiyeneiwai.bean;

import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.bean.db.Department;
import com.yc.qiyeneiwai.bean.db.Role;
import com.yc.qiyeneiwai.bean.db.Users;

import java.io.Serializable;
import java.util.List;

/**
 * 登录(自动登录)返回的用户信息
 */
public class UserInfo implements Serializable {
    private int res_code;
    private String message;
    /**
     * 用户
     */
    private Users userinfo;
    /**
     * 当前企业
     */
    private Company companyinfo;
    /**
     * 所在部门
     */
    private Department dep;
    /**
     * 在当前企业的角色
     */
    private List<Role> role;
    /**
     * 首页菜单
     */
    private List<MenuinfoBean> menuinfo;
    /**
     * 密码连续输错的次数
     */
    private int fail_count;
    /**
     * 输错次数用完时的时间, 毫秒
     */
    private long fail_time;

    public int getRes_code() {
        return res_code;
    }

    public String getMessage() {
        return message;
    }

    public Users getUserinfo() {
        return userinfo;
    }

    public Company getCompanyinfo() {
        return companyinfo;
    }

    public Department getDep() {
        return dep;
    }

    public List<Role> getRole() {
        return role;
    }

    public List<MenuinfoBean> getMenuinfo() {
        return menuinfo;
    }

    /**
     * With fail_time, this lets the login screen tell how many wrong passwords were entered and
     * when the allowance ran out.
     */
    public int getFail_count() {
        return fail_count;
    }

    public long getFail_time() {
        return fail_time;
    }

    /**
     * 首页菜单项
     */
    public static class MenuinfoBean implements Serializable {
        /**
         * 菜单类型
         */
        private String type;
        /**
         * 打开的地址
         */
        private String path;
        /**
         * Display data lives here rather than on the entry itself; the Menu table copies its
         * fields out flat.
         */
        private MenuBean menu;

        public String getType() {
            return type;
        }

        public String getPath() {
            return path;
        }

        public MenuBean getMenu() {
            return menu;
        }

        /**
         * Name plus two icon addresses, the second for the clicked state.
         */
        public static class MenuBean implements Serializable {
            private String menu_name;
            /**
             * 图标地址
             */
            private String menu_icon;
            /**
             * 点击状态的图标地址
             */
            private String menu_clickicon;

            public String getMenu_name() {
                return menu_name;
            }

            public String getMenu_icon() {
                return menu_icon;
            }

            public String getMenu_clickicon() {
                return menu_clickicon;
            }
        }
    }
}
