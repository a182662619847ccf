/*
 * Keeps the local LitePal (DataSupport) copy of the signed-in account's groups and their members
 * in step with the server, and reads that copy to drive chat screens. Most paths request group
 * detail through HttpHelper's getGroupInfo, handle the result in an RxSubscriber, and then do the
 * database writes on a separate thread or executor. saveUserInfo is the shared last step: it
 * builds one GroupUserInfo row per member, the comma-joined member names and the index letter, and
 * then saves a GroupInfoBean. Group rows are keyed by group_id plus user_id, where user_id is the
 * "USER_ID" string stored in SPUtil. The update and delete helpers rewrite or remove those rows,
 * and dealGroupSet and dealGroupSendFail only read them.
 */
package com.yc.qiyeneiwai.helper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.group.GroupListActivity;
import com.yc.qiyeneiwai.adapter.MessageAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.bean.MsgGroupChatReadBean;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.bean.group.GroupUserInfo;
import com.yc.qiyeneiwai.fragment.MessageListFragment;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.crud.DataSupport;

/**
 * 群组存数据库
 */
public final class GroupDbHelper {
    /** Group rows are written one at a time (saveUserInfo). */
    private static final ExecutorService SAVES = Executors.newSingleThreadExecutor();
    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private GroupDbHelper() {

    }
    /**
     * Fetches the full group list only when the account has no cached group rows at all. If even
     * one row exists, no request is made, so groups that are only on the server are not pulled in
     * by this path.
     */
    public static void insertGroupInfo(final Context context, final String uid) {

        // A new single-thread executor is made for each call, so the row count query runs inside
        // the task rather than on the calling thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                List<GroupInfoBean> list = DataSupport.where( "user_id = ?",uid).find(GroupInfoBean.class);
                if (list.size() == 0) {
                    // The from argument is passed as "" and the call then goes through the same
                    // list request as any other caller.
                    getGroupInfo(context,"");
                }
            }
        });
        // shutdown lets the task that was already submitted finish and lets the executor's thread
        // end; nothing more can be submitted to it.
        executor.shutdown();
    }
    /**
     * Requests the group list for the stored account id and passes each group to saveUserInfo. It
     * returns without a request when context is null or no USER_ID is stored. Request errors reach
     * an empty _onError, so a failure stores nothing and is not reported.
     */
    public static void getGroupInfo(final Context context, String from) {

        if (context == null) {
            return;
        }
        final String uid = SPUtil.getString(context, "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        HttpHelper.createApi().getGroupList(uid).map(new BaseFunc<GroupListActivity.GroupBean>()).compose(RxSchedulers.<GroupListActivity.GroupBean>io_main()).subscribe(new RxSubscriber<GroupListActivity.GroupBean>() {
            @Override
            public void _onNext(final GroupListActivity.GroupBean groupBean) {
                // A null body or a null grouplist returns before res_code is read. Any res_code
                // other than 200, or an empty list, also ends here without writing anything.
                if (groupBean == null || groupBean.grouplist == null) {
                    return;
                }
                if (groupBean.res_code == 200) {
                    if (groupBean.grouplist.size() > 0) {
                        // Copying the fields runs on a new thread, and each group then starts its
                        // own detail request in saveUserInfo. For example, 3 groups cost 1 list
                        // request plus 3 detail requests, and each group is saved only when its
                        // own detail request succeeds.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < groupBean.grouplist.size(); i++) {
                                    GroupInfoBean groupInfoBean = new GroupInfoBean();
                                    groupInfoBean.desc = groupBean.grouplist.get(i).desc;
                                    groupInfoBean.group_id = groupBean.grouplist.get(i).group_id;
                                    groupInfoBean.hex_create_time = groupBean.grouplist.get(i).hex_create_time;
                                    groupInfoBean.uid = groupBean.grouplist.get(i).uid;
                                    groupInfoBean.hex_update_time = groupBean.grouplist.get(i).hex_update_time;
                                    groupInfoBean.photo = groupBean.grouplist.get(i).photo;
                                    groupInfoBean.status = groupBean.grouplist.get(i).status;
                                    // user_id is the signed-in account, not the group's uid field.
                                    // findOne, getAllGroup and delOne all filter on it, so it must
                                    // match SPUtil's USER_ID.
                                    groupInfoBean.user_id = uid;
                                    groupInfoBean.update_id = groupBean.grouplist.get(i).update_id;
                                    groupInfoBean.update_time = groupBean.grouplist.get(i).update_time;
                                    groupInfoBean.member = groupBean.grouplist.get(i).member;
                                    // The name is not copied from the list entry; saveUserInfo
                                    // sets it from the detail response, along with members, letter
                                    // and memberSize.
                                    saveUserInfo(groupBean.grouplist.get(i).group_id, groupInfoBean);

                                }
                            }
                        }).start();

                    }
                }

            }

            @Override
            public void _onError(String message) {

            }
        });
    }
    /**
     * Requests one group's detail, copies its fields into a new bean and passes the bean to
     * saveUserInfo, which requests the same detail again before saving. The context is read only
     * for USER_ID, and only inside the worker thread.
     */
    public static void saveGroupInfo(final String group_id, final Context context) {
        HttpHelper.createApi().getGroupInfo(group_id).map(new BaseFunc<GroupInfo>()).compose(RxSchedulers.<GroupInfo>io_main()).subscribe(new RxSubscriber<GroupInfo>() {
            @Override
            public void _onNext(final GroupInfo groupInfo) {
                if (groupInfo == null) {
                    return;
                }
                if (groupInfo.getRes_code() == 200) {
                    // A null member list means nothing is saved for this group, even though the
                    // other fields arrived.
                    if (groupInfo.getGroupinfo().getUserinfo() == null) {
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GroupInfoBean groupInfoBean = new GroupInfoBean();
                            groupInfoBean.desc = groupInfo.getGroupinfo().getDesc();
                            groupInfoBean.group_id = groupInfo.getGroupinfo().getGroup_id();
                            groupInfoBean.hex_create_time = groupInfo.getGroupinfo().getHex_create_time();
                            groupInfoBean.uid = groupInfo.getGroupinfo().getUid();
                            groupInfoBean.hex_update_time = groupInfo.getGroupinfo().getHex_update_time();
                            groupInfoBean.photo = groupInfo.getGroupinfo().photo;
                            groupInfoBean.status = groupInfo.getGroupinfo().getStatus();
                            groupInfoBean.user_id = SPUtil.getString(context, "USER_ID", "");
                            groupInfoBean.update_time = groupInfo.getGroupinfo().update_time;
                            groupInfoBean.member = groupInfo.getGroupinfo().getMember();
                            // saveUserInfo overwrites this name with the name from its own
                            // response, so the value set here lasts only until that second reply.
                            groupInfoBean.name = groupInfo.getGroupinfo().getName();

                            saveUserInfo(groupInfoBean.group_id, groupInfoBean);

                        }
                    }).start();

                }
            }

            @Override
            public void _onError(String message) {
            }
        });
    }
    /**
     * Stores a freshly created group and then leaves the create screen. The work runs in this
     * order: a UserMsgInfoBean row carrying the group name and id, one GroupUserInfo row per
     * member, and the GroupInfoBean. After that, on the UI thread, it posts the admin message,
     * opens the chat, finishes the activity and uploads the photos. It returns at once when
     * context is null.
     */
    public static void saveCreatGroupData(final GroupInfo groupInfo, final ExpandBaseAcivity context, final String groupName, final StringBuilder adminContent, final String[] photos) {
        if (context == null) {
            return;
        }
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                UserMsgInfoBean userMsgInfoBean = new UserMsgInfoBean();
                userMsgInfoBean.userinfo_name = groupName;//userinfo name字段用来保存group name
                userMsgInfoBean.userinfo_id = groupInfo.getGroupinfo().getGroup_id();
                // The photo starts empty; updateMsgListGroupPhoto later fills userinfo_photo by
                // matching userinfo_id against the group id.
                userMsgInfoBean.userinfo_photo = "";
                userMsgInfoBean.save();
                GroupInfoBean groupInfoBean = new GroupInfoBean();
                groupInfoBean.desc = groupInfo.getGroupinfo().getDesc();
                groupInfoBean.group_id = groupInfo.getGroupinfo().getGroup_id();
                groupInfoBean.hex_create_time = groupInfo.getGroupinfo().getHex_create_time();
                groupInfoBean.uid = groupInfo.getGroupinfo().getUid();
                groupInfoBean.hex_update_time = groupInfo.getGroupinfo().getHex_update_time();
                groupInfoBean.photo = groupInfo.getGroupinfo().photo;
                groupInfoBean.status = groupInfo.getGroupinfo().getStatus();
                groupInfoBean.user_id = SPUtil.getString(context, "USER_ID", "");
                groupInfoBean.update_time = groupInfo.getGroupinfo().update_time;
                groupInfoBean.member = groupInfo.getGroupinfo().getMember();
                groupInfoBean.name = groupInfo.getGroupinfo().getName();
                // Here the letter comes from the group name only, with none of the membersName or
                // "#" fallback that saveUserInfo applies.
                groupInfoBean.letter = HanziToPinyin.getLetter(groupInfoBean.name);
                StringBuilder groupMemberName = new StringBuilder();
                for (int i = 0; i < groupInfo.getGroupinfo().getUserinfo().size(); i++) {
                    UserUtils.CompanyInfoBean.MemberBean memberBean = groupInfo.getGroupinfo().getUserinfo().get(i);
                    if (memberBean != null) {
                        GroupUserInfo userInfo = new GroupUserInfo();
                        userInfo.memeber_id = memberBean._id;
                        userInfo.area_id = memberBean.area_id;
                        userInfo.area_name = memberBean.area_name;
                        userInfo.user_nickname = memberBean.user_nickname;

                        // The comma is left off after the last entry. For example, nicknames A, B
                        // and C give "A,B,C".
                        if (i == groupInfo.getGroupinfo().getUserinfo().size() - 1) {
                            groupMemberName.append(memberBean.user_nickname);
                        } else {
                            groupMemberName.append(memberBean.user_nickname);
                            groupMemberName.append(",");
                        }
                        userInfo.user_phone = memberBean.user_phone;
                        userInfo.user_sex = memberBean.user_sex;
                        userInfo.user_date = memberBean.user_date;
                        userInfo.user_academy = memberBean.user_academy;
                        userInfo.user_major = memberBean.user_major;
                        userInfo.user_company = memberBean.user_company;
                        userInfo.user_teacher = memberBean.user_teacher;
                        userInfo.province_name = memberBean.province_name;
                        userInfo.city_name = memberBean.city_name;
                        userInfo.province_id = memberBean.province_id;
                        userInfo.city_id = memberBean.city_id;
                        userInfo.hex_create_time = memberBean.hex_create_time;
                        userInfo.hex_update_time = memberBean.hex_update_time;
                        userInfo.user_photo = memberBean.user_photo;
                        userInfo.user_role = memberBean.user_role;
                        userInfo.cid = memberBean.cid;
                        userInfo.did = memberBean.did;
                        userInfo.group_id = groupInfo.getGroupinfo().getGroup_id();
                        userInfo.dname = memberBean.dname;
                        userInfo.invitationcode = memberBean.invitationcode;
                        userInfo.group_nickname = memberBean.group_nickname;
                        userInfo.code = memberBean.code;
                        userInfo.save();

                    }

                }
                // memberSize is the size of the list, null entries included, so it can be larger
                // than the number of GroupUserInfo rows saved above.
                groupInfoBean.memberSize = groupInfo.getGroupinfo().getUserinfo().size();
                groupInfoBean.membersName = groupMemberName.toString();
                // Within this task the member rows are written before the group row, so a later
                // read that finds the group also finds its members.
                groupInfoBean.save();

                // runOnUiThread posts the screen work only after every save above has returned, so
                // ChatActivity opens with the group row already present.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //保存管理员说的话到本地,显示出来
                        OosHelper.sendAdmin(context, groupInfo.getGroupinfo().getGroup_id(), adminContent.toString());
                        // The new chat is opened with the created group id as its target, chat
                        // type 2 and from set to "creat".
                        Intent it = new Intent(context, ChatActivity.class);
                        it.putExtra("groupId", groupInfo.getGroupinfo().getGroup_id());
                        it.putExtra("chatType", 2);
                        it.putExtra("from", "creat");
                        context.startActivity(it);
                        // setResult comes before finish so that the activity that started group
                        // creation receives RESULT_OK.
                        context.setResult(Activity.RESULT_OK);
                        context.showToastShort("创建成功");
                        context.dismissLoadingDialog();
                        context.finish();
                        //保存头像
                        OosHelper.setPhotoToOos(context, photos, groupInfo.getGroupinfo().getGroup_id());
                    }
                });

            }
        });
        // shutdown lets the one submitted task run to its end and then lets the thread stop.
        executor.shutdown();

    }
    /**
     * Second stage of a group save: fetches the group detail and fills name, letter, memberSize
     * and membersName before the bean is written. The bean is saved only if this request succeeds
     * with res_code 200 and a non-null userinfo list and the user has no row of the group yet; on
     * error nothing is stored and no caller is told. An open chat of the group re-checks its 设置.
     */
    private static void saveUserInfo(final String group_id, final GroupInfoBean groupInfoBean) {
        // The bean passed in is saved only from inside this response handler. A failed request
        // leaves it unsaved, and callers are not told.
        HttpHelper.createApi().getGroupInfo(group_id).map(new BaseFunc<GroupInfo>()).compose(RxSchedulers.<GroupInfo>io_main()).subscribe(new RxSubscriber<GroupInfo>() {
            @Override
            public void _onNext(final GroupInfo groupInfo) {
                if (groupInfo == null) {
                    return;
                }
                if (groupInfo.getRes_code() == 200) {
                    // A null member list stops here, before the duplicate check, so no partial row
                    // is written.
                    if (groupInfo.getGroupinfo().getUserinfo() == null) {
                        return;
                    }
                    SAVES.execute(new Runnable() {
                        @Override
                        public void run() {
                            // one save at a time: a group that the sign-in list or another of its
                            // messages stored meanwhile is kept once
                            if (findOne(group_id, groupInfoBean.user_id) != null) {
                                return;
                            }
                            // The name is always taken from this detail response, replacing any
                            // name the caller set.
                            groupInfoBean.name = groupInfo.getGroupinfo().getName();
                            StringBuilder groupMemberName = new StringBuilder();
                            for (int i = 0; i < groupInfo.getGroupinfo().getUserinfo().size(); i++) {
                                UserUtils.CompanyInfoBean.MemberBean memberBean = groupInfo.getGroupinfo().getUserinfo().get(i);
                                if (memberBean != null) {

                                    GroupUserInfo userInfo = new GroupUserInfo();
                                    userInfo.memeber_id = memberBean._id;
                                    userInfo.area_id = memberBean.area_id;
                                    userInfo.area_name = memberBean.area_name;
                                    userInfo.user_nickname = memberBean.user_nickname;
                                    // Nicknames are joined with commas and none after the last
                                    // entry, as in saveCreatGroupData. Two members, Li and Wang,
                                    // give "Li,Wang".
                                    if (i == groupInfo.getGroupinfo().getUserinfo().size() - 1) {
                                        groupMemberName.append(memberBean.user_nickname);
                                    } else {
                                        groupMemberName.append(memberBean.user_nickname);
                                        groupMemberName.append(",");
                                    }
                                    userInfo.user_phone = memberBean.user_phone;
                                    userInfo.user_sex = memberBean.user_sex;
                                    userInfo.user_date = memberBean.user_date;
                                    userInfo.user_academy = memberBean.user_academy;
                                    userInfo.user_major = memberBean.user_major;
                                    userInfo.user_company = memberBean.user_company;
                                    userInfo.user_teacher = memberBean.user_teacher;
                                    userInfo.province_name = memberBean.province_name;
                                    userInfo.city_name = memberBean.city_name;
                                    userInfo.province_id = memberBean.province_id;
                                    userInfo.city_id = memberBean.city_id;
                                    userInfo.hex_create_time = memberBean.hex_create_time;
                                    userInfo.hex_update_time = memberBean.hex_update_time;
                                    userInfo.user_photo = memberBean.user_photo;
                                    userInfo.user_role = memberBean.user_role;
                                    userInfo.cid = memberBean.cid;
                                    userInfo.did = memberBean.did;
                                    // Member rows take the group_id parameter, the same key
                                    // updateGroupMemberName and delOne use to find them.
                                    userInfo.group_id = group_id;
                                    userInfo.dname = memberBean.dname;
                                    userInfo.invitationcode = memberBean.invitationcode;
                                    userInfo.group_nickname = memberBean.group_nickname;
                                    userInfo.code = memberBean.code;
                                    userInfo.save();

                                }

                            }
                            // memberSize counts every list entry, including any null ones skipped
                            // in the loop.
                            groupInfoBean.memberSize = groupInfo.getGroupinfo().getUserinfo().size();
                            groupInfoBean.membersName = groupMemberName.toString();
                            // The letter is chosen in order: the trimmed group name if it is
                            // non-empty, otherwise the trimmed member string, otherwise "#". An
                            // unnamed group with members "Li,Wang" therefore takes getLetter of
                            // "Li,Wang".
                            if (!StringUtils.isEmpty(groupInfoBean.name)) {
                                groupInfoBean.letter = HanziToPinyin.getLetter(StringUtils.trim(groupInfoBean.name));
                            } else if (!StringUtils.isEmpty(groupInfoBean.membersName)) {
                                groupInfoBean.letter = HanziToPinyin.getLetter(StringUtils.trim(groupInfoBean.membersName));
                            } else {
                                // '#' + "" makes the one-character string "#".
                                groupInfoBean.letter = '#' + "";
                            }
                            groupInfoBean.save();
                            // an open chat of the group shows its 设置 now
                            final ChatActivity chat = ChatActivity.activityInstance;
                            // Only a chat whose target id equals this group is refreshed; any
                            // other open chat is left alone.
                            if (chat != null && group_id.equals(chat.getToChatUid())) {
                                chat.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // dealGroupSet queries again for the row just saved, so
                                        // lea_set is made visible on the chat's UI thread.
                                        dealGroupSet(group_id, (LinearLayout) chat.findViewById(R.id.lea_set), chat);
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void _onError(String message) {

            }
        });
    }
    /**
     * Renames every cached row of the group, whatever its user_id, and recomputes the letter from
     * the new name so that sorting follows the rename. It runs on the calling thread and does
     * nothing when either argument is empty or no row of the group exists.
     */
    public static void updateGroupName(final String groupName, final String groupId) {
        if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(groupId)) {
            return;
        }

        // The query only checks that the group exists; its first row also serves as the source of
        // membersName in the letter expression.
        List<GroupInfoBean> allData = DataSupport.where( "group_id = ?", groupId).find(GroupInfoBean.class);
        if (allData.size() > 0) {
            ContentValues values = new ContentValues();
            values.put( "name", groupName);
            values.put( "letter", !StringUtils.isEmpty(groupName) ? HanziToPinyin.getLetter(groupName) : (!StringUtils.isEmpty(allData.get(0).membersName) ? HanziToPinyin.getLetter(allData.get(0).membersName) : ('#' + "")));
            DataSupport.updateAll( GroupInfoBean.class, values,"group_id = ?", groupId);
        }

    }
    /**
     * Returns the cached group rows of one account, queried on the calling thread.
     */
    public static List<GroupInfoBean> getAllGroup(String user_id) {
        List<GroupInfoBean> allData = DataSupport.where( "user_id = ?", user_id).find(GroupInfoBean.class);
        return allData;
    }
    /**
     * Returns null when either id is empty or no row matches. If several rows match, the first one
     * the query returns is used.
     */
    public static GroupInfoBean findOne(String group_id, String user_id) {
        if (StringUtils.isEmpty(group_id) || StringUtils.isEmpty(user_id)) {
            return null;
        }

        List<GroupInfoBean> allData = DataSupport.where( "user_id = ? and group_id= ?", user_id, group_id).find(GroupInfoBean.class);
        if (allData != null && allData.size() != 0) {
            return allData.get(0);
        } else {
            return null;
        }
    }

    public static void saveOne(final GroupInfoBean bean) {
        // This check skips the network request when the group is already cached. saveUserInfo
        // checks again after its request, because a row can appear while the request is in flight.
        GroupInfoBean groupInfoBean = findOne(bean.group_id, bean.user_id);
        if (groupInfoBean == null) {
            saveUserInfo(bean.group_id,bean);

        }
    }
    /**
     * Removes a group for one account: its group row, every member row of that group_id and this
     * account's read records. It returns without deleting anything when findOne finds no group
     * row.
     */
    public static void delOne(String group_id, String user_id) {
        boolean isHave = findOne(group_id, user_id) != null;
        if (!isHave) {
            return;
        }
        DataSupport.deleteAll( GroupInfoBean.class,"group_id = ? and user_id = ?", group_id, user_id);
        // Member rows are filtered on group_id alone, since member rows are not stored per
        // account.
        DataSupport.deleteAll( GroupUserInfo.class,"group_id = ?", group_id);
        DataSupport.deleteAll( MsgGroupChatReadBean.class,"group_id = ? and userId = ?", group_id, user_id);
    }

    /**
     * Shows withCollection when the signed-in account has a row for the group and hides it
     * otherwise. The query runs on the calling thread; saveUserInfo calls this on the chat's UI
     * thread after a save.
     */
    public static void dealGroupSet(String group_id, LinearLayout withCollection, Context context) {
        if (TextUtils.isEmpty(group_id)) {
            return;
        }
        if (withCollection == null) {
            return;
        }
        //此处要判断是群聊还是群组是否被删除了
        List<GroupInfoBean> allData = DataSupport.where( "user_id = ? and group_id= ?", SPUtil.getString(context, "USER_ID", ""), group_id).find(GroupInfoBean.class);
        if (allData != null && allData.size() > 0) {
            //存在,显示
            withCollection.setVisibility(View.VISIBLE);
        } else {
            //不存在或者被解散,隐藏
            withCollection.setVisibility(View.GONE);
        }
    }
    /**
     * Picks the message for a failed group send. A cached group row means the failure is reported
     * as a send and connection failure; no row means the group is reported as missing or
     * dissolved.
     */
    public static void dealGroupSendFail(String group_id, ChatActivity chatActivity) {
        if (TextUtils.isEmpty(group_id)) {
            return;
        }
        //此处要判断是群聊还是群组是否被删除了
        List<GroupInfoBean> allData = DataSupport.where( "user_id = ? and group_id= ?", SPUtil.getString(chatActivity, "USER_ID", ""), group_id).find(GroupInfoBean.class);
        if (allData != null && allData.size() > 0) {
            //存在,提示发送失败
            Toast.makeText(chatActivity, chatActivity.getString(R.string.send_fail) + chatActivity.getString(R.string.connect_failuer_toast), Toast.LENGTH_SHORT).show();
        } else {
            //不存在或者被解散
            chatActivity.showToastShort("群组不存在或被解散");
        }
    }
    /**
     * Removes one member from the cache: their GroupUserInfo row and their read records, then the
     * group's count and names are rebuilt. A member with no cached row changes nothing and
     * triggers no refresh.
     */
    public static void deleteUserFromGroup(final String groupId, final String member, final Context appContext, final MessageAdapter messageAdapter) {

        if (appContext == null) {
            return;
        }
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The lookup must use memeber_id as it is spelled in GroupUserInfo; the delete
                // that follows uses the same filter.
                List<GroupUserInfo> userInfos = DataSupport.where( "group_id = ? and memeber_id = ?", groupId, member).find(GroupUserInfo.class);
                if (userInfos.size() > 0) {
                    //有这个成员，但是被移除了
                    DataSupport.deleteAll( GroupUserInfo.class,"group_id = ? and memeber_id = ?", groupId, member);
                    DataSupport.deleteAll( MsgGroupChatReadBean.class,   "group_id = ? and userId = ?", groupId, member);
                    // This runs in the same task after both deletes, so the rebuild counts only
                    // the members that remain.
                    updateGroupMemberName(groupId, appContext, messageAdapter);
                }
            }
        });
        executor.shutdown();

    }

    /**
     * Rebuilds memberSize and membersName from the GroupUserInfo rows that remain. For example, 4
     * rows with one removed leaves 3, stored as "A,B,C". If the account has no row for the group,
     * or no member rows remain, nothing is written and the adapter is not refreshed.
     */
    private static void updateGroupMemberName(String groupId, Context appContext, MessageAdapter messageAdapter) {

        String userId = SPUtil.getString(appContext, "USER_ID", "");
        List<GroupInfoBean> allData = DataSupport.where( "group_id = ? and user_id = ?", groupId, userId).find(GroupInfoBean.class);
        if (allData.size() > 0) {
            List<GroupUserInfo> userInfos = DataSupport.where(  "group_id = ?", groupId).find(GroupUserInfo.class);
            if (userInfos.size() > 0) {
                ContentValues values = new ContentValues();
                values.put( "memberSize", userInfos.size());
                StringBuilder groupMemberName = new StringBuilder();
                for (int i = 0; i < userInfos.size(); i++) {
                    if (i == userInfos.size() - 1) {
                        groupMemberName.append(userInfos.get(i).user_nickname);
                    } else {
                        groupMemberName.append(userInfos.get(i).user_nickname);
                        groupMemberName.append(",");
                    }
                }
                values.put( "membersName", groupMemberName.toString());
                // Only this account's row of the group is updated, even though the member rows are
                // shared by group_id.
                DataSupport.updateAll( GroupInfoBean.class, values,"group_id = ? and user_id = ?", groupId, userId);
                if (messageAdapter != null) {
                    messageAdapter.refresh();
                }
            }
        }

    }
    /**
     * Refreshes a group the account already has cached, after a membership change. It requests the
     * detail, updates memberSize, member and membersName on that row, and adds GroupUserInfo rows
     * for members not yet stored. Cached members missing from the reply are neither removed nor
     * updated.
     */
    public static void updateGroupInfoFromAddFriend(final String group_id, final Context context) {
        if (context == null || TextUtils.isEmpty(group_id)) {
            return;
        }
        final String uid = SPUtil.getString(context, "USER_ID", "");
        // The existence query runs on the calling thread before any request; a group that is not
        // cached is never fetched here.
        List<GroupInfoBean> allData = DataSupport.where( "group_id = ? and user_id = ?", group_id, uid).find(GroupInfoBean.class);
        if (allData.size() > 0) {
            //存在这个群
            HttpHelper.createApi().getGroupInfo(group_id).map(new BaseFunc<GroupInfo>()).compose(RxSchedulers.<GroupInfo>io_main()).subscribe(new RxSubscriber<GroupInfo>() {
                @Override
                public void _onNext(final GroupInfo groupInfo) {
                    if (groupInfo == null) {
                        return;
                    }
                    if (groupInfo.getRes_code() == 200) {
                        if (groupInfo.getGroupinfo().getUserinfo() == null) {
                            return;
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                StringBuilder groupMemberName = new StringBuilder();
                                for (int i = 0; i < groupInfo.getGroupinfo().getUserinfo().size(); i++) {
                                    UserUtils.CompanyInfoBean.MemberBean memberBean = groupInfo.getGroupinfo().getUserinfo().get(i);
                                    if (memberBean != null) {
                                        if (i == groupInfo.getGroupinfo().getUserinfo().size() - 1) {
                                            groupMemberName.append(memberBean.user_nickname);
                                        } else {
                                            groupMemberName.append(memberBean.user_nickname);
                                            groupMemberName.append(",");
                                        }

                                    }

                                }
                                // A new bean carrying only these three values is the template for
                                // updateAll, which applies them to the matching group and account
                                // row.
                                GroupInfoBean groupInfoBean = new GroupInfoBean();
                                groupInfoBean.memberSize = groupInfo.getGroupinfo().getUserinfo().size();
                                groupInfoBean.member = groupInfo.getGroupinfo().getMember();
                                groupInfoBean.membersName = groupMemberName.toString();

                                groupInfoBean.updateAll( "group_id = ? and user_id = ?", group_id, uid);
                                for (int i = 0; i < groupInfo.getGroupinfo().getUserinfo().size(); i++) {
                                    UserUtils.CompanyInfoBean.MemberBean memberBean = groupInfo.getGroupinfo().getUserinfo().get(i);
                                    if (memberBean != null) {

                                        // The check on group_id and memeber_id keeps a member who
                                        // is already stored from getting a second row.
                                        List<GroupUserInfo> userInfos = DataSupport.where( "group_id = ? and memeber_id = ?", group_id, memberBean._id).find(GroupUserInfo.class);
                                        if (userInfos.size() <= 0) {
                                            GroupUserInfo userInfo = new GroupUserInfo();
                                            userInfo.memeber_id = memberBean._id;
                                            userInfo.area_id = memberBean.area_id;
                                            userInfo.area_name = memberBean.area_name;
                                            userInfo.user_nickname = memberBean.user_nickname;

                                            userInfo.user_phone = memberBean.user_phone;
                                            userInfo.user_sex = memberBean.user_sex;
                                            userInfo.user_date = memberBean.user_date;
                                            userInfo.user_academy = memberBean.user_academy;
                                            userInfo.user_major = memberBean.user_major;
                                            userInfo.user_company = memberBean.user_company;
                                            userInfo.user_teacher = memberBean.user_teacher;
                                            userInfo.province_name = memberBean.province_name;
                                            userInfo.city_name = memberBean.city_name;
                                            userInfo.province_id = memberBean.province_id;
                                            userInfo.city_id = memberBean.city_id;
                                            userInfo.hex_create_time = memberBean.hex_create_time;
                                            userInfo.hex_update_time = memberBean.hex_update_time;
                                            userInfo.user_photo = memberBean.user_photo;
                                            userInfo.user_role = memberBean.user_role;
                                            userInfo.cid = memberBean.cid;
                                            userInfo.did = memberBean.did;
                                            userInfo.group_id = group_id;
                                            userInfo.dname = memberBean.dname;
                                            userInfo.invitationcode = memberBean.invitationcode;
                                            userInfo.group_nickname = memberBean.group_nickname;
                                            userInfo.code = memberBean.code;
                                            userInfo.save();



                                        }
                                    }

                                }
                            }
                        }).start();

                    }
                }

                @Override
                public void _onError(String message) {

                }
            });
        }
    }
    /**
     * Sends the photos of up to the first 9 members, with the group id, to
     * OosHelper.setPhotoToOos. For example, 12 members give 9 photos and 4 members give 4.
     */
    public static void updateGroupPhoto(final String groupId, final Context appContext) {

        if (TextUtils.isEmpty(groupId) || appContext == null) {
            return;
        }
        HttpHelper.createApi().getGroupInfo(groupId).map(new BaseFunc<GroupInfo>()).compose(RxSchedulers.<GroupInfo>io_main()).subscribe(new RxSubscriber<GroupInfo>() {
            @Override
            public void _onNext(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    return;
                }

                if (groupInfo.getRes_code() == 200) {
                    if (groupInfo.getGroupinfo().getUserinfo() == null) {
                        return;
                    }
                    String[] photos;
                    List<String> userphoto = new ArrayList<>();
                    // The i < 9 condition caps the list at nine entries whatever the group size;
                    // entries are taken in server order.
                    for (int i = 0; i < groupInfo.getGroupinfo().getUserinfo().size() && i < 9; i++) {
                        UserUtils.CompanyInfoBean.MemberBean memberBean = groupInfo.getGroupinfo().getUserinfo().get(i);
                        userphoto.add(memberBean.user_photo);
                    }
                    photos = userphoto.toArray(new String[userphoto.size()]);
                    OosHelper.setPhotoToOos(appContext, photos, groupId);
                }

            }

            @Override
            public void _onError(String message) {

            }
        });
    }
    /**
     * Copies the group's server photo into both caches and refreshes the message list. It writes
     * the UserMsgInfoBean row whose userinfo_id is the group id, and every GroupInfoBean row of
     * that group_id. An empty photo changes nothing and skips the refresh.
     */
    public static void updateMsgListGroupPhoto(final String groupId, final MessageListFragment messageListFragment) {
        if (TextUtils.isEmpty(groupId) || messageListFragment == null) {
            return;
        }
        HttpHelper.createApi().getGroupInfo(groupId).map(new BaseFunc<GroupInfo>()).compose(RxSchedulers.<GroupInfo>io_main()).subscribe(new RxSubscriber<GroupInfo>() {
            @Override
            public void _onNext(GroupInfo groupInfo) {
                if (groupInfo == null) {
                    return;
                }

                if (groupInfo.getRes_code() == 200) {
                    String userphoto = groupInfo.getGroupinfo().photo;

                    if (!TextUtils.isEmpty(userphoto)) {
                        ContentValues values = new ContentValues();
                        values.put( "userinfo_photo", userphoto);
                        // Group entries in UserMsgInfoBean are keyed by putting the group id in
                        // userinfo_id, as saveCreatGroupData stores them.
                        DataSupport.updateAll( UserMsgInfoBean.class, values,"userinfo_id = ?", groupId);

                        // The existence query only decides whether the group update runs;
                        // refreshAll is called either way once a photo is present.
                        List<GroupInfoBean> allData = DataSupport.where( "group_id = ?", groupId).find(GroupInfoBean.class);
                        if (allData.size() > 0) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put( "photo", userphoto);
                            DataSupport.updateAll( GroupInfoBean.class, contentValues,"group_id = ?", groupId);
                        }
                        messageListFragment.refreshAll();
                    }


                }

            }

            @Override
            public void _onError(String message) {

            }
        });
    }
}
