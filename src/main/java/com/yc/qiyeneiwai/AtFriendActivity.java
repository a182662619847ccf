/*
 * Lets the user pick one group member to mention and returns that member's id. initView binds the
 * list and calls initData. initData fills the shared members list from the stored GroupUserInfo
 * rows for the group, or, when there are none, from the server, saving each fetched member.
 * addMembers drops blanks, repeats and the current user, then showMembers refreshes the adapter
 * and switches between the list and the empty view. A tapped row ends the screen with RESULT_OK
 * and a one-element id list.
 */
package com.yc.qiyeneiwai;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.GroupInfo;
import com.yc.qiyeneiwai.bean.group.GroupUserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.UserUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;

/**
 * 选择提醒的人: 群聊中输入@后选择一个群成员。
 * Extra "group_id"; the result (RESULT_OK) carries "members", a list with the picked member's id.
 * Members come from the stored group members (the names AtFriendHelper inserts), or from the
 * server when none are stored for the group.
 */
public class AtFriendActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener {

    private RecyclerView rec_at_friend;
    private LinearLayout lea_no_member;
    /**
     * The adapter holds this same list, so it is filled in place.
     */
    private List<GroupUserInfo> members = new ArrayList<>();
    private MemberAdapter memberAdapter;
    private String groupId;
    private String uid;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_at_friend);
        setTile("选择提醒的人");
        groupId = getIntent().getStringExtra("group_id");
        // The current user's id is read once here; addMembers compares against it to keep the user
        // out of the list.
        uid = SPUtil.getString(this, "USER_ID", "");
        rec_at_friend = (RecyclerView) findViewById(R.id.rec_at_friend);
        lea_no_member = (LinearLayout) findViewById(R.id.lea_no_member);
        memberAdapter = new MemberAdapter(this, members, R.layout.lately_chat_item);
        rec_at_friend.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec_at_friend.setAdapter(memberAdapter);
        memberAdapter.setOnItemClickListener(this);
        initData();
    }

    private void initData() {
        // Without a group id nothing is queried, and showMembers shows the empty view because
        // members is still empty.
        if (TextUtils.isEmpty(groupId)) {
            showMembers();
            return;
        }
        // Stored rows win: once a group's members are saved, this screen no longer asks the server
        // for that group.
        List<GroupUserInfo> stored = DataSupport.where("group_id = ?", groupId).find(GroupUserInfo.class);
        if (stored.size() > 0) {
            addMembers(stored);
            showMembers();
            return;
        }
        addSubscribe(HttpHelper.createApi().getGroupInfo(groupId)
                .map(new BaseFunc<GroupInfo>())
                .compose(RxSchedulers.<GroupInfo>io_main())
                .subscribe(new RxSubscriber<GroupInfo>() {
                    @Override
                    public void _onNext(GroupInfo groupInfo) {
                        // Only a 200 reply with a non-null member list is used; any other reply
                        // leaves members empty, so the empty view is shown.
                        if (groupInfo != null && groupInfo.getRes_code() == 200
                                && groupInfo.getGroupinfo() != null && groupInfo.getGroupinfo().getUserinfo() != null) {
                            List<GroupUserInfo> fetched = new ArrayList<>();
                            for (UserUtils.CompanyInfoBean.MemberBean bean : groupInfo.getGroupinfo().getUserinfo()) {
                                GroupUserInfo info = new GroupUserInfo();
                                info.group_id = groupId;
                                info.memeber_id = bean._id;
                                info.user_nickname = bean.user_nickname;
                                info.group_nickname = bean.group_nickname;
                                info.user_photo = bean.user_photo;
                                // kept, so that AtFriendHelper finds the picked member's name
                                info.save();
                                fetched.add(info);
                            }
                            addMembers(fetched);
                        }
                        showMembers();
                    }

                    @Override
                    public void _onError(String msg) {
                        // The error still calls showMembers, so the blank list is replaced by the
                        // empty view.
                        showToastShort(msg);
                        showMembers();
                    }
                }));
    }

    /**
     * Adds every member once, leaving out the current user.
     */
    private void addMembers(List<GroupUserInfo> list) {
        // ids is local to one call, and each path in initData calls addMembers once on an empty
        // list, so the shown list has no repeats. Example: ids a, the current uid, a and an empty
        // id keep only the first a.
        Set<String> ids = new HashSet<>();
        for (GroupUserInfo info : list) {
            if (TextUtils.isEmpty(info.memeber_id) || info.memeber_id.equals(uid) || !ids.add(info.memeber_id)) {
                continue;
            }
            members.add(info);
        }
    }

    private void showMembers() {
        memberAdapter.notifyDataSetChanged();
        // The list and the empty view are always switched together, so exactly one of them is
        // visible after each refresh.
        rec_at_friend.setVisibility(members.size() > 0 ? View.VISIBLE : View.GONE);
        lea_no_member.setVisibility(members.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onItemClickListener(View view, int position) {
        // position indexes members directly, which is the same list the adapter draws, so the row
        // and the item match.
        GroupUserInfo member = members.get(position);
        if (member == null) {
            return;
        }
        // The result is a list even for a single pick, so callers read members the same way
        // whether one or more ids come back.
        ArrayList<String> picked = new ArrayList<>();
        picked.add(member.memeber_id);
        Intent intent = new Intent();
        // The cast selects the Serializable overload of putExtra; ArrayList is serializable, so
        // the list travels as one extra.
        intent.putExtra("members", (Serializable) picked);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A member row: picture and the name shown in the group (group nickname, else nickname).
     */
    static class MemberAdapter extends BaseAdapter<GroupUserInfo> {

        MemberAdapter(Context context, List<GroupUserInfo> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void convert(BaseViewHolder holder, GroupUserInfo info, int position, List<Object> payloads) {
            // A null holder or item returns early and leaves the row with whatever it showed
            // before.
            if (holder == null || info == null) {
                return;
            }
            CircularImage img_header = holder.getView(R.id.img_header);
            TextView tv_name = holder.getView(R.id.tv_name);
            GlideUtils.withCricleUser(getContext(), info.user_photo, img_header);
            // A non-empty group nickname wins; an empty or null one falls back to the user
            // nickname.
            tv_name.setText(TextUtils.isEmpty(info.group_nickname) ? info.user_nickname : info.group_nickname);
        }
    }
}
