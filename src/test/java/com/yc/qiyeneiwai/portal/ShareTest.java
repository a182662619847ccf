package com.yc.qiyeneiwai.portal;


import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.plugin.base.stub.WXEntryActivity;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.WebBacActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sharing a page from its share sheet (the page's hex share): to a WeChat chat, Moments, QQ and Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String URL = "https://portal.example/news/9";
    private static final String BEAN = "{\"title\":\"企业通知\",\"content\":\"本周五团建\",\"url\":\"" + URL + "\"}";

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void sharingAPageToAWeChatChatAndToMomentsHandsWeChatTheLink() {
        AppDriver app = Flows.launchAgreed();
        WebPageBridgeTest.openPage(app, URL);
        List<SendMessageToWX.Req> shared = WXEntryActivity.shared;
        for (String target : new String[]{"wx_friend", "wx_friends"}) {
            app.page("openAppPath", "share", BEAN);
            app.tap(target);
            assertFalse(app.shows("wx_friend"));
        }
        assertEquals(2, shared.size());
        assertEquals(SendMessageToWX.Req.WXSceneSession, shared.get(0).scene);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, shared.get(1).scene);
        for (SendMessageToWX.Req req : shared) {
            assertEquals(URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("企业通知", req.message.title);
            assertEquals("本周五团建", req.message.description);
        }
        // WeChat's answer reached the app, which is back on the page
        assertTrue(app.top() instanceof WebBacActivity);
    }

    /** The title bar's 分享 on a page that asked for no share shares the page itself. */
    @Test
    public void theTitleBarShareSharesThePageToWeChatAndQq() {
        AppDriver app = Flows.launchAgreed();
        WebPageBridgeTest.openPage(app, URL);
        app.tap("share");
        app.tap("wx_friend");
        WXMediaMessage page = WXEntryActivity.shared.get(WXEntryActivity.shared.size() - 1).message;
        assertEquals(URL, ((WXWebpageObject) page.mediaObject).webpageUrl);
        app.tap("share");
        app.newToasts();
        app.tap("qq");
        assertEquals(Collections.singletonList("分享成功"), app.newToasts());
    }

    @Test
    public void sharingAPageToQqAndWeiboEndsWithTheirSuccess() {
        AppDriver app = Flows.launchAgreed();
        WebPageBridgeTest.openPage(app, URL);
        for (String target : new String[]{"qq", "wb"}) {
            app.page("openAppPath", "share", BEAN);
            app.newToasts();
            app.tap(target);
            assertEquals(target, Collections.singletonList("分享成功"), app.newToasts());
            assertFalse(app.shows("wx_friend"));
        }
        app.page("openAppPath", "share", "not json");
        assertFalse(app.shows("wx_friend"));
        app.page("openAppPath", "share", BEAN);
        app.tap("img_close");
        assertFalse(app.shows("wx_friend"));
    }
}
