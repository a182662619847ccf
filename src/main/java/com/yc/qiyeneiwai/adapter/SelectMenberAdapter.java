/*
 * Binds members to compact rows of nickname and circular avatar, with the parent view registered
 * so taps reach the item-child click listener.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.db.Member;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

public class SelectMenberAdapter extends BaseQuickAdapter<Member, SelectMenberAdapter.MyViewHolder> {

    private Context context;


    public SelectMenberAdapter(Context context, int postion) {
        super(R.layout.item_duoxuan_menber);
        this.context = context;
    }

    @Override
    protected void convert(MyViewHolder myViewHolder, final Member member) {

        // The nickname is shown as stored, with no keyword highlighting.
        myViewHolder.tv_mem_name.setText(member.user_nickname);

        /*头像*/
        GlideUtils.withCricleUser(context,member.user_photo,myViewHolder.mem_header);
        // The handler receives the row position and can look up the member in the adapter's data.
        myViewHolder.addOnClickListener(R.id.parent) ;
    }

    public class MyViewHolder extends BaseViewHolder {
        TextView tv_mem_name;
        ImageView mem_header,is_chang;

        /**
         * Views are found once per holder, when BaseQuickAdapter creates it for an inflated
         * item_duoxuan_menber view.
         */
        MyViewHolder(View view) {
            super(view);
            is_chang = view.findViewById(R.id.is_chang);
            tv_mem_name = view.findViewById(R.id.tv_mem_name);
            mem_header = view.findViewById(R.id.mem_header);
        }
    }
}
