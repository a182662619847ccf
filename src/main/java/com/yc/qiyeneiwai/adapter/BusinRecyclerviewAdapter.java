/*
 * Binds a category's sub-items into grid cells. Each item's name becomes the cell's text and its
 * parent category name becomes the view tag, so a click handler can recover both from the clicked
 * view alone.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.Business;

public class BusinRecyclerviewAdapter extends BaseQuickAdapter<Business.ResListBean.ListBean, BusinRecyclerviewAdapter.MyViewHolder> {
    private Context context;


    public BusinRecyclerviewAdapter(Context context) {
        super(R.layout.item_busins_recycler);
        this.context = context;
    }


    @Override
    protected void convert(MyViewHolder helper, Business.ResListBean.ListBean item) {
        // Null items are skipped, which leaves a recycled cell's previous text and tag in place.
        if (item!=null){
            helper.txt_name.setText(item.getName());
            helper.txt_name.setTag(item.getFather_name());
            helper.addOnClickListener(R.id.txt_name);
        }
    }


    public class MyViewHolder extends BaseViewHolder {

        TextView txt_name;

        MyViewHolder(View view) {
            super(view);
            txt_name = view.findViewById(R.id.txt_name);

        }
    }
}
