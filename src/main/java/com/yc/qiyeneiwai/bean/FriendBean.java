/*
 * A serializable response holding a result code and the friend list as LitePal-backed Friends
 * rows.
 */
package com.yc.qiyeneiwai.bean;

import com.yc.qiyeneiwai.bean.db.Friends;

import java.io.Serializable;
import java.util.List;

/*
 * 好友列表
 */
public class FriendBean implements Serializable{


    public int res_code ;
    public List<Friends> result ;
}
