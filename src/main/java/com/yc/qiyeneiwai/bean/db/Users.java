/*
 * Caches other users' profiles in a local table whose _ids column is unique. It builds on
 * LitePalSupport and the LitePal query API, while the other tables in this package use
 * DataSupport. findUser and isFind look rows up by _ids. save refuses entries without an id and
 * otherwise replaces any stored row before inserting. saveNet fetches a user's info from the
 * server and stores the userinfo part of the response, and it never runs for the current user.
 */
package com.yc.qiyeneiwai.bean.db;

import com.google.gson.annotations.SerializedName;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.StringUtils;

import java.io.Serializable;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class Users extends LitePalSupport implements Serializable {
    private String user_nickname;
    private String user_phone;
    private String wxid;

    /**
     * Gson fills this from the JSON key _id. The unique constraint makes it the key that save
     * replaces on.
     */
    @Column(unique = true)
    @SerializedName("_id")
    private String _ids;

    public String getUser_pwd() {
        return user_pwd;
    }

    public void setUser_pwd(String user_pwd) {
        this.user_pwd = user_pwd;
    }

    private String user_pwd;
    private String string;
    private String user_photo;
    private long hex_create_time;
    private long hex_update_time;
    private String user_sex;
    private String address;
    private String result;
    private String group_id;
    private String up;

    public String getUp() {
        return up;
    }

    public void setUp(String com) {
        this.up = com;
    }

    public String get_ids() {
        return _ids;
    }

    public void set_ids(String _ids) {
        this._ids = _ids;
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

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null _ids hashes to 31, consistent with equals treating two null ids as equal.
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
        Users other = (Users) obj;
        if (_ids == null ? other._ids != null : !_ids.equals(other._ids))
            return false;
        return true;
    }

    public static Users findUser(String userId) {
        // Returns the first row matching userId, or null when there is none.
        List<Users> users = LitePal.where("_ids = ?", userId).find(Users.class);
        if (users.size() == 0) return null;
        return users.get(0);
    }

    /**
     * 保存用户
     *
     * @param user
     */
    public static boolean save(Users user) {
        // Entries with no id are refused with false, because the unique _ids column is the only
        // key used to replace rows.
        if (user == null || StringUtils.isEmpty(user.get_ids())) return false;
        // Deleting first lets an updated profile overwrite the stored one instead of failing on
        // the unique constraint.
        if (isFind(user.get_ids())) {
            LitePal.deleteAll(Users.class, "_ids = ? ", user.get_ids());
        }
        return user.save();
    }

    /**
     * 根据条件查看是否存在
     *
     * @param _ids
     */
    public static boolean isFind(String _ids) {
        List<Users> users = LitePal.where("_ids = ? ", _ids).find(Users.class);
        if (users != null && users.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void saveNet(String _ids,String currentUserId) {
        // Skips the request when asked for the current user, so this path never caches the user's
        // own profile.
        if (_ids.equals(currentUserId)) return;
        HttpHelper.createApi()
                .findUserInfo(_ids)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        if (expandEntity == null) return;
                        // Only res_code 200 with a non-null userinfo is saved. The save runs on
                        // whichever thread delivers _onNext, whereas Friends.saveNet moves its
                        // save to ThreadManager.runIO.
                        if (expandEntity.res_code == 200 && expandEntity.userinfo != null) {
                            Users.save(expandEntity.userinfo);
                        }
                    }

                    // Errors are dropped and nothing is stored.
                    @Override
                    public void _onError(String msg) {

                    }
                });
    }
}
