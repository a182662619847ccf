/*
 * A LitePal record that ties a user id and a message id to an account uid and a group id.
 */
package com.yc.qiyeneiwai.bean;

import org.litepal.crud.DataSupport;

/**
 * 已读回执为空的，
 */
public final class MsgGroupChatReadBean extends DataSupport {

    public String userId;

    public String msgId;

    public String uid;
    public String group_id;

    /**
     * Only userId and msgId are printed; uid and group_id are left out.
     */
    @Override public String toString() {
        return "MsgGroupChatReadBean{" +
                "userId='" + userId + '\'' +
                ", msgId='" + msgId + '\'' +
                '}';
    }
}
