/*
 * Keeps recent search strings in LitePal, each with the logged-in uid and a creation time taken
 * when the object is built. saves inserts an entry and then trims the table back to ten rows by
 * deleting the row LitePal's findFirst returns, which is the one with the lowest id.
 */
package com.yc.qiyeneiwai.bean;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 保存最近搜索列表
 */
public class HistorySearch extends DataSupport implements Serializable {


    /**
     * 当前登录账号uid
     */
    public String uid;
    //创建时间
    public long create_time = System.currentTimeMillis();
    /**
     * The search text that was entered.
     */
    public String historyStr;



    /**
     * 保存，超过10条时删除最早的一条
     *
     */
    public void saves(HistorySearch historySearch) {
        // Saves the argument, not this instance, so the receiver can be any HistorySearch.
        historySearch.save();
        // count covers the whole table, whatever the uid. Example: the eleventh save makes count
        // 11, so one row is deleted and 10 remain.
        if (count() > 10) {
            HistorySearch oldest = DataSupport.findFirst(HistorySearch.class);
            oldest.delete();
        }
    }

    /**
     * Counts every stored HistorySearch row, across all uids.
     */
    public static int count() {
        return DataSupport.count(HistorySearch.class);
    }
}
