/*
 * Shows the contacts picked so far for a group and lets the user drop entries with a delete icon.
 * It reads the list that SelectContactForGroupActivity's shared instance returns from getUserId_2,
 * and removals change that shared list itself, so the picking screen sees them. The title shows
 * the current count, and "确定" closes the screen.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.group.SelectContactForGroupActivity;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.UserUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

public class SelectedActivity extends ExpandBaseAcivity {
    private RecyclerView recycler;
    /**
     * Field-initialised with the activity as its context when the activity is constructed, before
     * initView binds it.
     */
    SelectedAdapter adapter=new SelectedAdapter(this);
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_selected);
        setTile("已选择数量："+ SelectContactForGroupActivity.getInstance().getUserId_2().size());
        hideLeftView();
        setRightText("确定",getResources().getColor(R.color.def_txt));

        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(adapter);

        adapter.setNewData(SelectContactForGroupActivity.getInstance().getUserId_2());
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Removes by adapter position from the shared list, then rewrites the count in the
                // title and redraws the whole list.
                SelectContactForGroupActivity.getInstance().getUserId_2().remove(position);
                setTile("已选择数量："+ SelectContactForGroupActivity.getInstance().getUserId_2().size());
                adapter.notifyDataSetChanged();
            }
        });
    }



    /**
     * Closes with result code 0, the value of RESULT_CANCELED; the left view is hidden in
     * initView.
     */
    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        setResult(0);
        finish();
    }

    public class SelectedAdapter extends BaseQuickAdapter<Users, SelectedAdapter.MyViewHolder> {
        private Context context;


        public SelectedAdapter(Context context) {
            super(R.layout.selected);
            this.context = context;
        }

        /**
         * Users with no photo get a generated avatar from UserUtils, built from their ids and
         * drawn into both the image and nickname views; the others load their photo clipped to a
         * circle. Registering the delete icon as a child click sends its taps to onItemChildClick.
         */
        @Override
        protected void convert(final MyViewHolder holder, Users beanInfo) {
            if (beanInfo != null) {
                if (StringUtils.isEmpty(beanInfo.getUser_photo())) {//无头像
                    UserUtils.setUserAvatar(context, beanInfo.get_ids(), holder.img_photo, holder.txt_nickname);
                } else {
                    GlideUtils.withCricleUser(context, beanInfo.getUser_photo(), holder.img_photo);
                }
                holder.txt_nickname.setText(beanInfo.getUser_nickname());
                holder.addOnClickListener(R.id.img_delete);
            }
        }

        /**
         * Caches the row's name, photo and delete views.
         */
        public class MyViewHolder extends BaseViewHolder {
            TextView  txt_nickname;
            ImageView img_photo,img_delete;

            MyViewHolder(View itemView) {
                super(itemView);
                txt_nickname = (TextView) itemView.findViewById(R.id.txt_nickname);
                img_photo=itemView.findViewById(R.id.img_photo);
                img_delete=itemView.findViewById(R.id.img_delete);
            }
        }
    }
}
