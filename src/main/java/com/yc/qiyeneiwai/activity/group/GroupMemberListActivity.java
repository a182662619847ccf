/*
 * Shows a group's members, received as a serializable list under the "list" extra, in a
 * RecyclerView. Each row shows the member's photo and their group nickname, falling back to the
 * user nickname. Tapping a row opens UserInfoDetailActivity for that member, marked as coming from
 * chat.
 */
package com.yc.qiyeneiwai.activity.group;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.util.UserUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberListActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener {
    private GroupListInfoAdapter groupListInfoAdapter;
    private RecyclerView rec_group_list;
    private List<UserUtils.CompanyInfoBean.MemberBean> allMembers = new ArrayList<>();

    /**
     * The "list" extra replaces the default empty list and must be a non-null List of MemberBean,
     * since the same list is handed to the adapter and indexed on clicks.
     */
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_group_member_list);
        setTile("群成员");
        allMembers = (List<UserUtils.CompanyInfoBean.MemberBean>) getIntent().getSerializableExtra("list");
        rec_group_list = findViewById(R.id.rec_group_list);
        rec_group_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        groupListInfoAdapter = new GroupListInfoAdapter(this, allMembers, R.layout.lately_chat_item);
        rec_group_list.setAdapter(groupListInfoAdapter);

        groupListInfoAdapter.setOnItemClickListener(this);
    }


    /**
     * Null entries are ignored on tap. The member is copied into a Friends record, but the intent
     * carries only its _id as friend_id.
     */
    @Override
    public void onItemClickListener(View view, int pos) {
        if (allMembers.get(pos) != null) {
            ADlistFragment.Friend.ResultBean resultBean = new ADlistFragment.Friend.ResultBean();
            Friends friends = new Friends();
            friends.user_company = allMembers.get(pos).user_company;
            friends._ids = allMembers.get(pos)._id;
            friends.user_photo = allMembers.get(pos).user_photo;
            friends.user_phone = allMembers.get(pos).user_phone;
            friends.user_nickname = allMembers.get(pos).user_nickname;
            friends.user_sex = allMembers.get(pos).user_sex;
            resultBean.userinfo = friends;
            Intent intent = new Intent(this, UserInfoDetailActivity.class);
            intent.putExtra("from", "chat");
            intent.putExtra("friend_id", resultBean.userinfo._ids);
            startActivity(intent);
        }
    }

    /**
     * Binds each member row. The context is stored only when non-null, because Glide.with needs a
     * real context at bind time.
     */
    static class GroupListInfoAdapter extends BaseAdapter<UserUtils.CompanyInfoBean.MemberBean> {
        private Context context;

        public GroupListInfoAdapter(Context context, List<UserUtils.CompanyInfoBean.MemberBean> list, int layouId) {
            super(context, list, layouId);
            if (context != null)
                this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, UserUtils.CompanyInfoBean.MemberBean bean, int position, List<Object> payloads) {
            if (holder == null || bean == null)
                return;
            CircularImage img_header = (CircularImage) holder.getView(R.id.img_header);
            TextView tv_name = (TextView) holder.getView(R.id.tv_name);
            // Falls back to the default picture when the photo fails to load.
            Glide.with(context).load(bean.user_photo).error(R.drawable.defaut_pic).into(img_header);
            // TextUtils.isEmpty treats both null and "" as missing, so either falls back to
            // user_nickname.
            if (TextUtils.isEmpty(bean.group_nickname)) {
                tv_name.setText(bean.user_nickname);
            } else {
                tv_name.setText(bean.group_nickname);
            }
        }
    }
}
