/*
 * Runs the password login screen. As the user types a phone number, up to five saved numbers from
 * the local LoginUser table are offered; the login button checks the phone and password, hashes
 * the password and calls the login API. A second route runs the WeChat sign-in chain: loginByWX()
 * sends an auth request, handleIntent takes the result, getAccessToken turns the code into a token
 * and openid, getUserInfo fetches the profile, and the three-argument loginByWX asks the server to
 * log in with it. Both routes, on success, write the same session keys to SPUtil, store the user
 * on MyApplication, log in to the chat service through loginEMService and open MainActivity. The
 * users list is shared between the phone TextWatcher and the dropdown's item-click handler. The
 * loading dialog shown for the WeChat route is closed on each failure branch or in onDestroy.
 */
package com.yc.qiyeneiwai.activity.login;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dd.ShadowLayout;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.forgetpwd.ForgetFirstActivity;
import com.yc.qiyeneiwai.activity.register.RegisterFristActivity;
import com.yc.qiyeneiwai.adapter.LoginPhoneRecyclerAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.LoginUser;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.MD5Util;
import com.yc.qiyeneiwai.util.RegularUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.SoftKeyBoardListener;
import com.yc.qiyeneiwai.view.ClearEditText;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 密码登录
 */

public class LoginByPassActivity extends ExpandBaseAcivity implements View.OnClickListener {

    // 手机号
    private ClearEditText editText_phone;
    // 密码
    private ClearEditText editText_password;
    // 验证码登录
    private TextView textView_code;
    // 注册
    private TextView textView_register;
    // 登录
    private Button button_next;
    // 忘记密码
    private TextView textView_forget;
    // 微信登录
    private ImageView imageView_wx;

    /**
     * Container that hides the dropdown when tapped and is scrolled when the password field gains
     * focus.
     */
    private LinearLayout mScrollView;

    /**
     * Log tag for every warning written on the WeChat route.
     */
    private static final String TAG_WX_LOGIN = "LoginByPassActivity";

    private RecyclerView mRecyclerview;
    private LoginPhoneRecyclerAdapter loginPhoneAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Latest dropdown query result. The TextWatcher replaces it on each phone text change and the
     * close-icon handler removes entries from it by adapter position. It stays null until the user
     * first edits the phone field, because prefilling happens before the watcher is attached.
     */
    private List<LoginUser> users;
    /**
     * Wraps the dropdown list; its visibility, not the RecyclerView's, is what shows or hides the
     * saved-number suggestions.
     */
    private ShadowLayout shadowLayout;

    private ImageView see;
    /**
     * Whether the password is shown as plain text; starts false, matching the masked default of
     * the field.
     */
    private boolean show_pwd = false;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_login_by_passwordtow);
        hideTitle();
        //绑定控件
        editText_phone = (ClearEditText) findViewById(R.id.editText_phone);
        editText_password = (ClearEditText) findViewById(R.id.editText_password);
        textView_code = (TextView) findViewById(R.id.textView_code);
        textView_register = (TextView) findViewById(R.id.textView_register);
        button_next = (Button) findViewById(R.id.button_next);
        textView_forget = (TextView) findViewById(R.id.textView_forget);
        imageView_wx = (ImageView) findViewById(R.id.imageView_wx);
        shadowLayout = (ShadowLayout) findViewById(R.id.shadowLayout);
        see = (ImageView) findViewById(R.id.see);

        //设置监听
        button_next.setOnClickListener(this);
        textView_code.setOnClickListener(this);
        imageView_wx.setOnClickListener(this);
        textView_forget.setOnClickListener(this);
        textView_register.setOnClickListener(this);
        see.setOnClickListener(this);
        mScrollView = (LinearLayout) findViewById(R.id.mScrollView);
        mScrollView.setOnClickListener(this);

        // initData must run after editText_phone is bound. It also runs before the TextWatcher is
        // added, so prefilling a passed or saved number does not open the dropdown.
        initData();
        bindSoftKeyBoardListener();

        // 初始化下拉框
        mRecyclerview = (RecyclerView) findViewById(R.id.login_phone_list);
        // The dropdown starts hidden and becomes visible only when the watcher finds matches for
        // non-empty text.
        shadowLayout.setVisibility(View.GONE);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        loginPhoneAdapter = new LoginPhoneRecyclerAdapter(this);
        mRecyclerview.setAdapter(loginPhoneAdapter);
        loginPhoneAdapter.bindToRecyclerView(mRecyclerview);

        editText_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Substring match on saved numbers, newest first, capped at five rows; typing
                // "138" matches every stored phone containing 138 anywhere. The query runs on
                // every text change.
                users = DataSupport.where("phone like ? ", "%" + s.toString() + "%").offset(0).limit(5).order("create_time desc").find(LoginUser.class);
                // Clearing the field builds the pattern "%%", which matches every row, so the
                // length test is what keeps the dropdown closed on empty text.
                if (users.size() == 0 || s.length() == 0) {
                    shadowLayout.setVisibility(View.GONE);
                } else {
                    shadowLayout.setVisibility(View.VISIBLE);
                    // users stays the list that the close-icon handler edits by position, so the
                    // two must describe the same rows.
                    loginPhoneAdapter.setNewData(users);
                    loginPhoneAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loginPhoneAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.close_icon:
                        // Removes the row from the shown list first. It then deletes every stored
                        // LoginUser whose phone equals the tapped view's tag, read as a String, so
                        // the number also disappears from future suggestions.
                        if (users.size() != 0) {
                            users.remove(position);
                        }
                        loginPhoneAdapter.notifyDataSetChanged();
                        DataSupport.deleteAll(LoginUser.class, "phone = ? ", (String) view.getTag());
                        break;
                    case R.id.phone_txt:
                        TextView phone = (TextView) view;
                        // setText fires the TextWatcher, which may reopen the dropdown for the
                        // chosen number, so the hide on the next line has to come after it.
                        editText_phone.setText(phone.getText().toString());
                        shadowLayout.setVisibility(View.GONE);
                        // Puts the cursor after the last character, e.g. position 11 for an
                        // 11-digit number; an empty field gets 0.
                        editText_phone.setSelection(TextUtils.isEmpty(editText_phone.getText()) ? 0 : editText_phone.length());
                        break;
                }
            }
        });
        editText_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFoucs) {
                // Any focus change of the password field, gained or lost, closes the dropdown.
                shadowLayout.setVisibility(View.GONE);
                // Keeps ClearEditText's public hasFoucs field in step with focus; the keyboard
                // show callback also reads it.
                editText_password.hasFoucs = hasFoucs;
                if (hasFoucs) {
                    // The clear icon appears only while the field is focused and holds at least
                    // one character.
                    editText_password.setClearIconVisible(editText_password.getText().length() > 0);
                    // Scrolls the container to an offset 5 pixels past the bottom edge of the
                    // password field; with getY 300 and height 120 the offset is 425.
                    mScrollView.scrollTo(0, (int) (editText_password.getY() + editText_password.getHeight()) + 5);
                } else {
                    editText_password.setClearIconVisible(false);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:      // 点击登录
                // saved numbers come back spaced ("123 4567 8901", EbaseActivity.saveUser)
                String phone = editText_phone.getText().toString().replaceAll(" ", "");
                String password = editText_password.getText().toString();
                if (TextUtils.isEmpty(phone)) {         // 判断手机号是否为空
                    showToastShort("请输入手机号码");
                    return;
                }
                // 检验手机号是否合法
                if (RegularUtils.isPhone(phone)) {
                    if (TextUtils.isEmpty(password)) {
                        showToastShort("请输入密码");
                        return;
                    }
                    // 登录
                    login(phone, password);
                } else {
                    showToastShort("请输入正确的手机号码");
                }
                break;
            case R.id.mScrollView:
                // Tapping the background container closes the dropdown.
                shadowLayout.setVisibility(View.GONE);
                break;
            case R.id.textView_code:    // 验证码登录
                startActivity(new Intent(this, LoginByVerificationActivity.class));
                // Switching to code login finishes this screen, while forgot-password and register
                // leave it on the back stack to return to.
                finish();
                break;
            case R.id.textView_forget:      // 忘记密码
                startActivity(new Intent(this, ForgetFirstActivity.class));
                break;
            case R.id.imageView_wx:     // 微信登录
                // The dialog stays up across the asynchronous WeChat steps until one of them
                // dismisses it.
                showLoadingDialog("正在处理...");
                loginByWX();
                break;
            case R.id.textView_register:
                Intent intent = new Intent(this, RegisterFristActivity.class);
                startActivity(intent);
                break;
            case R.id.see:
                // Masked to plain uses HideReturnsTransformationMethod and the zhengyan image;
                // plain to masked restores PasswordTransformationMethod and the biyan image.
                if (show_pwd) {
                    show_pwd = false;
                    see.setBackgroundResource(R.drawable.biyan);
                    editText_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    show_pwd = true;
                    see.setBackgroundResource(R.drawable.zhengyan);
                    editText_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the cursor back to the end after the transformation change, or to 0 if the
                // password is empty.
                editText_password.setSelection(TextUtils.isEmpty(editText_password.getText()) ? 0 : editText_password.length());

                break;
            default:
                break;
        }
    }

    /**
     * Signs in to EMClient with the server user id and the value stored as USER_HXPWD. The
     * callbacks run later, after the caller has moved on to MainActivity. Errors and progress
     * reports are ignored.
     */
    public void loginEMService(String uname, String upwd) {

        EMClient.getInstance().login(uname, upwd, new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    // If loading conversations throws, the return skips the nickname update below.
                    EMClient.getInstance().chatManager().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Reads USER_NICKNAME from SPUtil, so a caller must store the nickname before
                // calling this method, as both login paths do.
                EMClient.getInstance().updateCurrentUserNick(SPUtil.getString(LoginByPassActivity.this, "USER_NICKNAME", ""));
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * 账号密码登录
     *
     * @param password 密码
     */
    private void login(final String phone, String password) {
        //对密码进行MD5加密
        password = MD5Util.md5(password);
        // Sends the MD5 hash from MD5Util rather than the typed password, plus a fixed third
        // argument. The response goes through BaseFunc and RxSchedulers.io_main, and the
        // subscription is registered through addSubscribe.
        addSubscribe(HttpHelper.createApi().loginByPwd(phone, password, "com.yc.changxiubao").map(new BaseFunc<UserInfo>()).compose(RxSchedulers.<UserInfo>io_main()).subscribe(
                new RxSubscriber<UserInfo>() {
                    @Override
                    public void _onNext(UserInfo userInfo) {
                        // A null result ends silently, with no toast.
                        if (userInfo == null)
                            return;
                        // Any code other than 200 shows the server message and leaves the user on
                        // this screen.
                        if (userInfo.getRes_code() == 200) {
                            showToastShort("登陆成功");
                            SPUtil.putString(LoginByPassActivity.this, "USER_ID", userInfo.getUserinfo().get_ids());
                            SPUtil.putString(LoginByPassActivity.this, "USER_HXPWD", userInfo.getUserinfo().getResult());
                            SPUtil.putString(LoginByPassActivity.this, "USER_PHOPNE", userInfo.getUserinfo().getUser_phone());
                            // USER_PHOTO is overwritten only when the server sends a non-empty
                            // photo; otherwise any previously stored photo remains.
                            if (!TextUtils.isEmpty(userInfo.getUserinfo().getUser_photo())) {
                                SPUtil.putString(LoginByPassActivity.this, "USER_PHOTO", userInfo.getUserinfo().getUser_photo());
                            }
                            // Company and department keys are written only when those objects are
                            // present; otherwise values stored by an earlier login remain.
                            if (userInfo.getCompanyinfo() != null) {
                                SPUtil.putString(LoginByPassActivity.this, "COMPANY_ID", userInfo.getCompanyinfo().get_ids());//当前企业
                                SPUtil.putString(LoginByPassActivity.this, "USER_COMPANYNAME", userInfo.getCompanyinfo().getCompany_name());//当前企业

                            }
                            SPUtil.putBoolean(LoginByPassActivity.this, "IS_LOGIN", true);//是否登录
                            // Must be written before loginEMService below, whose success callback
                            // reads this key.
                            SPUtil.putString(LoginByPassActivity.this, "USER_NICKNAME", userInfo.getUserinfo().getUser_nickname());//用户昵称

                            if (userInfo.getDep() != null) {
                                SPUtil.putString(LoginByPassActivity.this, "USER_DEPID", userInfo.getDep().get_ids());//所在部门
                                SPUtil.putString(LoginByPassActivity.this, "USER_DEPNAME", userInfo.getDep().getName());//所在部门
                                SPUtil.putString(LoginByPassActivity.this, "PARENT_ID", userInfo.getDep().getParent_id());//上级id
                                SPUtil.putString(LoginByPassActivity.this, "PARENT_IDS", userInfo.getDep().getParent_ids());
                            }
                            // 保存用户
                            MyApplication.getInstance().setUserInfo(userInfo.getUserinfo());
                            // 登录成功，登录环信
                            loginEMService(userInfo.getUserinfo().get_ids(), userInfo.getUserinfo().getResult());
                            // 进入主页
                            Intent intent = new Intent(LoginByPassActivity.this, MainActivity.class);
                            // The whole UserInfo goes to MainActivity as the "userinfo" extra, so
                            // UserInfo must stay Serializable or Parcelable for this putExtra call
                            // to compile.
                            intent.putExtra("userinfo", userInfo);
                            startActivity(intent);
                            // Removes the login screen from the back stack; onDestroy then closes
                            // any dialog.
                            finish();
                        } else {
                            showToastShort(userInfo.getMessage());
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort(msg);
                    }
                }));
    }

    /**
     * 微信登录
     */
    private void loginByWX() {
        // No auth request is sent when the app is missing, so the dialog opened in onClick is
        // closed here.
        if (!MyApplication.getWxApi().isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // Asks for profile scope and tags the request with the fixed state
            // "WX_LOGIN_FROM_PASSWORD".
            req.scope = "snsapi_userinfo";
            req.state = "WX_LOGIN_FROM_PASSWORD";
            MyApplication.getWxApi().sendReq(req);
        }
    }

    /**
     * Handles an auth result. Denial or cancel shows an authorization-failed toast, success passes
     * the code to getAccessToken, and any other code shows an unknown-error toast. Both failure
     * cases log errStr and close the dialog.
     */
    public void handleIntent(BaseResp resp) {

        String errorInfo = "";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                errorInfo = resp.errStr;
                Log.w(TAG_WX_LOGIN, errorInfo);
                dismissLoadingDialog();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes that an ERR_OK response here is a SendAuth.Resp carrying the
                // one-time code.
                getAccessToken(((SendAuth.Resp) resp).code);
                break;
            default:
                Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
                errorInfo = resp.errStr;
                Log.w(TAG_WX_LOGIN, errorInfo);
                dismissLoadingDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also closes the dialog on the success paths, which call finish() without dismissing it.
        dismissLoadingDialog();
    }

    /**
     * 获取响应微信access_token
     *
     * @param code
     */
    private void getAccessToken(String code) {
        // Exchanges the code for a token through a separately created API instance. The body is
        // parsed on the io scheduler and the result is handled on the main thread, where Toast and
        // dialog calls run.
        addSubscribe(HttpHelper.createApi("https://api.weixin.qq.com/sns/")
                .getAccessToken("WX_APP_ID_PLACEHOLDER", "WX_APP_SECRET_PLACEHOLDER", code, "authorization_code")
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, JSONObject>() {
                    @Override
                    public JSONObject call(ResponseBody responseBody) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseBody.string());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unreadable body becomes an empty object rather than an error. It
                            // therefore reaches onNext and fails the empty-field check there
                            // instead of going to onError.
                            jsonObject = new JSONObject();
                        }
                        return jsonObject;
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
                        // optString returns "" for missing keys; e.g. an error reply carrying only
                        // errcode and errmsg has no access_token and ends in this branch.
                        if (access_token.isEmpty() || openId.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
                            dismissLoadingDialog();
                        } else {

                            getUserInfo(access_token, openId);
                        }
                    }
                }));
    }

    /**
     * 根据access_token获取用户信息
     *
     * @param access_token
     */
    private void getUserInfo(String access_token, String openId) {

        // Fetches the profile by token and openid, with the same empty-object fallback for
        // unparseable bodies as getAccessToken.
        addSubscribe(HttpHelper.createApiForWX().getWXUserInfo(access_token, openId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, JSONObject>() {
                    @Override
                    public JSONObject call(ResponseBody responseBody) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseBody.string());
                        } catch (Exception e) {
                            e.printStackTrace();
                            jsonObject = new JSONObject();
                        }
                        return jsonObject;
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

                        String openid = jsonObject.optString("openid");//用户标识
                        String nickname = jsonObject.optString("nickname");//用户昵称
                        String headImgUrl = jsonObject.optString("headimgurl");//用户头像
                        // All three fields are required, so a profile with an empty headimgurl
                        // also fails here; the server's errmsg, if any, is logged.
                        if (openid.isEmpty() || nickname.isEmpty() || headImgUrl.isEmpty()) {
                            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
                            Log.w(TAG_WX_LOGIN, jsonObject.optString("errmsg"));
                            dismissLoadingDialog();
                        } else {

                            // 去登陆
                            loginByWX(openid, nickname, headImgUrl);
                        }
                    }
                }));
    }

    //请求登录
    private void loginByWX(final String openId, final String nickname, final String headImgUrl) {

        // Logs in to the server by openid with the profile fields. On code 200 it writes the same
        // keys as password login, plus wx_openid and login_type "wx".
        addSubscribe(HttpHelper.createApi().loginByWX(openId, nickname, headImgUrl).map(new BaseFunc<UserInfo>()).compose(RxSchedulers.<UserInfo>io_main()).subscribe(
                new RxSubscriber<UserInfo>() {
                    @Override
                    public void _onNext(UserInfo userInfo) {
                        if (userInfo.getRes_code() == 200) {
                            SPUtil.putString(LoginByPassActivity.this, "USER_ID", userInfo.getUserinfo().get_ids());//用户id
                            SPUtil.putString(LoginByPassActivity.this, "USER_HXPWD", userInfo.getUserinfo().getResult());//环信密码
                            SPUtil.putString(LoginByPassActivity.this, "USER_PHOPNE", userInfo.getUserinfo().getUser_phone());//用户手机号
                            SPUtil.putString(LoginByPassActivity.this, "wx_openid", openId);//微信openId
                            SPUtil.putString(LoginByPassActivity.this, "login_type", "wx");//用户登陆类型 wx
                            if (!TextUtils.isEmpty(userInfo.getUserinfo().getUser_photo())) {
                                SPUtil.putString(LoginByPassActivity.this, "USER_PHOTO", userInfo.getUserinfo().getUser_photo());//用户头像
                            }
                            if (userInfo.getCompanyinfo() != null) {
                                SPUtil.putString(LoginByPassActivity.this, "COMPANY_ID", userInfo.getCompanyinfo().get_ids());//当前企业
                                SPUtil.putString(LoginByPassActivity.this, "USER_COMPANYNAME", userInfo.getCompanyinfo().getCompany_name());//当前企业

                            }
                            SPUtil.putBoolean(LoginByPassActivity.this, "IS_LOGIN", true);//是否登录
                            // Written before loginEMService for the same reason as in the password
                            // login.
                            SPUtil.putString(LoginByPassActivity.this, "USER_NICKNAME", userInfo.getUserinfo().getUser_nickname());//用户昵称

                            if (userInfo.getDep() != null) {
                                SPUtil.putString(LoginByPassActivity.this, "USER_DEPID", userInfo.getDep().get_ids());//所在部门
                                SPUtil.putString(LoginByPassActivity.this, "USER_DEPNAME", userInfo.getDep().getName());//所在部门
                                SPUtil.putString(LoginByPassActivity.this, "PARENT_ID", userInfo.getDep().getParent_id());//上级id
                                SPUtil.putString(LoginByPassActivity.this, "PARENT_IDS", userInfo.getDep().getParent_ids());
                            }
                            MyApplication.getInstance().setUserInfo(userInfo.getUserinfo());
                            // 登录成功，登录环信
                            loginEMService(userInfo.getUserinfo().get_ids(), userInfo.getUserinfo().getResult());
                            // 进入主页
                            Intent intent = new Intent(LoginByPassActivity.this, MainActivity.class);
                            intent.putExtra("userinfo", userInfo);
                            startActivity(intent);
                            finish();
                        } else {
                            // Any code other than 200 opens WXSetPhoneActivity with openid,
                            // nickname and headimgurl as extras, and leaves this screen open
                            // behind it.
                            Intent intent = new Intent(LoginByPassActivity.this, WXSetPhoneActivity.class);
                            intent.putExtra("openid", openId);
                            intent.putExtra("nickname", nickname);
                            intent.putExtra("headimgurl", headImgUrl);
                            startActivity(intent);
                            // This branch dismisses the dialog itself because the activity is not
                            // finished here.
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Uses the application context for the toast and logs the same message
                        // before closing the dialog.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        Log.w(TAG_WX_LOGIN, msg);
                        dismissLoadingDialog();
                    }
                }));
    }

    /**
     * 初始化手机号
     */
    private void initData() {
        // 获取传过来的手机号
        String phoneInitial = getIntent().getStringExtra("phone");

        // 判断传过来的手机号是否为空
        if (phoneInitial == null || phoneInitial.length() == 0) {
            // 加载最近一次登录的手机号
            List<LoginUser> users_initial = DataSupport.order("create_time desc").find(LoginUser.class);
            // Reached only when no non-empty "phone" extra was passed. The row with the latest
            // create_time fills the field; an empty table leaves it blank.
            if (users_initial.size() != 0) {
                editText_phone.setText(users_initial.get(0).getPhone());
                editText_phone.setSelection(TextUtils.isEmpty(editText_phone.getText()) ? 0 : editText_phone.length());
            }
        } else {
            // A passed number is used as given, without stripping spaces; the login click removes
            // them later.
            editText_phone.setText(phoneInitial);
            editText_phone.setSelection(TextUtils.isEmpty(editText_phone.getText()) ? 0 : editText_phone.length());
        }
    }

    /**
     * Registers keyboard show and hide callbacks for this activity. The show callback reads the
     * password field's hasFoucs flag and the hide callback does nothing, so no view changes with
     * the keyboard.
     */
    private void bindSoftKeyBoardListener() {
        //设置软键盘的监听
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

                boolean hasFoucs = editText_password.hasFoucs;
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });
    }

}
