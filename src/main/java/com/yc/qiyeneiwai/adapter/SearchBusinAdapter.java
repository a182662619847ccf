/*
 * Shows business search results as two text views, the father name and the entry's own name, with
 * the lay_parent layout registered as the tap target.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.Business;

public class SearchBusinAdapter extends BaseQuickAdapter<Business.ResListBean, SearchBusinAdapter.MyViewHolder> {

    private Context context;

    public SearchBusinAdapter(Context context) {
        super(R.layout.item_search_busin);
        this.context = context;
    }

    @Override
    protected void convert(MyViewHolder myViewHolder, Business.ResListBean resListBean) {
        myViewHolder.father_name.setText(resListBean.getFather_name());
        myViewHolder.name.setText(resListBean.getName());
        // Taps on lay_parent reach the item-child click listener with the row position, from which
        // the handler can fetch the ResListBean.
        myViewHolder.addOnClickListener(R.id.lay_parent);

    }

    public class MyViewHolder extends BaseViewHolder {
        TextView father_name,name;

        MyViewHolder(View view) {
            super(view);
            father_name = view.findViewById(R.id.father_name);
            name = view.findViewById(R.id.name);
        }
    }
}
