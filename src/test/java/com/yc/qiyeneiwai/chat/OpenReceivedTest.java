package com.yc.qiyeneiwai.chat;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.ShowBigTxtActivity;
import com.yc.qiyeneiwai.activity.ShowImageListActivity;
import com.yc.qiyeneiwai.activity.ShowMapActivity;
import com.yc.qiyeneiwai.activity.ShowNormalFileActivity;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.activity.VideoViewActivity;
import com.yc.qiyeneiwai.activity.WebBacNoCookieActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Opening what a friend sent — picture, video, file, place, link, long text, card. */
@RunWith(RobolectricTestRunner.class)
public class OpenReceivedTest {
    private AppDriver app;
    private Peer bob;

    @Before
    public void setUp() {
        Backend.get();
        Peer.freshFileRoots();
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
        bob = Peer.friendOf("老王");
    }

    @After
    public void tearDown() {
        Peer.closeApp(app);
    }

    /** Bob's phone uploads the bytes to the IM file store: {url, secret}. */
    private JsonObject upload(String name, byte[] data) {
        JsonObject in = new JsonObject();
        in.addProperty("name", name);
        in.addProperty("data", Base64.getEncoder().encodeToString(data));
        return Flows.im("upload", bob.token, in);
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private JsonObject fileBody(String name, byte[] data) {
        JsonObject up = upload(name, data);
        JsonObject body = Peer.obj("fileName", name, "remoteUrl", up.get("url").getAsString(),
                "secret", up.get("secret").getAsString());
        body.addProperty("fileSize", data.length);
        return body;
    }

    /** The newest (lowest) visible view with the id in the chat. */
    private View last(String id) {
        assertTrue(app.screen(), app.waitUntil(() -> app.shows(id)));
        View v = null;
        for (int n = 1; ; n++) {
            try {
                v = app.find(id, n);
            } catch (IllegalStateException e) {
                return v;
            }
        }
    }

    private void tapLast(String id) {
        last(id).performClick();
        app.settle();
    }

    private void back() {
        app.back();
        assertTrue(app.top() instanceof ChatActivity);
    }

    @Test
    public void opensPictureVideoFilePlaceLinkLongTextAndCard() throws IOException {
        String me = Flows.me();
        bob.text(me, "给你发点东西");
        bob.openChat(app);

        // picture → the picture viewer on that picture
        JsonObject pic = fileBody("现场.png", png());
        pic.addProperty("width", 40);
        pic.addProperty("height", 30);
        pic.addProperty("thumbUrl", pic.get("remoteUrl").getAsString());
        String picId = bob.send(me, false, "IMAGE", pic, null);
        tapLast("iv_sendPicture");
        assertTrue(app.screen(), app.top() instanceof ShowImageListActivity);
        assertEquals(picId, app.top().getIntent().getStringExtra("msgId"));
        back();

        // video → the player with it
        JsonObject video = fileBody("演示.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        video.addProperty("length", 12);
        video.addProperty("thumbUrl", upload("th.png", png()).get("url").getAsString());
        bob.send(me, false, "VIDEO", video, null);
        assertTrue(app.waitUntil(() -> app.shows("chatting_content_iv") && last("chatting_content_iv").hasOnClickListeners()));
        tapLast("chatting_content_iv");
        assertTrue(app.screen(), app.top() instanceof VideoViewActivity);
        back();

        // file → download screen, 下载, then 用其它应用打开 hands it to another app
        byte[] doc = "报价：100元".getBytes(StandardCharsets.UTF_8);
        bob.send(me, false, "FILE", fileBody("报价单.txt", doc), null);
        assertTrue(app.waitUntil(() -> app.findText("报价单.txt") != null));
        Peer.tapLastText(app, "报价单.txt");
        assertTrue(app.screen(), app.top() instanceof ShowNormalFileActivity);
        assertEquals("报价单.txt", app.text("tv_file_name"));
        app.tap("tv_download");
        assertTrue(app.waitUntil(() -> "用其它应用打开".equals(app.text("tv_download"))));
        File local = new File(((com.hyphenate.chat.EMNormalFileMessageBody) app.top().getIntent()
                .getParcelableExtra("msgbody")).getLocalUrl());
        assertArrayEquals(doc, Files.readAllBytes(local.toPath()));
        app.tap("tv_download");
        Intent open = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        back();

        // a file that is gone from the server: the download fails and can be tried again
        JsonObject gone = Peer.obj("fileName", "旧文件.txt", "remoteUrl",
                "http://127.0.0.1:" + Backend.get().port() + "/im/file/none", "secret", "x");
        bob.send(me, false, "FILE", gone, null);
        assertTrue(app.waitUntil(() -> app.findText("旧文件.txt") != null));
        Peer.tapLastText(app, "旧文件.txt");
        app.tap("tv_download");
        assertTrue(app.waitUntil(() -> "重新下载".equals(app.text("tv_download"))));
        assertTrue(app.newToasts().get(0).startsWith("下载文件失败"));
        back();

        // place → the map on that place
        JsonObject place = Peer.obj("address", "天安门广场");
        place.addProperty("lat", 39.9087);
        place.addProperty("lng", 116.3975);
        bob.send(me, false, "LOCATION", place, null);
        assertTrue(app.waitUntil(() -> app.findText("天安门广场") != null));
        Peer.tapLastText(app, "天安门广场");
        assertTrue(app.screen(), app.top() instanceof ShowMapActivity);
        assertEquals("天安门广场", app.top().getIntent().getStringExtra("address"));
        assertEquals(39.9087, app.top().getIntent().getDoubleExtra("latitude", 0), 1e-9);
        back();

        // card → the person's profile
        JsonObject card = new JsonObject();
        card.addProperty("is_card", true);
        card.addProperty("card", Peer.obj("id", bob.id, "nickname", "老王", "photo", "").toString());
        bob.send(me, false, "TXT", Peer.obj("text", "名片"), card);
        assertTrue(app.waitUntil(() -> app.findText("个人名片") != null));
        Peer.tapLastText(app, "个人名片");
        assertTrue(app.screen(), app.top() instanceof UserInfoDetailActivity);
        assertEquals(bob.id, app.top().getIntent().getStringExtra("friend_id"));
        back();

        // link in a text → the in-app browser; a double tap on the text → the whole text
        bob.text(me, "方案见 http://portal.example/doc 请在周五前看完并回复意见");
        app.waitUntil(() -> app.findText("请在周五前") != null);
        TextView text = app.findText("请在周五前");
        for (ClickableSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)) {
            if (!(span instanceof URLSpan)) {
                span.onClick(text);
            }
        }
        app.settle();
        assertTrue(app.screen(), app.top() instanceof WebBacNoCookieActivity);
        assertEquals("http://portal.example/doc", app.top().getIntent().getStringExtra("url"));
        back();
        text = app.findText("请在周五前");
        for (int i = 0; i < 2; i++) {
            long t = SystemClock.uptimeMillis();
            text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            text.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        app.settle();
        assertTrue(app.screen(), app.top() instanceof ShowBigTxtActivity);
        assertTrue(app.text("tv_content").contains("请在周五前看完并回复意见"));
    }
}
