/*
 * Searches industries by name on the server and returns the one the user picks to the calling
 * screen. The keyboard search action sends the query, and the response either fills the list or
 * shows the no-data layout. Tapping a row finishes the screen with result code 1, carrying the
 * industry name under "busin" and its parent name under "f". The close text finishes without
 * setting a result.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.adapter.SearchBusinAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.Business;
import com.yc.qiyeneiwai.network.HttpHelper;

import java.util.List;

public class SearchBussinessActivity extends EbaseActivity {
    private ClearEditText edit_company_name;
    private TextView txt_diss;
    private RecyclerView mRecycler;
    private LinearLayoutManager linearLayoutManager;
    private SearchBusinAdapter searchBusinAdapter;
    /**
     * Last non-empty result list. Row positions from the click callback index into it, so it must
     * match what the adapter shows.
     */
    private List<Business.ResListBean> resListBeans;
    private LinearLayout lay_nodate;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_search_bussiness);
        hideTitle();
    }

    @Override
    protected void findViewById() {
        edit_company_name = (ClearEditText) findViewById(R.id.edit_company_name);
        txt_diss = (TextView) findViewById(R.id.txt_diss);
        mRecycler = (RecyclerView) findViewById(R.id.mRecycler);
        lay_nodate = (LinearLayout) findViewById(R.id.lay_nodate);

    }

    @Override
    protected void setListener() {
        //搜索框
        edit_company_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. An empty query shows a toast and is consumed,
                // and other actions return false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().length() == 0)
                    {
                        showToastShort("请输入行业名称");
                        return true;
                    }
                    searchBusin(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // The adapter is created in processLogic, so that method has to run before this one.
        searchBusinAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent();
                intent.putExtra("busin",resListBeans.get(position).getName());
                intent.putExtra("f",resListBeans.get(position).getFather_name());
                // The caller reads result code 1 with the busin and f extras, and the screen
                // closes immediately.
                setResult(1, intent);
                finish();
            }
        });
    }

    @Override
    protected void processLogic() {
        // Creates the adapter that setListener registers on and lays the list out vertically.
        searchBusinAdapter = new SearchBusinAdapter(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setAdapter(searchBusinAdapter);
        searchBusinAdapter.bindToRecyclerView(mRecycler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_diss:
                // Closing here sets no result, so the caller receives RESULT_CANCELED with no
                // data.
                finish();
                break;
        }
    }

    //搜索行业
    private void searchBusin(String BusinName) {
        showLoadingDialog("加载中...");
        addSubscribe(HttpHelper.createApi().selectMListBusin(BusinName)
                .map(new BaseFunc<Business>())
                .compose(RxSchedulers.<Business>io_main())
                .subscribe(new RxSubscriber<Business>() {

                    @Override
                    public void _onNext(Business cBean) {
                        // The dialog is closed first so that both branches below leave it hidden.
                        dismissLoadingDialog();
                        // A null body or an empty list shows the no-data layout. The earlier
                        // resListBeans stays in place but is hidden along with the list.
                        if (cBean == null||cBean.getRes_list().size() == 0)
                        {
                            lay_nodate.setVisibility(View.VISIBLE);
                            mRecycler.setVisibility(View.GONE);
                        }else
                        {
                            closeKeyboard();
                            // Hits are kept for the click handler and then shown. The keyboard is
                            // closed only when there are hits.
                            resListBeans = cBean.getRes_list();
                            lay_nodate.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.VISIBLE);
                            searchBusinAdapter.setNewData(cBean.getRes_list());
                        }
                    }
                    @Override
                    public void _onError(String msg) {
                        dismissLoadingDialog();
                        // A null error message falls back to a generic network-error toast.
                        showToastShort((msg==null)?"网络异常":msg);
                    }
                }));
    }
}
