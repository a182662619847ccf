/*
 * Lets the user pick a parent department, starting from the department saved in SPUtil under
 * USER_DEPNAME and USER_DEPID. The top row shows that department: tapping its name closes the
 * screen, and tapping "next" swaps the row for a list and calls initData to load its
 * sub-departments from the server. In the list, a row's "next" drills one level deeper by calling
 * initData with that row's id, and tapping a name returns that department's name, _id and
 * parent_ids to the caller through setResult(RESULT_OK).
 */
package com.yc.qiyeneiwai.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class UpDepartmentActivity extends ExpandBaseAcivity {

    private RecyclerView rec_deplist;
    /**
     * One level of departments, shared with the adapter; initData clears and refills it for each
     * level shown.
     */
    public List<OrginActivity.CompanyInfoBean.DepartmentBean> departmentBeans = new ArrayList<>();
    private DepartmentAdapter departmentAdapter;
    /**
     * Handed to the adapter so that row taps can call initData and setResult on this screen.
     */
    private UpDepartmentActivity activity;
    private TextView department_name;
    private TextView next;
    private LinearLayout lea_top;
    private TextView no_next;
    private String departName;
    private String departId;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_up_department);
        setTile("选择上级部门");
        activity = this;
        rec_deplist = findViewById(R.id.rec_deplist);
        no_next = findViewById(R.id.no_next);
        lea_top = findViewById(R.id.lea_top);
        department_name = findViewById(R.id.department_name);
        next = findViewById(R.id.next);
        departName = SPUtil.getString(this, "USER_DEPNAME", "");
        departId = SPUtil.getString(this, "USER_DEPID", "");
        department_name.setText(departName);
        department_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without setting a result, so the caller receives no picked department.
                activity.finish();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lea_top.setVisibility(View.GONE);
                rec_deplist.setVisibility(View.VISIBLE);
                // initData notifies departmentAdapter, and the adapter is only created here, so
                // this must run before any initData call.
                departmentAdapter = new DepartmentAdapter(activity, departmentBeans, R.layout.department_item);
                if (departmentAdapter == null) return;
                rec_deplist.setLayoutManager(new LinearLayoutManager(UpDepartmentActivity.this, LinearLayoutManager.VERTICAL, false));
                rec_deplist.setAdapter(departmentAdapter);
                initData(departId);
            }
        });

    }


    /**
     * Clears the list and refreshes at once, so the previous level disappears while the request
     * runs; an empty id stops there. On res_code 200 a non-empty dep fills the list, while an
     * empty dep, another code or an error shows no_next instead. A null response or a null dep
     * returns with the views unchanged.
     */
    public void initData(String group_id) {
        if (departmentBeans != null) departmentBeans.clear();
        departmentAdapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(group_id)) return;
        addSubscribe(HttpHelper.createApi()
                .getDepartMentInfo(group_id)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<OrginActivity.CompanyInfoBean>() {
                    @Override
                    public void _onNext(OrginActivity.CompanyInfoBean companyInfoBean) {
                        if (companyInfoBean == null) return;
                        if (companyInfoBean.res_code == 200) {
                            if (companyInfoBean.dep == null) return;
                            if (companyInfoBean.dep.size() <= 0) {
                                rec_deplist.setVisibility(View.GONE);
                                no_next.setVisibility(View.VISIBLE);
                            } else {
                                rec_deplist.setVisibility(View.VISIBLE);
                                no_next.setVisibility(View.GONE);
                                departmentBeans.addAll(companyInfoBean.dep);
                                departmentAdapter.notifyDataSetChanged();
                            }
                        } else {
                            rec_deplist.setVisibility(View.GONE);
                            no_next.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        rec_deplist.setVisibility(View.GONE);
                        no_next.setVisibility(View.VISIBLE);
                    }
                })
        );
    }


    /**
     * Binds one department per row; each row offers two actions, drilling down or choosing.
     */
    static class DepartmentAdapter extends BaseAdapter<OrginActivity.CompanyInfoBean.DepartmentBean> {

        private UpDepartmentActivity activity;

        public DepartmentAdapter(UpDepartmentActivity activity, List<OrginActivity.CompanyInfoBean.DepartmentBean> data, int layoutId) {
            super(activity, data, layoutId);
            this.activity = activity;
        }

        @Override
        protected void convert(BaseViewHolder holder, OrginActivity.CompanyInfoBean.DepartmentBean companyInfoBean, int position, List<Object> payloads) {
            if (companyInfoBean == null) return;
            if (holder == null) return;
            TextView department_name = holder.getView(R.id.department_name);
            TextView next = holder.getView(R.id.next);

            department_name.setText(companyInfoBean.name);
            // Replaces the list contents with the children of this department, one level deeper.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.initData(companyInfoBean._id);
                }
            });

            // Chooses this department and ends the screen, returning it in the extras
            // "departname", "parent_id" and "parent_ids".
            department_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("departname", companyInfoBean.name);
                    intent.putExtra("parent_id", companyInfoBean._id);
                    intent.putExtra("parent_ids", companyInfoBean.parent_ids);
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
            });


        }
    }

}
