/*
 * Shows the current user's friends grouped by letter. The adapter draws the shared friends list.
 * showLocal clears and refills it from the local Friends table, fills in any missing letter, sorts
 * it and switches the empty view. initData runs from initView and fetches the server list, which
 * is saved through ThreadManager before showLocal runs again. onResume calls showLocal as well, so
 * the list follows changes made in the table while this screen was hidden.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.SearchAllActivity;
import com.yc.qiyeneiwai.adapter.FriedAdapter;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.FriendBean;
import com.yc.qiyeneiwai.bean.db.Friends;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.HanziToPinyin;
import com.yc.qiyeneiwai.util.NetworkUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.ThreadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 好友: the stored friends of the current user, A–Z with "#" last. The list is shown from the
 * local table at once and again after the server list has been stored. The search box opens the
 * friend search; a row opens the friend's profile.
 */
public class FriendListActiviy extends ExpandBaseAcivity implements View.OnClickListener, BaseAdapter.OnItemClickListener {

    private EditText edite_search;
    private RecyclerView rec_friend_list;
    private LinearLayout lea_no_friend;
    /**
     * The adapter holds this same list, so it is refilled in place.
     */
    private List<Friends> friends = new ArrayList<>();
    private FriedAdapter friedAdapter;
    private String uid;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_friend_list);
        setTile("我的好友");
        uid = SPUtil.getString(this, "USER_ID", "");
        edite_search = (EditText) findViewById(R.id.edite_search);
        rec_friend_list = (RecyclerView) findViewById(R.id.rec_friend_list);
        lea_no_friend = (LinearLayout) findViewById(R.id.lea_no_friend);
        friedAdapter = new FriedAdapter(this, friends, R.layout.friend_list_item, "");
        rec_friend_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec_friend_list.setAdapter(friedAdapter);
        friedAdapter.setOnItemClickListener(this);
        edite_search.setOnClickListener(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also picks up remarks changed on the profile screen.
        showLocal();
    }

    /**
     * Stores the server's friend list, then shows the table again.
     */
    private void initData() {
        // With no user id or no network, the screen shows only what the table already holds.
        if (TextUtils.isEmpty(uid) || !NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        addSubscribe(HttpHelper.createApi().getFriendList(uid)
                .map(new BaseFunc<FriendBean>())
                .compose(RxSchedulers.<FriendBean>io_main())
                .subscribe(new RxSubscriber<FriendBean>() {
                    @Override
                    public void _onNext(final FriendBean friendBean) {
                        // A failed or empty reply leaves the table untouched, and no message is
                        // shown.
                        if (friendBean == null || friendBean.res_code != 200 || friendBean.result == null) {
                            return;
                        }
                        // The save goes through ThreadManager.runIO; postRun skips the reload once
                        // the screen is finishing, so a closed screen's views are not touched.
                        ThreadManager.runIO(new ThreadManager.IORunnable() {
                            @Override
                            protected Object run() {
                                Friends.saveList(friendBean.result, uid);
                                return null;
                            }

                            @Override
                            protected void postRun(Object result) {
                                if (!isFinishing()) {
                                    showLocal();
                                }
                            }
                        });
                    }

                    @Override
                    public void _onError(String message) {
                    }
                }));
    }

    private void showLocal() {
        // The list is rebuilt from scratch on each call, so repeated calls from onResume and
        // postRun do not add rows twice.
        friends.clear();
        if (!TextUtils.isEmpty(uid)) {
            for (Friends friend : Friends.getFriend(uid)) {
                // The letter headers need a letter on every row.
                if (TextUtils.isEmpty(friend.letter)) {
                    // The letter comes from the remark when one is set, else from the nickname. It
                    // is set only on the loaded object; this method does not save it.
                    friend.letter = HanziToPinyin.getLetter(TextUtils.isEmpty(friend.comment) ? friend.user_nickname : friend.comment);
                }
                friends.add(friend);
            }
        }
        // "#" rows go last and all others compare by letter. Example: letters B, #, A sort to A,
        // B, #, and two "#" rows compare equal.
        Collections.sort(friends, new Comparator<Friends>() {
            @Override
            public int compare(Friends f1, Friends f2) {
                if ("#".equals(f1.letter) && !"#".equals(f2.letter)) {
                    return 1;
                } else if (!"#".equals(f1.letter) && "#".equals(f2.letter)) {
                    return -1;
                }
                // Letters compare as strings, so the order follows character codes, for example A
                // before Z.
                return f1.letter.compareTo(f2.letter);
            }
        });
        friedAdapter.notifyDataSetChanged();
        rec_friend_list.setVisibility(friends.size() > 0 ? View.VISIBLE : View.GONE);
        lea_no_friend.setVisibility(friends.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the search box is handled here; every other click goes to the base class.
        if (v.getId() == R.id.edite_search) {
            Intent intent = new Intent(this, SearchAllActivity.class);
            intent.putExtra("from", "friendlist");
            startActivity(intent);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClickListener(View view, int position) {
        Friends friend = friends.get(position);
        // A row without _ids cannot open a profile, so the tap is ignored.
        if (friend == null || TextUtils.isEmpty(friend._ids)) {
            return;
        }
        Intent intent = new Intent(this, UserInfoDetailActivity.class);
        intent.putExtra("friend_id", friend._ids);
        intent.putExtra("from", "friendlist");
        startActivity(intent);
    }
}
