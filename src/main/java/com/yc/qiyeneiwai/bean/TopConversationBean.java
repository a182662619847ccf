package com.yc.qiyeneiwai.bean;

import org.litepal.crud.DataSupport;

/**
 * 置顶bean
 */
public final class TopConversationBean extends DataSupport {

    //会话的id
    public String msgId;
    //置顶的时间
    public String msgTopTime;
}
