package com.yc.qiyeneiwai.account;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.SplashActivity;
import com.yc.qiyeneiwai.activity.WebBacActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.settings.SettingActivity;
import com.yc.qiyeneiwai.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.yc.qiyeneiwai.account.Steps.await;
import static com.yc.qiyeneiwai.account.Steps.holdsLoginOf;
import static com.yc.qiyeneiwai.account.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first start as a guest, staying signed in across launches, logging out. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    /** The 设置 link of the portal's 我的 page. */
    static final String SET_LINK = "https://portal.app.example/app/param?%7B%22type%22%3A%22set%22%7D";

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void guestReadsTheAgreementBrowsesAndIsAskedToLogInForMessages() {
        Flows.freshProcess();
        AppDriver app = new AppDriver().launch(SplashActivity.class);
        TextView content = (TextView) app.find("tv_content", 1);
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        app.settle();
        assertTrue(app.top() instanceof WebBacActivity);
        assertTrue(app.top().getIntent().getStringExtra("url").contains("service_protocol"));
        app.back();
        app.tap("confirm");
        app.waitFor(2.1);
        await(app, () -> app.top() instanceof MainActivity);
        app.waitFor(1);
        assertNotEquals("获取用户信息失败", toast());

        Flows.tab(app, 1);
        assertTrue(app.top() instanceof MainActivity);
        Flows.tab(app, 3);
        assertTrue(app.top() instanceof LoginMethodActivity);
        app.back();
        assertTrue(app.top() instanceof MainActivity);
        app.back();
        assertEquals("再按一次退出", toast());
        app.back();
        assertTrue(app.closed());
    }

    @Test
    public void nextLaunchIsStillSignedInUntilTheSessionIsNoLongerValid() {
        String phone = Flows.newPhone();
        String id = Flows.registerOverHttp(phone, "abc12345", "李四");
        Flows.signedIn(phone, "abc12345");

        Flows.freshProcess();
        AppDriver again = new AppDriver().launch(SplashActivity.class);
        assertFalse(again.shows("confirm"));
        again.waitFor(2.1);
        await(again, () -> again.top() instanceof MainActivity);
        holdsLoginOf(again, id);
        Flows.tab(again, 2);
        assertTrue(again.top() instanceof MainActivity);

        // the password is reset on another phone: the stored session no longer holds
        Flows.api("61acab0859da22304bd8c5d3", "phone", phone, "appname", "com.yc.changxiubao");
        JsonObject reset = Flows.api("5bf758ded6ef0c72c8860057", "phone", phone, "code", Steps.sms(phone),
                "pwd", MD5Util.md5("new12345"));
        assertEquals(200, reset.get("res_code").getAsInt());
        Flows.freshProcess();
        AppDriver third = new AppDriver().launch(SplashActivity.class);
        third.waitFor(2.1);
        await(third, () -> third.top() instanceof LoginMethodActivity);
        assertEquals("获取用户信息失败", toast());
        assertFalse(Steps.signedIn());
    }

    @Test
    public void loggingOutFromSettingsEndsTheSessionAndChat() {
        String phone = Flows.newPhone();
        String id = Flows.registerOverHttp(phone, "abc12345", null);
        AppDriver app = Flows.signedIn(phone, "abc12345");
        Flows.tab(app, 3);
        app.link(SET_LINK);
        assertTrue(app.top() instanceof SettingActivity);
        app.tap("textView_logout");
        assertEquals("退出登录后，将不会收到新的推送消息", app.text("md_content"));
        app.tap("md_buttonDefaultNegative");
        assertTrue(app.top() instanceof SettingActivity);
        app.tap("textView_logout");
        app.tap("md_buttonDefaultPositive");

        assertTrue(app.screen(), app.top() instanceof LoginMethodActivity);
        assertFalse(Steps.signedIn());
        assertEquals("", Steps.sp("USER_ID"));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertNull(EMClient.getInstance().getCurrentUser());
        // the next launch starts as a guest, without asking for the agreement again
        app.back();
        assertTrue(app.closed());
        Flows.freshProcess();
        AppDriver again = new AppDriver().launch(SplashActivity.class);
        assertFalse(again.shows("confirm"));
        again.waitFor(2.1);
        await(again, () -> again.top() instanceof MainActivity);
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        Flows.tab(again, 3);
        assertTrue(again.top() instanceof LoginMethodActivity);
        // the password form offers the number used last, and logs in with it
        again.tap("tv_login_account");
        assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7),
                again.text("editText_phone"));
        again.type("editText_password", "abc12345");
        again.tap("button_next");
        await(again, () -> again.top() instanceof MainActivity);
        holdsLoginOf(again, id);
    }
}
