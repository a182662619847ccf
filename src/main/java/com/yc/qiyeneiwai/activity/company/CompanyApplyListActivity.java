/*
 * Lists the join requests for the current company and lets the reviewer approve a pending one from
 * its row or open it in CompanyApplyDetailActivity. processLogic builds the adapter over the
 * shared userinfoBeans list and calls initData, which empties the list and refills it from the
 * server. setListener attaches row clicks to that adapter, so the adapter must exist before it
 * runs. The detail screen is started with request code 1, and onActivityResult reloads the whole
 * list for any request code other than 0. AppListBean and its nested UserinfoBean describe the
 * server reply and are serializable, so one row can travel in an intent.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.glide.GlideCircleTransform;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompanyApplyListActivity extends EbaseActivity  {
    private ApplyListAdapter appListadapter;
    private RecyclerView rec_applist;
    private LinearLayout no_text;
    /**
     * Backing list, shared by reference with the adapter through setNewData in initData. Adapter
     * positions index straight into it, so it must not be replaced with a new list object.
     */
    private List<AppListBean.UserinfoBean> userinfoBeans=new ArrayList<>();

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_company_apply);
        setTile("企业申请");
    }

    @Override
    protected void findViewById() {
        rec_applist=(RecyclerView)findViewById(R.id.mRecycler);
        no_text=(LinearLayout)findViewById(R.id.no_text);
    }

    @Override
    protected void setListener() {
        appListadapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the row body opens the detail screen with that row's record. Request
                // code 1 is what makes onActivityResult refresh the list afterwards.
                if (view.getId() == R.id.parent) {
                    startActivityForResult(new Intent(CompanyApplyListActivity.this,CompanyApplyDetailActivity.class)
                             .putExtra("userinfo", (Serializable) userinfoBeans.get(position)), 1);
                }else if (view.getId()==R.id.btn_next){
                    // Only pending rows (status "0") send an approval; taps on rows already agreed
                    // or declined are ignored.
                    if (userinfoBeans.get(position).status.equals("0")){
                        // The clicked view is passed along, but the success callback redraws the
                        // row by position, since the view may be recycled by then.
                        agreeApp(userinfoBeans.get(position)._id,userinfoBeans.get(position).uid,view,position,userinfoBeans.get(position).cid);
                    }
                }
            }
        });
    }

    @Override
    protected void processLogic() {
        // The adapter is created here, before initData hands it the backing list.
        appListadapter=new ApplyListAdapter(CompanyApplyListActivity.this);
        rec_applist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        rec_applist.setAdapter(appListadapter);
        initData();
    }

    /**
     * Binds each request to an item_apply row, using MyViewHolder to keep the child views looked
     * up once per row.
     */
    class ApplyListAdapter extends BaseQuickAdapter<AppListBean.UserinfoBean,ApplyListAdapter.MyViewHolder>{
        private Context context;
        public ApplyListAdapter(Context context) {
            super(R.layout.item_apply);
            this.context=context;
        }

        @Override
        protected void convert(MyViewHolder holder, AppListBean.UserinfoBean item) {

            Glide.with(context).load(item.user_photo).transform(new GlideCircleTransform(context)).error(R.drawable.contact_default).into(holder.img_photo);
            holder.txt_compay_name.setText(item.cname);
            holder.txt_username.setText(item.username);
            holder.txt_remake.setText(item.reason);
            // Every branch sets the text, colour, background and clickability of btn_next. A
            // recycled holder can still carry the look of a previous row, so the pending branch
            // must restore the blue "同意" button explicitly.
            if (item.status.equals("1")){
                holder.btn_next.setBackground(null);
                holder.btn_next.setTextColor(context.getResources().getColor(R.color.txt_999));
                holder.btn_next.setText("已同意");
                holder.btn_next.setClickable(false);
            }else if (item.status.equals("2")){
                holder.btn_next.setBackground(null);
                holder.btn_next.setTextColor(context.getResources().getColor(R.color.txt_999));
                holder.btn_next.setText("已拒绝");
                holder.btn_next.setClickable(false);

            }else {
                holder.btn_next.setText("同意");
                holder.btn_next.setClickable(true);
                holder.btn_next.setBackground(context.getResources().getDrawable(R.drawable.bg_white));
                holder.btn_next.setTextColor(context.getResources().getColor(R.color.bg_blue));
            }
            // Registers btn_next and the row root as child-click targets, so their taps reach the
            // listener set in setListener.
            holder.addOnClickListener(R.id.btn_next).addOnClickListener(R.id.parent);
        }

        public class MyViewHolder extends BaseViewHolder {
            View view;
            ImageView img_photo;
            TextView txt_username;
            Button btn_next;
            TextView txt_compay_name;
            TextView txt_remake;

            MyViewHolder(View view) {
                super(view);
                this.view=view;
                img_photo=(ImageView)view.findViewById(R.id.img_photo);
                txt_username=(TextView)view.findViewById(R.id.txt_username);
                btn_next=(Button) view.findViewById(R.id.btn_next);
                txt_compay_name=(TextView)view.findViewById(R.id.txt_compay_name);
                txt_remake=(TextView)view.findViewById(R.id.txt_remake);
            }
        }
    }
    /**
     * 申请列表
     */
    public class AppListBean implements Serializable {

        /**
         * Only 200 counts as success; initData treats any other code the same as an empty list.
         */
        public int res_code;
        public String message;
        public List<UserinfoBean> userinfo;

        public class UserinfoBean implements Serializable {

            public String cname;
            public String employee_name;
            public String uid;
            /**
             * Status "0" is pending, "1" agreed and "2" declined; this value drives both the row
             * button and the detail screen's buttons.
             */
            public String status;
            public String reason;
            public String _id;
            public String employee_id;
            public String user_photo;
            public String username;
            public long hex_create_time;
            public long hex_update_time;
            public String inviter_name;
            public String phone;
            public String cid;
            /**
             * Image paths shown by the detail screen; only the first three are used.
             */
            public String[] photo;
        }
    }

    /**
     * On success, the row's status is set to "1" locally and only that position is rebound,
     * without a server reload. The applicant then gets an INVITE_COMPANY command with the row's
     * company id.
     */
    private void agreeApp(String apply_id,String uid,View parent,int position,String cid) {
        String user_id = SPUtil.getString(this, "USER_ID", "");
        // Without a stored signed-in user id, no request is sent and the row stays pending.
        if (TextUtils.isEmpty(user_id)) return;
        addSubscribe(HttpHelper.createApi().agreeApp(apply_id, user_id, uid)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {

                    @Override
                    public void _onNext(ExpandEntity baseEntity) {
                        if (baseEntity == null)
                            return;
                        if (baseEntity.res_code == 200) {
                            userinfoBeans.get(position).status="1";
                            appListadapter.notifyItemChanged(position);
                            AppUtil.sendCmdMsg(uid,"INVITE_COMPANY",
                                    cid);
                        }
                    }

                    @Override
                    public void _onError(String message) {

                    }
                }));
    }

    private void initData(){
        if (userinfoBeans != null) {
            // Clearing the list and handing it back to the adapter first empties the screen while
            // the request runs. Each call therefore starts from zero, and repeated calls do not
            // duplicate rows.
            userinfoBeans.clear();
            appListadapter.setNewData(userinfoBeans);
        }
        String user_id = SPUtil.getString(this, "USER_ID", "");
        // Falls back to a fixed default company id when none is stored.
        String company_id = SPUtil.getString(this, "COMPANY_ID", "123");
        addSubscribe(HttpHelper.createApi().getAppList(user_id,company_id)
                .map(new BaseFunc<AppListBean>())
                .compose(RxSchedulers.<AppListBean>io_main())
                .subscribe(new RxSubscriber<AppListBean>() {

                    @Override
                    public void _onNext(AppListBean baseEntity) {
                        if (baseEntity == null)
                            return;
                        if (baseEntity.res_code == 200) {
                            // For example, a reply with three requests hides the empty-state view
                            // and appends all three to the now-empty list, while a reply with zero
                            // requests shows the empty-state view instead of the list.
                            if (baseEntity.userinfo.size()>0){
                                no_text.setVisibility(View.GONE);
                                rec_applist.setVisibility(View.VISIBLE);
                                userinfoBeans.addAll(baseEntity.userinfo);
                                appListadapter.notifyDataSetChanged();
                            }else {
                                no_text.setVisibility(View.VISIBLE);
                                rec_applist.setVisibility(View.GONE);
                            }

                        }else {
                            no_text.setVisibility(View.VISIBLE);
                            rec_applist.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        // Network or parse failures show the empty-state view along with the error
                        // message.
                        no_text.setVisibility(View.VISIBLE);
                        rec_applist.setVisibility(View.GONE);
                        showToastLong(message);
                    }
                }));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is skipped. The detail screen uses 1, so coming back from it reloads the
        // list whatever result code it set, including when nothing changed.
        if (requestCode == 0) {
            return;
        }
        initData();
    }
}
