/*
 * Lists the groups the current user belongs to but did not create. Data comes from stored LitePal
 * rows for this user or, when none exist, from the server's group list. Both paths fill the list
 * shared with the adapter and end in dealListData, which switches between the list and the empty
 * view and redraws. initData runs on every resume, and tapping a row opens that group's chat.
 */
package com.yc.qiyeneiwai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.group.GroupListActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseSubFragment;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 我加入的群组: the groups of the current user that someone else created (twin of MyCreatFragment).
 */
public final class MyJoinFragment extends BaseSubFragment
        implements BaseAdapter.OnItemClickListener {

    private RecyclerView rec_my_join;
    /**
     * The adapter holds this same list, so it is changed in place and never reassigned.
     */
    private List<GroupListActivity.GroupBean.GrouplistBean> list = new ArrayList<>();
    /**
     * The row adapter is reused from MyCreatFragment so both tabs show groups the same way.
     */
    private MyCreatFragment.GroupInfoAdapter myJoinAdapter;
    private LinearLayout lea_no_group;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so newly joined groups appear.
        initData();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        rec_my_join = (RecyclerView) parentView.findViewById(R.id.rec_my_join);
        lea_no_group = (LinearLayout) parentView.findViewById(R.id.lea_no_group);
        rec_my_join.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        myJoinAdapter = new MyCreatFragment.GroupInfoAdapter(getActivity(), list, R.layout.group_list_info_item);
        rec_my_join.setAdapter(myJoinAdapter);
        myJoinAdapter.setOnItemClickListener(this);
    }

    public void initData() {
        // Cleared first, so a missing user id or a failed request ends with the empty view.
        list.clear();
        final String uid = SPUtil.getString(getActivity(), "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            dealListData();
            return;
        }
        // Local rows of this user whose owner (bean.uid) is someone else.
        List<GroupInfoBean> listinfo = DataSupport.where("user_id = ?", uid).find(GroupInfoBean.class);
        // Only an empty result goes to the server, so once any row is stored, groups that exist
        // only on the server do not appear here.
        if (listinfo.size() > 0) {
            // The last stored row is shown first.
            Collections.reverse(listinfo);
            for (GroupInfoBean bean : listinfo) {
                // Rows owned by the current user are groups they created and are left to the other
                // tab.
                if (!uid.equals(bean.uid)) {
                    // Each field is copied into the bean type that the shared adapter reads.
                    GroupListActivity.GroupBean.GrouplistBean gb = new GroupListActivity.GroupBean.GrouplistBean();
                    gb.member = bean.member;
                    gb.name = bean.name;
                    gb.desc = bean.desc;
                    gb.uid = bean.uid;
                    gb.update_id = bean.update_id;
                    gb.group_id = bean.group_id;
                    gb.status = bean.status;
                    gb.hex_create_time = bean.hex_create_time;
                    gb.hex_update_time = bean.hex_update_time;
                    gb.photo = bean.photo;
                    gb.update_time = bean.update_time;
                    list.add(gb);
                }
            }
            dealListData();
        } else {
            // Nothing stored yet: ask the server (the result is not stored here).
            addSubscribe(HttpHelper.createApi()
                    .getGroupList(uid)
                    .map(new BaseFunc<GroupListActivity.GroupBean>())
                    .compose(RxSchedulers.<GroupListActivity.GroupBean>io_main())
                    .subscribe(new RxSubscriber<GroupListActivity.GroupBean>() {

                        @Override
                        public void _onNext(GroupListActivity.GroupBean groupBean) {
                            // Cleared again, so when requests from quick resumes overlap, the
                            // later answer replaces the list instead of adding to it.
                            list.clear();
                            // Only an answer with res_code 200 and a non-null list fills rows;
                            // anything else shows the empty view.
                            if (groupBean != null && groupBean.res_code == 200 && groupBean.grouplist != null) {
                                for (GroupListActivity.GroupBean.GrouplistBean gb : groupBean.grouplist) {
                                    if (!uid.equals(gb.uid)) {
                                        list.add(gb);
                                    }
                                }
                            }
                            dealListData();
                        }

                        @Override
                        public void _onError(String msg) {
                            // A failed request still updates the views, showing the empty state.
                            dealListData();
                        }
                    }));
        }
    }

    private void dealListData() {
        rec_my_join.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        lea_no_group.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        // An empty term shows the names without highlight.
        myJoinAdapter.setStrLike("");
        myJoinAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClickListener(View view, int position) {
        // The position indexes the same list the adapter shows.
        if (list.get(position) == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("groupId", list.get(position).group_id);
        intent.putExtra("groupName", list.get(position).name);
        // Opens the chat as a group, the same chatType value MessageListFragment uses for groups.
        intent.putExtra("chatType", 2);
        startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my_join;
    }
}
