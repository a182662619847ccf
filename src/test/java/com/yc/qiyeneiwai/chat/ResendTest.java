package com.yc.qiyeneiwai.chat;

import android.view.View;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Resending a failed message (and what a chat with a stranger allows). */
@RunWith(RobolectricTestRunner.class)
public class ResendTest {
    private AppDriver app;

    @Before
    public void setUp() {
        Backend.get();
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
    }

    @After
    public void tearDown() {
        Peer.closeApp(app);
    }

    private EMMessage lastMessage(String peer) {
        List<EMMessage> all = EMClient.getInstance().chatManager().getConversation(peer).getAllMessages();
        return all.get(all.size() - 1);
    }

    @Test
    public void aMessageThatFailedGoesOutWhenResent() {
        Peer bob = Peer.friendOf("小李");
        bob.text(Flows.me(), "回头聊");
        JsonObject block = new JsonObject();
        block.addProperty("user", Flows.me());
        Flows.im("blacklist/add", bob.token, block);
        bob.openChat(app);

        app.type("et_sendmessage", "收到了吗");
        app.tap("btn_send");
        assertTrue(app.waitUntil(() -> lastMessage(bob.id).status() == EMMessage.Status.FAIL));
        app.waitFor(0.2);
        View failed = app.find("msg_status", 1);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // asked first; 取消 leaves it failed
        failed.performClick();
        app.settle();
        app.tap("tv_cancel");
        assertEquals(EMMessage.Status.FAIL, lastMessage(bob.id).status());

        Flows.im("blacklist/remove", bob.token, block);
        app.find("msg_status", 1).performClick();
        app.settle();
        app.tap("tv_commit");
        List<JsonObject> got = bob.await(app);
        assertEquals("收到了吗", got.get(0).getAsJsonObject("body").get("text").getAsString());
        assertTrue(app.waitUntil(() -> lastMessage(bob.id).status() == EMMessage.Status.SUCCESS));
        assertFalse(app.shows("msg_status"));
    }

    @Test
    public void withAStrangerNothingIsSentAndResendOffersToAddHim() {
        String phone = Flows.newPhone();
        String id = Flows.registerOverHttp(phone, Peer.PWD, "陌生人");
        String token = Flows.imLoginOverHttp(phone, Peer.PWD);
        Flows.imSend(token, Flows.me(), false, "TXT", Peer.obj("text", "你好，我是供应商"), null);

        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("你好，我是供应商") != null));
        app.tapText("你好，我是供应商");
        assertTrue(app.top() instanceof ChatActivity);
        app.waitFor(0.2);

        // no long-press menu in a stranger's chat
        app.hold(app.findText("你好，我是供应商"), 1, 0);
        assertEquals(null, app.findText("复制"));

        app.type("et_sendmessage", "请问哪位");
        app.tap("btn_send");
        app.waitFor(0.3);
        assertEquals(EMMessage.Status.FAIL, lastMessage(id).status());
        assertFalse(Flows.im("fetch", token, new JsonObject()).toString().contains("请问哪位"));
        app.find("msg_status", 1).performClick();
        app.settle();
        assertEquals("是否添加好友？", app.text("tv_text"));
        app.tap("tv_commit");
        assertTrue(app.top() instanceof UserInfoDetailActivity);
        assertEquals(id, app.top().getIntent().getStringExtra("friend_id"));
    }
}
