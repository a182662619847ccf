/*
 * Caches the members of one group in a local LitePal table whose _ids column is declared unique;
 * Gson fills _ids from the JSON key _id. saveNet empties the whole table, requests the member list
 * and saves each returned entry on an IO thread through save. save deletes any row with the same
 * _ids before inserting. isFind looks rows up by _ids and contains looks them up by user_id.
 * equals and hashCode use only _ids, so two instances with the same _ids count as equal in sets
 * and maps.
 */
package com.yc.qiyeneiwai.bean.db;

import com.google.gson.annotations.SerializedName;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.entity.Friend;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;

import java.io.Serializable;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class FriendsOrag extends DataSupport implements Serializable {
    private String user_id;
    private String user_nickname;
    private String user_phone;
    private String wxid;

    public String get_ids() {
        return _ids;
    }

    /**
     * A unique column means an insert with an _ids that is already stored fails, which is why save
     * deletes the existing row first.
     */
    @Column(unique = true)
    @SerializedName("_id")
    private String _ids;
    private String string;
    private String user_photo;

    public void set_ids(String _ids) {
        this._ids = _ids;
    }

    private long hex_create_time;
    private long hex_update_time;
    private String user_sex;
    private String address;
    private String result;
    private String group_id;
    private String up;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getWxid() {
        return wxid;
    }

    public void setWxid(String wxid) {
        this.wxid = wxid;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public long getHex_create_time() {
        return hex_create_time;
    }

    public void setHex_create_time(long hex_create_time) {
        this.hex_create_time = hex_create_time;
    }

    public long getHex_update_time() {
        return hex_update_time;
    }

    public void setHex_update_time(long hex_update_time) {
        this.hex_update_time = hex_update_time;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getUp() {
        return up;
    }

    public void setUp(String up) {
        this.up = up;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash depends only on _ids, to match equals. A null _ids hashes to 31 * 1 + 0 = 31.
        result = prime * result + ((_ids == null) ? 0 : _ids.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FriendsOrag other = (FriendsOrag) obj;
        // Two null _ids compare equal; otherwise String equality decides.
        if (_ids == null ? other._ids != null : !_ids.equals(other._ids))
            return false;
        return true;
    }

    public static boolean save(FriendsOrag friends) {

        // Rows without a user_id are refused with false, so every row saved through here has the
        // column that contains() searches.
        if (friends == null || friends.user_id == null) return false;
        if (friends != null) {
            // An empty _ids skips the delete and goes straight to the insert.
            if (!StringUtils.isEmpty(friends.get_ids())) {
                if (isFind(friends.get_ids())) {
                    DataSupport.deleteAll(FriendsOrag.class, "_ids = ? ", friends.get_ids());
                }
            }
        }
        return friends.save();
    }

    /**
     * 根据条件查看是否存在
     *
     * @param _ids
     */
    public static boolean isFind(String _ids) {
        // The lookup covers the whole table with no group filter.
        List<FriendsOrag> friends = where("_ids = ? ", _ids).find(FriendsOrag.class);
        if (friends != null && friends.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean contains(String s) {
        // Matches on user_id, a different column from the _ids key that isFind and save use.
        List<FriendsOrag> friends = where("user_id = ? ", s).find(FriendsOrag.class);
        if (friends != null && friends.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void saveNet(String mGroupId) {
        // The table is emptied before the request starts, so it stays empty if the request fails
        // or returns a code other than 200.
        DataSupport.deleteAll(FriendsOrag.class);
        HttpHelper.createApi()
                .getCompanyMemLists(mGroupId, null)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<Friend>() {
                    @Override
                    public void _onNext(final Friend friend) {
                        if (friend == null || friend.result == null) return;
                        // Only res_code 200 counts as success.
                        if (friend.res_code != 200) return;

                        ThreadManager.runIO(new Runnable() {
                            @Override
                            public void run() {
                                // Entries that are null or have no _ids are skipped. For duplicate
                                // _ids the last one saved wins, because save replaces the earlier
                                // row.
                                if (friend.result.size() > 0) {
                                    for (FriendsOrag s : friend.result) {
                                        if (s == null || StringUtils.isEmpty(s._ids)) continue;
                                        FriendsOrag.save(s);
                                    }
                                }
                            }
                        });
                    }

                    // Errors are ignored, which leaves the cleared table empty.
                    @Override
                    public void _onError(String msg) {

                    }
                });

    }
}
