/*
 * Shows incoming friend requests fetched from the server and lets the user accept them. onResume
 * reloads the list each time the screen comes to the front, clearing and refilling
 * friendlistBeans, the list the NewFriendAdapter was built over. Each row shows the requester's
 * photo, nickname and verification text, and its status button calls agree while status is "0". A
 * successful agreement saves the friend locally on an IO thread, sends notices through AppUtil and
 * FriendHelper, and opens a one-to-one chat. Tapping a row opens the requester's detail page; a
 * long press passes the request id to DeleteNewFriendItemHelper.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.helper.DeleteNewFriendItemHelper;
import com.yc.qiyeneiwai.helper.FriendHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.ThreadManager;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友列表
 */
public class NewFriendActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener, BaseAdapter.OnItemLongClickListener {

    private RecyclerView rec_new_friend;
    private NewFriendAdapter newFriendAdapter;
    private LinearLayout lea_no_source;
    /**
     * initData clears and refills this same list, which is the one handed to the adapter in
     * initView.
     */
    private List<ADlistFragment.Friend.ResultBean> friendlistBeans = new ArrayList<>();

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_new_friend);
        setTile("新的好友");
        lea_no_source = (LinearLayout) findViewById(R.id.lea_no_source);
        rec_new_friend = (RecyclerView) findViewById(R.id.rec_new_friend);

        //将角标小红点清除
        SPUtil.putInt(this, "ADD_FRIEND_NUM", 0);


        rec_new_friend.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        newFriendAdapter = new NewFriendAdapter(this, friendlistBeans, R.layout.new_friend_item);
        rec_new_friend.setAdapter(newFriendAdapter);
        newFriendAdapter.setOnItemClickListener(this);
        newFriendAdapter.setOnItemLongClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in initView refreshes request statuses each time the screen
        // returns to the foreground.
        initData();
    }

    /**
     * 请求新朋友列表
     */
    public void initData() {
        String uid = SPUtil.getString(this, "USER_ID", "");
        // Without a stored user id no request is made and the rows keep their previous contents.
        if (TextUtils.isEmpty(uid)) return;
        addSubscribe(HttpHelper.createApi().getNewFriendList(uid)
                .map(new BaseFunc<ADlistFragment.Friend>())
                .compose(RxSchedulers.<ADlistFragment.Friend>io_main())
                .subscribe(new RxSubscriber<ADlistFragment.Friend>() {
                    @Override
                    public void _onNext(ADlistFragment.Friend friend) {
                        // The list is cleared when the reply comes, so repeated resumes don't
                        // stack duplicate rows and the rows stay until then.
                        friendlistBeans.clear();
                        newFriendAdapter.notifyDataSetChanged();
                        // Only res_code 200 with a non-empty result shows the list; an empty
                        // result or any other code shows the empty view.
                        if (friend.res_code == 200) {
                            if (friend.result.size() > 0) {
                                lea_no_source.setVisibility(View.GONE);
                                rec_new_friend.setVisibility(View.VISIBLE);
                                friendlistBeans.addAll(friend.result);
                                newFriendAdapter.notifyDataSetChanged();
                            } else {
                                //没有数据
                                lea_no_source.setVisibility(View.VISIBLE);
                                rec_new_friend.setVisibility(View.GONE);
                            }
                        } else {
                            lea_no_source.setVisibility(View.VISIBLE);
                            rec_new_friend.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void _onError(String e) {
                        // On error the rows are dropped and the message is toasted alongside the
                        // empty view.
                        friendlistBeans.clear();
                        newFriendAdapter.notifyDataSetChanged();
                        Toast.makeText(NewFriendActivity.this, e, Toast.LENGTH_SHORT).show();
                        lea_no_source.setVisibility(View.VISIBLE);
                        rec_new_friend.setVisibility(View.GONE);
                    }
                }));
    }


    /**
     * Inner class, so agree can start activities and show toasts through the enclosing activity.
     */
    class NewFriendAdapter extends BaseAdapter<ADlistFragment.Friend.ResultBean> {

        private Context context;

        public NewFriendAdapter(Context context, List<ADlistFragment.Friend.ResultBean> datas, int layoutId) {
            super(context, datas, layoutId);
            // A null context is not stored, so the field stays null.
            if (context != null)
                this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, final ADlistFragment.Friend.ResultBean friendlistBean, int position, List<Object> payloads) {
            // Rows with no holder or bean are left unbound.
            if (holder == null || friendlistBean == null) return;
            CircularImage img_head = holder.getView(R.id.img_head);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_beizhu = holder.getView(R.id.tv_beizhu);
            TextView wel_state = holder.getView(R.id.wel_state);
            // The default picture is shown while loading and when loading fails.
            Glide.with(context).load(friendlistBean.userinfo.user_photo)
                    .placeholder(R.drawable.defaut_pic)
                    .error(R.drawable.defaut_pic)
                    .into(img_head);
            tv_name.setText(friendlistBean.userinfo.user_nickname);
            tv_beizhu.setText(friendlistBean.verification);
            // Status "0" is a pending request: the label reads "接受" in blue on the item_invite_dra
            // background; any other status reads "已添加" in grey with no background.
            wel_state.setText("0".equals(friendlistBean.status) ? "接受" : "已添加");
            wel_state.setTextColor("0".equals(friendlistBean.status) ? Color.parseColor("#118DF0") : Color.parseColor("#999999"));
            wel_state.setBackgroundResource("0".equals(friendlistBean.status) ? R.drawable.item_invite_dra : 0);
            wel_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is set on every bind but acts only on pending requests.
                    if ("0".equals(friendlistBean.status)) agree(friendlistBean.userinfo);
                }
            });

        }

        /**
         * 同意加好友
         *
         * @param friends
         */
        private void agree(final Friends friends) {
            // Sends the agreement for friends._ids; on res_code 200 it stores the friend, sends
            // the add-friend notices and opens the chat, and any other code toasts the server
            // message.
            final String uid = SPUtil.getString(context, "USER_ID", "");
            if (TextUtils.isEmpty(uid)) return;
            HttpHelper.createApi().agreeFriendApply(uid, friends._ids)
                    .map(new BaseFunc<AgreeFriendBean>())
                    .compose(RxSchedulers.<AgreeFriendBean>io_main())
                    .subscribe(new RxSubscriber<AgreeFriendBean>() {
                        @Override
                        public void _onNext(AgreeFriendBean agreeFriendBean) {
                            if (agreeFriendBean.res_code == 200) {
                                if (friends != null) {
                                    // Before saving, the record is tagged with the current user
                                    // and an index letter taken from the nickname.
                                    friends.uid = uid;
                                    friends.letter = (HanziToPinyin.getLetter(friends.user_nickname));
                                    // Saving is handed to ThreadManager.runIO and is not awaited
                                    // before the chat opens.
                                    ThreadManager.runIO(new Runnable() {
                                        @Override
                                        public void run() {
                                            Friends.save(friends);
                                        }
                                    });
                                    AppUtil.sendCmdMsgAddFriend(friends._ids, uid);
                                }
                                FriendHelper.sendAgreeFriend(friends._ids, NewFriendActivity.this);
                                Intent intent = new Intent(NewFriendActivity.this, ChatActivity.class);
                                // chatType 1 with userId opens a one-to-one chat with the new
                                // friend.
                                intent.putExtra("chatType", 1);
                                intent.putExtra("userId", friends._ids);
                                startActivity(intent);
                            } else {
                                showToastShort(agreeFriendBean.message);
                            }
                        }

                        @Override
                        public void _onError(String e) {
                            showToastShort(e);
                        }
                    });
        }
    }



    /**
     * 同意添加好友的返回
     */
    public static  class AgreeFriendBean implements Serializable {

        public FriendIdBean friend_id;
        /**
         * agree reads only res_code and message; 200 means success.
         */
        public int res_code;
        public String message;
        public UidBean uid;

        private class FriendIdBean implements Serializable {

        }

        private class UidBean implements Serializable {

        }

    }

    @Override
    public void onItemClickListener(View view, int position) {
        if (friendlistBeans.get(position) != null) {
            Intent intent = new Intent(NewFriendActivity.this, UserInfoDetailActivity.class);
            intent.putExtra("friend_id", friendlistBeans.get(position).userinfo._ids);
            intent.putExtra("from", "addFriend");
            intent.putExtra("verification", friendlistBeans.get(position).verification);
            intent.putExtra("friends", friendlistBeans.get(position).userinfo);
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClickListener(View view, int position) {
        if (friendlistBeans.get(position) != null) {
            DeleteNewFriendItemHelper.deleteAddFriendItem(this, friendlistBeans.get(position)._id);
        }
    }
}
