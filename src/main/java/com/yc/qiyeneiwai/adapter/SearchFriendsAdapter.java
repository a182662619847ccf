/*
 * ListView adapter for friend search results. resetData swaps in the whole list and asks the list
 * to redraw. getView inflates ha_row_contact when no recycled view is given, then fills in the
 * nickname and a Glide-loaded avatar. Child views are looked up through the tag-based ViewHolder
 * cache, so each row runs findViewById once per id.
 */
package com.yc.qiyeneiwai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.base.BaseSubActivity;
import com.yc.qiyeneiwai.bean.Friend;
import com.yc.qiyeneiwai.util.ListUtils;

import java.util.List;

public class SearchFriendsAdapter extends BaseAdapter {
    private BaseSubActivity mActivity;
    List<Friend> userList;

    /**
     * Takes a MainActivity but stores it as a BaseSubActivity, which serves as the inflation and
     * Glide context.
     */
    public SearchFriendsAdapter(MainActivity mActivity) {
        this.mActivity = mActivity;
    }


    public void resetData(List<Friend> receptionStaffModels) {
        this.userList = receptionStaffModels;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.ha_row_contact, null);
        }

        TextView textView = ViewHolder.get(convertView, R.id.header);
        ImageView avatarView = ViewHolder.get(convertView, R.id.avatar);
        Friend bean = getItem(position);
        String username = bean.getNickname();
        // The row layout's header view is hidden for every result.
        textView.setVisibility(View.GONE);
        TextView nameView = ViewHolder.get(convertView, R.id.name);
        nameView.setText(username);
        // If the avatar fails to load, defaut_pic is shown instead.
        Glide.with(mActivity).load(bean.getAvatar()).error(R.drawable.defaut_pic).into(avatarView);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }

    @Override
    public Friend getItem(int position) {
        return userList.get(position);
    }

    @Override
    public int getCount() {
        // When ListUtils.isEmpty reports the list as empty, the adapter reports zero rows.
        if (!ListUtils.isEmpty(userList)) {
            return userList.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
