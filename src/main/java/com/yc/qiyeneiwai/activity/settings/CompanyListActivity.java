/*
 * Lists the companies the stored user belongs to and lets the user switch the main company. Rows
 * come from the local Company table; only when that is empty are they fetched from the server,
 * saved locally and read back. Either way, sort puts the company whose id matches COMPANY_ID
 * first, and the adapter labels that row as the main company. Picking another row asks for
 * confirmation, then autoLogin logs in again for that company with the saved phone and password.
 * On success the new id and name are saved and MainActivity is restarted.
 */
package com.yc.qiyeneiwai.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.base.BaseAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.BaseViewHolder;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.NetworkUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.ThreadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CompanyListActivity extends ExpandBaseAcivity {

	private RecyclerView rec_companylist;
	private CompanyListAdapter companyListAdapter;
	/**
	 * Backing list shared with the adapter; sort only appends, so the list must be empty or
	 * cleared before each sort call.
	 */
	private List<Company> companyLists = new ArrayList<>();
	private TextView tv_groupnum;
	/**
	 * Company name picked in the dialog, kept so the autoLogin callback can store it on success; a
	 * second pick before the reply overwrites it.
	 */
	private String pendingCompanyName;

	@Override
	protected void initView() {
		setContentLayout(R.layout.activity_company_list);
		setTile("主企业");
		rec_companylist = (RecyclerView) findViewById(R.id.rec_companylist);
		tv_groupnum = (TextView)findViewById(R.id.tv_groupnum);
		// The adapter holds this same list object, so sort can refill it and then only needs to
		// call notifyDataSetChanged.
		companyListAdapter = new CompanyListAdapter(this, companyLists, R.layout.companylist_item);
		rec_companylist.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		rec_companylist.setAdapter(companyListAdapter);
		initData();
	}

	private void initData() {
		String uid = SPUtil.getString(this, "USER_ID", "");
		// Without a stored user id, the list and the count label stay as the layout sets them.
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		List<Company> companyLiss = Company.getCom(uid);
		// Local rows take priority; the network is tried only when getCom returns null or no rows.
		if (companyLiss != null && companyLiss.size() != 0) {
			sort(companyLiss);
			if(companyLists!=null){
				tv_groupnum.setText("你的账号加入了"+companyLists.size()+"个团队");
			}

		} else {
			initDatas();
		}
	}

	/**
	 * @param companyLiss 把当前选中的主企业放在list的第一位
	 */
	private void sort(List<Company> companyLiss) {
		// An unset COMPANY_ID reads as an empty string.
		String current_cid = SPUtil.getString(this, "COMPANY_ID", "");
		//因为要将当前cid对应的bean放在最前面，所以先过滤一遍
		//for不要合并
		for (int i = 0; i < companyLiss.size(); i++) {
			if (current_cid.equals(companyLiss.get(i).get_ids())) {
				companyLists.add(companyLiss.get(i));
			}
		}
		for (int i = 0; i < companyLiss.size(); i++) {
			if (!current_cid.equals(companyLiss.get(i).get_ids())) {
				companyLists.add(companyLiss.get(i));
			}
		}
		companyListAdapter.notifyDataSetChanged();
	}

	//从网络获取企业列表并保存到本地
	private void initDatas() {
		// When offline, nothing is fetched and no message is shown.
		if (NetworkUtils.isNetworkAvailable(this)) {
			final String uid = SPUtil.getString(this, "USER_ID", "");
			// This fallback goes to Company.clear along with uid when COMPANY_ID is unset.
			final String group_id = SPUtil.getString(this, "COMPANY_ID", "123");
			if (TextUtils.isEmpty(uid)) {
				return;
			}
			showLoadingDialog("加载中...");
			addSubscribe(HttpHelper.createApi().getCompanyList(uid)
					.map(new BaseFunc<CompanyBean>())
					.compose(RxSchedulers.<CompanyBean>io_main())
					.subscribe(new RxSubscriber<CompanyBean>() {
						@Override
						public void _onNext(final CompanyBean companyLists) {
							if (companyLists == null) {
								CompanyListActivity.this.dismissLoadingDialog();
								return;
							}
							String code = companyLists.res_code;
							// res_code is a string in this reply, so success is tested with
							// "200".equals; a null code fails the test.
							if("200".equals(code)){
								if(companyLists.result == null||companyLists.result.size()<=0){
									CompanyListActivity.this.dismissLoadingDialog();
									return;
								}
								// Cleared on the main thread before the IO work so that sort in
								// postRun starts from an empty list.
								CompanyListActivity.this.companyLists.clear();
								ThreadManager.runIO(new ThreadManager.IORunnable(){
									@Override
									protected Object run() {
										// Old rows go before the new ones are saved, so the table
										// matches the server reply. postRun then reads the rows
										// back from the table rather than using the reply
										// directly.
										Company.clear(group_id,uid);
										Company.saveList(companyLists.result,uid);
										return null;
									}

									@Override
									protected void postRun(Object result) {
										dismissLoadingDialog();
										sort(Company.getCom(uid));
										tv_groupnum.setText("你的账号加入了"+CompanyListActivity.this.companyLists.size()+"个团队");
									}
								});
							} else {
								CompanyListActivity.this.dismissLoadingDialog();
							}
						}

						@Override
						public void _onError(String message) {
							CompanyListActivity.this.dismissLoadingDialog();
						}
					})
			);
		}
	}


	/**
	 * Logs in again with the target company id; the phone and password come from SPUtil, and the
	 * other two strings are fixed arguments for this call.
	 */
	private void autoLogin(String user_phone, String user_pwd, final String _ids, final Context context) {
		addSubscribe(HttpHelper.createApi().autoLogin(user_phone, user_pwd, _ids, "切换企业", "com.yc.changxiubao").
				map(new BaseFunc<UserInfo>())
				.compose(RxSchedulers.<UserInfo>io_main())
				.subscribe(new RxSubscriber<UserInfo>() {
					@Override
					public void _onNext(UserInfo userInfo) {
						// A null result is ignored without a toast.
						if (userInfo == null) {
							return;
						}
						if(userInfo.getRes_code()==200){
							SPUtil.putString(context, "COMPANY_ID", _ids);
							SPUtil.putString(context, "USER_COMPANYNAME", pendingCompanyName);
							//页面跳转
							AppUtil.showToast(context,"成功切换企业");
							// Any running MainActivity is finished before a fresh one starts, so
							// the new one builds for the new company.
							if(MainActivity.getMainActivity()!=null){
								MainActivity.getMainActivity().finish();
							}
							CompanyListActivity.this.startActivity(new Intent(CompanyListActivity.this,MainActivity.class));
							CompanyListActivity.this.finish();
						}else{
							AppUtil.showToast(context,"切换企业失败");
						}
					}

					@Override
					public void _onError(String message) {
						AppUtil.showToast(context,"切换企业失败");
					}
				}));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	class CompanyListAdapter extends BaseAdapter<Company> {

		private CompanyListActivity context;

		public CompanyListAdapter(CompanyListActivity context, List<Company> datas, int layoutResId) {
			super(context, datas, layoutResId);
			this.context = context;
		}

		@Override
		protected void convert(BaseViewHolder holder, final Company resultBean, int itemPosition, List<Object> payloads) {
			if (holder != null && resultBean != null) {
				// Read on every bind, so each row reflects COMPANY_ID at bind time; the one
				// comparison sets the label, the text color and the background.
				final String app_cid_current = SPUtil.getString(context, "COMPANY_ID", "");
				((TextView) holder.getView(R.id.tv_company_name)).setText(resultBean.getCompany_name());

				TextView tv_select = (TextView) holder.getView(R.id.tv_select);
				tv_select.setText(app_cid_current.equals(resultBean.get_ids()) ? "主企业" : "设为主企业");
				tv_select.setTextColor(app_cid_current.equals(resultBean.get_ids()) ? Color.WHITE : Color.parseColor("#448CF8"));
				tv_select.setBackgroundResource(app_cid_current.equals(resultBean.get_ids()) ? R.drawable.company_select : R.drawable.company_unselect);
				tv_select.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the current main company does nothing.
						if (app_cid_current.equals(resultBean.get_ids())) {
							return;
						}
						new MaterialDialog.Builder(context)
								.content("切换主企业后，将改变当前APP的部分功能和菜单，是否确认切换？")
								.positiveText("确认")
								.negativeText("取消")
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										pendingCompanyName = resultBean.getCompany_name();
										String user_phone = SPUtil.getString(context, "USER_PHOPNE", "");
										// The stored USER_HXPWD value is what goes to the server
										// as the password.
										String user_pwd = SPUtil.getString(context, "USER_HXPWD", "");
										autoLogin(user_phone, user_pwd, resultBean.get_ids(), context);
									}
								})
								.show();
					}
				});
			}
		}
	}

	/**
	 * Reply shape for getCompanyList as mapped by BaseFunc; result uses the Company entity, so the
	 * rows can be saved straight to the table.
	 */
	public static class CompanyBean implements Serializable{
		public String res_code;
		public List<Company> result;
		public List<Res3Bean> res_3;

		public static class ResultBean implements Serializable{
			public String _id;
			public String code;
			public String type1;
			public String type2;
			public String status;
			public String company_name;
			public String username;
			public String phone;
			public String scale;
			public String email;
			public long hex_create_time;
			public long hex_update_time;
			public String province;
			public String city;
			public String county;
		}

		public static class Res3Bean implements Serializable{
			public String _id;
			public String status;
			public String string;
			public String user_id;
			public String entry_time;
			public String group_id;
			public String code;
			public String user_phone;
			public String photo;
			public String user_pwd;
			public String user_nickname;
			public long hex_create_time;
			public long hex_update_time;
			public String email;
			public String invitationcode;
			public Object wxid;
		}
	}
}
