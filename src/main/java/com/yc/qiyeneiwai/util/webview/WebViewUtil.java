package com.yc.qiyeneiwai.util.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.List;

import okhttp3.Cookie;

public final class WebViewUtil {

    /**
     * Request codes of the file chooser; WebBacActivity.onActivityResult hands the picked file back
     * through the matching callback below.
     */
    private static final int REQUEST_FILE = 1;
    private static final int REQUEST_FILE_ANDROID5 = 2;

    /**
     * The activity hosting the web page (set in its onResume); the file chooser is started from it.
     */
    public static Activity mContext;
    /**
     * 文件选择回调 (before Android 5.0)
     */
    public static ValueCallback<Uri> mUploadMessage;
    /**
     * 文件选择回调 (Android 5.0 and later)
     */
    public static ValueCallback<Uri[]> mUploadMessageForAndroid5;

    private WebViewUtil() {
    }

    /**
     * Settings every portal page needs: JavaScript, localStorage (the pages read
     * privacy_authorization from it), pages fitted to the screen, http content inside https
     * pages, and third-party cookies for the synced session.
     */
    public static void setWebsetting(WebSettings settings, WebView webView) {
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setTextZoom(100);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * Shows each page's title in title and lets &lt;input type="file"&gt; open a file chooser from
     * mContext.
     */
    public static void setWebWebChromeClient(WebView webView, final TextView title) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                super.onReceivedTitle(view, t);
                title.setText(t);
            }

            // Called by WebView before Android 5.0 (not part of the public API, so no @Override).
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (mContext == null) {
                    uploadMsg.onReceiveValue(null);
                    return;
                }
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                }
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
                mContext.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (mContext == null) {
                    return false;
                }
                if (mUploadMessageForAndroid5 != null) {
                    // A chooser left open before must be answered, or the page never asks again.
                    mUploadMessageForAndroid5.onReceiveValue(null);
                }
                mUploadMessageForAndroid5 = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                String[] types = fileChooserParams.getAcceptTypes();
                intent.setType(types != null && types.length > 0 && !TextUtils.isEmpty(types[0]) ? types[0] : "*/*");
                mContext.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_ANDROID5);
                return true;
            }
        });
    }

    /**
     * Gives the WebView the session of the app's HTTP client: every cookie HttpHelper stored
     * (preference "cookie") is set for url, so the page is opened as the logged-in user.
     */
    public static void synCookies(String url, Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        String json = SPUtil.getString(context, "cookie", "");
        if (!TextUtils.isEmpty(json)) {
            List<Cookie> cookies = new Gson().fromJson(json, new TypeToken<List<Cookie>>() {
            }.getType());
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
                }
            }
        }
        cookieManager.flush();
    }
}
