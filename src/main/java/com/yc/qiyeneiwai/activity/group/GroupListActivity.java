/*
 * Shows the signed-in user's chat groups in a list, lets the user search them by keyword, and
 * opens a group chat when a row is tapped. initView wires the layout, adapter and listeners.
 * onResume, a RESULT_OK return, and emptying the search box each reload the full list through
 * initData, while the keyboard's search action replaces the rows with server matches through
 * doSearchGroupList. Both requests are registered with addSubscribe, mapped with BaseFunc and
 * composed with RxSchedulers.io_main. Their callbacks fill groupBeans, the same list object the
 * adapter draws, in place and then notify the adapter; empty results, non-200 codes and errors
 * show the empty view instead.
 */
package com.yc.qiyeneiwai.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.BuildChatRoomActiity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.fragment.ADlistFragment;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class GroupListActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {
    private RecyclerView recGroup;
    private LinearLayout leaNoInfo;
    private EditText acEtSearch;
    private LinearLayout childLeaBack;
    private LinearLayout leaAddGroup;
    /**
     * The adapter holds this exact instance, so it must be changed in place with clear and addAll;
     * assigning a new list here would leave the adapter drawing the old one.
     */
    private List<GroupBean.GrouplistBean> groupBeans = new ArrayList<>();
    private List<ADlistFragment.Friend.ResultBean> friends = new ArrayList<>();
    private GroupListAdapter groupListAdapter;
    private final static int TO_CHAT_ACTIVITY = 3;

    /**
     * The cast only compiles the call; the list passed in must really be Serializable, such as an
     * ArrayList, or a ClassCastException is thrown here.
     */
    public static void startGroupListActivity(Activity activity, List<ADlistFragment.Friend.ResultBean> friends) {
        Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("friends", (Serializable) friends);
        activity.startActivity(intent);
    }

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_group_list);
        hideTitle();
        if (getIntent() != null)
            friends = (List<ADlistFragment.Friend.ResultBean>) getIntent().getSerializableExtra("friends");
        recGroup = findViewById(R.id.rec_group);
        leaNoInfo = findViewById(R.id.lea_no_info);
        acEtSearch = findViewById(R.id.ac_et_search);
        childLeaBack = findViewById(R.id.child_lea_back);
        leaAddGroup = findViewById(R.id.lea_add_group);
        recGroup.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Passing groupBeans rather than a copy is what lets the request callbacks refresh the
        // rows with notifyDataSetChanged alone.
        groupListAdapter = new GroupListAdapter(this, groupBeans, R.layout.group_list_item);
        recGroup.setAdapter(groupListAdapter);

        groupListAdapter.setOnItemClickListener(this);
        childLeaBack.setOnClickListener(this);
        leaAddGroup.setOnClickListener(this);
        acEtSearch.setOnEditorActionListener(this);
        acEtSearch.addTextChangedListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from any screen started here, including
        // the group-creation screen, refetches the list.
        initData();
    }

    /**
     * Does nothing without a stored user id. The list is cleared before the request and again
     * before addAll, so the new groups replace the old ones instead of appending to them.
     */
    private void initData() {
        String uid = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (groupBeans != null) {
            groupBeans.clear();
            groupListAdapter.notifyDataSetChanged();
        }
        addSubscribe(HttpHelper.createApi().getGroupList(uid).map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<GroupBean>() {
                    @Override
                    public void _onNext(GroupBean arg) {
                        // A null body or missing grouplist returns early, leaving the rows that
                        // initData already cleared, so the screen stays blank rather than showing
                        // the empty view.
                        if (arg == null || arg.grouplist == null)
                            return;
                        // Only res_code 200 counts as success; any other code is handled like an
                        // error and shows the empty view.
                        if (arg.res_code == 200) {
                            if (arg.grouplist.size() > 0) {
                                leaNoInfo.setVisibility(View.GONE);
                                recGroup.setVisibility(View.VISIBLE);
                                groupBeans.clear();
                                groupBeans.addAll(arg.grouplist);
                                groupListAdapter.notifyDataSetChanged();
                            } else {
                                leaNoInfo.setVisibility(View.VISIBLE);
                                recGroup.setVisibility(View.GONE);
                            }
                        } else {
                            leaNoInfo.setVisibility(View.VISIBLE);
                            recGroup.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        leaNoInfo.setVisibility(View.VISIBLE);
                        recGroup.setVisibility(View.GONE);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any screen returning RESULT_OK triggers a reload;
        // onResume runs after this callback and calls initData as well.
        if (resultCode == RESULT_OK)
            initData();
    }

    @Override
    public void onItemClickListener(View view, int pos) {
        Intent intent = new Intent(this, ChatActivity.class);
        // pos indexes groupBeans directly, which matches the adapter's positions because both
        // share one list.
        intent.putExtra("groupId", groupBeans.get(pos).group_id);
        intent.putExtra("groupName", groupBeans.get(pos).name);
        intent.putExtra("chatType", 2);
        startActivityForResult(intent, TO_CHAT_ACTIVITY);
    }


    @Override
    public void onClick(View v) {
        // Only the back and add-group views are handled; clicks from any other id fall through and
        // do nothing.
        switch (v.getId()) {
            case R.id.child_lea_back:
                finish();
                break;
            case R.id.lea_add_group:
                startActivity(new Intent(this, BuildChatRoomActiity.class));
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean isSearch = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            doSearchGroupList(acEtSearch.getText().toString());
            KeyBordUtil.showKeyboard(false, this);
            isSearch = true;
        }
        return isSearch;
    }

    /**
     * The text is sent as typed, untrimmed. Unlike initData, the current rows are not cleared
     * first, so the previous list stays visible until the response replaces it.
     */
    private void doSearchGroupList(String msg) {
        String uid = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        addSubscribe(HttpHelper.createApi().blurSearchGroup(uid, msg).map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<GroupBean>() {
                    @Override
                    public void _onNext(GroupBean arg) {
                        if (arg == null)
                            return;
                        if (arg.res_code == 200) {
                            // Does nothing on a 200 response when groupBeans is null, so the view
                            // state is left unchanged.
                            if (groupBeans == null)
                                return;
                            if (arg.grouplist.size() > 0) {
                                leaNoInfo.setVisibility(View.GONE);
                                recGroup.setVisibility(View.VISIBLE);
                                groupBeans.clear();
                                groupBeans.addAll(arg.grouplist);
                                groupListAdapter.notifyDataSetChanged();
                            } else {
                                leaNoInfo.setVisibility(View.VISIBLE);
                                recGroup.setVisibility(View.GONE);
                            }
                        } else {
                            leaNoInfo.setVisibility(View.VISIBLE);
                            recGroup.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        leaNoInfo.setVisibility(View.VISIBLE);
                        recGroup.setVisibility(View.GONE);
                    }
                }));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Typing alone never searches; only the IME action does. This branch restores the full
        // list once the box is emptied, for example after deleting the last letter of "abc".
        if (acEtSearch.getText().toString().length() == 0)
            initData();
    }

    /**
     * Keeps its own reference to the shared list so convert can tell which row is last.
     */
    static class GroupListAdapter extends BaseAdapter<GroupBean.GrouplistBean> {
        private Context context;
        private List<GroupBean.GrouplistBean> list;

        public GroupListAdapter(Context context, List<GroupBean.GrouplistBean> list, int layouId) {
            super(context, list, layouId);
            this.context = context;
            this.list = list;
        }

        @Override
        protected void convert(BaseViewHolder holder, GroupBean.GrouplistBean bean, int position, List<Object> payloads) {
            if (holder == null)
                return;
            ImageView imageView = (ImageView) holder.getView(R.id.group_header);
            TextView tv_name_list = (TextView) holder.getView(R.id.tv_name_list);
            TextView tv_num = (TextView) holder.getView(R.id.tv_num);
            View view = holder.getView(R.id.view);
            UserUtils.setGroupInfo(context, bean.group_id, imageView, null);
            // The count comes from the size of the member list, so three ids give "(3人)"; an empty
            // list gives "(0人)".
            if (bean.member.size() > 0) {
                tv_num.setText("(" + bean.member.size() + "人)");
            } else {
                tv_num.setText("(0人)");
            }
            // The divider view is hidden on the last row only: with four groups, position 3 gets
            // GONE and positions 0 to 2 get VISIBLE.
            view.setVisibility(((position == list.size() - 1) ? View.GONE : View.VISIBLE));
            tv_name_list.setText(bean.name);
        }
    }

    /**
     * Response body for both the list and the search requests; the code here reads only res_code
     * and grouplist, and the rows use group_id, name and member.
     */
    public static class GroupBean implements Serializable {
        public int res_code;
        public List<GrouplistBean> grouplist;

        public static class GrouplistBean implements Serializable {
            public String _id;
            public long update_time;
            public String update_id;
            public String photo;
            public String name;
            public String desc;
            public String uid;
            public String group_id;
            public String status;
            public String letter;
            public long hex_update_time;
            public long hex_create_time;
            public List<String> member;
            public String group_img;
            public String membersName;
            public boolean isCheck = false;
        }
    }
}
