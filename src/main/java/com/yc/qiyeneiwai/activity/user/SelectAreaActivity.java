/*
 * Third step of province, city and district picking: it lists the districts passed in "list" under
 * the "add" prefix. Tapping a child view of a row joins the prefix and the district name with "-";
 * for example, prefix "A-B" and district "C" give "A-B-C". That text is returned in the "add"
 * extra with SelectProvinceActivity.SELECT_PROVINCE as the result code, and the screen closes.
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

import java.util.List;

/**
 * 选择区县(省市区的第三级): "add" 是已选的 "省-市", "list" 是该市的区县。
 * 选中后以 "省-市-区" 放在 "add" 中返回, 由上一级原样传回发起选择的页面保存。
 */
public class SelectAreaActivity extends ExpandBaseAcivity {
    private RecyclerView mRecycler;
    private AddressAdapter adapter;
    /**
     * Districts as received; list.get(position) lines up with the rows because the adapter is
     * filled from this same list.
     */
    private List<Area> list;
    /**
     * Already-chosen "province-city" text, used both as the header and as the prefix of the
     * result.
     */
    private String add;
    private TextView txt_add;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_area);
        setTile("选择区县");
        txt_add = (TextView) findViewById(R.id.txt_add);
        mRecycler = (RecyclerView) findViewById(R.id.mRecycler);
        adapter = new AddressAdapter(this);
        list = (List<Area>) getIntent().getSerializableExtra("list");
        add = getIntent().getStringExtra("add");
        txt_add.setText(add);
        mRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycler.setAdapter(adapter);
        mRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter.setNewData(list);
        // Only clicks on item child views reach this listener, not clicks on the row itself.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The selection is made only when NoDoubleUtils' click check returns true.
                if (NoDoubleUtils.getInstance().isFastClick()) {
                    String area = add + "-" + list.get(position).getText();
                    txt_add.setText(area);
                    // The result code is the province screen's constant, so the earlier screens
                    // can pass the result along unchanged.
                    setResult(SelectProvinceActivity.SELECT_PROVINCE, new Intent().putExtra("add", area));
                    finish();
                }
            }
        });
    }
}
