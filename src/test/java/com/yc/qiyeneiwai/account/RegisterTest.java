package com.yc.qiyeneiwai.account;

import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.PrintVCodeActivity;
import com.yc.qiyeneiwai.activity.login.InputPhoneActivity;
import com.yc.qiyeneiwai.activity.login.LoginByPassActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.login.PrivacyActivity;
import com.yc.qiyeneiwai.activity.login.SettingPwdActivity;
import com.yc.qiyeneiwai.activity.register.RegisterFristActivity;
import com.yc.qiyeneiwai.activity.register.RegisterSecondActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.yc.qiyeneiwai.account.Steps.await;
import static com.yc.qiyeneiwai.account.Steps.holdsLoginOf;
import static com.yc.qiyeneiwai.account.Steps.sms;
import static com.yc.qiyeneiwai.account.Steps.tapSlowly;
import static com.yc.qiyeneiwai.account.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Registering a new account, phone first and through the two-step form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private String phone;

    @Before
    public void setUp() {
        Backend.get();
        phone = Flows.newPhone();
    }

    @Test
    public void phoneFirstRegistrationSignsTheNewUserIn() {
        AppDriver app = Steps.loginChoice();
        app.tap("btn_register");
        assertEquals("注册", app.text("hint_tit"));
        app.type("edit_phone", phone);
        tapSlowly(app, "btn_next");
        await(app, () -> app.top() instanceof PrivacyActivity);
        app.tap("agree");
        await(app, () -> app.top() instanceof PrintVCodeActivity && sms(phone) != null);
        Steps.enterCode(app, sms(phone));
        await(app, () -> app.top() instanceof SettingPwdActivity);
        app.type("edit_pwd", "abc12345");
        tapSlowly(app, "btn_next");

        await(app, () -> app.top() instanceof MainActivity);
        assertTrue(Flows.registered(phone));
        String id = Flows.loginOverHttp(phone, "abc12345").getAsJsonObject("userinfo").get("_id").getAsString();
        holdsLoginOf(app, id);
        assertEquals(phone, Steps.sp("USER_PHOPNE"));
        assertFalse(app.screen(), app.top() instanceof LoginMethodActivity);
    }

    @Test
    public void phoneFirstRegistrationRefusesKnownNumbersWeakPasswordsAndDeclinedPrivacy() {
        String known = Flows.newPhone();
        Flows.registerOverHttp(known, "abc12345", null);
        AppDriver app = Steps.loginChoice();
        app.tap("btn_register");
        app.type("edit_phone", known);
        tapSlowly(app, "btn_next");
        await(app, () -> app.shows("md_content"));
        assertEquals("此手机号已注册，是否直接登录?", app.text("md_content"));
        app.tap("md_buttonDefaultPositive");
        assertTrue(app.top() instanceof InputPhoneActivity);
        assertEquals(known, app.text("edit_phone"));
        app.back();

        app.tap("btn_register");
        app.type("edit_phone", phone);
        tapSlowly(app, "btn_next");
        await(app, () -> app.top() instanceof PrivacyActivity);
        app.tap("disagree");
        assertEquals("如果不同意《隐私政策》，将无法继续使用", app.text("md_content"));
        app.tap("md_buttonDefaultPositive");
        assertTrue(app.top() instanceof PrivacyActivity);
        app.tap("agree");
        await(app, () -> app.top() instanceof PrintVCodeActivity && sms(phone) != null);
        Steps.wrongThenRightBoxCode(app, phone);
        await(app, () -> app.top() instanceof SettingPwdActivity);
        for (String weak : new String[]{"abc12", "12345678", "abcdefgh", "abc_12345"}) {
            app.type("edit_pwd", weak);
            assertFalse(weak, app.find("btn_next", 1).isClickable());
        }
        assertFalse(Flows.registered(phone));
    }

    @Test
    public void twoStepFormRegistersAndReturnsToLoginWithTheNumber() {
        AppDriver app = Steps.loginChoice();
        app.tap("tv_login_account");
        app.tap("textView_register");
        assertTrue(app.top() instanceof RegisterFristActivity);
        app.tap("button_next");
        assertEquals("手机号或验证码不能为空", toast());
        app.type("editText_phone", "1234");
        app.tap("button_verification");
        assertEquals("请输入正确的手机号", toast());
        app.type("editText_phone", phone);
        app.tap("button_verification");
        Steps.wrongThenRightCode(app, phone);
        await(app, () -> app.top() instanceof RegisterSecondActivity);

        app.tap("button_ok");
        assertEquals("昵称不能为空", toast());
        app.type("editText_name", "王五");
        app.tap("button_ok");
        assertEquals("密码不能为空", toast());
        app.type("editText_password", "abc12345");
        app.tap("button_ok");
        await(app, () -> app.top() instanceof LoginByPassActivity);
        assertEquals("注册成功", toast());
        assertEquals(phone, app.text("editText_phone"));
        assertEquals("王五", Flows.loginOverHttp(phone, "abc12345").getAsJsonObject("userinfo")
                .get("user_nickname").getAsString());
        // the form that opened the registration was reused: back goes to the login choice
        app.back();
        assertTrue(app.screen(), app.top() instanceof LoginMethodActivity);

        app.tap("tv_login_account");
        app.type("editText_phone", phone);
        app.type("editText_password", "abc12345");
        app.tap("button_next");
        await(app, () -> app.top() instanceof MainActivity);
        assertTrue(Steps.signedIn());
        app.back();
        app.back();
        assertTrue(app.screen(), app.closed());
    }
}
