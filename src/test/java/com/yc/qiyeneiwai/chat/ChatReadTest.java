package com.yc.qiyeneiwai.chat;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A conversation opened from the 消息 tab shows the newest messages; older ones come on pull-down. */
@RunWith(RobolectricTestRunner.class)
public class ChatReadTest {

    @Before
    public void setUp() {
        Backend.get();
        SendSteps.laterThanLastTest();
    }

    private AppDriver app;

    /** Bob sends me 25 texts, "第1条消息" to "第25条消息"; then the app starts again. */
    private Peer twentyFiveTextsThenARestart() {
        String phone = Flows.newPhone();
        app = Flows.signedIn(phone, Peer.PWD);
        Peer bob = Peer.friendOf("老周");
        String me = Flows.me();
        for (int i = 1; i <= 25; i++) {
            bob.text(me, "第" + i + "条消息");
        }
        assertTrue(app.waitUntil(() -> EMClient.getInstance().chatManager().getConversation(bob.id).getAllMsgCount() == 25));

        // the next day the app starts again; the chat SDK logs itself back in with its saved session
        // (Flows.launchAgreed ends it, the real SDK keeps it) and loads the newest message of each chat
        app = Flows.launchAgreed();
        EMClient.getInstance().login(me, SPUtil.getString(app.top(), "USER_HXPWD", ""), new EMCallBack() {
            @Override
            public void onSuccess() {
                EMClient.getInstance().chatManager().loadAllConversations();
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(app.waitUntil(() -> EMClient.getInstance().isLoggedInBefore()));
        return bob;
    }

    @Test
    public void openFromMessagesTabThenPullDownLoadsOlderMessages() {
        Peer bob = twentyFiveTextsThenARestart();
        // his row in 消息 counts all 25 unread, as the bottom tab does
        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("老周") != null));
        assertEquals("25", app.text("tv_unread"));
        ChatActivity chat = bob.openChat(app);
        ListView list = (ListView) app.find("list", 1);
        assertEquals(21, list.getAdapter().getCount());
        assertNotNull(app.findText("第25条消息"));

        pullDown(app);
        assertTrue(app.waitUntil(() -> list.getAdapter().getCount() == 25));
        app.waitFor(1);
        assertEquals("第1条消息", text(list, 0));
        assertEquals(25, EMClient.getInstance().chatManager().getConversation(bob.id).getAllMessages().size());

        // nothing older remains: another pull changes nothing
        pullDown(app);
        app.waitFor(1);
        assertEquals(25, list.getAdapter().getCount());
        assertTrue(chat == app.top());
    }

    /** 聊天设置 → 查找聊天内容 finds a message older than those the chat has loaded. */
    @Test
    public void findTextSearchesMessagesTheChatHasNotLoaded() {
        Peer bob = twentyFiveTextsThenARestart();
        bob.openChat(app);
        app.tap("lea_set");
        app.tap("textView_find");
        app.type("ac_et_search", "第1条消息");
        app.search("ac_et_search");
        app.waitFor(0.3);
        assertFalse(app.shows("lea_no_source"));
    }

    private static String text(ListView list, int position) {
        com.hyphenate.chat.EMMessage m = (com.hyphenate.chat.EMMessage) list.getAdapter().getItem(position);
        return ((com.hyphenate.chat.EMTextMessageBody) m.getBody()).getMessage();
    }

    /**
     * A finger drags the list down until its top shows (the scroll stops on the first row, which
     * loads the older page), then drags the top of the list down once more and lets go.
     */
    static void pullDown(AppDriver app) {
        ListView list = (ListView) app.find("list", 1);
        View swipe = app.find("swipe", 1);
        for (int round = 0; round < 30 && list.canScrollList(-1); round++) {
            app.drag(swipe, 400);
            app.waitFor(0.3);
        }
        app.drag(swipe, 600);
        app.waitFor(1);
    }
}
