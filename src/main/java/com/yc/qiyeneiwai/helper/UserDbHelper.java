/*
 * Fills chat views with names and avatars for users, groups and group members, reading the LitePal
 * tables UserMsgInfoBean and GroupUserInfo first and falling back to UserUtils or a network
 * request when no local row exists. Requests go through HttpHelper.createApi(), are unwrapped by
 * BaseFunc, composed with RxSchedulers.io_main and handled in RxSubscriber callbacks that update
 * the views. UserMsgInfoBean rows keyed by userinfo_id hold both users and groups, so group ids
 * are looked up in that same column. The update methods only rewrite existing rows and never
 * insert.
 */
package com.yc.qiyeneiwai.helper;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.ContactDetailActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.bean.group.GroupUserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.UserUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public final class UserDbHelper {
    private UserDbHelper() {
    }

    /***
     * 消息列表
     * 设置用户的名称和头像。先从本地数据库加载，没有则从网络获取
     */
    public static void setMsgUserinfo(final Context mContext, final String userId, final ImageView avatar_iv, final TextView name_tv, final EMConversation.EMConversationType type) {
        List<UserMsgInfoBean> contactBeanLists = new ArrayList<>();
        // Loads only photo and name, and the first row for the id supplies both.
        contactBeanLists = DataSupport.select("userinfo_photo", "userinfo_name").where("userinfo_id = ?", userId).find(UserMsgInfoBean.class);
        if (contactBeanLists.size() > 0) {
            GlideUtils.withNormal(mContext, contactBeanLists.get(0).userinfo_photo, avatar_iv);
            name_tv.setText(contactBeanLists.get(0).userinfo_name);
        }  else {
            // On a local miss the avatar is reset to the default before the fetch, so the view
            // shows the default until the request fills it; groups and single chats use different
            // UserUtils fetchers.
            if (type == EMConversation.EMConversationType.GroupChat) {//群组消息查询群信息
                avatar_iv.setImageResource(R.drawable.defaut_pic);
                UserUtils.msgPageGroupInfo(mContext, userId, avatar_iv, name_tv);
            } else {//单聊查询用户信息
                avatar_iv.setImageResource(R.drawable.defaut_pic);
                UserUtils.msgPageUserAvatar(mContext, userId, avatar_iv, name_tv);
            }
        }
    }

    /***
     * 设置聊天记录标题。先从本地数据库加载，没有则从网络获取
     */
    public static void setMsgHbChatInfo(final Context mContext, final String userId, final TextView name_tv) {
        List<UserMsgInfoBean> contactBeanLists = new ArrayList<>();
        contactBeanLists = DataSupport.select("userinfo_name").where("userinfo_id = ?", userId).find(UserMsgInfoBean.class);
        if (contactBeanLists.size() > 0) {
            // Builds the title from the own nickname in SPUtil and the contact name, e.g. own "A"
            // and contact "B" give "[聊天记录]A与B的聊天记录".
            name_tv.setText("[聊天记录]" + SPUtil.getString(mContext, "USER_NICKNAME", "") + "与" + contactBeanLists.get(0).userinfo_name+"的聊天记录");
        }  else {
            // With no local row the title is filled later by the network request, or stays
            // unchanged if the request fails.
            msgPageUserAvatar(mContext, userId, name_tv);
        }
    }

    /***
     * 从网络获取用户名称，设置聊天记录标题
     */
    private static void msgPageUserAvatar(final Context mContext, final String userId, final TextView name_tv) {
        // A null view or an empty id sends no request.
        if (name_tv == null) return;
        if (TextUtils.isEmpty(userId)) return;
        final String COMPANY_ID = SPUtil.getString(mContext, "COMPANY_ID", "");
        // Sends the own USER_ID, the target id and COMPANY_ID, each read from SPUtil with "" as
        // default.
        HttpHelper.createApi().getUserDetail(SPUtil.getString(mContext, "USER_ID", ""), userId, COMPANY_ID)
                .map(new BaseFunc<ContactDetailActivity.ContactDetailInfo>())
                .compose(RxSchedulers.<ContactDetailActivity.ContactDetailInfo>io_main())
                .subscribe(new RxSubscriber<ContactDetailActivity.ContactDetailInfo>() {
                    @Override
                    public void _onNext(ContactDetailActivity.ContactDetailInfo data) {
                        // Only res_code 200 with a non-null result changes the title; other codes
                        // and errors leave it as it was.
                        if (data.res_code == 200) {
                            if (data.result == null) return;
                            // The remark in result.comment wins over the user's nickname when it
                            // is non-empty.
                            name_tv.setText("[聊天记录]" + SPUtil.getString(mContext, "USER_NICKNAME", "") + "与" + (TextUtils.isEmpty(data.result.comment) ? data.userinfo.user_nickname : data.result.comment)+"的聊天记录");
                        }
                    }

                    @Override
                    public void _onError(String message) {

                    }
                });
    }

    /***
     * 聊天界面
     * 设置用户的名称和头像。先从本地数据库加载，没有则从网络获取
     */
    public static void setChatUserMsg(final Context mContext, final String userId, final ImageView avatar_iv, final TextView name_tv, final EMConversation.EMConversationType type) {
        // Same local lookup as setMsgUserinfo; on a miss the avatar is reset to the default before
        // UserUtils.msgPageUserAvatar fills it.
        List<UserMsgInfoBean> contactBeanLists = new ArrayList<>();
        contactBeanLists = DataSupport.select("userinfo_photo", "userinfo_name").where("userinfo_id = ?", userId).find(UserMsgInfoBean.class);
        if (contactBeanLists.size() > 0) {
            GlideUtils.withNormal(mContext, contactBeanLists.get(0).userinfo_photo, avatar_iv);
            name_tv.setText(contactBeanLists.get(0).userinfo_name);
        }  else {
            if (type == EMConversation.EMConversationType.GroupChat) {
                avatar_iv.setImageResource(R.drawable.defaut_pic);
                UserUtils.msgPageUserAvatar(mContext, userId, avatar_iv, name_tv);
            } else {//单聊查询用户信息
                avatar_iv.setImageResource(R.drawable.defaut_pic);
                UserUtils.msgPageUserAvatar(mContext, userId, avatar_iv, name_tv);
            }
        }
    }

    /***
     * 设置消息列表用户备注名称。
     */
    public static void setMsgUserName(final Context mContext, final String userId, final TextView name_tv) {
        List<UserMsgInfoBean> contactBeanLists = new ArrayList<>();
        // Only the name is needed here, and on a miss UserUtils.setUserComment fills the view.
        contactBeanLists = DataSupport.select("userinfo_name").where("userinfo_id = ?", userId).find(UserMsgInfoBean.class);
        if (contactBeanLists.size() > 0) {
            name_tv.setText(contactBeanLists.get(0).userinfo_name);
        }  else {
            UserUtils.setUserComment(mContext, userId, name_tv);
        }
    }

    /***
     * 设置消息列表群聊名称。
     */
    public static void setMsgGroupName(final Context mContext, final String userId, final TextView name_tv) {
        List<UserMsgInfoBean> contactBeanLists = new ArrayList<>();
        // Group ids share the userinfo_id column, and on a miss UserUtils.setGroupChatName fills
        // the view.
        contactBeanLists = DataSupport.select("userinfo_name").where("userinfo_id = ?", userId).find(UserMsgInfoBean.class);
        if (contactBeanLists.size() > 0) {
            name_tv.setText(contactBeanLists.get(0).userinfo_name);
        }  else {
            UserUtils.setGroupChatName(mContext, userId, name_tv);
        }
    }

    /**
     * 根据用户id更新数据库联系人信息
     */
    public static void updateUserInfo(UserMsgInfoBean msgInfoBean) {
        // A null bean is ignored.
        if (msgInfoBean == null) return;
        List<UserMsgInfoBean> contactBeanLists = new ArrayList<>();
        // The row must already exist; an id not in the table causes no write.
        contactBeanLists = DataSupport.select("userinfo_photo", "userinfo_name").where("userinfo_id = ?", msgInfoBean.userinfo_id).find(UserMsgInfoBean.class);
        if (contactBeanLists.size() > 0) {
            ContentValues values = new ContentValues();
            // The photo is always written, even when empty, while the name is written only when
            // non-empty, so an empty name keeps the stored one.
            values.put("userinfo_photo", msgInfoBean.userinfo_photo);
            if (!TextUtils.isEmpty(msgInfoBean.userinfo_name)) {
                values.put("userinfo_name", msgInfoBean.userinfo_name);
            }
            DataSupport.updateAll(UserMsgInfoBean.class, values, "userinfo_id = ?", msgInfoBean.userinfo_id);
        }
    }

    /**
     * 根据用户id查询联系人
     */
    public static UserMsgInfoBean findOne(String userId){
        // Returns the first matching row, or null when there is none.
        List<UserMsgInfoBean> userMsgInfoBeans = DataSupport.where("userinfo_id = ? ",userId).find(UserMsgInfoBean.class);
        if(userMsgInfoBeans==null||userMsgInfoBeans.size()==0){
            return null;
        }else {
            return userMsgInfoBeans.get(0);
        }
    }

    /**
     * 更新群聊头像
     *
     * @param group_id 群聊id
     * @param group_member_size 群聊人数给多少
     */
    public static void updateGroupPhoto(final String group_id, final TextView group_member_size) {
        // An empty group id sends no request.
        if (TextUtils.isEmpty(group_id)) return;
        HttpHelper.createApi().getGroupInfo(group_id)
                .map(new BaseFunc<GroupInfo>())
                .compose(RxSchedulers.<GroupInfo>io_main())
                .subscribe(new RxSubscriber<GroupInfo>() {
                    @Override
                    public void _onNext(GroupInfo groupInfo) {
                        if (groupInfo == null) return;
                        if (groupInfo.getRes_code() == 200) {
                            // A missing groupinfo stops here, so neither the view nor either table
                            // is touched.
                            if (groupInfo.getGroupinfo() == null) return;
                            if (group_member_size != null) {
                                group_member_size.setVisibility(View.VISIBLE);
                                // Shows the member count in full-width parentheses, e.g. three
                                // members give "（3）".
                                group_member_size.setText("（" + groupInfo.getGroupinfo().getMember().size() + "）");
                            }
                            // Only non-empty photo and name are put, so empty server fields keep
                            // the stored values.
                            ContentValues values = new ContentValues();
                            if (!TextUtils.isEmpty(groupInfo.getGroupinfo().photo)) {
                                values.put("userinfo_photo", groupInfo.getGroupinfo().photo);
                            }
                            if (!TextUtils.isEmpty(groupInfo.getGroupinfo().getName())) {
                                values.put("userinfo_name", groupInfo.getGroupinfo().getName());
                            }
                            // Updates the UserMsgInfoBean row keyed by the group id, if there is
                            // one.
                            DataSupport.updateAll(UserMsgInfoBean.class, values, "userinfo_id = ?", group_id);

                            List<GroupInfoBean> contactBeanLists = new ArrayList<>();
                            // The GroupInfoBean row only gets a new photo, and only when the
                            // server sent a non-empty one.
                            contactBeanLists = DataSupport.where("group_id = ?", group_id).find(GroupInfoBean.class);
                            if (contactBeanLists.size() > 0) {
                                ContentValues groupDb = new ContentValues();
                                if (!TextUtils.isEmpty(groupInfo.getGroupinfo().photo)) {
                                    groupDb.put("photo", groupInfo.getGroupinfo().photo);
                                    DataSupport.updateAll(GroupInfoBean.class, groupDb, "group_id = ?", group_id);
                                }
                            }
                        }
                    }

                    @Override
                    public void _onError(String message) {

                    }
                });

    }

    /**
     * 设置群成员头像和昵称，先从本地数据库加载，没有则从网络获取
     */
    public static void setGroupUserMsg(final Context mContext, final String memberId, final ImageView mem_header, final TextView mem_name, final String group_id) {
        List<GroupUserInfo> contactBeanLists = new ArrayList<>();
        // A local row must match both the member and the group, since one user has separate
        // nickname rows per group.
        contactBeanLists = DataSupport.where("memeber_id = ? and group_id = ?", memberId, group_id).find(GroupUserInfo.class);
        if (contactBeanLists.size() > 0) {
            GlideUtils.withNormal(mContext, contactBeanLists.get(0).user_photo, mem_header);
            // The group nickname wins, and the user nickname is used when it is empty.
            if (TextUtils.isEmpty(contactBeanLists.get(0).group_nickname)) {
                mem_name.setText(contactBeanLists.get(0).user_nickname);
            } else {
                mem_name.setText(contactBeanLists.get(0).group_nickname);
            }
        } else {
            mem_header.setImageResource(R.drawable.defaut_pic);
            // With no local row the whole group is fetched and the member is picked out of its
            // user list.
            msgPageGroupInfo(mContext, group_id, mem_header, mem_name, memberId);
        }
    }

    /**
     * 更新群内成员数据库
     */
    public static void updateGroupNickName(String memberId, String group_id, String group_nickname) {
        List<GroupUserInfo> contactBeanLists = new ArrayList<>();
        // The row must already exist; an unknown member and group pair causes no write.
        contactBeanLists = DataSupport.where("memeber_id = ? and group_id = ?", memberId, group_id).find(GroupUserInfo.class);
        if (contactBeanLists.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("group_nickname", group_nickname);
            DataSupport.updateAll(GroupUserInfo.class, values, "memeber_id = ? and group_id =  ?", memberId, group_id);
        }
    }

    /**
     * 查询群聊详情，设置群成员昵称和头像
     */
    public static void msgPageGroupInfo(final Context mContext, final String group_id, final ImageView mem_header, final TextView username_tv, final String username) {
        // A null name or avatar view sends no request.
        if (username_tv == null || mem_header == null) return;
        HttpHelper.createApi().getGroupInfo(group_id)
                .map(new BaseFunc<GroupInfo>())
                .compose(RxSchedulers.<GroupInfo>io_main())
                .subscribe(new RxSubscriber<GroupInfo>() {
                    @Override
                    public void _onNext(GroupInfo data) {
                        if (data == null) return;
                        if (data.getRes_code() == 200) {
                            // Scans the whole user list comparing each _id with the member id, so
                            // if several entries match the last one sets the views.
                            for (int i = 0; i < data.getGroupinfo().getUserinfo().size(); i++) {
                                if (username.equals(data.getGroupinfo().getUserinfo().get(i)._id)) {
                                    String name = TextUtils.isEmpty(data.getGroupinfo().getUserinfo().get(i).group_nickname)
                                            ? data.getGroupinfo().getUserinfo().get(i).user_nickname : data.getGroupinfo().getUserinfo().get(i).group_nickname;
                                    username_tv.setText(name);
                                    // An empty photo URL falls back to the default avatar instead
                                    // of loading nothing.
                                    if (!TextUtils.isEmpty(data.getGroupinfo().getUserinfo().get(i).user_photo)) {
                                        GlideUtils.withNormal(mContext, data.getGroupinfo().getUserinfo().get(i).user_photo, mem_header);
                                    } else {
                                        mem_header.setImageResource(R.drawable.defaut_pic);
                                    }
                                }

                            }
                        } else {
                            // A non-200 reply, like a failed request, shows the placeholder name
                            // "昵称" and the default avatar.
                            username_tv.setText("昵称");
                            mem_header.setImageResource(R.drawable.defaut_pic);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        username_tv.setText("昵称");
                        mem_header.setImageResource(R.drawable.defaut_pic);
                    }
                });
    }

    /**
     * 更新群聊名称
     */
    public static void updateGroupName(String newName, String toChatUid) {
        // An empty name or id does nothing, so a blank name never overwrites the stored one.
        if (TextUtils.isEmpty(newName) || TextUtils.isEmpty(toChatUid)) return;
        List<UserMsgInfoBean> contactBeanLists = new ArrayList<>();
        contactBeanLists = DataSupport.where("userinfo_id = ?", toChatUid).find(UserMsgInfoBean.class);
        // Only an existing row is renamed; groups not yet in the table are left out.
        if (contactBeanLists.size() > 0) {//更新最近聊天的用户信息
            ContentValues values = new ContentValues();
            values.put("userinfo_name", newName);
            DataSupport.updateAll(UserMsgInfoBean.class, values, "userinfo_id = ?", toChatUid);
        }
    }

    /**
     * 更新群名称
     */
    public static void saveGroupInfo(String groupName, String group_id) {
        // Same rule as updateGroupName: both values must be non-empty and only an existing
        // UserMsgInfoBean row keyed by the group id is renamed.
        if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(group_id)) return;
        List<UserMsgInfoBean> contactBeanLists = new ArrayList<>();
        contactBeanLists = DataSupport.where("userinfo_id = ?", group_id).find(UserMsgInfoBean.class);
        if (contactBeanLists.size() > 0) {//更新最近聊天的用户信息
            ContentValues values = new ContentValues();
            values.put("userinfo_name", groupName);
            DataSupport.updateAll(UserMsgInfoBean.class, values, "userinfo_id = ?", group_id);
        }
    }

}
