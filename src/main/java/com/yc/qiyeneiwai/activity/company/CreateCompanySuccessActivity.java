/*
 * Final screen after a company is created; its button either switches the session to the new
 * company or logs in again with the new company id. Both paths read the stored phone and
 * USER_HXPWD and use cid from the intent. When method is 2, a confirm dialog writes cid to
 * COMPANY_ID and calls autoLogins, which restarts MainActivity on success; otherwise the inherited
 * autoLogin runs and autoLoginSuccess opens MainActivity with the returned user info. The
 * phone-entry screen is closed as soon as this one loads.
 */
package com.yc.qiyeneiwai.activity.company;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.login.InputPhoneActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.activity.ActivityManager;

/**
 * 创建企业成功
 */

public class CreateCompanySuccessActivity extends EbaseActivity {


    private int method;
    private String cid;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_create_company_success);
        setTile("完成创建");
        // Both extras come from CreateCompanyActivity; cid can be null when the server returned no
        // ids.
        method = getIntent().getIntExtra("method", 1);
        cid = getIntent().getStringExtra("cid");
        //关闭输入手机号界面
        ActivityManager.getInstance().finishActivity(InputPhoneActivity.class);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                // Method 2 asks before switching; any other value logs in again at once with the
                // new company id.
                if (method == 2) {
                    //切换企业
                    switchCom();
                } else {//进入新窗口
                    autoLogin(SPUtil.getString(this, "USER_PHOPNE", ""),
                            SPUtil.getString(this, "USER_HXPWD", ""), cid,
                            "切换企业");
                }
                break;
        }
    }

    @Override
    protected void autoLoginSuccess(UserInfo info) {
        // The base handling runs first, then MainActivity starts with the returned user info under
        // "userinfo" and this screen closes.
        super.autoLoginSuccess(info);
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("userinfo", info);
        startActivity(mainIntent);
        finish();
    }

    //切换企业
    private void switchCom() {
        // The dismiss listener finishes this screen whenever the dialog closes, and cancel also
        // finishes it directly, so this screen never stays open after the dialog.
        new MaterialDialog.Builder(this)
                .content("是否切换刚创建的企业")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // COMPANY_ID is written before the login request is sent, so it already
                        // holds the new id when the answer arrives.
                        SPUtil.putString(CreateCompanySuccessActivity.this, "COMPANY_ID", cid);
                        autoLogins(SPUtil.getString(CreateCompanySuccessActivity.this, "USER_PHOPNE", ""),
                                SPUtil.getString(CreateCompanySuccessActivity.this, "USER_HXPWD", ""), cid, CreateCompanySuccessActivity.this
                        );
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                }).show();

    }

    /**
     * Static, so the subscriber reaches only the activity passed in; unlike the requests in
     * CreateCompanyActivity, this subscription is not handed to addSubscribe.
     */
    private static void autoLogins(String mobile, String pwd, String groupid, Activity activity) {
        HttpHelper.createApi().
                autoLogin(mobile, pwd, groupid, "切换企业", "com.yc.changxiubao")
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<UserInfo>() {
                    @Override
                    public void _onNext(UserInfo info) {
                        // A null answer is ignored without a message, leaving the current screens
                        // as they are.
                        if (info == null) return;
                        if (info.getRes_code() == 200) {
                            // The running MainActivity is closed before a new one starts, so the
                            // old main screen does not stay underneath the new session.
                            if (MainActivity.getMainActivity() != null)
                                MainActivity.getMainActivity().finish();
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                        } else {
                            AppUtil.showToast(activity, "切换企业失败");
                        }
                    }

                    // Errors are reported, and COMPANY_ID keeps the value already written.
                    @Override
                    public void _onError(String message) {
                        AppUtil.showToast(activity, "切换企业失败");
                    }
                });
    }
}
