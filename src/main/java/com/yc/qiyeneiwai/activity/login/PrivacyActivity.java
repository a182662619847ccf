/*
 * Shows a web page as the privacy policy before the sign-up flow continues, and lets the user
 * agree or refuse. findViewById reads the phone from the launching intent, configures the WebView
 * through WebViewUtil and loads the page, with a loading dialog shown while each page loads.
 * Agreeing passes the phone to PrintVCodeActivity and closes this screen. Refusing opens a dialog
 * whose negative button also closes InputPhoneActivity. onDestroy releases the static context
 * handed to WebViewUtil.
 */
package com.yc.qiyeneiwai.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.PrintVCodeActivity;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.util.activity.ActivityManager;
import com.yc.qiyeneiwai.util.webview.WebViewUtil;
import com.yc.qiyeneiwai.view.MyWebView;

public class PrivacyActivity extends EbaseActivity {

    private Button disagree;
    private Button agree;
    private MyWebView myWebView;
    private String phone;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_privacy);
        setTile("隐私政策");
    }

    @Override
    protected void findViewById() {
        // May be null if the launcher put no "phone" extra; it is passed on to the next screen
        // unchanged.
        this.phone = getIntent().getStringExtra("phone");

        disagree = findViewById(R.id.disagree);
        agree = findViewById(R.id.agree);

        myWebView = (MyWebView) findViewById(R.id.my_web);
        WebSettings webSettings = myWebView.getSettings();
        // WebViewUtil keeps this activity in a static field, which onDestroy clears.
        WebViewUtil.mContext = this;
        WebViewUtil.setWebsetting(webSettings, myWebView);
        //监听页面加载
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // Called for every navigation in the view, so each page load gets its own dialog,
                // dismissed in onPageFinished.
                showLoadingDialog("加载中...");
                super.onPageStarted(webView, url, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                dismissLoadingDialog();
                super.onPageFinished(webView, s);
            }
        });

        StringBuffer stringBuffer = new StringBuffer("https://privacy-web.example/d5eb358d7e2ca8d300efe5e5f2447234");
        // The app is identified by a fixed "appname" query parameter.
        stringBuffer.append("?appname=").append("com.yc.changxiubao");

        myWebView.loadUrl(stringBuffer.toString());

    }

    @Override
    public void onClick(View view) {
        if (agree == view) {
            //同意
            Intent intent = new Intent(this, PrintVCodeActivity.class);
            intent.putExtra("phone", phone);
            // Forwards the phone with method 3. finish() removes this page, so Back from the next
            // screen skips it.
            intent.putExtra("method", 3);
            startActivity(intent);
            finish();
        } else if (disagree == view) {
            //不同意
            showokRegisterlDialog();
        }
    }

    @Override
    protected void processLogic() {


    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points here, so a newer activity's assignment is kept
        // while this destroyed one is no longer referenced.
        if (WebViewUtil.mContext == this) {
            WebViewUtil.mContext = null;
        }
        super.onDestroy();
    }


    /**
     * 弹出隐私政策提示框
     */
    private void showokRegisterlDialog() {
        new MaterialDialog.Builder(this)
                .content("如果不同意《隐私政策》，将无法继续使用")
                .positiveText("重新阅读")
                .negativeText("不同意")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // "重新阅读" only closes the dialog and leaves the policy page open to read
                        // again.
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Closes the phone-entry screen and then this one, leaving the sign-up
                        // flow entirely.
                        ActivityManager.getInstance().finishActivity(InputPhoneActivity.class);
                        finish();
                    }
                })
                .show();
    }


}
