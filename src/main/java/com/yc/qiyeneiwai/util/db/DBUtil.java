/*
 * Keeps a local LitePal copy of the menu list and copies same-named properties between objects by
 * reflection. setMenuDB replaces every stored Menu row and getMenuDB reads the rows back. copy
 * pairs fields by name and moves each value through public getters and setters.
 */
package com.yc.qiyeneiwai.util.db;

import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.bean.db.Menu;
import com.yc.qiyeneiwai.bean.db.Users;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DBUtil {
    public static final String _id = "_ids";

    private DBUtil() {
    }

    /**
     * Deletes every Menu row first, so afterwards the table holds exactly this list and an empty
     * list leaves it empty. Each bean needs a non-null getMenu(), and each row is stamped with the
     * time it was saved.
     */
    public static void setMenuDB(List<UserInfo.MenuinfoBean> menuData) {
        DataSupport.deleteAll(Menu.class);
        for (UserInfo.MenuinfoBean menuinfoBean : menuData) {
            Menu menu = new Menu();
            menu.setType(menuinfoBean.getType());
            menu.setMenu_clickicon(menuinfoBean.getMenu().getMenu_clickicon());
            menu.setMenu_icon(menuinfoBean.getMenu().getMenu_icon());
            menu.setMenu_name(menuinfoBean.getMenu().getMenu_name());
            menu.setPath(menuinfoBean.getPath());
            menu.setCreate_time(System.currentTimeMillis());
            menu.save();
        }

    }

    /**
     * Returns an empty list instead of null, so callers can iterate directly.
     */
    public static List<Menu> getMenuDB() {
        return DataSupport.findAll(Menu.class) != null ? DataSupport.findAll(Menu.class) : new ArrayList<>();
    }

    /**
     * Delegates to LitePal's save on the model itself.
     */
    public static void saveOrUpdate(Users user) {
        user.save();
    }


    /**
     * Visits only fields declared on object1's own class, not inherited ones. For a field userName
     * it calls getUserName on object1. If object2 declares a field userName, it passes that value
     * to setUserName, looked up with object1's field type. A missing getter or setter makes
     * getMethod throw NoSuchMethodException.
     */
    public static void copy(Object object1, Object object2) throws NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class<?> ex = object1.getClass();
        Class<?> clas2 = object2.getClass();
        //获取所有的成员变量
        Field[] objectFix1 = ex.getDeclaredFields();
        Field[] objectFix2 = clas2.getDeclaredFields();
        for (Field fix1 : objectFix1) {//拿到对应的每个成员变量
            //获取成员变量的名字
            String fixName = fix1.getName();
            //获取成员变量的类型
            Class<?> f = fix1.getType();
            //对get和set的方法的组装 getName()  =====>  getUsersName()   首字母大写
            String firstl = fixName.substring(0, 1).toUpperCase();
            String m = fixName.substring(1);
            fixName = firstl + m;
            //获取get方法
            Method of = ex.getMethod("get" + fixName);
            //获取数值
            Object result = of.invoke(object1);
            //在拿到get获取到的对象[]去循环比对接收数据类快中的set方法是否与其相匹配
            for (Field fiy2 : objectFix2) {
                String fiName2 = fiy2.getName();
                if (fiName2.equals(fix1.getName())) {
                    Method sMethod = clas2.getMethod("set" + fixName, f);
                    sMethod.invoke(object2, result);
                }
            }
        }
    }

}
