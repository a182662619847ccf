/*
 * Lists pending friend applications in a pull-to-refresh RecyclerView and lets the user reject
 * one. The activity owns the friends list and hands that same list object to NewFriendAdapter, so
 * the adapter reads whatever the activity holds. Each row's buttons carry a String[] tag of action
 * and row position and report clicks to the activity's onClick, which looks up the application id
 * and calls disagree. A 200 reply then calls onRefresh and turns the refresh spinner on.
 */
package com.yc.qiyeneiwai.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.NewFriendInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.ArrayList;

public class NewFriendListActivity extends ExpandBaseAcivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list shared by reference with the adapter through setData; it starts empty, which
     * makes the adapter draw its placeholder row.
     */
    private ArrayList<NewFriendInfo.FriendlistBean> friends = new ArrayList<>();
    private NewFriendAdapter adapter;
    /**
     * Row position of the last clicked row button, parsed from that button's tag in onClick.
     */
    private int index = 0;

    @Override
    public void onRefresh()
    {

    }

    private void openChat()
    {

    }

    /**
     * Sends a reject request for one application id on behalf of the current user, and returns
     * before any request when no USER_ID is stored. On res_code 200 it calls onRefresh and then
     * shows the refresh spinner; any other code shows the server message as a short toast, and a
     * stream error shows its message the same way. dismissLoadingDialog runs first in both
     * callbacks.
     */
    private void disagree(String apply_id)
    {
        String user_id = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(user_id))
        {
            return;
        }
        addSubscribe(HttpHelper.createApi().disagreeFriendApply(user_id, apply_id)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>()
                {

                    @Override
                    public void _onNext(ExpandEntity expandEntity)
                    {
                        dismissLoadingDialog();
                        if (expandEntity.res_code == 200)
                        {
                            onRefresh();
                            swipeRefreshLayout.setRefreshing(true);
                        }
                        else
                        {
                            Toast.makeText(NewFriendListActivity.this, expandEntity.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void _onError(String msg)
                    {
                        dismissLoadingDialog();
                        Toast.makeText(NewFriendListActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                })
        );
    }

    @Override
    public void onClick(View v)
    {
        // The back arrow is matched by id first because it has no tag; every other view routed
        // here is expected to be a row button whose tag is the String[] set in onBindViewHolder.
        if (v.getId() == R.id.imageView_back)
        {
            finish();
            return;
        }
        String[] tag = (String[]) v.getTag();
        // Example: a tag of {"click_cancel", "2"} sets index to 2 and rejects the _id of
        // friends.get(2). The position is the one captured when the row was last bound.
        index = Integer.parseInt(tag[1]);
        // Only the cancel action acts here; ACTION_CLICK_OK falls through to the default branch.
        switch (tag[0])
        {
            case NewFriendAdapter.ACTION_CLICK_CANCEL:
                disagree(friends.get(index).get_id());
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView()
    {
        setContentLayout(R.layout.activity_new_friend_list);
        hideTitle();
        findViewById(R.id.imageView_back).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The activity itself becomes the click listener of every row button.
        adapter = new NewFriendAdapter(this);
        adapter.setData(friends);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Starts the first load, then turns the spinner on so the list shows as loading.
        onRefresh();
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Adapter with two row types: type 1 is a centred text placeholder used while data is empty,
     * and every other row is inflated from item_new_friend. setData must run before the
     * RecyclerView asks for counts, since getItemCount reads data directly.
     */
    public class NewFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        public static final String ACTION_CLICK_OK = "click_ok";
        public static final String ACTION_CLICK_CANCEL = "click_cancel";
        private ArrayList<NewFriendInfo.FriendlistBean> data;
        private View.OnClickListener listener_click;

        public NewFriendAdapter(View.OnClickListener listener_click)
        {
            this.listener_click = listener_click;
        }

        public void setData(ArrayList<NewFriendInfo.FriendlistBean> data)
        {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == 1)
            {
                TextView textView = new TextView(parent.getContext());
                textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText("暂无好友申请");
                return new ViewHolder_empty(textView);
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_friend, parent, false);
            ViewHolder_data viewHolder = new ViewHolder_data(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (holder instanceof ViewHolder_data)
            {
                ViewHolder_data croupHolder = (ViewHolder_data) holder;
                Glide.with(croupHolder.itemView.getContext()).load(data.get(position).getUser_photo()).error(R.drawable.defaut_pic).into(croupHolder.imageView_header);
                croupHolder.textView_name.setText(data.get(position).getUser_nickname());
                // Each button's tag pairs its action name with this row's position as text, which
                // onClick splits apart again.
                croupHolder.button_ok.setTag(new String[]{ACTION_CLICK_OK, String.valueOf(position)});
                croupHolder.button_cancel.setTag(new String[]{ACTION_CLICK_CANCEL, String.valueOf(position)});
            }
        }

        @Override
        public int getItemCount()
        {
            // An empty list still reports one item so the placeholder can be drawn. Example: 0
            // applications give a count of 1 with type 1; 3 applications give a count of 3 with
            // the default type 0.
            if (data.size() == 0)
            {
                return 1;
            }
            return data.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            if (data.size() == 0)
            {
                return 1;
            }
            return super.getItemViewType(position);
        }

        class ViewHolder_empty extends RecyclerView.ViewHolder
        {
            TextView text_title;

            ViewHolder_empty(TextView view)
            {
                super(view);
                text_title = view;
            }
        }

        class ViewHolder_data extends RecyclerView.ViewHolder
        {
            ImageView imageView_header;
            TextView textView_name;
            TextView button_ok;
            TextView button_cancel;

            ViewHolder_data(View view)
            {
                super(view);
                imageView_header = (ImageView) view.findViewById(R.id.imageView_header);
                textView_name = (TextView) view.findViewById(R.id.textview_name);
                button_ok = (TextView) view.findViewById(R.id.button_ok);
                button_cancel = (TextView) view.findViewById(R.id.button_cancel);
                // Listeners are attached once per holder rather than per bind; the tag refreshed
                // on each bind tells onClick which row and action were hit.
                button_ok.setOnClickListener(listener_click);
                button_cancel.setOnClickListener(listener_click);
            }
        }
    }
}
