package com.yc.qiyeneiwai.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.Devices;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.settings.EditUserInfoActivity;
import com.yc.qiyeneiwai.activity.user.InputNickNameActivity;
import com.yc.qiyeneiwai.activity.user.SelectAreaActivity;
import com.yc.qiyeneiwai.activity.user.SelectCityActivity;
import com.yc.qiyeneiwai.activity.user.SelectProvinceActivity;
import com.yc.qiyeneiwai.activity.user.SelectSexActivity;
import com.yc.qiyeneiwai.activity.user.UserPhotoActivity;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seeing my profile, avatar, nickname, gender, region: portal link type=user. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /** The portal's link to the native profile screen (MainFragment routes type=user). */
    static final String USER_LINK = "https://portal.app.example/app/param?%7B%22type%22%3A%22user%22%7D";

    private String phone;
    private String uid;
    private AppDriver app;

    @Before
    public void setUp() {
        Backend.get();
        phone = Flows.newPhone();
        uid = Flows.registerOverHttp(phone, "abc12345", "张三");
    }

    /** Signed in, on the 我的 tab, the profile link tapped once the app has loaded the account. */
    private void openProfile() {
        app = Flows.signedIn(phone, "abc12345");
        assertTrue(app.waitUntil(() -> Users.findUser(uid) != null));
        Flows.tab(app, 3);
        app.link(USER_LINK);
        assertTrue(app.top() instanceof EditUserInfoActivity);
    }

    private JsonObject serverProfile() {
        return Flows.api("5cb8416fda3f0f063fbb829e", "_id", uid).getAsJsonObject("userinfo");
    }

    @Test
    public void profileShowsMyAccount() {
        openProfile();
        assertEquals("张三", app.text("editText_name"));
        assertEquals(phone, app.text("text_phone"));
        app.tap("lay_phone");
        assertTrue(app.top() instanceof EditUserInfoActivity);
    }

    @Test
    public void pickingAPhotoFromTheGalleryMakesItMyAvatar() throws Exception {
        openProfile();
        app.tap("lay_photo");
        assertTrue(app.top() instanceof UserPhotoActivity);
        app.tap("btn_select_photo");
        Intent pick = app.outside.get(app.outside.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // the gallery answers with the photo the user chose
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        Files.write(photo.toPath(), jpeg);
        app.pick(photo);
        assertTrue(app.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));

        String url = serverProfile().get("user_photo").getAsString();
        assertArrayEquals(jpeg, download(url));
        app.back();
        assertTrue(app.top() instanceof EditUserInfoActivity);
        assertTrue(app.waitUntil(() -> url.equals(Users.findUser(uid).getUser_photo())));
        assertEquals(url, SPUtil.getString(app.top(), "USER_PHOTO", ""));
    }

    @Test
    public void changingMyNicknameSavesItAndShowsIt() {
        openProfile();
        app.tap("lay_name");
        assertTrue(app.top() instanceof InputNickNameActivity);
        assertEquals("张三", app.text("edit_nickname"));
        app.type("edit_nickname", "张小三");
        app.tap("tv_expand_right");
        assertTrue(app.waitUntil(() -> app.top() instanceof EditUserInfoActivity));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张小三", serverProfile().get("user_nickname").getAsString());
        assertTrue(app.waitUntil(() -> "张小三".equals(app.text("editText_name"))));
    }

    @Test
    public void anEmptyNicknameIsRefused() {
        openProfile();
        app.tap("lay_name");
        app.type("edit_nickname", "   ");
        app.tap("tv_expand_right");
        assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof InputNickNameActivity);
        assertEquals("张三", serverProfile().get("user_nickname").getAsString());
    }

    @Test
    public void choosingMyGenderSavesItAndShowsIt() {
        openProfile();
        app.tap("lay_sex");
        assertTrue(app.top() instanceof SelectSexActivity);
        app.tap("rela_woman");
        assertTrue(app.waitUntil(() -> app.top() instanceof EditUserInfoActivity));
        assertEquals("女", serverProfile().get("user_sex").getAsString());
        assertTrue(app.waitUntil(() -> "女".equals(app.text("textView_sex"))));

        app.tap("lay_sex");
        assertTrue(app.shows("img_woman"));
        assertTrue(!app.shows("img_man"));
    }

    @Test
    public void pickingProvinceCityAndDistrictSetsMyRegion() {
        openProfile();
        app.tap("lay_add");
        assertTrue(app.waitUntil(() -> app.shows("name")));
        tapRow("广东省");
        assertTrue(app.top() instanceof SelectCityActivity);
        tapRow("广州市");
        assertTrue(app.top() instanceof SelectAreaActivity);
        app.back();
        // changed my mind: another city
        tapRow("深圳市");
        assertEquals("广东省-深圳市", app.text("txt_add"));
        tapRow("南山区");
        assertTrue(app.waitUntil(() -> app.top() instanceof EditUserInfoActivity));
        assertEquals("广东省 深圳市 南山区", app.text("textView_location"));
        assertTrue(app.waitUntil(() -> "广东省 深圳市 南山区".equals(serverProfile().get("address").getAsString())));

        // the next visit starts from the current region
        app.tap("lay_add");
        assertEquals("广东省-深圳市-南山区", app.text("txt_add"));
    }

    @Test
    public void myLocatedRegionIsOfferedOnlyWithLocationPermission() {
        openProfile();
        app.tap("lay_add");
        assertTrue(app.top() instanceof SelectProvinceActivity);
        Devices.deny(app);
        assertEquals("定位失败，请打开定位权限！", ShadowToast.getTextOfLatestToast());
        app.back();

        app.tap("lay_add");
        Devices.grant(app);
        assertEquals("四川省-成都市-锦江区", app.text("txt_add"));
        app.tap("lay_loc");
        assertTrue(app.waitUntil(() -> app.top() instanceof EditUserInfoActivity));
        assertEquals("四川省 成都市 锦江区", app.text("textView_location"));
        assertTrue(app.waitUntil(() -> "四川省 成都市 锦江区".equals(serverProfile().get("address").getAsString())));
    }

    /** The user lets a tap rest (the lists drop taps within half a second) and taps the row. */
    private void tapRow(String name) {
        app.waitFor(0.6);
        // find() fails past the last row
        for (int i = 1; ; i++) {
            if (name.equals(((android.widget.TextView) app.find("name", i)).getText().toString())) {
                app.find("parent", i).performClick();
                app.settle();
                return;
            }
        }
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
