/*
 * Shows a company's organisation structure as two lists: departments, and members who are not in
 * any department. Both lists are filled from one network call, using ids kept in shared
 * preferences. initView binds the views, gives the two RecyclerViews adapters that share the
 * activity's departmentBeans and memberBeans lists, and then calls initData. Each reload clears
 * those lists, notifies the adapters, and refills them when the response arrives on the main
 * thread. A keyboard search replaces the member list with fuzzy-search results, while clearing the
 * search field or returning from the add-department or department-detail screen reloads the whole
 * structure.
 */
package com.yc.qiyeneiwai.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class OrginActivity extends ExpandBaseAcivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    /**
     * Request codes passed to startActivityForResult and checked in onActivityResult to decide
     * when to reload the structure.
     */
    private static final int REQUEST_CREATE = 1;
    private static final int REQUEST_DETAIL = 2;
    private RecyclerView recBumen;
    private RecyclerView recAnther;
    private LinearLayout leaInvite;
    public DepartAdapter departAdapter;
    public NoDepartAdapter noDepartAdapter;
    /**
     * These two lists are the same objects handed to the adapters. Clearing or filling them and
     * then calling notifyDataSetChanged is how the screen updates, so they must not be reassigned.
     */
    public List<CompanyInfoBean.DepartmentBean> departmentBeans = new ArrayList<>();
    public List<CompanyInfoBean.MemberBean> memberBeans = new ArrayList<>();
    private EditText etSearch;
    private View view;
    private LinearLayout leaNoInfo;
    private LinearLayout lea_add_bumen;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_orgin);
        // The saved company name becomes the title; an empty string is used when none was saved.
        String com_name = SPUtil.getString(this,"USER_COMPANYNAME","");
        setTile(com_name);
        setRightText("更多");
        recBumen = (RecyclerView) findViewById(R.id.rec_bumen);
        recAnther = (RecyclerView) findViewById(R.id.rec_anther);
        leaInvite = (LinearLayout) findViewById(R.id.lea_invite);
        etSearch = (EditText) findViewById(R.id.et_search);
        view = findViewById(R.id.view);
        leaNoInfo = (LinearLayout) findViewById(R.id.lea_no_info);
        lea_add_bumen = (LinearLayout) findViewById(R.id.lea_add_bumen);
       //验证主管理或者管理员
        String role = SPUtil.getString(this,"USER_ROLE","");
        // Only the four listed role strings show the add-department row. Any other or missing role
        // hides it, which also keeps its click handler out of reach.
        if ("主管理员".equals(role) || "子管理员".equals(role) || "负责人".equals(role) || "主管".equals(role)){
            lea_add_bumen.setVisibility(View.VISIBLE);
        }else{
            lea_add_bumen.setVisibility(View.GONE);
        }

        etSearch.setOnEditorActionListener(this);
        etSearch.addTextChangedListener(this);
        leaInvite.setOnClickListener(this);
        lea_add_bumen.setOnClickListener(this);
        // Departments go to the upper list and unassigned members to the lower one, each in a
        // vertical linear layout.
        departAdapter = new DepartAdapter(this, departmentBeans, R.layout.item_company_info);
        recBumen.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        if (departAdapter == null) return;
        recBumen.setAdapter(departAdapter);
        recAnther.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        noDepartAdapter = new NoDepartAdapter(this, memberBeans, R.layout.item_members_layout);
        recAnther.setAdapter(noDepartAdapter);


        departAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                // The detail screen gets the clicked department's id and name and is started for a
                // result, so coming back from it reloads the structure in onActivityResult.
                Intent intent = new Intent(OrginActivity.this, DepartDetailActivity.class);
                intent.putExtra("departId", departmentBeans.get(position)._id);
                intent.putExtra("departName", departmentBeans.get(position).name);
                startActivityForResult(intent, REQUEST_DETAIL);

            }
        });

        noDepartAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                Intent intent = new Intent(OrginActivity.this, UserDetailActivity.class);
                // MemberBean is Serializable, which lets the whole row object travel as an Intent
                // extra; a null row opens nothing.
                if (memberBeans.get(position) == null) return;
                intent.putExtra("memberBean", memberBeans.get(position));
                startActivity(intent);
            }
        });

        // Loading starts only after both adapters exist, because initData notifies them straight
        // away.
        initData();
    }

    /**
     * 获取组织架构列表信息
     */
    public void initData() {
        // Reads the id saved under the key USER_DEPID. With no saved value, nothing is cleared or
        // requested and the lists keep their current contents.
        String companyId = SPUtil.getString(this, "USER_DEPID", "");
        if (TextUtils.isEmpty(companyId)) return;
        // Lists are cleared and the adapters notified before the request. They are notified again
        // on a successful response that has rows.
        if (memberBeans != null) {
            memberBeans.clear();
        }
        if (departmentBeans != null) {
            departmentBeans.clear();
        }
        departAdapter.notifyDataSetChanged();
        noDepartAdapter.notifyDataSetChanged();

        // BaseFunc maps the response, and io_main runs the request off the main thread and
        // delivers results on it. addSubscribe hands the subscription to the base activity.
        addSubscribe(HttpHelper.createApi().getDeps(companyId)
                .map(new BaseFunc<CompanyInfoBean>())
                .compose(RxSchedulers.<CompanyInfoBean>io_main())
                .subscribe(new RxSubscriber<CompanyInfoBean>() {
                    @Override
                    public void _onNext(CompanyInfoBean bean) {
                        if (bean == null) return;
                        if (bean.res_code == 200) {
                            if (bean.dep == null) return;
                            // The lists are shown when either departments or members are
                            // non-empty. For example, zero departments and two unassigned members
                            // still shows both lists, with two member rows. A null dep returns
                            // before this point, leaving the just-cleared lists and the previous
                            // visibility in place.
                            if (bean.dep.size() > 0 || (bean.member != null && bean.member.size() > 0)) {
                                recAnther.setVisibility(View.VISIBLE);
                                recBumen.setVisibility(View.VISIBLE);
                                leaNoInfo.setVisibility(View.GONE);
                                departmentBeans.addAll(bean.dep);
                                if (bean.member != null) memberBeans.addAll(bean.member);
                                departAdapter.notifyDataSetChanged();
                                noDepartAdapter.notifyDataSetChanged();
                            } else {
                                recAnther.setVisibility(View.GONE);
                                recBumen.setVisibility(View.GONE);
                                leaNoInfo.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Any res_code other than 200 is handled like an empty result and
                            // shows the no-info layout.
                            recAnther.setVisibility(View.GONE);
                            recBumen.setVisibility(View.GONE);
                            leaNoInfo.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Request or mapping errors also fall back to the no-info layout; the
                        // message is not shown.
                        recAnther.setVisibility(View.GONE);
                        recBumen.setVisibility(View.GONE);
                        leaNoInfo.setVisibility(View.VISIBLE);

                    }
                }));


    }

    @Override
    protected void setOnRightListener() {
        // Tapping the right title text opens the bottom sheet after the base handling runs.
        super.setOnRightListener();
        showExitDialog();
    }

    /**
     * 退出框
     */
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.exit_origin_item, null);
        if (view == null) return;
        final Dialog mDialog = new Dialog(this);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);

        TextView exit = (TextView) view.findViewById(R.id.tv_exit);
        TextView cancels = (TextView) view.findViewById(R.id.tv_create);
        TextView create = (TextView) view.findViewById(R.id.tv_cancel);

        // The views with ids tv_create and tv_cancel both only dismiss the sheet; only tv_exit
        // moves on to the confirmation dialog.
        cancels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet is dismissed before the confirmation opens, so the two dialogs are not
                // stacked on screen.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                showConfirmDialog();

            }
        });

        // The window settings pin the sheet to the bottom edge at full width, with a transparent
        // background so the inflated layout draws its own shape. If the dialog has no window, it
        // is never shown.
        Window window = mDialog.getWindow();
        if (window == null) return;

        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        showDialog(mDialog);
    }

    /**
     * 二次确认弹窗
     */
    private void showConfirmDialog() {
        Builder builder = new Builder(this);
        builder.setMessage("确定要退出这个组织吗？");

        // Only the positive button leads to quitCompany; both buttons dismiss the dialog first.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                quitCompany();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * 退出公司
     */
    private void quitCompany() {
        // Reads the user id and the COMPANY_ID value and returns early when either one is empty.
        String userId = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(userId)) return;
        String companyId = SPUtil.getString(this, "COMPANY_ID", "");
        if (TextUtils.isEmpty(companyId)) return;
    }

    private void showDialog(Dialog dialog) {
        // Skips a null dialog and a dialog that is already on screen.
        if (dialog == null || dialog.isShowing()) return;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The invite row only shows a toast.
            case R.id.lea_invite: //邀请
                showToastShort("敬请期待");
                break;
            case R.id.lea_add_bumen: //添加部门
                // Started for a result with REQUEST_CREATE, so the structure reloads once the
                // add-department screen returns RESULT_OK.
                startActivityForResult(new Intent(OrginActivity.this,AddPartActivity.class), REQUEST_CREATE);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit, but only an empty field triggers a reload. Typing text does not
        // search until the keyboard's search action fires.
        if (etSearch.getText().toString().length() == 0) {
            initData();
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionID, KeyEvent keyEvent) {
        //搜索事件
        boolean handler = false;
        // Only the IME search action is consumed; returning false for other actions leaves them to
        // the editor's default handling. Empty text reloads the full structure instead of
        // searching, and the keyboard is hidden either way.
        if (actionID == EditorInfo.IME_ACTION_SEARCH) {
            String searchContent = etSearch.getText().toString();
            if (searchContent.length() == 0) {
                initData();
            } else {
                blurAllMemberSearch(searchContent);
            }
            KeyBordUtil.showKeyboard(false, this);
            handler = true;
        }
        return handler;
    }

    /**
     * 网络模糊查询全部成员
     */
    private void blurAllMemberSearch(String key) {
        // Search reads the COMPANY_ID key, while initData reads USER_DEPID. An empty value aborts
        // before anything is cleared.
        String companyId = SPUtil.getString(this, "COMPANY_ID", "");
        if (TextUtils.isEmpty(companyId)) return;
        // Only the member list is cleared here. Departments stay in departmentBeans, but their
        // list is hidden once a response arrives.
        if (memberBeans != null) {
            memberBeans.clear();
        }
        noDepartAdapter.notifyDataSetChanged();

        addSubscribe(HttpHelper.createApi().blurSearchAllMembers(companyId, key)
                .map(new BaseFunc<CompanyInfoBean>())
                .compose(RxSchedulers.<CompanyInfoBean>io_main())
                .subscribe(new RxSubscriber<CompanyInfoBean>() {
                    @Override
                    public void _onNext(CompanyInfoBean bean) {
                        if (bean == null) return;
                        if (bean.res_code == 200) {
                            // With a null member list the method returns after the clear, so the
                            // member list stays empty and the visibility stays unchanged.
                            if (bean.member == null) return;
                            // Search results contain members only, so every successful response
                            // hides the department list and the view with id view.
                            recBumen.setVisibility(View.GONE);
                            if (bean.member.size() > 0) {
                                recAnther.setVisibility(View.VISIBLE);
                                leaNoInfo.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                memberBeans.addAll(bean.member);
                                noDepartAdapter.notifyDataSetChanged();
                            } else {
                                recAnther.setVisibility(View.GONE);
                                leaNoInfo.setVisibility(View.VISIBLE);
                                view.setVisibility(View.GONE);
                            }
                        } else {
                            view.setVisibility(View.GONE);
                            recAnther.setVisibility(View.GONE);
                            recBumen.setVisibility(View.GONE);
                            leaNoInfo.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        recAnther.setVisibility(View.GONE);
                        recBumen.setVisibility(View.GONE);
                        leaNoInfo.setVisibility(View.VISIBLE);

                    }
                }));

    }

    /**
     * Binds each department row as its name followed by its head count in parentheses. It keeps
     * its own reference to the list it was given, which is the activity's departmentBeans, so
     * list.size() always matches the shown rows.
     */
    static class DepartAdapter extends BaseAdapter<CompanyInfoBean.DepartmentBean> {
        public List<CompanyInfoBean.DepartmentBean> list;

        public DepartAdapter(Context context, List<CompanyInfoBean.DepartmentBean> list, int itemLayouId) {
            super(context, list, itemLayouId);
            this.list = list;

        }

        @Override
        protected void convert(BaseViewHolder holder, CompanyInfoBean.DepartmentBean departmentBean, int position, List<Object> payloads) {
            if (holder == null || departmentBean == null) return;
            TextView tvDepartName = (TextView) holder.getView(R.id.tv_depart_name);
            View view = holder.getView(R.id.view);
            // For a department named Sales with people_num "5", the text reads "Sales(5)"; a null
            // people_num is printed as "null".
            tvDepartName.setText(departmentBean.name + "(" + departmentBean.people_num + ")");
            // The divider is hidden only on the last row. With three departments, position 2
            // equals size minus one and gets no divider.
            view.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Binds unassigned members, or search results, with an avatar and a nickname, using the
     * context it keeps for Glide.
     */
    static class NoDepartAdapter extends BaseAdapter<CompanyInfoBean.MemberBean> {
        private Context context;
        private List<CompanyInfoBean.MemberBean> list;

        public NoDepartAdapter(Context context, List<CompanyInfoBean.MemberBean> list, int itemId) {
            super(context, list, itemId);
            this.context = context;
            this.list = list;
        }

        @Override
        protected void convert(BaseViewHolder holder, CompanyInfoBean.MemberBean memberBean, int position, List<Object> payloads) {
            if (holder == null || memberBean == null) return;
            ImageView memheader = (ImageView) holder.getView(R.id.mem_header);
            TextView tvMemName = (TextView) holder.getView(R.id.tv_mem_name);
            View view = holder.getView(R.id.view);
            // If the photo fails to load, Glide shows defaut_pic in its place.
            Glide.with(context).load(memberBean.user_photo).error(R.drawable.defaut_pic).into(memheader);
            tvMemName.setText(memberBean.user_nickname);
            // Same last-row rule as the department list: only the final member row loses its
            // divider.
            view.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Response shape for both the structure request and the member search. A res_code of 200 is
     * the only value handled as success, and message is not read on this screen. It is
     * Serializable so that a MemberBean can be passed in an Intent.
     */
    public static class CompanyInfoBean implements Serializable {
        public String message;
        public int res_code;
        public List<DepartmentBean> dep; // 部门数据
        public List<MemberBean> member; // 未在部门中的成员

        public static class DepartmentBean implements Serializable {
            public String _id;
            public String cid;
            public String name;
            public String group_id;
            public String type;
            public String parent_id;
            public long hex_create_time;
            public long hex_update_time;
            public String parent_name;
            public String parent_ids; //上级部门ids
            public String people_num; //人数


        }

        public static class MemberBean implements Serializable {
            public String _id;
            public String user_id;
            public String user_nickname;
            public String user_photo;
            public String user_phone;
            public String code;
            public String dep;
            public String type;
            public String user_role;
            public boolean isCheck = false;
            public String letter = ""; //分类

            public String string;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Because && binds tighter than ||, this reloads after the add-department screen only on
        // RESULT_OK. After the department-detail screen it reloads for any result code, including
        // a cancel.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CREATE || requestCode == REQUEST_DETAIL) {
            //刷新数据
            initData();
        }
    }

}
