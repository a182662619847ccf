/*
 * Second level of the address picker, listing the cities of one province. The cities arrive in the
 * serializable "list" extra, and the province text arrives in "add". Tapping a city appends
 * "-city" to that text. If the city has children, the district list opens in SelectAreaActivity
 * with the longer text; otherwise the text is returned at once. onActivityResult forwards a
 * child's returned Intent to this screen's caller and closes, so the final address passes back up
 * through every level.
 */
package com.yc.qiyeneiwai.activity.user;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.adapter.AddressAdapter;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.db.Area;
import com.yc.qiyeneiwai.util.DividerItemDecoration;
import com.yc.qiyeneiwai.util.NoDoubleUtils;

import java.io.Serializable;
import java.util.List;

public class SelectCityActivity extends ExpandBaseAcivity {
    private RecyclerView mRecycler;
    private AddressAdapter adapter;
    private List<Area> list;
    /**
     * Keeps the province text exactly as received; it is not reassigned after initView, so every
     * tap builds from the same prefix.
     */
    private String add;//当前选择的地址
    private TextView txt_add;
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_city);
        setTile("选择市区");
        txt_add=(TextView)findViewById(R.id.txt_add);
        mRecycler=(RecyclerView)findViewById(R.id.mRecycler);
        adapter=new AddressAdapter(this);
        // Cast back to a List<Area>; the province screen puts the chosen province's children under
        // this key.
        list=(List<Area>) getIntent().getSerializableExtra("list");
        add=getIntent().getStringExtra("add");
        txt_add.setText(add);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(adapter);
        mRecycler.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));//画分隔符
        adapter.setNewData(list);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap is handled only when NoDoubleUtils.isFastClick returns true.
                if (NoDoubleUtils.getInstance().isFastClick()){
                    // 局部变量: 从区县页返回再选别的市时, 仍从省份开始拼
                    String add=SelectCityActivity.this.add+"-"+list.get(position).getText();
                    txt_add.setText(add);
                    // A city with an empty children list is treated as the last level, and its
                    // text is returned directly.
                    if (list.get(position).getChildren().size()!=0){
                        Intent intent =new Intent(SelectCityActivity.this,SelectAreaActivity.class);
                        intent.putExtra("add",add);
                        intent.putExtra("list",(Serializable) list.get(position).getChildren());
                        startActivityForResult(intent,SelectProvinceActivity.SELECT_PROVINCE);
                    }else {
                        // The address goes back under the "add" extra with SELECT_PROVINCE as the
                        // result code. The province screen forwards it unchanged.
                        setResult(SelectProvinceActivity.SELECT_PROVINCE,new Intent().putExtra("add",add));
                        finish();
                    }
                }

            }
        });
    }

    /**
     * Runs when the district screen finishes. A child that finishes without an Intent, such as
     * after a back press, leaves this screen open so another city can be picked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 || requestCode == 0)
            return;
        if (data==null)
            return;
        if (data == null)
            return;
        // Passes the child's Intent, including its full "add" string, straight to this screen's
        // caller.
        setResult(SelectProvinceActivity.SELECT_PROVINCE,data);
        finish();
    }
}
