/*
 * A LitePal-stored record that pairs a uid with a user_id; as a DataSupport subclass, its public
 * fields are its table columns.
 */
package com.yc.qiyeneiwai.bean;

import org.litepal.crud.DataSupport;

/**
 * 邀请人数的限制
 */
public final class AddFriendNumBean extends DataSupport {

    public String uid;
    public String user_id;
}
