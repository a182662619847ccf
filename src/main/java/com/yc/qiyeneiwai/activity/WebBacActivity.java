/*
 * Shows a web page in a WebView and turns the page's links and script calls into native app
 * actions. initView reads the "url" extra and sets up a JavaScript bridge named "hex". It also
 * installs a WebViewClient whose shouldOverrideUrlLoading passes every link to fileterUrl, then
 * loads the page, adding extra headers when given. fileterUrl and jsMethod open new instances of
 * this activity with request code WEB_CLOSE, start native screens, place calls, hand off payments
 * or show sharing. onActivityResult then closes, reloads, or returns file-chooser and map results
 * to the page. The mutable url field is shared by the back button, the back key, reload and result
 * handling, which choose what to do from substrings found in it.
 */
package com.yc.qiyeneiwai.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.tauth.Tencent;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.company.JoinCompanyActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.map.OverlayMapActivity;
import com.yc.qiyeneiwai.activity.settings.CompanyListActivity;
import com.yc.qiyeneiwai.activity.settings.EditUserInfoActivity;
import com.yc.qiyeneiwai.activity.settings.SettingActivity;
import com.yc.qiyeneiwai.activity.user.CompanyPhotoActivity;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.MessageEvent;
import com.yc.qiyeneiwai.bean.map.MapBean;
import com.yc.qiyeneiwai.bean.share.ShareBean;
import com.yc.qiyeneiwai.helper.AndroidBug5497Workaround;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.GsonManager;
import com.yc.qiyeneiwai.util.KeyBordUtil;
import com.yc.qiyeneiwai.util.LogUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.activity.ActivityManager;
import com.yc.qiyeneiwai.util.share.BaseUIListener;
import com.yc.qiyeneiwai.util.share.WxShareUtils;
import com.yc.qiyeneiwai.util.webview.JsCallJava;
import com.yc.qiyeneiwai.util.webview.WebViewUtil;
import com.yc.qiyeneiwai.view.MyWebView;
import com.yc.qiyeneiwai.view.dialog.Loading;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package: com.yc.qiyeneiwai.activity
 * @ClassName: WebBacActivity
 * @Description: 显示 web
 */

public class WebBacActivity extends ExpandBaseAcivity implements View.OnClickListener, WbShareCallback {
    private LinearLayout lea_back;
    private MyWebView web_bac;
    /**
     * Used both as a request code when opening child pages and as a result code. A child that
     * finishes with it makes its opener finish too, so the close runs up the whole chain.
     */
    public static final int WEB_CLOSE = 65299;
    /**
     * Request code for the CALL_PHONE permission prompt; onRequestPermissionsResult matches on it.
     */
    public static final int CALL_PHONE = 65300;
    /**
     * Created on the first Weibo share. While it is null, onActivityResult and onNewIntent skip
     * Weibo result handling.
     */
    private WbShareHandler shareHandler;
    /**
     * Created on the first QQ share; once it is non-null, onActivityResult also forwards results
     * to it.
     */
    private Tencent mTencent;
    private RefreshLayout srl;
    private TextView tv_rights, tv_title;
    /**
     * Request code for the location picker opened by the "map" bridge call. Its result goes back
     * to the page through window.finished.
     */
    public static final int MAP_RESULT = 65301;
    private long startPageTime;
    /**
     * URL passed with the "login" bridge call. onMessageEvent reopens it, falling back to url when
     * it is empty.
     */
    private String loginUrl;
    /**
     * Number kept between the permission request and onRequestPermissionsResult, so the call can
     * go ahead once permission is granted.
     */
    private String phone;
    /**
     * When true, the right-hand title text reads "关闭" and tapping it closes the chain of web
     * pages.
     */
    private boolean show_close;
    /**
     * Created lazily by initBaseSpotDialog the first time showLoadingDialog runs.
     */
    private Loading spotsDialog;
    /**
     * Share dialog built by showShareDialog. Its option views send clicks to this activity's
     * onClick.
     */
    private Dialog mDialog;
    /**
     * Share content set by the "share" bridge call, or built from the page title and URL when the
     * share button is tapped first.
     */
    private ShareBean shareBean;
    private String requestUrl;
    /**
     * Error layout shown in place of the WebView when a load error is reported.
     */
    private LinearLayout lay_err;

    /**
     * Gson target for the JSON found after '?' in links containing "param". Its type field selects
     * the native action in fileterUrl.
     */
    public class Param {
        public String type, order_id, uid, nickname, phone, url, flow, _id;
    }

    /**
     * URL this instance was opened with. The back-button and back-key handlers may replace it with
     * its URL-decoded form.
     */
    private String url = "";
    /**
     * Base address whose host is the only one, along with its subdomains, allowed to call
     * openAppPath. It is also sent as the Referer for pay pages.
     */
    private String realm = "https://portal.example";

    /**
     * Headers sent with the first load. They are null unless the opener passed an "extraHeaders"
     * map, which fileterUrl does for pay pages.
     */
    private Map<String, String> extraHeaders;


    @Override
    public void initView() {
        setContentView(R.layout.activity_web_bac);
        AndroidBug5497Workaround.assistActivity(this);
        url = getIntent().getStringExtra("url");
        /**
         * 日志
         */
        Log.e("---加载666---", "" + url);
        // A project link is not shown here. The text after the first '=' becomes project_id for
        // MainActivity; for example "…?project_id=42" gives "42". finish() only schedules the
        // close, so the rest of initView still runs.
        if (url.contains("2ac0e2bae9c4c6db99b3e58a9c8c50b1?project_id=")) {
            String id = url.substring(url.indexOf("=") + 1);

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("method", 1);
            intent.putExtra("project_id", id);
            // NEW_TASK together with CLEAR_TASK removes the existing back stack, so MainActivity
            // becomes the only screen in the task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        show_close = getIntent().getBooleanExtra("show_close", false);
        // Unchecked cast of the serialized extra; it is null when the opener sent no headers.
        extraHeaders = (Map<String, String>) getIntent().getSerializableExtra("extraHeaders");
        web_bac = (MyWebView) findViewById(R.id.web_bac);
        tv_title = (TextView) findViewById(R.id.tv_titles);
        lea_back = (LinearLayout) findViewById(R.id.lea_backs);
        tv_rights = (TextView) findViewById(R.id.tv_rights);
        lay_err = (LinearLayout) findViewById(R.id.lay_err);
        srl = (RefreshLayout) findViewById(R.id.srl);
        WebViewUtil.setWebsetting(web_bac.getSettings(), web_bac);
        // Exposed to page scripts as window.hex; only methods marked @JavascriptInterface can be
        // called from the page.
        web_bac.addJavascriptInterface(new JsCallJava() {
            /**
             * 弹出提示 show()
             */
            @JavascriptInterface
            public void show() {
                AppUtil.showToast(MyApplication.applicationContext, "show()");
            }

            /**
             * 弹出提示，显示传入的链接
             * @param str 链接
             * @param address 绑定的函数
             */
            @JavascriptInterface
            public void hex_open_view(String str, String address) {
                AppUtil.showToast(MyApplication.getContext(), "hex_open_view" + str);
            }

            @JavascriptInterface
            public void openAppPath(final String path, final String params) {
                System.out.println("openAppPath");
                // called on the WebView's bridge thread: the actions run on the main thread, and only
                // for the portal's own pages
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The host comes from the page currently shown, not from the caller. With
                        // a realm host of "a.b", both "a.b" and "shop.a.b" pass. A host like
                        // "xa.b" fails, because the suffix check needs the leading dot.
                        String host = web_bac == null ? null : Uri.parse("" + web_bac.getUrl()).getHost();
                        String own = Uri.parse(realm).getHost();
                        if (host != null && (host.equals(own) || host.endsWith("." + own))) {
                            jsMethod(path, params);
                        }
                    }
                });
            }
        }, "hex");
        WebViewUtil.setWebWebChromeClient(web_bac, tv_title);
        if (show_close) {
            tv_rights.setText("关闭");
        }
        initListener();
        // The close button finishes with WEB_CLOSE, so each opener that started this page for
        // result also finishes in its onActivityResult. It also asks for the soft keyboard to be
        // hidden.
        tv_rights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishActivityAll(WebBacActivity.class);
                setResult(WEB_CLOSE);
                KeyBordUtil.showKeyboard(false, WebBacActivity.this);
                finish();
            }
        });

        web_bac.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startPageTime = System.currentTimeMillis();
                Log.e("---页面开始加载---", "" + url);
                super.onPageStarted(view, url, favicon);
                // The coarse-location permission state is saved as preference "privacy_location"
                // (1 if granted, 0 if not) and then written into the page's localStorage. For
                // example, a granted permission runs setItem('privacy_location','1') before the
                // page scripts read it.
                int checkResult = ContextCompat.checkSelfPermission(WebBacActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (checkResult == PackageManager.PERMISSION_GRANTED) {
                    SPUtil.putInt(WebBacActivity.this, "privacy_location", 1);
                } else {
                    SPUtil.putInt(WebBacActivity.this, "privacy_location", 0);
                }
                // 将变量设置到 localStorage
                String localStorageJs = "window.localStorage.setItem('privacy_location','" + SPUtil.getInt(null, "privacy_location", 0) + "');";
                web_bac.evaluateJavascript(localStorageJs, null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload is reported for failing subresources as well as the main page. Any
                // such error hides the WebView and shows the error layout, and nothing in this
                // class switches it back.
                lay_err.setVisibility(View.VISIBLE);
                web_bac.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the loading dialog and stops the pull-to-refresh spinner, so a refresh
                // started by reload ends here.
                dismissLoadingDialog();
                if (srl != null) {
                    srl.finishRefresh();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // fileterUrl returns true on every path, so the WebView never follows a link
                // itself; each navigation is handled natively, mostly by opening a new instance.
                return fileterUrl(url);
            }
        });
        // Web页面同步Cookie
        WebViewUtil.synCookies(url, this);

        // Loads with headers only when the opener supplied them, such as the Referer added for pay
        // pages.
        if (extraHeaders != null) {
            web_bac.loadUrl(url,extraHeaders);
        }else {
            web_bac.loadUrl(url);
        }

        // Picks where to go next from markers in url, checked in order; only the first match acts,
        // and every branch still closes this page at the end. For a pay page the whole query is
        // kept: a query of "?o=7&source=pay" gives a new URL ending in
        // "?o=7&source=pay&source=pay".
        lea_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("url地址",url);
                Log.e("getActivitySize2",""+ActivityManager.getInstance().getActivitySize());
                if (url.contains("2ea91870b349ad842653a40b80f9d65d") && url.contains("source=pay")) {
                    try {
                        // Decoding first turns an encoded "%3F" into '?' so indexOf can find the
                        // query. If decoding fails, url stays as it was.
                        url= java.net.URLDecoder.decode(url, "UTF-8");
                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    String order_id = url.substring(url.indexOf("?"), url.length());
                    Intent intent = new Intent(WebBacActivity.this, WebBacActivity.class);
                    intent.putExtra("url", "https://shop.portal.example/d7eb06d8a1474089ba17938ae33f3a01" + order_id + "&source=pay");
                    startActivity(intent);
                } else if (url.contains("d7eb06d8a1474089ba17938ae33f3a01") && url.contains("source=pay")) {
                    Intent intent = new Intent(WebBacActivity.this, WebBacActivity.class);
                    intent.putExtra("url", "https://shop.portal.example/27462808c4b0d79a15db9dd7cb646d7b" + "?type=dingdan");
                    startActivity(intent);
                }else if (url.contains("27462808c4b0d79a15db9dd7cb646d7b?type=dingdan")) {
                    dingdan();
                }else if(url.contains("00b20e64ce2f4866cb2e56de549f53aa")) {
                    Intent intent = new Intent(WebBacActivity.this, WebBacActivity.class);
                    intent.putExtra("url", "https://shop.portal.example/" + "27462808c4b0d79a15db9dd7cb646d7b?type=dingdan");
                    startActivity(intent);
                }else if (url.contains("14402173f63b4d74bd4110bb22a40c1e")) {
                    Intent intent = new Intent(WebBacActivity.this, MainActivity.class);
                    intent.putExtra("method", 3);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else if (url.contains("9b84cb317654ab3451984628c52dacb8")) {
                    Intent intent = new Intent(WebBacActivity.this, WebBacActivity.class);
                    intent.putExtra("url", "https://shop.portal.example/" + "14402173f63b4d74bd4110bb22a40c1e");
                    startActivity(intent);
                    finish();
                }

                // Runs after every branch, so this page always closes after any redirect it
                // started.
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Weibo results are passed on only when a share was started from this instance and the
        // returned intent has extras.
        if (shareHandler != null && intent != null && intent.getExtras() != null) {
            shareHandler.doResultIntent(intent, this);
        }
        if (mTencent != null && intent != null && intent.getExtras() != null) {
            Tencent.onActivityResultData(requestCode, resultCode, intent, new BaseUIListener(this));
            mTencent.onActivityResult(requestCode, resultCode, intent);
        }
        // A file or location result is read only when the child returned RESULT_OK; otherwise the
        // chooser callbacks below receive null or an empty array.
        Uri intentData = null;
        if (intent != null && resultCode == RESULT_OK) {
            intentData = intent.getData();
        }
        if (url.startsWith("https://wx.")) {
            finish();
            if (!StringUtils.isEmpty(requestUrl)) {
                goWeb(requestUrl, false);
            }
            return;
        }
        // The child closed by itself with back. Payment pages close rather than reload; any other
        // page reloads with its cookies synced again.
        if (requestCode == WEB_CLOSE && resultCode == RESULT_CANCELED) {

            // 支付页面直接关闭，其它页面刷新
            if (url.contains("https://openapi.alipay.com/gateway.do?") ||
                    url.contains("https://mclient.alipay.com/cashier/mobilepay.htm?") ||
                    url.contains("https://wx.tenpay.com/")) {
                finish();
            } else {
                reload();
            }
            Log.e("回调url", "" + url);
        } else if (resultCode == WEB_CLOSE && requestCode == WEB_CLOSE) {
            setResult(WEB_CLOSE);
            finish();
            return;
        }

        // Request codes 1 and 2 answer WebViewUtil's shared file-chooser callbacks. Each callback
        // is answered once and then cleared. A null value or an empty array is still sent, because
        // the page cannot open another chooser until the pending one has been answered.
        switch (requestCode) {
            case 1:
                if (WebViewUtil.mUploadMessage == null) {
                    return;
                }
                WebViewUtil.mUploadMessage.onReceiveValue(intentData);
                WebViewUtil.mUploadMessage = null;
                break;
            case 2:
                if (WebViewUtil.mUploadMessageForAndroid5 == null) {
                    return;
                }
                if (intentData != null) {
                    WebViewUtil.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{intentData});
                } else {
                    WebViewUtil.mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
                }
                WebViewUtil.mUploadMessageForAndroid5 = null;
                break;
            // Latitude and longitude default to 0 when absent. An empty address shows a toast
            // instead. Otherwise the page receives, for example,
            // window.finished({"address":"A","latitude":1.5,"longitude":2.5}).
            case MAP_RESULT:
                if (intent == null) {
                    return;
                }
                double latitude = intent.getDoubleExtra("latitude", 0);
                double longitude = intent.getDoubleExtra("longitude", 0);
                String address = intent.getStringExtra("address");
                intent.getStringExtra("name");
                if (address == null || "".equals(address)) {
                    showToastShort(getResources().getString(R.string.unable_to_get_loaction));
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("address", address);
                        json.put("latitude", latitude);
                        json.put("longitude", longitude);
                        LogUtils.e(json.toString());

                        web_bac.loadUrl("javascript:window.finished(" + json.toString() + ")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Receives events only after the "login" bridge call registers this instance. Because it is
     * sticky, an event posted before registration is still delivered once registration happens.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Event 65284 reopens loginUrl, or url when loginUrl is empty, in a new instance for
        // result WEB_CLOSE. This lets the close chain return through this page.
        if (event != null && event.getRequestCode() == 65284) {
            Intent intent = new Intent(WebBacActivity.this, WebBacActivity.class);
            intent.putExtra("url", StringUtils.isEmpty(loginUrl) ? url : loginUrl);
            intent.putExtra("show_close", true);
            startActivityForResult(intent, WEB_CLOSE);
        }
    }

    @Override
    public void onDestroy() {
        // Loads a blank page and clears history before detaching the WebView from its parent, then
        // destroys it. Destroying it while still attached to the view tree is avoided.
        if (web_bac != null) {
            //释放资源
            web_bac.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            web_bac.clearHistory();

            ((ViewGroup) web_bac.getParent()).removeView(web_bac);
            web_bac.destroy();
            web_bac = null;
        }
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the shared WebViewUtil context only when it still points here, so an instance
        // resumed later keeps its own value.
        if (WebViewUtil.mContext == this) {
            WebViewUtil.mContext = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key routing uses the same url markers as the on-screen back button. Most branches
        // still call the base handler so that the normal back handling closes this page.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains("2ea91870b349ad842653a40b80f9d65d")&& url.contains("source=pay")) {
            try {
                url= java.net.URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            String order_id = url.substring(url.indexOf("?"), url.length());
            Intent intent =new Intent(this,WebBacActivity.class);
            intent.putExtra("url","https://shop.portal.example/d7eb06d8a1474089ba17938ae33f3a01"+order_id+"&source=pay");
            startActivity(intent);
            return super.onKeyDown(keyCode, event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains("d7eb06d8a1474089ba17938ae33f3a01")&&url.contains("source=pay")) {
            Intent intent =new Intent(this,WebBacActivity.class);
            intent.putExtra("url","https://shop.portal.example/27462808c4b0d79a15db9dd7cb646d7b"+"?type=dingdan");
            startActivity(intent);
            return super.onKeyDown(keyCode, event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains("00b20e64ce2f4866cb2e56de549f53aa")) {
            // Returning false skips the base handling for this page.
            return false;
        } else  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains("27462808c4b0d79a15db9dd7cb646d7b?type=dingdan")) {
            dingdan();
            return super.onKeyDown(keyCode, event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains("14402173f63b4d74bd4110bb22a40c1e")) {
            Intent intent = new Intent(WebBacActivity.this, MainActivity.class);
            intent.putExtra("method", 3);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return super.onKeyDown(keyCode, event);
        }else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && url.contains("9b84cb317654ab3451984628c52dacb8")) {
            Intent intent = new Intent(WebBacActivity.this, WebBacActivity.class);
            intent.putExtra("url", "https://shop.portal.example/" + "14402173f63b4d74bd4110bb22a40c1e");
            startActivity(intent);
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 only checks the rationale for the first permission; the return value is
        // not used.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(permissions[0]);
            }
        } else if (requestCode == CALL_PHONE) {
            // A request interrupted before an answer returns empty arrays. Because the length
            // check comes first, that case also goes on to callPhone, which still asks the user to
            // confirm.
            if (permissions.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone(phone);
            } else {
                AppUtil.showToast(this, "请允许拨号权限后再试");
            }
        }
    }

    @Override
    public void showLoadingDialog(String msg) {
        if (spotsDialog == null) {
            initBaseSpotDialog(msg);
        } else {
            spotsDialog.setMsg(msg);
        }

        // Shows only when the dialog is not already visible and the activity is not finishing,
        // since showing a dialog for a finishing window can fail.
        if (!spotsDialog.isShowing() && !isFinishing()) {
            spotsDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        if (spotsDialog != null && spotsDialog.isShowing()) {
            spotsDialog.dismiss();
        }
    }

    @Override
    public void initBaseSpotDialog(String msg) {
        spotsDialog = new Loading(WebBacActivity.this, msg);
    }


    private void initListener() {
        srl.setHeaderTriggerRate(1);
        // The cast means the refresh layout must use a MaterialHeader, or this throws
        // ClassCastException.
        MaterialHeader materialHeader = (MaterialHeader) srl.getRefreshHeader();
        materialHeader.setColorSchemeResources(R.color.load_color);
        srl.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload();
            }
        });
        // Pull-to-refresh starts only when the WebView is scrolled to the top. If reading the
        // scroll position throws, refresh is refused. Load-more is always off.
        srl.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            @Override
            public boolean canRefresh(View content) {
                try {
                    return web_bac.getScrollY() <= 0;
                } catch (Exception e) {
                    return false;
                }
            }

            @Override
            public boolean canLoadMore(View content) {
                return false;
            }
        });
    }


    /**
     * @Title: fileterUrl
     * @Description: 过滤链接
     */
    private boolean fileterUrl(String urlStr) {
        // Checks run in order and the first match wins. Any link containing "param", even inside a
        // word such as "params", takes the JSON branch before the tel:, Alipay, WeChat and tenpay
        // checks.
        if (urlStr.contains("isClose")) {
            finish();
            Log.e("关闭", "关闭1");
        } else if (urlStr.contains("2ac0e2bae9c4c6db99b3e58a9c8c50b1?project_id=")) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("method", 1);
            intent.putExtra("project_id", urlStr.substring(urlStr.indexOf("=") + 1));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

        } else if (urlStr.contains("goBackType=backIndexWebView")) {
            setResult(WEB_CLOSE);
            KeyBordUtil.showKeyboard(false, this);
            finish();
        } else if (urlStr.contains("goBackType=backNextWebView")) {
            setResult(WEB_CLOSE);
            goWeb(urlStr, true);
        } else if (urlStr.contains("cxb=cxb")) {
            requestUrl = urlStr;
            return true;
        } else if (urlStr.contains("orderlist")) {
            try {
                java.net.URLDecoder.decode(urlStr, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Any "orderlist" link is replaced by the fixed order-list page, and this page closes.
            Intent intent = new Intent(this, WebBacActivity.class);
            intent.putExtra("url", "https://shop.portal.example/" + "27462808c4b0d79a15db9dd7cb646d7b?type=dingdan");
            startActivity(intent);
            finish();
        }
        else if (urlStr.contains("param")) {
            try {
                urlStr = java.net.URLDecoder.decode(urlStr, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            // Everything after the first '?' is read as JSON. For example, a decoded link ending
            // in ?{"type":"call","phone":"123"} selects "call" with phone "123".
            String json = urlStr.substring(urlStr.indexOf("?") + 1);

            Param param = GsonManager.getGson(json, Param.class);
            // When the text is not JSON that maps to Param, the link is opened as a normal page in
            // a new instance.
            if (param == null) {
                Intent intent = new Intent(this, WebBacActivity.class);
                intent.putExtra("url", urlStr);
                intent.putExtra("show_close", true);
                startActivityForResult(intent, WEB_CLOSE);
            } else {
                // A null type is mapped to "" because switching on a null String throws
                // NullPointerException. Types not listed do nothing.
                switch (param.type == null ? "" : param.type) {
                    case "finish":
                        setResult(WEB_CLOSE);
                        KeyBordUtil.showKeyboard(false, this);
                        finish();
                        break;
                    case "call":
                        phone = param.phone;
                        // Asks for permission first; the confirm dialog and the actual call happen
                        // in callPhone.
                        getcallPhonePermission(phone);
                        return true;
                    case "chat":
                        Intent intent2 = new Intent(this, ChatActivity.class);
                        intent2.putExtra("userId", param.uid);
                        intent2.putExtra("chatType", 1);
                        startActivity(intent2);
                        return true;
                    case "set":
                        startActivity(new Intent(this, SettingActivity.class));
                        return true;
                    case "user":
                        startActivity(new Intent(this, EditUserInfoActivity.class));
                        return true;
                    case "addCompany":
                        Intent intent = new Intent(this, JoinCompanyActivity.class);
                        intent.putExtra("form", "myfragment");
                        startActivity(intent);
                        break;
                    case "switch":
                        Intent intent1 = new Intent(this, CompanyListActivity.class);
                        startActivity(intent1);
                        break;
                    case "companyLogo":
                        Intent intent3 = new Intent(this, CompanyPhotoActivity.class);
                        intent3.putExtra("url", param.url);
                        intent3.putExtra("flow", param.flow);
                        intent3.putExtra("id", param._id);
                        // Opened for result WEB_CLOSE, so returning with RESULT_CANCELED reloads
                        // this page.
                        startActivityForResult(intent3, WEB_CLOSE);
                        break;
                }
            }
        } else if (urlStr.startsWith("tel:")) {
            // The whole "tel:" link is passed on; callPhone keeps an existing prefix and does not
            // add a second one.
            getcallPhonePermission(urlStr);
        } else if (urlStr.startsWith("alipays:") || urlStr.startsWith("alipay")) {
            try {
                // Hands the Alipay link to the system. When no app can open it, startActivity
                // throws and a "not installed" toast is shown.
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(urlStr)));
            } catch (Exception e) {
                AppUtil.showToast(this, "未安装支付宝");
            }
            return true;
        } else if (urlStr.startsWith("weixin://wap/pay?")) {
            Intent wxIntent = new Intent();
            wxIntent.setAction(Intent.ACTION_VIEW);
            wxIntent.setData(Uri.parse(urlStr));
            try {
                // Started for result WEB_CLOSE, so coming back from WeChat goes through
                // onActivityResult: a pay page closes and other pages reload.
                startActivityForResult(wxIntent, WEB_CLOSE);
            } catch (Exception e) {
                AppUtil.showToast(this, "未安装微信");
            }
            return true;
        } else if (urlStr.contains("https://wx.tenpay.com/cgi-bin")) {
            // The pay page is loaded in a new instance with the realm address as its Referer
            // header, sent through the extraHeaders extra.
            Map<String, String> map = new HashMap<>();
            map.put("Referer", realm);
            Intent intent = new Intent(this, WebBacActivity.class);
            intent.putExtra("url", urlStr);
            intent.putExtra("extraHeaders", (Serializable) map);
            intent.putExtra("show_close", true);
            startActivityForResult(intent, WEB_CLOSE);
        } else {
            Log.e("---重定向打开新的activity---",""+urlStr);
            // Every other link opens in a new instance for result, with the close button shown.
            Intent intent = new Intent(this, WebBacActivity.class);
            intent.putExtra("url", urlStr);
            intent.putExtra("show_close", true);
            startActivityForResult(intent, WEB_CLOSE);
        }
        return true;
    }

    /**
     * 确认后拨打电话
     * @param phoneNum
     */
    private void callPhone(final String phoneNum) {

        // Dials only after the user confirms and only when the number is not empty. ACTION_CALL
        // places the call directly, which is why CALL_PHONE permission is checked beforehand.
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确认拨打电话吗?")
                .positiveText("确认")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (!StringUtils.isEmpty(phoneNum)) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            // Adds the "tel:" prefix only when it is missing: "123" becomes
                            // "tel:123" and "tel:123" stays as it is.
                            Uri data = (phoneNum.startsWith("tel:") ? Uri.parse(phoneNum) : Uri.parse(("tel:" + phoneNum)));
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * 获取权限
     */
    private void getcallPhonePermission(String phoneNum) {
        // Saves the number so onRequestPermissionsResult can call it once permission is granted.
        phone = phoneNum;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // If the user has already refused once, only a toast is shown and no new request is
            // made. The request result arrives in onRequestPermissionsResult under CALL_PHONE.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                AppUtil.showToast(this, "请授权");
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        CALL_PHONE);
            }
        } else {
            callPhone(phoneNum);
        }
    }


    @Override
    public void onClick(View v) {
        // The share-dialog options close the dialog after starting their share. Type 0 or 1 picks
        // the WeChat target passed on by showShare.
        switch (v.getId()) {
            case R.id.wx_friend:
                showShare(0, shareBean);
                hideDialog(mDialog);
                break;
            case R.id.wx_friends:
                showShare(1, shareBean);
                hideDialog(mDialog);
                break;
            case R.id.qq:
                shareToQQ(shareBean);
                hideDialog(mDialog);
                break;
            case R.id.wb:
                shareToWeibo(shareBean);
                hideDialog(mDialog);
                break;
            case R.id.img_close:
                hideDialog(mDialog);
                break;
            case R.id.share:
                // When no share content came from the page, the current page title and URL are
                // used; once set, this content is reused for later shares.
                if (shareBean == null) {
                    shareBean = new ShareBean(web_bac.getTitle(), null, web_bac.getUrl());
                }
                showShareDialog();
                break;
        }
    }


    @Override
    public void onWbShareSuccess() {
        showToastShort("分享成功");
    }

    @Override
    public void onWbShareCancel() {
    }

    @Override
    public void onWbShareFail() {
        showToastShort("分享失败");
    }

    /***
     * @Title: goWeb
     * @Description: 跳转页面
     */
    private void goWeb(String urlStr, boolean closeSelf) {
        // Always opens for result WEB_CLOSE so the new page's close chain returns through here.
        // With closeSelf true, this page closes right away.
        Intent intent = new Intent(this, WebBacActivity.class);
        intent.putExtra("url", urlStr);
        startActivityForResult(intent, WEB_CLOSE);
        if (closeSelf) {
            finish();
        }
    }

    public void showShareDialog() {
        // Builds a bottom-anchored, full-width share sheet on a transparent background. If
        // inflation or the window lookup returns null, no dialog is shown.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.share_layout, null);
        if (dialogView == null) {
            return;
        }

        mDialog = new Dialog(this);
        // 3.设置布局
        mDialog.setContentView(dialogView);
        // 4.1让外部可取消
        mDialog.setCanceledOnTouchOutside(true);
        // 5.2设置给外边设置监听
        LinearLayout wx_friend = (LinearLayout) dialogView.findViewById(R.id.wx_friend);
        LinearLayout wx_friends = (LinearLayout) dialogView.findViewById(R.id.wx_friends);
        LinearLayout qq = (LinearLayout) dialogView.findViewById(R.id.qq);
        LinearLayout wb = (LinearLayout) dialogView.findViewById(R.id.wb);
        ImageView img_close = (ImageView) dialogView.findViewById(R.id.img_close);
        wx_friend.setOnClickListener(this);
        wx_friends.setOnClickListener(this);
        qq.setOnClickListener(this);
        wb.setOnClickListener(this);
        img_close.setOnClickListener(this);
        Window dialogWindow = mDialog.getWindow();
        // ----------设置显示模式----------
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.width = WindowManager.LayoutParams.FILL_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attributes);
        // 5.显示对话框
        showDialog(mDialog);
    }

    //显示对话框
    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    //隐藏对话框
    private void hideDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void reload() {
        // Cookies are synced again before the reload so that session changes made elsewhere reach
        // the page.
        WebViewUtil.synCookies(url, this);
        web_bac.reload();
    }

    /**
     * Goes to MainActivity with method 3 and clears the task, like the order-page back handling
     * elsewhere in this class.
     */
    private void dingdan() {

        Intent intent = new Intent(WebBacActivity.this, MainActivity.class);
        intent.putExtra("method", 3);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /***
     * @Title: shareToWeibo
     * @Description: 分享微博
     */
    private void shareToWeibo(ShareBean shareBean) {
        // The SDK and share handler are set up once, on the first share. From then on the non-null
        // handler also lets onActivityResult and onNewIntent forward Weibo results.
        if (AppUtil.isInstalled(this, "com.sina.weibo")) {
            if (shareHandler == null) {
                WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
                shareHandler = new WbShareHandler(this);
                shareHandler.registerApp();
            }
            TextObject textObject = new TextObject();
            textObject.text = shareBean.getContent();
            textObject.title = shareBean.getTitle();
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.textObject = textObject;
            weiboMessage.mediaObject = getWebpageObj(shareBean);
            shareHandler.shareMessage(weiboMessage, false);
        } else {
            showToastShort("请安装微博");
        }
    }

    /***
     * @Title: getWebpageObj
     * @Description: weibo webpageObj
     */
    private WebpageObject getWebpageObj(ShareBean bean) {
        // A new GUID identifies each shared object. The content is used as both the description
        // and the default text, and the app launcher icon is the thumbnail.
        WebpageObject mediaObject = new WebpageObject();
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = bean.getTitle();
        mediaObject.description = bean.getContent();

        // 设置缩略图
        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        mediaObject.actionUrl = bean.getUrl();
        mediaObject.defaultText = bean.getContent();
        return mediaObject;
    }

    /**
     * @Title: shareToQQ
     * @Description: 分享QQ
     */
    private void shareToQQ(ShareBean bean) {
        // Created once per instance and reused. The share itself runs only when a QQ package is
        // found on the device.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }

        if (isQQClientAvailable(this)) {

            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", bean.getTitle());
            params.putString("summary", bean.getContent());
            params.putString("targetUrl", bean.getUrl());
            mTencent.shareToQQ(this, params, new BaseUIListener(this));
        } else {
            showToastShort("请先安装QQ客户端");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points WebViewUtil's shared context at whichever instance is in the foreground;
        // onDestroy clears it only if it still points there.
        WebViewUtil.mContext = this;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 处理微博分享结果
        if (shareHandler != null) {
            shareHandler.doResultIntent(intent, this);
        }
    }

    /**
     * Scans every installed package for either QQ package name, ignoring case. A null list returns
     * false.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                LogUtils.e("pn = " + pn);
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void jsMethod(String path, String params) {
        System.out.println("xxxconsole.log");
        // Runs on the main thread and only for pages from the realm host, as filtered in
        // openAppPath. Paths not listed are ignored.
        if (StringUtils.isEmpty(path)) {
            return;
        }
        switch (path) {
            case "deliver":
                // 确认发货
                int order_count = SPUtil.getInt(this, "ORDER_COUNT", 0);
                // The stored count never drops below 0: 2 becomes 1, and 0 stays 0.
                if (order_count > 0) {
                    SPUtil.putInt(this, "ORDER_COUNT", order_count - 1);
                }
                EventBus.getDefault().post(new MessageEvent(65282, null, null));
                break;
            case "order":
                // 接受订单
                int order_counts = SPUtil.getInt(this, "ORDER_COUNT", 0);
                SPUtil.putInt(this, "ORDER_COUNT", order_counts + 1);
                // Posted as sticky, so subscribers that register later still receive the latest
                // order event.
                EventBus.getDefault().postSticky(new MessageEvent(65281, null, null));
                break;
            case "map":
                Intent intent = new Intent(this, ChoiceLocationActivity.class);
                // The chosen location comes back in onActivityResult under MAP_RESULT and is
                // handed to the page.
                startActivityForResult(intent, MAP_RESULT);
                break;
            case "setOption":
                Bundle bundle = new Bundle();
                // Concatenating with "" turns a null params value into the text "null". The page
                // then closes with WEB_CLOSE, which closes its openers as well.
                bundle.putString("index", "" + params);
                EventBus.getDefault().post(new MessageEvent(65287, null, bundle));
                setResult(WEB_CLOSE);
                finish();
                break;
            case "distance":
                //计算两地经纬度
                MapBean mapBean = GsonManager.getGson(params, MapBean.class);
                Intent intent1 = new Intent(this, OverlayMapActivity.class);
                intent1.putExtra("data", mapBean);
                startActivity(intent1);
                break;
            case "share":
                // A parse that gives no bean stops here without showing the share dialog.
                shareBean = GsonManager.getGson(params, ShareBean.class);
                if (shareBean == null) {
                    return;
                }
                showShareDialog();
                break;
            case "refresh":
                Bundle bundle1 = new Bundle();
                // Sends the page data to subscribers as event 65283, then closes the chain with
                // WEB_CLOSE.
                bundle1.putString("data", params);
                EventBus.getDefault().post(new MessageEvent(65283, null, bundle1));
                setResult(WEB_CLOSE);
                finish();
                break;
            case "login":
                // Registration is checked first because registering the same subscriber twice
                // throws. Once registered, onMessageEvent can receive the login event.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                loginUrl = params;
                startActivity(new Intent(this, LoginMethodActivity.class));
                break;

            default:
                return;
        }

    }

    /***
     * @Title: showShare
     * @Description: 分享 type 0：微信  1：朋友
     */
    private void showShare(int type, ShareBean shareBean) {
        StringBuffer wxSb = new StringBuffer();
        wxSb.append(SPUtil.getString(this, "USER_NICKNAME", ""));
        wxSb.append("邀请你加入");
        StringBuffer frienSb = new StringBuffer();
        frienSb.append(SPUtil.getString(this, "USER_NICKNAME", ""));
        frienSb.append("邀请你加入");
        // Shares the page URL, title and content to WeChat, with type choosing the target: 0 or 1,
        // as set by onClick.
        WxShareUtils.shareWeb(this, "YOUR_WX_APP_ID", shareBean.getUrl(), shareBean.getTitle(), shareBean.getContent(), AppUtil.getBitmap(this), type);
    }

}
