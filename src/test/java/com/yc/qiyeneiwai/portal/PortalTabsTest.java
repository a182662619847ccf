package com.yc.qiyeneiwai.portal;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.yc.qiyeneiwai.Devices;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.WebBacActivity;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.activity.company.JoinCompanyActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.settings.CompanyListActivity;
import com.yc.qiyeneiwai.activity.settings.EditUserInfoActivity;
import com.yc.qiyeneiwai.activity.settings.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the portal tabs, native features from portal links, calling a number from a page. */
@RunWith(RobolectricTestRunner.class)
public class PortalTabsTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void portalTabsLoadTheirPagesShowLoadErrorsAndAskForLoginWhereNeeded() {
        AppDriver app = Flows.launchAgreed();
        WebView home = (WebView) app.find("web_main", 1);
        assertEquals("https://portal.example/", shadowOf(home).getLastLoadedUrl());
        shadowOf(home).getWebViewClient().onPageStarted(home, "https://portal.example/", null);
        assertTrue(shadowOf(home).getLastEvaluatedJavascript().contains("'privacy_authorization','1'"));

        Flows.tab(app, 1);
        WebView all = (WebView) app.find("web_main", 1);
        assertEquals("https://portal.example/2ac0e2bae9c4c6db99b3e58a9c8c50b1?appname=com.yc.changxiubao",
                shadowOf(all).getLastLoadedUrl());
        shadowOf(all).getWebChromeClient().onReceivedTitle(all, "404 Not Found");
        assertFalse(app.shows("web_main"));
        int reloads = shadowOf(all).getReloadInvocations();
        app.tap("no_source");
        assertEquals(reloads + 1, shadowOf(all).getReloadInvocations());
        shadowOf(all).getWebChromeClient().onReceivedTitle(all, "全部服务");
        assertTrue(app.shows("web_main"));

        // the page asks for a login through its bridge
        app.page("openAppPath", "login", "https://portal.example/back");
        assertTrue(app.top() instanceof LoginMethodActivity);
        app.back();

        Flows.tab(app, 3);
        assertTrue(app.top() instanceof LoginMethodActivity);
    }

    @Test
    public void portalLinksOpenTheNativeScreens() {
        AppDriver app = Flows.signedIn(Flows.newPhone(), "abc12345");
        Flows.tab(app, 3);
        WebView mine = (WebView) app.find("web_main", 1);
        assertEquals("https://portal.example/0c7490578eaa635e4d179455213057c2", shadowOf(mine).getLastLoadedUrl());

        assertEquals(SettingActivity.class, open(app, mine, param("{\"type\":\"set\"}")));
        int reloads = shadowOf(mine).getReloadInvocations();
        assertEquals(EditUserInfoActivity.class, open(app, mine, param("{\"type\":\"user\"}")));
        assertEquals(reloads + 1, shadowOf(mine).getReloadInvocations());
        assertEquals(CompanyListActivity.class, open(app, mine, param("{\"type\":\"switch\"}")));

        click(app, mine, param("{\"type\":\"addCompany\"}"));
        assertTrue(app.top() instanceof JoinCompanyActivity);
        assertEquals("myfragment", app.top().getIntent().getStringExtra("form"));
        app.back();

        click(app, mine, param("{\"type\":\"chat\",\"uid\":\"u-42\"}"));
        assertTrue(app.top() instanceof ChatActivity);
        assertEquals("u-42", app.top().getIntent().getStringExtra("userId"));
        assertEquals(1, app.top().getIntent().getIntExtra("chatType", 0));
        app.back();

        click(app, mine, "https://portal.example/news/1");
        assertTrue(app.top() instanceof WebBacActivity);
        assertEquals("https://portal.example/news/1", app.top().getIntent().getStringExtra("url"));
        app.back();
        // a param link whose query is no command opens as a page
        click(app, mine, "https://portal.example/list?param=1");
        assertTrue(app.top() instanceof WebBacActivity);
        app.back();
        // an unknown command is swallowed
        click(app, mine, param("{\"type\":\"nothing\"}"));
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void aLinkWithALonePercentSignOpensAsItIs() {
        AppDriver app = Flows.launchAgreed();
        WebView home = (WebView) app.find("web_main", 1);
        click(app, home, "https://portal.example/sale?off=50%");
        assertTrue(app.top() instanceof WebBacActivity);
        assertEquals("https://portal.example/sale?off=50%", app.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void aCommandWithoutATypeIsSwallowed() {
        AppDriver app = Flows.launchAgreed();
        WebView home = (WebView) app.find("web_main", 1);
        assertTrue(click(app, home, param("{\"uid\":\"u-42\"}")));
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void callingANumberFromAPageAsksForThePermissionThenDials() {
        AppDriver app = Flows.launchAgreed();
        WebView home = (WebView) app.find("web_main", 1);
        click(app, home, "tel:4008001234");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(app.top()).getLastRequestedPermission().requestedPermissions[0]);
        Devices.grant(app);
        assertTrue(app.shows("md_buttonDefaultPositive"));
        app.tap("md_buttonDefaultPositive");
        Intent call = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());

        // permission granted now: a "call" command asks once more, then dials its number
        click(app, home, param("{\"type\":\"call\",\"phone\":\"13800000000\"}"));
        app.tap("md_buttonDefaultPositive");
        assertEquals("tel:13800000000", app.outside.get(app.outside.size() - 1).getDataString());
    }

    static String param(String json) {
        try {
            return "https://portal.example/app/param?" + java.net.URLEncoder.encode(json, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The page's link tapped: the WebView asks the app's client whether it handles the URL. */
    static boolean click(AppDriver app, WebView web, String url) {
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        app.settle();
        return handled;
    }

    private static Class<?> open(AppDriver app, WebView web, String url) {
        assertTrue(click(app, web, url));
        Class<?> shown = app.top().getClass();
        if (app.windows().size() > 1) {
            app.back(); // the loading dialog first (the list of a user in no company never ends it)
        }
        app.back();
        assertTrue(app.top() instanceof MainActivity);
        return shown;
    }
}
