/*
 * Opens the page named by the "url" extra in a WebView set up by WebViewUtil. The header title
 * follows the page title, and the header's back area closes the screen.
 */
package com.yc.qiyeneiwai.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.util.webview.WebViewUtil;

public class WebBacNoCookieActivity extends ExpandBaseAcivity {

    private WebView web_bac;
    private String url = "";
    private LinearLayout lea_go_back;
    private TextView tv_web_title;

    @Override
    protected void initView() {
        // Uses setContentView, so this layout supplies its own header, which holds lea_go_back and
        // tv_web_title.
        setContentView(R.layout.activity_web_bac_no_cookie);
        web_bac = (WebView) findViewById(R.id.web_bac);
        lea_go_back = (LinearLayout) findViewById(R.id.lea_go_back);
        tv_web_title = (TextView) findViewById(R.id.tv_web_title);
        url = getIntent().getStringExtra("url");
        WebViewUtil.setWebsetting(web_bac.getSettings(),web_bac);
        web_bac.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                tv_web_title.setText(title);
            }
        });
        // A plain WebViewClient makes followed links load inside this WebView instead of in an
        // outside browser.
        web_bac.setWebViewClient(new WebViewClient());
        web_bac.loadUrl(url);
        lea_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area finishes the activity directly and does not step back through the
                // WebView's history.
                finish();
            }
        });
    }
}
