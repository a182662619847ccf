package com.yc.qiyeneiwai.account;


import com.hyphenate.chat.EMClient;
import com.tuo.customview.VerificationCodeView;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.util.SPUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Steps of the account screens that several tests share. */
final class Steps {
    private Steps() {
    }

    /** A guest after the agreement taps the 消息 tab: the login choice (LoginMethodActivity). */
    static AppDriver loginChoice() {
        AppDriver app = Flows.launchAgreed();
        Flows.tab(app, 2);
        assertTrue(app.screen(), app.top() instanceof LoginMethodActivity);
        return app;
    }

    /** The SMS code the phone received (the back-end stand-in's outbox). */
    static String sms(String phone) {
        return Backend.get().store().lastCode(phone);
    }

    /** Types the code into the four-digit box of PrintVCodeActivity. */
    static void enterCode(AppDriver app, String code) {
        VerificationCodeView box = (VerificationCodeView) app.find("icv", 1);
        box.getEditText().setText("");
        box.getEditText().setText(code);
        app.settle();
    }

    /**
     * On a form with editText_code and button_next, once the code has reached the phone: a wrong
     * code is refused with the toast, then the right one is sent.
     */
    static void wrongThenRightCode(AppDriver app, String phone) {
        await(app, () -> sms(phone) != null);
        String code = sms(phone);
        app.type("editText_code", code.equals("0000") ? "1111" : "0000");
        app.tap("button_next");
        await(app, () -> "验证码错误，请核对验证码重新输入".equals(toast()));
        app.type("editText_code", code);
        app.tap("button_next");
    }

    /** The same in the four-digit box of PrintVCodeActivity, where the refusal is a dialog. */
    static void wrongThenRightBoxCode(AppDriver app, String phone) {
        String code = sms(phone);
        enterCode(app, code.equals("0000") ? "1111" : "0000");
        await(app, () -> app.shows("md_content"));
        assertEquals("验证码错误，请核对验证码重新输入", app.text("md_content"));
        app.tap("md_buttonDefaultPositive");
        enterCode(app, code);
    }

    /** Taps a guarded button (NoDoubleUtils drops taps closer than 0.5 s). */
    static void tapSlowly(AppDriver app, String id) {
        app.waitFor(0.5);
        app.tap(id);
    }

    /** Waits (at most 10 s) for the condition; fails with what the screen shows. */
    static void await(AppDriver app, BooleanSupplier condition) {
        if (!app.waitUntil(condition)) {
            fail("still:\n" + app.screen());
        }
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String sp(String key) {
        return SPUtil.getString(RuntimeEnvironment.getApplication(), key, "");
    }

    /**
     * Waits until the app holds what later screens read for the signed-in user id: the SP login
     * record, the local Users row and the chat session; fails with what is missing.
     */
    static void holdsLoginOf(AppDriver app, String userId) {
        if (!app.waitUntil(() -> userId.equals(sp("USER_ID")) && signedIn() && !sp("USER_HXPWD").isEmpty()
                && !sp("USER_PHOPNE").isEmpty() && Users.findUser(userId) != null
                && userId.equals(EMClient.getInstance().getCurrentUser()))) {
            fail("login record of " + userId + ": USER_ID=" + sp("USER_ID") + " IS_LOGIN=" + signedIn()
                    + " USER_HXPWD=" + sp("USER_HXPWD") + " USER_PHOPNE=" + sp("USER_PHOPNE")
                    + " Users=" + Users.findUser(userId) + " chat=" + EMClient.getInstance().getCurrentUser());
        }
    }

    static boolean signedIn() {
        return SPUtil.getBoolean(RuntimeEnvironment.getApplication(), "IS_LOGIN", false);
    }
}
