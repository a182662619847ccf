package com.yc.qiyeneiwai.account;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.login.SettingPwdActivity;
import com.yc.qiyeneiwai.activity.login.WXSetPhoneActivity;
import com.yc.qiyeneiwai.activity.user.WxSetPhoneActivity;
import com.yc.qiyeneiwai.activity.user.WxVCodeActivity;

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

/** Logging in with WeChat (the WeChat app on this phone authorizes), binding a phone the first time. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private String openid;

    /** The phone's WeChat is signed in as a WeChat user this app has not seen yet. */
    @Before
    public void setUp() {
        Backend.get();
        openid = "o" + Flows.newPhone();
        System.setProperty("qiyeneiwai.wechat.openid", openid);
        System.setProperty("qiyeneiwai.wechat.nickname", "微信小王");
    }

    /** An account whose WeChat is this phone's (bound earlier in its settings); returns its id. */
    private String boundAccount() {
        String id = Flows.registerOverHttp(Flows.newPhone(), "abc12345", "王五");
        Flows.api("5c8a3ef0fb3c5f6786d0495a", "uid", id, "wxid", openid);
        return id;
    }

    @Test
    public void weChatLoginFromTheLoginChoiceOpensHomeWithChat() {
        String id = boundAccount();
        AppDriver app = Steps.loginChoice();
        app.tap("tv_wx_login");
        await(app, () -> app.top() instanceof MainActivity);
        holdsLoginOf(app, id);
        assertEquals("wx", Steps.sp("login_type"));
    }

    @Test
    public void weChatLoginFromThePasswordForm() {
        String id = boundAccount();
        AppDriver app = Steps.loginChoice();
        app.tap("tv_login_account");
        app.tap("imageView_wx");
        await(app, () -> app.top() instanceof MainActivity);
        holdsLoginOf(app, id);
    }

    @Test
    public void weChatLoginFromTheCodeForm() {
        String id = boundAccount();
        AppDriver app = Steps.loginChoice();
        app.tap("tv_login_account");
        app.tap("textView_code");
        app.tap("imageView_wx");
        await(app, () -> app.top() instanceof MainActivity);
        holdsLoginOf(app, id);
    }

    @Test
    public void firstWeChatLoginBindsTheUsersPhone() {
        String phone = Flows.newPhone();
        String id = Flows.registerOverHttp(phone, "abc12345", "赵六");
        AppDriver app = firstWeChatLoginWith(phone);
        await(app, () -> app.top() instanceof MainActivity);
        holdsLoginOf(app, id);
        assertFalse(app.screen(), app.top() instanceof LoginMethodActivity);
        // the next WeChat login needs no phone
        assertEquals(200, Flows.api("5c958e46041f066c12601f21", "wxid", openid).get("res_code").getAsInt());
    }

    @Test
    public void firstWeChatLoginWithANewPhoneRegistersIt() {
        String phone = Flows.newPhone();
        AppDriver app = firstWeChatLoginWith(phone);
        await(app, () -> app.top() instanceof SettingPwdActivity);
        app.type("edit_pwd", "abc12345");
        tapSlowly(app, "btn_next");
        await(app, () -> app.top() instanceof MainActivity);
        String id = Flows.loginOverHttp(phone, "abc12345").getAsJsonObject("userinfo").get("_id").getAsString();
        holdsLoginOf(app, id);
        assertEquals(id, Flows.api("5c958e46041f066c12601f21", "wxid", openid)
                .getAsJsonObject("userinfo").get("_id").getAsString());
    }

    /** From the password form, a WeChat user without a phone binds his account's phone with its SMS code. */
    @Test
    public void firstWeChatLoginFromThePasswordFormBindsThePhone() {
        String phone = Flows.newPhone();
        String id = Flows.registerOverHttp(phone, "abc12345", "孙三");
        AppDriver app = Steps.loginChoice();
        app.tap("tv_login_account");
        app.tap("imageView_wx");
        await(app, () -> app.top() instanceof WXSetPhoneActivity);
        app.type("editText_phone", phone);
        app.tap("button_verification");
        await(app, () -> sms(phone) != null);
        app.type("editText_code", sms(phone));
        app.tap("button_ok");
        await(app, () -> app.top() instanceof MainActivity);
        holdsLoginOf(app, id);
    }

    /** A WeChat login from the login choice for a WeChat user without a phone: he gives his phone and its SMS code. */
    private static AppDriver firstWeChatLoginWith(String phone) {
        AppDriver app = Steps.loginChoice();
        app.tap("tv_wx_login");
        await(app, () -> app.top() instanceof WxSetPhoneActivity);
        app.type("edit_phone", phone);
        tapSlowly(app, "btn_next");
        await(app, () -> app.top() instanceof WxVCodeActivity && sms(phone) != null);
        Steps.enterCode(app, sms(phone));
        return app;
    }

    /** Another app answers in WeChat's name with a code that WeChat never issued: WeChat refuses it. */
    @Test
    public void aCodeWeChatDidNotIssueIsRefused() {
        boundAccount();
        AppDriver app = Steps.loginChoice();
        SendAuth.Resp forged = new SendAuth.Resp();
        forged.code = "0123456789";
        forged.state = "WX_LOGIN_FROM_METHOD";
        com.tencent.mm.plugin.base.stub.WXEntryActivity.answer(app.top(), app.top().getPackageName(), forged);
        app.settle();
        await(app, () -> "授权失败".equals(toast()));
        assertTrue(app.top() instanceof LoginMethodActivity);
        assertFalse(Steps.signedIn());
    }
}
