/*
 * Holds app-wide state in static fields and exposes the Application instance, its context and a
 * lazily built WeChat API. onCreate stores the instance and context first, because getInstance,
 * getContext and getWxApi read them. It then sets up the LitePal database before the IM client is
 * started. The countdown and freeze fields are plain statics that screens read and write directly.
 */
package com.yc.qiyeneiwai;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.bean.db.Department;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.activity.ActivityManager;

import org.litepal.LitePal;

/**
 * Application: 全局状态(当前用户、当前企业、组织架构编辑状态、验证码倒计时)和微信API。
 */
public class MyApplication extends Application {

    /**
     * 微信开放平台的AppID, 与登录、分享处使用的相同
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static MyApplication instance;
    public static Context applicationContext;
    private static IWXAPI wxApi;

    /**
     * 当前企业
     */
    public static Company companyinfo = new Company();
    /**
     * 组织架构中当前所在的部门
     */
    public static Department departmentBean;
    /**
     * 组织架构编辑状态: 0 浏览, 其它为编辑(管理)中
     */
    public static int editStauts = 0;

    /**
     * 验证码倒计时剩余秒数: second 绑定/修改手机, second_v 登录, second_r 注册
     */
    public static int second;
    public static int second_v;
    public static int second_r;
    /**
     * 对应倒计时开始(发送验证码)的时间, 毫秒
     */
    public static long timeout;
    public static long timeout_v;
    public static long timeout_r;
    /**
     * 验证码输错冻结开始的时间和冻结剩余的毫秒数
     */
    public static long endtime;
    public static long endm;

    /**
     * 当前登录的用户
     */
    private Users userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so getInstance and getContext return non-null once
        // the application has been created.
        instance = this;
        applicationContext = getApplicationContext();
        // The database is set up before the IM init below, so code run from there can already use
        // LitePal.
        LitePal.initialize(this);
        // 从此开始记录打开的页面
        ActivityManager.getInstance();
        // 用户同意隐私协议之前不初始化第三方SDK; 首次同意在启动页完成初始化
        if (SPUtil.isSplashAgree(this)) {
            ApplicationUtils.getInstance().init(this);
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return applicationContext;
    }

    /**
     * Kept only in memory: it is null after every process start until setUserInfo is called.
     */
    public Users getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Users userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 微信API, 第一次使用时创建并注册到微信
     */
    public static IWXAPI getWxApi() {
        // Built from applicationContext, so this must not run before onCreate. The first call
        // creates and registers the API with WX_APP_ID; later calls reuse the same object.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(applicationContext, WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }
        return wxApi;
    }
}
