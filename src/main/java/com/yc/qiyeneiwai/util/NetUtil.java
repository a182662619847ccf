package com.yc.qiyeneiwai.util;

/**
 * Result callback of a network request, e.g. SelectContactForGroupActivity.doCreatGroup: success
 * gets the response text (null when there is none to pass on), error is called on failure.
 */
public abstract class NetUtil {

    public abstract void success(String response);

    public abstract void error();
}
