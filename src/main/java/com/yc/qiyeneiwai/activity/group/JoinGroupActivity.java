/*
 * Shows the group named by the "groupId" extra and lets the current user enter or join it.
 * initView disables the button and calls getGroupInfo, which fills in the name, member count and
 * picture, and sets isMember by looking for the saved user id in the member list; only after that
 * is the button enabled. A click opens the chat directly for members, or goes through joinGroup,
 * which saves the group locally before opening the chat. toChat starts the group chat with the id
 * and the latest known name, then closes this screen.
 */
package com.yc.qiyeneiwai.activity.group;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.helper.GroupDbHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.io.Serializable;

/**
 * 加入群聊(扫群二维码进入): 显示 "groupId" 对应群的名称、头像和人数; 已在群里直接进入群聊, 否则申请加入后进入群聊
 */
public class JoinGroupActivity extends ExpandBaseAcivity implements View.OnClickListener {

    private ImageView img_group_photo;
    private TextView txt_group_name;
    private TextView txt_group_num;
    private Button btn_join_group;
    private String groupId;
    private String groupName;
    private String uid;
    /**
     * 当前用户已经是群成员
     */
    private boolean isMember;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_join_group);
        setTile("加入群聊");
        img_group_photo = findViewById(R.id.img_group_photo);
        txt_group_name = findViewById(R.id.txt_group_name);
        txt_group_num = findViewById(R.id.txt_group_num);
        btn_join_group = findViewById(R.id.btn_join_group);
        btn_join_group.setOnClickListener(this);
        // 群信息取到之前不能加入
        btn_join_group.setEnabled(false);
        groupId = getIntent().getStringExtra("groupId");
        uid = SPUtil.getString(this, "USER_ID", "");
        getGroupInfo();
    }

    private void getGroupInfo() {
        // Without an id no request is made and the button stays disabled.
        if (TextUtils.isEmpty(groupId)) {
            txt_group_name.setText("群聊不存在");
            return;
        }
        showLoadingDialog("加载中");
        addSubscribe(HttpHelper.createApi().getGroupInfo(groupId)
                .map(new BaseFunc<GroupInfo>())
                .compose(RxSchedulers.<GroupInfo>io_main())
                .subscribe(new RxSubscriber<GroupInfo>() {
                    @Override
                    public void _onNext(GroupInfo groupInfo) {
                        dismissLoadingDialog();
                        if (groupInfo == null) return;
                        // A reply without res_code 200 or without group data is shown as a missing
                        // group, and the button stays disabled.
                        if (groupInfo.getRes_code() == 200 && groupInfo.getGroupinfo() != null) {
                            GroupInfo.GroupinfoBean info = groupInfo.getGroupinfo();
                            groupName = info.getName();
                            txt_group_name.setText(groupName);
                            // A null member list counts as zero; a list of 3 members shows "共3人".
                            int num = info.getMember() == null ? 0 : info.getMember().size();
                            txt_group_num.setText("共" + num + "人");
                            GlideUtils.withRound(JoinGroupActivity.this, info.photo, img_group_photo);
                            // Membership is a plain contains check of the saved user id against
                            // the member list returned by the server.
                            isMember = info.getMember() != null && info.getMember().contains(uid);
                            btn_join_group.setText(isMember ? "进入群聊" : "加入群聊");
                            btn_join_group.setEnabled(true);
                        } else {
                            txt_group_name.setText("群聊不存在");
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        // After a network error the button stays disabled, so the screen has to be
                        // reopened to join.
                        dismissLoadingDialog();
                        showToastShort(message);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The button is only enabled after a successful lookup, so isMember is already set by the
        // time a click arrives here.
        if (v.getId() == R.id.btn_join_group) {
            if (isMember) {
                toChat();
            } else {
                joinGroup();
            }
        }
    }

    private void joinGroup() {
        showLoadingDialog("加入中");
        addSubscribe(HttpHelper.createApi().joinGroup(uid, groupId)
                .map(new BaseFunc<JoinGroupInfo>())
                .compose(RxSchedulers.<JoinGroupInfo>io_main())
                .subscribe(new RxSubscriber<JoinGroupInfo>() {
                    @Override
                    public void _onNext(JoinGroupInfo joinGroupInfo) {
                        dismissLoadingDialog();
                        if (joinGroupInfo == null) return;
                        if (joinGroupInfo.res_code == 200) {
                            // The name from the join reply replaces the one from the lookup only
                            // when it is non-empty.
                            if (!TextUtils.isEmpty(joinGroupInfo.name)) {
                                groupName = joinGroupInfo.name;
                            }
                            // 把群存到本地群列表
                            GroupDbHelper.saveGroupInfo(groupId, getApplicationContext());
                            toChat();
                        } else {
                            showToastShort(joinGroupInfo.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        dismissLoadingDialog();
                        showToastShort(message);
                    }
                }));
    }

    private void toChat() {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        // groupName can still be null when neither the lookup nor the join reply supplied a name.
        intent.putExtra("chatType", 2);
        startActivity(intent);
        // Closing here keeps this screen out of the back stack, so pressing Back in the chat does
        // not return to the join screen.
        finish();
    }

    /**
     * 申请加入群聊的返回
     */
    public static class JoinGroupInfo implements Serializable {
        /**
         * Filled from the join response; 200 means the join succeeded.
         */
        public int res_code;
        public String message;
        public String group_id;
        /**
         * 群名称
         */
        public String name;
    }
}
