/*
 * Shows the company-size options fetched from the server and returns the one the user taps.
 * processLogic sets up the RecyclerView and starts the request, and the response list goes into
 * SelectedMembersAdapter. A child click puts the tapped view's text into the "scale" extra, sets
 * result code 2 and finishes.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.adapter.SelectedMembersAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;

public class SelectMemberActivity extends EbaseActivity {

    private RecyclerView mRecycler;
    private SelectedMembersAdapter selectedMembersAdapter;
    private LinearLayoutManager linearLayoutManager;


    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_select_member);

        setTile("人员规模");

    }

    @Override
    protected void findViewById() {

        mRecycler=findViewById(R.id.mRecycler);

    }

    @Override
    protected void setListener() {

        // Uses selectedMembersAdapter, assigned only in processLogic; the clicked child is cast to
        // TextView, so the adapter's clickable child must be one.
        selectedMembersAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TextView textView=(TextView)view;

                Intent intent=new Intent();
                // The caller receives the option's displayed text, not an id or index.
                intent.putExtra("scale",textView.getText().toString());
                setResult(2,intent);
                finish();
            }
        });

    }

    @Override
    protected void processLogic() {
        selectedMembersAdapter=new SelectedMembersAdapter(this);

        linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);

        mRecycler.setLayoutManager(linearLayoutManager);

        mRecycler.setAdapter(selectedMembersAdapter);

        initData();
    }

    /**
     * Left empty; taps are handled by the adapter's child click listener.
     */
    @Override
    public void onClick(View v) {

    }

    private void initData(){
        showLoadingDialog("加载中...");

        addSubscribe(HttpHelper.createApi().selectMListBusin()
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<SelectedMembersAdapter.SelectMember>() {
                    @Override
                    public void _onNext(SelectedMembersAdapter.SelectMember member) {

                        dismissLoadingDialog();

                        // A null response or an empty list shows an error toast and leaves the
                        // list empty.
                        if (member == null || member.getRes_list().size() == 0) {
                            showToastShort("ERROR");
                            return;
                        }

                        selectedMembersAdapter.setNewData(member.getRes_list());
                    }

                    @Override
                    public void _onError(String error) {
                        // The loading dialog is closed on both paths; a null error falls back to a
                        // generic network message.
                        dismissLoadingDialog();
                        showToastShort(error == null ? "网络异常" : error);
                    }
                }));
    }

}
