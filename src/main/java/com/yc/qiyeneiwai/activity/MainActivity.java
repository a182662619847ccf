/*
 * Serves as the app's home screen, hosting the bottom-tab fragments and doing the startup work for
 * a signed-in user. When the user has accepted the privacy prompt, it signs in again with the
 * stored phone and password and writes the server's profile to SharedPreferences, the LitePal
 * database and MyApplication, then starts MainService. A version check can delete a stale
 * downloaded APK or offer a download dialog. QR scan results route to user, group or company
 * screens, and permission results resume the action that asked for them. EventBus events and a
 * local broadcast drive re-login, tab switching, location reporting tied to the stored order
 * count, and closing the screen.
 */
package com.yc.qiyeneiwai.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.company.ApplyJoinCampanyActivity;
import com.yc.qiyeneiwai.activity.group.JoinGroupActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.adapter.MenuAdapter;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.BackgroundInfo;
import com.yc.qiyeneiwai.bean.BloackBean;
import com.yc.qiyeneiwai.bean.MessageEvent;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.bean.db.Department;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.common.ContactActivity;
import com.yc.qiyeneiwai.fragment.MainFragment;
import com.yc.qiyeneiwai.fragment.MessageListFragment;
import com.yc.qiyeneiwai.helper.DownloadDialogHelper;
import com.yc.qiyeneiwai.helper.GroupDbHelper;
import com.yc.qiyeneiwai.helper.HMSPushHelper;
import com.yc.qiyeneiwai.helper.ShortcutBadgerHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.service.MainService;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.LogUtils;
import com.yc.qiyeneiwai.util.NetworkUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.ThreadManager;
import com.yc.qiyeneiwai.util.db.DBUtil;
import com.yc.qiyeneiwai.util.map.LocationUtils;
import com.yc.qiyeneiwai.view.NavigationView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class MainActivity extends ExpandBaseAcivity implements View.OnClickListener, NavigationView.OnItemClickListener {


    /**
     * Request codes shared between the permission requests and onRequestPermissionsResult; each
     * value must match its case in the switch there.
     */
    private static final int REQUEST_FRIST_CONTACT_PER = 20;
    private static final int REQUEST_FRIST_LOCATION_PER = 21;
    private static final int REQUEST_FRIST_STORAGE_PER = 22;
    private static final int REQUEST_FRIST_LOCATION = 23;
    public static final int REQUSET_WRITE_STORGE_CODE2 = 123;
    public static final int REQUSET_WRITE_STORGE_CODE = 3;
    /**
     * Static and public; it holds the support FragmentManager from the latest initView and keeps
     * it after this activity is destroyed.
     */
    public static FragmentManager fm;
    /**
     * Set in initView and cleared in onDestroy only while it still points to the destroyed
     * instance, so getMainActivity can return null before setup or after teardown.
     */
    private static MainActivity mainActivity;
    /**
     * Order matters: coarse first, fine last, because the location result handler checks both the
     * first and the last grant result.
     */
    private static String[] FRIST_REQUEST_PERMISSION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private NavigationView nv;
    private LinearLayout lay_more;
    private RecyclerView mRecycler;
    private MenuAdapter menuAdapter = null;

    /**
     * Filled by createFragment in tab order, so a tab position is an index into this list; without
     * privacy consent the message page is skipped, the list holds three entries and index 2 is the
     * 我的 page.
     */
    public List<Fragment> fragmentList = new ArrayList();
    /**
     * Time in milliseconds of the last back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private long exitTime = 0;

    /**
     * Default that initBottoms replaces with the navigation bar's measured height before passing
     * it to setLayout.
     */
    private int mHeight = 50;
    private Intent intent = null;
    /**
     * Last successful auto-login response; it is replaced only when the server returns code 200.
     */
    private UserInfo userInfo;
    /**
     * One listener instance, so LocationUtils registers and unregisters the same object in
     * setLocation.
     */
    private MyLocationListener listener = new MyLocationListener();
    private String uid;
    private String loginUrl;

    public NavigationView getNv() {
        return nv;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 登录、注册后回到已打开的首页(singleTask): 按新的登录状态刷新
        initData();
    }

    @Override
    protected void initView() {
        Log.e("---ces11111", "");
        setContentLayout(R.layout.activity_main);
        // Registers for the sticky MessageEvent subscription; onDestroy undoes it.
        EventBus.getDefault().register(this);
        hideTitle();
        ImmersionBar.with(this).keyboardEnable(false).fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f).hideBar(BarHide.FLAG_SHOW_BAR).statusBarColor(R.color.white).init();
        // Published statically before the rest of setup so getMainActivity works once initView has
        // started.
        mainActivity = this;
        nv = (NavigationView) findViewById(R.id.navigationView);
        lay_more = (LinearLayout) findViewById(R.id.lay_more);
        mRecycler = (RecyclerView) findViewById(R.id.mRecycler);
        // Reads the stored user id; autoLogin overwrites it in preferences after a successful
        // login.
        uid = SPUtil.getString(this, "USER_ID", "");
        SPUtil.getInt(this, "privacy_authorization", 0);
        // The version check runs on every start, whether or not the user has accepted the privacy
        // prompt.
        doUpdate();
        GroupDbHelper.insertGroupInfo(this, SPUtil.getString(this, "USER_ID", ""));
        // Must be assigned before initBottoms, which opens its fragment transaction on this
        // manager.
        fm = getSupportFragmentManager();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        changeCompanyCast = new ChangeCompanyCast();
        // A local broadcast with this action finishes the screen through ChangeCompanyCast;
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("com.qynw.changecompany");
        localBroadcastManager.registerReceiver(changeCompanyCast, intentFilter);
        // Auto-login runs only after privacy consent (flag 1); otherwise the screen opens signed
        // out until an event with code 65284 or onNewIntent calls initData.
        if (SPUtil.getInt(this, "privacy_authorization", 0) == 1) {
            initData();

        }
        // Builds the tabs last, using the same consent flag to decide whether the message page
        // exists.
        initBottoms();

    }

    /**
     * Asks for both location permissions at once when either is missing; the result is stored as
     * the privacy_location flag.
     */
    private void initPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, FRIST_REQUEST_PERMISSION, REQUEST_FRIST_LOCATION_PER);
        }

    }

    /**
     * Reads the stored credentials and uses a fixed company id when none is saved; autoLogin skips
     * the request when offline.
     */
    private void initData() {
        autoLogin(SPUtil.getString(this, "USER_PHOPNE", ""), SPUtil.getString(this, "USER_HXPWD", ""), SPUtil.getString(this, "COMPANY_ID", "123"));
    }

    /**
     * 网络获取版本信息
     */
    private void doUpdate() {
        // Sends the platform name and package name; BaseFunc unwraps the response and RxSchedulers
        // runs the request on IO and delivers it on the main thread.
        HttpHelper.createApi().getUpdateInfo("Android", "com.yc.changxiubao").map(new BaseFunc<>())
                .compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<MainActivity.UpdateInfo>() {
            @Override
            public void _onNext(MainActivity.UpdateInfo updateInfo) {
                // A null body ends the check silently.
                if (updateInfo == null) {
                    return;
                }

                // Only a 200 response is acted on; any other code is ignored.
                if (updateInfo.res_code == 200) {
                    //弱引用
                    WeakReference weakReference = new WeakReference<>(MainActivity.this);
                    // Equal versions mean any APK downloaded earlier has been installed, so the
                    // leftover file in AppUpdate on external storage is removed. Failures are only
                    // printed.
                    if (Integer.valueOf(AppUtil.getVersionCode(MainActivity.this)).equals(Integer.valueOf(updateInfo.result.version_code))) {
                        try {
                            String apkPath = Environment.getExternalStorageDirectory() + "/AppUpdate/qynw.apk";
                            File file = new File(apkPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    //actVersionCode (int） :当前app version
                    int actVersionCode = AppUtil.getVersionCode(MainActivity.this);

                    try {
                        if (actVersionCode < Integer.parseInt(updateInfo.result.version_code)) {
                            // A newer version without a download URL cannot be fetched, so no
                            // dialog is shown.
                            if (TextUtils.isEmpty(updateInfo.result.downloadUrl)) {
                                return;
                            }
                            // The dialog gets the activity through the weak reference created
                            // above.
                            DownloadDialogHelper.getInstance((Activity) weakReference.get()).doDownloadDialog(updateInfo, false, null);
                        }
                    } catch (NumberFormatException e) {
                        throw new NumberFormatException("java.lang.NumberFormatException");
                    }
                }
            }

            @Override
            public void _onError(String msg) {
                LogUtils.e(msg);
            }
        });

    }


    /**
     * Signs in to the chat SDK with the given name and password; errors are only logged.
     */
    public void loginEMService(String name, String res) {
        EMClient.getInstance().login(name, res, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                try {
                    Log.e("---环信登录了---", "");
                    // If loading the stored conversations throws, the method returns and the
                    // nickname update below is skipped.
                    EMClient.getInstance().chatManager().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                // Pushes the stored USER_NICKNAME to the chat server and logs whether the call
                // succeeded.
                Log.e("---环信登录了2---", "" + EMClient.getInstance().updateCurrentUserNick(SPUtil.getString(activity,
                        "USER_NICKNAME", "")));

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                LogUtils.e(message);
            }

        });
    }

    /**
     * Revalidates the session with the server. A 200 response refreshes every cached copy of the
     * user, company and department, and any other code logs the user out.
     */
    private void autoLogin(final String username, String hxPwd, String companyId) {
        Log.e("--456---", "");
        // Offline starts do nothing, and the screen keeps whatever the preferences already hold.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // addSubscribe hands the subscription to the base activity.
            addSubscribe(HttpHelper.createApi().autoLogin(username, hxPwd, companyId, null,
                    "com.yc.changxiubao").map(new BaseFunc<>())
                    .compose(RxSchedulers.io_main())
                    .subscribe(new RxSubscriber<UserInfo>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        protected void onNoNetWork() {
                            super.onNoNetWork();
                        }

                        @Override
                        public void _onNext(UserInfo userInfo1) {
                            // A null response, or a menu list that is present but empty, ends the
                            // handler with nothing saved; a null menu list is allowed through.
                            if (userInfo1 == null || (userInfo1.getMenuinfo() != null && userInfo1.getMenuinfo().size() == 0)) {
                                return;
                            }

                            // Success path: the steps below run in order, with database writes on
                            // an IO thread and preference writes on the main thread.
                            if (userInfo1.getRes_code() == 200) {
                                HMSPushHelper.getInstance().getHMSToken(MainActivity.this);
                                userInfo = null;
                                userInfo = userInfo1;


                                // Saves the menu, user, company and department rows off the main
                                // thread. Event 65285 is posted after the user row is saved but
                                // before the company and department rows, so its subscribers can
                                // read the user row but maybe not the company or department rows.
                                ThreadManager.runIO(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (userInfo1.getMenuinfo() != null) {
                                            DBUtil.setMenuDB(userInfo1.getMenuinfo());
                                        }

                                        if (userInfo1.getUserinfo() != null) {
                                            Users.save(userInfo1.getUserinfo());
                                        }
                                        EventBus.getDefault().post(new MessageEvent(65285, null, null));
                                        if (userInfo1.getCompanyinfo() != null) {
                                            Company.save(userInfo1.getCompanyinfo());
                                        }
                                        if (userInfo1.getDep() != null && userInfo1.getDep().get_ids() != null) {
                                            Department.save(userInfo1.getDep());
                                        }
                                    }
                                });


                                // MainService receives the server's user id through the "uid"
                                // extra.
                                Intent intent = new Intent(MainActivity.this, MainService.class);
                                intent.putExtra("uid", userInfo1.getUserinfo().get_ids());
                                startService(intent);
                                Log.e("---环信登录了1---", "");
                                // These keys feed the next initData call: USER_PHOPNE and
                                // USER_HXPWD are the credentials sent to autoLogin, and USER_ID is
                                // read by upLocation and GroupDbHelper.
                                SPUtil.putString(MainActivity.this, "USER_ADDRESS", userInfo1.getUserinfo().getAddress());
                                SPUtil.putString(MainActivity.this, "USER_ID", userInfo1.getUserinfo().get_ids());
                                SPUtil.putString(MainActivity.this, "USER_HXPWD", userInfo1.getUserinfo().getResult());
                                SPUtil.putString(MainActivity.this, "USER_PHOPNE", userInfo1.getUserinfo().getUser_phone());
                                SPUtil.putString(MainActivity.this, "USER_SEX", userInfo1.getUserinfo().getUser_sex());
                                // An empty photo keeps the previously stored USER_PHOTO instead of
                                // clearing it.
                                if (!TextUtils.isEmpty(userInfo1.getUserinfo().getUser_photo())) {
                                    SPUtil.putString(MainActivity.this, "USER_PHOTO", userInfo1.getUserinfo().getUser_photo());
                                }
                                SPUtil.putBoolean(MainActivity.this, "IS_LOGIN", true);
                                SPUtil.putString(MainActivity.this, "USER_NICKNAME", userInfo1.getUserinfo().getUser_nickname());
                                // A missing or empty role list is stored as null, so readers see
                                // one empty state for both cases.
                                if (userInfo1.getRole() == null || userInfo1.getRole().size() == 0) {
                                    SPUtil.putList(MainActivity.this, "USER_ROLE", null);
                                } else {
                                    SPUtil.putList(MainActivity.this, "USER_ROLE", userInfo1.getRole());
                                }
                                // Without a department, its four keys are set to null so no value
                                // from an earlier account or company remains.
                                if (userInfo1.getDep() != null) {
                                    SPUtil.putString(MainActivity.this, "USER_DEPID", userInfo1.getDep().get_ids());
                                    SPUtil.putString(MainActivity.this, "USER_DEPNAME", userInfo1.getDep().getName());
                                    SPUtil.putString(MainActivity.this, "PARENT_ID", userInfo1.getDep().getParent_id());
                                    SPUtil.putString(MainActivity.this, "PARENT_IDS", userInfo1.getDep().getParent_ids());
                                } else {
                                    SPUtil.putString(MainActivity.this, "USER_DEPID", null);
                                    SPUtil.putString(MainActivity.this, "USER_DEPNAME", null);
                                    SPUtil.putString(MainActivity.this, "PARENT_ID", null);
                                    SPUtil.putString(MainActivity.this, "PARENT_IDS", null);
                                }
                                MyApplication.getInstance().setUserInfo(userInfo1.getUserinfo());
                                // Company data goes both to the static MyApplication.companyinfo
                                // and to preferences; without a company all four keys are cleared.
                                if (userInfo1.getCompanyinfo() != null) {
                                    MyApplication.companyinfo = userInfo1.getCompanyinfo();
                                    SPUtil.putString(MainActivity.this, "COMPANY_ID", userInfo1.getCompanyinfo().get_ids());
                                    SPUtil.putString(MainActivity.this, "USER_COMPANYNAME", userInfo1.getCompanyinfo().getCompany_name());
                                    SPUtil.putString(MainActivity.this, "USER_COMPANYNAME_LOGO", userInfo1.getCompanyinfo().getCompany_logo());
                                    SPUtil.putString(MainActivity.this, "USER_COMPANYNAME_APPROVE", userInfo1.getCompanyinfo().getApprove());
                                } else {
                                    SPUtil.putString(MainActivity.this, "COMPANY_ID", null);
                                    SPUtil.putString(MainActivity.this, "USER_COMPANYNAME", null);
                                    SPUtil.putString(MainActivity.this, "USER_COMPANYNAME_LOGO", null);
                                    SPUtil.putString(MainActivity.this, "USER_COMPANYNAME_APPROVE", null);
                                }
                                // The message page exists only after privacy consent, so the
                                // contact refresh runs only when it is in the list.
                                for (Fragment fragment : fragmentList) {
                                    if (fragment instanceof MessageListFragment) {
                                        ((MessageListFragment) fragment).addContacts();
                                    }
                                }
                                LogUtils.e("到这了");


                            } else {
                                // A non-200 result clears all local session data through logout
                                // and opens the login screen.
                                showToastShort("获取用户信息失败");
                                logout();
                            }
                        }

                        // Request errors are ignored, and the stored session stays as it is.
                        @Override
                        public void _onError(String msg) {

                        }
                    }));

        }
    }


    /**
     * Continues the action that asked for each permission; the request codes come from
     * initPermission, setLocation, scan and the update and contact flows.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was cancelled, and indexing grantResults[0]
        // below needs at least one entry.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // Only the first result (coarse location) decides the privacy_location flag.
            case REQUEST_FRIST_LOCATION_PER:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SPUtil.putInt(MainActivity.this, "privacy_location", 1);
                } else {
                    SPUtil.putInt(MainActivity.this, "privacy_location", 0);
                }
                break;
            case 23://获取位置信息权限
                if (grantResults.length != 0) {
                    int result = grantResults[0];
                    // 粗略与精确定位都允许后才开始，否则 setLocation 会再次申请
                    if (result == PackageManager.PERMISSION_GRANTED
                            && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED) {
                        setLocation();
                    }
                }
                break;

            // After storage is granted, the download runs through the DownloadDialogHelper
            // instance.
            case REQUSET_WRITE_STORGE_CODE2:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToastShort("没有SD卡权限！无法更新");
                } else {
                    DownloadDialogHelper.getInstance(null).doDownLoad();
                }
                break;
            // Contacts flow: on grant it opens ContactActivity, otherwise it shows a toast.
            case 8:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToastShort("没有联系人权限！");
                } else {
                    startActivity(new Intent(this, ContactActivity.class));
                }
                break;
            // Result for the camera request sent by scan; on grant the scanner opens with request
            // code 2, the same as in scan.
            case 4:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToastShort("没有相机权限！");
                } else {
                    Intent intent1 = new Intent(MainActivity.this, CaptureActivity.class);
                    startActivityForResult(intent1, 2);
                }
                break;
            // Only a refusal is handled, with a toast; a grant needs no follow-up here.
            case REQUSET_WRITE_STORGE_CODE:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToastShort("没有SD卡权限！");
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Computes the tab badge as the chat SDK's unread total minus the given count, and mirrors the
     * result on the launcher icon.
     */
    private void getUnreadNum(int unread) {

        if (nv.tv_unread != null) {
            int tempUnread = 0;

            if (EMClient.getInstance().isLoggedInBefore()) {//判断是否登录环信

                tempUnread += EMClient.getInstance().chatManager().getUnreadMsgsCount();
            }


            // The count is taken from the chat SDK only when a chat login has happened before;
            // otherwise the total starts at 0 and the subtraction can make it negative.
            tempUnread -= unread;
            // Example: 120 unread with unread = 5 gives 115, shown as "99+"; 3 with unread = 3
            // gives 0 and hides the badge.
            nv.tv_unread.setVisibility(tempUnread <= 0 ? View.GONE : View.VISIBLE);
            if (nv.tv_unread.getVisibility() == View.VISIBLE) {
                // Zero and negative totals never reach this branch, because the line above already
                // hid the badge.
                if (tempUnread <= 99 && tempUnread > 0) {
                    nv.tv_unread.setText(tempUnread + "");
                } else if (tempUnread > 99) {
                    nv.tv_unread.setText("99+");
                } else {
                    nv.tv_unread.setVisibility(View.GONE);
                }
            }

            // The launcher badge gets the raw total, even when it is above 99.
            ShortcutBadgerHelper.setBadge(tempUnread, this, null);
        }
    }


    //加入公司扫描结果
    public void addCompany(String username, String cid, String company) {
        // Opens the join-company request, passing the scanned user name as inviteId and marking
        // the source as a scan through the "form" extra.
        final Intent intent = new Intent(MainActivity.this, ApplyJoinCampanyActivity.class);
        intent.putExtra("cid", cid);
        intent.putExtra("company", company);
        intent.putExtra("inviteId", username);
        intent.putExtra("form", "richscan");
        startActivity(intent);
    }

    //扫一扫
    public void scan() {
        // Without camera permission it asks with code 4, and the grant handler then starts the
        // scanner with the same request code 2 used here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, 4);
        } else {
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Handles scanner results (request code 2). Separately, result code 5 from any request closes
     * the home screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                String username = data.getStringExtra("codedContent");
                String cid = "";
                String company = "";
                String scanTpye = "";

                // The scanner puts its decoded text in the codedContent extra; an empty value
                // cannot be routed.
                if (TextUtils.isEmpty(username)) {
                    showToastShort("参数错误");
                    return;
                }
                // Text containing a slash or "http" is treated as a foreign code and rejected
                // before parsing.
                if (username.contains("/") || username.contains("http")) {
                    showToastShort("无法扫描本应用外的二维码");
                    return;
                }
                // The number of dot-separated parts picks the target. "u1" is a user, "u1.g9"
                // joins group g9, and "u1.acme.c7" applies to company c7 with name acme, invited
                // by u1.
                if (!username.contains(".")) {
                    scanTpye = "user";
                } else {
                    // The value is split again on every use; a literal dot needs the escaped
                    // pattern because split takes a regex.
                    if (username.split("\\.").length == 2) {
                        scanTpye = "group";
                        cid = username.split("\\.")[1];
                        username = username.split("\\.")[0];

                    } else if (username.split("\\.").length == 3) {
                        // In the three-part form the company name is in the middle and the company
                        // id comes last.
                        scanTpye = "company";
                        company = username.split("\\.")[1];
                        cid = username.split("\\.")[2];
                        //获得用户名
                        username = username.split("\\.")[0];

                    } else {
                        // Any other number of parts leaves scanTpye empty, so the default case
                        // below shows the toast again.
                        showToastShort("参数错误");
                    }
                }


                // A switch on a String compares with equals; scanTpye is never null here because
                // it starts as an empty string.
                switch (scanTpye) {
                    case "user":
                        Intent intent = new Intent(MainActivity.this, UserInfoDetailActivity.class).putExtra("from", "qrcode").putExtra("friend_id", username);
                        startActivity(intent);//跳转了界面
                        break;
                    case "group":
                        toChat(cid);
                        break;
                    case "company":
                        addCompany(username, cid, company);
                        break;
                    default:
                        showToastShort("参数错误");
                        break;
                }

            }
        } else if (resultCode == 5) {
            // Reached when the request was not a successful scan and the result code is 5; any
            // such result closes the screen.
            finish();
        }
    }

    /**
     * May return null; callers must check before use.
     */
    public static MainActivity getMainActivity() {
        return mainActivity;
    }


    /**
     * Moves the badge update onto the UI thread, so this method can be called from any thread.
     */
    public void refreshUnreadNum(final int unread) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getUnreadNum(unread);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first pops the fragment back stack while it holds more than one entry; otherwise it
        // starts the double-press exit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStackImmediate();
                return true;
            }
            // Only the first down event counts; held-key repeats go to the default handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitApp();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two presses within 2000 ms close the screen. A press at t shows the hint and stores t, a
     * press at t+1500 finishes, and a press at t+2500 shows the hint again.
     */
    private void exitApp() {
        // 判断2次点击事件时间
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            AppUtil.showToast(this, "再按一次退出");// 弹出提示
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Ends the session locally: clears every preference, deletes the BackgroundInfo and BloackBean
     * tables, logs out of the chat SDK, then opens the login screen and closes this one.
     */
    public void logout() {
        SPUtil.clear(this);
        LitePal.deleteAll(BackgroundInfo.class);
        LitePal.deleteAll(BloackBean.class);
        EMClient.getInstance().logout(true);
        startActivity(new Intent(this, LoginMethodActivity.class));
        finish();
    }


    /**
     * 根据id进到群里
     *
     * @param group_id
     */
    private void toChat(String group_id) {
        // Closes any loading dialog before leaving, then opens JoinGroupActivity for the group id
        // parsed from the QR code.
        dismissLoadingDialog();
        Intent intent = new Intent(MainActivity.this, JoinGroupActivity.class);
        intent.putExtra("groupId", group_id);
        startActivity(intent);
    }


    /**
     * Both are set in initView; onDestroy checks them for null before unregistering.
     */
    private ChangeCompanyCast changeCompanyCast;
    private LocalBroadcastManager localBroadcastManager;


    /**
     * Builds the tab fragments in one transaction and configures the navigation bar, then shows
     * the tab and optional project that the launching intent asked for.
     */
    void initBottoms() {

        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Selected and normal icons are paired by index with names; the order here sets the tab
        // positions used by fragmentList.
        int[] images_pre = {R.mipmap.cxb_index_sel, R.mipmap.cxb_all_sel, R.mipmap.cxb_msg_sel, R.mipmap.cxb_mine_sel};

        int[] images = {R.mipmap.cxb_index, R.mipmap.cxb_all, R.mipmap.cxb_msg, R.mipmap.cxb_mine};

        String[] names = {"首页", "全部服务", "消息", "我的"};
        // All four names are passed to createFragment, but the message page is added only after
        // privacy consent.
        for (int i = 0; i < 4; i++) {
            createFragment(names[i], fragmentTransaction);
        }
        fragmentTransaction.commit();
        int mWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Read during initView; the measured value replaces the default height.
        mHeight = nv.getMeasuredHeight();
        nv.setMaxSize(5);
        nv.setLayout(names, images_pre, images, mWidth, mHeight, this);
        nv.setSelectColor("#4C76DA");
        // The "method" extra picks the first tab (0 by default), and "project_id" makes
        // showFragment point that tab at a project page.
        int method = getIntent().getIntExtra("method", 0);
        project_id = getIntent().getStringExtra("project_id");
        nv.setColorLing(method);
        nv.setOnItemClickListener(this);
        showFragment(method, project_id);
    }


    /**
     * Tab click handler, also reached through the 65287 event. Signed-out users can open only
     * positions 0 and 1; any other position sends them to login and leaves the selection
     * unchanged.
     */
    @Override
    public void onItemClick(int position) {
        if (!SPUtil.getBoolean(this, "IS_LOGIN", false)) {
            if (position != 1 && position != 0) {
                Intent intent = new Intent(MainActivity.this, LoginMethodActivity.class);
                startActivity(intent);
                return;
            }
        }
        nv.setColorLing(position);
        // The more-menu panel opens only when the clicked position equals the navigation bar's max
        // size (set to 5 in initBottoms) and the list holds more than max size + 1 fragments; then
        // every page is hidden and the panel is shown.
        if (position == nv.getMaxSize()) {
            if (fragmentList.size() > nv.getMaxSize() + 1) {
                hideFragment();
                DBUtil.getMenuDB();
                lay_more.setVisibility(View.VISIBLE);
                return;
            }
        }
        lay_more.setVisibility(View.GONE);
        // A null project id makes showFragment keep the fragment's current arguments.
        String project_id = null;
        showFragment(position, project_id);
    }


    /**
     * Hides every page in one transaction, so showFragment can then reveal exactly one.
     */
    public void hideFragment() {
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fragmentList) {
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    public String project_id = null;

    /**
     * Hides all pages, highlights the tab and shows the page at index; index must be within
     * fragmentList or get throws.
     */
    public void showFragment(int index, String project_id) {
        hideFragment();
        nv.setColorLing(index);

        FragmentTransaction transaction = fm.beginTransaction();

        // A project id replaces the page's arguments with a project URL before it is shown.
        if (project_id != null) {
            Log.e("走了", "走了");
            Bundle bundle = new Bundle();
            bundle.putString("URL", "https://" + "portal.example/2ac0e2bae9c4c6db99b3e58a9c8c50b1?project_id=" + project_id + "&appname=" + "com.yc.changxiubao");
            fragmentList.get(index).setArguments(bundle);
        }
        // This show goes in a transaction after the hide transaction, so the chosen page ends up
        // visible.
        transaction.show(fragmentList.get(index));
        transaction.commit();
    }


    /**
     * Undoes the registrations made in initView.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a home screen that replaced this one (company switch) was created before this one is destroyed
        if (mainActivity == this) {
            mainActivity = null;
        }

        // Pairs with the register call in initView; without it EventBus would keep a reference to
        // the destroyed activity.
        EventBus.getDefault().unregister(this);
        if (localBroadcastManager != null && changeCompanyCast != null) {
            localBroadcastManager.unregisterReceiver(changeCompanyCast);
        }

    }


    /**
     * Creates the page for one tab name, adds it to the main container in the given transaction
     * and appends it to fragmentList, so the call order sets the indexes.
     */
    private void createFragment(String name, FragmentTransaction fragmentTransaction) {

        if (name.equals("消息")) {
            //同意隐私授权后才添加消息页
            int per = SPUtil.getInt(this, "privacy_authorization", 0);
            if (per == 1) {
                MessageListFragment fragment = new MessageListFragment();
                fragmentTransaction.add(R.id.fra_main, fragment);
                fragmentList.add(fragment);
            }
        } else if (name.equals("我的")) {
            // The 我的, 全部服务 and home tabs share MainFragment and differ only in the URL argument
            // passed in the bundle.
            MainFragment fragment = new MainFragment();
            Bundle bundle = new Bundle();
            bundle.putString("URL", "https://" + "portal.example/0c7490578eaa635e4d179455213057c2");
            fragment.setArguments(bundle);
            fragmentTransaction.add(R.id.fra_main, fragment);
            fragmentList.add(fragment);
        } else if (name.equals("全部服务")) {
            MainFragment fragment = new MainFragment();
            Bundle bundle = new Bundle();
            bundle.putString("URL", "https://" + "portal.example/2ac0e2bae9c4c6db99b3e58a9c8c50b1" + "?appname=" + "com.yc.changxiubao");
            fragment.setArguments(bundle);
            fragmentTransaction.add(R.id.fra_main, fragment);
            fragmentList.add(fragment);
        } else {
            MainFragment fragment = new MainFragment();
            Bundle bundle = new Bundle();
            bundle.putString("URL", "https://" + "portal.example/");
            fragment.setArguments(bundle);
            fragmentTransaction.add(R.id.fra_main, fragment);
            fragmentList.add(fragment);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Sticky, main-thread subscriber: the last posted sticky MessageEvent is delivered when the
     * activity registers, as well as events posted later.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }
        // Codes not listed here are ignored.
        switch (event.getRequestCode()) {
            case 65284://通知首页 登录状态处理
                initData();
                GroupDbHelper.insertGroupInfo(this, SPUtil.getString(this, "USER_ID", ""));
                break;

            case 65281://网页接单、发货后 按订单数开始或停止上报位置
            case 65282:
                setLocation();
                break;

            case 65287://切换到指定的底部标签
                // The target tab comes as a string under "index" in the event bundle.
                Bundle bundle = event.getBundle();
                try {
                    // A null bundle or non-numeric text throws, and the catch below only prints
                    // it.
                    int fragmentIndex = Integer.parseInt(bundle.getString("index"));
                    // Indexes outside fragmentList are dropped. Example: "1" with four pages calls
                    // onItemClick(1), and "4" is ignored.
                    if (fragmentIndex < fragmentList.size() && fragmentIndex >= 0) {
                        onItemClick(fragmentIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Receives fixes from the Baidu location SDK; only network and GPS fixes are sent to the
     * server.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            int locationType = location.getLocType();
            // Other location types, such as failures or cached results, are skipped.
            if (location != null && (locationType == BDLocation.TypeNetWorkLocation || locationType == BDLocation.TypeGpsLocation)) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                float radius = location.getRadius();
                String coorType = location.getCoorType();
                int errorCode = location.getLocType();
                // The coordinates are sent as decimal strings.
                upLocation("" + latitude, "" + longitude);
            }

        }
    }


    /**
     * Starts or stops location reporting from the stored ORDER_COUNT. With both permissions and a
     * positive count it starts or refreshes location; with a count of 0 or below it removes the
     * listener.
     */
    private void setLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission
                (this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // ORDER_COUNT is read from preferences here.
            int count = SPUtil.getInt(this, "ORDER_COUNT", 0);
            // The first call builds LocationUtils with this listener, and later calls only ask for
            // a new fix.
            if (count > 0) {
                if (LocationUtils.getInstance() == null) {
                    LocationUtils.init(this, listener);
                } else {
                    LocationUtils.requestLocation();
                }
            } else {
                // With no orders the same listener instance is unregistered, which stops further
                // uploads.
                LocationUtils.unRegisterLocationListener(listener);
            }

        } else {
            // Missing permission asks for both with REQUEST_FRIST_LOCATION; when both are granted,
            // the result handler calls this method again.
            ActivityCompat.requestPermissions(this, FRIST_REQUEST_PERMISSION, REQUEST_FRIST_LOCATION);
        }
    }


    /**
     * Uploads one fix for the stored company and user; it is skipped offline, and the server
     * response and errors are ignored.
     */
    private void upLocation(String latitude, String longitude) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String company_id = SPUtil.getString(this, "COMPANY_ID", "");
            String user_id = SPUtil.getString(this, "USER_ID", "");
            // The API takes longitude before latitude, the reverse of this method's parameters.
            HttpHelper.createApi().upLocation(company_id, user_id, longitude, latitude).map(new BaseFunc<>())
                    .compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<ExpandEntity>() {
                @Override
                public void _onNext(ExpandEntity entity) {
                }

                @Override
                public void _onError(String msg) {

                }
            });
        }
    }

    /**
     * Response model for the version check; res_code 200 marks success, and result holds the
     * release details.
     */
    public static class UpdateInfo implements Serializable {

        public String message;
        public int res_code;


        public ResultBean result;

        public static class ResultBean implements Serializable {

            public String _id;
            public String fileSize;


            public String msg;
            public String downloadUrl;
            public String version_name;


            /**
             * Stored as text; doUpdate parses it as an integer to compare with the installed
             * version code.
             */
            public String version_code;
            public String state;


            public long hex_update_time;
            public long hex_create_time;


        }
    }

    /**
     * Closes the home screen whenever the company-change broadcast arrives.
     */
    class ChangeCompanyCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
