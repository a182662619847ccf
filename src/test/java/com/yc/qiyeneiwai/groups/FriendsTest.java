package com.yc.qiyeneiwai.groups;

import android.Manifest;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.AddToListActivity;
import com.yc.qiyeneiwai.activity.FriendListActiviy;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.NewFriendActivity;
import com.yc.qiyeneiwai.activity.SearchActivity;
import com.yc.qiyeneiwai.activity.SelectContactActivity;
import com.yc.qiyeneiwai.activity.SetCommentActivity;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.activity.UserMoreActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.config.Constant;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends and people from the contacts hub (消息 → 通讯录): friend requests, finding a
 * user by phone or QR code, a friend's profile with remark, card, blacklist and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Before
    public void setUp() {
        Backend.get();
    }

    @After
    public void tearDown() {
        CaptureActivity.scanResult = null;
    }

    private static AppDriver signIn(String phone) {
        AppDriver app = OtherUser.signIn(phone);
        Flows.tab(app, 2);
        app.tap("tv_address_list");
        return app;
    }

    /** The friends of a user, as the back end lists them. */
    private static String friendsOf(String uid) {
        return Flows.api("5c8603f436c4b36dff42001f", "uid", uid).toString();
    }

    private static String requestsTo(String uid) {
        return Flows.api("5bf758ded6ef0c72c886003e", "uid", uid).toString();
    }

    @Test
    public void reviewFriendRequestsAcceptOneDeleteAnother() {
        AppDriver app = signIn(Flows.newPhone());
        OtherUser b = OtherUser.asking("小红", "我是小红", Flows.me());
        OtherUser c = OtherUser.asking("小刚", "我是小刚", Flows.me());
        app.tap("lea_new_friend");
        assertTrue(app.top() instanceof NewFriendActivity);
        assertTrue(app.waitUntil(() -> app.findText("我是小红") != null && app.findText("我是小刚") != null));

        // a request's profile shows the greeting
        app.tapText("我是小红");
        assertTrue(app.waitUntil(() -> OtherUser.says(app, "tv_yanzheng", "我是小红")));
        assertEquals("接受申请", app.text("tv_add_adlist"));
        app.back();

        // 接受 (the newest request, 小刚's, is on top): his chat opens and he is told
        app.tapText("接受");
        assertTrue(app.waitUntil(() -> app.top() instanceof ChatActivity));
        assertTrue(friendsOf(Flows.me()).contains(c.id));
        StringBuilder got = new StringBuilder();
        assertTrue(app.waitUntil(() -> got.append(c.inbox()).toString().contains("我通过了你的好友验证请求")));
        app.back();
        assertTrue(app.waitUntil(() -> app.findText("已添加") != null));

        // a long press deletes 小红's request
        OtherUser.pressText(app, "我是小红");
        app.tap("tv_commit");
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("删除成功")));
        assertFalse(requestsTo(Flows.me()).contains(b.id));
        assertFalse(friendsOf(Flows.me()).contains(b.id));
        assertTrue(app.waitUntil(() -> app.findText("我是小红") == null));
    }

    @Test
    public void tappingAddedOnAnAcceptedRequestDoesNotAcceptItAgain() {
        AppDriver app = signIn(Flows.newPhone());
        OtherUser c = OtherUser.friend("小刚");
        c.inbox();
        app.tap("lea_new_friend");
        assertTrue(app.waitUntil(() -> app.findText("已添加") != null));
        app.tapText("已添加");
        app.waitFor(1);
        assertTrue(app.top() instanceof NewFriendActivity);
        assertFalse(c.inbox().toString().contains("我通过了你的好友验证请求"));
    }

    @Test
    public void aRequestFromAnotherPhoneIsCountedOnTheNewFriendsRow() {
        AppDriver app = OtherUser.signIn(Flows.newPhone());
        OtherUser b = OtherUser.asking("小红", "我是小红", Flows.me());
        // her phone tells mine of the request (NEW_FRIEND), as 添加到通讯录 → 发送 does
        JsonObject body = new JsonObject(), attrs = new JsonObject();
        body.addProperty("action", Constant.NEW_FRIEND);
        attrs.addProperty(Constant.NEW_FRIEND, b.id);
        Flows.imSend(b.token, Flows.me(), false, "CMD", body, attrs);
        app.waitFor(1);
        Flows.tab(app, 2);
        app.tap("tv_address_list");
        assertTrue(app.waitUntil(() -> OtherUser.says(app, "tv_addlist_unread", "1")));
    }

    @Test
    public void findAUserByPhoneOrQrCodeAndAskForFriendship() {
        String phone = Flows.newPhone();
        AppDriver app = signIn(phone);
        OtherUser w = OtherUser.stranger("老王");
        app.tap("plus");
        app.tap("lea_pop_add_friend");
        assertTrue(app.top() instanceof SearchActivity);
        app.tap("lay_search");
        app.type("edit_serch", phone);
        app.tap("rela_sou");
        assertTrue(ShadowToast.showedToast("换个好友在试试吧"));
        app.type("edit_serch", Flows.newPhone());
        app.tap("rela_sou");
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("未查询到好友")));
        app.type("edit_serch", w.phone);
        app.tap("rela_sou");
        assertTrue(app.waitUntil(() -> app.top() instanceof UserInfoDetailActivity && OtherUser.says(app, "tv_nickname", "老王")));
        app.tap("tv_add_adlist");                                   // 添加到通讯录
        assertTrue(app.top() instanceof AddToListActivity);
        app.type("edit_verification", "我是阿明，一起吃饭");
        app.tap("tv_expand_right");                                 // 发送
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("发送成功")));
        assertTrue(requestsTo(w.id).contains("我是阿明，一起吃饭"));
        app.back();

        // 扫一扫 after giving up the search; the camera is asked for first
        assertTrue(app.top() instanceof SearchActivity);
        app.tap("cancel");
        app.tap("rela_sao");
        assertTrue(app.top() instanceof SearchActivity);            // the camera permission is asked for
        shadowOf(app.top()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity.scanResult = "http://example.com/x";
        app.tap("rela_sao");
        assertTrue(ShadowToast.showedToast("无法扫描本应用外的二维码"));
        CaptureActivity.scanResult = "abc.def";
        app.tap("rela_sao");
        assertTrue(ShadowToast.showedToast("请展示好友二维码"));
        CaptureActivity.scanResult = w.id;
        app.tap("rela_sao");
        assertTrue(app.waitUntil(() -> app.top() instanceof UserInfoDetailActivity && OtherUser.says(app, "tv_nickname", "老王")));
    }

    @Test
    public void aFriendsProfileRemarkCardBlacklistAndDelete() {
        String phone = Flows.newPhone();
        String me = Flows.registerOverHttp(phone, OtherUser.PWD, "阿明");
        OtherUser d = OtherUser.friend("大伟", me), c = OtherUser.friend("小刚", me);
        c.say(me, false, "在吗");
        AppDriver app = Flows.signedIn(phone, OtherUser.PWD);
        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("在吗") != null));
        app.tap("tv_address_list");
        // the hub stores the chat with 小刚 among the recent chats
        assertTrue(app.waitUntil(() -> org.litepal.crud.DataSupport.where("uid = ?", me)
                .find(com.yc.qiyeneiwai.bean.db.Conversation.class).size() > 0));
        app.tap("lea_haoyou");
        assertTrue(app.top() instanceof FriendListActiviy);
        assertTrue(app.waitUntil(() -> app.findText("大伟") != null));
        app.tapText("大伟");
        assertTrue(app.waitUntil(() -> app.top() instanceof UserInfoDetailActivity && OtherUser.says(app, "tv_nickname", "大伟")));
        assertEquals(d.phone.substring(0, 3) + " " + d.phone.substring(3, 7) + " " + d.phone.substring(7), app.text("tv_phone"));

        // 发消息
        app.tap("tv_send_msg");
        assertTrue(app.top() instanceof ChatActivity);
        app.waitUntil(() -> "大伟".equals(app.text("chat_title")));
        assertEquals("大伟", app.text("chat_title"));
        app.back();

        // 更多 → 设置备注
        app.tap("lea_more");
        assertTrue(app.top() instanceof UserMoreActivity);
        app.tap("lea_set_beizhu");
        assertTrue(app.top() instanceof SetCommentActivity);
        app.type("et_comment", "");
        app.tap("tv_expand_right");
        assertTrue(ShadowToast.showedToast("备注不能为空"));
        app.type("et_comment", "伟哥");
        app.tap("tv_expand_right");
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("修改成功")));
        assertTrue(friendsOf(Flows.me()).contains("伟哥"));

        // 把他推荐给朋友: his card to 小刚
        app.waitUntil(() -> app.top() instanceof UserMoreActivity);
        app.tap("lea_show_friend");
        assertTrue(app.top() instanceof SelectContactActivity);
        app.tapText("小刚");
        app.tap("send");
        StringBuilder got = new StringBuilder();
        assertTrue(app.waitUntil(() -> got.append(c.inbox()).toString().contains("\"is_card\"")));
        assertTrue(got.toString().contains(d.id));

        // 加入黑名单: what he sends no longer reaches me
        app.waitUntil(() -> app.top() instanceof UserMoreActivity);
        app.tap("lea_msg_block");
        JsonObject body = new JsonObject();
        body.addProperty("text", "喂");
        assertTrue(app.waitUntil(() -> Flows.imSendReply(d.token, Flows.me(), false, "TXT", body, null)
                .get("code").getAsInt() == 210));

        // 删除好友
        app.tap("tv_delete");
        assertTrue(app.waitUntil(() -> ShadowToast.showedToast("好友删除成功!")));
        assertFalse(friendsOf(Flows.me()).contains(d.id));
        assertTrue(app.waitUntil(() -> app.top() instanceof FriendListActiviy || app.top() instanceof MainActivity));
        assertNotNull(app.top());
    }
}
