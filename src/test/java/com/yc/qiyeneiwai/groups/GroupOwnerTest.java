package com.yc.qiyeneiwai.groups;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.group.GroupDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A group chat started from a one-to-one chat and run by its owner from
 * 聊天设置: members, invite, remove, name, notice, my nickname, QR card.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupOwnerTest {
    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void startGroupFromOneToOneChatThenRunItAsOwner() {
        AppDriver app = OtherUser.signIn(Flows.newPhone());
        OtherUser b = OtherUser.friend("小红"), c = OtherUser.friend("小刚"), d = OtherUser.friend("大伟");
        b.say(Flows.me(), false, "你好");
        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("你好") != null));
        app.tapText("你好");
        app.tap("lea_set");                                          // 聊天设置 of the chat with 小红
        app.tap("img_tianjia");
        app.waitUntil(() -> app.findText("小刚") != null);
        app.tapText("小红");                                 // she stays ticked
        app.tapText("小刚");
        app.tap("tv_expand_right");                                  // 创建
        assertTrue(app.waitUntil(() -> app.top() instanceof ChatActivity && app.text("chat_title").contains("小刚")));
        assertEquals("阿明,小红,小刚", app.text("chat_title"));
        app.back();
        assertTrue(app.top() instanceof MainActivity);                // the chat with 小红 closed too
        app.waitUntil(() -> app.findText("阿明,小红,小刚") != null);
        app.tapText("阿明,小红,小刚");
        assertTrue(app.top() instanceof ChatActivity);
        String groupId = ((ChatActivity) app.top()).getIntent().getStringExtra("groupId");
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(Flows.me(), b.id, c.id)), new java.util.HashSet<>(Backend.get().store().groupMembers(groupId)));

        // members
        app.tap("lea_set");
        assertTrue(app.waitUntil(() -> OtherUser.says(app, "tv_mem_num", "3人")));
        app.tap("lea_group_mem");
        assertTrue(app.findText("小红") != null && app.findText("小刚") != null);
        app.back();

        // invite 大伟: nobody ticked first
        app.tap("img_add");
        app.waitUntil(() -> app.findText("大伟") != null);
        app.tap("tv_expand_right");
        assertTrue(ShadowToast.showedToast("请选择好友"));
        app.tapText("大伟");
        app.tap("tv_expand_right");
        assertTrue(app.waitUntil(() -> app.top() instanceof ChatActivity));
        assertTrue(ShadowToast.showedToast("邀请成功"));
        assertTrue(Backend.get().store().groupMembers(groupId).contains(d.id));

        // remove 小刚
        app.tap("lea_set");
        app.waitUntil(() -> OtherUser.says(app, "tv_mem_num", "4人"));
        app.waitUntil(() -> app.shows("img_delete"));
        app.tap("img_delete");
        app.tap("tv_expand_right");
        assertTrue(ShadowToast.showedToast("请选择要移除的成员"));
        app.tapText("小刚");
        app.tap("tv_expand_right");
        assertTrue(app.waitUntil(() -> app.top() instanceof ChatActivity));
        assertTrue(ShadowToast.showedToast("群成员移除成功"));
        assertFalse(Backend.get().store().groupMembers(groupId).contains(c.id));

        // rename
        app.tap("lea_set");
        app.waitUntil(() -> OtherUser.says(app, "tv_mem_num", "3人"));
        app.tap("lea_change_group_name");
        app.type("edittext", "  ");
        app.tap("tv_expand_right");
        assertTrue(ShadowToast.showedToast("群名称不能为空"));
        app.type("edittext", "项目组");
        app.tap("tv_expand_right");
        assertTrue(app.waitUntil(() -> "项目组".equals(groupName(groupId))));

        // notice
        app.waitUntil(() -> app.top() instanceof GroupDetailsActivity);
        app.tap("lea_notice");
        app.type("et_group_notice", "周五开会");
        app.tap("right");                                            // 发布
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("群公告发布成功!")));
        assertEquals("周五开会", group(groupId).get("desc").getAsString());
        StringBuilder got = new StringBuilder();
        boolean told = app.waitUntil(() -> got.append(b.inbox()).toString().contains("阿明发布群公告:周五开会"));
        assertTrue(told);
        app.back();

        // my nickname in the group
        app.tap("lea_nick_name");
        app.type("edittext", "");
        app.tap("tv_expand_right");
        assertTrue(ShadowToast.showedToast("请填写昵称"));
        app.type("edittext", "明哥");
        app.tap("tv_expand_right");
        assertTrue(app.waitUntil(() -> group(groupId).toString().contains("\"group_nickname\":\"明哥\"")));

        // QR card
        app.waitUntil(() -> app.top() instanceof GroupDetailsActivity);
        app.tap("lea_erweima");
        assertEquals("项目组", app.text("textView_name"));

        // 解散群聊
        app.back();
        app.tap("btn_exitdel_grp");
        app.tap("tv_commit");
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("解散成功")));
        assertEquals(404, Flows.api("5bf758ded6ef0c72c8860039", "group_id", groupId).get("res_code").getAsInt());
        assertTrue(app.waitUntil(() -> app.top() instanceof MainActivity));
    }

    private static JsonObject group(String groupId) {
        return Flows.api("5bf758ded6ef0c72c8860039", "group_id", groupId).getAsJsonObject("groupinfo");
    }

    private static String groupName(String groupId) {
        return group(groupId).get("name").getAsString();
    }
}
