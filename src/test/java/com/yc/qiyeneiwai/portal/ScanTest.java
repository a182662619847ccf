package com.yc.qiyeneiwai.portal;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.Devices;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.ShowBigImage;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.activity.company.ApplyJoinCampanyActivity;
import com.yc.qiyeneiwai.activity.group.JoinGroupActivity;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Scanning a QR code of a user, a group or a company (通讯录 → + → 扫一扫); the user's picture full screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    @After
    public void tearDown() {
        CaptureActivity.scanResult = null;
    }

    private static AppDriver contacts() {
        AppDriver app = Flows.signedIn(Flows.newPhone(), "abc12345");
        Flows.tab(app, 2);
        app.tap("tv_address_list");
        app.waitFor(0.5);
        return app;
    }

    /** The camera finds the text when the user scans. */
    private static void scan(AppDriver app, String text) {
        CaptureActivity.scanResult = text;
        app.tap("plus");
        app.tap("lea_pop_scan");
        app.waitFor(0.3);
    }

    @Test
    public void scanningAUserAGroupAndACompanyOpensTheirScreens() {
        AppDriver app = contacts();
        String bob = Flows.registerOverHttp(Flows.newPhone(), "abc12345", "扫码小王");
        scan(app, bob);
        Devices.grant(app);
        assertTrue(app.top() instanceof UserInfoDetailActivity);
        assertEquals(bob, app.top().getIntent().getStringExtra("friend_id"));
        assertTrue(app.waitUntil(() -> app.shows("tv_nickname") && app.text("tv_nickname").contains("扫码小王")));
        // his picture full screen; a tap closes it
        app.tap("img_head");
        assertTrue(app.top() instanceof ShowBigImage);
        app.find("image", 1).performClick();
        app.back();
        assertTrue(app.top() instanceof UserInfoDetailActivity);
        app.back();

        JsonObject group = Flows.api("5bf7590019a05c7d93120956", "owner", bob, "groupname", "扫码群", "desc", "");
        String groupId = group.getAsJsonObject("groupinfo").get("_id").getAsString();
        scan(app, bob + "." + groupId);
        assertTrue(app.top() instanceof JoinGroupActivity);
        assertTrue(app.waitUntil(() -> "扫码群".equals(app.text("txt_group_name"))));
        assertEquals("加入群聊", app.text("btn_join_group"));
        app.back();

        scan(app, bob + ".扫码公司.c-77");
        assertTrue(app.top() instanceof ApplyJoinCampanyActivity);
        assertEquals("扫码公司", app.text("txt_company_name"));
        assertEquals("c-77", app.top().getIntent().getStringExtra("cid"));
        assertEquals(bob, app.top().getIntent().getStringExtra("inviteId"));
    }

    @Test
    public void offlineAScannedProfileSaysSoAndMoreDoesNothing() {
        AppDriver app = contacts();
        String bob = Flows.registerOverHttp(Flows.newPhone(), "abc12345", "离线小王");
        offline();
        scan(app, bob);
        Devices.grant(app);
        assertTrue(app.top() instanceof UserInfoDetailActivity);
        assertTrue(ShadowToast.showedToast(RxSubscriber.NETWORK_ERROR));
        app.tap("lea_more"); // 更多: no profile could be loaded, so nothing opens
        assertTrue(app.top() instanceof UserInfoDetailActivity);
    }

    /** The phone loses its network (each test starts online again). */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void codesFromOutsideTheAppOrMalformedAreRefusedAndTheCameraNeedsPermission() {
        AppDriver app = contacts();
        scan(app, "https://invite.example/join?uid=1");
        Devices.deny(app);
        assertEquals("没有相机权限！", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof MainActivity);

        app.tap("plus");
        app.tap("lea_pop_scan");
        Devices.grant(app);
        assertEquals("无法扫描本应用外的二维码", ShadowToast.getTextOfLatestToast());
        scan(app, "a.b.c.d");
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof MainActivity);
    }
}
