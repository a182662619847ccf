package com.yc.qiyeneiwai.account;

import android.os.Looper;

import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.PrintVCodeActivity;
import com.yc.qiyeneiwai.activity.login.InputPhoneActivity;
import com.yc.qiyeneiwai.activity.login.LoginByPassActivity;
import com.yc.qiyeneiwai.activity.login.LoginByVerificationActivity;
import com.yc.qiyeneiwai.activity.login.PrintPwdActivity;
import com.yc.qiyeneiwai.bean.LoginUser;
import com.yc.qiyeneiwai.util.CodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.yc.qiyeneiwai.account.Steps.await;
import static com.yc.qiyeneiwai.account.Steps.holdsLoginOf;
import static com.yc.qiyeneiwai.account.Steps.sms;
import static com.yc.qiyeneiwai.account.Steps.tapSlowly;
import static com.yc.qiyeneiwai.account.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with a password, an SMS code and phone first (WeChat: WeChatLoginTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private String phone;
    private String id;

    @Before
    public void setUp() {
        Backend.get();
        phone = Flows.newPhone();
        id = Flows.registerOverHttp(phone, "abc12345", "张三");
    }

    @Test
    public void phoneFirstPasswordLoginOpensHomeWithChat() {
        AppDriver app = Flows.signedIn(phone, "abc12345");
        assertTrue(app.top() instanceof MainActivity);
        holdsLoginOf(app, id);
        assertEquals("张三", Steps.sp("USER_NICKNAME"));
        // the number is offered the next time
        assertEquals(1, DataSupport.where("phone = ?", phone.substring(0, 3) + " " + phone.substring(3, 7) + " "
                + phone.substring(7)).find(LoginUser.class).size());
    }

    @Test
    public void phoneFirstPasswordLoginCountsFailuresAsksForCaptchaThenLocks() {
        AppDriver app = Steps.loginChoice();
        String other = Flows.newPhone();
        app.tap("btn_login_pwd");
        app.type("edit_phone", other);
        tapSlowly(app, "btn_next");
        await(app, () -> app.shows("md_content"));
        assertEquals("你的账号尚未注册,立即去注册?", app.text("md_content"));
        app.tap("md_buttonDefaultNegative");

        app.type("edit_phone", phone);
        tapSlowly(app, "btn_next");
        await(app, () -> app.top() instanceof PrintPwdActivity);
        app.type("edit_pwd", "wrong123");
        tapSlowly(app, "btn_next");
        await(app, () -> "您还有2次登录机会".equals(app.text("hint_err")));
        tapSlowly(app, "btn_next");
        await(app, () -> app.shows("hint_code"));
        assertEquals("是否找回密码? 还有1次机会", app.text("hint_err"));
        app.type("edit_v", "0000");
        tapSlowly(app, "btn_next");
        assertEquals("请填写正确验证码", app.text("hint_err"));

        app.type("edit_v", com.yc.qiyeneiwai.util.CodeUtils.getInstance().getCode());
        tapSlowly(app, "btn_next");
        await(app, () -> app.text("hint_err").contains("登录机会已用完"));
        assertFalse(app.shows("hint_code"));
        assertTrue(app.text("txt_time").matches("1[45]:\\d\\d"));
        assertFalse(app.find("btn_next", 1).isClickable());
        assertFalse(Steps.signedIn());
    }

    @Test
    public void passwordFormLogsIn() {
        AppDriver app = Steps.loginChoice();
        app.tap("tv_login_account");
        assertTrue(app.top() instanceof LoginByPassActivity);
        app.tap("button_next");
        assertEquals("请输入手机号码", toast());
        app.type("editText_phone", phone);
        app.tap("button_next");
        assertEquals("请输入密码", toast());
        app.type("editText_password", "abc99999");
        app.tap("button_next");
        await(app, () -> "密码错误".equals(toast()));

        app.type("editText_password", "abc12345");
        app.tap("button_next");
        await(app, () -> app.top() instanceof MainActivity);
        assertEquals("登陆成功", toast());
        holdsLoginOf(app, id);
        // one home screen, signed in: its messages tab opens, and back twice leaves the app
        Flows.tab(app, 2);
        assertTrue(app.screen(), app.top() instanceof MainActivity);
        app.back();
        app.back();
        assertTrue(app.screen(), app.closed());
    }

    @Test
    public void codeFormLogsInWithTheSmsCode() {
        AppDriver app = Steps.loginChoice();
        app.tap("tv_login_account");
        app.tap("textView_code");
        assertTrue(app.top() instanceof LoginByVerificationActivity);
        app.tap("button_verification");
        assertEquals("手机号不能为空", toast());
        app.type("editText_phone", phone);
        app.tap("button_next");
        assertEquals("验证码不能为空", toast());
        app.tap("button_verification");
        Steps.wrongThenRightCode(app, phone);
        await(app, () -> app.top() instanceof MainActivity);
        assertEquals("登陆成功", toast());
        holdsLoginOf(app, id);
    }

    @Test
    public void phoneFirstCodeLoginOpensHomeWithChat() {
        AppDriver app = Steps.loginChoice();
        app.tap("btn_login_code");
        app.type("edit_phone", phone);
        tapSlowly(app, "btn_next");
        await(app, () -> app.top() instanceof PrintVCodeActivity && sms(phone) != null);
        Steps.wrongThenRightBoxCode(app, phone);
        await(app, () -> app.top() instanceof MainActivity);
        holdsLoginOf(app, id);
        assertFalse(app.screen(), app.top() instanceof InputPhoneActivity);
    }

    @Test
    public void resendingTheCodeAsksForThePictureCodeAndFreezesAfterThreeSends() {
        AppDriver app = Steps.loginChoice();
        app.tap("btn_login_code");
        app.type("edit_phone", phone);
        tapSlowly(app, "btn_next");
        await(app, () -> app.top() instanceof PrintVCodeActivity && "验证码已发送".equals(toast()));
        assertTrue(app.text("txt_hint").matches("\\(00:\\d+\\)重新获取"));
        for (int send = 2; send <= 3; send++) {
            String before = sms(phone);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            app.settle();
            assertEquals("重新获取", app.text("txt_hint"));
            app.tap("txt_hint");
            app.type("edit_code", "????");
            app.tap("yes");
            assertEquals("验证码错误", app.text("txt_err"));
            app.type("edit_code", CodeUtils.getInstance().getCode());
            app.tap("yes");
            assertFalse(app.shows("edit_code"));
            // The send counts once its answer has reached the screen and the countdown restarted.
            await(app, () -> !before.equals(sms(phone)) && !"重新获取".equals(app.text("txt_hint")));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        app.settle();
        app.tap("txt_hint");
        await(app, () -> app.shows("md_content"));
        assertEquals("验证码次数过多，请稍后重试", app.text("md_content"));
        app.tap("md_buttonDefaultPositive");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(app.text("txt_hint"), app.text("txt_hint").matches("04:5\\d重新获取"));
        assertFalse(app.find("txt_hint", 1).isClickable());
    }
}
