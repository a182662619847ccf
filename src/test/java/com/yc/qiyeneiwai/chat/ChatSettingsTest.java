package com.yc.qiyeneiwai.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.SelectBackgroundActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.chat.FindMessageActivity;
import com.yc.qiyeneiwai.activity.chat.SingleChatSetActivity;
import com.yc.qiyeneiwai.bean.BackgroundInfo;
import com.yc.qiyeneiwai.helper.SetBackHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pin, block, find text, clear history and background from 聊天设置. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {
    private AppDriver app;
    private Peer bob;

    @Before
    public void setUp() {
        Backend.get();
        Peer.freshFileRoots();
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
        bob = Peer.friendOf("小红");
    }

    @After
    public void tearDown() {
        Peer.closeApp(app);
    }

    private boolean checked(String id) {
        return ((CheckBox) app.find(id, 1)).isChecked();
    }

    @Test
    public void pinAndBlockThePerson() {
        bob.text(Flows.me(), "在吗");
        bob.openChat(app);
        app.tap("lea_set");
        assertTrue(app.top() instanceof SingleChatSetActivity);

        app.tap("item_top");
        assertTrue(checked("checkBox_top"));
        assertEquals("top", EMClient.getInstance().chatManager().getConversation(bob.id).getExtField());

        // blocked: his phone can no longer send to me
        app.tap("item_block");
        assertTrue(app.waitUntil(() -> checked("checkBox_block")));
        JsonObject refused = sendFromBob("还在吗");
        assertEquals(210, refused.get("code").getAsInt());

        // unpinned and unblocked again: his next message comes through
        app.tap("item_top");
        assertFalse(checked("checkBox_top"));
        assertEquals("", EMClient.getInstance().chatManager().getConversation(bob.id).getExtField());
        app.tap("item_block");
        assertTrue(app.waitUntil(() -> !checked("checkBox_block")));
        assertEquals(0, sendFromBob("好的").get("code").getAsInt());
        app.back();
        assertTrue(app.top() instanceof ChatActivity);
        assertTrue(app.waitUntil(() -> app.findText("好的") != null));
    }

    private JsonObject sendFromBob(String text) {
        return Flows.imSendReply(bob.token, Flows.me(), false, "TXT", Peer.obj("text", text), null);
    }

    private void search(String words) {
        app.type("ac_et_search", words);
        app.search("ac_et_search");
        app.waitFor(0.3);
    }

    @Test
    public void findTextClearHistoryAndSetABackground() throws IOException {
        bob.text(Flows.me(), "周报在共享盘");
        bob.text(Flows.me(), "下午三点开会");
        ChatActivity chat = bob.openChat(app);
        assertTrue(app.waitUntil(() -> app.findText("下午三点开会") != null));

        // 查找聊天内容: no match, then a match that takes me back to it in the chat
        app.tap("lea_set");
        app.tap("textView_find");
        assertTrue(app.top() instanceof FindMessageActivity);
        search("出差");
        assertTrue(app.shows("lea_no_source"));
        search("周报");
        assertFalse(app.shows("lea_no_source"));
        app.tapText("周报在共享盘");
        assertTrue(app.top() instanceof ChatActivity);
        app.waitFor(0.2);
        ListView list = (ListView) app.find("list", 1);
        assertEquals(0, list.getSelectedItemPosition());

        // 设置当前聊天背景: 自定义 → 拍照 (the camera writes the photo)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.tap("lea_set");
        app.tap("textView_background");
        assertTrue(app.top() instanceof SelectBackgroundActivity);
        app.tap("lea_zidingyi");
        app.tapText("拍照");
        Intent camera = app.outside.get(app.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{1, 2, 3});
        }
        app.pick(shot);
        assertTrue(app.top() instanceof ChatActivity);
        assertTrue(app.newToasts().contains("聊天背景修改成功"));
        List<BackgroundInfo> saved = DataSupport.where("friendId = ?", bob.id).find(BackgroundInfo.class);
        assertEquals(SetBackHelper.getInstance().getPhotoFile().getAbsolutePath(), saved.get(0).getUrl());

        // back to 默认背景: the stored picture is forgotten
        app.tap("lea_set");
        app.tap("textView_background");
        app.tap("lea_mouren");
        assertTrue(app.top() instanceof ChatActivity);
        assertTrue(DataSupport.where("friendId = ?", bob.id).find(BackgroundInfo.class).isEmpty());

        // 清空聊天记录: asked first, then the chat is empty
        app.tap("lea_set");
        app.tap("textView_clear");
        app.tap("tv_cancel");
        assertEquals(2, EMClient.getInstance().chatManager().getConversation(bob.id).getAllMessages().size());
        app.tap("textView_clear");
        app.tap("tv_commit");
        assertTrue(app.newToasts().contains("聊天记录已清空"));
        app.back();
        assertTrue(app.top() == chat);
        app.waitFor(0.2);
        assertNull(app.findText("下午三点开会"));
        assertEquals(0, EMClient.getInstance().chatManager().getConversation(bob.id).getAllMessages().size());
        assertNotNull(chat);
    }
}
