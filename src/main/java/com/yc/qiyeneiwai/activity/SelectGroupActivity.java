/*
 * Lists the signed-in user's groups from the local group database, sorted by initial letter under
 * floating letter headers, and lets the user pick groups to receive a card message. Two lists
 * share the same group objects: mainlistBeans keeps the full sorted set, and grouplistBeans is
 * what the adapter shows, which search rebuilds from it. The selection itself lives in
 * SelectContactActivity's instance list. filter copies that selection into each shown group's
 * isCheck flag, and setUpView copies its counts into the bottom bar. When
 * SelectContactActivity.status is true, taps toggle groups in and out of the selection. Otherwise
 * a tap selects only that group and opens a send popup at once.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.SelectContactActivity.SelectBean;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.group.GroupInfoBean;
import com.yc.qiyeneiwai.common.FloatingBarItemDecoration;
import com.yc.qiyeneiwai.helper.GroupDbHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.pop.DoublePopuWidonw;
import com.yc.qiyeneiwai.view.pop.SinglePopuWidonw;
import com.yc.qiyeneiwai.view.roundheader.CircularImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class SelectGroupActivity extends ExpandBaseAcivity implements View.OnClickListener {

    private EditText edite_search;
    private RecyclerView rec_group_list;
    //全部群数据
    private List<GroupInfoBean> grouplistBeans = new ArrayList<>();
    //主数据，不会动的
    private List<GroupInfoBean> mainlistBeans = new ArrayList<>();

    private TextView tv_status;
    private TextView tv_select_detail;
    private TextView tv_send;

    String uid;
    SinglePopuWidonw singlePopuWidonw;
    DoublePopuWidonw doublePopuWidonw;

    /**
     * Set from the "userJson" intent extra in initView, so it becomes null when the extra is
     * absent; it is handed unchanged to both popups and to sendCardMsg.
     */
    private String userJson = "";
    //       设置大标题
    private LinkedHashMap<Integer, String> mHeaderList = new LinkedHashMap<>();

    private SelectGroupAdapter selectGroupAdapter;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_group);
        setTile("我的群组");
        // This overwrites the empty default before any popup can read the field.
        userJson = getIntent().getStringExtra("userJson");
        edite_search = findViewById(R.id.edite_search);
        rec_group_list = findViewById(R.id.rec_group_list);
        tv_status = findViewById(R.id.tv_status);
        tv_select_detail = findViewById(R.id.tv_select_detail);
        tv_send = findViewById(R.id.tv_send);
        // Runs before any tap so the bar already reflects selections made in other screens.
        setUpView();
        // The bottom bar with the counts and the send button only exists in multi-select mode;
        // single-select sends from a popup instead.
        if (SelectContactActivity.status) {
            findViewById(R.id.lay_btm).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.lay_btm).setVisibility(View.GONE);
        }
        edite_search.setOnClickListener(this);
        tv_select_detail.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        rec_group_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The decoration holds mHeaderList by reference. initData fills it later, keyed by
        // positions in the full sorted list, and search rebuilds it for the shown list.
        rec_group_list.addItemDecoration(new FloatingBarItemDecoration(this, mHeaderList));
        // The adapter holds grouplistBeans itself, so every later update mutates that list in
        // place and calls notifyDataSetChanged; assigning a new list to the field would leave the
        // adapter showing the old one.
        selectGroupAdapter = new SelectGroupAdapter(this, grouplistBeans, R.layout.select_group_list_item);
        rec_group_list.setAdapter(selectGroupAdapter);
        // Must follow adapter creation, because initData ends by calling
        // selectGroupAdapter.notifyDataSetChanged.
        initData();
        selectGroupAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // Multi-select toggles isCheck and swaps the icon on the tapped row directly
                // instead of rebinding it, then mirrors the change in the shared selection and
                // refreshes the bar counts.
                if (SelectContactActivity.status) {
                    SelectBean selectBean = new SelectBean();
                    selectBean.id = grouplistBeans.get(position).group_id;
                    selectBean.photo = grouplistBeans.get(position).photo;
                    // Groups without a name fall back to the member-name string, matching what the
                    // row shows.
                    selectBean.name = StringUtils.isEmpty(grouplistBeans.get(position).name) ? grouplistBeans.get(position).membersName : grouplistBeans.get(position).name;
                    selectBean.isGroup = true;
                    if (grouplistBeans.get(position).isCheck) {
                        grouplistBeans.get(position).isCheck = false;
                        ((ImageView) view.findViewById(R.id.img_select)).setImageResource(R.drawable.weixuan);
                        // Removal uses a freshly built SelectBean, so whether the earlier entry is
                        // found depends on how SelectBean defines equality.
                        SelectContactActivity.getInstance().getSelectBeans().remove(selectBean);
                    } else {
                        grouplistBeans.get(position).isCheck = true;
                        ((ImageView) view.findViewById(R.id.img_select)).setImageResource(R.drawable.xuanzhong);
                        SelectContactActivity.getInstance().getSelectBeans().add(selectBean);
                    }
                    setUpView();
                } else {
                    // Single-select empties the shared selection first, so the popup and
                    // sendCardMsg see exactly this one group.
                    SelectBean selectBean = new SelectBean();
                    selectBean.id = grouplistBeans.get(position).group_id;
                    selectBean.isGroup = true;
                    selectBean.photo = grouplistBeans.get(position).photo;
                    selectBean.name = StringUtils.isEmpty(grouplistBeans.get(position).name) ? grouplistBeans.get(position).membersName : grouplistBeans.get(position).name;
                    SelectContactActivity.getInstance().getSelectBeans().clear();
                    SelectContactActivity.getInstance().getSelectBeans().add(selectBean);
                    showPop(userJson, selectBean);
                }
            }
        });
        edite_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each edit re-runs the whole search over the full list with the current text.
                search(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Counts shared selection entries by isGroup, for example two contacts and one group give
     * "2个人,1个群组"; with no instance or a null list the bar is left untouched.
     */
    private void setUpView() {
        if (SelectContactActivity.getInstance() != null && SelectContactActivity.getInstance().getSelectBeans() != null) {
            if (SelectContactActivity.getInstance().getSelectBeans().size() > 0) {
                tv_send.setBackgroundResource(R.drawable.user_send_msg_dra);
                tv_status.setText("已选择：");
                tv_select_detail.setVisibility(View.VISIBLE);
                int num = 0;
                int group = 0;
                for (int i = 0; i < SelectContactActivity.getInstance().getSelectBeans().size(); i++) {
                    if (SelectContactActivity.getInstance().getSelectBeans().get(i).isGroup) {
                        group++;
                    } else {
                        num++;
                    }
                }
                tv_select_detail.setText(num + "个人," + group + "个群组");
            } else {
                tv_send.setBackgroundResource(R.drawable.no_select_dra);
                tv_status.setText("请选择群组");
                tv_select_detail.setVisibility(View.INVISIBLE);
            }
        }

    }

    private void addHeaderToList(int pos, String name) {
        mHeaderList.put(pos, name);
    }

    /**
     * Puts a header at index 0 and wherever the letter differs, ignoring case, from the previous
     * row; letters A, A, B, # give headers at 0 (A), 2 (B) and 3 (#).
     */
    private void rebuildHeaders() {
        mHeaderList.clear();
        for (int i = 0; i < grouplistBeans.size(); i++) {
            if (i == 0 || !grouplistBeans.get(i - 1).letter.equalsIgnoreCase(grouplistBeans.get(i).letter)) {
                addHeaderToList(i, grouplistBeans.get(i).letter);
            }
        }
    }

    /**
     * 获得数据 并设置
     */
    private void initData() {
        uid = SPUtil.getString(this, "USER_ID", "");
        // Without a stored user id the list stays empty and no headers are built.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        List<GroupInfoBean> allGroup = GroupDbHelper.getAllGroup(uid);
        // With no groups the list is hidden; headers and both lists stay empty.
        if (allGroup == null || allGroup.size() == 0) {
            rec_group_list.setVisibility(View.GONE);
            return;
        }
        // Sorts by letter in natural String order except that "#" goes after every other letter,
        // so "#", "B", "A" become A, B, #. Equal letters compare as 0, and since Collections.sort
        // is stable, groups sharing a letter keep the database order.
        Collections.sort(allGroup, new Comparator<GroupInfoBean>() {
            @Override
            public int compare(GroupInfoBean lhs, GroupInfoBean rhs) {
                if (lhs.letter.equals(rhs.letter)) {
                    return lhs.letter.compareTo(rhs.letter);
                } else {
                    if ("#".equals(lhs.letter)) {
                        return 1;
                    } else if ("#".equals(rhs.letter)) {
                        return -1;
                    }
                    return lhs.letter.compareTo(rhs.letter);
                }
            }
        });
        // Same header rule as rebuildHeaders, applied to the freshly sorted list before it is
        // copied into the shown list.
        for (int i = 0; i < allGroup.size(); i++) {
            if (i >= 1) {
                if (!allGroup.get(i - 1).letter.equalsIgnoreCase(allGroup.get(i).letter)) {
                    addHeaderToList(i, allGroup.get(i).letter);
                }
            } else {
                addHeaderToList(0, allGroup.get(0).letter);
            }
        }
        rec_group_list.setVisibility(View.VISIBLE);
        // Both lists receive the same objects, so isCheck flags set through the shown list also
        // appear on the full list and survive a search reset.
        mainlistBeans.addAll(allGroup);
        grouplistBeans.addAll(allGroup);
        // Marks groups that are already in the shared selection, for example ones chosen before
        // this screen opened.
        filter();
        selectGroupAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select_detail:
                Intent intent = new Intent(this, SelectedCardActivity.class);
                // Request code 3 is matched in onActivityResult to resync checks after the
                // selection is edited there.
                startActivityForResult(intent, 3);
                break;
            case R.id.tv_send:
                // Sends to the whole shared selection, which may include contacts as well as
                // groups.
                showDobPop(userJson);
                break;
        }
    }

    class SelectGroupAdapter extends BaseAdapter<GroupInfoBean> {


        /**
         * The same list instance as grouplistBeans, read in convert to detect the last shown row.
         */
        private List<GroupInfoBean> list;
        private Context context;

        public SelectGroupAdapter(Context context, List<GroupInfoBean> datas, int layoutId) {
            super(context, datas, layoutId);
            if (context != null) {
                this.context = context;
            }
            if (datas != null) {
                this.list = datas;
            }
        }


        @Override
        protected void convert(BaseViewHolder holder, GroupInfoBean groupInfoBean, int i, List<Object> list) {
            if (holder != null && groupInfoBean != null) {
                LinearLayout leaSelect = (LinearLayout) holder.getView(R.id.lea_select);
                ImageView imgSelect = (ImageView) holder.getView(R.id.img_select);
                CircularImage imgHead = (CircularImage) holder.getView(R.id.img_head);
                TextView tvName = (TextView) holder.getView(R.id.tv_name);
                View v = holder.getView(R.id.view);
                GlideUtils.withRound(context, groupInfoBean.photo, imgHead);
                tvName.setText(null == groupInfoBean.name ? groupInfoBean.membersName : groupInfoBean.name);
                // The divider is hidden under the last row only.
                if (i == this.list.size() - 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                }
                // The checkbox is drawn from isCheck on every bind, so recycled rows never keep
                // another group's state.
                if (SelectContactActivity.status) {
                    imgSelect.setVisibility(View.VISIBLE);
                    imgSelect.setImageResource(groupInfoBean.isCheck ? R.drawable.xuanzhong : R.drawable.weixuan);
                } else {
                    imgSelect.setVisibility(View.GONE);
                }


            }

        }

        public void setStauts(boolean status) {
            SelectContactActivity.status = status;
            notifyDataSetChanged();
        }
    }

    /**
     * Resets each shown group's isCheck and sets it again if any selection entry is a group with
     * the same id. Only grouplistBeans is touched, and every selection entry is checked for every
     * group.
     */
    private void filter() {
        if (SelectContactActivity.getInstance() == null || SelectContactActivity.getInstance().getSelectBeans() == null)
            return;
        for (GroupInfoBean user : grouplistBeans) {
            user.isCheck = false;
            for (SelectBean selectBean : SelectContactActivity.getInstance().getSelectBeans()) {
                if (selectBean.isGroup && selectBean.id.equals(user.group_id)) {
                    user.isCheck = true;
                }
            }
        }
    }

    /**
     * 搜索查询方法
     */
    private void search(String content) {
        // Rebuilds the shown list from mainlistBeans in place; an empty query restores the full
        // sorted list and its headers.
        grouplistBeans.clear();
        if (StringUtils.isEmpty(content)) {
            grouplistBeans.addAll(mainlistBeans);
            rebuildHeaders();
            selectGroupAdapter.notifyDataSetChanged();
            return;
        }
        // Matches case-sensitive substrings of membersName only, so a group with an empty
        // member-name string never appears in results. Results keep the sorted order, which
        // rebuildHeaders relies on.
        for (GroupInfoBean user : mainlistBeans) {
            if (StringUtils.isEmpty(user.membersName)) {
                continue;
            }
            if (user.membersName.contains(content)) {
                grouplistBeans.add(user);
            }
        }
        rebuildHeaders();
        filter();
        selectGroupAdapter.notifyDataSetChanged();
    }

    /**
     * Restores full window opacity after a popup closes.
     */
    private void lighton() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0f;
        getWindow().setAttributes(params);
    }

    /**
     * Dims the window to 30% opacity behind an open popup.
     */
    private void lightof() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.3f;
        getWindow().setAttributes(params);
    }

    /**
     * The popup is created once and reused until onPause drops it; its data and both listeners are
     * set again on every call. Any button hides the keyboard and closes it, and type 0 also sends
     * the card with the typed message.
     */
    private void showPop(String userJson, SelectBean selectBean) {
        if (singlePopuWidonw == null)
            singlePopuWidonw = new SinglePopuWidonw(this);
        singlePopuWidonw.setData(userJson, selectBean);
        if (!singlePopuWidonw.isShowing()) {
            singlePopuWidonw.showAtLocation(edite_search, Gravity.CENTER, 0, 0);
            lightof();
        }
        singlePopuWidonw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                colseSoftInputMethod(singlePopuWidonw.edit_msg);
                lighton();
            }
        });
        singlePopuWidonw.setOnItemClickListener(new SinglePopuWidonw.OnItemClickListener() {
            @Override
            public void onItemClcik(int type, String msg) {
                colseSoftInputMethod(singlePopuWidonw.edit_msg);
                singlePopuWidonw.dismiss();
                if (type == 0) {
                    SelectContactActivity.getInstance().sendCardMsg(userJson, msg);
                }
            }
        });
    }

    /**
     * Works like showPop but is anchored to the status text and carries the whole selection. Type
     * 0 sends and then finishes the activity; other types only hide the keyboard and leave closing
     * the popup to its own code.
     */
    private void showDobPop(String userJson) {
        if (doublePopuWidonw == null)
            doublePopuWidonw = new DoublePopuWidonw(this);
        doublePopuWidonw.setData(userJson, SelectContactActivity.getInstance().getSelectBeans());
        if (!doublePopuWidonw.isShowing()) {
            doublePopuWidonw.showAtLocation(tv_status, Gravity.CENTER, 0, 0);
            lightof();
        }
        doublePopuWidonw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                colseSoftInputMethod(doublePopuWidonw.edit_msg);
                lighton();
            }
        });
        doublePopuWidonw.setOnItemClickListener(new DoublePopuWidonw.OnItemClickListener() {
            @Override
            public void onItemClcik(int type, String msg) {
                colseSoftInputMethod(doublePopuWidonw.edit_msg);
                if (type == 0) {
                    SelectContactActivity.getInstance().sendCardMsg(userJson, msg);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the selected-items screen, the shared selection may have changed, so
        // check flags, bar counts and rows are all refreshed.
        if (requestCode == 3) {
            filter();
            setUpView();
            selectGroupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (doublePopuWidonw != null && doublePopuWidonw.isShowing()) {
            doublePopuWidonw.dismiss();
            doublePopuWidonw = null;
        }
        if (singlePopuWidonw != null && singlePopuWidonw.isShowing()) {
            singlePopuWidonw.dismiss();
            singlePopuWidonw = null;
        }
    }


}
