/*
 * Binds contact search results to listitem_share_contact_content rows, highlighting the query
 * passed at construction in both the name and the phone number. The status field drives two
 * things: whether the marker image and nickname line are shown, and how the add button reads and
 * looks. The add button's clicks go to the base adapter's child-click handling for every row,
 * whatever its status.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.entity.ContactBean;
import com.yc.qiyeneiwai.util.KeywordUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

public class ContactAdater extends BaseQuickAdapter<ContactBean.ResultBean, ContactAdater.MyViewHolder> {
    private Context context;
    /**
     * Search text used for highlighting; it is only set in the constructor, so a new query needs a
     * new adapter.
     */
    private String strLike;

    public ContactAdater(Context context, String strLike) {
        super(R.layout.listitem_share_contact_content);
        this.context = context;
        this.strLike = strLike;
    }

    @Override
    protected void convert(MyViewHolder helper, ContactBean.ResultBean item) {

        // With no user or an empty photo URL, the default avatar is requested through a null URL.
        if (item.user != null && !TextUtils.isEmpty(item.user.user_photo)) {
            GlideUtils.withCricleUser(context, item.user.user_photo, helper.head_img);
        } else {
            GlideUtils.withCricleUser(context, null, helper.head_img);
        }

        // Any non-zero status shows the marker and the nickname line; the nickname is written only
        // when a user object is attached.
        if (item.status != 0) {
            helper.biaoshi.setVisibility(View.VISIBLE);
            helper.app_name.setVisibility(View.VISIBLE);
            if (item.user != null) {
                helper.app_name.setText("姓名：" + item.user.user_nickname);
            }

        } else {
            helper.biaoshi.setVisibility(View.GONE);
            helper.app_name.setVisibility(View.GONE);
        }

        // matcherSearchTitle takes the bg_blue colour, the text and strLike; the colour is read
        // through the base adapter's mContext rather than the constructor's context.
        helper.contact_name.setText(KeywordUtil.matcherSearchTitle(mContext.getResources().getColor(R.color.bg_blue), item.user_name, strLike));
        helper.tv_phone_number.setText(KeywordUtil.matcherSearchTitle(mContext.getResources().getColor(R.color.bg_blue), item.user_phone, strLike));
        // Status 2 and 0 both show the blue 添加 (add) label with the invite background; status 1
        // shows grey 已添加 (added) with no background and clicking turned off.
        if (item.status == 2) {
            helper.wel_state.setText("添加");
            helper.wel_state.setBackgroundResource(R.drawable.item_invite_dra);
            helper.wel_state.setTextColor(Color.parseColor("#118DF0"));
        } else if (item.status == 1) {
            helper.wel_state.setText("已添加");
            helper.wel_state.setTextColor(Color.parseColor("#999999"));
            helper.wel_state.setClickable(false);
            helper.wel_state.setBackground(null);
        } else if (item.status == 0) {
            helper.wel_state.setText("添加");
            helper.wel_state.setBackgroundResource(R.drawable.item_invite_dra);
            helper.wel_state.setTextColor(Color.parseColor("#118DF0"));
        }
        // Registered on every bind whatever the status, so the listener's presence does not tell
        // added contacts apart from ones that can still be added.
        helper.addOnClickListener(R.id.wel_state);
    }


    public class MyViewHolder extends BaseViewHolder {
        ImageView head_img;
        TextView contact_name;
        TextView tv_phone_number;
        TextView wel_state;
        TextView app_name;
        ImageView biaoshi;

        MyViewHolder(View view) {
            super(view);
            head_img = view.findViewById(R.id.head_img);
            contact_name = view.findViewById(R.id.contact_name);
            tv_phone_number = view.findViewById(R.id.tv_phone_number);
            wel_state = view.findViewById(R.id.wel_state);
            app_name = view.findViewById(R.id.app_name);
            biaoshi = view.findViewById(R.id.biaoshi);
        }
    }
}
