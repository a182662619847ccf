/*
 * Shows the same kind of selected-list screen, but over the SelectBean entries that
 * SelectContactActivity's shared instance returns from getSelectBeans. Deleting an entry removes
 * it from that shared list and updates the count in the title. Rows are then notified individually
 * instead of redrawing the whole list.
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
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

public class SelectedCardActivity extends ExpandBaseAcivity {
    private RecyclerView recycler;
    SelectedAdapter adapter=new SelectedAdapter(this);
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_selected);
        setTile("已选择数量："+ SelectContactActivity.getInstance().getSelectBeans().size());
        hideLeftView();
        setRightText("确定",getResources().getColor(R.color.def_txt));

        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(adapter);
        adapter.setNewData(SelectContactActivity.getInstance().getSelectBeans());
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // After a removal, rows from the removed position onward are rebound. For example,
                // deleting position 1 of four entries notifies a removal at 1 and a change over
                // three items starting at 1.
                SelectContactActivity.getInstance().getSelectBeans().remove(position);
                setTile("已选择数量："+ SelectContactActivity.getInstance().getSelectBeans().size());
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, SelectContactActivity.getInstance().getSelectBeans().size());
            }
        });
    }



    /**
     * Result code 0 is the value of RESULT_CANCELED; the left view is hidden in initView.
     */
    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        setResult(0);
        finish();
    }

    public class SelectedAdapter extends BaseQuickAdapter<SelectContactActivity.SelectBean, SelectedAdapter.MyViewHolder> {
        private Context context;


        public SelectedAdapter(Context context) {
            super(R.layout.selected);
            this.context = context;
        }

        /**
         * Each row shows the photo clipped to a circle and the name; the delete icon is registered
         * so its taps reach onItemChildClick.
         */
        @Override
        protected void convert(final MyViewHolder holder, SelectContactActivity.SelectBean beanInfo) {
            if (beanInfo != null) {
                GlideUtils.withCricleUser(context, beanInfo.photo, holder.img_photo);
                holder.txt_nickname.setText(beanInfo.name);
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
