/*
 * Searches the company's organisation members by name and shows the matches in a list, in one of
 * two modes set by the "from" extra. With no mode, tapping a row's edit icon opens the member
 * editor and tapping anywhere else opens the member's profile. In "select" mode, a tap toggles the
 * member's check mark and hands the member to the group-creation screen's shared instance. That
 * instance's getUserId_2 list drives the bottom bar's count and the next button. The list is read
 * again after each search and after returning from the selected-members screen, so the check marks
 * match it.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.SelectedActivity;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.activity.group.SelectContactForGroupActivity;
import com.yc.qiyeneiwai.adapter.OMenberAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.CompanyInfoBean;
import com.yc.qiyeneiwai.bean.db.Member;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.NetUtil;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索组织结构成员
 */
public class SearchOragnMemActivity extends EbaseActivity {

    private ClearEditText edit_company_name;

    private RecyclerView mRecycler;
    private OMenberAdapter oMenberAdapter;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout lay_nodate;

    private Button btn_next;
    private TextView hint_txt, hint_num;

    /**
     * Members from the latest successful search. It is null until a search succeeds, and row
     * positions in the click handler index into it.
     */
    private List<Member> resListBeans;
    /**
     * Mode from the launching intent: empty means browse/edit and "select" means picking group
     * members. Any other non-empty value hides the bottom bar and makes row taps do nothing.
     */
    private String from;
    private TextView txt_diss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_search_oragn_mem);
        hideTitle();
    }

    @Override
    protected void findViewById() {
        edit_company_name = (ClearEditText) findViewById(R.id.edit_company_name);


        from = getIntent().getStringExtra("from");

        txt_diss = (TextView) findViewById(R.id.txt_diss);

        mRecycler = (RecyclerView) findViewById(R.id.mRecycler);
        lay_nodate = (LinearLayout) findViewById(R.id.lay_nodate);
        btn_next = (Button) findViewById(R.id.btn_next);
        hint_txt = (TextView) findViewById(R.id.hint_txt);
        hint_num = (TextView) findViewById(R.id.hint_num);

        // The bottom bar with the selection count and next button appears only in select mode.
        // is_check fills it from the current selection before any search runs.
        if (!StringUtils.isEmpty(from) && from.equals("select")) {
            is_check();
            findViewById(R.id.buttom).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.buttom).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        edit_company_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty query is rejected with a toast and the action is still consumed, so
                    // the search key never sends a request without text.
                    if (v.getText().length() == 0) {
                        showToastShort("请输入搜索的名称");
                        return true;
                    }
                    searchMem(v.getText().toString());

                    return true;
                }
                return false;
            }
        });
        oMenberAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Both targets use request code 1001. onActivityResult reacts only to 77, so
                // results from these screens change nothing here.
                if (StringUtils.isEmpty(from)) {
                    if (view.getId() == R.id.img_edit) {
                        Intent intent = new Intent(SearchOragnMemActivity.this, InputEmployeeActivity.class);
                        intent.putExtra("member", (Serializable) resListBeans.get(position));
                        startActivityForResult(intent, 1001);
                    } else {
                        Intent intent = new Intent(SearchOragnMemActivity.this, UserInfoDetailActivity.class);
                        intent.putExtra("friend_id", resListBeans.get(position).user_id);
                        intent.putExtra("from", "organ");
                        startActivityForResult(intent, 1001);
                    }
                } else {
                    if (!StringUtils.isEmpty(from) && from.equals("select")) {
                        // The check mark is flipped locally, and the same member is then passed to
                        // the group screen. The bar is redrawn from that screen's getUserId_2
                        // list, and the rows are refreshed.
                        if (resListBeans.get(position).isCheck) {
                            resListBeans.get(position).isCheck = false;
                        } else {
                            resListBeans.get(position).isCheck = true;
                        }
                        if (SelectContactForGroupActivity.getInstance() != null) {

                            Users users = new Users();
                            users.set_ids(resListBeans.get(position).user_id);
                            users.setUser_nickname(resListBeans.get(position).user_nickname);
                            users.setUser_photo(resListBeans.get(position).user_photo);
                            SelectContactForGroupActivity.getInstance().addUserId(users);
                        }
                        is_check();
                        oMenberAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    protected void processLogic() {
        oMenberAdapter = new OMenberAdapter(this, null, from);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        oMenberAdapter.bindToRecyclerView(mRecycler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_diss:
                setResult(1007);
                finish();
                break;
            case R.id.hint_num:
                // 查看已选成员
                Intent intent = new Intent(this, SelectedActivity.class);
                // Request 77 is the only code onActivityResult handles. On return it refreshes the
                // bar and check marks, since the selection may have been edited on that screen.
                startActivityForResult(intent, 77);
                break;
            case R.id.btn_next:
                // The tap continues only when isFastClick returns true; otherwise it is ignored.
                if (!NoDoubleUtils.getInstance().isFastClick()) {
                    return;
                }
                if (SelectContactForGroupActivity.getInstance() != null) {
                    // Group creation is delegated to the group screen. On success this screen
                    // finishes with RESULT_OK; on error it stays open.
                    SelectContactForGroupActivity.getInstance().doCreatGroup(SearchOragnMemActivity.this, new NetUtil() {
                        @Override
                        public void success(String url) {
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void error() {

                        }
                    });
                }
                break;
        }
    }

    /**
     * 查询成员
     */
    private void searchMem(String userName) {
        showLoadingDialog("加载中...");
        String id = "";
        // The company id comes from the in-memory company info, falling back to the value saved
        // under COMPANY_ID. If neither is set, no request is sent and the loading dialog is
        // closed.
        if (StringUtils.isEmpty(MyApplication.companyinfo.get_ids())) {
            id = SPUtil.getString(SearchOragnMemActivity.this, "COMPANY_ID", "");
        } else {
            id = MyApplication.companyinfo.get_ids();
        }
        if (StringUtils.isEmpty(id)) {
            dismissLoadingDialog();
            return;
        }

        // Previous results are cleared before the request, so the old query's rows disappear while
        // the new one loads.
        if (resListBeans != null) {
            resListBeans.clear();
            oMenberAdapter.setNewData(resListBeans);
        }
        addSubscribe(HttpHelper.createApi().searchOragnMem(id, userName).map(new BaseFunc<CompanyInfoBean>())
                .compose(RxSchedulers.<CompanyInfoBean>io_main()).subscribe(new RxSubscriber<CompanyInfoBean>() {
            @Override
            public void _onNext(CompanyInfoBean res) {
                // A non-empty result replaces resListBeans and is shown, with the query also
                // passed to the adapter. An empty result swaps the list for the no-data view.
                if (res != null && res.member.size() != 0) {
                    closeKeyboard();
                    if (!StringUtils.isEmpty(from) && from.equals("select")) {
                        // In select mode the result is filtered before it is stored and shown: the
                        // signed-in user is dropped and check marks are restored.
                        getFiltrate(res.member);
                    }
                    resListBeans = res.member;
                    lay_nodate.setVisibility(View.GONE);
                    mRecycler.setVisibility(View.VISIBLE);
                    oMenberAdapter.setName(userName);
                    oMenberAdapter.setNewData(resListBeans);
                } else {
                    lay_nodate.setVisibility(View.VISIBLE);
                    mRecycler.setVisibility(View.GONE);
                }
                dismissLoadingDialog();
            }

            @Override
            public void _onError(String msg) {
                dismissLoadingDialog();
                showToastShort(msg == null ? "网络异常" : msg);
            }
        }));
    }


    /**
     * 处理selectUserList
     *
     * @param list
     */
    public void getFiltrate(List<Member> list) {
        // Removes the signed-in user (the id saved under USER_ID) from the list. It sets each
        // member's isCheck to whether its user_id appears in the group screen's selected list.
        // Example: [A, B, me] with B selected becomes [A unchecked, B checked]. Members with an
        // empty user_id are left untouched. The removal happens after the loop, so indexes stay
        // valid while iterating.
        String user_id = SPUtil.getString(this, "USER_ID", "");
        Member res = null;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (!StringUtils.isEmpty(list.get(i).user_id)) {
                    if (list.get(i).user_id.equals(user_id)) {
                        res = list.get(i);
                    }
                    list.get(i).isCheck = false;
                    for (Users userBean : SelectContactForGroupActivity.getInstance().getUserId_2()) {
                        if (list.get(i).user_id.equals(userBean.get_ids())) {
                            list.get(i).isCheck = true;
                        }
                    }
                }
            }
        }
        if (res != null) {
            list.remove(res);
        }
    }

    /**
     * 判断是否选中成员  同时改变底部的状态
     */
    private void is_check() {
        // With 3 users selected, the bar reads "已选择" and "3个人" and the next button is clickable.
        // With none selected, the button is not clickable and the count is cleared.
        if (SelectContactForGroupActivity.getInstance().getUserId_2().size() == 0) {
            btn_next.setClickable(false);
            btn_next.setBackgroundResource(R.drawable.background_button_next);
            hint_txt.setText("请选择员工");
            hint_num.setText("");
        } else {
            btn_next.setClickable(true);
            btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
            hint_txt.setText("已选择");
            hint_num.setText(SelectContactForGroupActivity.getInstance().getUserId_2().size() + "个人");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 77) {
            is_check();
            // getFiltrate runs on the list already shown, so rows reflect members added or removed
            // on the selected-members screen.
            getFiltrate(resListBeans);
            oMenberAdapter.notifyDataSetChanged();
        }
    }
}
