/*
 * Browses an organization tree one node at a time. A breadcrumb trail of Department entries picks
 * the current node, and that node's sub-departments and members fill two lists: first from the
 * local database, then from a network request whose result is cached back. Tapping a department
 * pushes a crumb, tapping a crumb cuts the trail back to it, and back pops one crumb. Members feed
 * the selection list shared through SelectContactActivity. loadViewLayout must run before
 * findViewById, and processLogic before setListener, since each uses fields the earlier one sets.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.SelectContactActivity;
import com.yc.qiyeneiwai.activity.SelectedCardActivity;
import com.yc.qiyeneiwai.adapter.CrumbsAdapter;
import com.yc.qiyeneiwai.adapter.DepartmentAdapter;
import com.yc.qiyeneiwai.adapter.OMenberAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.CompanyInfoBean;
import com.yc.qiyeneiwai.bean.db.Department;
import com.yc.qiyeneiwai.bean.db.Member;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.DividerItemDecoration;
import com.yc.qiyeneiwai.util.NetworkUtils;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;
import com.yc.qiyeneiwai.view.pop.DoublePopuWidonw;
import com.yc.qiyeneiwai.view.pop.SinglePopuWidonw;

import java.util.ArrayList;
import java.util.List;

public class NewOrganizationActivity extends EbaseActivity {


    public static final int ADD_DEP=1001;
    public static final int FINISH=2;
    /**
     * Request code for both the search screen and the selected-card screen, so that returning from
     * either goes through the same refresh in onActivityResult.
     */
    public static final int SEARCH=1007;

    private LinearLayout lay_search;
    private RecyclerView rec_bumen;
    private RecyclerView rec_anther;
    private RecyclerView mRecycler_h;
    private LinearLayout lay_foot;
    private LinearLayout lay_nomember;
    private Button btn_add;
    private Button btn_next;
    private LinearLayout lay_have;
    private TextView hint_txt;
    private TextView hint_num;
    private RelativeLayout buttom;
    private View view;

    private String title;
    private String companyId;
    private String from;
    private String uid;
    /**
     * Backing lists for the department and member adapters; they are cleared and refilled in place
     * and never reassigned, so the adapters keep showing them after notifyDataSetChanged.
     */
    public List<Department> departmentBeans=new ArrayList<>();
    public List<Member> memberBeans=new ArrayList<>();
    /**
     * Kept as a field because the member click handler uses findViewByPosition on it to flip a
     * row's radio icon directly.
     */
    LinearLayoutManager omemberManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
    DepartmentAdapter departmentAdapter;
    OMenberAdapter oMenberAdapter;
    CrumbsAdapter crumbsAdapter;
    /**
     * Breadcrumb trail: index 0 is the root "联系人" entry with no id, index 1 is the company, and
     * deeper entries are departments; the last entry is always the node shown.
     */
    private List<Department> deplist=new ArrayList<>();


    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_organization);
        // userJson is handed on to the search screen and to both popups as the payload sent with
        // the selection.
        userJson=getIntent().getStringExtra("userJson");
        title=getIntent().getStringExtra("title");
        companyId=getIntent().getStringExtra("companyId");
        from=getIntent().getStringExtra("from");

        findViewById(R.id.add).setVisibility(View.GONE);
        // The root crumb gets no id, and its crumb click is ignored, so it never becomes the
        // current node.
        Department root=new Department();
        root.setName("联系人");
        addDepListItem(root);
        Department department=new Department();
        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setVisibility(View.GONE);
        buttom=(RelativeLayout)findViewById(R.id.buttom);
        uid=SPUtil.getString(this, "USER_ID", "");
        department.setName(title);
        department.set_ids(companyId);
        addDepListItem(department);
        setTile(title);

    }

    @Override
    protected void findViewById() {
        lay_search = (LinearLayout) findViewById(R.id.lay_search);
        mRecycler_h=(RecyclerView)findViewById(R.id.mRecycler_h);
        rec_bumen=(RecyclerView) findViewById(R.id.rec_bumen);
        view = findViewById(R.id.view);
        rec_anther=(RecyclerView) findViewById(R.id.rec_anther);
        lay_foot=(LinearLayout)findViewById(R.id.lay_foot);
        lay_nomember=(LinearLayout)findViewById(R.id.lay_nomember);
        btn_next=(Button)findViewById(R.id.btn_next);
        hint_txt=(TextView)findViewById(R.id.hint_txt);
        hint_num=(TextView)findViewById(R.id.hint_num);
        lay_have=(LinearLayout)findViewById(R.id.lay_have);
        // Select mode shows the bottom bar, syncs its text with the shared selection and relabels
        // the button as send; buttom must already be bound in loadViewLayout.
        if (!StringUtils.isEmpty(from)&&from.equals("select")){
            buttom.setVisibility(View.VISIBLE);
            is_check();
            btn_next.setText("发送");
        }
        AppUtil.closeDefaultAnimator(rec_anther);
    }

    @Override
    protected void setListener() {
        departmentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Opening a department makes it the current node, appends it to the trail, scrolls
                // the crumbs to the new last entry and reloads the lists for it.
                companyId=departmentBeans.get(position).get_ids();
                title=departmentBeans.get(position).getName();
                setTile(title);

                Department department=new Department();
                department.setName(title);
                department.set_ids(companyId);
                addDepListItem(department);
                crumbsAdapter.setName(deplist);
               NewOrganizationActivity.this. smoothMoveToPosition(mRecycler_h,deplist.size()-1);
                initComData();
            }
        });
        crumbsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // The root crumb is inert; any other tap truncates the trail so the tapped crumb
                // becomes the last one.
                if(position==0) return;
                int i = position;
                int len = deplist.size()-1;
                Department department=deplist.get(position);
                // Each pass removes the entry at the tapped index, so the loop drops everything
                // from there to the end; the tapped department is then re-added. Example: [root,
                // company, A, B] with A tapped (position 2, len 3) removes twice and ends as
                // [root, company, A].
                for( ;i <= len;i++) {
                    deplist.remove(position);

                }
                companyId=department.get_ids();
                title=department.getName();
                addDepListItem(department);
                setTile(title);
                crumbsAdapter.setName(deplist);
                smoothMoveToPosition(mRecycler_h,deplist.size()-1);
                initComData();
            }
        });

        oMenberAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                // The static status flag chooses between multi-select toggling and the single-send
                // popup.
                if (SelectContactActivity.status){

                    // Members without an id are not selectable in multi-select mode.
                    if(StringUtils.isEmpty(memberBeans.get(position)._ids))return;

                    SelectContactActivity.SelectBean bean=new SelectContactActivity.SelectBean();
                    bean.id=memberBeans.get(position)._ids;
                    bean.isGroup=false;
                    bean.photo=memberBeans.get(position).user_photo;
                    bean.name=memberBeans.get(position).user_nickname;
                    // A fresh bean is built for each tap, so removal from the shared list matches
                    // through SelectBean.equals rather than identity.
                    if (memberBeans.get(position).isCheck){//选中变成不选中

                        memberBeans.get(position).isCheck=false;
                        // The row's icon is updated in place instead of refreshing the whole
                        // adapter; isCheck is kept in step so a rebind shows the same state.
                        omemberManager.findViewByPosition(position).findViewById(R.id.is_chang).setBackgroundResource (R.mipmap.radio_off);
                        SelectContactActivity.getInstance().getSelectBeans().remove(bean);
                    }else {
                        memberBeans.get(position).isCheck=true;
                        omemberManager.findViewByPosition(position).findViewById(R.id.is_chang).setBackgroundResource (R.mipmap.radio_on);
                        SelectContactActivity.getInstance().getSelectBeans().add(bean);

                    }
                    // Refreshes the bottom bar's count and button state after each toggle.
                    is_check();
                }else {

                    SelectContactActivity.SelectBean bean=new SelectContactActivity.SelectBean();
                    bean.id=memberBeans.get(position)._ids;
                    bean.isGroup=false;
                    bean.photo=memberBeans.get(position).user_photo;
                    bean.name=memberBeans.get(position).user_nickname;
                    // Single mode replaces the whole shared selection with just this member before
                    // the popup sends it.
                    SelectContactActivity.getInstance().getSelectBeans().clear();
                    SelectContactActivity.getInstance().getSelectBeans().add(bean);
                  showPop(userJson,bean);
                }

            }
        });
    }

    @Override
    protected void processLogic() {
        departmentAdapter=new DepartmentAdapter(this);
        rec_bumen.addItemDecoration(new DividerItemDecoration(this,1));
        rec_anther.addItemDecoration(new DividerItemDecoration(this,1));
        // The member adapter gets the mode string, so it can render rows differently in select
        // mode.
        oMenberAdapter=new OMenberAdapter(this,null,from);
        crumbsAdapter=new CrumbsAdapter(this);
        LinearLayoutManager depManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        // This local manager shadows the deplist field, which is why the crumb adapter is bound
        // with this.deplist below.
        LinearLayoutManager deplist = new LinearLayoutManager(this, OrientationHelper.HORIZONTAL, false);
        rec_bumen.setLayoutManager(depManager);

        rec_anther.setLayoutManager(omemberManager);
        mRecycler_h.setLayoutManager(deplist);
        rec_bumen.setAdapter(departmentAdapter);
        rec_anther.setAdapter(oMenberAdapter);
        mRecycler_h.setAdapter(crumbsAdapter);
        // The adapters are bound to the activity's own lists; every later load mutates these same
        // instances.
        departmentAdapter.setNewData(departmentBeans);
        oMenberAdapter.setNewData(memberBeans);
        crumbsAdapter.setNewData(this.deplist);

        // The first load runs for the company set in loadViewLayout.
        initComData();
    }


    @Override
    public void onClick(View view) {
        // The click is handled only when isFastClick() returns true, which filters repeated taps.
        if (!NoDoubleUtils.getInstance().isFastClick()) {
            return;
        }
        switch (view.getId()){
            case R.id.lay_search://搜索
                Intent intent = new Intent(this, NewSearchOragnMemActivity.class);
                intent.putExtra("from",from);
                intent.putExtra("userJson",userJson);
                startActivityForResult(intent,SEARCH);
                break;
            case R.id.hint_num:
                // The selected-card screen shares the SEARCH code, so the selection is re-synced
                // after returning from it too.
                startActivityForResult(new Intent(this,SelectedCardActivity.class),SEARCH);
                break;
            case R.id.btn_next:
                showDobPop(userJson);
                break;
        }

    }
    /**
     * Shows cached data at once, then refreshes from the server when a network is available.
     * Offline, only the database copy is shown and the empty/non-empty layouts are left as they
     * were. An empty companyId does nothing.
     */
    public void initComData(){
        if(TextUtils.isEmpty(companyId)) return;
        // Clearing first keeps the previous node's rows from mixing with the new node's cached
        // rows.
        clearList();
        departmentBeans.addAll(Department.getDep(companyId));//从数据库中获取
        memberBeans.addAll(Member.getMem(companyId));//从数据库中获取
        departmentAdapter.notifyDataSetChanged();
        oMenberAdapter.notifyDataSetChanged();
        // Captures the node this request is for, so late responses for a node the user has already
        // left are dropped.
        final String reqId=companyId;
        if (NetworkUtils.isNetworkAvailable(this)){
            addSubscribe(HttpHelper.createApi()
                    .getdepartments(companyId).map(new BaseFunc<>())
                    .compose(RxSchedulers.io_main())
                    .subscribe(new RxSubscriber<CompanyInfoBean>() {
                        @Override
                        public void _onNext(CompanyInfoBean companyInfoBean) {
                            // A null response or a response for a stale node leaves the current
                            // lists untouched.
                            if (companyInfoBean==null)return;
                            if (!reqId.equals(companyId))return;
                            if (companyInfoBean.res_code==200){
                                // With a 200 code but no department list, the database rows stay
                                // on screen.
                                if (companyInfoBean.dep==null)return;
                                    if (companyInfoBean.dep.size()>0||(companyInfoBean.member!=null&&companyInfoBean.member.size()>0)) {
                                        clearList();
                                        departmentBeans.addAll(companyInfoBean.dep);
                                        if (companyInfoBean.member!=null) memberBeans.addAll(companyInfoBean.member);
                                        if (from!=null&&from.equals("select")){
                                            // In select mode the shown copy is filtered, so the own
                                            // user never shows and checks match the current
                                            // selection, while the response list is cached whole.
                                            getFiltrate(memberBeans);
                                        }
                                        departmentAdapter.notifyDataSetChanged();
                                        oMenberAdapter.notifyDataSetChanged();
                                        lay_have.setVisibility(View.VISIBLE);
                                        lay_nomember.setVisibility(View.GONE);
                                        view.setVisibility(View.VISIBLE);
                                        // Cache writes run off the main thread, keyed by the
                                        // requested node rather than the possibly changed current
                                        // one.
                                        ThreadManager.runIO(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (null != companyInfoBean.dep) {
                                                    Department.saveList(companyInfoBean.dep,reqId);//存入数据库
                                                }
                                                if (null != companyInfoBean.member) {
                                                    Member.saveList(companyInfoBean.member,reqId);//存入数据库
                                                }
                                            }
                                        });
                                    }else {
                                        // A node with no departments and no members is shown as
                                        // empty, and its cached rows are deleted so an offline
                                        // visit also shows it empty.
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
                                    }
                                }else {
                                    // A non-200 code keeps whatever is on screen and only shows
                                    // the server's message.
                                    showToastShort(companyInfoBean.message);
                                }
                        }

                        @Override
                        public void _onError(String message) {
                            // Errors for a stale node are ignored; for the current node both lists
                            // are emptied, including the rows loaded from the database.
                            if (!reqId.equals(companyId))return;
                            memberBeans.clear();
                            if (departmentBeans != null) departmentBeans.clear();
                            oMenberAdapter.notifyDataSetChanged();
                            departmentAdapter.notifyDataSetChanged();
                            showToastShort("error");
                        }
                    }));

        }
    }

    /**
     * Only appends to the trail; callers refresh the crumb adapter themselves.
     */
    public void addDepListItem(Department department){
        deplist.add(department);
    }
    private boolean mShouldScroll;
    private int mToPosition;
    private void smoothMoveToPosition(RecyclerView mRecyclerView, int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // Example: with crumbs 0 to 3 visible and target 5, the last branch runs and scrolls so
        // that 5 comes into view.
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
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
    @Override
    protected void setOnLeftListener() {
        // The title-bar back button pops one crumb if it can; at company level or above it closes
        // the screen.
        if (!callBack(deplist)){
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from search or selected-card is handled, whatever the resultCode, since the
        // shared selection may have changed there.
        if (requestCode==SEARCH){
            if (!StringUtils.isEmpty(from)&&from.equals("select")) {
                // Re-applies the check marks from the shared selection and removes the own user
                // again, then refreshes the bar and the list.
                getFiltrate(memberBeans);
                is_check();
                oMenberAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deplist.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Popups are dropped on pause, so the next show builds new instances.
        if (doublePopuWidonw != null && doublePopuWidonw.isShowing()) {
            doublePopuWidonw.dismiss();
            doublePopuWidonw = null;
        }
        if (singlePopuWidonw != null && singlePopuWidonw.isShowing()) {
            singlePopuWidonw.dismiss();
            singlePopuWidonw = null;
        }
    }

    private void is_check() {
        // The bar reads from the SelectContactActivity instance and does nothing while that
        // activity is finishing.
        if (SelectContactActivity.getInstance().isFinishing())return;
        // With nothing selected, the send button is made unclickable and the count text is
        // cleared.
        if (SelectContactActivity.getInstance().getSelectBeans().size()==0){
            btn_next.setClickable(false);
            btn_next.setBackgroundResource(R.drawable.background_button_next);
            hint_txt.setText("请选联系人");
            hint_num.setText("");
        }else {
            int mem=0;
            int group=0;
            // Counts selected groups and members separately. Example: two members and one group
            // give "2个人,1个群组".
            for (int i=0;i<SelectContactActivity.getInstance().getSelectBeans().size();i++){
                if (SelectContactActivity.getInstance().getSelectBeans().get(i).isGroup){
                    group++;
                }else {
                    mem++;
                }
            }
            btn_next.setClickable(true);
            btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
            hint_txt.setText("已选择");
            hint_num.setText(mem+"个人,"+group+"个群组");
        }
    }

    /**
     * Marks each member as checked when its id is in the shared selection, and removes the entry
     * whose id equals the stored USER_ID, so the user cannot pick themselves.
     */
    public void getFiltrate(List<Member> list){
        Member main=null;
        String id=SPUtil.getString(this,"USER_ID","");
        for (int i=0;i< list.size();i++){
            // Members without an id are skipped and keep their previous isCheck value.
            if (StringUtils.isEmpty(list.get(i)._ids))continue;
            if (list.get(i)._ids.equals(id)){
                main=list.get(i);
            }
            // Reset first, so a member that has left the selection shows unchecked.
            list.get(i).isCheck=false;
            for (SelectContactActivity.SelectBean selectBean:SelectContactActivity.getInstance().getSelectBeans()){
                if (list.get(i)._ids.equals(selectBean.id)){
                    list.get(i).isCheck=true;
                }
            }
        }
       // Removal waits until after the loop, so the index walk is not shifted. If several entries
       // match, only the last one found is removed.
       if (main!=null) list.remove(main);
    }

    private void clearList(){
        if (this.memberBeans!=null) this.memberBeans.clear();
        if (this.departmentBeans!=null) this.departmentBeans.clear();
    }


    SinglePopuWidonw singlePopuWidonw;
    /**
     * Reuses one popup instance and reloads its data on every call. The screen is dimmed only when
     * the popup was not already showing, and the dismiss listener undims it.
     */
    private void showPop(String json,SelectContactActivity.SelectBean selectBean){
        if (singlePopuWidonw==null){
            singlePopuWidonw=new SinglePopuWidonw(this);
        }
        singlePopuWidonw.setData(json,selectBean);

        if (!singlePopuWidonw.isShowing()){
            singlePopuWidonw.showAtLocation(btn_next, Gravity.CENTER,0,0);
            AppUtil.lightof(getWindow());
        }
        // Listeners are set again on each call so they capture this call's json.
        singlePopuWidonw.setOnDismissListener(new  PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 关闭窗口时收起键盘
                colseSoftInputMethod(singlePopuWidonw.edit_msg);
                AppUtil.lighton(getWindow());
            }
        });
        singlePopuWidonw.setOnItemClickListener(new SinglePopuWidonw.OnItemClickListener() {
            @Override
            public void onItemClcik(int position,String msg) {
                colseSoftInputMethod(singlePopuWidonw.edit_msg);
                singlePopuWidonw.dismiss();
                // Only item 0 sends the card with the typed message; any other item just closes
                // the popup.
                if (position==0){
                    //单发
                    SelectContactActivity.getInstance().sendCardMsg(json,msg);
                }
            }
        });
    }

    /**
     * 弹出框处理
     */
    DoublePopuWidonw doublePopuWidonw;
    private String userJson="";
    /**
     * Same pattern as showPop, but the popup is given the whole shared selection for a
     * multi-recipient send.
     */
    private void showDobPop(String json){
        if (doublePopuWidonw==null){
            doublePopuWidonw=new DoublePopuWidonw(this);
        }
        doublePopuWidonw.setData(json,SelectContactActivity.getInstance().getSelectBeans());
        if (!doublePopuWidonw.isShowing()){
            doublePopuWidonw.showAtLocation(btn_next, Gravity.CENTER,0,0);
            AppUtil.lightof(getWindow());
        }
        doublePopuWidonw.setOnDismissListener(new  PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 关闭窗口时收起键盘
                colseSoftInputMethod(doublePopuWidonw.edit_msg);
                AppUtil.lighton(getWindow());
            }
        });
        doublePopuWidonw.setOnItemClickListener(new DoublePopuWidonw.OnItemClickListener() {
            @Override
            public void onItemClcik(int position,String msg) {
                colseSoftInputMethod(doublePopuWidonw.edit_msg);
                // After a send from item 0 the screen finishes, and onPause dismisses the popup.
                // Other items only hide the keyboard and leave the popup open.
                if (position==0){
                    //单发
                    SelectContactActivity.getInstance().sendCardMsg(json,msg);
                    finish();
                }
            }
        });

    }

    /**
     * Returns true only when a crumb was popped. A trail longer than two means a department below
     * the company is open. Example: [root, company, A] drops A, makes the company current and
     * reloads; [root, company] returns false.
     */
    private boolean callBack(List<Department> deplist){
        boolean flag=false;
        if(deplist.size()>2) {
            flag=true;
            deplist.remove(deplist.size() - 1);
            Department department = deplist.get(deplist.size()-1);

            companyId=department.get_ids();
            title=department.getName();
            setTile(title);
            // The trail list is the same instance the crumb adapter holds, so a plain notify is
            // enough after the in-place removal.
            crumbsAdapter.notifyDataSetChanged();
            smoothMoveToPosition(mRecycler_h,deplist.size()-1);
            initComData();
        }
        return flag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through callBack() first. While the trail is deeper than the company, one
        // crumb is popped and the key is consumed.
        if (keyCode==KeyEvent.KEYCODE_BACK&&callBack(deplist)){
            return true;
        }
        // At company level the key falls through to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
