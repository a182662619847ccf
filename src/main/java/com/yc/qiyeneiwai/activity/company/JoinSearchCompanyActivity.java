/*
 * Searches companies by name and lets the user apply to join one of the results. The search button
 * checks the query, hide() clears every result panel, and selectListCompany sends the query with
 * the stored user id; the response picks one panel to show. The returned list is kept in
 * resListBeans so an item's commit button can read that company's id and name by position and open
 * the apply screen, passing "form" on. processLogic builds the adapter, and setListener attaches
 * the click handler to it, so the adapter must exist before setListener runs.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.adapter.CompanyListAcapet;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.view.RecycleViewDivider;

import java.util.List;

public class JoinSearchCompanyActivity extends EbaseActivity {

    private ClearEditText edit_company_name;
    private TextView txt_search;
    private LinearLayout lay_nosearch;
    private RecyclerView mRecycler;
    private TextView txt_company_name;
    private CompanyListAcapet companyListAcapet;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Replaced by every response, even non-200 ones; after a 200 it is the same list the adapter
     * shows, so positions match.
     */
    private List<Company> resListBeans;
    private LinearLayout lay_first;
    private LinearLayout lay_count;
    private LinearLayout lay_length;
    /**
     * Overwritten from the extra in loadViewLayout, so it is null when the extra is absent.
     */
    private String form="";


    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_join_search_company);
        setTile("加入企业");
        form=getIntent().getStringExtra("form");
    }

    @Override
    protected void findViewById() {
        edit_company_name = findViewById(R.id.edit_company_name);

        txt_search = findViewById(R.id.txt_search);
        txt_company_name = findViewById(R.id.txt_company_name);
        lay_nosearch = findViewById(R.id.lay_nosearch);

        mRecycler = findViewById(R.id.mRecycler);

        lay_first = findViewById(R.id.lay_first);
        lay_count = findViewById(R.id.lay_count);
        lay_length = findViewById(R.id.lay_length);
    }

    @Override
    protected void setListener() {
        companyListAcapet.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps on the row itself do nothing; only the commit button acts.
                switch (view.getId()) {
                    case R.id.parent_item:

                        break;
                    case R.id.txt_commit:
                        Intent intent =new Intent(JoinSearchCompanyActivity.this,ApplyJoinCampanyActivity.class);
                        intent.putExtra("cid",resListBeans.get(position).get_ids());
                        intent.putExtra("company",resListBeans.get(position).getCompany_name());
                        if (!StringUtils.isEmpty(form))
                        intent.putExtra("form",form);
                        startActivity(intent);
                        // Finishing without a result sends RESULT_CANCELED back to a caller that
                        // started this for a result.
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void processLogic() {
        // The adapter is bound to the list so its child click events reach the handler from
        // setListener.
        companyListAcapet = new CompanyListAcapet(this);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setAdapter(companyListAcapet);
        companyListAcapet.bindToRecyclerView(mRecycler);
        mRecycler.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, R.drawable.recycler_bg));
    }

    @Override
    public void onClick(View view) {
        if (view == txt_search) {
            closeKeyboard();
            String s = edit_company_name.getText().toString();
            // An empty query shows lay_first, a query of one or two characters such as "ab"
            // (length 2 < 3) shows lay_length, and three or more sends the request.
            if (StringUtils.isEmpty(s)) {
                hide();
                lay_first.setVisibility(View.VISIBLE);
            } else {
                //最少三个字搜索词
                if (s.length() < 3) {
                    hide();
                    lay_length.setVisibility(View.VISIBLE);
                    return;
                }
                hide();
                selectOneCompany(s);
            }
        }
    }

    /**
     * 按名称查询企业列表
     */
    private void selectOneCompany(final String company) {
        // Falls back to "" when no user id is stored.
        String userId = SPUtil.getString(this, "USER_ID", "");

        addSubscribe(HttpHelper.createApi().selectListCompany(company, userId)
                .map(new BaseFunc<com.yc.qiyeneiwai.bean.Company>())
                .compose(RxSchedulers.<com.yc.qiyeneiwai.bean.Company>io_main())
                .subscribe(new RxSubscriber<com.yc.qiyeneiwai.bean.Company>() {
                    @Override
                    public void _onNext(com.yc.qiyeneiwai.bean.Company t) {
                        resListBeans = t.getRes_list();
                        // 200 shows the list, 500 shows "not found" with the query in quotes, and
                        // any other code shows lay_count.
                        switch (t.getRes_code()) {
                            case 200:
                                hide();
                                mRecycler.setVisibility(View.VISIBLE);
                                companyListAcapet.setNewData(t.getRes_list());
                                break;
                            case 500:
                                hide();
                                txt_company_name.setText("没有找到“" + company + "”");
                                lay_nosearch.setVisibility(View.VISIBLE);
                                break;
                            default:
                                hide();
                                lay_count.setVisibility(View.VISIBLE);
                                break;
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        // onClick hid every panel before the request, so an error leaves only the
                        // toast visible.
                        showToastShort(message == null ? "网络异常" : message);
                    }
                }));
    }

    /**
     * Resets all five result panels to GONE; each caller then makes at most one visible.
     */
    private void hide() {
        lay_nosearch.setVisibility(View.GONE);
        lay_count.setVisibility(View.GONE);
        lay_first.setVisibility(View.GONE);
        lay_length.setVisibility(View.GONE);
        mRecycler.setVisibility(View.GONE);
    }
}
