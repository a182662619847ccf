/*
 * Binds members to rows that show a nickname, a circular avatar, an admin badge, a post label, and
 * optional selection and edit icons. Two constructor strings set the layout. name, which setName
 * can replace, turns on keyword highlighting of nicknames. from equal to "select" shows a radio
 * icon that reflects each member's isCheck flag. The edit icon depends on the shared
 * MyApplication.editStauts flag, so a change to that flag reaches only rows bound afterwards.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.db.Member;
import com.yc.qiyeneiwai.util.KeywordUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

public class OMenberAdapter extends BaseQuickAdapter<Member, OMenberAdapter.MyViewHolder> {

    private Context context;
    private String name;
    private String from;


    public OMenberAdapter(Context context, String name, String from) {
        super(R.layout.item_members_layout);
        this.context = context;
        this.name = name;
        this.from = from;
    }

    @Override
    protected void convert(MyViewHolder myViewHolder, final Member member) {

        /*名字*/
        if (StringUtils.isEmpty(name)) {
            // With no search text, the nickname is shown as stored.
            myViewHolder.tv_mem_name.setText(member.user_nickname);
        } else {
            // Otherwise the part of the nickname that matches name is coloured bg_blue.
            myViewHolder.tv_mem_name.setText(KeywordUtil.matcherSearchTitle(mContext.getResources().getColor(R.color.bg_blue), member.user_nickname, name));
        }

        /*是否选中*/
        if (!StringUtils.isEmpty(from) && from.equals("select")) {
            // Only "select" mode shows the radio; a null, empty or other from hides it. Both radio
            // images are set on every bind because holders are recycled.
            myViewHolder.is_chang.setVisibility(View.VISIBLE);
            if (member.isCheck) {
                myViewHolder.is_chang.setBackgroundResource(R.mipmap.radio_on);
            } else {
                myViewHolder.is_chang.setBackgroundResource(R.mipmap.radio_off);
            }
        } else {
            myViewHolder.is_chang.setVisibility(View.GONE);
        }
        /*头像*/
        GlideUtils.withCricleUser(context, member.user_photo, myViewHolder.mem_header);

        // The admin badge and the post label each set visibility in both branches, so a recycled
        // row never keeps the previous member's state.
        if (member.admin) {
            myViewHolder.txt_isadmin.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.txt_isadmin.setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(member.post)){
            myViewHolder.txt_type.setVisibility(View.GONE);
        }else{
            myViewHolder.txt_type.setVisibility(View.VISIBLE);
            myViewHolder.txt_type.setText(member.post);
        }

        // editStauts 0 hides the edit icon. Any other value shows it only when from is empty, and
        // leaves its visibility as it was when from is set.
        if (MyApplication.editStauts==0){
            myViewHolder.img_edit.setVisibility(View.GONE);
        }else{

            if (StringUtils.isEmpty(from)) {
                myViewHolder.img_edit.setVisibility(View.VISIBLE);
            }
        }

        // The whole row and the edit icon both report through the item-child click listener, so
        // the handler must tell them apart by view id.
        myViewHolder.addOnClickListener(R.id.parent)
                .addOnClickListener(R.id.img_edit);

    }

    /**
     * New search text applies only at the next bind, so visible rows change only after the caller
     * triggers a notify.
     */
    public void setName(String name) {
        this.name = name;

    }

    public class MyViewHolder extends BaseViewHolder {
        TextView tv_mem_name,txt_type,txt_isadmin;
        ImageView mem_header, is_chang,img_edit;

        MyViewHolder(View view) {
            super(view);
            img_edit = view.findViewById(R.id.img_edit);
            tv_mem_name = view.findViewById(R.id.tv_mem_name);
            txt_type = view.findViewById(R.id.txt_type);
            txt_isadmin = view.findViewById(R.id.txt_isadmin);
            mem_header = view.findViewById(R.id.mem_header);
            is_chang = view.findViewById(R.id.is_chang);
        }
    }
}
