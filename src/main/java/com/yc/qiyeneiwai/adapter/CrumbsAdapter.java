/*
 * Shows a path of Department names as a breadcrumb trail. The last entry is blue with no arrow,
 * while earlier entries use the default colour followed by an arrow. Each name is registered for
 * child clicks, which the host handles.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.db.Department;

import java.util.List;

public class CrumbsAdapter extends BaseQuickAdapter<Department, CrumbsAdapter.MyViewHolder> {
    private Context context;

    public CrumbsAdapter(Context context) {
        super(R.layout.item_crumbs);
        this.context = context;

    }

    /**
     * Replaces the whole trail through setNewData. All rows are rebound, so the entry that was
     * previously last gets its arrow and default colour back.
     */
    public void setName(List<Department> list) {
        setNewData(list);
    }

    @Override
    protected void convert(MyViewHolder helper, Department item) {
        helper.txt_name.setText(item.getName());
        // For example, with three departments only position 2 is styled as the current level.
        if (helper.getLayoutPosition() == getItemCount() - 1) {
            helper.txt_name.setTextColor(context.getResources().getColor(R.color.bg_blue));
            helper.img_right.setVisibility(View.GONE);
        } else {
            helper.txt_name.setTextColor(context.getResources().getColor(R.color.def_txt));
            helper.img_right.setVisibility(View.VISIBLE);
        }
        helper.addOnClickListener(R.id.txt_name);
    }


    public class MyViewHolder extends BaseViewHolder {

        TextView txt_name;
        ImageView img_right;

        MyViewHolder(View view) {
            super(view);
            txt_name = view.findViewById(R.id.txt_name);
            img_right = view.findViewById(R.id.img_right);

        }
    }
}
