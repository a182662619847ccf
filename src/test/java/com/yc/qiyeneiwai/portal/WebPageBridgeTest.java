package com.yc.qiyeneiwai.portal;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.yc.qiyeneiwai.Devices;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.ChoiceLocationActivity;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.WebBacActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.map.OverlayMapActivity;
import com.yc.qiyeneiwai.util.SPUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A portal page's native bridges, tracking a worker, picking a place for a web form, reporting my position. */
@RunWith(RobolectricTestRunner.class)
public class WebPageBridgeTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    /** Home tab, then a link of the page: the page opens in its own web screen. */
    static WebView openPage(AppDriver app, String url) {
        WebView home = (WebView) app.find("web_main", 1);
        PortalTabsTest.click(app, home, url);
        assertTrue(app.top() instanceof WebBacActivity);
        WebView page = (WebView) app.find("web_bac", 1);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        return page;
    }

    @Test
    public void pageBridgesCountOrdersSwitchTabsAndCallNumbers() {
        AppDriver app = Flows.launchAgreed();
        WebView page = openPage(app, "https://shop.portal.example/orders");
        int before = SPUtil.getInt(app.top(), "ORDER_COUNT", 0);
        app.page("openAppPath", "order", null);
        assertEquals(before + 1, SPUtil.getInt(app.top(), "ORDER_COUNT", 0));
        app.page("openAppPath", "deliver", null);
        assertEquals(before, SPUtil.getInt(app.top(), "ORDER_COUNT", 0));

        PortalTabsTest.click(app, page, "tel:02888886666");
        Devices.grant(app);
        app.tap("md_buttonDefaultPositive");
        Intent call = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02888886666", call.getDataString());

        app.page("openAppPath", "setOption", "1");
        assertTrue(app.top() instanceof MainActivity);
        WebView shown = (WebView) app.find("web_main", 1);
        assertTrue(shadowOf(shown).getLastLoadedUrl().contains("2ac0e2bae9c4c6db99b3e58a9c8c50b1"));

        // a link of a page opens a further page whose 关闭 closes every web page
        page = openPage(app, "https://shop.portal.example/list");
        PortalTabsTest.click(app, page, "https://shop.portal.example/item/7");
        assertEquals("https://shop.portal.example/item/7", app.top().getIntent().getStringExtra("url"));
        assertEquals("关闭", app.text("tv_rights"));
        app.tap("tv_rights");
        assertTrue(app.top() instanceof MainActivity);
    }

    /** A page of another site, opened from a portal page, gets nothing done through the bridge. */
    @Test
    public void aPageOfAnotherSiteCannotUseTheBridge() {
        AppDriver app = Flows.launchAgreed();
        WebView page = openPage(app, "https://shop.portal.example/orders/news");
        PortalTabsTest.click(app, page, "https://news.example/today");
        assertEquals("https://news.example/today", app.top().getIntent().getStringExtra("url"));
        int before = SPUtil.getInt(app.top(), "ORDER_COUNT", 0);
        app.page("openAppPath", "order", null);
        assertEquals(before, SPUtil.getInt(app.top(), "ORDER_COUNT", 0));
    }

    /** A page's links to a project and to WeChat Pay (on a phone where nothing opens it). */
    @Test
    public void aProjectLinkOpensTheProjectAndAPayLinkWithoutWeChatSaysSo() {
        AppDriver app = Flows.launchAgreed();
        WebView page = openPage(app, "https://portal.example/pay/5");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PortalTabsTest.click(app, page, "weixin://wap/pay?prepayid=wx5");
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof WebBacActivity);

        PortalTabsTest.click(app, page, "https://portal.example/2ac0e2bae9c4c6db99b3e58a9c8c50b1?project_id=p-77");
        assertTrue(app.top() instanceof MainActivity);
        WebView shown = (WebView) app.find("web_main", 1);
        assertTrue(shadowOf(shown).getLastLoadedUrl().contains("project_id=p-77"));
    }

    /** A page asks for a login and gets the page it named once logged in; a page asking to refresh just closes. */
    @Test
    public void aPageAsksForALoginOrToRefresh() {
        String phone = Flows.newPhone();
        Flows.registerOverHttp(phone, "abc12345", null);
        AppDriver app = Flows.launchAgreed();
        openPage(app, "https://portal.example/cart");
        app.page("openAppPath", "refresh", "{}");
        assertTrue(app.top() instanceof MainActivity);

        openPage(app, "https://portal.example/cart");
        app.page("openAppPath", "login", "https://portal.example/cart/checkout");
        assertTrue(app.top() instanceof LoginMethodActivity);
        Flows.passwordLogin(app, phone, "abc12345");
        assertTrue(app.waitUntil(() -> app.top() instanceof WebBacActivity));
        assertEquals("https://portal.example/cart/checkout", app.top().getIntent().getStringExtra("url"));
    }

    @Test
    public void trackingAWorkerShowsTheWorkersReportedPositionAndTheOrder() throws Exception {
        AppDriver app = Flows.launchAgreed();
        String worker = "worker-" + System.nanoTime();
        // the worker's phone reports where he is
        Flows.api("5d26ac61136b871170936834", "group_id", "", "worker_id", worker,
                "latitude", "30.6612", "longitude", "104.0653");
        WebView page = openPage(app, "https://shop.portal.example/order/88");
        JSONObject order = new JSONObject().put("_id", "order-88").put("app_id", "app-1").put("worker_id", worker)
                .put("latitude", 30.6598).put("longitude", 104.0657).put("name", "王师傅")
                .put("phone", "13912345678").put("time", 1700000000000L);
        app.page("openAppPath", "distance", order.toString());
        assertTrue(app.top() instanceof OverlayMapActivity);
        Devices.grant(app);
        BaiduMap map = ((MapView) app.find("bmapView", 1)).getMap();
        assertTrue(app.waitUntil(() -> map.getInfoWindows() != null && map.getInfoWindows().size() == 2));
        assertEquals(30.6612, map.getLocationData().latitude, 1e-6);
        List<InfoWindow> windows = map.getInfoWindows();
        assertEquals(104.0653, windows.get(1).getPosition().longitude, 1e-6);
        assertEquals("王师傅", app.text("txt_name"));
        assertFalse(app.text("txt_start").isEmpty());
        assertFalse(app.shows("lay_end"));

        app.tap("txt_callPhone");
        Devices.grant(app);
        app.tap("md_buttonDefaultPositive");
        assertEquals("tel:13912345678", app.outside.get(app.outside.size() - 1).getDataString());
    }

    /** A worker who accepts an order on a page reports where he is, until the order is delivered. */
    @Test
    public void acceptingAnOrderReportsMyPositionUntilItIsDelivered() {
        AppDriver app = Flows.signedIn(Flows.newPhone(), "abc12345");
        String me = Flows.me();
        WebView page = openPage(app, "https://shop.portal.example/orders/mine");
        app.page("openAppPath", "order", null);
        Devices.grant(app, MainActivity.getMainActivity());
        assertTrue(app.waitUntil(() -> Flows.api("5d26b51cd9018d114af2f07b", "worker_id", me).has("latitude")));
        app.page("openAppPath", "deliver", null);
        // the next order starts locating again, from where the worker is then
        System.setProperty("qiyeneiwai.location.lat", "30.7001");
        try {
            app.page("openAppPath", "order", null);
            assertTrue(app.waitUntil(() -> Flows.api("5d26b51cd9018d114af2f07b", "worker_id", me)
                    .get("latitude").getAsDouble() == 30.7001));
        } finally {
            System.clearProperty("qiyeneiwai.location.lat");
        }
    }

    @Test
    public void trackingWithoutLocationPermissionSaysSo() throws Exception {
        AppDriver app = Flows.launchAgreed();
        WebView page = openPage(app, "https://shop.portal.example/order/89");
        app.page("openAppPath", "distance", new JSONObject().put("_id", "o").put("worker_id", "nobody").toString());
        Devices.deny(app);
        assertEquals("定位失败，请打开定位权限！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingAPlaceForAWebFormHandsItToThePage() {
        AppDriver app = Flows.launchAgreed();
        WebView page = openPage(app, "https://portal.example/form/address");
        app.page("openAppPath", "map", null);
        assertTrue(app.top() instanceof ChoiceLocationActivity);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(app.top()).getLastRequestedPermission().requestedPermissions[0]);
        Devices.grant(app);
        RecyclerView list = (RecyclerView) app.find("rec_location", 1);
        assertTrue(app.waitUntil(() -> list.getAdapter().getItemCount() > 1));
        Devices.tapRow(app, "tv_location_name", 2);
        String picked = ((TextView) app.find("tv_location_detail", 2)).getText().toString();
        app.tap("textView_commit");
        assertTrue(app.top() instanceof WebBacActivity);
        String js = shadowOf(page).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:window.finished({\"address\":"));
        assertTrue(js, js.contains("\"latitude\":30.6"));
        assertTrue(js, js.contains(picked));
    }

    @Test
    public void aPlaceCannotBeSentBeforeTheDeviceLocatesIt() {
        AppDriver app = Flows.launchAgreed();
        WebView page = openPage(app, "https://portal.example/form/address2");
        app.page("openAppPath", "map", null);
        Devices.deny(app);
        assertEquals("定位失败，请打开定位权限！", ShadowToast.getTextOfLatestToast());
        app.tap("textView_commit");
        assertEquals("无法查询到当前位置信息", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof ChoiceLocationActivity);
    }
}
