/*
 * Shows the groups the signed-in user created, as a vertical list that opens a group chat when a
 * row is tapped. On each resume, initData empties the shared list and refills it from locally
 * stored group rows. Only when no local row exists for the user does it ask the server. Both paths
 * keep only groups whose uid equals the stored user id, then call dealListData, which switches
 * between the list and the empty-state layout. The nested adapter renders each row's photo and
 * name and can highlight a search keyword.
 */
package com.yc.qiyeneiwai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.group.GroupListActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseSubFragment;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeywordUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 我创建的群组
 */
public final class MyCreatFragment extends BaseSubFragment
        implements BaseAdapter.OnItemClickListener {

    private RecyclerView rec_my_creat;
    /**
     * Owned by this fragment and handed by reference to the adapter in initView, so clearing or
     * adding here changes what the adapter renders once it is notified.
     */
    private List<GroupListActivity.GroupBean.GrouplistBean> list = new ArrayList<>();
    private GroupInfoAdapter myCreatAdapter;
    private LinearLayout lea_no_group;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so groups created elsewhere appear when the user comes back.
        initData();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        rec_my_creat = (RecyclerView) parentView.findViewById(R.id.rec_my_creat);
        lea_no_group = (LinearLayout) parentView.findViewById(R.id.lea_no_group);
        rec_my_creat.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        myCreatAdapter = new GroupInfoAdapter(getActivity(), list, R.layout.group_list_info_item);
        rec_my_creat.setAdapter(myCreatAdapter);
        myCreatAdapter.setOnItemClickListener(this);
    }

    /**
     * The list is cleared and the adapter notified before loading, so stale rows vanish even if
     * the method returns early or the request fails. With no stored user id it returns there,
     * leaving the list empty and both views' visibility unchanged.
     */
    public void initData() {
        if (list != null) {
            list.clear();
            if (myCreatAdapter != null) {
                myCreatAdapter.notifyDataSetChanged();
            }
        }
        final String uid = SPUtil.getString(getActivity(), "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Local rows take priority: if any match the user_id column, no network request is made.
        // This holds even when the uid filter below keeps none of them, in which case dealListData
        // shows the empty layout.
        List<GroupInfoBean> listinfo = DataSupport.where("user_id = ?", uid).find(GroupInfoBean.class);
        if (listinfo.size() > 0) {
            // Reverses the order returned by the query, so rows come out last-stored first.
            Collections.reverse(listinfo);
            for (GroupInfoBean bean : listinfo) {
                // Rows pass only when the group's own uid equals the user's id; other groups
                // stored under the same user_id are skipped.
                if (uid.equals(bean.uid)) {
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
            addSubscribe(HttpHelper.createApi()
                    .getGroupList(uid)
                    .map(new BaseFunc<GroupListActivity.GroupBean>())
                    .compose(RxSchedulers.<GroupListActivity.GroupBean>io_main())
                    .subscribe(new RxSubscriber<GroupListActivity.GroupBean>() {

                        @Override
                        public void _onNext(GroupListActivity.GroupBean groupBean) {
                            // A null response or null grouplist returns without touching
                            // visibility, so whichever view was showing stays as it was.
                            if (groupBean == null || groupBean.grouplist == null) {
                                return;
                            }
                            if (list != null) {
                                list.clear();
                            }
                            // Any res_code other than 200, or an empty grouplist, shows the empty
                            // layout without calling dealListData.
                            if (groupBean.res_code == 200) {
                                if (groupBean.grouplist.size() > 0) {
                                    for (int i = 0; i < groupBean.grouplist.size(); i++) {
                                        if (uid.equals(groupBean.grouplist.get(i).uid)) {
                                            list.add(groupBean.grouplist.get(i));
                                        }
                                    }
                                    dealListData();
                                } else {
                                    lea_no_group.setVisibility(View.VISIBLE);
                                    rec_my_creat.setVisibility(View.GONE);
                                }
                            } else {
                                lea_no_group.setVisibility(View.VISIBLE);
                                rec_my_creat.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                            lea_no_group.setVisibility(View.VISIBLE);
                            rec_my_creat.setVisibility(View.GONE);
                        }
                    }));

        }
    }

    private void dealListData() {
        // Visibility is derived from the final size. For example, 3 kept groups show the list, and
        // 0 show the no-group layout.
        rec_my_creat.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        lea_no_group.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        if (list.size() > 0) {
            // Clears any search keyword, so convert shows plain names instead of highlighted
            // matches.
            myCreatAdapter.setStrLike("");
            myCreatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClickListener(View view, int position) {
        // Only a null entry is skipped; the position comes straight from the adapter click.
        if (list.get(position) == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        intent.putExtra("groupId", list.get(position).group_id);
        intent.putExtra("groupName", list.get(position).name);
        // Together with groupId and groupName, chatType 2 tells ChatActivity to open this as a
        // group conversation.
        intent.putExtra("chatType", 2);
        startActivity(intent);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_my_creat;
    }

    public static class GroupInfoAdapter extends BaseAdapter<GroupListActivity.GroupBean.GrouplistBean> {

        private Context context;
        private String strLike;

        public void setStrLike(String strLike) {
            this.strLike = strLike;
        }

        public GroupInfoAdapter(Context mContext, List<GroupListActivity.GroupBean.GrouplistBean> data, int layoutResId) {
            super(mContext, data, layoutResId);
            // A null context is not stored, so context stays null, and convert then hands null to
            // GlideUtils.
            if (mContext != null) {
                context = mContext;
            }
        }

        @Override
        protected void convert(BaseViewHolder holder, GroupListActivity.GroupBean.GrouplistBean bean,
                               int position, List<Object> payloads) {
            if (bean == null || holder == null) {
                return;
            }
            CircularImage img_cub_head = (CircularImage) holder.getView(R.id.img_head);
            TextView tv_name = (TextView) holder.getView(R.id.tv_group_name);
            TextView tv_number = (TextView) holder.getView(R.id.tv_contains);

            GlideUtils.withCricle(context, bean.photo, img_cub_head);
            // An empty group name falls back to the fixed label "聊天群", even when a keyword is set.
            if (StringUtils.isEmpty(bean.name)) {
                tv_name.setText("聊天群");
            } else {
                if (StringUtils.isEmpty(strLike)) {
                    tv_name.setText(bean.name);
                } else {
                    // With a keyword set, the name is passed to KeywordUtil with the bg_blue
                    // color, so matching text is marked in that color.
                    tv_name.setText(KeywordUtil.matcherSearchTitle(context.getResources().getColor(R.color.bg_blue), bean.name, strLike));
                }
            }
        }
    }
}
