/*
 * Shows the account-and-security screen for the user whose id is stored under USER_ID and routes
 * its taps to password change, phone change, and WeChat bind or unbind. Password change opens a
 * dialog, hashes the typed password and compares it with the stored hash before opening the update
 * screen. Binding sends a WeChat SDK auth request and receives the result in handleIntent. It then
 * trades the code for an access token and asks the server to bind the returned openid, while
 * unbinding calls the same endpoint with a null openid. The Users record loaded at start is shared
 * by these paths and is updated and saved after a successful bind or unbind.
 */
package com.yc.qiyeneiwai.activity.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.user.ChangePhoneFirstActivity;
import com.yc.qiyeneiwai.activity.user.UpdatePwdActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.MD5Util;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;
import com.yc.qiyeneiwai.util.db.DBUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

//账号与安全
public class AccountSettingActivity extends ExpandBaseAcivity implements View.OnClickListener {

	private String uid;
	/**
	 * Local record for uid, loaded once in initView; its wxid decides bind versus unbind in
	 * onClick, and bindOrUnbind updates and re-saves it.
	 */
	private Users users;
	private TextView textView_phone;
	private TextView textView_wx;
	private TextView textView_hint_phone;
	/**
	 * Compared with the result code a child screen returns, in onActivityResult.
	 */
	private static final int REQUEST_PHONE_CHANGE = 1;//请求更换手机号
	private static final int REQUEST_PASSWORD = 9;
	private String user_phone;
	private String wxid;

	private static final String TAG_WX_LOGIN = "WX_LOGIN";

	@Override
	protected void initView() {
		setContentLayout(R.layout.activity_account_setting);
		setTile("账号与安全");
		uid = SPUtil.getString(this, "USER_ID", "");
		// The lines below read from this record directly, so a local Users row must exist for the
		// stored id before this screen opens.
		users = Users.findUser(uid);

		textView_hint_phone = (TextView) findViewById(R.id.textView_hint_phone);
		textView_phone = (TextView) findViewById(R.id.textView_phone);
		textView_wx = (TextView) findViewById(R.id.textView_wx);
		user_phone = users.getUser_phone();
		textView_phone.setText(user_phone);
		wxid = users.getWxid();
		// An empty wxid means not bound; any other value shows the bound label.
		if (StringUtils.isEmpty(wxid)){
			textView_wx.setText("立即绑定");
		}else {
			textView_wx.setText("已绑定");
		}

		//隐藏微信绑定选项
		findViewById(R.id.item_wx).setVisibility(View.GONE);
		findViewById(R.id.wx_line).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code the child screen set: 1 or 9 passes RESULT_OK up and closes
		// this screen, and 4 is forwarded as-is and also closes it. Any other code, RESULT_OK and
		// RESULT_CANCELED included, leaves the screen open.
		switch (resultCode){
			case REQUEST_PHONE_CHANGE:
			case REQUEST_PASSWORD:
				//修改成功，关闭当前页面
				setResult(RESULT_OK);
				finish();
				break;
			case 4:
				//成功则关闭当前页面
				setResult(4);
				finish();
				break;
		}
	}

	private void showChangePasswordDialog() {
		new MaterialDialog.Builder(this)
				.title("修改密码前请先填写原密码")
				.titleGravity(GravityEnum.CENTER)
				.content("如果忘记密码，请退出登录点击“忘记密码”，使用短信验证码重新登录后设置新密码。")
				.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
				.inputRangeRes(6, 20, R.color.txt_err)
				.input("请输入登录密码", null, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
						// Dismiss first so the input dialog is gone before checkPassword may open
						// the error dialog.
						dialog.dismiss();
						checkPassword(input.toString());
					}
				})
				.positiveText("确定")
				.negativeText("取消")
				.show();
	}

	private void checkPassword(String content) {
		// MD5 of the typed password, lowercased, joined with the user's string field, hashed again
		// and lowercased; this must equal the value stored under USER_HXPWD.
		String string = MD5Util.md5(MD5Util.md5(content).toLowerCase() + users.getString()).toLowerCase();
		if (!string.equals(SPUtil.getString(this, "USER_HXPWD", ""))) {
			//关闭提示框后重新弹出输入框
			new MaterialDialog.Builder(this).content("密码错误，请再次输入").positiveText("确定")
					.dismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							showChangePasswordDialog();
						}
					})
					.show();
		} else {
			startActivity(new Intent(this,UpdatePwdActivity.class));
		}
	}

	private void loginByWX() {
		if (!MyApplication.getWxApi().isWXAppInstalled()){
			Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			// The caller showed a loading dialog before calling here, so each exit that ends the
			// flow must dismiss it.
			dismissLoadingDialog();
			return;
		}
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "WX_LOGIN_FROM_BIND";
		MyApplication.getWxApi().sendReq(req);
	}

	/**
	 * Denied, cancelled and unknown codes end the flow with a toast and dismiss the loading
	 * dialog. ERR_OK casts to SendAuth.Resp to read the one-time code and hands off to
	 * getAccessToken, which dismisses the dialog from then on.
	 */
	public void handleIntent(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
				Log.w(TAG_WX_LOGIN, resp.errStr);
				dismissLoadingDialog();
				break;
			case BaseResp.ErrCode.ERR_OK:
				// 用户同意
				String code = ((SendAuth.Resp) resp).code;
				getAccessToken(code);
				break;
			default:
				Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
				Log.w(TAG_WX_LOGIN, resp.errStr);
				dismissLoadingDialog();
				break;
		}
	}

	private void getAccessToken(String code) {
		// The token exchange runs on the IO scheduler; the parsed JSON is handled on the main
		// thread.
		HttpHelper.createApiForWX().getAccessToken("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code, "authorization_code")
				.subscribeOn(Schedulers.io())
				//转成JSON数据
				.map(new Func1<ResponseBody, JSONObject>() {
					@Override
					public JSONObject call(ResponseBody responseBody) {
						try {
							return new JSONObject(responseBody.string());
						} catch (Exception e) {
							e.printStackTrace();
							// An unreadable or unparsable body becomes an empty object instead of
							// an error. onNext then gets "" for access_token and reports the auth
							// failure.
							return new JSONObject();
						}
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<JSONObject>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
						Log.w(TAG_WX_LOGIN, e.getMessage());
						dismissLoadingDialog();
					}

					@Override
					public void onNext(JSONObject jsonObject) {
						String access_token = jsonObject.optString("access_token");
						String openId = jsonObject.optString("openid");
						// optString returns an empty string for a missing key, so a reply that
						// lacks either field goes to the else branch and logs its errmsg.
						if (!access_token.isEmpty() && !openId.isEmpty()) {
							//请求接口，绑定微信
							bindOrUnbind(openId, "已绑定");
							// The label changes at once, before bindOrUnbind hears back.
							// users.wxid only changes when the server answers 200.
							textView_wx.setText("已绑定");
							dismissLoadingDialog();
						} else {
							Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
							Log.w(TAG_WX_LOGIN, jsonObject.optString("errmsg"));
							dismissLoadingDialog();
						}
					}
				});
	}

	private void showUnbindWXDialog() {
		new MaterialDialog.Builder(this)
				.content("解绑微信后您将无法再通过微信快速登录")
				.positiveText("确定")
				.negativeText("取消")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						//请求接口，解绑
						bindOrUnbind(null, "已解绑");
						textView_wx.setText("立即绑定");
					}
				})
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imageView_back://返回
				finish();
				break;
			case R.id.textView_password://修改登录密码
				showChangePasswordDialog();
				break;
			case R.id.item_wx://立即绑定,解绑微信
				// Reads wxid from users, which bindOrUnbind keeps current, so the choice follows
				// the latest successful bind or unbind rather than the value read in initView.
				if (StringUtils.isEmpty(users.getWxid())) {
					showLoadingDialog("正在处理");
					loginByWX();
				} else {
					showUnbindWXDialog();
				}
				break;
			case R.id.item_phone://更换手机号
				startActivity(new Intent(this, ChangePhoneFirstActivity.class));
				break;
		}
	}

	/**
	 * 绑定或者解绑微信
	 *
	 * @param openId
	 */
	private void bindOrUnbind(final String openId, final String msg) {
		String user_id = SPUtil.getString(this, "USER_ID", "");
		addSubscribe(HttpHelper.createApi().bindOrUnbind(user_id, openId)
				.map(new BaseFunc<ExpandEntity>())
				.compose(RxSchedulers.<ExpandEntity>io_main())
				.subscribe(new RxSubscriber<ExpandEntity>() {
					@Override
					public void _onNext(ExpandEntity expandEntity) {
						// Only code 200 touches local state. A null openId is stored as an empty
						// string, so the empty check in onClick then treats the account as
						// unbound.
						if (expandEntity.res_code == 200) {
							showToastShort(msg);
							users.setWxid(openId == null ? "" : openId);
							// The database save goes through ThreadManager.runIO; users is the
							// object this screen reads, so the in-memory change is visible at
							// once.
							ThreadManager.runIO(new Runnable() {
								@Override
								public void run() {
									DBUtil.saveOrUpdate(users);
								}
							});
						}
					}

					@Override
					public void _onError(String message) {
						showToastShort(message);
						dismissLoadingDialog();
					}
				}));
	}
}
