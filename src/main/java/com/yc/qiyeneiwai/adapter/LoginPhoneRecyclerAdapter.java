/*
 * Lists login accounts by phone number and colours the part of each number that matches the
 * current search text. Callers feed data through setNewData(users, key), which stores the key and
 * the list before passing the list to the library. convert reads both: the key for highlighting,
 * and the list size to hide the divider under the last row.
 */
package com.yc.qiyeneiwai.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.bean.LoginUser;
import com.yc.qiyeneiwai.util.KeywordUtil;

import java.util.List;

public class LoginPhoneRecyclerAdapter extends BaseQuickAdapter<LoginUser, LoginPhoneRecyclerAdapter.MyViewHolder> {

    private Context context;
    /*搜索的数据*/
    private String name = "";
    private List<LoginUser> users;

    public LoginPhoneRecyclerAdapter(Context context) {
        super(R.layout.activity_login_phone_list_item);
        this.context = context;
    }

    @Override
    protected void convert(MyViewHolder myViewHolder, final LoginUser loginUser) {
        // KeywordUtil colours the part of the phone that matches name in bg_blue; name starts as
        // an empty string.
        myViewHolder.phone_txt.setText(KeywordUtil.matcherSearchTitle(mContext.getResources().getColor(R.color.bg_blue), loginUser.getPhone(), name));
        // The tag carries the phone number, so a close-icon click handler can read which number
        // the row shows.
        myViewHolder.close_icon.setTag(loginUser.getPhone());
        myViewHolder.addOnClickListener(R.id.phone_txt).addOnClickListener(R.id.close_icon);
        // Only the final row hides its divider: with three users, position 2 gets GONE and
        // positions 0 and 1 get VISIBLE. Both branches set visibility because holders are
        // recycled.
        if (myViewHolder.getPosition() == users.size() - 1) {
            myViewHolder.line.setVisibility(View.GONE);
        } else {
            myViewHolder.line.setVisibility(View.VISIBLE);
        }
    }

    public void setNewData(List<LoginUser> users, String search_key) {
        name = search_key;
        this.users = users;
        setNewData(users);
    }


    class MyViewHolder extends BaseViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
            close_icon = itemView.findViewById(R.id.close_icon);
            phone_txt = itemView.findViewById(R.id.phone_txt);
            line = itemView.findViewById(R.id.line);
        }

        ImageView close_icon;
        TextView phone_txt;
        View line;
    }


}
