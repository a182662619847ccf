package com.yc.qiyeneiwai.chat;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.HasReadInfoActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Seeing who has read my group message. */
@RunWith(RobolectricTestRunner.class)
public class GroupReadTest {

    private AppDriver app;

    @Before
    public void setUp() {
        Backend.get();
    }

    @After
    public void tearDown() {
        Peer.closeApp(app);
    }

    @Test
    public void aReadReceiptShowsOnMyMessageAndListsTheReader() {
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
        Peer red = Peer.friendOf("小红");
        Peer.friendOf("小刚");
        // 消息 → 通讯录 → 我的群组 → 发起群聊 with both friends
        Flows.tab(app, 2);
        app.tap("tv_address_list");
        app.tap("lea_grouplist");
        app.tap("tv_expand_right");
        app.tap("lay_firend");
        app.waitUntil(() -> app.findText("小刚") != null);
        app.tapText("小红");
        app.tapText("小刚");
        app.tap("btn_next");
        assertTrue(app.waitUntil(() -> app.top() instanceof ChatActivity));
        String group = app.top().getIntent().getStringExtra("groupId");

        app.type("et_sendmessage", "周五聚餐");
        app.tap("btn_send");
        String msgId = red.awaitText(app, "周五聚餐").get("id").getAsString();
        assertTrue(app.waitUntil(() -> app.shows("tv_ack") && "未读".equals(app.text("tv_ack"))));

        // 小红's phone shows it and tells the group she read it
        JsonObject attrs = new JsonObject();
        attrs.addProperty("is_group_did_read", true);
        attrs.addProperty("userId", red.id);
        attrs.addProperty("messageId", msgId);
        red.send(group, true, "CMD", Peer.obj("action", "is_group_did_read"), attrs);
        app.waitUntil(() -> "1人已读".equals(app.text("tv_ack")));
        assertEquals("1人已读", app.text("tv_ack"));

        app.tapText("1人已读");
        assertTrue(app.top() instanceof HasReadInfoActivity);
        app.waitFor(0.2);
        assertEquals("1人已读", app.text("tv_has_read"));
        assertEquals("1人未读", app.text("tv_unread"));
        assertNotNull(app.findText("小红"));
        assertEquals(null, app.findText("小刚"));
    }
}
