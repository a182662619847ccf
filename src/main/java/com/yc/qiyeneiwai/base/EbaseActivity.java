/*
 * Activity base that splits initView into four subclass hooks run in a fixed order:
 * loadViewLayout, findViewById, processLogic, setListener. It also performs auto login. BaseFunc
 * unwraps the server reply, and on res_code 200 the phone is stored in the LitePal LoginUser table
 * and the account, company and department fields go into SPUtil preferences. The user is then set
 * on MyApplication, the Hyphenate IM login starts and autoLoginSuccess is called. Any other code
 * only shows a short toast.
 */
package com.yc.qiyeneiwai.base;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.bean.LoginUser;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;

import org.litepal.crud.DataSupport;

import java.util.List;

public abstract class EbaseActivity extends ExpandBaseAcivity implements View.OnClickListener {
    protected Activity ebaseActivity = this;


    //根据布局文件id，加载布局
    protected abstract void loadViewLayout();
    //为查找到的控件绑定事件
    protected abstract void setListener();
    //查找控件 通过查找到的控件做一些初始化操作
    protected abstract void findViewById();
    @Override
    protected void initView() {
        // The layout loads first so findViewById can locate widgets; listeners are bound last,
        // after processLogic has set up state.
        loadViewLayout();
        findViewById();
        processLogic();
        setListener();
    }
    protected abstract void processLogic();

    @Override
    public abstract void onClick(View view);

    /**
     * 登陆IM 用于登陆完成后
     * @param userName
     * @param userPassword
     */
    public void loginEMService(String userName, String userPassword) {
        // Runs asynchronously; only onSuccess does any work.
        EMClient.getInstance().login(userName, userPassword, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Conversations are loaded only after a successful login; if loading throws, the
                // nickname update below is skipped.
                try {
                    //登录成功后才能进行其他涉及会话或消息的操作
                    EMClient.getInstance().chatManager().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                //  更新当前用户的nickname 此方法的作用是在ios离线推送时能够显示用户nick
                EMClient.getInstance().updateCurrentUserNick(
                        SPUtil.getString(activity, "USER_NICKNAME", ""));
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
     * 自动登录
     */

    protected void autoLogin(String phone, String password, String type, String from){
        // Registered through addSubscribe; BaseFunc turns a non-zero errcode into ServerException
        // before anything reaches _onNext.
        addSubscribe(HttpHelper.createApi().autoLogin(phone,password,type,from,"com.yc.changxiubao")

                .map(new BaseFunc<UserInfo>())
                .compose(RxSchedulers.<UserInfo>io_main())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void _onNext(UserInfo userInfo) {
                        // A null payload ends handling with no toast.
                        if(userInfo == null) {
                            return;
                        }
                        // res_code is a separate status inside the payload, checked after BaseFunc
                        // has already accepted errcode 0.
                        if (userInfo.getRes_code() == 200) {
                            //保存账号
                            saveUser(userInfo.getUserinfo().getUser_phone());
                            // 登录成功 保存数据
                            SPUtil.putString(ebaseActivity, "USER_ID", userInfo.getUserinfo().get_ids());
                            SPUtil.putString(ebaseActivity, "USER_HXPWD", userInfo.getUserinfo().getResult());
                            SPUtil.putString(ebaseActivity, "USER_PHOPNE", userInfo.getUserinfo().getUser_phone());
                            // Photo is stored only when non-empty, so any previously saved photo
                            // is otherwise kept.
                            if(!TextUtils.isEmpty( userInfo.getUserinfo().getUser_photo())){
                                SPUtil.putString(ebaseActivity, "USER_PHOTO",  userInfo.getUserinfo().getUser_photo());
                            }
                            // Company and department blocks may be null; their keys are then left
                            // untouched.
                            if(userInfo.getCompanyinfo() != null) {
                                SPUtil.putString(ebaseActivity, "COMPANY_ID", userInfo.getCompanyinfo().get_ids());
                                SPUtil.putString(ebaseActivity, "USER_COMPANYNAME", userInfo.getCompanyinfo().getCompany_name());
                                SPUtil.putString(ebaseActivity, "USER_COMPANYNAME_LOGO", userInfo.getCompanyinfo().getCompany_logo());
                            }
                            SPUtil.putBoolean(ebaseActivity, "IS_LOGIN", true);
                            SPUtil.putString(ebaseActivity, "USER_NICKNAME", userInfo.getUserinfo().getUser_nickname());
                            if(userInfo.getDep() != null) {
                                SPUtil.putString(ebaseActivity, "USER_DEPID", userInfo.getDep().get_ids());
                                SPUtil.putString(ebaseActivity, "USER_DEPNAME", userInfo.getDep().getName());
                                SPUtil.putString(ebaseActivity, "PARENT_ID", userInfo.getDep().getParent_id());
                                SPUtil.putString(ebaseActivity, "PARENT_IDS", userInfo.getDep().getParent_ids());
                            }
                            // Sets the user on the application before the IM login and the
                            // autoLoginSuccess hook run.
                            MyApplication.getInstance().setUserInfo(userInfo.getUserinfo());
                            // 环信登陆
                            loginEMService(userInfo.getUserinfo().get_ids(), userInfo.getUserinfo().getResult());
                            // Called right after starting the IM login, without waiting for its
                            // callback.
                            autoLoginSuccess(userInfo);
                        }else {
                            showToastShort("获取用户信息失败");
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                    }
                })
        );
    }

    /**
     * 自动登录成功以后执行的接口
     * @param userInfo
     */
    protected  void autoLoginSuccess(UserInfo userInfo){

    }

    /**
     * 保存账号
     */
    protected void saveUser(String phone){
        //号码分隔
        String s1 = phone.substring(0, 3);
        // phone needs at least 11 characters or substring throws StringIndexOutOfBoundsException;
        // for example 13812345678 becomes "138 1234 5678".
        String s2 = phone.substring(3, 7);
        String s3 = phone.substring(7, 11);
        String ph = s1 + " " + s2 + " " + s3;

        LoginUser user = new LoginUser();
        user.setPhone(ph);
        user.setCreate_time(System.currentTimeMillis());

        //查询数据库
        List<LoginUser> l = LoginUser.where("phone = ?", ph).find(LoginUser.class);
        // Existing rows with the same formatted phone are deleted before saving, so repeated
        // logins leave one row carrying the latest create_time.
        if(l.size() <= 0){
            user.save();
        }else {
            DataSupport.deleteAll(LoginUser.class, "phone = ? ", ph);
            user.save();
        }
    }

    /**
     * 获取textview的string字符串
     * @param tView
     * @return
     */
    protected String getTextViewString(TextView tView){
        return tView.getText().toString();
    }

    /**
     * 获取EditView的string字符串
     * @param eView
     * @return
     */
    protected String getEditViewString(ClearEditText eView){
        return eView.getText().toString();
    }
}
