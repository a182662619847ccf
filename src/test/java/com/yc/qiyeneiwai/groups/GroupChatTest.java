package com.yc.qiyeneiwai.groups;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.SplashActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.group.GroupDetailsActivity;
import com.yc.qiyeneiwai.activity.group.GroupListInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Group chats from the contacts hub (消息 → 通讯录 → 我的群组), and a
 * member's side of a group made by someone else: mute, leave (also of a group made while signed in).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void createGroupFromContactsThenFindItUnderMyGroups() {
        String phone = Flows.newPhone();
        AppDriver app = OtherUser.signIn(phone);
        OtherUser b = OtherUser.friend("小红"), c = OtherUser.friend("小刚");
        OtherUser.myGroups(app);
        app.tap("tv_expand_right");                                  // 发起群聊
        app.tap("btn_next");
        assertTrue(ShadowToast.showedToast("至少选择2个人"));
        app.tap("lay_firend");                                       // 我的好友
        app.waitUntil(() -> app.findText("小刚") != null);
        app.tapText("小红");
        app.tap("btn_next");
        assertTrue(ShadowToast.showedToast("至少选择2个人"));
        app.tapText("小刚");
        assertEquals("2个人", app.text("hint_num"));
        app.tap("btn_next");
        assertTrue(app.waitUntil(() -> app.top() instanceof ChatActivity));
        assertTrue(ShadowToast.showedToast("创建成功"));
        app.waitUntil(() -> "阿明,小红,小刚".equals(app.text("chat_title")));
        assertEquals("阿明,小红,小刚", app.text("chat_title"));
        JsonObject group = Flows.api("5bf758ded6ef0c72c886003d", "uid", b.id).getAsJsonArray("grouplist").get(0).getAsJsonObject();
        assertEquals("阿明,小红,小刚", group.get("name").getAsString());
        assertTrue(group.get("member").toString().contains(c.id));

        // 我的群组 → 我创建的 lists it; a tap opens its chat again
        app.back();
        assertTrue(app.top() instanceof GroupListInfoActivity);
        app.waitUntil(() -> app.findText("阿明,小红,小刚") != null);
        app.tapText("阿明,小红,小刚");
        assertTrue(app.top() instanceof ChatActivity);
        app.waitUntil(() -> "阿明,小红,小刚".equals(app.text("chat_title")));
        assertEquals("阿明,小红,小刚", app.text("chat_title"));
    }

    @Test
    public void searchingAFriendByHisWholeNicknameShowsTheName() {
        AppDriver app = OtherUser.signIn(Flows.newPhone());
        OtherUser.friend("小红");
        OtherUser.friend("小刚");
        OtherUser.myGroups(app);
        app.tap("tv_expand_right");                                  // 发起群聊
        app.tap("lay_firend");                                       // 我的好友
        app.waitUntil(() -> app.findText("小刚") != null);
        app.tap("lay_search");
        app.type("edite_search", "小红");
        assertEquals("小红", app.text("friendname"));
        app.tap("friendname");
        assertEquals("1个人", app.text("hint_num"));
    }

    @Test
    public void groupsOthersMadeWithMeShowUnderJoined() {
        String phone = Flows.newPhone();
        String me = Flows.registerOverHttp(phone, OtherUser.PWD, "阿明");
        OtherUser b = OtherUser.friend("小红", me), c = OtherUser.friend("小刚", me);
        b.makeGroup("周末爬山", me, c.id);
        OtherUser.signIn(phone);
        // the next start of the app downloads my groups
        AppDriver app = new AppDriver().launch(SplashActivity.class);
        app.waitFor(2.1);
        assertTrue(app.waitUntil(() -> app.top() instanceof MainActivity));
        app.waitFor(1);
        OtherUser.myGroups(app);
        app.tap("tv_my_join");
        assertTrue(app.waitUntil(() -> app.findText("周末爬山") != null));
        app.tapText("周末爬山");
        assertTrue(app.top() instanceof ChatActivity);
        String groupId = ((ChatActivity) app.top()).getIntent().getStringExtra("groupId");
        b.say(groupId, true, "早上好");
        assertTrue(app.waitUntil(() -> app.findText("早上好") != null));

        // 消息免打扰: what the group says no longer reaches me
        app.tap("lea_set");
        assertTrue(app.top() instanceof GroupDetailsActivity);
        assertTrue(app.waitUntil(() -> app.shows("btn_exit_grp")));
        app.tap("rl_switch_block_groupmsg");
        assertTrue(app.waitUntil(() -> app.shows("iv_switch_block_groupmsg")));
        b.say(groupId, true, "有人吗");
        app.waitFor(1.5);
        app.waitUntil(() -> EMClient.getInstance().chatManager().getConversation(groupId).getAllMsgCount() - countAdmin(groupId) > 0);
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(groupId).getAllMsgCount()
                - countAdmin(groupId));

        // 退出群聊
        app.tap("btn_exit_grp");
        app.tap("tv_commit");
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("退出群聊成功")));
        assertFalse(Backend.get().store().groupMembers(groupId).contains(me));
        assertTrue(app.waitUntil(() -> !(app.top() instanceof ChatActivity) && !(app.top() instanceof GroupDetailsActivity)));
    }

    @Test
    public void aGroupMadeWithMeWhileSignedInOpensFromMessagesAndCanBeLeft() {
        AppDriver app = OtherUser.signIn(Flows.newPhone());
        String me = Flows.me();
        OtherUser b = OtherUser.friend("小红"), c = OtherUser.friend("小刚");
        String groupId = b.makeGroup("周末爬山", me, c.id);
        b.say(groupId, true, "大家好");

        // its chat from 消息, its 设置, 退出群聊
        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("周末爬山") != null));
        app.tapText("周末爬山");
        assertTrue(app.top() instanceof ChatActivity);
        assertTrue(app.waitUntil(() -> app.shows("lea_set")));
        app.tap("lea_set");
        assertTrue(app.top() instanceof GroupDetailsActivity);
        assertTrue(app.waitUntil(() -> app.shows("btn_exit_grp")));
        app.tap("btn_exit_grp");
        app.tap("tv_commit");
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("退出群聊成功")));
        assertFalse(Backend.get().store().groupMembers(groupId).contains(me));
    }

    /** Messages of the conversation that none of the members sent (the app's own notes). */
    private static int countAdmin(String groupId) {
        int n = 0;
        for (com.hyphenate.chat.EMMessage m : EMClient.getInstance().chatManager().getConversation(groupId).getAllMessages()) {
            if (m.getBody() instanceof com.hyphenate.chat.EMTextMessageBody
                    && !((com.hyphenate.chat.EMTextMessageBody) m.getBody()).getMessage().equals("早上好")) {
                n++;
            }
        }
        return n;
    }
}
