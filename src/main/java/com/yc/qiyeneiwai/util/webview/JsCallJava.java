package com.yc.qiyeneiwai.util.webview;

import android.webkit.JavascriptInterface;

/**
 * The object portal pages reach as window.hex (added with addJavascriptInterface(..., "hex")).
 * The methods run on the WebView's bridge thread, not the main thread. Implementations must keep
 * the @JavascriptInterface annotation on their own methods.
 */
public abstract class JsCallJava {

    /**
     * hex.show()
     */
    @JavascriptInterface
    public abstract void show();

    /**
     * hex.hex_open_view(url, callback)
     */
    @JavascriptInterface
    public abstract void hex_open_view(String url, String callback);

    /**
     * hex.openAppPath(path, params): opens a native feature, e.g. "login", "map", "share".
     */
    @JavascriptInterface
    public abstract void openAppPath(String path, String params);
}
