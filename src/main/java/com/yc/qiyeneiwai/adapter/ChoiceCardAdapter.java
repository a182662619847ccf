/*
 * Lists people to choose from, each row showing a user's photo and nickname from the
 * ADlistFragment result data, or a single centred placeholder row when the list is empty. Every
 * data row uses the click listener passed to the constructor. Each row is tagged with the action
 * name and its position, so one shared listener can tell which row was tapped. setData only stores
 * the list, so the caller must set it before the RecyclerView lays out and must notify the adapter
 * after changing it.
 */
package com.yc.qiyeneiwai.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;

public class ChoiceCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //数据
    private ArrayList<ADlistFragment.Friend.ResultBean> data;

    private View.OnClickListener listener_click;
    public static final String ACTION_CLICK_ITEM = "click_item";

    public ChoiceCardAdapter(View.OnClickListener listener) {
        listener_click = listener;
    }

    public void setData(ArrayList<ADlistFragment.Friend.ResultBean> data) {
        this.data = data;
    }


    //创建view
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns view type 1 only when the data is empty; in that case the
        // placeholder TextView is built in code rather than inflated.
        if (viewType == 1) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText("无人员可选");
            return new ViewHolder_empty(textView);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        return new ViewHolder_data(view);
    }

    //绑定viewholder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder_data) {
            ViewHolder_data viewHolder_data = (ViewHolder_data) holder;
            //image
            viewHolder_data.imageView_header.setImageResource(R.drawable.defaut_pic);
            GlideUtils.withNormal(viewHolder_data.itemView.getContext(), data.get(position).userinfo.user_photo, viewHolder_data.imageView_header);
            viewHolder_data.textView_name.setText(data.get(position).userinfo.user_nickname);
            // The shared click listener reads this tag; for example, the fourth row carries
            // {"click_item", "3"}.
            viewHolder_data.itemView.setTag(new String[]{ACTION_CLICK_ITEM, String.valueOf(position)});
        }

    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder can be shown; data must already
        // be set here because size() is called on it.
        if (data.size() == 0) {
            return 1;
        }
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (data.size() == 0) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    class ViewHolder_data extends RecyclerView.ViewHolder {


        CircularImage imageView_header;
        TextView textView_name;

        ViewHolder_data(View itemView) {
            super(itemView);
            imageView_header = itemView.findViewById(R.id.imageView_header);
            textView_name = itemView.findViewById(R.id.textView_name);
            itemView.setOnClickListener(listener_click);
        }
    }

    class ViewHolder_empty extends RecyclerView.ViewHolder {

        TextView text_title;

        ViewHolder_empty(TextView itemView) {
            super(itemView);
            text_title = itemView;
        }
    }

}
