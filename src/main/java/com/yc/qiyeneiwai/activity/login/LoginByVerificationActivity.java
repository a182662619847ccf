/*
 * Runs a login screen that signs a user in either by phone number and SMS code or by WeChat
 * authorization, and suggests phone numbers saved in the local database. Asking for a code
 * disables the send button and starts a countdown. The countdown's remaining seconds and start
 * time live in static MyApplication fields, so a screen opened again later can pick it up. A
 * successful server login caches the returned user, company and department fields through SPUtil,
 * starts the EMClient chat login and opens MainActivity with the response. The WeChat path runs in
 * a fixed order: handleIntent takes the auth response, getAccessToken trades the code for a token
 * and openid, getUserInfo fetches the profile, and loginByWX posts that profile to the server.
 */
package com.yc.qiyeneiwai.activity.login;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dd.ShadowLayout;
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
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.LoginUser;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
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

public class LoginByVerificationActivity extends ExpandBaseAcivity implements View.OnClickListener {


    private ClearEditText editText_phone;
    private ClearEditText editText_code;
    private Button button_next;
    private TextView textView_password;
    private TextView textView_register;
    private Button button_verification;
    private TextView textView_forget;
    private ImageView imageView_wx;

    private String code;

    /**
     * Log tag for the WeChat steps. Its value is the simple class name,
     * LoginByVerificationActivity.
     */
    private String TAG_WX_LOGIN = LoginByVerificationActivity.class.getSimpleName();

    private RecyclerView mRecyclerview;
    private LinearLayoutManager linearLayoutManager;
    private LoginPhoneRecyclerAdapter loginPhoneAdapter;
    /**
     * Holds the latest result of the phone-suggestion query in the watcher. The close-icon handler
     * removes entries from this same list, so the two must stay in step. It stays null until the
     * phone text first changes.
     */
    private List<LoginUser> users;

    /**
     * Wraps the suggestion list. It starts hidden and is hidden again when the phone text is empty
     * or matches nothing, when a suggestion is picked, and on any focus change of the code field.
     */
    private ShadowLayout shadowLayout;
    private LinearLayout mScrollView;

    /**
     * Ticks once a second for up to 70 s, but the number shown comes from MyApplication.second_v,
     * not from millisUntilFinished. Starting from 60, the ticks show 60 down to 1, and the tick
     * that finds 0 resets the button and cancels the timer. That is 61 ticks, the first one at
     * start, spanning about 60 s, so the cancel always comes before the 70 s end.
     */
    private CountDownTimer timer = new CountDownTimer(70 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            // Zero means the count has run out. The button regains its clickable state, enabled
            // colours and label, and the timer stops.
            if (MyApplication.second_v == 0){
                button_verification.setClickable(true);
                button_verification.setTextColor(getResources().getColor(R.color.textColor_button));
                button_verification.setBackgroundResource(R.drawable.background_button_verification_on);
                button_verification.setText("获取验证码");
                timer.cancel();
            }else {
                button_verification.setText(String.valueOf(MyApplication.second_v));
            }
            // This also runs on the reset tick, which leaves second_v at -1. sendVerification's <=
            // 0 check treats that the same as zero.
            MyApplication.second_v--;
        }
        @Override
        public void onFinish() {

        }
    };

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_login_by_verificationtwo);

        hideTitle();

        editText_phone = (ClearEditText) findViewById(R.id.editText_phone);
        editText_code = (ClearEditText) findViewById(R.id.editText_code);
        textView_password = (TextView) findViewById(R.id.textView_password);
        textView_register = (TextView) findViewById(R.id.textView_register);
        button_next = (Button) findViewById(R.id.button_next);
        button_verification = (Button) findViewById(R.id.button_verification);
        textView_forget = (TextView) findViewById(R.id.textView_forget);
        imageView_wx = (ImageView) findViewById(R.id.imageView_wx);
        shadowLayout = (ShadowLayout)findViewById(R.id.shadowLayout);
        mRecyclerview = (RecyclerView)findViewById(R.id.login_phone_list);
        mScrollView = (LinearLayout)findViewById(R.id.mScrollView);
        // Every clickable view routes into onClick, which tells them apart by view id.
        button_next.setOnClickListener(this);
        textView_password.setOnClickListener(this);
        textView_register.setOnClickListener(this);
        button_verification.setOnClickListener(this);
        textView_forget.setOnClickListener(this);
        imageView_wx.setOnClickListener(this);
        // The suggestion dropdown starts hidden, and only the phone watcher can show it.
        shadowLayout.setVisibility(View.GONE);

        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecyclerview.setLayoutManager(linearLayoutManager);
        loginPhoneAdapter = new LoginPhoneRecyclerAdapter(this);
        mRecyclerview.setAdapter(loginPhoneAdapter);
        loginPhoneAdapter.bindToRecyclerView(mRecyclerview);

        // initData runs before addListener attaches the phone watcher. Because of that order,
        // filling in the newest saved number here neither runs the query nor opens the suggestion
        // list.
        initData();
        addListener();
        bindSoftKeyBoardListener();
        // Resume a running countdown if the code was requested within the last five minutes
        if(MyApplication.second_v > 0 && (System.currentTimeMillis() - MyApplication.timeout_v <= 5 * 60 * 1000)) {
            // Disables the button before restarting the timer, and the first tick shows the stored
            // remaining seconds. For example, a second_v of 25 left when the previous screen was
            // destroyed, with the request sent under 300000 ms (5 × 60 × 1000) ago, resumes at 25.
            // Time spent with no screen open is not counted.
            button_verification.setClickable(false);
            button_verification.setTextColor(getResources().getColor(R.color.textColor_hint));
            button_verification.setBackgroundResource(R.drawable.background_button_verification_off);
            timer.start();
        }else {
            // The timestamp and the seconds are cleared only when no countdown is resumed, so
            // the next code counts down from 60.
            MyApplication.timeout_v = 0l;
            MyApplication.second_v = 0;
        }
    }

    @Override
    public void onClick(View v) {
        // saved numbers come back spaced ("123 4567 8901", EbaseActivity.saveUser)
        String phone = null;
        // phone is filled only by the two cases that send it.
        switch (v.getId()) {
            case R.id.button_verification:
                // Spaces are stripped before the empty check, so a field holding only spaces
                // counts as empty.
                phone = editText_phone.getText().toString().replaceAll(" ", "");
                if (TextUtils.isEmpty(phone)){
                    showToastShort("手机号不能为空");
                }else {
                    // A non-empty number that RegularUtils.isPhone rejects gets no toast and
                    // leaves the button clickable.
                    if (RegularUtils.isPhone(phone)){
                        sendVerification(phone);
                        // The button is made unclickable at once, before any response, so further
                        // taps send nothing while the request is pending. sendVerification makes
                        // it clickable again if the request fails.
                        button_verification.setClickable(false);
                    }
                }
                break;
            case R.id.button_next:
                // Only the phone has its spaces removed; the code is sent exactly as typed.
                phone = editText_phone.getText().toString().replaceAll(" ", "");
                String code = editText_code.getText().toString();
                if (TextUtils.isEmpty(phone)){
                    Toast.makeText(this,"手机号不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(code)){
                    Toast.makeText(this,"验证码不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                login(phone,code);
                break;
            case R.id.textView_password:
                startActivity(new Intent(this, LoginByPassActivity.class));
                // finish closes this screen, so the password login replaces it instead of stacking
                // on top. The register and forget-password screens open above it and keep it
                // underneath.
                finish();
                break;
            case R.id.textView_register:
                startActivity(new Intent(this, RegisterFristActivity.class));
                break;
            case R.id.textView_forget:
                startActivity(new Intent(this, ForgetFirstActivity.class));
                break;
            case R.id.imageView_wx:
                loginByWX();
                break;
            default:
                break;
        }
    }

    public  Boolean res = false;

    /**
     * 登录环信, as EbaseActivity.loginEMService: the login runs in the background, so this only
     * reports that it was started and a 200 response always takes the success branch in login.
     */
    public Boolean loginEMService(final String userId,
                                                   final String hxPassword) {
        // EMClient.login returns at once and reports through this callback later. The return value
        // below does not wait for it.
        EMClient.getInstance().login(userId, hxPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                // If loading conversations throws, the return skips the nickname update that
                // follows.
                try {
                    EMClient.getInstance().chatManager().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // The nickname is read from SPUtil when the callback runs, not taken from the
                // server response.
                EMClient.getInstance().updateCurrentUserNick(SPUtil.getString(LoginByVerificationActivity.this, "USER_NICKNAME", ""));
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        return true;
    }

    /**
     * Sends the phone and code to the server. The response passes through BaseFunc and
     * RxSchedulers.io_main before reaching _onNext, and request failures reach _onError as a
     * message string.
     */
    private void login(final String phone, final String code) {
        addSubscribe(HttpHelper.createApi().loginByCode(phone, code, "com.yc.changxiubao")
                .map(new BaseFunc<UserInfo>())
                .compose(RxSchedulers.<UserInfo>io_main())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void _onNext(UserInfo obj) {
                        // A null response ends the login silently, with no toast.
                        if (obj == null){
                            return;
                        }

                        // Any res_code other than 200 shows the server's message and keeps the
                        // user on this screen.
                        if (obj.getRes_code() == 200) {

                            if(!loginEMService(obj.getUserinfo().get_ids(), obj.getUserinfo().getResult())){
                                Toast.makeText(LoginByVerificationActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(LoginByVerificationActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
                                // 缓存登录信息
                                SPUtil.putString(LoginByVerificationActivity.this, "USER_ID", obj.getUserinfo().get_ids());
                                SPUtil.putString(LoginByVerificationActivity.this, "USER_HXPWD", obj.getUserinfo().getResult());
                                SPUtil.putString(LoginByVerificationActivity.this, "USER_PHOPNE", obj.getUserinfo().getUser_phone());
                                // An empty photo leaves any USER_PHOTO stored earlier unchanged.
                                if(!TextUtils.isEmpty(obj.getUserinfo().getUser_photo())) {
                                    SPUtil.putString(LoginByVerificationActivity.this, "USER_PHOTO", obj.getUserinfo().getUser_photo());
                                }
                                // Company and department keys are written only when those objects
                                // are present in the response. When they are absent, earlier
                                // values stay as stored.
                                if (obj.getCompanyinfo()!=null) {
                                    SPUtil.putString(LoginByVerificationActivity.this, "USER_COMPANYNAME", obj.getCompanyinfo().getCompany_name());
                                }


                                SPUtil.putString(LoginByVerificationActivity.this, "USER_NICKNAME", obj.getUserinfo().getUser_nickname());
                                if (obj.getCompanyinfo()!=null) {
                                    SPUtil.putString(LoginByVerificationActivity.this, "COMPANY_ID", obj.getCompanyinfo().get_ids());
                                }

                                SPUtil.putBoolean(LoginByVerificationActivity.this, "IS_LOGIN", true);

                                if (obj.getDep()!=null) {
                                    SPUtil.putString(LoginByVerificationActivity.this, "USER_DEPID",obj.getDep().get_ids());
                                    SPUtil.putString(LoginByVerificationActivity.this, "USER_DEPNAME",obj.getDep().getName());
                                    SPUtil.putString(LoginByVerificationActivity.this, "PARENT_ID",obj.getDep().getParent_id());
                                    SPUtil.putString(LoginByVerificationActivity.this, "PARENT_IDS",obj.getDep().getParent_ids());
                                }

                                // The same UserInfo goes to MyApplication and, below, into the
                                // "userinfo" Intent extra, so MainActivity can read it from either
                                // place.
                                MyApplication.getInstance().setUserInfo(obj.getUserinfo());
                                Intent intent = new Intent(LoginByVerificationActivity.this, MainActivity.class);
                                intent.putExtra("userinfo",obj);
                                startActivity(intent);
                                // finish removes this screen once MainActivity is started, so Back
                                // does not return to the login.
                                finish();

                            }
                        } else {
                            showToastShort(obj.getMessage());
                        }

                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort(msg);
                    }
                }));
    }

    /**
     * Requests an SMS code for an already validated phone; onClick has already made the button
     * unclickable.
     */
    private void sendVerification(String phone) {
        addSubscribe(HttpHelper.createApi()
                .getLoginCode(phone, "com.yc.changxiubao")
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        if (entity == null) {
                            return;
                        }

                        // res_code 200 greys the button, stamps the send time and starts the
                        // countdown. Any other code makes the button clickable again and shows the
                        // server's message.
                        if (entity.res_code == 200) {
                            showToastShort(entity.message);
                            button_verification.setTextColor(getResources().getColor(R.color.textColor_hint));
                            button_verification.setBackgroundResource(R.drawable.background_button_verification_off);
                            // initView compares this timestamp with its five-minute window when
                            // the screen is opened again.
                            MyApplication.timeout_v = System.currentTimeMillis();
                            // Only a finished count (0, or the -1 left by the reset tick) restarts
                            // at 60. A positive count left over is kept, and start() runs the
                            // CountDownTimer again from the beginning while displaying that count.
                            if(MyApplication.second_v <= 0) {
                                MyApplication.second_v = 60;
                            }
                            timer.start();
                        } else {
                            button_verification.setClickable(true);
                            showToastShort(entity.message);
                        }

                    }

                    @Override
                    public void _onError(String msg) {
                        // Request failures also make the button clickable again, so the user can
                        // ask for a code once more.
                        button_verification.setClickable(true);
                        showToastShort(msg);
                        Toast.makeText(LoginByVerificationActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Stops with a toast when the WeChat app is not installed. Otherwise it sends a SendAuth
     * request for the snsapi_userinfo scope. sendReq returns without a result; the answer arrives
     * later as a BaseResp, which handleIntent takes.
     */
    private void loginByWX() {
        if (!MyApplication.getWxApi().isWXAppInstalled()) {
            showToastShort("您还未安装微信客户端");
            dismissLoadingDialog();
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state string travels with the request, and WeChat returns it unchanged in the
        // response.
        req.state = "WX_LOGIN_FROM_VERIFICATION";

        MyApplication.getWxApi().sendReq(req);
    }

    /**
     * Denied or cancelled auth, and any unknown error code, show a toast and log errStr. Only
     * ERR_OK continues, and it casts to SendAuth.Resp because that is the response type for a
     * SendAuth request.
     */
    public void handleIntent(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                showToastShort("授权失败");
                Log.w(TAG_WX_LOGIN, baseResp.errStr);
                dismissLoadingDialog();
                break;
            case BaseResp.ErrCode.ERR_OK:
                SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                String authCode = resp.code;
                getAccessToken(authCode);
                break;
            default:
                showToastShort("未知错误");
                Log.w(TAG_WX_LOGIN, baseResp.errStr);
                dismissLoadingDialog();
                break;
        }
    }

    /**
     * Exchanges the one-time auth code for an access token and openid at WeChat's token endpoint,
     * using grant_type authorization_code.
     */
    private void getAccessToken(String authCode) {
        addSubscribe(HttpHelper.createApiForWX().getAccessToken(
                "YOUR_WX_APP_ID",
                "YOUR_WX_APP_SECRET",
                authCode,
                "authorization_code")
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, JSONObject>() {
                    @Override
                    public JSONObject call(ResponseBody responseBody) {
                        JSONObject jsonObject;

                        try {
                            // Reading the whole body runs on the io scheduler, because
                            // subscribeOn(io) covers this map and observeOn(main) only comes after
                            // it.
                            jsonObject = new JSONObject(responseBody.string());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A body that is not JSON becomes an empty object. onNext then finds
                            // both fields empty and takes the failure branch, so onError is not
                            // reached.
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
                        showToastShort("授权失败");
                        Toast.makeText(getApplicationContext(),"授权失败",Toast.LENGTH_SHORT).show();
                        Log.w(TAG_WX_LOGIN, e.getMessage());
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // optString returns an empty string for a missing key, so a missing field
                        // and an empty one are treated alike.
                        String accessToken = jsonObject.optString("access_token");
                        String openId = jsonObject.optString("openid");
                        // Both values are needed for the profile request. WeChat error replies
                        // carry errmsg instead, and that is what gets logged.
                        if (!accessToken.isEmpty() && !openId.isEmpty()) {
                            getUserInfo(accessToken, openId);
                        } else {
                            showToastShort("授权失败");
                            Log.w(TAG_WX_LOGIN, jsonObject.optString("errmsg"));
                            dismissLoadingDialog();
                        }
                    }
                }));
    }

    /**
     * Fetches the WeChat profile for the token and openid. The body is parsed the same way as in
     * getAccessToken, with an unreadable body again becoming an empty object.
     */
    private void getUserInfo(String accessToken, String openId) {
        addSubscribe(HttpHelper.createApiForWX().getWXUserInfo(accessToken, openId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, JSONObject>() {
                    @Override
                    public JSONObject call(ResponseBody responseBody) {
                        JSONObject jsonObject;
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
                        showToastShort("授权失败");
                        Log.w(TAG_WX_LOGIN, e.getMessage());
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        final String openid = jsonObject.optString("openid");
                        final String nickname = jsonObject.optString("nickname");
                        final String headimgurl = jsonObject.optString("headimgurl");
                        // All three fields must be non-empty. For example, a profile with an empty
                        // headimgurl stops here with the failure toast, and nothing is sent to the
                        // server.
                        if (!openid.isEmpty() && !nickname.isEmpty() && !headimgurl.isEmpty()) {
                            loginByWX(openid, nickname, headimgurl);
                        } else {
                            showToastShort("授权失败");
                            Log.w(TAG_WX_LOGIN, jsonObject.optString("errmsg"));
                            dismissLoadingDialog();
                        }
                    }
                }));
    }

    /**
     * Posts the WeChat identity to the server. Code 200 logs in much as login() does; any other
     * code sends the user to WXSetPhoneActivity to bind a phone.
     */
    private void loginByWX(final String openid, final String nickname, final String headimgurl) {
        addSubscribe(HttpHelper.createApi()
                .loginByWX(openid,nickname,headimgurl)
                .map(new BaseFunc<UserInfo>())
                .compose(RxSchedulers.<UserInfo>io_main())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void _onNext(UserInfo obj) {
                        if (obj.getRes_code() == 200) {
                            SPUtil.putString(LoginByVerificationActivity.this, "USER_ID", obj.getUserinfo().get_ids());
                            SPUtil.putString(LoginByVerificationActivity.this, "USER_HXPWD", obj.getUserinfo().getResult());
                            SPUtil.putString(LoginByVerificationActivity.this, "USER_PHOPNE", obj.getUserinfo().getUser_phone());
                            // Unlike the code login, this path also stores the openid and a
                            // login_type of "wx".
                            SPUtil.putString(LoginByVerificationActivity.this, "wx_openid", openid);
                            SPUtil.putString(LoginByVerificationActivity.this, "login_type", "wx");

                            if(!TextUtils.isEmpty(obj.getUserinfo().getUser_photo())) {
                                SPUtil.putString(LoginByVerificationActivity.this, "USER_PHOTO", obj.getUserinfo().getUser_photo());
                            }
                            if (obj.getCompanyinfo()!=null) {
                                SPUtil.putString(LoginByVerificationActivity.this, "COMPANY_ID", obj.getCompanyinfo().get_ids());
                                SPUtil.putString(LoginByVerificationActivity.this, "USER_COMPANYNAME", obj.getCompanyinfo().getCompany_name());
                            }

                            SPUtil.putBoolean(LoginByVerificationActivity.this, "IS_LOGIN", true);
                            SPUtil.putString(LoginByVerificationActivity.this, "USER_NICKNAME", obj.getUserinfo().getUser_nickname());

                            if (obj.getDep()!=null) {
                                SPUtil.putString(LoginByVerificationActivity.this, "USER_DEPID",obj.getDep().get_ids());
                                SPUtil.putString(LoginByVerificationActivity.this, "USER_DEPNAME",obj.getDep().getName());
                                SPUtil.putString(LoginByVerificationActivity.this, "PARENT_ID",obj.getDep().getParent_id());
                                SPUtil.putString(LoginByVerificationActivity.this, "PARENT_IDS",obj.getDep().getParent_ids());
                            }
                            MyApplication.getInstance().setUserInfo(obj.getUserinfo());
                            // 登录环信, as the code login above and the other WeChat logins do
                            loginEMService(obj.getUserinfo().get_ids(), obj.getUserinfo().getResult());

                            Intent intent = new Intent(LoginByVerificationActivity.this, MainActivity.class);
                            intent.putExtra("userinfo", obj);
                            startActivity(intent);
                            finish();
                        } else {
                            // 跳转绑定手机页面
                            Intent intent = new Intent(LoginByVerificationActivity.this, WXSetPhoneActivity.class);
                            // The three WeChat values are passed to WXSetPhoneActivity. finish is
                            // not called, so this screen stays underneath it.
                            intent.putExtra("openid", openid);
                            intent.putExtra("nickname", nickname);
                            intent.putExtra("headimgurl", headimgurl);
                            startActivity(intent);
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                        Log.w(TAG_WX_LOGIN, message);
                        dismissLoadingDialog();
                    }
                }));
    }


    /**
     * Wires up the phone watcher, the clicks inside suggestion rows, and the code field's focus
     * handling.
     */
    private void addListener() {
        editText_phone.addTextChangedListener(watcher);
        loginPhoneAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    case R.id.close_icon:
                        // position indexes users, the list the watcher last handed to the adapter.
                        if(users.size()!=0){
                            users.remove(position);
                        }
                        loginPhoneAdapter.notifyDataSetChanged();
                        // The row view's tag is used as the phone value. deleteAll removes every
                        // LoginUser with that phone from the database, not only the row shown.
                        DataSupport.deleteAll(LoginUser.class,"phone = ? ",(String)view.getTag());
                        break;
                    case R.id.phone_txt:
                        TextView textView = (TextView)view;
                        // setText fires the watcher, which can show the list again. That is why
                        // the list is hidden after the text is set, not before.
                        editText_phone.setText(textView.getText().toString());
                        shadowLayout.setVisibility(View.GONE);
                        // Places the cursor after the chosen number, or at 0 when the text is
                        // empty.
                        editText_phone.setSelection(!TextUtils.isEmpty(editText_phone.getText()) ? editText_phone.length() : 0);
                        break;
                }
            }
        });

        editText_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFoucs) {
                shadowLayout.setVisibility(View.GONE);
                // Copies the focus state into ClearEditText's hasFoucs field, which the keyboard
                // listener reads.
                editText_code.hasFoucs = hasFoucs;
                if (hasFoucs) {
                    // While focused, the clear icon shows only when there is text; losing focus
                    // always hides it.
                    editText_code.setClearIconVisible(editText_code.getText().length() > 0);
                    // Scrolls the container to the code field's Y plus 5 px. For example, a field
                    // at y = 400 gives scrollTo(0, 405).
                    mScrollView.scrollTo(0, (int)(editText_code.getY()) + 5);
                } else {
                    editText_code.setClearIconVisible(false);
                }
            }
        });
    }

    /**
     * Watches the phone field; only onTextChanged does any work.
     */
    private TextWatcher watcher = (new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The LitePal query returns phones containing the typed text anywhere, newest
            // create_time first, at most 5. For example, typing "138" can list up to five saved
            // numbers with 138 in any position.
            users = LoginUser.where("phone like ? ", "%" + s.toString() + "%").offset(0).limit(5).order("create_time desc").find(LoginUser.class);
            // Empty text hides the list, even though the pattern "%%" would match every saved
            // phone.
            if(users.size() == 0 || s.length() == 0){
                shadowLayout.setVisibility(View.GONE);
            }else{
                shadowLayout.setVisibility(View.VISIBLE);
                loginPhoneAdapter.setNewData(users);
                loginPhoneAdapter.notifyDataSetChanged();//重新删除要重新刷新一下加载
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });

    private void initData() {

        // Loads every saved LoginUser, newest first, just to take the first one.
        List<LoginUser> list = LoginUser.order("create_time desc").find(LoginUser.class);
        if(list.size()!=0){
            // Fills the phone field with the most recently created saved number and puts the
            // cursor at its end. With no saved users, the field is left as it is.
            editText_phone.setText(list.get(0).getPhone());
            editText_phone.setSelection(!TextUtils.isEmpty(editText_phone.getText()) ? editText_phone.length() : 0);
        }
    }

    /**
     * Registers keyboard show and hide callbacks through SoftKeyBoardListener. The show callback
     * only reads the code field's focus flag into a local variable.
     */
    private void bindSoftKeyBoardListener() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                boolean hasFoucs = editText_code.hasFoucs;
            }

            @Override
            public void keyBoardHide(int height) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the ticks from touching this destroyed screen's button.
        // MyApplication.second_v keeps its value, and a new screen resumes from it within the
        // five-minute window.
        timer.cancel();
    }
}
