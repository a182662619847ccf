/*
 * Lists departments with their head counts, each row's lay_param view registered for child clicks
 * handled by the host.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.db.Department;

public class DepartmentAdapter extends BaseQuickAdapter<Department, DepartmentAdapter.MyViewHolder> {
    private Context context;

    public DepartmentAdapter(Context context) {
        super(R.layout.item_company_info);
        this.context=context;
    }

    @Override
    protected void convert(MyViewHolder helper, Department item) {
        // The name and people_num are joined as, for example, "Sales(12)".
        helper.tv_depart_name.setText(item.getName()+"("+item.people_num+")");
        helper.addOnClickListener(R.id.lay_param);
    }

    public class MyViewHolder extends BaseViewHolder {

        TextView tv_depart_name;
        MyViewHolder(View view) {
            super(view);
           tv_depart_name = view.findViewById(R.id.tv_depart_name);
        }
    }
}
