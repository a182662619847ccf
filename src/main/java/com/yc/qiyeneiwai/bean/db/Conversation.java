/*
 * Keeps the local list of recent chats in LitePal, with rows keyed by chat id (_ids) and logged-in
 * account (uid). save deletes any existing row for that pair before inserting, so saving again
 * replaces the row instead of adding a second one. saveList walks the chat SDK's EMConversation
 * list. For rows that already exist, it refreshes the time, name and photo. For rows that don't,
 * it looks up the user over HTTP and creates the row asynchronously. The read methods filter by
 * uid and sort by create_time descending, so the newest chat comes first.
 */
package com.yc.qiyeneiwai.bean.db;

import android.content.ContentValues;

import com.hyphenate.chat.EMConversation;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 最近聊天列表
 */
public class Conversation extends DataSupport implements Serializable {

    /**
     * 对应的聊天id
     */
    public String _ids;
    /**
     * 当前登录账号uid
     */
    public String uid;

    /**
     * 用户昵称
     */
    public String nickName;
    /**
     * 最后一条的消息时间
     */
    public long create_time;
    /**
     * 头像
     */
    public String photo;
    public boolean is_check = false;

    /**
     * The no-argument constructor lets saveList build a row field by field.
     */
    public Conversation() {
    }

    /**
     * uid is not set here, and it must be assigned before save, because save, isFind and the
     * queries all match on _ids and uid together.
     */
    public Conversation(String _ids, String nickName, String photo, long create_time) {
        this._ids = _ids;
        this.nickName = nickName;
        this.photo = photo;
        this.create_time = create_time;
    }


    /**
     * 进行删除
     *
     * @param conversation
     */
    public static boolean save(Conversation conversation) {

        // The delete-then-insert replace only runs when _ids is non-empty; otherwise the row is
        // inserted directly.
        if (conversation != null && !StringUtils.isEmpty(conversation._ids)) {
            if (isFind(conversation._ids, conversation.uid)) {
                DataSupport.deleteAll(Conversation.class, "_ids = ? and uid = ?", conversation._ids, conversation.uid);
            }
        }
        // Returns LitePal's save result, which is true when the row was written.
        return conversation.save();
    }

    /**
     * 是否保存该用户
     *
     * @param _ids
     * @return
     */
    public static boolean isFind(String _ids, String uid) {
        // Returns true when at least one row matches both the chat id and the account.
        List<Conversation> conversations = where("_ids = ? and uid = ?", _ids, uid).
                find(Conversation.class);
        if (conversations == null ||
                conversations.size() == 0
                ) {
            return false;
        }
        return true;
    }

    public static Conversation findOne(String _ids, String uid) {
        // When several rows match, the first one returned by the query wins; with no match the
        // result is null.
        List<Conversation> conversations = where("_ids = ? and uid = ?", _ids, uid).find(Conversation.class);
        if (conversations == null || conversations.size() == 0) {
            return null;
        }
        return conversations.get(0);
    }

    /**
     * 参照环信的会话列表,更新本地的会话列表
     */
    public static void saveList(List<EMConversation> emConversations, String uid) {
        // Each SDK conversation either updates its existing row synchronously or starts an
        // asynchronous lookup that creates the row later, so a new row may not exist yet when this
        // method returns.
        for (EMConversation item : emConversations) {
            if (Conversation.isFind(item.conversationId(), uid)) {
                Conversation conversation = findOne(item.conversationId(), uid);
                //查询数据库中有没有 备注
                UserMsgInfoBean bean = UserDbHelper.findOne(item.conversationId());
                if (conversation != null) {
                    ContentValues values = new ContentValues();
                    // A conversation with no last message leaves its row untouched, keeping the
                    // old time, name and photo.
                    if (item.getLastMessage() != null) {
                        // The sort key becomes the last message's time, so the ordering in
                        // getConversation follows message activity.
                        values.put("create_time", item.getLastMessage().getMsgTime());
                        //直接覆盖本地的
                        if (bean != null) {
                            // Empty values are skipped so that a stored name or photo is never
                            // overwritten with an empty one.
                            if (!StringUtils.isEmpty(bean.userinfo_name)) {
                                values.put("nickName", bean.userinfo_name);
                            }
                            if (!StringUtils.isEmpty(bean.userinfo_photo)) {
                                values.put("photo", bean.userinfo_photo);
                            }
                        }
                        // The update matches both the chat id and the account, so other accounts'
                        // rows for the same chat are unchanged.
                        DataSupport.updateAll(Conversation.class, values, "_ids = ? and uid= ?", item.conversationId(), uid);
                    }
                }
            } else {
                // No local row exists yet, so the user info for this chat id is fetched from the
                // server.
                HttpHelper.createApi().findUserInfo(item.conversationId())
                        .map(new BaseFunc<ExpandEntity>())
                        .compose(RxSchedulers.io_main())
                        .subscribe(new RxSubscriber<ExpandEntity>() {

                            // Failures are ignored, so no row is created, and the next saveList
                            // call sends the request again because isFind is still false.
                            @Override public void _onError(String msg) {

                            }

                            @Override public void _onNext(ExpandEntity expandEntity) {
                                if (expandEntity == null) {
                                    return;
                                }
                                // A row is created only for result code 200; any other code leaves
                                // the chat without a row until a later call.
                                if (expandEntity.res_code == 200) {
                                    // The database write is handed to ThreadManager.runIO instead
                                    // of running inside the subscriber callback.
                                    ThreadManager.runIO(new Runnable() {
                                        @Override public void run() {
                                            //保存用户信息
                                            Conversation conversation = new Conversation();
                                            // The id comes from the response's userinfo rather
                                            // than from item.conversationId(), so a later isFind
                                            // on the conversation id only matches if the two
                                            // agree.
                                            conversation._ids = expandEntity.userinfo.get_ids();
                                            conversation.photo = expandEntity.userinfo.getUser_photo();
                                            conversation.nickName = expandEntity.userinfo.getUser_nickname();
                                            // The first time is the moment of saving. Once the row
                                            // exists, a later saveList replaces it with the last
                                            // message time, provided the conversation has a last
                                            // message.
                                            conversation.create_time = System.currentTimeMillis();
                                            conversation.uid = uid;
                                            Conversation.save(conversation);
                                        }
                                    });
                                }
                            }
                        });

            }
        }
    }


    /**
     * 按照倒叙进行排列
     *
     * @return
     */
    public static List<Conversation> getConversation(String uid) {
        // Returns all chats of one account, newest first.
        return order("create_time desc").
                where("uid = ?", uid)
                .find(Conversation.class);
    }

    /**
     * 除去自己的会话列表
     *
     * @param uid
     * @return
     */
    public static List<Conversation> getConversationNot(String uid) {
        // Excludes the row whose chat id equals the account's own uid, which is the chat with
        // oneself.
        return order("create_time desc").
                where("uid = ? and _ids != ?", uid, uid)
                .find(Conversation.class);
    }

    public static List<Conversation> getConversationInWhere(String likeKey, String uid) {
        // The key is wrapped in % for a substring match. Example: likeKey "an" becomes "%an%",
        // which matches nickname "Zhang" for the given uid; results come newest first.
        return where("nickName like ?  and uid =?", "%" + likeKey + "%", uid).
                order("create_time desc")
                .find(Conversation.class);

    }


    /**
     * 进行删除
     *
     * @param _ids
     */
    public static void delete(String _ids, String uid) {
        // Removes every row for this chat and account, if any exist.
        if (isFind(_ids, uid)) {
            DataSupport.deleteAll(Conversation.class, "_ids = ? and uid = ?", _ids, uid);
        }
    }
}
