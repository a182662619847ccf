package org.litepal.crud;

import android.content.ContentValues;

import java.util.List;

import org.litepal.LitePal;

/**
 * Stand-in for LitePal 2.0's deprecated DataSupport (LitePal is not served by Maven Central): the older base
 * class of entities; its static query methods are those of LitePal.
 */
public class DataSupport extends LitePalSupport {

    public static ClusterQuery select(String... columns) {
        return LitePal.select(columns);
    }

    public static ClusterQuery where(String... conditions) {
        return LitePal.where(conditions);
    }

    public static ClusterQuery order(String column) {
        return LitePal.order(column);
    }

    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        return LitePal.findAll(modelClass, ids);
    }

    public static <T> T findFirst(Class<T> modelClass) {
        return LitePal.findFirst(modelClass);
    }

    public static int count(Class<?> modelClass) {
        return LitePal.count(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.deleteAll(modelClass, conditions);
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return LitePal.updateAll(modelClass, values, conditions);
    }
}
