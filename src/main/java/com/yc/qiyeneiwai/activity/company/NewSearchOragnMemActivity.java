/*
 * Searches the members of the current company by name and lets the user either send a contact card
 * to one member or build a selection of several members. The keyboard search action sends a server
 * request, and its result fills the list. The "from" extra picks the mode. With no mode, tapping a
 * member replaces the selection list held by SelectContactActivity and opens a single-recipient
 * popup. In "select" mode, taps toggle members in that same list, while is_check and getFiltrate
 * keep the bottom bar and the check flags in step with it; both popups send through
 * SelectContactActivity.sendCardMsg with the userJson extra.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.SelectContactActivity;
import com.yc.qiyeneiwai.activity.SelectContactActivity.SelectBean;
import com.yc.qiyeneiwai.activity.SelectedActivity;
import com.yc.qiyeneiwai.adapter.OMenberAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.CompanyInfoBean;
import com.yc.qiyeneiwai.bean.db.Member;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.view.pop.DoublePopuWidonw;
import com.yc.qiyeneiwai.view.pop.SinglePopuWidonw;

import java.util.List;

public class NewSearchOragnMemActivity extends EbaseActivity {
    private ClearEditText edit_company_name;
    private TextView txt_diss;
    private RecyclerView mRecycler;
    private LinearLayoutManager linearLayoutManager;
    private OMenberAdapter oMenberAdapter;
    /**
     * Last result list handed to the adapter. It is null until the first non-empty search, and in
     * select mode its isCheck flags mirror the shared selection.
     */
    private List<Member> resListBeans;
    private LinearLayout lay_nodate;
    private Button btn_next;
    /**
     * Launch mode from the "from" extra. Empty means sending a card to one member and "select"
     * means building a selection; any other value makes member taps do nothing.
     */
    private String from;
    private TextView hint_txt,hint_num;
    /**
     * Replaced in findViewById by the "userJson" extra, so it is null when the caller did not pass
     * one. It is forwarded as is to both popups and to sendCardMsg.
     */
    private String userJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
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
        userJson = getIntent().getStringExtra("userJson");
        // Select mode shows the bottom bar and fills its counters straight away from whatever the
        // shared selection already holds.
        if (!StringUtils.isEmpty(from) && from.equals("select")){
            is_check();
            findViewById(R.id.buttom).setVisibility(View.VISIBLE);
        }else
        {
            findViewById(R.id.buttom).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {

        //搜索框
        edit_company_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled. An empty query is consumed with a
                // toast and sends no request, and other actions return false so default handling
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().length() == 0)
                    {
                        showToastShort("请输入搜索的名称");
                        return true;
                    }
                    searchMem(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // oMenberAdapter is assigned only in processLogic, so processLogic must have run before
        // this method or this call hits a null reference.
        oMenberAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Single mode: the shared selection is cut down to just this member before the
                // popup opens, so the card goes to one person.
                if (StringUtils.isEmpty(from))
                {
                    SelectBean selectBean = new SelectBean();
                    selectBean.id = resListBeans.get(position).user_id;
                    selectBean.isGroup = false;
                    selectBean.photo = resListBeans.get(position).user_photo;
                    selectBean.name = resListBeans.get(position).user_nickname;
                    SelectContactActivity.getInstance().getSelectBeans().clear();
                    SelectContactActivity.getInstance().getSelectBeans().add(selectBean);
                    showPop(userJson,selectBean);
                }else if (!StringUtils.isEmpty(from) && from.equals("select")){
                    // If SelectContactActivity is finishing, the tap changes no flags, but the
                    // counters and rows below are still refreshed.
                    if (!SelectContactActivity.getInstance().isFinishing()) {
                        SelectBean selectBean = new SelectBean();
                        selectBean.id = resListBeans.get(position).user_id;
                        selectBean.isGroup = false;
                        selectBean.photo = resListBeans.get(position).user_photo;
                        selectBean.name = resListBeans.get(position).user_nickname;
                        //判断是否被选过
                        if (resListBeans.get(position).isCheck) {
                            resListBeans.get(position).isCheck = false;
                            SelectContactActivity.getInstance().getSelectBeans().remove(selectBean);
                        } else {
                            SelectContactActivity.getInstance().getSelectBeans().add(selectBean);
                            resListBeans.get(position).isCheck = true;
                        }

                    }
                    // Recounts the bottom bar and redraws the rows so the check marks follow the
                    // updated flags.
                    is_check();
                    oMenberAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void processLogic() {
        // The adapter starts with no data and receives the launch mode. It must exist before
        // setListener registers its child-click listener.
        oMenberAdapter = new OMenberAdapter(this,null,from);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        oMenberAdapter.bindToRecyclerView(mRecycler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.txt_diss:
                // Closing the search returns result code 1007 to the caller.
                setResult(1007);
                finish();
                break;
            case R.id.btn_next:
                // The popup opens only when NoDoubleUtils.isFastClick returns true.
                if(!NoDoubleUtils.getInstance().isFastClick()) return;
                showDobPop(userJson);
                break;
            case R.id.hint_num:
                // Request code 77 is matched in onActivityResult to resync the counters and check
                // flags when the selected-list screen returns.
                startActivityForResult(new Intent(NewSearchOragnMemActivity.this, SelectedActivity.class), 77);
                break;
        }
    }


    //搜索组织成员
    private void searchMem(String str) {
        showLoadingDialog("加载中...");
        String companyId = "";
        // The company id comes from the in-memory company info and falls back to the COMPANY_ID
        // preference when that is empty. If neither is set, the dialog is closed and no request is
        // made.
        if(StringUtils.isEmpty(MyApplication.companyinfo.get_ids())){
            companyId = SPUtil.getString(this, "COMPANY_ID", "");
        }else{
            companyId = MyApplication.companyinfo.get_ids();
        }

        if(StringUtils.isEmpty(companyId)){
            dismissLoadingDialog();
            return;
        }

        // Old results are emptied and shown before the request, so the previous hits do not stay
        // on screen after an empty or failed search.
        if(resListBeans!=null){
            resListBeans.clear();
            oMenberAdapter.setNewData(resListBeans);
        }
        addSubscribe(HttpHelper.createApi().searchOragnMem(companyId,str)
                .map(new BaseFunc<CompanyInfoBean>())
                .compose(RxSchedulers.<CompanyInfoBean>io_main())
                .subscribe(new RxSubscriber<CompanyInfoBean>() {

                    @Override
                    public void _onNext(CompanyInfoBean cBean) {
                        // A null body or zero members shows the no-data layout instead of the
                        // list.
                        if (cBean == null||cBean.member.size() == 0)
                        {
                            lay_nodate.setVisibility(View.VISIBLE);
                            mRecycler.setVisibility(View.GONE);
                        }else
                        {
                            closeKeyboard();
                            // In select mode the results take their check flags from the shared
                            // selection, and the signed-in user is removed before display.
                            if (!StringUtils.isEmpty(from) && from.equals("select")) {
                                getFiltrate(cBean.member);
                            }
                            resListBeans = cBean.member;
                            lay_nodate.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.VISIBLE);
                            // The query string is handed to the adapter along with the new rows.
                            oMenberAdapter.setName(str);
                            oMenberAdapter.setNewData(resListBeans);
                        }
                        dismissLoadingDialog();
                    }
                    @Override
                    public void _onError(String msg) {
                        dismissLoadingDialog();
                        // A null error message falls back to a generic network-error toast.
                        showToastShort((msg==null)?"网络异常":msg);
                    }
                }));
    }


    /**
     * Marks each member as checked when its user_id equals the id of any bean in the shared
     * selection, and removes the member whose id matches the stored USER_ID. Members with an empty
     * user_id are skipped and keep their old flag. Example: selection ids a and c, members a, b
     * and c, and own id b leave a and c checked and b removed.
     */
    public void getFiltrate(List<Member> users){
        String userId = SPUtil.getString(this,"USER_ID","");
        Member bean = null;
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                if (StringUtils.isEmpty(users.get(i).user_id))continue;
                if (users.get(i).user_id.equals(userId)) {
                    // If several members match the own id, only the last one found is removed.
                    bean = users.get(i);
                }
                users.get(i).isCheck = false;
                for(SelectBean s:SelectContactActivity.getInstance().getSelectBeans())
                {
                    if (users.get(i).user_id.equals(s.id)) {
                        users.get(i).isCheck = true;
                    }
                }
            }
        }
        // Removal waits until the index loop ends so the indices stay valid. A null list leaves
        // bean null, so nothing is removed.
        if (bean != null) users.remove(bean);
    }

    /**
     * Updates the bottom bar from the shared selection. With nothing selected, the next button
     * becomes unclickable and shows the empty hint. Otherwise beans are counted by isGroup; for
     * example, two people and one group give 2个人,1个群组. Nothing changes while SelectContactActivity
     * is finishing.
     */
    private void is_check()
    {
        if (!SelectContactActivity.getInstance().isFinishing()) {
            if (SelectContactActivity.getInstance().getSelectBeans().size() == 0) {
                btn_next.setClickable(false);
                btn_next.setBackgroundResource(R.drawable.background_button_next);
                hint_txt.setText("请选联系人");
                hint_num.setText("");
            } else {
                int managerCount = 0, groupCount = 0;
                for (int i = 0; i < SelectContactActivity.getInstance().getSelectBeans().size(); i++) {
                    if (SelectContactActivity.getInstance().getSelectBeans().get(i).isGroup)
                        groupCount++;
                    else managerCount++;
                }
                btn_next.setClickable(true);
                btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
                hint_txt.setText("已选择");
                hint_num.setText(managerCount + "个人," + groupCount + "个群组");
            }
        }
    }

    SinglePopuWidonw singlePopuWidonw;

    private void showPop(String userJson,SelectBean selectBean)
    {
        // The popup is built once and reused, and its data is replaced on every call. It is shown,
        // and the window dimmed, only when it is not already visible.
        if (singlePopuWidonw == null) singlePopuWidonw = new SinglePopuWidonw(this);

        singlePopuWidonw.setData(userJson,selectBean);
        if (!singlePopuWidonw.isShowing()) {
            singlePopuWidonw.showAtLocation(btn_next, Gravity.CENTER, 0, 0);
            AppUtil.lightof(getWindow());
        }
        // Listeners are set again on each call. Dismissing the popup hides the keyboard for its
        // input and undoes the dimming.
        singlePopuWidonw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                colseSoftInputMethod(singlePopuWidonw.edit_msg);
                AppUtil.lighton(getWindow());
            }
        });
        singlePopuWidonw.setOnItemClickListener(new SinglePopuWidonw.OnItemClickListener() {
            @Override
            public void onItemClcik(int pos, String msg) {
                colseSoftInputMethod(singlePopuWidonw.edit_msg);
                singlePopuWidonw.dismiss();
                // Choice 0 sends the card with the typed message. Any choice closes the popup.
                if (pos == 0) {
                    SelectContactActivity.getInstance().sendCardMsg(userJson,msg);
                }
            }
        });
    }

    /**
     * Multi-recipient popup fed with the whole shared selection. It is reused until onPause drops
     * it.
     */
    DoublePopuWidonw doublePopuWidonw;
    private void showDobPop(String userJson) {
        if (doublePopuWidonw == null) doublePopuWidonw = new DoublePopuWidonw(this);

        doublePopuWidonw.setData(userJson,SelectContactActivity.getInstance().getSelectBeans());
        if (!doublePopuWidonw.isShowing()) {
            doublePopuWidonw.showAtLocation(btn_next, Gravity.CENTER, 0, 0);
            AppUtil.lightof(getWindow());
        }
        doublePopuWidonw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                colseSoftInputMethod(doublePopuWidonw.edit_msg);
                AppUtil.lighton(getWindow());
            }
        });
        doublePopuWidonw.setOnItemClickListener(new DoublePopuWidonw.OnItemClickListener() {
            @Override
            public void onItemClcik(int pos, String msg) {
                colseSoftInputMethod(doublePopuWidonw.edit_msg);
                // Choice 0 sends and finishes this screen. The popup is not dismissed here, but
                // finishing runs onPause, which dismisses it if it is still showing.
                if (pos == 0) {
                    SelectContactActivity.getInstance().sendCardMsg(userJson,msg);
                    finish();
                }
            }
        });
    }

    /**
     * Leaving the screen dismisses any visible popup and drops its reference, so the next show
     * builds a new one. A popup that is already hidden keeps its reference.
     */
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


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selection may have changed on the selected-list screen, so the counters, check flags
        // and rows are recomputed. getFiltrate copes with a null result list.
        if (requestCode == 77)
        {
            is_check();
            getFiltrate(resListBeans);
            oMenberAdapter.notifyDataSetChanged();
        }
    }


}
