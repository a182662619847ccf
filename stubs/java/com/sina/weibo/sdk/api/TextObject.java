// Stand-in for the old (4.x) Weibo share SDK (com.sina.weibo.sdk; Maven Central serves only the different 11.x API):
// the text of a Weibo post.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
