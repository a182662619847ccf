/*
 * Keeps each account's friend list in a local LitePal table, where a row is identified by the pair
 * of the friend's _ids and the owning account's uid. The static helpers look up, replace and
 * delete rows by that pair. saveList replaces an account's whole list. save replaces a single row
 * by deleting any row with the same pair and then inserting, so the pair stays unique only while
 * writes go through these helpers. saveList, saveNet and updateComment each set letter through
 * HanziToPinyin. saveNet fetches one user's detail from the server, saves a row on an IO thread,
 * tells the chat code on the UI thread and refreshes the cached user info.
 */
package com.yc.qiyeneiwai.bean.db;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.yc.qiyeneiwai.activity.ContactDetailActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.LogUtils;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Each row belongs to one local account through uid. _ids holds the friend's id, which Gson fills
 * from the JSON key _id, and the queries here address it by the column name _ids.
 */
public class Friends extends DataSupport implements Serializable {
    @SerializedName("_id")
    public String _ids;
    public String user_nickname;
    public String uid;
    public String user_phone;
    public String user_photo;
    public long hex_create_time;
    public long hex_update_time;
    public String user_sex;
    public String address;
    public String comment;
    public String user_comment;
    public String user_company;
    public String group_id;
    public String string;
    public boolean is_Check = false;
    /**
     * Index letter from HanziToPinyin.getLetter, taken from comment when one is set and otherwise
     * from user_nickname.
     */
    public String letter;

    /**
     * 查询好友是否存在
     *
     * @param mobile
     * @param uid
     */
    public static boolean isFind(String mobile, String uid) {
        // The mobile argument is matched against the _ids column, not user_phone. A null or empty
        // result counts as not found.
        List<Friends> friends = DataSupport.where("_ids = ? and uid = ?", mobile, uid).find(Friends.class);
        if (friends != null && friends.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void saveList(List<Friends> friends, String uid) {
        // Deletes every row of this account first, so the list passed in becomes the complete
        // stored list. Entries with an empty _ids are dropped rather than saved.
        DataSupport.deleteAll(Friends.class, "uid = ?", uid);
        for (Friends s : friends) {
            if (StringUtils.isEmpty(s._ids)) continue;
            // Stamps each entry with the owner so the per-account queries find it.
            s.uid = uid;
            // Example: an entry with nickname "Alice" and comment "Bob" gets the letter derived
            // from "Bob"; with an empty comment it gets the letter from "Alice".
            if (StringUtils.isEmpty(s.comment)) {
                s.letter = HanziToPinyin.getLetter(s.user_nickname);
            } else {
                s.letter = HanziToPinyin.getLetter(s.comment);
            }
            // Goes through save(Friends) rather than the instance save, so a second entry with the
            // same _ids in the incoming list replaces the first instead of adding another row.
            save(s);
        }
    }

    public static List<Friends> getFriend(String uid) {
        // Leaves out the row whose _ids equals the account's own uid, so the user does not appear
        // in their own friend list.
        return DataSupport.where("uid = ? and _ids != ?", uid, uid).find(Friends.class);
    }

    public static Friends findOne(String mobile, String uid) {
        // Returns the first match or null. Because save keeps the pair unique, there is normally
        // at most one match.
        List<Friends> friends = where("_ids = ? and uid = ?", mobile, uid).find(Friends.class);
        if (friends != null && friends.size() != 0) {
            return friends.get(0);
        } else {
            return null;
        }
    }

    /**
     * 按昵称或备注模糊搜索好友
     *
     * @param selection
     * @param uid
     */
    public static List<Friends> searchFriendList(String selection, String uid) {
        // Wraps the keyword for a SQL LIKE substring match; for example "an" becomes "%an%" and
        // matches any nickname or comment that contains "an". Any % or _ typed in selection also
        // acts as a wildcard.
        String keywords = "%" + selection + "%";
        return where("(user_nickname like ? or comment like ?) and uid = ?", keywords, keywords, uid).find(Friends.class);
    }

    /**
     * Upsert by delete-then-insert on the (_ids, uid) pair. A row with an empty _ids skips the
     * delete and is inserted as it is. Returns LitePal's save result.
     */
    public static boolean save(Friends friends) {
        if (friends != null) {
            if (!StringUtils.isEmpty(friends._ids)) {
                if (isFind(friends._ids, friends.uid)) {
                    DataSupport.deleteAll(Friends.class, "_ids = ? and uid = ?", friends._ids, friends.uid);
                }
            }
        }
        return friends.save();
    }

    /**
     * 根据ID删除
     *
     * @param uid
     * @param _id
     */
    public static void deleteOne(String uid, String _id) {
        // The existence check only avoids running a delete that would match nothing. The end state
        // is the same either way.
        if (isFind(_id, uid)) {
            DataSupport.deleteAll(Friends.class, "uid = ? and _ids = ?", uid, _id);
        }

    }

    /**
     * The argument roles are easy to swap: uid is matched to _ids (the other person) and uid2 to
     * the owning account. Returns true for the same id or a stored friend row, otherwise the
     * answer from Company.isOrag, and false for an empty id.
     */
    public static boolean firendOrOrag(String uid, String uid2) {
        if (StringUtils.isEmpty(uid)) return false;
        if (StringUtils.isEmpty(uid2)) return false;
        if (uid.equals(uid2)) return true;
        List<Friends> friends = where("_ids = ? and uid = ?", uid, uid2).find(Friends.class);
        if (friends != null && friends.size() != 0) {
            return true;
        } else {
            return Company.isOrag(uid, uid2);
        }
    }

    /**
     * 判断是否是自己或好友
     *
     * @param _ids
     * @param uid
     */
    public static boolean isFriend(String _ids, String uid) {
        // Unlike firendOrOrag, this checks only self and the friends table, with no Company
        // fallback.
        if (StringUtils.isEmpty(_ids)) return false;
        if (StringUtils.isEmpty(uid)) return false;
        if (_ids.equals(uid)) return true;
        List<Friends> friends = where("_ids = ? and uid = ?", _ids, uid).find(Friends.class);
        if (friends != null && friends.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public static void updateComment(String _ids, String uid, String comment) {
        if (StringUtils.isEmpty(_ids)) return;
        if (StringUtils.isEmpty(uid)) return;
        // The letter here always comes from the new comment, with no nickname fallback.
        String letter = HanziToPinyin.getLetter(comment);
        if (Friends.isFind(_ids, uid)) {
            ContentValues values = new ContentValues();
            values.put("comment", comment);
            values.put("letter", letter);
            // Updates in place, so columns other than comment and letter keep their values.
            DataSupport.updateAll(Friends.class, values, "_ids = ? and uid = ?", _ids, uid);
        }
        // Also renames the matching conversation, so the chat list shows the comment as its
        // nickName.
        if (Conversation.isFind(_ids, uid)) {
            ContentValues values = new ContentValues();
            values.put("nickName", comment);
            DataSupport.updateAll(Conversation.class, values, "_ids = ? and uid = ?", _ids, uid);
        }

    }

    /**
     * Returns at once. The request is scheduled through RxSchedulers.io_main, and _onNext passes
     * the database work to ThreadManager.runIO.
     */
    public static void saveNet(final String friend_id, final String uid) {
        HttpHelper.createApi()
                .getUserDetail(uid, friend_id, "")
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ContactDetailActivity.ContactDetailInfo>() {
                    @Override
                    public void _onNext(final ContactDetailActivity.ContactDetailInfo contactDetailInfo) {
                        Log.e("contactDetailInfo","saveNet");
                        ThreadManager.runIO(new Runnable() {
                            @Override
                            public void run() {
                                // If any level of the response is missing, the work stops with
                                // nothing saved.
                                if (contactDetailInfo == null) return;
                                if (contactDetailInfo.result == null) return;
                                if (contactDetailInfo.result.userinfo == null) return;

                                Friends friends = new Friends();
                                friends._ids = contactDetailInfo.result.userinfo._id;
                                friends.uid = uid;
                                // The index letter follows the comment when it is set, otherwise
                                // the nickname.
                                friends.letter = HanziToPinyin.getLetter(StringUtils.isEmpty(contactDetailInfo.result.comment) ? contactDetailInfo.result.userinfo.user_nickname : contactDetailInfo.result.comment);
                                friends.user_nickname = contactDetailInfo.result.userinfo.user_nickname;
                                friends.user_phone = contactDetailInfo.result.userinfo.user_phone;
                                friends.user_photo = contactDetailInfo.result.userinfo.user_photo;
                                friends.group_id = contactDetailInfo.result.userinfo.group_id;
                                friends.comment = contactDetailInfo.result.comment;
                                friends.address = contactDetailInfo.result.userinfo.address;
                                friends.user_sex = contactDetailInfo.result.userinfo.user_sex;
                                // On success, AppUtil.updateChatIsFriend runs on the UI thread
                                // with the requested friend_id, not with the id the server
                                // returned.
                                if (Friends.save(friends)) {
                                    LogUtils.e("添加成功");
                                    ThreadManager.runUI(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUtil.updateChatIsFriend(friend_id);
                                        }
                                    });
                                } else {
                                    LogUtils.e("添加失败");
                                }
                                // Refreshes the cached name and photo for this user whether or not
                                // the friend save succeeded.
                                UserMsgInfoBean bean = new UserMsgInfoBean();
                                bean.userinfo_id = contactDetailInfo.result.userinfo._id;
                                bean.userinfo_name = contactDetailInfo.result.userinfo.user_nickname;
                                bean.userinfo_photo = contactDetailInfo.result.userinfo.user_photo;
                                UserDbHelper.updateUserInfo(bean);
                            }
                        });
                    }

                    // Errors are ignored and no row is written.
                    @Override
                    public void _onError(String msg) {

                    }
                });
    }
}
