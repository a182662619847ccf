/*
 * Renders menu entries as a name with an icon loaded through AppUtil.glideLoad, and passes the
 * ic_empty_icon resource along with it. The whole parent layout is registered as a tap target, so
 * the host handles taps through the item-child click listener using the row position. The
 * constructor also stores a maxMenu value given by the caller.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.db.Menu;
import com.yc.qiyeneiwai.util.AppUtil;

public class MenuAdapter extends BaseQuickAdapter<Menu, MenuAdapter.MyViewHolder> {

    private Context context;
    private int maxMenu;


    public MenuAdapter(Context context, int maxMenu) {
        super(R.layout.item_menu);
        this.context = context;
        this.maxMenu = maxMenu;
    }

    @Override
    protected void convert(MyViewHolder myViewHolder, final Menu dataBean) {

        myViewHolder.getPosition();

        myViewHolder.txt_menu_name.setText(dataBean.getMenu_name());
        AppUtil.glideLoad(context, dataBean.getMenu_icon(),
                myViewHolder.img_menu_icon,R.mipmap.ic_empty_icon);
        // Taps on the parent layout reach the item-child click listener, not the plain item click
        // listener.
        myViewHolder.addOnClickListener(R.id.parent);


    }

    public class MyViewHolder extends BaseViewHolder {

        TextView txt_menu_name;
        ImageView img_menu_icon;
        LinearLayout parent;

        /**
         * Views are found once per holder; BaseQuickAdapter creates this holder type for each
         * inflated item_menu view.
         */
        MyViewHolder(View view) {
            super(view);
            txt_menu_name = view.findViewById(R.id.txt_menu_name);
            img_menu_icon = view.findViewById(R.id.img_menu_icon);
            parent = view.findViewById(R.id.parent);
        }
    }
}
