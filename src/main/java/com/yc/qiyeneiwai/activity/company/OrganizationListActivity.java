/*
 * Shows the companies other than the user's current one and opens the organization screen for the
 * company the user taps. The list comes from Company.getOtherCom, using the stored user and
 * company ids. A tap writes the chosen company into the shared MyApplication fields before
 * starting OrganizationActivity, and onResume clears part of that state again.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.adapter.OrganizationListAdapter;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.bean.db.Department;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.List;

public class OrganizationListActivity extends EbaseActivity {
    private RecyclerView mRecycler;
    private LinearLayout lay_first;
    private LinearLayoutManager linearLayoutManager;
    private OrganizationListAdapter organizationListAdapter;
    /**
     * Rows behind the adapter. Positions from the click callback index into this list.
     */
    private List<Company> companyList;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_organization_list);
        setTile("其他企业");
    }

    @Override
    protected void findViewById() {
        mRecycler = (RecyclerView) findViewById(R.id.mRecycler);
        lay_first = (LinearLayout) findViewById(R.id.lay_first);
    }


    @Override
    protected void setListener() {

        // Relies on processLogic having created the adapter before this method runs.
        organizationListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(OrganizationListActivity.this,OrganizationActivity.class);
                intent.putExtra("title",companyList.get(position).getCompany_name());
                // The companyId extra and the department id both take dep_id, while the shared
                // company info below takes _ids.
                intent.putExtra("companyId",companyList.get(position).getDep_id());
                Department departmentC = new Department();
                departmentC.setType("公司");
                departmentC.set_ids(companyList.get(position).getDep_id());
                departmentC.setName(companyList.get(position).getCompany_name());
                // A company-type Department is published as the current department for the next
                // screen.
                MyApplication.departmentBean = departmentC;

                MyApplication.companyinfo.set_ids(companyList.get(position).get_ids());
                MyApplication.companyinfo.setCompany_name(companyList.get(position).getCompany_name());
                MyApplication.companyinfo.setCompany_logo(companyList.get(position).getCompany_logo());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void processLogic() {
        organizationListAdapter = new OrganizationListAdapter(this);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setAdapter(organizationListAdapter);
        initComData();
    }

    /**
     * 获取其他企业列表
     */
    public void initComData(){
        //本人所在公司
        String comId = SPUtil.getString(this,"COMPANY_ID","");
        //本人id
        String userId = SPUtil.getString(this,"USER_ID","");

        // The previous list is emptied before it is replaced. A null result from getOtherCom skips
        // setNewData.
        if(companyList!=null && companyList.size()!=0){
            companyList.clear();
        }
        companyList = Company.getOtherCom(userId,comId);

        if (companyList != null) organizationListAdapter.setNewData(companyList);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back here resets the edit status to 0 and clears the department set by a tap, so
        // it does not carry over to a later visit.
        MyApplication.editStauts = 0;
        MyApplication.departmentBean = null;
    }
}
