/*
 * Keeps a LitePal table of pinned conversations, one TopConversationBean row per conversation id
 * with the pin time stored as a string. saveTopExtField inserts a row and deleteTopExtField
 * removes every row for an id. The update methods only rewrite the time of conversations that
 * already have a row, so refreshing a time never pins anything. seletctTopExtField reads the time
 * back as a long, and seletctIsTop and conversationIsTop turn the presence of a row into an icon's
 * visibility or a checkbox state.
 */
package com.yc.qiyeneiwai.helper;

import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.bean.TopConversationBean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public final class TopExtFieldHelper {
    private TopExtFieldHelper() {
    }

    /**
     * 保存联系人置顶时间
     */
    public static void saveTopExtField(String id, String time) {
        //会话置顶时候，给数据库保存一条记录 进行展示置顶标识
        TopConversationBean msgInfoBean = new TopConversationBean();
        msgInfoBean.msgId = id;
        msgInfoBean.msgTopTime = time;
        // Inserts a new row without looking for an existing one, so callers pin a conversation
        // once and later move its time with updateTopExtField.
        msgInfoBean.save();
    }

    /**
     * 删除数据库中的置顶记录
     */
    public static void deleteTopExtField(String id) {
        // Removes every row whose msgId matches, so the conversation reads as unpinned everywhere
        // afterwards.
        DataSupport.deleteAll(TopConversationBean.class, "msgId = ?", id);
    }

    /**
     * 更新联系人置顶时间
     */
    public static void updateTopExtField(String id, String time) {
        ContentValues values = new ContentValues();
        values.put("msgTopTime", time);
        // updateAll rewrites msgTopTime on every matching row and matches nothing for an unpinned
        // id, so no row is created here.
        DataSupport.updateAll(TopConversationBean.class, values, "msgId = ?", id);
    }

    /**
     * 查询当前置顶时间
     */
    public static long seletctTopExtField(String id) {
        List<TopConversationBean> removeTopTimeList = new ArrayList<>();
        // Only the msgTopTime column is loaded, and the first matching row supplies the value,
        // e.g. stored "123456" returns 123456L.
        removeTopTimeList = DataSupport.select("msgTopTime").where("msgId = ?", id).find(TopConversationBean.class);
        if (removeTopTimeList.size() > 0) {
            return Long.valueOf(removeTopTimeList.get(0).msgTopTime);
        }
        // 0 stands for "not pinned" to callers comparing pin times.
        return 0;
    }

    /**
     * 会话置顶处理
     */
    public static void dealTopExtField(String id, long time) {
        List<TopConversationBean> removeTopTimeList = new ArrayList<>();
        removeTopTimeList = DataSupport.select("msgTopTime").where("msgId = ?", id).find(TopConversationBean.class);
        // Only conversations that already have a pin row get their time moved to the given value.
        if (removeTopTimeList.size() > 0)
            updateTopExtField(id, String.valueOf(time));
    }

    /**
     * 会话置顶处理
     */
    public static void dealTopMsgList(List<EMMessage> msgInfoBeans) {
        // An empty list returns at once and touches the database not at all.
        if (msgInfoBeans.isEmpty()) return;
        for (int i = 0; i < msgInfoBeans.size(); i++) {
            // Each message's time becomes its conversation's pin time, so when several messages
            // share a conversation the last one in list order wins.
            dealTopExtField(msgInfoBeans.get(i).conversationId(), msgInfoBeans.get(i).getMsgTime());
        }
    }

    /**
     * A pin row for the id shows the icon, and no row hides it with GONE so it takes no layout
     * space.
     */
    public static void seletctIsTop(String message, ImageView img_top) {
        List<TopConversationBean> removeTopTimeList = new ArrayList<>();
        removeTopTimeList = DataSupport.where("msgId = ?", message).find(TopConversationBean.class);
        if (removeTopTimeList.size() > 0) {
            img_top.setVisibility(View.VISIBLE);
        } else {
            img_top.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors seletctIsTop but drives a checkbox, so the toggle starts checked only when a pin row
     * exists.
     */
    public static void conversationIsTop(String username, CheckBox checkBox) {
        List<TopConversationBean> removeTopTimeList = new ArrayList<>();
        removeTopTimeList = DataSupport.where("msgId = ?", username).find(TopConversationBean.class);
        if (removeTopTimeList.size() > 0) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * 提供发送消息时更新置顶时间的功能
     */
    public static void updateTopTimeFromSendMsg(String conversationId) {
        List<TopConversationBean> removeTopTimeList = new ArrayList<>();
        removeTopTimeList = DataSupport.where("msgId = ?", conversationId).find(TopConversationBean.class);
        if (removeTopTimeList.size() > 0) {
            // Uses the current wall-clock millis, so a pinned conversation that just sent a
            // message gets the newest pin time.
            TopExtFieldHelper.updateTopExtField(conversationId, String.valueOf(System.currentTimeMillis()));
        }
    }
}
