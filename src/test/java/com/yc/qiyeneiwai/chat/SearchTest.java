package com.yc.qiyeneiwai.chat;

import android.database.Cursor;

import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.FriendListActiviy;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.MsgSearchActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.chat.SearchAllActivity;
import com.yc.qiyeneiwai.activity.group.GroupListInfoActivity;
import com.yc.qiyeneiwai.bean.db.Friends;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Searching friends, groups and chat records from 通讯录, and the friend and group search boxes. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private AppDriver app;
    private Peer bob;

    @Before
    public void setUp() {
        Backend.get();
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
        bob = Peer.friendOf("赵工程师");
    }

    @After
    public void tearDown() {
        Peer.closeApp(app);
    }

    private void contacts() {
        Flows.tab(app, 2);
        app.tap("tv_address_list");
        app.waitUntil(() -> !DataSupport.where("_ids = ?", bob.id).find(Friends.class).isEmpty());
    }

    /** The id of the row that keeps bob among this phone's friends: a new one each time a screen stores the list anew. */
    private long bobsRow() {
        try (Cursor c = LitePal.getDatabase().rawQuery("select id from friends where _ids = ? and uid = ?", new String[]{bob.id, Flows.me()})) {
            return c.moveToFirst() ? c.getLong(0) : 0;
        }
    }

    private void search(String words) {
        app.type("edite_search", words);
        app.search("edite_search");
    }

    @Test
    public void searchBoxFindsChatRecordsFriendsAndGroups() {
        bob.text(Flows.me(), "图纸已更新到第三版");
        String group = Flows.api("5bf7590019a05c7d93120956", "owner", bob.id, "members", Flows.me(),
                "groupname", "图纸评审群", "desc", "").getAsJsonObject("groupinfo").get("group_id").getAsString();
        assertTrue(app.waitUntil(() -> EMClient.getInstance().chatManager().getConversation(bob.id).getAllMessages().size() == 1));
        contacts();
        app.tap("lay_search");
        assertTrue(app.top() instanceof MsgSearchActivity);

        // nothing matches
        search("出差报销单");
        assertTrue(app.waitUntil(() -> app.shows("lea_no_source")));

        // a word of the message: his chat under 聊天记录, the group under 群聊; one hit opens the chat at it
        search("图纸");
        assertTrue(app.waitUntil(() -> app.shows("lea_record") && app.shows("lea_group")));
        assertFalse(app.shows("lea_no_source"));
        assertEquals("图纸已更新到第三版", app.text("tv_last_msg"));
        assertEquals("图纸评审群", app.text("tv_group_name"));
        app.tapText("图纸已更新到第三版");
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals(bob.id, app.top().getIntent().getStringExtra("userId"));
        assertNotNull(app.top().getIntent().getStringExtra("msgId"));
        app.back();
        assertTrue(app.top() instanceof MsgSearchActivity);
        app.tapText("图纸评审群");
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals(group, app.top().getIntent().getStringExtra("groupId"));
        app.back();
        assertTrue(app.top() instanceof MainActivity);

        // his name: 联系人; the earlier words are kept as history tags, 清空 forgets them
        app.tap("lay_search");
        assertNotNull(app.findText("图纸"));
        app.tap("lea_his_clear");
        assertEquals(null, app.findText("出差报销单"));
        search("赵工");
        assertTrue(app.waitUntil(() -> app.shows("lea_contact")));
        app.tapText("赵工程师");
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals(bob.id, app.top().getIntent().getStringExtra("userId"));
    }

    @Test
    public void firstSearchOfTheScreenFindsTheFriend() {
        contacts();
        app.tap("lay_search");
        search("赵工");
        assertTrue(app.waitUntil(() -> app.shows("lea_contact")));
        assertFalse(app.shows("lea_no_source"));
    }

    @Test
    public void friendSearchOpensTheChatWithTheFriendFound() {
        contacts();
        long stored = bobsRow();
        app.tap("lea_haoyou");
        assertTrue(app.top() instanceof FriendListActiviy);
        // the screen stores the server's friend list anew (every row out, then in) before the search reads it
        assertTrue(app.waitUntil(() -> bobsRow() > stored));
        app.tap("edite_search");
        assertTrue(app.top() instanceof SearchAllActivity);
        search("李四");
        assertTrue(app.shows("lea_no_source"));
        search("赵工");
        assertFalse(app.shows("lea_no_source"));
        Peer.tapLastText(app, "赵工程师");
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals(bob.id, app.top().getIntent().getStringExtra("userId"));
    }

    @Test
    public void groupSearchUnderMyGroupsOpensTheGroupFound() {
        Peer.friendOf("钱会计");
        contacts();
        // 我的群组 → 发起群聊 with both friends; the new group is stored on this phone
        app.tap("lea_grouplist");
        app.tap("tv_expand_right");
        app.tap("lay_firend");
        app.waitUntil(() -> app.findText("钱会计") != null);
        app.tapText("赵工程师");
        app.tapText("钱会计");
        app.tap("btn_next");
        assertTrue(app.waitUntil(() -> app.top() instanceof ChatActivity));
        String group = app.top().getIntent().getStringExtra("groupId");
        app.back();
        assertTrue(app.top() instanceof GroupListInfoActivity);

        app.tap("edite_search");
        assertTrue(app.top() instanceof SearchAllActivity);
        search("财务部");
        assertTrue(app.shows("lea_no_source"));
        search("钱会计");
        assertFalse(app.shows("lea_no_source"));
        Peer.tapLastText(app, "钱会计");
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals(group, app.top().getIntent().getStringExtra("groupId"));
    }
}
