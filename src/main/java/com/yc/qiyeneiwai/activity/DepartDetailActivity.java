/*
 * Lists the sub-departments and members of one department, opens deeper departments or member
 * details on tap, and offers a menu to dissolve the department. The department id and title come
 * from the intent. initData clears both shared lists, fetches the department with getDeps, and
 * refills them, and the two adapters render those same list objects. Typing a search and pressing
 * the search key swaps the view to matching company members, and clearing the text restores both
 * lists and reloads them. Dissolving goes through a bottom sheet, then a confirm dialog, then the
 * server call, which finishes the activity with RESULT_OK on success.
 */
package com.yc.qiyeneiwai.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DepartDetailActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener,
        TextView.OnEditorActionListener, TextWatcher {

    /**
     * recBumen shows sub-departments and recAnther shows members.
     */
    private RecyclerView recBumen,recAnther;
    /**
     * The adapters hold these exact list instances, so the lists are cleared and refilled in place
     * rather than replaced.
     */
    public  List<OrginActivity.CompanyInfoBean.DepartmentBean> departmentBeans=new ArrayList<>();
    public List<OrginActivity.CompanyInfoBean.MemberBean> memberBeans=new ArrayList<>();
    public DepartAdapter departAdapter;
    public NoDepartAdapter noDepartAdapter;
    /**
     * Read from the "departId" extra; initData and the search both return early while it is empty.
     */
    private String departId;
    /**
     * Placeholder shown when there is nothing to list or a request fails.
     */
    private LinearLayout leaNoInfo;
    private EditText et_search;
    /**
     * Divider between the two lists; it is hidden during search results and shown again when the
     * search text is cleared.
     */
    private View view;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_depart_detail);
        // Without an intent, only the layout is set, and neither the lists nor the search field
        // get wired.
        if (getIntent()==null){
            return;
        }
        setTile(getIntent().getStringExtra("departName"));
        setRightText("更多");
        departId=getIntent().getStringExtra("departId");
        leaNoInfo=findViewById(R.id.lea_no_info);
        recBumen=findViewById(R.id.rec_bumen);
        recAnther=findViewById(R.id.rec_anther);
        view=findViewById(R.id.view);
        et_search=findViewById(R.id.et_search);
        departAdapter=new DepartAdapter(this,departmentBeans,R.layout.item_company_info);
        recBumen.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        if (departAdapter == null) {
            return;
        }
        recBumen.setAdapter(departAdapter);
        recAnther.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));

        noDepartAdapter=new NoDepartAdapter(this,memberBeans,R.layout.item_members_layout);
        recAnther.setAdapter(noDepartAdapter);

        departAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                // This activity opens itself for a sub-department, passing the same two extras
                // that initView reads.
                Intent intent=new Intent(DepartDetailActivity.this,DepartDetailActivity.class);
                intent.putExtra("departId",departmentBeans.get(position)._id);
                intent.putExtra("departName",departmentBeans.get(position).name);
                startActivity(intent);
            }
        });
        noDepartAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                Intent intent=new Intent(DepartDetailActivity.this,UserDetailActivity.class);
                // A null member entry is ignored, so no detail screen opens.
                if (memberBeans.get(position)==null){
                    return;
                }
                intent.putExtra("memberBean",memberBeans.get(position));
                startActivity(intent);
            }
        });
        // The activity itself handles the search key and text changes for the search field.
        et_search.setOnEditorActionListener(this);
        et_search.addTextChangedListener(this);
        initData();
    }

    /**
     * Clears both lists and refreshes the adapters before fetching, so a reload from
     * afterTextChanged never appends to old rows.
     */
    private void initData() {
        if (TextUtils.isEmpty(departId)){
            return;
        }
        if (memberBeans!=null){
            memberBeans.clear();
        }
        if (departmentBeans!=null){
            departmentBeans.clear();
        }
        departAdapter.notifyDataSetChanged();
        noDepartAdapter.notifyDataSetChanged();
        addSubscribe(HttpHelper.createApi().getDeps(departId)
                .map(new BaseFunc<OrginActivity.CompanyInfoBean>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<OrginActivity.CompanyInfoBean>() {
                    @Override
                    public void _onNext(OrginActivity.CompanyInfoBean bean) {
                        if (bean==null){
                            return;
                        }
                       if (bean.res_code==200){
                           // With res_code 200 but no dep list, the lists stay empty and the
                           // placeholder keeps its previous visibility.
                           if (bean.dep==null){
                               return;
                           }
                           // The department counts as non-empty if it has either sub-departments
                           // or members. For example, 0 departments and 2 members hides the
                           // placeholder and shows the 2 members; 0 and a null member list shows
                           // the placeholder.
                           if (bean.dep.size()>0||(bean.member!=null&&bean.member.size()>0)){
                               leaNoInfo.setVisibility(View.GONE);
                               departmentBeans.addAll(bean.dep);
                               if (bean.member!=null){
                                   memberBeans.addAll(bean.member);
                               }
                               departAdapter.notifyDataSetChanged();
                               noDepartAdapter.notifyDataSetChanged();

                           }else {

                               leaNoInfo.setVisibility(View.VISIBLE);

                           }
                       }else {

                           // Any non-200 code shows the placeholder, just like a network error
                           // does.
                           leaNoInfo.setVisibility(View.VISIBLE);
                       }
                    }

                    @Override
                    public void _onError(String failed_msg) {
                        leaNoInfo.setVisibility(View.VISIBLE);


                    }
                }));
    }

    @Override
    protected void setOnRightListener() {
        // The right-hand "更多" title action opens the bottom action sheet.
        super.setOnRightListener();
        showExitDialog();
    }

    /**
     * Builds a bottom sheet from exit_origin_item, reusing tv_create as the dissolve action and
     * hiding tv_exit. The sheet spans the full width, sits at the bottom, and uses a transparent
     * window background.
     */
    private void showExitDialog() {
        View view= LayoutInflater.from(this).inflate(R.layout.exit_origin_item,null);
        if (view==null){
            return;
        }
        final Dialog mDialog=new Dialog(this);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);

        TextView tvCreate=view.findViewById(R.id.tv_create);
        TextView tvExit=view.findViewById(R.id.tv_exit);
        TextView tvCancel=view.findViewById(R.id.tv_cancel);
        tvExit.setVisibility(View.GONE);
        tvCreate.setText("解散部门");
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes first, so that only the confirm dialog is left on screen.
                mDialog.dismiss();
                showConfirmDialog();

            }
        });
        Window window = mDialog.getWindow();
        // Without a window, the sheet is never shown.
        if (window==null){
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        showDialog(mDialog);
    }

    /**
     * A second, explicit confirmation is required before disbandDepartment runs.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage("确定要解散这个部门吗？");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                disbandDepartment();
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
     * 解散部门
     */
    private void disbandDepartment() {
        // The stored user id is sent along with the department id; an empty id is still sent,
        // because no check is made here.
        String userId=SPUtil.getString(this,"USER_ID","");
        addSubscribe(HttpHelper.createApi().disbandDepartment(userId,departId)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity t) {
                        // On success, RESULT_OK is reported to the starting activity and this
                        // screen closes. Otherwise the server's message is shown as a toast.
                        if (t.res_code==200){
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            Toast.makeText(DepartDetailActivity.this,t.message,Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void _onError(String failed_msg) {
                        Toast.makeText(DepartDetailActivity.this,failed_msg,Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Shows the dialog only if it is not already on screen, so repeated taps do not stack another
     * show() call.
     */
    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Renders each department as "name(people_num)" and hides the row divider on the last row.
     */
    static class DepartAdapter extends BaseAdapter<OrginActivity.CompanyInfoBean.DepartmentBean>{
        public List<OrginActivity.CompanyInfoBean.DepartmentBean> list;

        public DepartAdapter(Context context, List<OrginActivity.CompanyInfoBean.DepartmentBean> mList, int layoutId) {
            super(context, mList, layoutId);
            list=mList;
        }

        @Override
        protected void convert(BaseViewHolder holder, OrginActivity.CompanyInfoBean.DepartmentBean bean, int position, List<Object> payloads) {
            if (holder==null||bean==null){
                return;
            }
           TextView tv_name=holder.getView(R.id.tv_depart_name);
            View view=holder.getView(R.id.view);
            tv_name.setText(bean.name+"("+bean.people_num+")");
            // The divider is hidden only for the last position. With 3 departments, rows 0 and 1
            // show it and row 2 hides it.
            int posit=position==list.size()-1?(View.GONE):(View.VISIBLE);
            view.setVisibility(posit);
        }
    }

    /**
     * Renders a member's photo and nickname, with the same last-row divider rule as DepartAdapter.
     */
    static class NoDepartAdapter extends BaseAdapter<OrginActivity.CompanyInfoBean.MemberBean>{
        private Context context;
        private List<OrginActivity.CompanyInfoBean.MemberBean> list;

        public NoDepartAdapter(Context mContext,List<OrginActivity.CompanyInfoBean.MemberBean> mBeanList, int layoutId) {
            super(mContext, mBeanList, layoutId);
            context=mContext;
            list=mBeanList;

        }

        @Override
        protected void convert(BaseViewHolder holder, OrginActivity.CompanyInfoBean.MemberBean bean, int position, List<Object> payloads) {
            if (holder==null||bean==null){
                return;
            }
            ImageView header=holder.getView(R.id.mem_header);
            TextView name=holder.getView(R.id.tv_mem_name);
            View view=holder.getView(R.id.view);
            // If the photo fails to load, the defaut_pic drawable is shown instead.
            Glide.with(context).load(bean.user_photo).error(R.drawable.defaut_pic).into(header);
            name.setText(bean.user_nickname);
            int posit=position==list.size()-1?(View.GONE):(View.VISIBLE);
            view.setVisibility(posit);

        }
    }

    /**
     * Serializable response shape holding a message, a result code and a list of member records.
     */
    public static class MemberInfo implements Serializable {

        public String message;
        public int res_code;
        public List<MemberBean> member;

        public static class MemberBean implements Serializable{

            public String _id;
            public String cid;
            public String did;
            public String dname;
            public String user_company;
            public String user_id;
            public String user_nickname;
            public String user_phone;
            public String user_photo;
            public String user_pwd;
            public String user_role;
            public String hex_create_time;
            public long hex_update_time;
        }
    }

    /**
     * Opens UserDetailActivity for the member at the given position in memberBeans.
     */
    @Override
    public void onItemClickListener(View view, int position) {
        Intent intent=new Intent(this,UserDetailActivity.class);
        intent.putExtra("memberBean",memberBeans.get(position));
        startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Only the search action is consumed; other editor actions return false, so the default
        // handling still applies.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // 点击搜索要做的操作

            String search = et_search.getText().toString();
            doSearchMemberBlur(search);
            // false is passed to KeyBordUtil.showKeyboard after the search is started.
            KeyBordUtil.showKeyboard(false, this);
            return true;
        }
        return false;
    }

    /**
     * 模糊搜索成员
     * @param search
     */
    private void doSearchMemberBlur(String search) {
        // The search queries by the stored company id, not by departId; departId only has to be
        // non-empty for the search to run.
        if (TextUtils.isEmpty(departId)){
            return;
        }
        String companyId=SPUtil.getString(this, "COMPANY_ID","");
        if (TextUtils.isEmpty(companyId)){
            return;
        }
        // Only the member list is cleared here; the department list keeps its data but gets hidden
        // when results arrive.
        if (memberBeans!=null){
            memberBeans.clear();
        }
        noDepartAdapter.notifyDataSetChanged();
        addSubscribe(HttpHelper.createApi().blurSearchAllMembers(companyId,search)
                .map(new BaseFunc<OrginActivity.CompanyInfoBean>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<OrginActivity.CompanyInfoBean>() {
                    @Override
                    public void _onNext(OrginActivity.CompanyInfoBean bean) {
                        if (bean==null){
                            return;
                        }
                        if (bean.res_code==200){
                            // A 200 response with a null member list returns before any visibility
                            // change, so the member list just stays empty.
                            if (bean.member==null){
                                return;
                            }

                            recBumen.setVisibility(View.GONE);

                            // For example, 3 matches show recAnther with 3 rows and hide the
                            // placeholder; 0 matches hide recAnther and show the placeholder. The
                            // department list and divider are hidden in both cases.
                            if (bean.member.size()>0){
                                recAnther.setVisibility(View.VISIBLE);
                                leaNoInfo.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                memberBeans.addAll(bean.member);
                                noDepartAdapter.notifyDataSetChanged();

                            }else {
                                recAnther.setVisibility(View.GONE);
                                leaNoInfo.setVisibility(View.VISIBLE);
                                view.setVisibility(View.GONE);


                            }
                        }else {
                            // A non-200 code hides both lists and the divider and shows only the
                            // placeholder.
                            view.setVisibility(View.GONE);
                            recAnther.setVisibility(View.GONE);
                            recBumen.setVisibility(View.GONE);

                            leaNoInfo.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void _onError(String failed_msg) {
                        // A network error hides both lists but leaves the divider's visibility as
                        // it was.
                        recAnther.setVisibility(View.GONE);
                        recBumen.setVisibility(View.GONE);
                        leaNoInfo.setVisibility(View.VISIBLE);

                    }
                }));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only an empty field restores the normal view; non-empty text does nothing until the
        // search key is pressed. The lists and divider are made visible before initData reloads
        // the department's data.
        if (et_search.getText().toString().length()==0){
            recBumen.setVisibility(View.VISIBLE);
            recAnther.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            initData();
        }
    }
}
