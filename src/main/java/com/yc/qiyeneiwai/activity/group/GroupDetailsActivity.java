/*
 * Settings screen for one Hyphenate group chat. On every resume it loads the group from the app
 * server, then fills the name, notice, member count, the current user's nickname and a strip of at
 * most four avatars. It also asks the Hyphenate server for the owner and block flag to decide
 * which buttons and switch icons show. Each row starts another screen with a request code, and
 * onActivityResult turns those results into a result code for the caller before closing. Exiting
 * and dissolving ask the app server first; only on res_code 200 does a background thread make the
 * blocking Hyphenate calls and delete local LitePal rows.
 */
package com.yc.qiyeneiwai.activity.group;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.CardActivity;
import com.yc.qiyeneiwai.activity.SelectBackgroundActivity;
import com.yc.qiyeneiwai.activity.UpdateNicknameActivity;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.chat.FindMessageActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.BloackBean;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.bean.MsgGroupChatReadBean;
import com.yc.qiyeneiwai.bean.UserMsgInfoBean;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.bean.group.GroupUserInfo;
import com.yc.qiyeneiwai.helper.ClearMsgHelper;
import com.yc.qiyeneiwai.helper.ExitDialogHelper;
import com.yc.qiyeneiwai.helper.GroupDbHelper;
import com.yc.qiyeneiwai.helper.TopExtFieldHelper;
import com.yc.qiyeneiwai.helper.UserDbHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.ClusterQuery;
import org.litepal.crud.DataSupport;

/**
 * Handles clicks for every settings row and button, and item clicks for the avatar strip. initView
 * binds views and listeners once; initData runs on each resume and rebuilds the member lists and
 * texts from the server.
 */
public class GroupDetailsActivity extends ExpandBaseAcivity implements View.OnClickListener, BaseAdapter.OnItemClickListener {
    /**
     * Replaced by each getGroupInfo response before its res_code is checked, so it can hold a null
     * or non-200 result. The rename, QR card, add, delete and notice handlers read it, and
     * exitGroup returns early while it is null.
     */
    private GroupInfo groupInfo;
    // 群组成员
    private List<UserUtils.CompanyInfoBean.MemberBean> realMembers = new ArrayList<>();
    private RecyclerView recMembers;
    private MembersAdapter membersAdapter;
    private Button exitBtn;
    private Button deleteBtn;
    private LinearLayout lea_group_mem, lea_clearmsg, lea_changebac, lea_findmsg, lea_erweima;
    private TextView tv_mem_num, tv_groupname, tv_nickname;
    private CheckBox cbIstop;
    /**
     * Together with iv_switch_block_groupmsg this forms a two-image switch. Every place that sets
     * one sets the other to the opposite visibility. A visible block image means messages are
     * blocked.
     */
    private ImageView iv_switch_unblock_groupmsg;
    private ImageView iv_switch_block_groupmsg;
    private ImageView img_add, img_delete;
    private RelativeLayout rl_switch_block_groupmsg;

    /**
     * Starts as the locally cached EMGroup from initView. updateGroup replaces it with the server
     * copy on a background thread and then reads it on the UI thread.
     */
    private EMGroup group;
    /**
     * Fetched in initView before the empty-groupId check. Only the pin toggle uses it, to set or
     * clear the "top" ext field.
     */
    private EMConversation conversation;
    /**
     * uid comes from the USER_ID preference. groupId comes from the launching intent's "groupId"
     * extra and keys every server, Hyphenate and database call here.
     */
    private String uid, groupId;
    private LinearLayout leaNotice;
    private TextView tvGroupNotice;
    /**
     * Resolved in initData as the user's group nickname, or the user nickname when that is empty.
     * It is shown in tv_nickname and passed to UpdateNicknameActivity.
     */
    private String nickName;
    /**
     * Only distinctness matters for these request codes. onActivityResult has no case for
     * REQUEST_CODE_EDIT_GROUPNAME or REQUEST_UPDATE_NICKNAME. Changes made there show up through
     * the reload that onResume triggers when this screen comes back.
     */
    private static final int REQUEST_CODE_ADD_USER = 0;
    private static final int REQUEST_CODE_DELETE_MEMBERS = 6;
    private static final int REQUEST_CODE_GROUP_NOTICE = 23;
    private static final int REQUEST_CODE_EDIT_GROUPNAME = 5;
    private static final int REQUEST_SET_BAC_GROUP = 4;
    private static final int REQUEST_CODE_FIND_MESSAGE = 11;
    private static final int REQUEST_UPDATE_NICKNAME = 3;
    private LinearLayout lea_change_group_name, lea_nick_name;
    /**
     * Holds the full member list from the last successful load; realMembers holds at most its
     * first four entries. The member list screen and the delete screen receive this whole list.
     */
    private List<UserUtils.CompanyInfoBean.MemberBean> allMembers = new ArrayList<>();
    private TextView tv_notice_input;

    /**
     * Result code sent back to the caller after members are added or removed.
     */
    public static final int RESULT_CODE_GROUP_NAME = 24;

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case REQUEST_CODE_ADD_USER:// 添加群成员
                    // After members are added the screen closes instead of reloading. The caller
                    // receives RESULT_CODE_GROUP_NAME.
                    setResult(RESULT_CODE_GROUP_NAME);
                    finish();
                    break;
                case REQUEST_CODE_GROUP_NOTICE://修改群公告
                    if (intent != null) {
                        tvGroupNotice.setText("");
                        // Writes the new text into groupInfo so the next GroupNoticeActivity
                        // launch starts from it. An empty notice shows the "not set" placeholder
                        // text. The reload in onResume later overwrites both from the server.
                        groupInfo.getGroupinfo().setDesc(intent.getStringExtra("notice"));
                        tvGroupNotice.setText(TextUtils.isEmpty(intent.getStringExtra("notice")) ? "未设置" : intent.getStringExtra("notice"));
                    }
                    break;
                case REQUEST_CODE_DELETE_MEMBERS:
                    if (intent != null) {
                        // The delete screen returns the members chosen for removal under
                        // "members". The "flag" extra is passed through to deleteMembers.
                        List<UserUtils.CompanyInfoBean.MemberBean> newLists = (List<UserUtils.CompanyInfoBean.MemberBean>) intent.getSerializableExtra("members");
                        String newName = intent.getStringExtra("flag");
                        deleteMembers(newLists, newName);
                    }
                    break;
                case REQUEST_SET_BAC_GROUP:
                    if (intent != null) {
                        String imgPath = intent.getStringExtra("imgPath");
                        // Reuses this screen's own launching intent, so the caller gets back its
                        // original extras plus imgPath. The "background" action lets the caller
                        // tell this result apart from the "scroll" result below.
                        getIntent().putExtra("imgPath", imgPath);
                        getIntent().putExtra("action", "background");
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                    break;
                case REQUEST_CODE_FIND_MESSAGE://返回该条消息并定位
                    if (intent != null) {
                        String msgId = intent.getStringExtra("msgId");
                        // A fresh intent carries only the picked msgId and the "scroll" action, so
                        // the caller can jump to that message.
                        Intent intent1 = new Intent();
                        intent1.putExtra("msgId", msgId);
                        intent1.putExtra("action", "scroll");
                        setResult(RESULT_OK, intent1);
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after initView and each return from a
        // sub-screen. initData clears both member lists first, so entries are not added twice.
        initData();
    }

    /**
     * Runs on a thread because Hyphenate's removeUserFromGroup blocks. Members are removed one at
     * a time. If one call throws, the loop stops, earlier removals stay done, and only the failure
     * toast shows. With an empty list the loop does nothing, and the success path still runs.
     */
    private void deleteMembers(final List<UserUtils.CompanyInfoBean.MemberBean> newLists, final String flag) {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (UserUtils.CompanyInfoBean.MemberBean userInfo : newLists) {
                                EMClient.getInstance().groupManager().removeUserFromGroup(groupId, userInfo._id);
                            }
                            // Starts another background refresh, but the screen finishes right
                            // after on the UI thread either way.
                            updateGroup();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showToastShort("群成员移除成功");
                                    setResult(RESULT_CODE_GROUP_NAME);
                                    finish();
                                }
                            });
                        } catch (final HyphenateException e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showToastShort("群成员移除失败");
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }).start();
    }

    /**
     * 退出群聊
     */
    private void exitGrop() {
        // Steps run in this order: leave the Hyphenate group, mark the conversation read, then
        // clear local rows. Local cleanup, the toast and closing happen only when a GroupInfoBean
        // row exists for this user and group. If no row exists, nothing is deleted and the screen
        // stays open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 退出群组
                    EMClient.getInstance().groupManager().leaveGroup(groupId);
                    EMClient.getInstance().chatManager().getConversation(groupId).markAllMessagesAsRead();
                    List<GroupInfoBean> groupInfoBeans = DataSupport.where("user_id = ? and group_id= ?", uid, groupId).find(GroupInfoBean.class);
                    if (groupInfoBeans.size() > 0) {
                        DataSupport.deleteAll(GroupInfoBean.class, "group_id = ? and user_id = ?", groupId, uid);
                        // GroupUserInfo rows are deleted for the whole group, not only for this
                        // user. The other two deletes are limited to this user.
                        DataSupport.deleteAll(GroupUserInfo.class, "group_id = ?", groupId);
                        DataSupport.deleteAll(MsgGroupChatReadBean.class,
                                "group_id = ? and userId = ?", groupId, uid);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "退出群聊成功", Toast.LENGTH_SHORT).show();
                                // Result code 7 tells the caller the user left. ChatActivity's
                                // static instance is also closed, so going back does not land in
                                // the chat of a group the user has left.
                                setResult(7);
                                finish();
                                if (ChatActivity.activityInstance != null) {
                                    ChatActivity.activityInstance.finish();
                                }
                            }
                        });
                    }
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "退出群聊失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 解散群
     */
    private void deleteGrop() {
        // The failure text is read once into a final so the background error handler can put it
        // before the exception message.
        final String st5 = getResources().getString(R.string.Dissolve_group_chat_tofail);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The local group row is deleted before any Hyphenate call. Then the
                    // conversation is marked read and deleted together with its messages (second
                    // argument true), and only after that is the group destroyed. If destroyGroup
                    // throws, the local row and conversation are already gone.
                    GroupDbHelper.delOne(groupId, uid);
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(groupId);
                    conversation.markAllMessagesAsRead();
                    EMClient.getInstance().chatManager().deleteConversation(conversation.conversationId(), true);
                    EMClient.getInstance().groupManager().destroyGroup(groupId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            showToastShort("解散成功");
                            // Result code 8 tells the caller the group was dissolved. The open
                            // chat screen is closed as in exitGrop.
                            setResult(8);
                            finish();
                            if (ChatActivity.activityInstance != null) {
                                ChatActivity.activityInstance.finish();
                            }
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), st5 + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 从服务器退群
     */
    public void exitGroup() {
        if (TextUtils.isEmpty(uid)) return;
        if (groupInfo == null) return;
        // The app server is told first. Only on res_code 200 does exitGrop leave the Hyphenate
        // group and clear local data. For any other res_code finish() is called here; on 200
        // exitGrop closes the screen itself after setting the result.
        addSubscribe(HttpHelper.createApi().exitGroup(groupId, uid).map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main()).subscribe(
                        new RxSubscriber<ExpandEntity>() {
                            @Override
                            public void _onNext(ExpandEntity result) {
                                // A null response does nothing and leaves the screen open.
                                if (result == null) return;
                                if (result.res_code == 200) {
                                    exitGrop();
                                } else {
                                    Toast.makeText(GroupDetailsActivity.this, result.message, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }

                            @Override
                            public void _onError(String msg) {
                                Toast.makeText(GroupDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }));
    }

    /**
     * 从服务器解散群
     */
    public void dissolveGroup() {
        // Reads the same USER_ID preference that uid holds. Unlike exitGroup, this method has no
        // guard on uid or groupInfo.
        String guide_id = SPUtil.getString(this, "USER_ID", "");
        addSubscribe(HttpHelper.createApi().dissolveGroup(groupId, guide_id).map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main()).subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity result) {
                        if (result == null) return;
                        // Only res_code 200 starts the local and Hyphenate teardown in deleteGrop.
                        // Other codes show a generic failure and close the screen, while an error
                        // keeps it open.
                        if (result.res_code == 200) {
                            deleteGrop();
                        } else {
                            Toast.makeText(GroupDetailsActivity.this, "解散失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        Toast.makeText(GroupDetailsActivity.this, "解散失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    public void onClick(View fd) {
        switch (fd.getId()) {
            case R.id.btn_exit_grp:// 退出群
                // Exit and dissolve go through a confirmation dialog helper that gets the action
                // label. No request is sent from this branch.
                ExitDialogHelper.showExitDialogHelper(this, "退出");
                break;
            case R.id.btn_exitdel_grp:// 解散群
                ExitDialogHelper.showExitDialogHelper(this, "解散");
                break;
            case R.id.lea_change_group_name://修改群聊名称
                // create_groupID is null until a load succeeds, and uid.equals(null) is false. So
                // before that, every user, the creator included, gets the "owner only" toast.
                if (uid != null && uid.equals(create_groupID)) {
                    Intent intent = new Intent(this, EditActivity.class);
                    intent.putExtra("data", groupInfo.getGroupinfo().getName());
                    intent.putExtra("groupId", groupId);
                    startActivityForResult(intent, REQUEST_CODE_EDIT_GROUPNAME);
                } else {
                    showToastShort("仅群主可以修改群名称");
                }
                break;
            case R.id.lea_changebac:// 设置聊天背景
                Intent intent = new Intent(this, SelectBackgroundActivity.class);
                intent.putExtra("toChatUid", groupId);
                startActivityForResult(intent, REQUEST_SET_BAC_GROUP);
                break;
            case R.id.lea_nick_name:// 设置我在群里的名称
                Intent nicknameIntent = new Intent(this, UpdateNicknameActivity.class);
                nicknameIntent.putExtra("nickName", nickName);
                nicknameIntent.putExtra("group_id", groupId);
                startActivityForResult(nicknameIntent, REQUEST_UPDATE_NICKNAME);
                break;
            case R.id.lea_group_mem://群组成员
                Intent intent_Memmbers = new Intent(this, GroupMemberListActivity.class);
                // allMembers is an ArrayList, so the cast to Serializable holds. The receiving
                // screen gets the full list, not the four-member strip.
                intent_Memmbers.putExtra("list", (Serializable) allMembers);
                startActivity(intent_Memmbers);
                break;
            case R.id.lea_clearmsg://清空聊天记录
                ClearMsgHelper.showClearMsgDialog(this, groupId);
                break;
            case R.id.lea_findmsg:
                Intent findIntent = new Intent(this, FindMessageActivity.class);
                findIntent.putExtra("getMessageId", groupId);
                startActivityForResult(findIntent, REQUEST_CODE_FIND_MESSAGE);
                break;
            case R.id.lea_erweima://二维码
                // The avatar URLs come from realMembers, so the card receives at most four, in
                // strip order. The cast below works because urlList is created as an ArrayList.
                List<String> urlList = new ArrayList<>();
                //放置头像的集合
                if (realMembers == null) return;
                for (int i = 0; i < realMembers.size(); i++) {
                    urlList.add(realMembers.get(i).user_photo);
                }
                Intent intentCard = new Intent(this, CardActivity.class);
                intentCard.putExtra("type", "group");
                intentCard.putExtra("companyname", groupInfo.getGroupinfo().getName());
                intentCard.putExtra("companyId", groupId);
                intentCard.putExtra("id", SPUtil.getString(this, "USER_ID", ""));
                intentCard.putStringArrayListExtra("urlList", (ArrayList<String>) urlList);
                startActivity(intentCard);
                break;
            case R.id.cb_istop:// 是否置顶
                // By the time onClick fires the CheckBox has already toggled, so isChecked is the
                // new state. Pinning sets the conversation's ext field to "top" and stores the
                // current millisecond time through the helper. Unpinning clears the ext field to
                // "" and deletes the stored entry.
                if (cbIstop.isChecked()) {
                    conversation.setExtField("top");
                    TopExtFieldHelper.saveTopExtField(conversation.conversationId(), String.valueOf(System.currentTimeMillis()));
                    showToastShort("置顶成功");
                } else {
                    conversation.setExtField("");
                    TopExtFieldHelper.deleteTopExtField(conversation.conversationId());
                    showToastShort("已取消置顶");
                }
                break;
            case R.id.img_add:
                Intent intentAdd = new Intent(this, AddFriendActivity.class);
                // The add screen gets the current member list from groupInfo, plus the group id
                // and the whole groupInfo.
                intentAdd.putExtra("members", (Serializable) groupInfo.getGroupinfo().getMember());
                intentAdd.putExtra("groupId", groupId);
                intentAdd.putExtra("groupInfo", groupInfo);
                startActivityForResult(intentAdd, REQUEST_CODE_ADD_USER);
                break;
            case R.id.img_delete:
                // With exactly one member who is the current user, only a toast shows. With one
                // member who is someone else, nothing happens. With zero members, as before the
                // first load, or with two or more, the delete screen opens with allMembers.
                if (allMembers.size() == 1) {
                    if (allMembers.get(0)._id.equals(SPUtil.getString(this, "USER_ID", ""))) {
                        showToastShort("无可移除的成员");
                    }
                } else {
                    Intent intentDelete = new Intent(this, DeleteMemberActivity.class);
                    intentDelete.putExtra("members", (Serializable) allMembers);
                    intentDelete.putExtra("groupId", groupId);
                    intentDelete.putExtra("groupInfo", groupInfo);
                    startActivityForResult(intentDelete, REQUEST_CODE_DELETE_MEMBERS);
                }
                break;
            case R.id.lea_notice://群公告
                Intent noticeIntent = new Intent(this, GroupNoticeActivity.class);
                // The notice screen gets the whole groupInfo. Its result comes back through
                // REQUEST_CODE_GROUP_NOTICE.
                noticeIntent.putExtra("groupInfo", groupInfo);
                startActivityForResult(noticeIntent, REQUEST_CODE_GROUP_NOTICE);
                break;
            case R.id.rl_switch_block_groupmsg:
                // 屏蔽群聊
                blockGroup();
                break;
            default:
                break;
        }
    }

    /**
     * 屏蔽群
     */
    private void blockGroup() {
        // The current visibility of the block image is the state being toggled: visible means
        // unblock, otherwise block. The Hyphenate call runs on a thread. On success the UI thread
        // saves the new flag through doBlockLite and swaps the two images. On failure the images
        // stay as they are.
        final String st8 = getResources().getString(R.string.remove_group_of);
        if (iv_switch_block_groupmsg.getVisibility() == View.VISIBLE) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        EMClient.getInstance().groupManager().unblockGroupMessage(groupId);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                doBlockLite(false);
                                iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
                                iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), st8, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();

        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        EMClient.getInstance().groupManager().blockGroupMessage(groupId);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                doBlockLite(true);
                                iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
                                iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "屏蔽群消息失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Cache of LitePal block rows for this group, filled by scanIsBlock. Whether it is empty
     * decides whether doBlockLite updates an existing row or inserts a new one.
     */
    private List<BloackBean> blockBeans = new ArrayList<>();

    private void scanIsBlock() {
        // Loads only the isBlock column for rows matching this group and uses the first one. With
        // no row the group shows as not blocked.
        blockBeans = DataSupport.select("isBlock").where("chatId = ?", groupId).find(BloackBean.class);
        if (blockBeans.size() > 0) {
            boolean isBlock = blockBeans.get(0).isBlock;
            iv_switch_block_groupmsg.setVisibility(isBlock ? View.VISIBLE : View.INVISIBLE);
            iv_switch_unblock_groupmsg.setVisibility(isBlock ? View.INVISIBLE : View.VISIBLE);
        } else {
            iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
            iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 保存屏蔽状态到本地数据库
     */
    private void doBlockLite(boolean isblock) {
        // Runs on the UI thread after a successful Hyphenate call. The new row is added to the
        // cache so the next toggle updates it instead of inserting a second row. Example: first
        // block inserts a row with isBlock true; a later unblock sees size 1 and sets isBlock
        // false.
        if (blockBeans.size() > 0) {
            ContentValues values = new ContentValues();
            values.put("isBlock", isblock);
            DataSupport.updateAll(BloackBean.class, values, "chatId = ?", groupId);
        } else {
            BloackBean bloackBean = new BloackBean();
            bloackBean.chatId = groupId;
            bloackBean.isBlock = isblock;
            bloackBean.save();
            blockBeans.add(bloackBean);
        }
    }

    /**
     * 从服务器获取群信息并刷新界面
     */
    protected void updateGroup() {
        // getGroupFromServer blocks, so it runs on a thread, and the view changes are posted to
        // the UI thread. Any exception there is only printed, which leaves the buttons and icons
        // as they were.
        new Thread(new Runnable() {
            public void run() {
                try {
                    group = EMClient.getInstance().groupManager().getGroupFromServer(groupId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (TextUtils.isEmpty(group.getOwner()) || !group.getOwner().equals(EMClient.getInstance().getCurrentUser())) {
                                exitBtn.setVisibility(View.GONE);
                                deleteBtn.setVisibility(View.GONE);
                            }
                            // This if/else sets both buttons in every case, so it decides what the
                            // earlier check left. For a null owner, equals returns false and the
                            // non-owner branch applies. Only the owner sees the dissolve button
                            // and the member-delete icon.
                            if (EMClient.getInstance().getCurrentUser().equals(group.getOwner())) {
                                exitBtn.setVisibility(View.GONE);
                                deleteBtn.setVisibility(View.VISIBLE);
                                img_delete.setVisibility(View.VISIBLE);
                            } else {
                                exitBtn.setVisibility(View.VISIBLE);
                                deleteBtn.setVisibility(View.GONE);
                                img_delete.setVisibility(View.GONE);
                            }
                            // The server's block flag replaces the icons that scanIsBlock set from
                            // the local table. The local BloackBean row is not changed here.
                            if (group.isMsgBlocked()) {
                                iv_switch_block_groupmsg.setVisibility(View.VISIBLE);
                                iv_switch_unblock_groupmsg.setVisibility(View.INVISIBLE);
                            } else {
                                iv_switch_block_groupmsg.setVisibility(View.INVISIBLE);
                                iv_switch_unblock_groupmsg.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // 获取群公告
                    EMClient.getInstance().groupManager().fetchGroupAnnouncement(groupId);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 设置群名称
     */
    public static String setGroupName(List<String> name, String flag) {
        if (name == null) return null;
        if (TextUtils.isEmpty(flag)) return null;
        if ("1".equals(flag)) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < name.size(); i++) {
                String by = i == name.size() - 1 ? name.get(i) : name.get(i) + ",";
                buffer.append(by);
            }
            return buffer.toString();
        }
    }

    @Override
    protected void setOnLeftListener() {
        super.setOnLeftListener();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so finish() here is the only thing that closes the screen. The
        // caller always gets RESULT_OK with no data on back.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_group_details);
        setTile("聊天设置");
        groupId = getIntent().getStringExtra("groupId");
        uid = SPUtil.getString(this, "USER_ID", "");
        conversation = EMClient.getInstance().chatManager().getConversation(groupId);
        if (TextUtils.isEmpty(groupId)) return;
        // Uses the locally cached group until updateGroup replaces it with the server copy.
        group = EMClient.getInstance().groupManager().getGroup(groupId);
        lea_changebac = (LinearLayout) findViewById(R.id.lea_changebac);
        tv_notice_input = (TextView) findViewById(R.id.tv_notice_input);
        lea_group_mem = (LinearLayout) findViewById(R.id.lea_group_mem);
        lea_clearmsg = (LinearLayout) findViewById(R.id.lea_clearmsg);
        lea_findmsg = (LinearLayout) findViewById(R.id.lea_findmsg);
        lea_erweima = (LinearLayout) findViewById(R.id.lea_erweima);
        tv_mem_num = (TextView) findViewById(R.id.tv_mem_num);
        lea_change_group_name = (LinearLayout) findViewById(R.id.lea_change_group_name);
        lea_nick_name = (LinearLayout) findViewById(R.id.lea_nick_name);
        recMembers = (RecyclerView) findViewById(R.id.rec_members);
        exitBtn = (Button) findViewById(R.id.btn_exit_grp);
        deleteBtn = (Button) findViewById(R.id.btn_exitdel_grp);
        tvGroupNotice = (TextView) findViewById(R.id.tv_group_notice);
        tv_groupname = (TextView) findViewById(R.id.tv_groupname);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        leaNotice = (LinearLayout) findViewById(R.id.lea_notice);
        cbIstop = (CheckBox) findViewById(R.id.cb_istop);
        rl_switch_block_groupmsg = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
        iv_switch_block_groupmsg = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
        iv_switch_unblock_groupmsg = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
        img_add = (ImageView) findViewById(R.id.img_add);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        recMembers.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter gets the same realMembers list object. initData's clear, adds and
        // notifyDataSetChanged therefore refresh the strip without a new adapter.
        membersAdapter = new MembersAdapter(this, realMembers, R.layout.item_group_members);
        recMembers.setAdapter(membersAdapter);
        membersAdapter.setOnItemClickListener(this);
        // Shows the locally saved block state at once. updateGroup, started just below, may then
        // replace it with the server flag.
        scanIsBlock();
        // The helper sets the checkbox from the stored pin state for this group.
        TopExtFieldHelper.conversationIsTop(groupId, cbIstop);
        updateGroup();
        exitBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        rl_switch_block_groupmsg.setOnClickListener(this);
        cbIstop.setOnClickListener(this);
        img_add.setOnClickListener(this);
        img_delete.setOnClickListener(this);
        leaNotice.setOnClickListener(this);
        lea_changebac.setOnClickListener(this);
        lea_group_mem.setOnClickListener(this);
        lea_clearmsg.setOnClickListener(this);
        lea_findmsg.setOnClickListener(this);
        lea_erweima.setOnClickListener(this);
        lea_nick_name.setOnClickListener(this);
        lea_change_group_name.setOnClickListener(this);
    }

    /**
     * Creator's user id taken from the last successful group load. The rename branch in onClick
     * compares uid against it.
     */
    private String create_groupID = null;

    /**
     * Both lists are cleared before the request starts. If the request fails they stay empty until
     * the next resume, because _onError does nothing.
     */
    private void initData() {
        if (realMembers != null) {
            realMembers.clear();
        }
        if (allMembers != null) {
            allMembers.clear();
        }
        addSubscribe(HttpHelper.createApi().getGroupInfo(groupId).map(new BaseFunc<GroupInfo>())
                .compose(RxSchedulers.<GroupInfo>io_main()).subscribe(new RxSubscriber<GroupInfo>() {
                    @Override
                    public void _onNext(GroupInfo result) {
                        // Stored before the null and res_code checks, so a failed response still
                        // replaces the previous groupInfo.
                        groupInfo = result;
                        if (result == null) return;
                        if (result.getRes_code() == 200) {
                            if (result.getGroupinfo().getUserinfo() == null) return;
                            if (result.getGroupinfo().getUserinfo() != null) {
                                create_groupID = result.getGroupinfo().getUid();
                                allMembers.addAll(result.getGroupinfo().getUserinfo());//将群成员存储在集合中
                                tv_groupname.setText(result.getGroupinfo().getName());//群名称
                                if (TextUtils.isEmpty(result.getGroupinfo().getDesc())) {
                                    tvGroupNotice.setVisibility(View.GONE);
                                    tv_notice_input.setVisibility(View.VISIBLE);
                                } else {
                                    tvGroupNotice.setVisibility(View.VISIBLE);
                                    tv_notice_input.setVisibility(View.GONE);
                                    tvGroupNotice.setText(result.getGroupinfo().getDesc());
                                }
                                for (int i = 0; i < result.getGroupinfo().getUserinfo().size(); i++) {
                                    // Looks for the current user in the member list. Example: with
                                    // group_nickname "" and user_nickname "abc", nickName becomes
                                    // "abc".
                                    if (SPUtil.getString(GroupDetailsActivity.this, "USER_ID", "").equals(result.getGroupinfo().getUserinfo().get(i)._id)) {
                                        nickName = TextUtils.isEmpty(result.getGroupinfo().getUserinfo().get(i).group_nickname)
                                                ? result.getGroupinfo().getUserinfo().get(i).user_nickname :
                                                result.getGroupinfo().getUserinfo().get(i).group_nickname;
                                        tv_nickname.setText(nickName);//群昵称
                                    }
                                }
                                tv_mem_num.setText(result.getGroupinfo().getUserinfo().size() + "人");//群成员数量

                                //取list集合的前四个  如果list不到4个 则进行全部加载
                                if (result.getGroupinfo().getUserinfo().size() <= 4 && result.getGroupinfo().getUserinfo().size() > 0) {
                                    realMembers.addAll(result.getGroupinfo().getUserinfo());
                                } else {
                                    for (int i = 0; i < 4; i++) {
                                        realMembers.add(result.getGroupinfo().getUserinfo().get(i));
                                    }
                                    for (int i = 0; i < realMembers.size(); i++) {
                                        realMembers.get(i).letter = HanziToPinyin.getLetter(realMembers.get(i).user_nickname);
                                    }
                                }
                                membersAdapter.notifyDataSetChanged();
                                // Runs after the strip is refreshed and copies every member in
                                // allMembers, not just the four shown.
                                updateUserInfo();
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {

                    }
                }));
    }

    /**
     * 群成员信息实时更新
     */
    private void updateUserInfo() {
        if (allMembers != null) {
            for (int i = 0; i < allMembers.size(); i++) {
                UserMsgInfoBean info = new UserMsgInfoBean();
                info.userinfo_photo = allMembers.get(i).user_photo;
                info.userinfo_id = allMembers.get(i)._id;
                info.userinfo_name = "";
                UserDbHelper.updateUserInfo(info);
            }
        }
    }

    /**
     * 群成员展示
     */
    class MembersAdapter extends BaseAdapter<UserUtils.CompanyInfoBean.MemberBean> {

        private List<UserUtils.CompanyInfoBean.MemberBean> realMembers;
        private Context context;

        public MembersAdapter(Context context, List<UserUtils.CompanyInfoBean.MemberBean> data, int layoutId) {
            super(context, data, layoutId);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, UserUtils.CompanyInfoBean.MemberBean userMsgInfoBean, int position, List<Object> payloads) {
            if (holder == null) return;
            if (userMsgInfoBean == null) return;
            ImageView img_header = (ImageView) holder.getView(R.id.img_header);//头像
            // Both branches first set the default picture, so a reused holder does not keep
            // showing the previous member's avatar while Glide loads. A failed load also falls
            // back to the default.
            if (TextUtils.isEmpty(userMsgInfoBean.user_photo)) {
                img_header.setImageResource(R.drawable.defaut_pic);
            } else {
                img_header.setImageResource(R.drawable.defaut_pic);
                Glide.with(context).load(userMsgInfoBean.user_photo).error(R.drawable.defaut_pic).into(img_header);
            }
        }
    }

    @Override
    public void onItemClickListener(View view, int position) {
        if (realMembers.get(position) == null) return;
        Intent intent = new Intent(this, UserInfoDetailActivity.class);
        intent.putExtra("from", "chat");
        intent.putExtra("friend_id", realMembers.get(position)._id);
        startActivity(intent);
    }
}
