/*
 * Caches child views per row in a SparseArray stored as the row view's tag, so repeated lookups by
 * the same id skip findViewById.
 */
package com.yc.qiyeneiwai.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    public static <T extends View> T get(View view, int id) {
        // Expects the tag to be unset or this cache; any other tag object makes the cast throw.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();// 尝试取出ViewHolder
        if (viewHolder == null) {
            // 若为空， 则新建一个（该方法只会执行一次）
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // 若尚未缓存该子条目
        if (childView == null) {
            // 向ViewHolder放置一个子条目
            childView = view.findViewById(id);
            // 加入缓存
            viewHolder.put(id, childView);
        }
        // The cast is unchecked, so a wrong T fails only where the caller assigns the result.
        return (T) childView; //将朝类型为T的子条目返回
    }
}
