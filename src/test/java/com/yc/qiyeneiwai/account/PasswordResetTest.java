package com.yc.qiyeneiwai.account;

import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.PrintVCodeActivity;
import com.yc.qiyeneiwai.activity.forgetpwd.ForgetFirstActivity;
import com.yc.qiyeneiwai.activity.forgetpwd.ForgetSecondActivity;
import com.yc.qiyeneiwai.activity.login.InputPhoneActivity;
import com.yc.qiyeneiwai.activity.login.LoginByPassActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.login.PrintPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.yc.qiyeneiwai.account.Steps.await;
import static com.yc.qiyeneiwai.account.Steps.sms;
import static com.yc.qiyeneiwai.account.Steps.tapSlowly;
import static com.yc.qiyeneiwai.account.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Resetting a forgotten password, from the password form and phone first. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private String phone;

    @Before
    public void setUp() {
        Backend.get();
        phone = Flows.newPhone();
        Flows.registerOverHttp(phone, "abc12345", null);
    }

    @Test
    public void forgotPasswordFormSetsANewPassword() {
        AppDriver app = Steps.loginChoice();
        app.tap("tv_login_account");
        app.tap("textView_forget");
        assertTrue(app.top() instanceof ForgetFirstActivity);
        app.tap("button_next");
        assertEquals("手机号与验证码不能为空", toast());
        app.tap("button_verification");
        assertEquals("手机号不能为空", toast());
        app.type("editText_phone", "1380013");
        app.tap("button_verification");
        assertEquals("请输入正确的手机号", toast());
        app.type("editText_phone", Flows.newPhone());
        app.tap("button_verification");
        await(app, () -> "用户不存在，请注册".equals(toast()));
        app.type("editText_phone", phone);
        app.tap("button_verification");
        await(app, () -> sms(phone) != null);
        String code = sms(phone);
        app.type("editText_code", code);
        app.tap("button_next");
        assertTrue(app.top() instanceof ForgetSecondActivity);

        app.tap("button_ok");
        assertEquals("新密码不能为空", toast());
        app.type("editText_password", "new12345");
        app.tap("button_ok");
        assertEquals("确认密码不能为空", toast());
        app.type("editText_password_confirm", "new12346");
        app.tap("button_ok");
        assertEquals("两次密码输入不一致", toast());
        app.type("editText_password_confirm", "new12345");
        app.tap("button_ok");
        await(app, () -> app.top() instanceof LoginByPassActivity);
        assertEquals("修改成功", toast());

        app.type("editText_phone", phone);
        app.type("editText_password", "abc12345");
        app.tap("button_next");
        await(app, () -> "密码错误".equals(toast()));
        app.type("editText_password", "new12345");
        app.tap("button_next");
        await(app, () -> app.top() instanceof MainActivity);
    }

    @Test
    public void forgotPasswordFormWithAWrongCodeFails() {
        AppDriver app = Steps.loginChoice();
        app.tap("tv_login_account");
        app.tap("textView_forget");
        app.type("editText_phone", phone);
        app.tap("button_verification");
        await(app, () -> sms(phone) != null);
        app.type("editText_code", sms(phone).equals("0000") ? "1111" : "0000");
        app.tap("button_next");
        app.type("editText_password", "new12345");
        app.type("editText_password_confirm", "new12345");
        app.tap("button_ok");
        await(app, () -> "修改失败".equals(toast()));
        assertTrue(app.top() instanceof ForgetSecondActivity);
        Flows.loginOverHttp(phone, "abc12345");
    }

    @Test
    public void phoneFirstResetSetsANewPasswordAndReturnsToTheLoginChoice() {
        AppDriver app = Steps.loginChoice();
        app.tap("btn_login_pwd");
        app.type("edit_phone", phone);
        tapSlowly(app, "btn_next");
        await(app, () -> app.top() instanceof PrintPwdActivity);
        app.tap("wj_pwd");
        assertTrue(app.top() instanceof InputPhoneActivity);
        assertEquals(phone, app.text("edit_phone"));
        tapSlowly(app, "btn_next");
        await(app, () -> app.top() instanceof PrintVCodeActivity && sms(phone) != null);
        Steps.enterCode(app, sms(phone));
        await(app, () -> app.top() instanceof PrintPwdActivity);
        assertFalse(app.shows("wj_pwd"));
        app.type("edit_pwd", "123456");
        assertFalse(app.find("btn_next", 1).isClickable());
        assertEquals("密码为6-16位数字、字母组合", app.text("hint_err"));
        app.type("edit_pwd", "new12345");
        tapSlowly(app, "btn_next");

        await(app, () -> app.top() instanceof LoginMethodActivity);
        assertEquals("修改成功", toast());
        assertFalse(Steps.signedIn());
        Flows.loginOverHttp(phone, "new12345");
    }
}
