package com.yc.qiyeneiwai.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.ChatRecordActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.chat.TransMitActivity;
import com.yc.qiyeneiwai.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The long-press menu, forwarding and the merged chat record. */
@RunWith(RobolectricTestRunner.class)
public class MessageMenuTest {
    private AppDriver app;
    private Peer bob;

    @Before
    public void setUp() {
        Backend.get();
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
        bob = Peer.friendOf("小明");
    }

    @After
    public void tearDown() {
        Peer.closeApp(app);
    }

    /** The row view of the message whose text contains the words (a long press goes to it). */
    private View bubble(String words) {
        View v = app.findText(words);
        assertNotNull("no bubble '" + words + "'\n" + app.screen(), v);
        return v;
    }

    private void longPress(String words) {
        app.hold(bubble(words), 1, 0);
    }

    private EMConversation conversation() {
        return EMClient.getInstance().chatManager().getConversation(bob.id);
    }

    @Test
    public void copyDeleteRecallAndForwardFromTheLongPressMenu() {
        bob.text(Flows.me(), "明天开会");
        bob.text(Flows.me(), "带上报告");
        bob.openChat(app);
        assertTrue(app.waitUntil(() -> app.findText("带上报告") != null));

        // 复制
        longPress("明天开会");
        app.tapText("复制");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天开会", clipboard.getText().toString());
        assertTrue(app.newToasts().contains("复制成功"));

        // 删除 (only on this phone)
        longPress("明天开会");
        app.tapText("删除");
        app.waitFor(0.2);
        assertEquals(null, app.findText("明天开会"));
        assertEquals(1, conversation().getAllMessages().size());

        // 撤回 a message I sent: bob's phone gets the notice with its id
        app.type("et_sendmessage", "说错了");
        app.tap("btn_send");
        List<JsonObject> got = bob.await(app);
        String sentId = got.get(0).get("id").getAsString();
        longPress("说错了");
        app.tapText("撤回");
        app.waitFor(0.2);
        assertEquals(null, app.findText("说错了"));
        assertTrue(app.waitUntil(() -> app.findText("你撤回了一条消息") != null));
        List<JsonObject> recall = bob.await(app);
        JsonObject attrs = recall.get(0).getAsJsonObject("attrs");
        assertTrue(attrs.get("IS_REVOKE_MSG").getAsBoolean());
        assertEquals(sentId, attrs.get("msgId").getAsString());

        // 转发 to a chat of the list: bob's conversation
        longPress("带上报告");
        app.tapText("转发");
        assertTrue(app.top() instanceof TransMitActivity);
        app.waitUntil(() -> app.findText("小明") != null);
        app.tapText("小明");
        app.tap("tv_commit");
        assertTrue(app.newToasts().contains("已发送"));
        assertTrue(app.top() instanceof ChatActivity);
        List<JsonObject> forwarded = bob.await(app);
        assertEquals("带上报告", forwarded.get(0).getAsJsonObject("body").get("text").getAsString());
    }

    @Test
    public void aMessageRecalledWhileIWasOnTheListIsGoneWhenIOpenTheChat() {
        // a chat longer than the screen: it opens at its top rows, then goes down to the newest
        for (int i = 1; i <= 15; i++) {
            bob.text(Flows.me(), "早先的第" + i + "条");
        }
        String sentId = bob.text(Flows.me(), "撤回测试二");
        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("撤回测试二") != null));
        // he takes it back from his phone, as his 撤回 does
        JsonObject attrs = Peer.obj("msgId", sentId, "uid", bob.id, "desc", "你撤回了一条消息");
        attrs.addProperty("em_recall", true);
        attrs.addProperty("IS_REVOKE_MSG", true);
        bob.send(Flows.me(), false, "TXT", Peer.obj("text", "小明撤回了一条消息"), attrs);
        assertTrue(app.waitUntil(() -> app.findText("小明撤回了一条消息") != null));
        bob.openChat(app);
        assertNotNull(app.screen(), app.findText("小明撤回了一条消息"));
        assertEquals(app.screen(), null, app.findText("撤回测试二"));
    }

    @Test
    public void multiSelectMergesMessagesIntoARecordThatOpens() {
        bob.text(Flows.me(), "第一条");
        bob.text(Flows.me(), "第二条");
        bob.openChat(app);
        assertTrue(app.waitUntil(() -> app.findText("第二条") != null));

        // with nothing selected, 删除 and 转发 only say so
        longPress("第一条");
        app.tapText("多选");
        assertTrue(app.shows("lea_multiselect"));
        app.tapText("第一条");
        app.tap("lea_delete");
        assertTrue(app.newToasts().contains("请选择要删除的消息"));
        app.tap("lea_zhuanfa");
        assertTrue(app.newToasts().contains("请选择要转发的消息"));

        // both selected, 转发 → 合并转发 to his chat
        app.tapText("第一条");
        app.tapText("第二条");
        app.tap("lea_zhuanfa");
        app.tapText("合并转发");
        assertTrue(app.top() instanceof TransMitActivity);
        app.waitUntil(() -> app.findText("小明") != null);
        app.tapText("小明");
        app.tap("tv_commit");
        assertTrue(app.top() instanceof ChatActivity);
        assertFalse(app.shows("lea_multiselect"));
        List<JsonObject> got = bob.await(app);
        JsonObject attrs = got.get(0).getAsJsonObject("attrs");
        assertTrue(attrs.get("em_chat_record").getAsBoolean());
        assertEquals(2, attrs.getAsJsonArray("msgIds").size());

        // the record in my chat, titled with the name his chat shows, opens with both messages
        String title = SPUtil.getString(app.top(), "USER_NICKNAME", "") + "与小明的聊天记录";
        assertTrue(app.waitUntil(() -> app.findText(title) != null));
        app.tapText(title);
        assertTrue(app.screen(), app.top() instanceof ChatRecordActivity);
        assertEquals(title, app.text("tv_expand_title"));
        assertNotNull(app.findText("第一条"));
        assertNotNull(app.findText("第二条"));
    }

    @Test
    public void aRecordSentToMeOfMessagesNotOnThisPhoneOpensWithoutThem() {
        JsonArray ids = new JsonArray();
        ids.add("m-1");
        ids.add("m-2");
        JsonObject attrs = new JsonObject();
        attrs.addProperty("em_chat_record", true);
        attrs.add("msgIds", ids);
        attrs.addProperty("conversationId", "someone-else");
        bob.text(Flows.me(), "看下这个");
        bob.send(Flows.me(), false, "TXT", Peer.obj("text", "小明与小刚的聊天记录"), attrs);
        bob.openChat(app);
        assertTrue(app.waitUntil(() -> app.findText("小明与小刚的聊天记录") != null));
        app.tapText("小明与小刚的聊天记录");
        assertTrue(app.top() instanceof ChatRecordActivity);
        assertEquals(0, ((android.support.v7.widget.RecyclerView) app.find("rec_chat_record", 1)).getAdapter().getItemCount());
    }

    @Test
    public void aRecordSentToMeWithAVoiceClipOpensWithItsText() {
        JsonObject in = new JsonObject();
        in.addProperty("name", "语音.amr");
        in.addProperty("data", java.util.Base64.getEncoder().encodeToString(new byte[]{'#', '!', 'A', 'M', 'R', '\n'}));
        JsonObject up = Flows.im("upload", bob.token, in);
        JsonObject clip = Peer.obj("fileName", "语音.amr", "remoteUrl", up.get("url").getAsString(),
                "secret", up.get("secret").getAsString());
        clip.addProperty("fileSize", 6);
        clip.addProperty("length", 3);
        String voiceId = bob.send(Flows.me(), false, "VOICE", clip, null);
        String textId = bob.text(Flows.me(), "听一下这段");
        JsonArray ids = new JsonArray();
        ids.add(voiceId);
        ids.add(textId);
        JsonObject attrs = new JsonObject();
        attrs.addProperty("em_chat_record", true);
        attrs.add("msgIds", ids);
        attrs.addProperty("conversationId", bob.id);
        bob.send(Flows.me(), false, "TXT", Peer.obj("text", "小明的语音记录"), attrs);
        bob.openChat(app);
        assertTrue(app.waitUntil(() -> app.findText("小明的语音记录") != null));
        app.tapText("小明的语音记录");
        assertTrue(app.screen(), app.top() instanceof ChatRecordActivity);
        assertEquals(2, ((android.support.v7.widget.RecyclerView) app.find("rec_chat_record", 1)).getAdapter().getItemCount());
        assertNotNull(app.screen(), app.findText("听一下这段"));
    }

    @Test
    public void myMessagesMergedIntoTheOpenChatShowAndOpenOnBothPhones() {
        bob.text(Flows.me(), "在吗");
        bob.openChat(app);
        // a message taken back leaves its notice in the chat
        app.type("et_sendmessage", "发错了");
        app.tap("btn_send");
        longPress("发错了");
        app.tapText("撤回");
        app.type("et_sendmessage", "合并甲");
        app.tap("btn_send");
        app.type("et_sendmessage", "合并乙");
        app.tap("btn_send");
        // held, 多选 starts with 合并甲 ticked
        longPress("合并甲");
        app.tapText("多选");
        app.tapText("合并乙");
        app.tapText("在吗");
        app.tap("lea_zhuanfa");
        app.tapText("合并转发");
        app.waitUntil(() -> app.findText("小明") != null);
        app.tapText("小明");
        app.tap("tv_commit");
        String title = SPUtil.getString(app.top(), "USER_NICKNAME", "") + "与小明的聊天记录";
        assertTrue(app.screen(), app.waitUntil(() -> app.findText(title) != null));
        // the preview names each sender as the record does (he has no picture, so no cached row)
        String mine = SPUtil.getString(app.top(), "USER_NICKNAME", "") + "：合并甲";
        assertTrue(app.screen(), app.waitUntil(() -> app.findText("小明：在吗\n" + mine) != null));
        app.tapText(title);
        assertNotNull(app.findText("合并甲"));
        assertNotNull(app.findText("合并乙"));

        // I log out; on this phone bob signs in and opens the record in his chat with me
        app.back();
        app.back();
        Flows.tab(app, 3);
        app.link("https://portal.app.example/app/param?%7B%22type%22%3A%22set%22%7D");
        app.tap("textView_logout");
        app.tap("md_buttonDefaultPositive");
        Peer.closeApp(app);
        AppDriver his = app = Flows.signedIn(bob.phone, Peer.PWD);
        Flows.tab(his, 2);
        assertTrue(his.waitUntil(() -> his.findText(title) != null));
        his.tapText(title);
        assertTrue(his.waitUntil(() -> his.top() instanceof ChatActivity && his.findText("合并乙") != null));
        // (his 在吗 was sent from his other phone, so this one holds only my two)
        assertTrue(his.screen(), his.waitUntil(() -> his.findText(mine) != null));
        his.tapText(title);
        assertTrue(his.screen(), his.top() instanceof ChatRecordActivity);
        assertNotNull(his.findText("合并甲"));
        assertNotNull(his.findText("合并乙"));
    }
}
