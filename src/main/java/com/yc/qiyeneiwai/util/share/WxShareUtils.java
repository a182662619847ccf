/*
 * Shares a web page link to WeChat through its open SDK, with a title, description and thumbnail.
 */
package com.yc.qiyeneiwai.util.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yc.qiyeneiwai.util.AppUtil;

public class WxShareUtils {

    public static void shareWeb(Context context, String appid, String webUrl, String title, String description, Bitmap bmp, int type) {

        // A new API handle is created on each call with the given appid.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, appid);

        // Shows a toast and stops when WeChat is not installed, so no request is sent.
        if (!api.isWXAppInstalled()) {
            AppUtil.showToast(context, "你还未安装微信");
            return;
        }

        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = webUrl;


        WXMediaMessage msg = new WXMediaMessage(webpageObject);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(bmp);

        // type goes straight into scene, so callers pass one of the SDK's scene constants, such as
        // a chat or the moments feed.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        req.scene = type;
        api.sendReq(req);
    }
}
