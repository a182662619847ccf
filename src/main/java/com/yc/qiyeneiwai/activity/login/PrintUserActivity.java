/*
 * Collects the user's name after sign-up (the company field and its label are hidden) and sends
 * it, with the uid from the intent, through setUserInfo, opening MainActivity on success. The name
 * watcher enables the next button. The company watcher queries matching companies once three
 * characters are typed and lists them in a card; tapping an entry copies it into the company
 * field. A static reference to the live instance is set in findViewById, returned by getActivity
 * and cleared in onDestroy.
 */
package com.yc.qiyeneiwai.activity.login;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.Company;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.view.pop.CompanyPopup;

/**
 * 填写用户信息. 企业名称输入框默认隐藏
 */

public class PrintUserActivity extends EbaseActivity {
    
    private Button btn_next;
    private RecyclerView mRecycler;
    private LinearLayoutManager linearLayoutManager;
    private CompanyPopup.MyAdapter adapter;
    private CardView cardView;
    /**
     * Holds the current instance from findViewById until onDestroy, so getActivity returns null
     * before and after.
     */
    private static PrintUserActivity activity;
    /**
     * Taken from the "uid" intent extra and sent as the first argument of setUserInfo in commit.
     */
    private String uid;
    /**
     * require name
     */
    private ClearEditText edit_nick ,edit_qy;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_print_user);
    }

    @Override
    protected void findViewById() {
        edit_nick = (com.cxyzy.cet.ClearEditText)findViewById(R.id.edit_nick);
        edit_qy = (com.cxyzy.cet.ClearEditText)findViewById(R.id.edit_qy);
        btn_next = (Button)findViewById(R.id.btn_next);
        mRecycler = (RecyclerView)findViewById(R.id.mRecycler);
        cardView = (CardView)findViewById(R.id.cardView);
        activity = this;
        uid = getIntent().getStringExtra("uid");
        /**
         * recycler
         */
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Shares CompanyPopup's adapter, so the card shows search results in its item layout.
        adapter = new CompanyPopup.MyAdapter(this);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setAdapter(adapter);
        btn_next.setClickable(false);
        /**
         * 按钮文本
         */
        btn_next.setText("进入91畅修保");
        // With the company row hidden, the company watcher and search run only if the field is
        // filled some other way.
        findViewById(R.id.lel_hint_name).setVisibility(View.GONE);
        edit_qy.setVisibility(View.GONE);


    }

    @Override
    protected void setListener() {
        // The tapped child view is cast to TextView, and its text is copied into the company field
        // before the result card is hidden.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter1, View view, int position) {
                edit_qy.setText(((TextView)view).getText().toString());
                cardView.setVisibility(View.GONE);
            }
        });
        
        edit_qy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change starts a new search; selectOneCompany drops inputs of fewer
                // than 3 characters.
                selectOneCompany(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        edit_nick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty name enables the button, including one made only of spaces.
                if (s.length()!=0) {
                    btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
                    btn_next.setClickable(true);
                }else{
                    btn_next.setBackgroundResource(R.drawable.background_button_next);
                    btn_next.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        
        
    }



    @Override
    public void onClick(View v) {
        // Only btn_next submits; a click on any other view with this listener just hides the
        // result card.
        if (v==btn_next) {
            String qy = edit_qy.getText().toString();
            if (StringUtils.isEmpty(edit_nick.getText().toString())) {
                showToastShort("请填写姓名");return;
            }
            // The company name is optional, but a non-blank one needs at least 3 characters: "ab"
            // is rejected, while "  " passes because it trims to empty.
            if (!StringUtils.isEmpty(qy.trim()) && qy.length()<3) {
                showToastShort("企业名称至少三位");return;
            }
            commit();
        }else{
            cardView.setVisibility(View.GONE);
        }
    }

    private void commit(){
        
        // Only uid and the typed name carry values; the company text is not sent.
        addSubscribe(HttpHelper.createApi().setUserInfo(uid,
                null,edit_nick.getText().toString(),
                "","","")
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity result) {
                        dismissLoadingDialog();
                        // Only res_code 200 opens MainActivity; other codes show nothing, and this
                        // screen is not finished either way.
                        if (result.res_code == 200) {
                            //跳首页
                            Intent i = new Intent(PrintUserActivity.this,
                                    MainActivity.class);
                            startActivity(i);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort(msg);
                    }
                }));
        
        
        
    }

    /**
     * 搜索企业
     * @param s
     */
    private void selectOneCompany(final String s){
        // Empty input and inputs of up to 2 characters send no query, e.g. "ab" is skipped and
        // "abc" is searched.
        if (StringUtils.isEmpty(s) || s.length()<=2) {
            return;
        }
        // The stored user id is sent with the keyword, or "" when none is saved.
        String id = SPUtil.getString(this, "USER_ID", "");

        addSubscribe(HttpHelper.createApi().selectListCompanyMax5(s, id)
                .map(new BaseFunc<Company>())
                .compose(RxSchedulers.<Company>io_main())
                .subscribe(new RxSubscriber<Company>() {
                    @Override
                    public void _onNext(Company result) {
                        if (result.getRes_code() == 200) {
                            // The keyword is passed along with the list and the card is shown only
                            // for res_code 200.
                            adapter.setNewData(result.getRes_list(), s);
                            cardView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // A null error message is replaced with a fixed network-error text so the
                        // toast is never empty.
                        if (msg == null) {
                            msg = "网络异常";
                        }
                        showToastShort( msg);
                    }
                }));
    }
    
    @Override
    protected void processLogic() {

    }
    public static PrintUserActivity getActivity(){
        return activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not keep a destroyed activity.
        activity = null;
    }
}
