package com.yc.qiyeneiwai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.HasReadInfoActivity;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseSubFragment;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.bean.MsgGroupChatReadBean;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.bean.group.GroupUserInfo;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.litepal.crud.DataSupport;

public final class HasReadFragment extends BaseSubFragment {

    private HasReadInfoActivity activity;
    private RecyclerView rec_has_read;
    private List<GroupUserInfo> unReadPersons = new ArrayList<>();
    private ReadPersonAdapter readPersonAdapter;
    private String group_id;
    private String msgId;

    @Override
    public void initView(Bundle savedInstanceState) {
        rec_has_read = parentView.findViewById(R.id.rec_has_read);
        // The host must be HasReadInfoActivity, since its labels are written on every load.
        activity = (HasReadInfoActivity) getActivity();
        //群id
        group_id = (String) getArguments().get("group_id");
        //消息ID
        msgId = (String) getArguments().get("msgId");
        // The adapter holds this same list instance, so it must be mutated in place and never
        // reassigned, or the view stops updating.
        readPersonAdapter = new ReadPersonAdapter(getActivity(), unReadPersons, R.layout
                .lately_chat_item);
        rec_has_read.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rec_has_read.setAdapter(readPersonAdapter);
        readPersonAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                // A null entry is ignored, so no detail screen opens.
                if (unReadPersons.get(position) == null) {
                    return;
                }
                Intent intentFriendInfo = new Intent(getActivity(), UserInfoDetailActivity.class);
                intentFriendInfo.putExtra("friend_id", unReadPersons.get(position) .memeber_id);
                intentFriendInfo.putExtra("from", "chat");
                startActivity(intentFriendInfo);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is reloaded on every resume, so read receipts stored while paused appear.
        initData();
    }

    private void initData() {
        // Clearing first keeps repeated resumes from appending duplicates.
        if (null != unReadPersons) {
            unReadPersons.clear();
        }
        //用群消息的id查本地的已读表，每条数据表示一个已读的人，再拿已读的人去群成员表里查出成员信息
        List<MsgGroupChatReadBean> hasReaders = DataSupport.where("msgId = ?", msgId).find
                (MsgGroupChatReadBean.class);
        //去DB获取当前群的人数
        List<GroupInfoBean> findGroup = DataSupport.where("group_id = ? and user_id = ?",
                group_id, SPUtil.getString(getActivity(), "USER_ID", "")).find(GroupInfoBean.class);
        // The unread label is only set when a group row exists for this group and the current
        // user.
        if (findGroup.size() > 0) {
            // The unread count is the member total minus the read rows minus one; for example, 10
            // members and 3 read rows give "7人未读" shown as 6.
            activity.getTv_unread().setText(findGroup.get(0).memberSize-hasReaders.size()-1 +"人未读");
        }
        if (hasReaders.size() > 0) {
            activity.getTv_has_read().setText(hasReaders.size() + "人已读");
            // 如果已读的人有
            for (MsgGroupChatReadBean hasRead : hasReaders) {
                // 已读
                List<GroupUserInfo> userinfo = DataSupport
                        .where("memeber_id = ? and group_id = ?", hasRead.userId, group_id)
                        .find(GroupUserInfo.class);
                if (userinfo.size() > 0) {
                    String currentUserId = SPUtil.getString(getActivity(),
                            "USER_ID", "");
                    for (GroupUserInfo user : userinfo) {
                        // The current user is never listed, even when a read row exists for them.
                        if (!currentUserId.equals(user.memeber_id))
                            unReadPersons.add(user);
                    }
                    // 去重
                    HashSet<GroupUserInfo> s = new HashSet<>(unReadPersons);
                    unReadPersons.clear();
                    unReadPersons.addAll(s);
                }
            }
            readPersonAdapter.notifyDataSetChanged();
        } else {
            activity.getTv_has_read().setText("0人已读");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_has_read;
    }

    public static class ReadPersonAdapter extends BaseAdapter<GroupUserInfo> {
        private Context context;

        public ReadPersonAdapter(Context Context, List<GroupUserInfo> Datas, int layoutId) {
            super(Context, Datas, layoutId);
            if (Context != null) {
                this.context = Context;
            }
        }
        @Override
        protected void convert(BaseViewHolder holder, GroupUserInfo groupUserInfo, int position,
                               List<Object> payloads) {
            if (holder != null && groupUserInfo != null) {
                CircularImage image = (CircularImage) holder.getView(R.id.img_header);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                GlideUtils.withNormal(context, groupUserInfo.user_photo, image);
                tv_name.setText(groupUserInfo.user_nickname);
            }
        }
    }
}
