// Stand-in for the old (4.x) Weibo share SDK (com.sina.weibo.sdk; Maven Central serves only the different 11.x API):
// a web page shared to Weibo.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

    public String defaultText;
}
