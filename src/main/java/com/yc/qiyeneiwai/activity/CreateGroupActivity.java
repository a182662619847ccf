/*
 * Shows a fixed start page in a WebView for creating a team, and asks the server about the current
 * user's group whenever the page moves to a different address. The cookie sync for the start
 * address runs before the first load of that address. Every navigation is kept inside the same
 * WebView, and JavaScript alerts become short toasts. searhGroup reads the stored user id and
 * registers its request with the activity's subscriptions.
 */
package com.yc.qiyeneiwai.activity;

import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.webview.WebViewUtil;

public class CreateGroupActivity extends ExpandBaseAcivity {
    private WebView web_creat_group;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_create_group);
        setTile("创建团队");
        web_creat_group=findViewById(R.id.web_creat_group);
        WebViewUtil.setWebsetting(web_creat_group.getSettings(),web_creat_group);
        web_creat_group.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is loaded here by hand, and true is returned, so the WebView does not
                // also handle it itself and no outside browser opens.
                web_creat_group.loadUrl(url);
                // leaving the start page means a group may have been created
                if (!url.equals("http://im.chat.example/d07f9905f5f3855de8d22c185c5f18d5")){
                    searhGroup();
                }
                return true;
            }


        });
        web_creat_group.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                showToastShort(message);
                // confirm() must be called, or the page's script stays blocked waiting on the
                // alert; returning true suppresses the native alert dialog.
                result.confirm();
                return true;
            }

        });
        WebViewUtil.synCookies("http://im.chat.example/d07f9905f5f3855de8d22c185c5f18d5", this);
       web_creat_group.loadUrl("http://im.chat.example/d07f9905f5f3855de8d22c185c5f18d5");



    }

    private void searhGroup() {
        String u_id= SPUtil.getString(this,"USER_ID","");
        // With no stored user id, no request is sent.
        if (TextUtils.isEmpty(u_id)){
            return;
        }
        addSubscribe(HttpHelper.createApi().searchJustGroup(u_id)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity t) {

                    }

                    @Override
                    public void _onError(String failed_msg) {

                    }
                }));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy() so the WebView is fully released after the base
        // class has cleaned up.
        web_creat_group.removeAllViews();
        web_creat_group.destroy();
    }

}
