// Stand-in for the old (4.x) Weibo share SDK (com.sina.weibo.sdk; Maven Central serves only the different 11.x API):
// the message to share: a text and one media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public BaseMediaObject mediaObject;
}
