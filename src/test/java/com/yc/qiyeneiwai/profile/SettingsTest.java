package com.yc.qiyeneiwai.profile;

import android.content.Intent;
import android.widget.CompoundButton;

import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.WebBacActivity;
import com.yc.qiyeneiwai.activity.settings.AboutActivity;
import com.yc.qiyeneiwai.activity.settings.MessageSettingActivity;
import com.yc.qiyeneiwai.activity.settings.SettingActivity;
import com.yc.qiyeneiwai.helper.hx.HXSDKHelper;
import com.yc.qiyeneiwai.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New-message notifications, the about page, asking to cancel my account: portal link type=set. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** The portal's link to the native settings screen (MainFragment routes type=set). */
    static final String SET_LINK = "https://portal.app.example/app/param?%7B%22type%22%3A%22set%22%7D";

    private AppDriver app;

    @Before
    public void setUp() {
        Backend.get();
        app = Flows.signedIn(Flows.newPhone(), "abc12345");
        Flows.tab(app, 3);
        app.link(SET_LINK);
        assertTrue(app.top() instanceof SettingActivity);
    }

    private boolean on(String id) {
        return ((CompoundButton) app.find(id, 1)).isChecked();
    }

    @Test
    public void notificationSwitchesAreKeptAndTheSystemSettingsOpen() {
        app.tap("textView_message");
        assertTrue(app.top() instanceof MessageSettingActivity);
        assertTrue(on("switch_notification") && on("message_detail") && on("loudspeaker"));
        app.tap("switch_notification");
        app.tap("loudspeaker");
        app.back();

        app.tap("textView_message");
        assertFalse(on("switch_notification"));
        assertTrue(on("message_detail"));
        assertFalse(on("loudspeaker"));
        assertFalse(SPUtil.getBoolean(app.top(), "NOTIFICATION_NEW_MESSAGE", true));
        // voice messages now play through the earpiece
        assertFalse(HXSDKHelper.getInstance().getModel().getSettingMsgSpeaker());

        app.tap("rl_switch_notification");
        Intent system = app.outside.get(app.outside.size() - 1);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", system.getAction());
        assertEquals(app.top().getPackageName(), system.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void aboutShowsTheVersionPoliciesAndRating() {
        app.tap("item_about");
        assertTrue(app.top() instanceof AboutActivity);
        assertEquals("关于91畅修保", app.text("tv_expand_title"));
        assertEquals("91畅修保1.0", app.text("textView_version"));

        app.tap("textView_private");
        assertTrue(app.top() instanceof WebBacActivity);
        assertEquals("https://web.example/d5eb358d7e2ca8d300efe5e5f2447234?appname=com.yc.changxiubao",
                app.top().getIntent().getStringExtra("url"));
        app.back();
        app.tap("textView_service");
        assertTrue(app.top().getIntent().getStringExtra("url").startsWith("https://web.example/4ae128783ec44997164c236634b645d7"));
        app.back();
        app.tap("textView_copyright");
        assertTrue(app.top().getIntent().getStringExtra("url").startsWith("https://web.example/ae219c84a7de3b48b4928f026a3488ae"));
        app.back();
        assertTrue(app.top() instanceof AboutActivity);

        app.tap("textView_rating");
        Intent market = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.top().getPackageName(), market.getDataString());
    }

    @Test
    public void ratingWithoutAnAppStoreSaysSo() {
        app.tap("item_about");
        // this phone has no app store: nothing answers market:// links
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        app.tap("textView_rating");
        assertEquals("您的手机没有安装Android应用市场", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof AboutActivity);
    }

    @Test
    public void cancellingMyAccountTellsWhomToCall() {
        app.tap("textView_cancellation");
        assertEquals("请联系人工操作：400-000-0000", app.text("md_content"));
        app.tap("md_buttonDefaultPositive");
        assertFalse(app.shows("md_content"));
        assertTrue(app.top() instanceof SettingActivity);
        assertTrue(SPUtil.getBoolean(app.top(), "IS_LOGIN", false));
    }
}
