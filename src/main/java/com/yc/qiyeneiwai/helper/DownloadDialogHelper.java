/*
 * Shows an app-update dialog from a MainActivity.UpdateInfo, downloads the APK through
 * DownLoadHelper into an "AppUpdate" directory on external storage, and hands the finished file to
 * the system package installer. One helper is kept per Activity. doDownloadDialog stores the
 * dialog, its action button and the download URL in public fields, and the no-argument doDownLoad
 * depends on them, so it does nothing until doDownloadDialog has run. The action button's text
 * doubles as state: it moves from the update label to "下载中N%" during download, and to "重试" on
 * failure, and clicks are routed by that text. After a successful download the APK path is saved
 * under "apk_path" in SPUtil.
 */
package com.yc.qiyeneiwai.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.DisplayUtil;
import com.yc.qiyeneiwai.util.SPUtil;

import java.io.File;
import java.io.FileNotFoundException;

public final class DownloadDialogHelper {
    /**
     * Screen used for inflating, permission requests, toasts and starting the installer; it is
     * replaced whenever getInstance receives a different non-null Activity.
     */
    private Activity context;
    private static volatile DownloadDialogHelper instance;
    public Dialog mDialog;
    public TextView btnUpdate;
    public String downloadUrl;

    private DownloadDialogHelper(Activity context) {
        try {
            if (context == null) {
                throw new NullPointerException("Context is null !");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = context;
    }

    /**
     * A screen passed in replaces the one held before (which may be gone); null gives the helper
     * as it stands (the permission result of its download).
     */
    public static DownloadDialogHelper getInstance(Activity context) {
        // Double-checked locking on the volatile field: the unsynchronized test skips the lock
        // once a matching helper exists, and the test inside the lock stops two threads from both
        // building one.
        if (instance == null || context != null && context != instance.context) {
            synchronized (DownloadDialogHelper.class) {
                if (instance == null || context != null && context != instance.context) {
                    instance = new DownloadDialogHelper(context);
                }
            }
        }
        return instance;
    }

    public void doDownloadDialog(final MainActivity.UpdateInfo appUpdateInfo, final boolean isDownload, final String apkPath) {
        if (appUpdateInfo == null) {
            return;
        }

        // Kept in a field so the no-argument doDownLoad can start the same download without this
        // method's parameters.
        downloadUrl = appUpdateInfo.result.downloadUrl;

        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog_item, null);

        if (view == null) return;

        mDialog = new Dialog(context);
        mDialog.setContentView(view);
        // Back-press dismissal is allowed only when state is "0"; any other state value leaves the
        // dialog modal, since outside taps are also disabled on the next line.
        mDialog.setCancelable("0".equals(appUpdateInfo.result.state));
        mDialog.setCanceledOnTouchOutside(false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvSize = (TextView) view.findViewById(R.id.tv_size);
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
        btnUpdate = (TextView) view.findViewById(R.id.btn_update);
        ImageButton button = (ImageButton) view.findViewById(R.id.ib_close);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lea_close);
        tvSize.setText("新版本大小：" + appUpdateInfo.result.fileSize + "MB");
        tvTitle.setVisibility(View.VISIBLE);
        tvDescription.setVisibility(View.VISIBLE);
        // The close row shows only for a not-yet-downloaded update whose state is "0": isDownload
        // true gives GONE, while isDownload false with state "0" gives VISIBLE and with "1" gives
        // GONE.
        linearLayout.setVisibility(isDownload ? View.GONE : ("0".equals(appUpdateInfo.result.state) ? View.VISIBLE : View.GONE));
        tvTitle.setText("V" + appUpdateInfo.result.version_name);

        if (!TextUtils.isEmpty(appUpdateInfo.result.msg)) {
            // Turns the two-character sequence backslash-n in the server text into real line
            // breaks.
            tvDescription.setText(appUpdateInfo.result.msg.replace("\\n", "\n"));
        }
        btnUpdate.setText(isDownload ? "立即安装" : "立即更新");

        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow == null) return;
        dialogWindow.setGravity(Gravity.CENTER); //对话框显示的位置
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参值
        // Window size is 70% of the screen, truncated to int; for example a 1080-pixel-wide screen
        // gives a 756-pixel dialog.
        p.width = (int) (DisplayUtil.getScreenWidth(context) * 0.7f);    //宽度为屏幕70%
        p.height = (int) (DisplayUtil.getScreenHeight(context) * 0.7f);   //高度为屏幕70%
        dialogWindow.setAttributes(p); //设置生效
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While downloading, the text reads "下载中N%", which matches none of the labels
                // below, so repeated taps cannot start a second download.
                String text = btnUpdate.getText().toString().trim();
                if (TextUtils.isEmpty(text)) return;
                if (isDownload) {
                    if ("立即安装".equals(text)) {
                        //安装
                        try {
                            doInstall(apkPath);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("立即更新".equals(text) || "重试".equals(text)) {
                    //去更新
                    if (Build.VERSION.SDK_INT >= 23) {
                        //判断权限
                        int checkPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // The grant result is compared against PERMISSION_GRANTED; denial triggers
                        // the system request instead of a download.
                        int checkPermission1 = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (checkPermission != PackageManager.PERMISSION_GRANTED || checkPermission1 != PackageManager.PERMISSION_GRANTED) {
                            // Request code 123 is how the Activity's permission callback can
                            // recognise this request; the download is not started here.
                            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                        } else {
                            doDownLoad(context, mDialog, appUpdateInfo.result.downloadUrl, btnUpdate);
                        }
                    } else {
                        try {
                            // On pre-23 devices storage access is granted at install time, so only
                            // a stale "qynw" entry is removed first; File.delete does nothing to a
                            // non-empty directory.
                            File file = new File(Environment.getExternalStorageDirectory() + File.separator + "qynw");
                            if (file.exists()) {
                                file.delete();
                            }
                            doDownLoad(context, mDialog, appUpdateInfo.result.downloadUrl, btnUpdate);
                        } catch (Exception e) {
                            // Any exception from the deletion or from starting the download is
                            // reported as missing SD card permission.
                            AppUtil.showToast(context, "没有SD卡权限!");
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names, so the callbacks update the dialog and
     * button passed in, except the failure toast, which uses the helper's own context.
     */
    public void doDownLoad(final Activity context, final Dialog mDialog, final String downloadUrl, final TextView btnUpdate) {
        if (mDialog == null || TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        // The path is handed to DownLoadHelper as the save location; the finished file path
        // arrives in onDownloadSuccess.
        String filePath = new File(Environment.getExternalStorageDirectory() + "/" + "AppUpdate").getPath();
        DownLoadHelper.getInstance().download(downloadUrl, filePath, new DownLoadHelper.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String file) {
                // An empty result path is treated as nothing to install, and the dialog stays
                // open.
                if (TextUtils.isEmpty(file)) return;
                //安装
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // The path is persisted before the install attempt, so it is kept even if
                // launching the installer fails.
                SPUtil.putString(context, "apk_path", file);
                try {
                    doInstall(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloading(int progress) {
                // Progress is shown by rewriting the button label, which also blocks further
                // clicks as described in the click handler.
                btnUpdate.setText("下载中" + progress + "%");
            }

            @Override
            public void onDownloadFailed() {
                // Restoring "重试" makes the button clickable again, because the click handler
                // accepts that text like the update label.
                btnUpdate.setText("重试");
                AppUtil.showToast(DownloadDialogHelper.this.context, "下载失败,请重试");
            }
        });
    }

    /**
     * Same flow as the parameterised overload but driven by the fields set in doDownloadDialog; it
     * returns at once if no dialog has been built or no URL was stored.
     */
    public void doDownLoad() {
        if (mDialog == null || TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        String filePath = new File(Environment.getExternalStorageDirectory() + "/" + "AppUpdate").getPath();
        DownLoadHelper.getInstance().download(downloadUrl, filePath, new DownLoadHelper.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String file) {
                if (TextUtils.isEmpty(file)) return;
                //安装
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                SPUtil.putString(context, "apk_path", file);
                try {
                    doInstall(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDownloading(int progress) {
                btnUpdate.setText("下载中" + progress + "%");
            }

            @Override
            public void onDownloadFailed() {
                btnUpdate.setText("重试");
                AppUtil.showToast(context, "下载失败,请重试");
            }
        });
    }

    //安装应用
    private void doInstall(String schoolPath) throws FileNotFoundException {
        // An empty path returns silently without an exception.
        if (TextUtils.isEmpty(schoolPath)) {
            return;
        }
        File apkFile;
        try {
            apkFile = new File(schoolPath);
            // FileProvider authority built from the process name; it has to match an authority
            // declared for a FileProvider in the manifest, or getUriForFile throws.
            String aPackage = AppUtil.getAppProcessName(context) + ".fileprovider";
            if (aPackage == null) return;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The flag is set because startActivity may be invoked from download callbacks,
            // outside the normal flow of this Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
                Uri apkUri = FileProvider.getUriForFile(context, aPackage, apkFile);
                if (apkUri == null) return;
                //添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Every failure, including FileProvider rejecting a path outside its configured roots,
            // becomes a FileNotFoundException, and each caller shown only prints it.
            throw new FileNotFoundException("File creat failed !");
        }
    }
}
