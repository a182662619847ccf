/*
 * Lets the user pick a target department by walking the department tree, then either moves the
 * members passed in the "list" extra there or hands the chosen department back to the caller.
 * moveList holds the breadcrumb path, starting from MyApplication.departmentBean, and
 * departmentBeans holds the rows currently listed; both are changed in place and the adapters are
 * then notified. Tapping a row's arrow pushes that department onto moveList, and initComData loads
 * its children into departmentBeans. Tapping a crumb cuts the path back to that crumb and reloads
 * its children. setListener uses the adapters built in processLogic, so processLogic must run
 * first.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.CompanyInfoBean;
import com.yc.qiyeneiwai.bean.db.Department;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.GsonManager;
import com.yc.qiyeneiwai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择移动到的部门
 */
public class SelectMoveMembersActivity extends EbaseActivity {
    private RecyclerView mRecycler_h;
    private LinearLayout add;
    private View views;
    private RecyclerView rec_bumen;
    private TextView hint_txt, hint_num;
    private Button btn_next;
    private RelativeLayout buttom;
    /**
     * Filled from the "list" extra as a string; move() reads the same extra again as a
     * Serializable list into a local of the same name.
     */
    private String list = "";
    /**
     * Rows shown by selectMoveAdapter: at first only the root department, later the children of
     * companyId as returned by initComData.
     */
    public List<Department> departmentBeans = new ArrayList<>();
    /**
     * Breadcrumb path shown by crumbsAdapter; index 0 is the root department and the last entry is
     * the department being browsed.
     */
    public List<Department> moveList = new ArrayList<>();
    private LinearLayoutManager h = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    private LinearLayoutManager v = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private boolean mShouldScroll;
    private int mToPosition;
    /**
     * Id of the department the user picked through a row's dep view; move() sends it to the
     * server, or it is returned as dep_id.
     */
    private String idList = "";
    private String companyId;//当前部门Id
    private String title;
    private String companyName = "";
    private CrumbsAdapter crumbsAdapter;//面包屑
    private SelectMoveAdapter selectMoveAdapter;//部门adapter
    private NestedScrollView scrollview;
    private LinearLayout lay_nomember;
    /**
     * Empty or missing means move mode, where a row tap calls move(); any other value means pick
     * mode, which returns the department with result code 10001.
     */
    private String from;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_select_move_members);
        from = getIntent().getStringExtra("from");
        if (StringUtils.isEmpty(from)) {
            setTile("请选择要移动到的部门");
        } else {
            setTile("请选择部门");
        }

        // processLogic reads departmentBeans.get(0), so a root department must be present here for
        // the screen to start.
        if (MyApplication.departmentBean != null) {
            moveList.add(MyApplication.departmentBean);
        }
        list = getIntent().getStringExtra("list");
    }

    @Override
    protected void findViewById() {
        mRecycler_h = findViewById(R.id.mRecycler_h);
        add = findViewById(R.id.add);
        views = findViewById(R.id.view);
        rec_bumen = findViewById(R.id.rec_bumen);
        hint_txt = findViewById(R.id.hint_txt);
        hint_num = findViewById(R.id.hint_num);
        btn_next = findViewById(R.id.btn_next);
        buttom = findViewById(R.id.buttom);
        lay_nomember = findViewById(R.id.lay_nomember);
    }

    @Override
    protected void setListener() {
        //面包屑点击监听
        crumbsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Crumb 0 resets to the root locally, without a request: the path and the list
                // both become just the root department, and the add button and divider are hidden
                // again.
                if (position == 0) {
                    views.setVisibility(View.GONE);
                    add.setVisibility(View.GONE);
                    Department departmentBean = MyApplication.departmentBean;
                    moveList.clear();
                    addDepListItem(departmentBean);
                    departmentBeans.clear();
                    departmentBeans.add(departmentBean);
                    lay_nomember.setVisibility(View.GONE);
                    rec_bumen.setVisibility(View.VISIBLE);
                    buttom.setVisibility(View.VISIBLE);
                } else {
                    Department departmentBean = moveList.get(position);
                    // Removes size - position entries at the same index, truncating the path to
                    // the crumbs before the tapped one, which is then re-added. For [root, A, B,
                    // C] and position 1, three removals leave [root], and adding A gives [root,
                    // A].
                    for (int i = moveList.size() - 1; i >= position; i--) {
                        moveList.remove(position);
                    }
                    addDepListItem(departmentBean);
                    // The list is refilled only when the response arrives, so until then the old
                    // rows stay on screen.
                    companyId = departmentBean.get_ids();
                    initComData();
                }
                crumbsAdapter.notifyDataSetChanged();
                selectMoveAdapter.notifyDataSetChanged();
            }
        });


        selectMoveAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                if (id == R.id.dep) {
                    // In move mode the members go to this department; otherwise the id and name
                    // are returned to the caller and the screen closes.
                    idList = departmentBeans.get(position).get_ids();
                    dep_name = departmentBeans.get(position).getName();
                    if (StringUtils.isEmpty(from)) {
                        move();
                    } else {
                        setResult(10001, new Intent().putExtra("dep_id", idList).putExtra("dep_name", dep_name));
                        finish();
                    }
                } else if (id == R.id.nex_dep) {
                    // Read the tapped department before initComData runs, because initComData
                    // refills departmentBeans when its response arrives.
                    Department departmentBean = departmentBeans.get(position);
                    // On the first descent the list holds only the root, so the root is pushed a
                    // second time: moveList becomes [root, root], shown as "首页" followed by the
                    // root's name.
                    views.setVisibility(View.VISIBLE);
                    add.setVisibility(View.VISIBLE);
                    moveList.add(departmentBean);
                    companyId = departmentBeans.get(position).get_ids();
                    initComData();
                    crumbsAdapter.notifyDataSetChanged();
                    // Scrolls the breadcrumb row toward the crumb just added, whose index is the
                    // new last position.
                    smoothMoveToPosition(mRecycler_h, moveList.size() - 1);
                }
            }
        });
    }

    @Override
    protected void processLogic() {
        crumbsAdapter = new CrumbsAdapter(this);
        selectMoveAdapter = new SelectMoveAdapter(this);
        mRecycler_h.setLayoutManager(h);
        rec_bumen.setLayoutManager(v);
        mRecycler_h.setAdapter(crumbsAdapter);
        rec_bumen.setAdapter(selectMoveAdapter);
        // Both adapters are given the activity's own lists; later changes are made in place on
        // moveList and departmentBeans and followed by notifyDataSetChanged or setNewData.
        crumbsAdapter.setNewData(moveList);
        // Seeds the list with the root department, so the first screen offers it as the only row.
        departmentBeans.addAll(moveList);
        companyName = departmentBeans.get(0).getName();
        selectMoveAdapter.setNewData(departmentBeans);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                Intent intent = new Intent(this, AddDepartmentActivity.class);
                // The new department is created under the last crumb, the department being
                // browsed; its result comes back through onActivityResult.
                intent.putExtra("companyId", moveList.get(moveList.size() - 1).get_ids());
                intent.putExtra("title", moveList.get(moveList.size() - 1).getName());
                startActivityForResult(intent, 1001);
                break;
        }
    }

    public void addDepListItem(Department item) {
        moveList.add(item);
    }

    /**
     * Picks a scroll strategy from where the target sits relative to the first and last laid-out
     * children: before or past them it calls smoothScrollToPosition, and inside them it scrolls by
     * the target child's top offset.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // Keeps the child index within the laid-out children so getChildAt returns a view.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    class CrumbsAdapter extends BaseQuickAdapter<Department, CrumbsAdapter.MyViewHolders> {
        private Context context;

        public CrumbsAdapter(Context context) {
            super(R.layout.item_crumbs);
            this.context = context;
        }

        @Override
        protected void convert(MyViewHolders helper, Department item) {
            // The first crumb always reads "首页" rather than the root's own name.
            if (helper.getPosition() == 0) {
                helper.txt_name.setText("首页");
            } else {
                helper.txt_name.setText(item.getName());
            }
            // The last crumb in moveList is the current department: it is drawn blue and has no
            // arrow, while every other crumb uses the default color and shows the arrow.
            int lastPosition = moveList.size() - 1;
            if (helper.getPosition() == lastPosition) {
                helper.txt_name.setTextColor(context.getResources().getColor(R.color.bg_blue));
                helper.img_right.setVisibility(View.GONE);
            } else {
                helper.txt_name.setTextColor(context.getResources().getColor(R.color.def_txt));
                helper.img_right.setVisibility(View.VISIBLE);
            }
            // Crumb taps reach the activity's OnItemChildClickListener together with the crumb's
            // position.
            helper.addOnClickListener(R.id.txt_name);
        }


        public void setName(List<Department> names) {
            setNewData(names);
        }


        public class MyViewHolders extends BaseViewHolder {
            TextView txt_name;
            ImageView img_right;

            MyViewHolders(View view) {
                super(view);
                txt_name = view.findViewById(R.id.txt_name);
                img_right = view.findViewById(R.id.img_right);
            }
        }
    }


    class SelectMoveAdapter extends BaseQuickAdapter<Department, SelectMoveAdapter.MyViewHold> {
        private Context context;

        public SelectMoveAdapter(Context context) {
            super(R.layout.item_selectdep);
            this.context = context;
        }

        @Override
        protected void convert(MyViewHold helper, Department item) {
            helper.dep_name.setText(item.getName());
            // Registers both the row body (select this department) and the arrow (open its
            // children); the activity's listener tells them apart by view id.
            helper.addOnClickListener(R.id.dep).addOnClickListener(R.id.nex_dep);
        }


        public class MyViewHold extends BaseViewHolder {
            TextView dep_name;
            ImageView is_chang;

            MyViewHold(View view) {
                super(view);
                dep_name = view.findViewById(R.id.dep_name);
                is_chang = view.findViewById(R.id.is_chang);
            }
        }
    }

    /**
     * 根据部门id获取下级部门列表
     */
    public void initComData() {
        // Nothing is requested without a current department id, as at the root before any descent
        // has set companyId.
        if (TextUtils.isEmpty(companyId)) return;
        addSubscribe(HttpHelper.createApi().getdepartments(companyId)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<CompanyInfoBean>() {
                    @Override
                    public void _onNext(CompanyInfoBean entity) {
                        // A null body, a missing dep list, or a non-200 code (which shows the
                        // server message) leaves departmentBeans unchanged.
                        if (null == entity) {
                            return;
                        }
                        if (entity.res_code == 200) {
                            if (null == entity.dep) {
                                return;
                            }
                            // The list is replaced only once a valid response arrives.
                            if (departmentBeans != null) {
                                departmentBeans.clear();
                            }
                            // An empty child list shows the no-member layout and hides the list,
                            // bottom bar and add button; otherwise the list, bottom bar and add
                            // button are shown.
                            if (entity.dep.size() <= 0) {
                                departmentBeans.addAll(entity.dep);
                                selectMoveAdapter.setNewData(departmentBeans);
                                lay_nomember.setVisibility(View.VISIBLE);
                                rec_bumen.setVisibility(View.GONE);
                                buttom.setVisibility(View.GONE);
                                add.setVisibility(View.GONE);
                            } else {
                                departmentBeans.addAll(entity.dep);
                                selectMoveAdapter.setNewData(departmentBeans);
                                lay_nomember.setVisibility(View.GONE);
                                rec_bumen.setVisibility(View.VISIBLE);
                                buttom.setVisibility(View.VISIBLE);
                                add.setVisibility(View.VISIBLE);
                            }

                        } else {
                            showToastShort(entity.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Request failures show a fixed "error" toast and keep the current rows.
                        showToastShort("error");
                    }
                }));
    }

    private void isChang() {
        // The next button is clickable, with the blue background, only once a department id has
        // been chosen.
        if (idList.length() == 0) {
            btn_next.setClickable(false);
            btn_next.setBackgroundResource(R.drawable.background_button_next);
        } else {
            btn_next.setClickable(true);
            btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
        }
    }

    private String dep_name;

    /***
     * 页面返回接受数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is ignored. Result code 1001, or 1700 from AddDepartmentActivity,
        // reloads the children of the current department.
        if (requestCode == 0) {
            return;
        }
        switch (resultCode) {
            case 1001:
            case 1700:
                initComData();
                break;
        }
    }

    /**
     * 员工移动
     */
    private void move() {
        // The local list shadows the string field; here the "list" extra is read as a Serializable
        // list and sent as JSON.
        List list = (List) getIntent().getSerializableExtra("list");
        // Returns before the loading dialog is shown when the company has no id, so no dialog is
        // left open.
        if (MyApplication.companyinfo.get_ids() == null) return;
        showLoadingDialog("加载中...");
        addSubscribe(HttpHelper.createApi().moveMember(
                MyApplication.companyinfo.get_ids(),
                GsonManager.toJson(list),
                idList)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        // The dialog is dismissed first in both callbacks, so it closes on success
                        // and on error alike.
                        dismissLoadingDialog();
                        if (entity == null || entity.res_code != 200) {
                            showToastShort("移动失败");
                        } else {
                            showToastShort("移动成功");
                            // Result code 1 tells the caller that the move succeeded.
                            setResult(1);
                            finish();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        dismissLoadingDialog();
                        // A null error message falls back to "网络异常".
                        if (msg == null) msg = "网络异常";
                        showToastShort(msg);
                    }
                }));
    }


}
