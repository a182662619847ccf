/*
 * Renders business categories as a row of text buttons whose look follows each item's falg field,
 * and registers every button for child clicks so the host can change the selection and rebind.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.Business;

public class ButtonAdapter extends BaseQuickAdapter<Business.ResListBean, ButtonAdapter.MyViewHolder> {
    private Context context;

    public ButtonAdapter(Context context) {
        super(R.layout.item_radio);
        this.context = context;
    }

    @Override
    protected void convert(MyViewHolder helper, Business.ResListBean item) {
        helper.btn.setText(item.getName());
        // A falg of 0 means unselected, shown with no background and the default text colour; any
        // other value draws the bg_radio background with blue text.
        if (item.falg==0){
            helper.btn.setBackground(null);
            helper.btn.setTextColor(context.getResources().getColor(R.color.def_txt));
        }else{
            helper.btn.setBackground(context.getResources().getDrawable(R.drawable.bg_radio));
            helper.btn.setTextColor(context.getResources().getColor(R.color.txt_118DF0));
        }
        helper.addOnClickListener(R.id.btn);
    }



    public class MyViewHolder extends BaseViewHolder {

        TextView btn;

        MyViewHolder(View view) {
            super(view);
            btn = view.findViewById(R.id.btn);
        }

    }
}
