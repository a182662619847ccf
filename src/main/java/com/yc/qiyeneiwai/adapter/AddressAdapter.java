/*
 * Binds each Area row to the item_province layout, showing its text in the name view and
 * registering the parent view for child clicks, so the host screen handles a tap through the
 * adapter's child-click listener.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.db.Area;

public class AddressAdapter extends BaseQuickAdapter<Area, AddressAdapter.MyViewHolder> {
    private Context context;

    public AddressAdapter(Context context) {
        super(R.layout.item_province);
        this.context = context;
    }

    @Override
    protected void convert(MyViewHolder helper, Area item) {
        helper.name.setText(item.getText());
        helper.addOnClickListener(R.id.parent);
    }

    public class MyViewHolder extends BaseViewHolder {

        TextView name;

        MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }

    }
}
