/*
 * Lists applications to join the company that this company has received, and opens a detail screen
 * for the one tapped. AppListadapter draws rows from userinfoBeans, the list shared with the
 * adapter. A tap passes the chosen UserinfoBean, which is Serializable, to
 * CompanyAppDetailActivity as the "userinfo" extra. AppListBean models a response holding a result
 * code, a message and the list of applicants.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.view.SelectableRoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*企业接收到的申请页面*/
public class CompanyAppActivity extends ExpandBaseAcivity implements BaseAdapter.OnItemClickListener {
    private RecyclerView rec_applist;
    private AppListadapter appListadapter;
    private TextView no_text;
    /**
     * The same list instance backs the adapter, so rows reflect changes made to this list.
     */
    private List<AppListBean.UserinfoBean> userinfoBeans = new ArrayList<>();
    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_company_app);
        setTile("企业申请");
        rec_applist = findViewById(R.id.rec_applist);
        no_text = findViewById(R.id.no_text);
        appListadapter = new AppListadapter(this,userinfoBeans,R.layout.applist_item);
        rec_applist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
        rec_applist.setAdapter(appListadapter);
        appListadapter.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onItemClickListener(View view, int position) {
        // The position comes from the adapter, so it indexes this same list.
        if (userinfoBeans == null){
            return;
        }
        Intent intent = new Intent(this, CompanyAppDetailActivity.class);
        // The bean travels as a Serializable extra. The detail screen reads it back with
        // getSerializableExtra under the same key.
        intent.putExtra("userinfo",userinfoBeans.get(position));
        startActivity(intent);
    }

    public static class AppListBean implements Serializable{

        /**
         * Result code of the response, with the message and the applicant list alongside it.
         */
        public int res_code;
        public String message;
        public List<UserinfoBean> userinfo;

        public static class UserinfoBean implements Serializable{

            public String _id;
            public String cid;
            public String uid;
            public String phone;
            public String username;
            /**
             * Application state: "1" is shown as agreed and any other value as pending. The detail
             * screen sends the agree request only for "0".
             */
            public String status;
            public String cname;
            public String employee_id;
            public String employee_name;
            public String reason;
            public String user_photo;
            public long hex_update_time;
            public long hex_create_time;

        }
    }


    static class AppListadapter extends BaseAdapter<AppListBean.UserinfoBean> {
        /**
         * The activity is kept so Glide can load images against it.
         */
        private CompanyAppActivity context;
        public AppListadapter( CompanyAppActivity context,List<AppListBean.UserinfoBean> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
            this.context = context;
        }

        @Override
        protected void convert(BaseViewHolder holder, AppListBean.UserinfoBean userinfoBean, int position, List<Object> payloads) {
            if (holder != null && userinfoBean != null){
                SelectableRoundedImageView img_head =(SelectableRoundedImageView) holder.getView(R.id.img_head);
                TextView tv_name = (TextView)holder.getView(R.id.tv_name);
                TextView tv_company_name = (TextView)holder.getView(R.id.tv_company_name);
                TextView tv_reason_title = (TextView)holder.getView(R.id.tv_reason_title);
                TextView tv_app_reason = (TextView)holder.getView(R.id.tv_app_reason);
                TextView tv_status =(TextView) holder.getView(R.id.tv_status);

                // Loads the applicant's photo and falls back to the default picture when loading
                // fails.
                Glide.with(context).load(userinfoBean.user_photo).error(R.drawable.defaut_pic).into(img_head);

                tv_name.setText(userinfoBean.username);
                tv_company_name.setText(userinfoBean.cname);
                // The reason title and text are hidden together when the reason is null or empty,
                // and the text is set only when it is shown.
                tv_reason_title.setVisibility(TextUtils.isEmpty(userinfoBean.reason) ? View.GONE :View.VISIBLE );
                tv_app_reason.setVisibility(TextUtils.isEmpty(userinfoBean.reason) ? View.GONE :View.VISIBLE );
                if (tv_app_reason.getVisibility() == View.VISIBLE){
                    tv_app_reason.setText(userinfoBean.reason);
                }

                // Status "1" gives grey "已同意" (agreed); any other value, including null, gives
                // blue "待同意" (pending).
                tv_status.setTextColor(Color.parseColor("1".equals(userinfoBean.status) ?"#999999" :"#448CF8"));
                tv_status.setText("1".equals(userinfoBean.status) ? "已同意" :"待同意");


            }
        }
    }

}
