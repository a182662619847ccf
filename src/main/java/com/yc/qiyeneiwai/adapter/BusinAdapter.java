/*
 * Shows business categories as a two-level list. Each ResListBean row shows its name and hosts a
 * three-column grid, which a fresh BusinRecyclerviewAdapter fills with the row's sub-items. A tap
 * on a grid cell's child view goes straight to the static itemChildClick callback held by
 * SelectBusinessActivity, which receives only the tapped view. That callback must therefore be set
 * before any cell can be tapped.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.company.SelectBusinessActivity;
import com.yc.qiyeneiwai.bean.Business;

public class BusinAdapter extends BaseQuickAdapter<Business.ResListBean, BusinAdapter.MyViewHolder> implements SectionIndexer {
    private Context context;
    BusinRecyclerviewAdapter businRecyclerviewAdapter;
    private GridLayoutManager gridLayoutManager;

    public BusinAdapter(Context context) {
        super(R.layout.item_busin);
        this.context = context;
    }

    @Override
    protected void convert(MyViewHolder helper, Business.ResListBean item) {
        helper.txt_typename.setText(item.getName());
        // A new grid adapter and layout manager are created on every bind, so a recycled row never
        // keeps the previous category's items; the two fields only hold the most recently bound
        // pair.
        businRecyclerviewAdapter = new BusinRecyclerviewAdapter(context);
        gridLayoutManager = new GridLayoutManager(context,3);
        helper.recyclerView.setLayoutManager(gridLayoutManager);
        helper.recyclerView.setAdapter(businRecyclerviewAdapter);
        businRecyclerviewAdapter.setNewData(item.getList());
        businRecyclerviewAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the view is forwarded; its tag carries the parent category name that
                // BusinRecyclerviewAdapter stored on it.
                SelectBusinessActivity.itemChildClick.onItemChildClick(view);
            }
        });
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }


    public class MyViewHolder extends BaseViewHolder {

        TextView txt_typename;
        RecyclerView recyclerView;

        MyViewHolder(View view) {
            super(view);
            txt_typename = view.findViewById(R.id.txt_typename);
            recyclerView = view.findViewById(R.id.item_recycler);
        }
    }
}
