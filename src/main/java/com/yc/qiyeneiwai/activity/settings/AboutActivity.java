/*
 * Shows the about screen: the app icon and version, links that open policy pages in
 * WebBacActivity, a store rating link and an update check. doUpdate drives the update logic; its
 * stauts argument is 0 for silent checks, run when the screen opens and after rating, and 1 for
 * the manual check, which alone shows the up-to-date and error toasts. The quan view starts hidden
 * and is made visible only when no saved apk path exists and the server version code is higher. A
 * newer build leads to DownloadDialogHelper, either with a saved apk path or with the download
 * URL.
 */
package com.yc.qiyeneiwai.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.WebBacActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.helper.DownloadDialogHelper;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class AboutActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private ImageView icon;
    private ImageView quan;
    /**
     * Reused by every link case in onClick to carry the page URL to WebBacActivity.
     */
    private Intent intent;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_about);
        setTile("关于91畅修保");
        icon = findViewById(R.id.icon);
        GlideUtils.withAppIcon(this,icon);
        TextView textView_version = findViewById(R.id.textView_version);
        textView_version.setText("91畅修保"+AppUtil.getVersionName(this));
        quan = findViewById(R.id.quan);
        // Stays hidden unless the silent doUpdate(0) below finds a newer version.
        quan.setVisibility(View.GONE);
        doUpdate(0);
        ImageView imageView = findViewById(R.id.icon);
        GlideUtils.withAppIcon(this,imageView);
    }

    @Override
    public void onClick(View view) {
        // Each link case builds its page URL by appending ?appname= and the package string to a
        // base address, then passes it as the url extra.
        switch (view.getId()) {
            case R.id.textView_private:
                // 隐私政策
                StringBuffer privacyBuffer = new StringBuffer("https://web.example/d5eb358d7e2ca8d300efe5e5f2447234")
                        .append("?appname=").append("com.yc.changxiubao");
                intent = new Intent(this, WebBacActivity.class);
                intent.putExtra("url", privacyBuffer.toString());
                startActivity(intent);
                break;
            case R.id.textView_update:
                doUpdate(1);
                break;
            case R.id.textView_rating:
                rating();
                break;
            // textView_new and textView_service share one case and open the same service-agreement
            // page.
            case R.id.textView_new:
            case R.id.textView_service:
                // 软件服务协议
                StringBuffer stringBuffer = new StringBuffer("https://web.example/4ae128783ec44997164c236634b645d7")
                        .append("?appname=").append("com.yc.changxiubao");
                intent = new Intent(this, WebBacActivity.class);
                intent.putExtra("url", stringBuffer.toString());
                startActivity(intent);
                break;
            case R.id.textView_copyright:
                // 版权声明
                StringBuffer serviceBuffer = new StringBuffer("https://web.example/ae219c84a7de3b48b4928f026a3488ae")
                        .append("?appname=").append("com.yc.changxiubao");
                intent = new Intent(this, WebBacActivity.class);
                intent.putExtra("url", serviceBuffer.toString());
                startActivity(intent);
                break;
            case R.id.imageView_back:
                finish();
                break;
        }
    }

    /*评价*/
    private void rating() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception ex) {
            showToastLong("您的手机没有安装Android应用市场");
            ex.printStackTrace();
        }
        // A silent check follows the rating attempt whether or not the store opened, so the update
        // badge is refreshed.
        doUpdate(0);
    }

    /**
     * Any stauts other than 0 allows the download dialog, but the toasts appear only for 1.
     */
    private void doUpdate(int stauts) {
        HttpHelper.createApi().getUpdateInfo("Android", "com.yc.changxiubao")
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<MainActivity.UpdateInfo>() {
                    @Override
                    public void _onNext(MainActivity.UpdateInfo updateInfo) {
                        // A null body is ignored, and a non-200 res_code also ends the handler
                        // without any message.
                        if (updateInfo == null) {
                            return;
                        }

                        if (updateInfo.res_code == 200) {
                            // A missing result means the server has no update entry, which the
                            // manual check reports as up to date.
                            if (updateInfo.result == null) {
                                if (stauts == 1) {
                                    showToastShort("已是最新版本");
                                }
                                return;
                            }
                            // The activity is wrapped in a WeakReference before being passed to
                            // DownloadDialogHelper.getInstance.
                            WeakReference<Activity> contextRef = new WeakReference<>(AboutActivity.this);
                            // apk_path is a saved download location read through SPUtil; the empty
                            // default means none was stored.
                            String path_apk = SPUtil.getString(AboutActivity.this, "apk_path", "");
                            int versionCode = AppUtil.getVersionCode(AboutActivity.this);
                            Log.e("versionCode1", versionCode + "");
                            // A non-numeric version_code makes Integer.parseInt throw
                            // NumberFormatException here, before the try below is reached.
                            Log.e("updateInfo1", Integer.parseInt(updateInfo.result.version_code) + "");
                            int version_code= AppUtil.getVersionCode(AboutActivity.this);
                            int version_new_code= Integer.parseInt(updateInfo.result.version_code);
                            // When the installed code equals the server's, a previously downloaded
                            // /AppUpdate/qynw.apk on external storage is deleted, and the manual
                            // check says the app is up to date.
                            if (version_code==version_new_code){
                                if (stauts == 1) {
                                    showToastShort("已是最新版");
                                }
                                try {
                                    File file = new File(Environment.getExternalStorageDirectory()+ "/AppUpdate/qynw.apk");
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            // With a saved apk path and unequal versions, the dialog opens with
                            // true and that path and the comparison below is skipped, so this can
                            // happen on silent checks too.
                            if (!TextUtils.isEmpty(path_apk)) {
                                DownloadDialogHelper.getInstance(contextRef.get()).doDownloadDialog(updateInfo, true, path_apk);
                            } else {
                                try {
                                    Log.e("versionCode", versionCode + "");
                                    Log.e("updateInfo", Integer.parseInt(updateInfo.result.version_code) + "");
                                    // Example: installed 5 and server 7 shows the badge and, on a
                                    // manual check with a download URL, a dialog with false and no
                                    // path; installed 7 and server 5 hides the badge, and a manual
                                    // check reports up to date.
                                    if (versionCode < Integer.parseInt(updateInfo.result.version_code)) {
                                        quan.setVisibility(View.VISIBLE);
                                        if (stauts != 0) {
                                            // An empty downloadUrl leaves only the badge and skips
                                            // the dialog.
                                            if (TextUtils.isEmpty(updateInfo.result.downloadUrl)) {
                                                return;
                                            }
                                            DownloadDialogHelper.getInstance(contextRef.get()).doDownloadDialog(updateInfo, false, null);
                                        }
                                    } else {
                                        quan.setVisibility(View.GONE);
                                        if (stauts == 1) {//手动点击检查更新才会显示已是最新版本 预加载不会显示已是最新版本
                                            showToastShort("已是最新版");
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    // A parse failure is rethrown as a new NumberFormatException
                                    // with a fixed message.
                                    throw new NumberFormatException("java.lang.NumberFormatException");
                                }
                            }
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        // Request failures stay silent on automatic checks; only the manual check
                        // shows a message.
                        if (stauts == 1) {
                            showToastShort("暂无更新");
                        }
                    }
                });
    }
}
