/*
 * Offers the login options and runs the WeChat login on this screen. The three phone buttons start
 * InputPhoneActivity with a method number and a title, and the account button starts
 * LoginByPassActivity. WeChat login is a chain: loginByWX() sends the authorization request,
 * handleIntent receives the reply, getAccessToken trades the code for a token and openid,
 * getUserInfo fetches the nickname and avatar, and the three-argument loginByWX asks the app
 * server to log in. On success the account is saved to preferences and the chat service login
 * runs; a refusal opens phone binding. The loading dialog stays up for the whole chain, and every
 * failure path closes it.
 */
package com.yc.qiyeneiwai.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.user.WxSetPhoneActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.MessageEvent;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.activity.ActivityManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 登录入口: 选择登录方式。
 * 密码登录 / 验证码登录 / 注册 go to the phone-first screens (InputPhoneActivity method 1 / 2 / 3),
 * which close this screen after a successful login; 账号密码登录 opens the one-page form
 * (LoginByPassActivity, with its links to code login, registration and password reset).
 * 微信登录 runs the WeChat authorization here; a WeChat account without a bound phone goes on to
 * binding a phone (WxSetPhoneActivity → WxVCodeActivity, which closes this screen).
 */
public class LoginMethodActivity extends EbaseActivity {

    /**
     * Log tag for every WeChat login warning on this screen.
     */
    private static final String TAG_WX_LOGIN = "LoginMethodActivity";

    private TextView btn_login_pwd;
    private TextView btn_login_code;
    private TextView btn_register;
    private TextView tv_wx_login;
    private TextView tv_login_account;
    /**
     * True when IS_LOGIN was already set as this screen was set up.
     */
    private boolean loggedInAtStart;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_login_method);
        hideTitle();
    }

    @Override
    protected void findViewById() {
        btn_login_pwd = (TextView) findViewById(R.id.btn_login_pwd);
        btn_login_code = (TextView) findViewById(R.id.btn_login_code);
        btn_register = (TextView) findViewById(R.id.btn_register);
        tv_wx_login = (TextView) findViewById(R.id.tv_wx_login);
        tv_login_account = (TextView) findViewById(R.id.tv_login_account);
    }

    @Override
    protected void processLogic() {
        // onResume closes the screen only when IS_LOGIN changes from false to true, so a user who
        // is already signed in can still use every option here.
        loggedInAtStart = SPUtil.getBoolean(this, "IS_LOGIN", false);
    }

    @Override
    protected void setListener() {
        btn_login_pwd.setOnClickListener(this);
        btn_login_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_wx_login.setOnClickListener(this);
        tv_login_account.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A login finished since this screen opened, on a screen that does not close this one
        // (LoginByPassActivity starts the home screen itself): nothing is left to choose here.
        // Web pages may open this screen while still signed in, so only a change counts.
        if (!loggedInAtStart && SPUtil.getBoolean(this, "IS_LOGIN", false)) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Every button comes through here; ids not listed are ignored.
        switch (view.getId()) {
            case R.id.btn_login_pwd:
                startInputPhone(1, "密码登录");
                break;
            case R.id.btn_login_code:
                startInputPhone(2, "验证码登录");
                break;
            case R.id.btn_register:
                startInputPhone(3, "注册");
                break;
            case R.id.tv_login_account:
                startActivity(new Intent(this, LoginByPassActivity.class));
                break;
            case R.id.tv_wx_login:
                loginByWX();
                break;
        }
    }

    /**
     * method picks the flow in InputPhoneActivity: 1 password login, 2 code login, 3 registration,
     * matching the buttons above.
     */
    private void startInputPhone(int method, String hintTitle) {
        Intent intent = new Intent(this, InputPhoneActivity.class);
        intent.putExtra("method", method);
        intent.putExtra("hint_title", hintTitle);
        startActivity(intent);
    }

    /**
     * 微信登录: the reply comes back through WXEntryActivity, which hands requests with this
     * screen's state to handleIntent.
     */
    private void loginByWX() {
        // Without the WeChat app no request is sent and the loading dialog is never shown.
        if (!MyApplication.getWxApi().isWXAppInstalled()) {
            showToastShort("您还未安装微信客户端");
            return;
        }
        showLoadingDialog("正在处理...");
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for profile access, which getUserInfo needs later for the nickname
        // and avatar.
        req.scope = "snsapi_userinfo";
        // The state value lets the reply be matched to this screen when it comes back.
        req.state = "WX_LOGIN_FROM_METHOD";
        MyApplication.getWxApi().sendReq(req);
    }

    /**
     * Only ERR_OK continues the chain; its reply is cast to SendAuth.Resp because this screen
     * sends only SendAuth requests.
     */
    public void handleIntent(BaseResp resp) {
        switch (resp.errCode) {
            // A denial and a cancel are reported the same way; both end the chain and close the
            // dialog opened in loginByWX().
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                showToastShort("授权失败");
                Log.w(TAG_WX_LOGIN, "" + resp.errStr);
                dismissLoadingDialog();
                break;
            case BaseResp.ErrCode.ERR_OK:
                getAccessToken(((SendAuth.Resp) resp).code);
                break;
            default:
                showToastShort("未知错误");
                Log.w(TAG_WX_LOGIN, "" + resp.errStr);
                dismissLoadingDialog();
                break;
        }
    }

    /**
     * Turns a WeChat reply body into JSON; an unreadable body becomes an empty object, which the
     * callers treat as a failed authorization.
     */
    private static final Func1<ResponseBody, JSONObject> TO_JSON = new Func1<ResponseBody, JSONObject>() {
        @Override
        public JSONObject call(ResponseBody responseBody) {
            try {
                // string() reads the body once; a body that is not a JSON object throws and falls
                // to the empty object.
                return new JSONObject(responseBody.string());
            } catch (Exception e) {
                e.printStackTrace();
                // optString on an empty object returns "", so the callers' empty checks send it to
                // failAuth.
                return new JSONObject();
            }
        }
    };

    /**
     * 用授权码换 access_token 和 openid
     */
    private void getAccessToken(String code) {
        // The call and the JSON parsing in map both run on the io scheduler, because observeOn
        // switches to the main thread only after map.
        addSubscribe(HttpHelper.createApiForWX()
                .getAccessToken("YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET", code, "authorization_code")
                .subscribeOn(Schedulers.io())
                .map(TO_JSON)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WxObserver() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        String accessToken = jsonObject.optString("access_token");
                        String openId = jsonObject.optString("openid");
                        // A reply missing either field ends with failAuth, which logs its errmsg,
                        // or "" when there is none.
                        if (accessToken.isEmpty() || openId.isEmpty()) {
                            failAuth(jsonObject.optString("errmsg"));
                        } else {
                            getUserInfo(accessToken, openId);
                        }
                    }
                }));
    }

    /**
     * 获取微信昵称和头像
     */
    private void getUserInfo(String accessToken, String openId) {
        addSubscribe(HttpHelper.createApiForWX().getWXUserInfo(accessToken, openId)
                .subscribeOn(Schedulers.io())
                .map(TO_JSON)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WxObserver() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        String openid = jsonObject.optString("openid");
                        String nickname = jsonObject.optString("nickname");
                        String headimgurl = jsonObject.optString("headimgurl");
                        // All three fields are required, so an account with an empty nickname or
                        // avatar URL also fails here.
                        if (openid.isEmpty() || nickname.isEmpty() || headimgurl.isEmpty()) {
                            failAuth(jsonObject.optString("errmsg"));
                        } else {
                            loginByWX(openid, nickname, headimgurl);
                        }
                    }
                }));
    }

    /**
     * 用微信身份登录; 未绑定手机号时去绑定手机号
     */
    private void loginByWX(final String openid, final String nickname, final String headimgurl) {
        addSubscribe(HttpHelper.createApi().loginByWX(openid, nickname, headimgurl)
                .map(new BaseFunc<UserInfo>())
                .compose(RxSchedulers.<UserInfo>io_main())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void _onNext(UserInfo userInfo) {
                        dismissLoadingDialog();
                        // A null result or any code other than 200 is treated as an account
                        // without a bound phone and opens WxSetPhoneActivity.
                        if (userInfo != null && userInfo.getRes_code() == 200) {
                            // These preference keys form the saved session that other screens
                            // read; the join screens, for example, read USER_ID, USER_NICKNAME and
                            // USER_PHOPNE.
                            SPUtil.putString(LoginMethodActivity.this, "USER_ID", userInfo.getUserinfo().get_ids());
                            SPUtil.putString(LoginMethodActivity.this, "USER_HXPWD", userInfo.getUserinfo().getResult());
                            SPUtil.putString(LoginMethodActivity.this, "USER_PHOPNE", userInfo.getUserinfo().getUser_phone());
                            SPUtil.putString(LoginMethodActivity.this, "wx_openid", openid);
                            SPUtil.putString(LoginMethodActivity.this, "login_type", "wx");
                            // An empty photo, company or department leaves the values already
                            // saved under those keys unchanged.
                            if (!TextUtils.isEmpty(userInfo.getUserinfo().getUser_photo())) {
                                SPUtil.putString(LoginMethodActivity.this, "USER_PHOTO", userInfo.getUserinfo().getUser_photo());
                            }
                            if (userInfo.getCompanyinfo() != null) {
                                SPUtil.putString(LoginMethodActivity.this, "COMPANY_ID", userInfo.getCompanyinfo().get_ids());
                                SPUtil.putString(LoginMethodActivity.this, "USER_COMPANYNAME", userInfo.getCompanyinfo().getCompany_name());
                                SPUtil.putString(LoginMethodActivity.this, "USER_COMPANYNAME_LOGO", userInfo.getCompanyinfo().getCompany_logo());
                            }
                            SPUtil.putBoolean(LoginMethodActivity.this, "IS_LOGIN", true);
                            SPUtil.putString(LoginMethodActivity.this, "USER_NICKNAME", userInfo.getUserinfo().getUser_nickname());
                            if (userInfo.getDep() != null) {
                                SPUtil.putString(LoginMethodActivity.this, "USER_DEPID", userInfo.getDep().get_ids());
                                SPUtil.putString(LoginMethodActivity.this, "USER_DEPNAME", userInfo.getDep().getName());
                                SPUtil.putString(LoginMethodActivity.this, "PARENT_ID", userInfo.getDep().getParent_id());
                                SPUtil.putString(LoginMethodActivity.this, "PARENT_IDS", userInfo.getDep().getParent_ids());
                            }
                            MyApplication.getInstance().setUserInfo(userInfo.getUserinfo());
                            // The chat service login uses the same pair saved under USER_ID and
                            // USER_HXPWD above.
                            loginEMService(userInfo.getUserinfo().get_ids(), userInfo.getUserinfo().getResult());
                            // Looks for a home screen that is already open, so a second one is not
                            // started.
                            Activity main = ActivityManager.getInstance().getActivity(MainActivity.class);
                            if (main != null) {
                                // The home screen is open: it logs in again with the new account.
                                EventBus.getDefault().post(new MessageEvent(65284, null, null));
                            } else {
                                startActivity(new Intent(LoginMethodActivity.this, MainActivity.class));
                            }
                            finish();
                        } else {
                            // The WeChat identity is passed on so the phone-binding screens can
                            // finish the login.
                            Intent intent = new Intent(LoginMethodActivity.this, WxSetPhoneActivity.class);
                            intent.putExtra("openid", openid);
                            intent.putExtra("nickname", nickname);
                            intent.putExtra("headimgurl", headimgurl);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // A server or network error leaves the user on this screen with the dialog
                        // closed.
                        showToastShort(msg);
                        Log.w(TAG_WX_LOGIN, "" + msg);
                        dismissLoadingDialog();
                    }
                }));
    }

    /**
     * Shared end of every failed WeChat step: a toast, the reason in the log, and the dialog
     * closed.
     */
    private void failAuth(String reason) {
        showToastShort("授权失败");
        Log.w(TAG_WX_LOGIN, "" + reason);
        dismissLoadingDialog();
    }

    /**
     * A WeChat web call whose errors end the login with "授权失败".
     */
    private abstract class WxObserver implements Observer<JSONObject> {
        /**
         * Nothing to do on completion, since the result is handled in onNext.
         */
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            // Network errors and other errors from either WeChat call end here; each subclass's
            // onNext handles replies.
            failAuth(e.getMessage());
        }
    }
}
