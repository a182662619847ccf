/*
 * Password-entry screen with two modes, chosen by the "method" intent extra: 1 logs in with phone
 * and password, and 4 sets a new password using the phone and code passed from the previous
 * screen. The text watcher enables the next button only while the password fits that mode's rule.
 * Clicks on the button go through checkPwd, which also checks the image verification code once
 * fail_count reaches 2. A successful login writes the returned user, company and department fields
 * through SPUtil, closes the earlier login screens and either notifies an existing MainActivity
 * over EventBus or starts one. A failed login uses the server's fail count to show remaining
 * attempts, reveal the image code, or start a lockout countdown that onDestroy cancels.
 */
package com.yc.qiyeneiwai.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.MessageEvent;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.CodeUtils;
import com.yc.qiyeneiwai.util.DateUtils;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.MD5Util;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.RegularUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.activity.ActivityManager;

import org.greenrobot.eventbus.EventBus;

/**
 * 输入密码（登录 与 忘记密码）
 */
public class PrintPwdActivity extends EbaseActivity {

    /**
     * hint_err is shared by validation errors, remaining-attempt notices and the password rule
     * hint; it starts unclickable and becomes clickable after the second and third failed logins.
     */
    private TextView wj_pwd,hint_err ,txt_time;//忘记 错误提示 计时
    private Button btn_next;
    private LinearLayout hint_code;//验证码
    private ImageView img_eye ,img_code; //密码 眼睛 
    private ClearEditText edit_pwd ,edit_v;//密码 验证码输入框
    /**
     * code comes from the intent and is sent unchanged by resetPwd; it is not the image code typed
     * into edit_v.
     */
    private String phone,code;//手机号 验证码
    /**
     * Defaults to 1 when the extra is absent; any value other than 1 or 4 takes the else branch in
     * the watcher and the format check, but sends no request from checkPwd.
     */
    private int method;//1 密码登录 4 忘记密码
    /**
     * 是否显示密码了
     */
    private boolean eye_state = false;
    
    /**
     * Created lazily in createCode; getCode reads from it, so createCode must have run before
     * getCode is called.
     */
    private CodeUtils codeUtils; //验证码工具
    /**
     * Copied from the server after each failed login; only the exact value 2 makes checkPwd demand
     * the image code, so at 3 it is no longer checked.
     */
    private int fail_count;//登录失败次数, 为2时需填写验证码
    /**
     * Holds at most one lockout countdown; getTime cancels any earlier one before replacing it.
     */
    private CountDownTimer countDownTimer;//登录机会用完后的倒计时

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_print_pwd);
        // findViewById and the text watcher branch on method, so these extras must be read before
        // either runs.
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        method = getIntent().getIntExtra("method",1 );
    }
    
    @Override
    protected void findViewById() {
        btn_next = (Button)findViewById(R.id.btn_next);
        edit_pwd = (ClearEditText)findViewById(R.id.edit_pwd);
        edit_v = (ClearEditText)findViewById(R.id.edit_v);
        img_eye = (ImageView)findViewById(R.id.img_eye);
        hint_err = (TextView) findViewById(R.id.hint_err);
        hint_code = (LinearLayout) findViewById(R.id.hint_code);
        img_code = (ImageView) findViewById(R.id.img_code);
        txt_time = (TextView) findViewById(R.id.txt_time);
        // The button stays unclickable with the grey background until the text watcher accepts a
        // password.
        hint_err.setClickable(false);
        btn_next.setClickable(false); //默认不能点
        wj_pwd = (TextView) findViewById(R.id.wj_pwd);
        btn_next.setBackgroundResource(R.drawable.background_button_next);
        
        // In mode 1 the forgot-password link is shown; in mode 4 the password rule is shown in
        // blue as guidance rather than as an error.
        if (method == 1) {
            //默认 登录
            wj_pwd.setVisibility(View.VISIBLE);
        }else if (method == 4) {
            //忘记密码 
            hint_err.setTextColor(getResources().getColor(R.color.bg_blue));
            hint_err.setText(getString(R.string.pwd_hint));
        }
        KeyBordUtil.showSoftInputFromWindow(this, edit_pwd);
    }
    
    
    

    @Override
    protected void setListener() {
        edit_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Login mode checks only the length, 6 to 20 inclusive: 5 characters disable the
                // button and 6 enable it.
                if (method == 1) {
                    //默认 登录
                    if (s.length()>=6 && s.length()<=20) {
                        btn_next.setClickable(true);
                        btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
                    }else{
                        btn_next.setClickable(false);
                        btn_next.setBackgroundResource(R.drawable.background_button_next);
                    }
                }else{
                    //忘记密码
                    if (RegularUtils.checkPassword(s.toString())) {
                        btn_next.setClickable(true);
                        btn_next.setBackgroundResource(R.drawable.bac_blue_commit);
                        hint_err.setTextColor(getResources().getColor(R.color.bg_blue));
                    }else {
                        //不能点
                        btn_next.setClickable(false);
                        btn_next.setBackgroundResource(R.drawable.background_button_next);
                        hint_err.setText(getString(R.string.pwd_hint));
                        hint_err.setVisibility(View.VISIBLE);
                        hint_err.setTextColor(getResources().getColor(R.color.txt_err));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                // The request is sent only when isFastClick returns true; otherwise the click is
                // dropped.
                if (!NoDoubleUtils.getInstance().isFastClick()) {return;}
                // edit_v's text is passed even while the code row is hidden; checkPwd ignores it
                // unless fail_count is 2.
                checkPwd(edit_pwd.getText().toString(),edit_v.getText().toString());
                break;
            case R.id.img_eye:
                clickEye();
                break;
            case R.id.img_code:
                createCode();//刷验证码
                break;
            case R.id.wj_pwd:
                // The forgot link reopens InputPhoneActivity in mode 4 and carries over the
                // current phone number.
                Intent intent = new Intent(this, InputPhoneActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("method", 4);//4 忘记密码
                startActivity(intent);
                break;
        }
    }

    /**
     * 点击眼睛
     */
    private void clickEye(){
        // eye_state tracks which transformation is active, so each tap flips between masked and
        // plain text.
        if (eye_state) {//true 显示密码
            eye_state = false;
            img_eye.setBackgroundResource(R.mipmap.close_eye);
            edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            eye_state = true;
            img_eye.setBackgroundResource(R.mipmap.open_eye);
            edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Moves the cursor back to the end after the transformation changes; an empty field gives
        // index 0.
        int index = TextUtils.isEmpty(edit_pwd.getText()) ? 0 : edit_pwd.length();
        edit_pwd.setSelection(index);
    }

    /**
     * 输入校验
     * @param p 密码
     * @param code_ 图形验证码
     */
    private void checkPwd(String p ,String code_){
        String txt = getString(R.string.pwd_hint);
        // Login mode skips the format check here, since the watcher's length rule already gates
        // the button.
        if (method == 1) {
            //校验 跳过

        }else{
            //忘记密码
            if (!RegularUtils.checkPassword(p)) {
                hint_err.setText(txt);
                hint_err.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Applies in both modes. The code must be non-empty, exactly 4 characters, and match the
        // last generated code ignoring case, so "ab12" matches "AB12".
        if (fail_count == 2) {
            //失败2次 验证码验证
            if (StringUtils.isEmpty(code_)) {
                hint_err.setText("请填写验证码");
                return;
            }
            if (code_.length()!=4) {
                hint_err.setText("请填写正确验证码");
                return;
            }
            if (!code_.equalsIgnoreCase(getCode())) {
                hint_err.setText("请填写正确验证码");
                return;
            }
        }
        if (method == 1) {
            login(phone,p);
        }else if (method == 4) {
            //忘记密码
            closeKeyboard();
            resetPwd(phone,p,code);
        }

    }

    /**
     * 登录按钮 请求,存储登录信息
     */
    private void login(String phone, String password) {
        // The password is sent as an MD5Util hash, never as plain text; resetPwd does the same.
        String pwd = MD5Util.md5(password);
        addSubscribe(HttpHelper.createApi().loginByPwd(phone, pwd, "com.yc.changxiubao")
                .map(new BaseFunc<UserInfo>())
                .compose(RxSchedulers.<UserInfo>io_main())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void _onNext(UserInfo bean) {
                        // A null result is ignored, with no message and no change to fail_count.
                        if (bean==null) {
                            return;
                        }

                        if (bean.getRes_code() == 200) {
                            //成功 存储, 登录环信
                            saveUser(bean.getUserinfo().getUser_phone());
                            // The value stored as USER_HXPWD comes from getResult and is also
                            // passed with the user id to loginEMService below.
                            SPUtil.putString(PrintPwdActivity.this, "USER_ID", bean.getUserinfo().get_ids());
                            SPUtil.putString(PrintPwdActivity.this, "USER_HXPWD", bean.getUserinfo().getResult());
                            SPUtil.putString(PrintPwdActivity.this, "USER_PHOPNE", bean.getUserinfo().getUser_phone());// 保存用户手机到本地
                            //照片
                            if (!TextUtils.isEmpty(bean.getUserinfo().getUser_photo())) {
                                SPUtil.putString(PrintPwdActivity.this, "USER_PHOTO", bean.getUserinfo().getUser_photo());// 保存用户头像到本地
                            }
                            // The company and department keys are written only when those objects
                            // are present; otherwise values from an earlier login stay stored.
                            if (bean.getCompanyinfo() != null) {
                                SPUtil.putString(PrintPwdActivity.this, "COMPANY_ID", bean.getCompanyinfo().get_ids());// 存企业ID
                                SPUtil.putString(PrintPwdActivity.this, "USER_COMPANYNAME", bean.getCompanyinfo().getCompany_name());// 存企业
                                SPUtil.putString(PrintPwdActivity.this, "USER_COMPANYNAME_LOGO", bean.getCompanyinfo().getCompany_logo());// 企业logo
                            }
                            SPUtil.putBoolean(PrintPwdActivity.this, "IS_LOGIN", true);// 保存登录状态到本地
                            SPUtil.putString(PrintPwdActivity.this, "USER_NICKNAME", bean.getUserinfo().getUser_nickname());// 保存用户昵称到本地
                            if (bean.getDep() != null) {
                                SPUtil.putString(PrintPwdActivity.this, "USER_DEPID", bean.getDep().get_ids());// 保存用户部门ids到本地
                                SPUtil.putString(PrintPwdActivity.this, "USER_DEPNAME", bean.getDep().getName());// 保存用户部门名称到本地
                                SPUtil.putString(PrintPwdActivity.this, "PARENT_ID", bean.getDep().getParent_id());
                                SPUtil.putString(PrintPwdActivity.this, "PARENT_IDS", bean.getDep().getParent_ids());
                            }
                            MyApplication.getInstance().setUserInfo(bean.getUserinfo());
                            //登录 环信
                            loginEMService(bean.getUserinfo().get_ids(),bean.getUserinfo().getResult());
                            //跳首页
                            ActivityManager.getInstance().finishActivity(LoginMethodActivity.class);
                            ActivityManager.getInstance().finishActivity(InputPhoneActivity.class);
                            Activity main = ActivityManager.getInstance().getActivity(MainActivity.class);
                            colseSoftInputMethod(edit_pwd);
                            // An existing MainActivity gets MessageEvent 65284 instead of a second
                            // instance.
                            if (main != null) {
                                //首页已存在 发消息通知
                                EventBus.getDefault().post(new MessageEvent(65284,null,null));
                            }else{
                                //首页不存在 启动首页
                                Intent intent2 = new Intent(PrintPwdActivity.this, MainActivity.class);
                                startActivity(intent2);
                            }
                            
                            finish();
                            
                        } else {
                            // Example: a count of 1 shows two attempts left. A count of 2 draws a
                            // new image code, shows the code row and shows one attempt left. A
                            // count of 3 hides the row and starts the countdown from getFail_time.
                            // The server message is toasted for every count except 3.
                            fail_count = bean.getFail_count();
                            //失败 按失败次数提示
                            if (bean.getFail_count() == 1) {
                                hint_err.setText("您还有2次登录机会");
                            }else if (bean.getFail_count() == 2) {
                                createCode();
                                hint_code.setVisibility(View.VISIBLE);
                                hint_err.setText("是否找回密码? 还有1次机会");
                                hint_err.setClickable(true);
                            }
                            if (bean.getFail_count()==3) {
                                hint_code.setVisibility(View.GONE);
                                hint_err.setText("登录机会已用完,建议找回密码");
                                hint_err.setClickable(true);
                                getTime(bean.getFail_time());
                            }else {
                                if (!StringUtils.isEmpty(bean.getMessage())) {
                                    showToastShort(bean.getMessage());
                                }
                            }
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Network errors show a generic toast and leave fail_count and the hints
                        // unchanged.
                        showToastShort("网络异常");
                    }
                }));
    }

    /**
     * 找回密码 请求
     */
    private void resetPwd(String phone, String password, String code) {
        String pwd = MD5Util.md5(password);
        // Sends the phone and intent code with the hashed new password; fail_count is still
        // checked before this call, but the server's reply never changes it.
        addSubscribe(HttpHelper.createApi().resetPwd(phone, code, pwd)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity bean) {
                        if (bean==null) {
                            return;
                        }

                        if (bean.res_code == 200) {
                            //成功 修改完密码
                            showToastShort("修改成功");
                            // On success startActivityForFinishAll is used to reach
                            // LoginMethodActivity; on failure the server message is toasted.
                            startActivityForFinishAll(LoginMethodActivity.class);
                            
                        } else {
                            showToastShort(bean.message);
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort("网络异常");
                    }
                }));
    }


    /**
     * 产生验证码
     */
    private void createCode(){
        // The instance is fetched once and then reused, so getCode reads from the same CodeUtils
        // that drew the current bitmap.
        if (codeUtils==null) {
            codeUtils = CodeUtils.getInstance(); 
        }
        Bitmap bitmap = codeUtils.createBitmap();
        img_code.setImageBitmap(bitmap);
    }

    /**
     * 获取验证码
     * @return
     */
    private String getCode(){
        // codeUtils is null until createCode runs, so this depends on that call having happened
        // first.
        return codeUtils.getCode();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops timer ticks from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void processLogic() {

    }
    
    /**
     * 登录机会用完后 15 分钟倒计时
     */
    private void getTime(long time){
        // Example: a fail time 5 minutes ago gives time2 = 300000, which is within 900000, so the
        // timer runs for 600000 ms. If more than 15 minutes have passed, nothing happens and the
        // caller's message stays.
        long new_time = System.currentTimeMillis();
        long time2 = new_time - time;
        final long time_tamp = 15*60*1000;
        if (time2<=time_tamp) {
            hint_err.setText(" 登录机会已用完，建议找回密码");
            hint_err.setTextColor(getResources().getColor(R.color.txt_999));
            // Cancelling the old timer keeps two countdowns from writing to the same views.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(time_tamp-time2, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // This zero branch performs the same reset as onFinish.
                    if (millisUntilFinished==0) {
                        hint_err.setText("");
                        txt_time.setText("");
                        btn_next.setClickable(true);
                        hint_err.setTextColor(getResources().getColor(R.color.txt_err));
                    }else{
                        // Shows the remaining time as minutes and seconds, such as 10:00, and
                        // keeps the button disabled on every tick.
                        txt_time.setText(DateUtils.getFormatDate(millisUntilFinished, "mm:ss"));
                        btn_next.setClickable(false);
                    }
                }

                @Override
                public void onFinish() {
                    //倒计时结束 恢复可登录
                    hint_err.setText("");
                    txt_time.setText("");
                    // Re-enables the button and restores the error colour so the next failure
                    // message looks like an error again.
                    btn_next.setClickable(true);
                    hint_err.setTextColor(getResources().getColor(R.color.txt_err));
                }
            };
            countDownTimer.start();
        }
     
        
    }

}
