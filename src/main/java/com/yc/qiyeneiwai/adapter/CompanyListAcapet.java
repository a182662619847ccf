/*
 * Binds each Company to an item_company row showing name, province, second type and logo, plus a
 * join button whose state follows the company's team_apply value. The view holder records the
 * button's background, text and text colours from the inflated layout once, when it is created.
 * convert restores those values for companies that can still be joined, so a recycled row that
 * last showed a pending or joined label looks and responds like a fresh button. Row and button
 * clicks go to the base adapter's child-click handling by view id.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.util.StringUtils;

public class CompanyListAcapet extends BaseQuickAdapter<Company, CompanyListAcapet.MyViewHolder> {
    private Context mContext;

    public CompanyListAcapet(Context context) {
        super(R.layout.item_company);
        // Kept for Glide and for resolving the grey text colour in convert.
        this.mContext=context;
    }


    @Override
    protected void convert(MyViewHolder helper, Company item) {
        helper.txt_compay_name.setText(item.getCompany_name());
        helper.txt_city.setText(item.getProvince());
        helper.txt_type.setText(item.getType2());
        // Placeholder and error both use the default company logo, so a missing or failed logo URL
        // still shows an image.
        Glide.with(mContext).load(item.getCompany_logo()).placeholder(R.mipmap.def_comapny).error(R.mipmap.def_comapny).into(helper.img_company);

        // "0" shows the under-review label and "1" the joined label; both drop the button
        // background and disable clicking, and neither registers a child click listener for the
        // button.
        if (item.getTeam_apply().equals("0")){
            helper.txt_commit.setClickable(false);
            helper.txt_commit.setBackground(null);
            helper.txt_commit.setText("审核中");
            helper.txt_commit.setClickable(false);
        }else if (item.getTeam_apply().equals("1")){
            helper.txt_commit.setClickable(false);
            helper.txt_commit.setBackground(null);
            helper.txt_commit.setTextColor(mContext.getResources().getColor(R.color.txt_999));
            helper.txt_commit.setText("已加入");
            helper.txt_commit.setClickable(false);
        }else{
            helper.txt_commit.setBackground(helper.commitBackground);
            helper.txt_commit.setTextColor(helper.commitColors);
            helper.txt_commit.setText(helper.commitText);
            helper.txt_commit.setClickable(true);
            helper.addOnClickListener(R.id.txt_commit);
        }

        // Unless approve is exactly "1", the name loses all its compound drawables.
        if (StringUtils.isEmpty(item.getApprove()) || !item.getApprove().equals("1")){
            helper.txt_compay_name.setCompoundDrawables(null,null,null,null);
        }
        helper.addOnClickListener(R.id.parent_item);
    }

    public class MyViewHolder extends BaseViewHolder {

        ImageView img_company;
        TextView txt_compay_name;
        TextView txt_city;
        ImageView img_icon;
        TextView txt_type;
        Button txt_commit;
        RelativeLayout parent_item;
        Drawable commitBackground;
        CharSequence commitText;
        ColorStateList commitColors;

        MyViewHolder(View view) {
            super(view);
             img_company = view.findViewById(R.id.img_company);
             txt_compay_name = view.findViewById(R.id.txt_compay_name);
             txt_city = view.findViewById(R.id.txt_city);
             img_icon = view.findViewById(R.id.img_icon);
             txt_type = view.findViewById(R.id.txt_type);
             txt_commit = view.findViewById(R.id.txt_commit);
             parent_item = view.findViewById(R.id.parent_item);
             commitBackground = txt_commit.getBackground();
             commitText = txt_commit.getText();
             commitColors = txt_commit.getTextColors();
        }
    }
}
