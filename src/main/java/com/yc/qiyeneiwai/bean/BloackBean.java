/*
 * A LitePal record that holds a chat id together with a block flag, which is false until it is
 * set.
 */
package com.yc.qiyeneiwai.bean;

import org.litepal.crud.DataSupport;

/**
 * 黑名单用户
 */
public final class BloackBean extends DataSupport {

    public String chatId;
    public boolean isBlock = false;

}
