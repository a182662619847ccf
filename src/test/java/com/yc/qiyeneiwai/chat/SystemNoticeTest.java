package com.yc.qiyeneiwai.chat;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.SystemNoticeActivity;
import com.yc.qiyeneiwai.activity.WebBacActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Reading system notices (approvals, announcements) that the back end's "system" account sends. */
@RunWith(RobolectricTestRunner.class)
public class SystemNoticeTest {

    private AppDriver app;

    @Before
    public void setUp() {
        Backend.get();
    }

    @After
    public void tearDown() {
        Peer.closeApp(app);
    }

    private static void notice(String to, String type, String name, String status, String url) {
        JsonObject approval = Peer.obj("type", type, "name", name, "content", name + "的内容",
                "start_time", "2026-12-17 09:00", "status", status, "apply_url", url);
        JsonObject in = new JsonObject();
        in.addProperty("to", to);
        in.add("approval", approval);
        Flows.im("notice", null, in);
    }

    @Test
    public void noticesListUnderSystemMessagesAndAnApprovalOpensItsPage() {
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
        String me = Flows.me();
        notice(me, "审批", "请假申请", "待审批", "https://portal.example/apply/1");
        notice(me, "公告", "放假通知", "", "");
        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("系统消息") != null));

        app.tapText("系统消息");
        assertTrue(app.top() instanceof SystemNoticeActivity);
        app.waitFor(0.2);
        app.waitUntil(() -> app.findText("放假通知的内容") != null);
        assertNotNull(app.findText("请假申请"));
        assertEquals("待审批", app.findText("待审批").getText().toString());
        assertNotNull(app.findText("放假通知的内容"));

        // a notice arriving while the list is open is added at the bottom
        notice(me, "审批", "报销申请", "审批通过", "https://portal.example/apply/2");
        assertTrue(app.waitUntil(() -> app.findText("报销申请") != null));

        // an announcement without a page stays; the approval opens its page
        app.tapText("放假通知");
        assertTrue(app.top() instanceof SystemNoticeActivity);
        app.tapText("报销申请");
        assertTrue(app.top() instanceof WebBacActivity);
        assertEquals("https://portal.example/apply/2", app.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void aNoticeOfAnotherKindWithoutAColourIsListed() {
        app = Flows.signedIn(Flows.newPhone(), Peer.PWD);
        notice(Flows.me(), "工作汇报", "周报", "已提交", "");
        Flows.tab(app, 2);
        assertTrue(app.waitUntil(() -> app.findText("系统消息") != null));

        app.tapText("系统消息");
        assertTrue(app.top() instanceof SystemNoticeActivity);
        assertTrue(app.waitUntil(() -> app.findText("周报的内容") != null));
        assertEquals("已提交", app.findText("已提交").getText().toString());
    }
}
