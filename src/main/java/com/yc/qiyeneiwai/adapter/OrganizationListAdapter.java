/*
 * Lists companies with a name, a rounded logo from GlideUtils and a certification badge, and
 * registers the lea_zuzhi view as a tap target. The badge shows only when getApprove() returns
 * exactly "1". A null, empty or any other value hides it. Both branches set visibility because
 * recycled holders would otherwise keep the previous row's badge.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

public class OrganizationListAdapter extends BaseQuickAdapter<Company, OrganizationListAdapter.MyViewHolder> {

    private Context context;

    public OrganizationListAdapter(Context context) {
        super(R.layout.item_organ_list);
        this.context = context;
    }

    @Override
    protected void convert(MyViewHolder myViewHolder, Company company) {
        myViewHolder.tv_company_name.setText(company.getCompany_name());
        GlideUtils.withRoundCompany(context, company.getCompany_logo(), myViewHolder.img_compay);
        // Taps on lea_zuzhi go to the item-child click listener with the row position, from which
        // the handler can fetch the Company.
        myViewHolder.addOnClickListener(R.id.lea_zuzhi);

        //  是否认证
        if (!StringUtils.isEmpty(company.getApprove()) && company.getApprove().equals("1")) {
            myViewHolder.renzheng.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.renzheng.setVisibility(View.GONE);
        }
    }

    public class MyViewHolder extends BaseViewHolder {
        TextView tv_company_name;
        ImageView img_compay, renzheng;

        /**
         * Fields are filled once per inflated item_organ_list view, not on every bind.
         */
        MyViewHolder(View view) {
            super(view);
            tv_company_name = view.findViewById(R.id.tv_company_name);
            img_compay = view.findViewById(R.id.img_compay);
            renzheng = view.findViewById(R.id.renzheng);

        }
    }
}
