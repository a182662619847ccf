/*
 * Shows one level of a company's organisation tree: the subdepartments and members of the
 * department whose id is in companyId, above a breadcrumb trail kept in deplist. Every move (a
 * department tap, a crumb tap, back, deleting a department) sets companyId, title and deplist
 * first and then calls initComData. initComData shows the database copy at once and then replaces
 * it with server data, which it saves back. The "from" extra picks the mode: empty for browsing or
 * managing, "select" for ticking members into the selection held by SelectContactForGroupActivity.
 * Admin edit mode lives in the global MyApplication.editStauts (0 off, 1 manage, 2 batch) together
 * with the right header text.
 */
package com.yc.qiyeneiwai.activity.company;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.SelectedActivity;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.activity.group.SelectContactForGroupActivity;
import com.yc.qiyeneiwai.adapter.CrumbsAdapter;
import com.yc.qiyeneiwai.adapter.DepartmentAdapter;
import com.yc.qiyeneiwai.adapter.OMenberAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.CompanyInfoBean;
import com.yc.qiyeneiwai.bean.db.Department;
import com.yc.qiyeneiwai.bean.db.Member;
import com.yc.qiyeneiwai.bean.db.Role;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.DividerItemDecoration;
import com.yc.qiyeneiwai.util.NetUtil;
import com.yc.qiyeneiwai.util.NetworkUtils;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrganizationActivity extends EbaseActivity {
    /**
     * companyId and title describe the department shown now, starting at the company root from the
     * intent, and are reassigned on every move; uid is the logged-in user's id from preferences.
     */
    private String title, companyId, from, uid;
    private RecyclerView rec_bumen, rec_anther, mRecycler_h;
    /**
     * These lists are handed to the adapters in processLogic; later code only clears and refills
     * them and then notifies, so they must stay the same instances.
     */
    public List<Department> departmentBeans = new ArrayList<>();
    public List<Member> memberBeans = new ArrayList<>();
    /**
     * ADD_DEP is both a request code and a result code that triggers a reload; SEARCH results
     * re-sync check marks; FINISH is a result code that closes this screen with RESULT_OK.
     */
    public static final int ADD_DEP = 1001;
    public static final int SEARCH = 1007;
    public static final int FINISH = 2;
    /**
     * Kept as a field because the member click handler reaches row views through it to flip the
     * radio image.
     */
    LinearLayoutManager omemberManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    private DepartmentAdapter departmentAdapter;
    private CrumbsAdapter crumbsAdapter;
    private OMenberAdapter oMenberAdapter;
    private boolean admin;
    private Users users;
    private List<Role> roles;
    /**
     * Breadcrumb trail: index 0 is the placeholder from addTitle, index 1 the company root, and
     * later entries are drilled-into departments, so a size above 2 means a subdepartment is
     * shown.
     */
    private List<Department> deplist = new ArrayList<>();
    private Intent intent;
    private LinearLayout lay_search, lay_foot, lay_nomember, lay_have;
    private Button btn_next;
    private TextView hint_txt, hint_num;
    /**
     * Recorded by smoothMoveToPosition when the target crumb lies past the last visible one.
     */
    private int mToPosition;
    private boolean mShouldScroll;
    private View view;
    private RelativeLayout buttom;
    private Button btn_add;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_organization);
        title = getIntent().getStringExtra("title");
        companyId = getIntent().getStringExtra("companyId");
        from = getIntent().getStringExtra("from");
        // addTitle must run before the root crumb is added so that the placeholder stays at index
        // 0.
        admin = getIntent().getBooleanExtra("admin", false);
        addTitle();
        Department department = new Department();
        btn_add = findViewById(R.id.btn_add);
        buttom = findViewById(R.id.buttom);
        uid = SPUtil.getString(this, "USER_ID", "");
        roles = SPUtil.getRoleList(this, "USER_ROLE");
        users = Users.findUser(uid);
        department.setName(title);
        department.set_ids(companyId);
        addDepListItem(department);
        setTile(title);
        // The right header action is offered only when browsing (no "from") with the admin extra;
        // the role check picks "管理" or the plain "更多" menu. With no user info the method returns
        // early and leaves the header without that action.
        if (StringUtils.isEmpty(from) && admin) {
            if (MyApplication.getInstance().getUserInfo() == null) {
                return;
            }
            if (AppUtil.isAdmin(roles, this))
                setRightText("管理", getResources().getColor(R.color.bg_blue));
            else
                setRightText("更多");
        } else {
            btn_add.setVisibility(View.GONE);
            // the selection bar only when picking members (from), not when browsing another company
            buttom.setVisibility(StringUtils.isEmpty(from) ? View.GONE : View.VISIBLE);
            findViewById(R.id.add).setVisibility(View.GONE);
            hideRightView();
        }
    }

    @Override
    protected void findViewById() {
        lay_search = findViewById(R.id.lay_search);
        mRecycler_h = findViewById(R.id.mRecycler_h);
        rec_bumen = findViewById(R.id.rec_bumen);
        view = findViewById(R.id.view);
        rec_anther = findViewById(R.id.rec_anther);
        lay_foot = findViewById(R.id.lay_foot);
        lay_nomember = findViewById(R.id.lay_nomember);
        btn_next = findViewById(R.id.btn_next);
        hint_txt = findViewById(R.id.hint_txt);
        hint_num = findViewById(R.id.hint_num);
        lay_have = findViewById(R.id.lay_have);
        // In select mode the footer starts from whatever is already selected in
        // SelectContactForGroupActivity.
        if (!StringUtils.isEmpty(from) && from.equals("select")) {
            is_check();
        }
        // editStauts is global, so if it is already 1 the edit footer is shown at once; the 150
        // bottom padding keeps the last member rows from sitting under the footer.
        if (MyApplication.editStauts == 1) {
            lay_foot.setVisibility(View.VISIBLE);
            rec_anther.setPadding(0, 0, 0, 150);
        }
        AppUtil.closeDefaultAnimator(rec_anther);
    }

    /**
     * Uses the three adapters created in processLogic, so it must run after that method.
     */
    @Override
    protected void setListener() {

        departmentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Drilling down: the tapped department becomes current, is pushed as a new crumb,
                // and the lists reload for its id.
                companyId = departmentBeans.get(position).get_ids();
                title = departmentBeans.get(position).getName();
                setTile(title);
                Department d = new Department();
                d.setName(title);
                d.set_ids(companyId);
                addDepListItem(d);
                crumbsAdapter.notifyDataSetChanged();
                smoothMoveToPosition(mRecycler_h, deplist.size() - 1);
                initComData();
                showDelDep();
            }
        });

        crumbsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Index 0 is the placeholder crumb with no id, so tapping it does nothing.
                if (position == 0) {
                    return;
                }
                // Removes everything from the tapped crumb to the end and then re-adds the tapped
                // one. Example: [placeholder, Company, A, B] with A tapped: size is 3, index 2 is
                // removed twice, leaving [placeholder, Company], and A is appended again.
                int size = deplist.size() - 1;
                Department departments = deplist.get(position);
                for (int i = position; i <= size; i++) {
                    deplist.remove(position);
                }
                companyId = departments.get_ids();
                title = departments.getName();
                addDepListItem(departments);
                setTile(title);
                crumbsAdapter.notifyDataSetChanged();
                smoothMoveToPosition(mRecycler_h, deplist.size() - 1);
                initComData();
                showDelDep();
            }
        });

        oMenberAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Entries without an id are not clickable.
                if (StringUtils.isEmpty(memberBeans.get(position)._ids)) {
                    return;
                } else {
                    if (!StringUtils.isEmpty(from)) {
                        if (from.equals("select")) {
                            // The current user's own row cannot be ticked.
                            if (uid.equals(memberBeans.get(position)._ids)) {
                                return;
                            }

                            if (memberBeans.get(position).isCheck) {
                                memberBeans.get(position).isCheck = false;
                                // The visible row is updated through the layout manager rather
                                // than through an adapter notify; isCheck is flipped as well so
                                // that rebinding shows the same state.
                                omemberManager.findViewByPosition(position).findViewById(R.id.is_chang).setBackgroundResource(R.mipmap.radio_off);
                            } else {
                                memberBeans.get(position).isCheck = true;
                                omemberManager.findViewByPosition(position).findViewById(R.id.is_chang).setBackgroundResource(R.mipmap.radio_on);
                            }

                            // The member is passed on as a Users built from its id, nickname and
                            // photo, and is_check then refreshes the count from that shared
                            // selection.
                            if (SelectContactForGroupActivity.getInstance() != null) {
                                Users user = new Users();
                                user.set_ids(memberBeans.get(position)._ids);
                                user.setUser_nickname(memberBeans.get(position).user_nickname);
                                user.setUser_photo(memberBeans.get(position).user_photo);
                                SelectContactForGroupActivity.getInstance().addUserId(user);
                            }
                            is_check();
                        }
                    } else {
                        // When browsing, the edit icon opens the employee editor with ADD_DEP so
                        // the list reloads on return; any other child view opens the member's
                        // detail page.
                        switch (view.getId()) {
                            case R.id.img_edit:
                                Intent intent = new Intent(OrganizationActivity.this, InputEmployeeActivity.class);
                                intent.putExtra("member", memberBeans.get(position));
                                startActivityForResult(intent, ADD_DEP);
                                break;
                            default:
                                intent = new Intent(OrganizationActivity.this, UserInfoDetailActivity.class);
                                intent.putExtra("friend_id", memberBeans.get(position)._ids);
                                intent.putExtra("from", "organ");
                                startActivity(intent);
                                break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void processLogic() {
        // The member adapter gets "from" so it can render select mode; stable ids go with the item
        // animator turned off in findViewById.
        departmentAdapter = new DepartmentAdapter(this);
        rec_bumen.addItemDecoration(new DividerItemDecoration(this, 1));
        rec_anther.addItemDecoration(new DividerItemDecoration(this, 1));

        oMenberAdapter = new OMenberAdapter(this, null, from);
        oMenberAdapter.setHasStableIds(true);

        crumbsAdapter = new CrumbsAdapter(this);
        LinearLayoutManager bumenManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager refreshManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rec_bumen.setLayoutManager(bumenManager);
        rec_anther.setLayoutManager(omemberManager);
        mRecycler_h.setLayoutManager(refreshManager);
        rec_bumen.setAdapter(departmentAdapter);
        rec_anther.setAdapter(oMenberAdapter);
        mRecycler_h.setAdapter(crumbsAdapter);

        // Binds the shared lists (empty at this point, apart from the crumbs) and then starts the
        // first load for the company root.
        departmentAdapter.setNewData(departmentBeans);
        oMenberAdapter.setNewData(memberBeans);
        crumbsAdapter.setNewData(deplist);
        initComData();
    }

    @Override
    public void onClick(View view) {
        // Taps that isFastClick rejects as too quick are dropped.
        if (!NoDoubleUtils.getInstance().isFastClick())
            return;
        switch (view.getId()) {
            // Search returns with SEARCH, and onActivityResult then re-applies the selection marks
            // to the current list.
            case R.id.lay_search:
                intent = new Intent(this, SearchOragnMemActivity.class);
                intent.putExtra("from", from);
                startActivityForResult(intent, SEARCH);
                break;
            // Adding a department or editing employees via "add" uses ADD_DEP so the current level
            // reloads on return; add_member and btn_add start without a result request and so do
            // not reload.
            case R.id.add_dep:
                intent = new Intent(this, AddDepartmentActivity.class);
                intent.putExtra("companyId", companyId);
                intent.putExtra("title", title);
                startActivityForResult(intent, ADD_DEP);
                break;
            case R.id.add_member:
                intent = new Intent(this, AddEmployeeActivity.class);
                intent.putExtra("companyId", companyId);
                startActivity(intent);
                break;
            case R.id.add:
                intent = new Intent(this, AddEmployeeActivity.class);
                intent.putExtra("companyId", companyId);
                intent.putExtra("title", title);
                startActivityForResult(intent, ADD_DEP);
                break;
            case R.id.btn_add:
                intent = new Intent(this, AddEmployeeActivity.class);
                intent.putExtra("companyId", companyId);
                startActivity(intent);
                break;
            // Opens the list of selected people; it comes back under SEARCH so the marks and count
            // re-sync.
            case R.id.hint_num:
                intent = new Intent(this, SelectedActivity.class);
                startActivityForResult(intent, SEARCH);
                break;
            // Creates the group from the shared selection; on success this screen reports
            // RESULT_OK and closes, and on error it stays open.
            case R.id.btn_next:
                if (SelectContactForGroupActivity.getInstance() != null) {
                    SelectContactForGroupActivity.getInstance().doCreatGroup(this, new NetUtil() {
                        @Override
                        public void success(String response) {
                            OrganizationActivity.this.setResult(RESULT_OK);
                            OrganizationActivity.this.finish();
                        }

                        @Override
                        public void error() {
                        }
                    });
                }
                break;
            case R.id.del_dep:
                delDepartment();
                break;
        }
    }

    /**
     * Two-phase load for the current companyId: cached rows from Department.getDep and
     * Member.getMem are shown at once, then, if the network is up, the server answer replaces
     * them. An empty companyId skips the whole load and keeps the lists as they are.
     */
    public void initComData() {
        if (TextUtils.isEmpty(companyId))
            return;
        clearList();
        departmentBeans.addAll(Department.getDep(companyId));
        memberBeans.addAll(Member.getMem(companyId));
        departmentAdapter.notifyDataSetChanged();
        oMenberAdapter.notifyDataSetChanged();

        if (NetworkUtils.isNetworkAvailable(this)) {
            // The id is captured so a response that arrives after the user has moved to another
            // department is ignored rather than overwriting the newer level.
            final String reqId = companyId;
            addSubscribe(HttpHelper.createApi().getdepartments(companyId)
                    .map(new BaseFunc<>())
                    .compose(RxSchedulers.io_main())
                    .subscribe(new RxSubscriber<CompanyInfoBean>() {
                        @Override
                        public void _onNext(CompanyInfoBean companyInfoBean) {
                            if (companyInfoBean == null || !reqId.equals(companyId))
                                return;
                            if (companyInfoBean.res_code == 200) {
                                // A null department list leaves the cached rows on screen; a null
                                // member list is treated as empty so the size checks below can
                                // run.
                                if (companyInfoBean.dep == null)
                                    return;
                                if (companyInfoBean.member == null)
                                    companyInfoBean.member = new ArrayList<>();
                                // A level with no departments and no members shows the empty
                                // layout, and its cached rows are deleted off the main thread.
                                if (companyInfoBean.dep.size() <= 0 && companyInfoBean.member.size() <= 0) {
                                    clearList();
                                    departmentAdapter.notifyDataSetChanged();
                                    oMenberAdapter.notifyDataSetChanged();
                                    lay_have.setVisibility(View.GONE);
                                    lay_nomember.setVisibility(View.VISIBLE);
                                    view.setVisibility(View.GONE);
                                    ThreadManager.runIO(new Runnable() {
                                        @Override
                                        public void run() {
                                            Department.delete(reqId);
                                            Member.delete(reqId);
                                        }
                                    });
                                } else {

                                    List<Member> members = companyInfoBean.member;
                                    // In select mode filtering works on a copy, because
                                    // getFiltrate removes the user's own entry and the full server
                                    // member list must still be cached below.
                                    if (from != null && from.equals("select")) {
                                        members = new ArrayList<>(companyInfoBean.member);
                                        getFiltrate(members);
                                    }
                                    clearList();
                                    departmentBeans.addAll(companyInfoBean.dep);
                                    memberBeans.addAll(members);
                                    departmentAdapter.notifyDataSetChanged();
                                    oMenberAdapter.notifyDataSetChanged();
                                    lay_have.setVisibility(View.VISIBLE);
                                    lay_nomember.setVisibility(View.GONE);
                                    view.setVisibility(View.VISIBLE);
                                    // Saves the unfiltered server lists under reqId on an IO
                                    // thread so the next visit can show them before the network
                                    // answers.
                                    ThreadManager.runIO(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (companyInfoBean.dep != null) {
                                                Department.saveList(companyInfoBean.dep, reqId);
                                            }
                                            if (companyInfoBean.member != null) {
                                                Member.saveList(companyInfoBean.member, reqId);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // Any non-200 code only shows the server message and leaves the
                                // cached rows on screen.
                                showToastShort(companyInfoBean.message);
                            }
                        }

                        @Override
                        public void _onError(String msg) {
                            // A failure for a level no longer shown is ignored; otherwise both
                            // lists are emptied, so the cached rows disappear too.
                            if (!reqId.equals(companyId))
                                return;
                            memberBeans.clear();
                            if (departmentBeans != null)
                                departmentBeans.clear();
                            oMenberAdapter.notifyDataSetChanged();
                            departmentAdapter.notifyDataSetChanged();
                            showToastShort("error");
                        }
                    }));
        }
    }

    /**
     * Appends without checking for duplicates; callers remove entries first when needed.
     */
    public void addDepListItem(Department departmentBean) {
        deplist.add(departmentBean);
    }

    /**
     * Finds the positions of the first and last attached children and picks a scroll: before the
     * first, a plain smooth scroll; already visible, a scroll by that child's top offset; beyond
     * the last, a smooth scroll plus recording the target in mToPosition and mShouldScroll.
     */
    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        if (position < firstItem) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // Converts the adapter position into a child index. Example: children showing
            // positions 3 to 6 with target 5 give index 2, whose top offset is the scroll
            // distance.
            int movePosition = position - firstItem;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }

    /**
     * The right header text serves as the state: "更多" opens the exit menu; "管理" enters edit mode 1
     * and relabels to "批量操作"; "批量操作" sets mode 2 and opens the batch menu.
     */
    @Override
    protected void setOnRightListener() {
        String rightText = getRightView().getText().toString();
        if (rightText.equals("更多"))
            showExitDialog();
        else if (rightText.equals("管理")) {
            // Edit mode shows the footer, re-evaluates the delete-department entry and rebinds
            // members so the adapter can draw edit controls from the global flag.
            MyApplication.editStauts = 1;
            lay_foot.setVisibility(View.VISIBLE);
            showDelDep();
            rec_anther.setPadding(0, 0, 0, 150);
            oMenberAdapter.notifyDataSetChanged();
            setRightText("批量操作", getResources().getColor(R.color.bg_blue));
        } else if (rightText.equals("批量操作")) {
            MyApplication.editStauts = 2;
            rec_anther.setPadding(0, 0, 0, 0);
            showExitDialog();
        }
    }

    /**
     * Builds a bottom-anchored, full-width dialog. The header text is read once when the dialog is
     * built, and it decides both the labels and what the exit entry starts.
     */
    private void showExitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.exit_origin_item, null);
        if (view == null)
            return;
        final Dialog mDialog = new Dialog(this);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        TextView tv_exit = view.findViewById(R.id.tv_exit);
        TextView tv_create = view.findViewById(R.id.tv_create);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        String txt_right = getRightView().getText().toString();
        // In batch mode the hidden second entry becomes batch move and the exit entry is
        // relabelled batch delete; otherwise only exit and cancel are shown.
        if (txt_right.equals("批量操作")) {
            tv_create.setText("批量移动员工");
            tv_exit.setTextColor(getResources().getColor(R.color.def_txt));
            tv_exit.setText("批量删除员工");
            tv_create.setVisibility(View.VISIBLE);
        } else {
            tv_create.setVisibility(View.GONE);
        }
        tv_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    // Batch move sends the whole current member list and the current department id
                    // as "older" and reloads on return via ADD_DEP.
                    if (memberBeans.size() != 0) {
                        Intent intent = new Intent(OrganizationActivity.this, SelectDepMemberActivity.class);
                        intent.putExtra("list", (Serializable) memberBeans);
                        intent.putExtra("older", companyId);
                        startActivityForResult(intent, ADD_DEP);
                    } else {
                        showToastShort("无成员");
                    }
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDialog != null && mDialog.isShowing()) {
                    // In "更多" mode the exit entry opens the exit-organisation screen with request
                    // code 5; in batch mode it opens the member picker with method 2 and the
                    // current department as "olddep".
                    if (txt_right.equals("更多")) {
                        Intent intent = new Intent(OrganizationActivity.this, ExitOrganizationActivity.class);
                        startActivityForResult(intent, 5);
                    } else {
                        Intent intent = new Intent(OrganizationActivity.this, SelectDepMemberActivity.class);
                        intent.putExtra("list", (Serializable) memberBeans);
                        intent.putExtra("method", 2);
                        intent.putExtra("olddep", companyId);
                        startActivityForResult(intent, ADD_DEP);
                    }
                    mDialog.dismiss();
                }
            }
        });

        // Without a window the dialog is never shown; otherwise it sits at the bottom on a
        // transparent background at full width.
        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        showDialog(mDialog);
    }

    private void showDialog(Dialog mDialog) {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * Request codes are checked before result codes: SEARCH only re-syncs selection marks in
     * select mode, and ADD_DEP always reloads. For any other request the result code decides:
     * RESULT_OK or FINISH closes with RESULT_OK, 5 closes passing 5 up, and ADD_DEP reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SEARCH) {
            if (!StringUtils.isEmpty(from) && from.equals("select")) {
                getFiltrate(memberBeans);
                is_check();
                oMenberAdapter.notifyDataSetChanged();
            }
            return;
        }
        if (requestCode == ADD_DEP) {
            initComData();
            return;
        }
        switch (resultCode) {
            case RESULT_OK:
                setResult(RESULT_OK);
                finish();
                break;
            case FINISH:
                setResult(RESULT_OK);
                finish();
                break;
            case 5:
                setResult(5);
                finish();
                break;
            case ADD_DEP:
                initComData();
                break;
        }
    }

    /**
     * Resets the global edit flag so the next screen that reads it does not open in edit mode.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.editStauts = 0;
        deplist.clear();
    }

    /**
     * Sets the footer from the number of people selected in SelectContactForGroupActivity. With
     * none, the next button is unclickable and the hint asks for a choice; with three, it reads
     * "已选择" and "3个人".
     */
    private void is_check() {
        if (SelectContactForGroupActivity.getInstance().getUserId_2().size() == 0) {
            btn_next.setClickable(false);
            btn_next.setBackgroundResource(R.drawable.background_button_next);
            hint_txt.setText("请选择员工");
            hint_num.setText("");
        } else {
            btn_next.setClickable(true);
            btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
            hint_txt.setText("已选择");
            hint_num.setText(SelectContactForGroupActivity.getInstance().getUserId_2().size() + "个人");
        }
    }

    /**
     * Changes the given list in place. Each entry with an id is unticked and then ticked again if
     * its id matches any selected user; the entry whose id equals the current user is removed
     * after the loop, so indexes do not shift during the scan. If several entries match, only the
     * last one found is removed.
     */
    public void getFiltrate(List<Member> memberBeans) {
        Member user = null;
        String uid = SPUtil.getString(this, "USER_ID", "");
        for (int i = 0; i < memberBeans.size(); i++) {

            if (StringUtils.isEmpty(memberBeans.get(i)._ids)) {
                continue;
            }
            if (memberBeans.get(i)._ids.equals(uid)) {
                user = memberBeans.get(i);
            }
            memberBeans.get(i).isCheck = false;
            for (Users u : SelectContactForGroupActivity.getInstance().getUserId_2()) {
                if (memberBeans.get(i)._ids.equals(u.get_ids())) {
                    memberBeans.get(i).isCheck = true;
                }
            }
        }
        if (user != null) {
            memberBeans.remove(user);
        }
    }

    private void clearList() {
        if (null != memberBeans)
            memberBeans.clear();
        if (null != departmentBeans)
            departmentBeans.clear();
    }


    /**
     * Back in the header: outside edit mode it pops one crumb, or finishes at the company root. In
     * edit mode it leaves edit mode, hides the footer and restores the header as loadViewLayout
     * set it.
     */
    @Override
    protected void setOnLeftListener() {
        if (MyApplication.editStauts == 0) {
            closeKeyboard();
            if (!callBack(deplist))
                finish();
        } else {
            MyApplication.editStauts = 0;
            if (null != oMenberAdapter)
                oMenberAdapter.notifyDataSetChanged();
            lay_foot.setVisibility(View.GONE);
            if (StringUtils.isEmpty(from)) {
                if (MyApplication.getInstance().getUserInfo() == null) {
                    return;
                }
                if (AppUtil.isAdmin(roles, this))
                    setRightText("管理", getResources().getColor(R.color.bg_blue));
                else
                    setRightText("更多");

            } else {
                btn_add.setVisibility(View.GONE);
                buttom.setVisibility(View.VISIBLE);
                findViewById(R.id.add).setVisibility(View.GONE);
                hideRightView();
            }
        }
    }

    /**
     * Deletes the current department using the user id, the current department id and the company
     * id from preferences. The button is only shown below the company root, so deplist has more
     * than two entries here.
     */
    private void delDepartment() {
        String cid = SPUtil.getString(this, "COMPANY_ID", "");
        addSubscribe(HttpHelper.createApi().dissDepartment(uid, companyId, cid)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        if (entity.res_code == 200) {
                            // On success the deleted department's crumb is dropped and its parent
                            // becomes current and is reloaded; other response codes change
                            // nothing.
                            deplist.remove(deplist.size() - 1);
                            companyId = deplist.get(deplist.size() - 1).get_ids();
                            title = deplist.get(deplist.size() - 1).getName();
                            setTile(title);
                            crumbsAdapter.notifyDataSetChanged();
                            smoothMoveToPosition(mRecycler_h, deplist.size() - 1);
                            initComData();
                            showDelDep();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort("error");
                    }
                }));
    }

    /**
     * Acts only while the edit footer is visible. A crumb count above 2 means a subdepartment is
     * shown, so deletion is offered only below the company root.
     */
    private void showDelDep() {
        if (lay_foot.getVisibility() == View.VISIBLE) {
            if (crumbsAdapter.getItemCount() > 2) {
                findViewById(R.id.del_dep).setVisibility(View.VISIBLE);
                findViewById(R.id.del_line).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.del_dep).setVisibility(View.GONE);
                findViewById(R.id.del_line).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hardware back mirrors setOnLeftListener. It returns true when a crumb was popped or edit
     * mode was left, and returns false (via super) only at the root outside edit mode, where the
     * activity closes normally.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (MyApplication.editStauts == 0) {
                if (!callBack(deplist))
                   return super.onKeyDown(keyCode, event);
                return true;
            } else {
                MyApplication.editStauts = 0;
                if (null != oMenberAdapter)
                    oMenberAdapter.notifyDataSetChanged();
                lay_foot.setVisibility(View.GONE);
                if (StringUtils.isEmpty(from)) {
                    if (MyApplication.getInstance().getUserInfo() == null) {
                        return true;
                    }
                    if (AppUtil.isAdmin(roles, this))
                        setRightText("管理", getResources().getColor(R.color.bg_blue));
                    else
                        setRightText("更多");

                } else {
                    btn_add.setVisibility(View.GONE);
                    buttom.setVisibility(View.VISIBLE);
                    findViewById(R.id.add).setVisibility(View.GONE);
                    hideRightView();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pops one crumb only when a subdepartment is shown. Example: [placeholder, Company, A] drops
     * A, makes Company current and returns true; at [placeholder, Company] it returns false so the
     * caller can finish.
     */
    private boolean callBack(List<Department> list) {
        boolean mPressedBack = false;
        if (list.size() > 2) {
            list.remove(list.size() - 1);
            int size = list.size() - 1;
            Department departments = list.get(size);
            companyId = departments.get_ids();
            title = departments.getName();
            setTile(title);
            crumbsAdapter.notifyDataSetChanged();
            smoothMoveToPosition(mRecycler_h, deplist.size() - 1);
            initComData();
            mPressedBack = true;
        }
        return mPressedBack;
    }

    /**
     * Adds the id-less "联系人" crumb that always occupies index 0, which is why crumb taps at 0 are
     * ignored and the size checks compare against 2.
     */
    private void addTitle() {
        Department department = new Department();
        department.setName("联系人");
        deplist.add(department);
    }
}
