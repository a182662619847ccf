/*
 * Lists the current user's requests to join companies. initView binds an ApplyAdapter to
 * userinfoBeans and requests getUserAppList for the stored user id. The response replaces the
 * list's contents in place and the adapter is notified, since both hold the same list object.
 * Whenever the list is empty, an empty-state layout is shown instead of the list. Each row shows
 * the company name, formatted creation time, optional reason and a colored status label.
 */
package com.yc.qiyeneiwai.activity.user;

import android.content.Context;
import android.graphics.Color;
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
import com.yc.qiyeneiwai.util.DateUtils;
import com.yc.qiyeneiwai.util.SPUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请记录: 自己加入企业的申请及处理结果(审核中/已同意/已拒绝)
 */
public class UserApplyJoinCompanyActivity extends ExpandBaseAcivity {

    private RecyclerView rec_apply_list;
    private LinearLayout no_text;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled rather than reassigned.
     */
    private List<AppListBean.UserinfoBean> userinfoBeans = new ArrayList<>();
    private ApplyAdapter applyAdapter;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_user_apply_join_company);
        setTile("申请记录");
        rec_apply_list = findViewById(R.id.rec_apply_list);
        no_text = findViewById(R.id.no_text);
        applyAdapter = new ApplyAdapter(this, userinfoBeans, R.layout.item_user_apply_company);
        rec_apply_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rec_apply_list.setAdapter(applyAdapter);
        initData();
    }

    private void initData() {
        String uid = SPUtil.getString(this, "USER_ID", "");
        addSubscribe(HttpHelper.createApi().getUserAppList(uid)
                .map(new BaseFunc<AppListBean>())
                .compose(RxSchedulers.<AppListBean>io_main())
                .subscribe(new RxSubscriber<AppListBean>() {
                    @Override
                    public void _onNext(AppListBean bean) {
                        // Cleared before the response is checked, so a non-200 or empty response
                        // leaves the list empty and shows the empty view.
                        userinfoBeans.clear();
                        if (bean != null && bean.res_code == 200 && bean.userinfo != null) {
                            userinfoBeans.addAll(bean.userinfo);
                        } else if (bean != null && !TextUtils.isEmpty(bean.message)) {
                            showToastShort(bean.message);
                        }
                        applyAdapter.notifyDataSetChanged();
                        showEmpty(userinfoBeans.isEmpty());
                    }

                    @Override
                    public void _onError(String message) {
                        // On a request error the old rows are kept; the empty view appears only if
                        // nothing was loaded before.
                        showEmpty(userinfoBeans.isEmpty());
                        showToastShort(message);
                    }
                }));
    }

    /**
     * Toggles the two views in opposite directions so exactly one of them is visible.
     */
    private void showEmpty(boolean empty) {
        no_text.setVisibility(empty ? View.VISIBLE : View.GONE);
        rec_apply_list.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * 用户的申请列表
     */
    public static class AppListBean implements Serializable {
        public int res_code;
        public String message;
        /**
         * Rows of the list; may be null, which the caller treats like an empty list.
         */
        public List<UserinfoBean> userinfo;

        /**
         * 一条申请, status: "0" 审核中, "1" 已同意, "2" 已拒绝
         */
        public static class UserinfoBean implements Serializable {
            public String _id;
            public String cname;
            public String reason;
            public String status;
            /**
             * 拒绝理由
             */
            public String refusal;
            /**
             * Creation time, formatted for display with the pattern "yyyy-MM-dd HH:mm".
             */
            public long hex_create_time;
        }
    }

    static class ApplyAdapter extends BaseAdapter<AppListBean.UserinfoBean> {

        ApplyAdapter(Context context, List<AppListBean.UserinfoBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void convert(BaseViewHolder holder, AppListBean.UserinfoBean bean, int position, List<Object> payloads) {
            // Rows with no holder or data are left unbound.
            if (holder == null || bean == null) return;
            TextView txt_company_name = holder.getView(R.id.txt_company_name);
            TextView txt_apply_time = holder.getView(R.id.txt_apply_time);
            TextView txt_apply_reason = holder.getView(R.id.txt_apply_reason);
            TextView txt_apply_status = holder.getView(R.id.txt_apply_status);
            txt_company_name.setText(bean.cname);
            txt_apply_time.setText(DateUtils.getFormatDate(bean.hex_create_time, "yyyy-MM-dd HH:mm"));
            // The reason line is hidden when the reason is empty.
            txt_apply_reason.setVisibility(TextUtils.isEmpty(bean.reason) ? View.GONE : View.VISIBLE);
            txt_apply_reason.setText("申请理由: " + bean.reason);
            // For example, status "2" with refusal "X" shows "已拒绝: X" in red; any other value than
            // "1" or "2", including null, shows "审核中" in blue.
            if ("1".equals(bean.status)) {
                txt_apply_status.setText("已同意");
                txt_apply_status.setTextColor(Color.parseColor("#999999"));
            } else if ("2".equals(bean.status)) {
                txt_apply_status.setText(TextUtils.isEmpty(bean.refusal) ? "已拒绝" : "已拒绝: " + bean.refusal);
                txt_apply_status.setTextColor(Color.parseColor("#F5222D"));
            } else {
                txt_apply_status.setText("审核中");
                txt_apply_status.setTextColor(Color.parseColor("#448CF8"));
            }
        }
    }
}
