/*
 * Keeps one JSON string of request-header data in a static field and mirrors it to SPUtil storage
 * under the key "HEADER_INFO", so a later process can read it back. setJsonHttpHeaderBaseInfo
 * writes both places; getJsonHttpHeaderBaseInfo prefers the field and falls back to storage,
 * giving "" when neither holds a value.
 */
package com.yc.qiyeneiwai.network;

import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.util.SPUtil;

public class HttpHeaderBaseInfo {
    private static final String HEADER_INFO = "HttpHeaderBaseInfo";
    private static String mJsonHttpHeaderBaseInfo;

    public String  phoneSystemVersion;
    public  String net;
   public String  imei;
   public String phoneModel;
   public String  appVersion;
   public String     appShort;
   public String apiVersion;
  public String  platform;

    static HttpHeaderBaseInfo mHttpHeaderBaseInfo;

    public static HttpHeaderBaseInfo newInstance() {
        if (mHttpHeaderBaseInfo == null) {
            mHttpHeaderBaseInfo = new HttpHeaderBaseInfo();
        }
        return mHttpHeaderBaseInfo;
    }

    /**
     * 设置json格式的http请求头这自动保存到本地
     *
     * @param mJsonHttpHeaderBaseInfo
     */
    public void setJsonHttpHeaderBaseInfo(String mJsonHttpHeaderBaseInfo) {
        // The field is static, so every instance, not only the one from newInstance, sees this
        // value.
        HttpHeaderBaseInfo.mJsonHttpHeaderBaseInfo = mJsonHttpHeaderBaseInfo;
        SPUtil.putString(MyApplication.getInstance(),"HEADER_INFO",mJsonHttpHeaderBaseInfo);
    }

    /**
     * 获取json格式的http请求头
     *
     * @return json格式的请求头
     */
    public String getJsonHttpHeaderBaseInfo() {
        if (mJsonHttpHeaderBaseInfo != null) {
            return mJsonHttpHeaderBaseInfo;
        } else {
            // The stored value is returned but not copied into the field, so each call reads
            // storage again until the setter runs.
            String jsonString=SPUtil.getString(MyApplication.getInstance(),"HEADER_INFO","");
            return jsonString;
        }
    }
}
