/*
 * Shows the web page named by the "URL" argument inside a pull-to-refresh container, and sends the
 * page's link clicks to native screens instead of letting the WebView follow them. initView sets
 * up four things: a chrome client that swaps the page for an error panel based on its title, a
 * page client that manages the loading dialog, the refresh spinner and a localStorage value, a
 * script bridge named "hex", and the refresh listeners. fileterUrl decodes each clicked URL and
 * chooses a native screen, a phone call or WebBacActivity. Reloads always re-sync cookies first.
 * They are triggered by the swipe gesture, the error panel, a sticky EventBus event with code
 * 65285, and any result for request code 4457.
 */
package com.yc.qiyeneiwai.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.WebBacActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.company.JoinCompanyActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.settings.CompanyListActivity;
import com.yc.qiyeneiwai.activity.settings.EditUserInfoActivity;
import com.yc.qiyeneiwai.activity.settings.SettingActivity;
import com.yc.qiyeneiwai.base.BaseSubFragment;
import com.yc.qiyeneiwai.bean.MessageEvent;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.GsonManager;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.webview.JsCallJava;
import com.yc.qiyeneiwai.util.webview.WebViewUtil;
import com.yc.qiyeneiwai.view.MyWebView;
import com.yc.qiyeneiwai.view.RefreshView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class MainFragment extends BaseSubFragment {

    /**
     * Created from the layout in initView; onDestroy releases it and sets it to null.
     */
    private MyWebView web_main;

    private RefreshView srl;
    /**
     * Page address from the fragment arguments; reload reuses it to re-sync cookies.
     */
    private String url = "";
    /**
     * Error panel shown in place of srl when the page title looks like an error; tapping it
     * reloads.
     */
    private LinearLayout no_source;
    private String loginUrl;
    /**
     * Holds the number between getcallPhonePermission and onRequestPermissionsResult, because the
     * permission callback does not receive the number.
     */
    private String phone;

    /**
     * Sticky, so an event posted before registration in initView is still delivered once
     * registered; runs on the main thread because reload touches the WebView. Only request code
     * 65285 reloads; other events are ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent != null) {

            if (messageEvent.getRequestCode() == 65285) {
                reload();
            }
        }
    }


    @Override
    public int getLayoutResId() {
        return R.layout.fragment_main;
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        System.out.println("shouye ewr");
        // Paired with the unregister in onDestroy; jsMethod checks isRegistered so it never
        // registers a second time.
        EventBus.getDefault().register(this);
        // The fragment must be created with an arguments bundle; without one this line throws.
        url = (String) getArguments().get("URL");

        web_main = (MyWebView) parentView.findViewById(R.id.web_main);

        srl = parentView.findViewById(R.id.srl);
        no_source = parentView.findViewById(R.id.no_source);

        no_source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        });
        srl.setColorSchemeResources(R.color.load_color);

        web_main.setViewGroup(srl); // 让刷新控件与WebView滚动联动

        // Settings are applied before the clients are attached and before loadUrl, so the first
        // load already uses them.
        WebViewUtil.setWebsetting(web_main.getSettings(), web_main);
        web_main.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles are matched by substring in order, so a title such as "Error 500" stops
                // at the "500" check and shows the panel. Only a title matching none of them
                // restores srl, and that is how the panel disappears after a successful reload.
                if (title.contains("about:blank")) {
                    srl.setVisibility(View.GONE);
                    no_source.setVisibility(View.VISIBLE);
                } else if (title.contains("404")) {
                    srl.setVisibility(View.GONE);
                    no_source.setVisibility(View.VISIBLE);
                } else if (title.contains("500")) {
                    srl.setVisibility(View.GONE);
                    no_source.setVisibility(View.VISIBLE);
                } else if (title.contains("Error")) {
                    srl.setVisibility(View.GONE);
                    no_source.setVisibility(View.VISIBLE);
                } else if (title.contains("找不到网页")) {
                    srl.setVisibility(View.GONE);
                    no_source.setVisibility(View.VISIBLE);
                } else if (title.contains("网页无法打开")) {
                    srl.setVisibility(View.GONE);
                    no_source.setVisibility(View.VISIBLE);
                } else {
                    srl.setVisibility(View.VISIBLE);
                    no_source.setVisibility(View.GONE);
                }

                super.onReceivedTitle(view, title);
            }

        });

        web_main.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // fileterUrl returns true on every path, so the WebView never navigates on its own
                // and every clicked link is handled natively.
                return fileterUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown on every page start; dismissed in onPageFinished.
                showLoadingDialog("加载中...");
                super.onPageStarted(view, url, favicon);

                // Writes the stored privacy_authorization int (0 when unset) into the page's
                // localStorage as a string, e.g. 1 becomes '1'. The same write repeats in
                // onPageFinished.
                String js = "window.localStorage.setItem('privacy_authorization','"
                        + SPUtil.getInt(null, "privacy_authorization", 0)+"');";
                web_main.evaluateJavascript(js, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                String js = "window.localStorage.setItem('privacy_authorization','"
                        + SPUtil.getInt(null, "privacy_authorization", 0)+"');";
                web_main.evaluateJavascript(js, null);
                Log.e("---本地缓存---", "执行了");




                dismissLoadingDialog();

                // Stops the pull-to-refresh spinner when the load came from a swipe.
                if (srl.isRefreshing()) {
                    srl.setRefreshing(false);
                }

            }
        });

        // Cookies are synced before the first load; reload does the same before each reload.
        WebViewUtil.synCookies(url, getActivity());
        web_main.loadUrl(url);

        // Page script reaches these methods as window.hex. WebView invokes them on its own bridge
        // thread, not the UI thread.
        web_main.addJavascriptInterface(new JsCallJava() {
            @Override
            @JavascriptInterface
            public void show() {
                AppUtil.showToast(MyApplication.applicationContext, "show()");
            }

            @Override
            @JavascriptInterface
            public void hex_open_view(String param, String data) {
                AppUtil.showToast(MyApplication.getContext(), "hex_open_view" + param);
            }


            @Override
            @JavascriptInterface
            public void openAppPath(String action, String loginUrl) {
                System.out.println("openAppPath");

                jsMethod(action, loginUrl);

            }

        }, "hex");




        initListener();

    }

    /**
     * Handles only the "login" action: it stores the login URL from the page and opens
     * LoginMethodActivity. Empty or unknown actions do nothing.
     */
    private void jsMethod(String action, String loginUrl) {

        System.out.println("xxxconsole.log");
        if (!StringUtils.isEmpty(action)) {
            switch (action) {
                case "login":
                    // Registering twice would throw, so it registers only when onDestroy or
                    // another path has unregistered it.
                    if (!EventBus.getDefault().isRegistered(this)) {

                        EventBus.getDefault().register(this);
                    }
                    this.loginUrl = loginUrl;

                    startActivity(new Intent(getActivity(), LoginMethodActivity.class));
                    break;

            }
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


    }

    @Override
    public void onDestroy() {
        // The null check covers a second call or destruction before initView ran. The WebView is
        // blanked, its history cleared and it is detached from its parent before destroy().
        if (web_main != null) {

            web_main.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            web_main.clearHistory();
            ((ViewGroup) web_main.getParent()).removeView(web_main);
            web_main.destroy();
            web_main = null;
        }

        // Runs even when web_main was null and matches the register in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initListener() {
        // The swipe gesture reloads; onPageFinished later clears the spinner.
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });


        // 不设置 SwipeRefreshLayout 无法响应 WebView的滚动
        srl.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View view) {
                // Reports the page as scrollable upward whenever it is below the top, so the pull
                // gesture starts a refresh only at scrollY 0.
                return web_main.getScrollY() > 0;
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Every path ends in true, so the caller always blocks the WebView's own navigation.
     */
    private boolean fileterUrl(String url) {

        try {
            // Example: "a%3Fb" becomes "a?b". A malformed escape such as a lone "%" throws
            // IllegalArgumentException, which is caught, and the undecoded URL is used.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        Intent intent;


        if (url.contains("param")) {
            String paramStr = url.substring(url.indexOf("?") + 1, url.length());
            WebBacActivity.Param param = GsonManager.getGson(paramStr, WebBacActivity.Param.class);
            if (param != null) {




                // A null type becomes "" so the string switch does not throw. Unknown types match
                // no case, open nothing and reach the final return true.
                switch (param.type == null ? "" : param.type) {
                    case "call":
                        phone = param.phone;
                        getcallPhonePermission(phone);

                        return true;

                    case "set":
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                        return true;

                    case "chat": // 发起聊天

                        intent = new Intent(getActivity(), ChatActivity.class);

                        intent.putExtra("userId", param.uid);
                        //单聊
                        intent.putExtra("chatType", 1);
                        startActivity(intent);


                        // Breaks instead of returning, but reaches the same return true at the
                        // end.
                        break;
                    case "user":
                        // Request code 4457 makes onActivityResult reload the page when this
                        // screen returns.
                        startActivityForResult(new Intent(getActivity(), EditUserInfoActivity.class), 4457);

                        return true;

                    case "switch":
                        startActivity(new Intent(getActivity(), CompanyListActivity.class));
                        return true;

                    case "addCompany":
                        intent  = new Intent(getActivity(), JoinCompanyActivity.class);
                        intent.putExtra("form","myfragment");
                        startActivity(intent);

                        return true;

                }
            } else {

                // A URL containing "param" whose query is not parsed into a Param is opened as a
                // plain page in WebBacActivity.
                intent = new Intent(getActivity(), WebBacActivity.class);
                intent.putExtra("url", url);
                startActivityForResult(intent, 65299);
            }


        } else if (url.startsWith("tel:")) {
            // The whole "tel:" URL is passed on; callPhone sees the prefix and does not add
            // another.
            getcallPhonePermission(url);
        } else {
            // URLs with this fixed marker use request code 4457, so the page reloads when
            // WebBacActivity returns. Other URLs use 65299, which onActivityResult ignores.
            if (url.contains("3e7373c896280eb15e0dd0b7cbb9e717")) {
                intent = new Intent(getActivity(), WebBacActivity.class);
                intent.putExtra("url", url);
                startActivityForResult(intent, 4457);

            } else {
                intent = new Intent(getActivity(), WebBacActivity.class);
                intent.putExtra("url", url);


                startActivityForResult(intent, 65299);

            }
        }
        return true;

    }


    /**
     * Calls only after the user confirms, and does nothing for an empty number. "123" becomes
     * tel:123; "tel:123" is used as is. ACTION_CALL places the call directly, which is why
     * CALL_PHONE is checked first.
     */
    private void callPhone(final String phone) {

        new MaterialDialog.Builder(getActivity())
                .title("提示")
                .content("确认拨打电话吗?")
                .positiveText("确认")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        if (!StringUtils.isEmpty(phone)) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(phone.startsWith("tel:") ? Uri.parse(phone) : Uri.parse("tel:" + phone));
                            startActivity(intent);
                        }


                    }
                }).dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();

            }

        })
                .show();

    }


    private void getcallPhonePermission(String phoneNum) { // 动态获取  拨打电话权限
        int permission = ContextCompat
                .checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE);

        // The call is placed when permission is already granted. When a rationale is due, only a
        // toast is shown. Otherwise permission is requested with code 65300, and the number is
        // called once it is granted (onRequestPermissionsResult).
        phone = phoneNum;
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CALL_PHONE)) {
                AppUtil.showToast(getActivity(), "请授权");
            } else {

                // The fragment's own requestPermissions routes the answer to this fragment's
                // onRequestPermissionsResult, where code 65300 is matched.
                requestPermissions(new String[]{
                                Manifest.permission.CALL_PHONE},
                        65300);
            }
        } else {
            // Permission is already held, so the confirmation dialog opens at once.
            callPhone(phoneNum);

        }

    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Calls the saved phone only when the first result is granted. A denial, or an empty
        // result from a cancelled request, does nothing.
        if (requestCode == 65300 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone(phone);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 4457 reloads whatever the resultCode, so both branches act the same. Other
        // codes, such as 65299, do nothing here.
        if (requestCode == 4457 && resultCode == 1) {
            reload();
        } else if (requestCode == 4457) {
            reload();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns null after onDestroy.
     */
    public MyWebView getWeb_main() {
        return web_main;
    }

    /**
     * Cookies are synced for the original url, then the WebView reloads its current page. It must
     * not run after onDestroy, because web_main is null then.
     */
    private void reload() {
        WebViewUtil.synCookies(url, getActivity());
        web_main.reload();

    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
