package com.yc.qiyeneiwai.portal;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.yc.qiyeneiwai.Devices;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.settings.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Checking for an app update (on start and in 关于) and installing it, optional and forced. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    private Map<String, Object> release;
    private Map<String, Object> published;

    @Before
    public void setUp() {
        release = Backend.get().store().updates().get(0);
        published = new HashMap<>(release);
    }

    @After
    public void tearDown() {
        release.putAll(published);
    }

    /** The operator uploads a new build and publishes it as version 2 (as the README shows). */
    private String publish(String state, String apk) throws Exception {
        String form = "application/x-www-form-urlencoded";
        String apkUrl = JsonParser.parseString(Flows.post("", form, "key=qynw.apk&file=" + URLEncoder.encode(apk, "UTF-8")))
                .getAsJsonObject().getAsJsonObject("data").get("url").getAsString();
        Flows.post("release", form, "appid=com.yc.changxiubao&os=Android&version_code=2&version_name=2.0&fileSize=12&state="
                + state + "&downloadUrl=" + URLEncoder.encode(apkUrl, "UTF-8") + "&msg=" + URLEncoder.encode("修复已知问题\\n提升稳定性", "UTF-8"));
        return apkUrl;
    }

    @Test
    public void aForcedUpdateOnStartDownloadsAndInstallsTheNewBuild() throws Exception {
        publish("1", "APK-v2-bytes");
        AppDriver app = Flows.launchAgreed();
        assertTrue(app.waitUntil(() -> app.shows("btn_update")));
        assertEquals("V2.0", app.text("tv_title"));
        assertEquals("新版本大小：12MB", app.text("tv_size"));
        assertEquals("修复已知问题\n提升稳定性", app.text("tv_description"));
        assertFalse(app.shows("ib_close"));
        app.back();
        assertTrue(app.shows("btn_update"));

        app.tap("btn_update");
        Devices.grant(app);
        assertTrue(app.waitUntil(() -> !app.outside.isEmpty() && Intent.ACTION_VIEW.equals(app.outside.get(app.outside.size() - 1).getAction())));
        Intent install = app.outside.get(app.outside.size() - 1);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(app.shows("btn_update"));
        Uri apk = install.getData();
        assertEquals("com.yc.qiyeneiwai.fileprovider", apk.getAuthority());
        File saved = new File(Environment.getExternalStorageDirectory(), apk.getPath().substring("/external/".length()));
        assertEquals("AppUpdate", saved.getParentFile().getName());
        assertArrayEquals("APK-v2-bytes".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void anOptionalUpdateCanBeClosedAndWithoutStorageItSaysSo() throws Exception {
        publish("0", "APK");
        AppDriver app = Flows.launchAgreed();
        assertTrue(app.waitUntil(() -> app.shows("btn_update")));
        app.tap("btn_update");
        Devices.deny(app);
        assertEquals("没有SD卡权限！无法更新", ShadowToast.getTextOfLatestToast());
        app.tap("ib_close");
        assertFalse(app.shows("btn_update"));
        // on the next start the back key closes it too
        AppDriver again = Flows.launchAgreed();
        assertTrue(again.waitUntil(() -> again.shows("btn_update")));
        again.back();
        assertFalse(again.shows("btn_update"));
    }

    @Test
    public void checkingInAboutSaysWhenTheAppIsUpToDateAndOffersANewRelease() throws Exception {
        AppDriver app = Flows.signedIn(Flows.newPhone(), "abc12345");
        Flows.tab(app, 3);
        PortalTabsTest.click(app, (WebView) app.find("web_main", 1), PortalTabsTest.param("{\"type\":\"set\"}"));
        app.tap("item_about");
        assertTrue(app.top() instanceof AboutActivity);
        app.waitFor(0.5);
        assertFalse(app.shows("quan"));
        app.tap("textView_update");
        assertTrue(app.waitUntil(() -> "已是最新版".equals(ShadowToast.getTextOfLatestToast())));

        publish("0", "APK-v2");
        app.back();
        app.tap("item_about");
        assertTrue(app.waitUntil(() -> app.shows("quan")));
        assertFalse(app.shows("btn_update"));
        app.tap("textView_update");
        assertTrue(app.waitUntil(() -> app.shows("btn_update")));
        assertEquals("V2.0", app.text("tv_title"));
    }
}
