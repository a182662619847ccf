package com.yc.qiyeneiwai;

import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.SplashActivity;
import com.yc.qiyeneiwai.activity.login.InputPhoneActivity;
import com.yc.qiyeneiwai.activity.login.LoginMethodActivity;
import com.yc.qiyeneiwai.activity.login.PrintPwdActivity;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.util.MD5Util;
import com.yc.qiyeneiwai.util.NoDoubleUtils;
import com.yc.qiyeneiwai.util.SPUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Steps that many tests share: a user signed in through the app's own screens, users made over the
 * back end's HTTP API (as if registered earlier on another phone), and the chat side of a second user.
 *
 * <pre>
 *   AppDriver app = Flows.signedIn(Flows.newPhone(), "abc12345");   // on MainActivity, chat logged in
 *   String bob = Flows.registerOverHttp(Flows.newPhone(), "abc12345", "小明");   // his user id
 *   String token = Flows.imLoginOverHttp(bobPhone, "abc12345");     // his relay token (/im/send, /im/fetch)
 *   JsonObject r = Flows.im("fetch", token, new JsonObject());
 * </pre>
 * Call Backend.get() first (in @Before).
 */
public final class Flows {
    private static final Random RANDOM = new Random();

    private Flows() {
    }

    /** A phone number no test has used yet: 1[3-9] and nine digits. */
    public static synchronized String newPhone() {
        while (true) {
            StringBuilder sb = new StringBuilder("1").append(3 + RANDOM.nextInt(7));
            for (int i = 0; i < 9; i++) {
                sb.append(RANDOM.nextInt(10));
            }
            String phone = sb.toString();
            if (Backend.get().store().lastCode(phone) == null && !registered(phone)) {
                return phone;
            }
        }
    }

    /** Whether the back end knows the phone (its own checkPhone call). */
    public static boolean registered(String phone) {
        return api("5c7d170f6acb0542708fe021", "phone", phone, "appname", "com.yc.changxiubao")
                .get("res_code").getAsInt() != 404;
    }

    /**
     * The app started from the launcher by a user who has the account phone/password (registered over
     * HTTP first if the back end doesn't know the phone): agreement accepted, 消息 tab tapped, 密码登录
     * (phone, then password). Ends on MainActivity, signed in (SP login record, LoginUser, the local
     * Users row of the auto-login) and logged in to chat. Takes about 5 s.
     */
    public static AppDriver signedIn(String phone, String password) {
        if (!registered(phone)) {
            registerOverHttp(phone, password, null);
        }
        AppDriver app = launchAgreed();
        tab(app, 2);
        check(app.top() instanceof LoginMethodActivity, app);
        passwordLogin(app, phone, password);
        // the home screen refreshes the session (auto-login), which saves the local profile row
        check(app.waitUntil(() -> app.top() instanceof MainActivity && EMClient.getInstance().isLoggedInBefore()
                && Users.findUser(SPUtil.getString(app.top(), "USER_ID", "")) != null), app);
        return app;
    }

    /** On the login choice screen: 密码登录, the phone, 下一步, the password, 下一步. */
    public static void passwordLogin(AppDriver app, String phone, String password) {
        app.tap("btn_login_pwd");
        check(app.top() instanceof InputPhoneActivity, app);
        app.type("edit_phone", phone);
        app.waitFor(0.5);
        app.tap("btn_next");
        check(app.waitUntil(() -> app.top() instanceof PrintPwdActivity), app);
        app.type("edit_pwd", password);
        app.waitFor(0.5);
        app.tap("btn_next");
    }

    /**
     * A fresh process started from the launcher (no chat session left from an earlier test), the
     * agreement accepted and the 2 s splash over: on MainActivity, not signed in.
     */
    public static AppDriver launchAgreed() {
        freshProcess();
        AppDriver app = new AppDriver().launch(SplashActivity.class);
        if (app.shows("confirm")) {
            app.tap("confirm");
        }
        app.waitFor(2.1);
        check(app.waitUntil(() -> app.top() instanceof MainActivity), app);
        return app;
    }

    /**
     * What a new app process does at start (MyApplication.onCreate): once the agreement was accepted, the
     * IM client is set up again, which drops the chat session of the process before and logs the last
     * user in again by itself. Without the agreement the setup waits for the splash dialog.
     */
    public static void freshProcess() {
        // Robolectric keeps the app's classes (and their static fields) from test to test; a new
        // process starts without the countdowns and caches of MyApplication and the tap guard's last tap
        try {
            for (Field f : MyApplication.class.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)
                        && !f.getName().equals("instance") && !f.getName().equals("applicationContext")) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) 0 : f.getType() == long.class ? (Object) 0L : null);
                }
            }
            MyApplication.companyinfo = new Company(); // as its declaration starts it
            Field lastClick = NoDoubleUtils.class.getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            lastClick.setLong(NoDoubleUtils.getInstance(), 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // a chat login still under way (session accepted, not yet kept on the device) ends first
        SharedPreferences im = RuntimeEnvironment.getApplication().getSharedPreferences("hyphenate_session", 0);
        for (int i = 0; i < 200 && EMClient.getInstance().isLoggedInBefore() && !im.contains("user"); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (SPUtil.isSplashAgree(RuntimeEnvironment.getApplication())) {
            ApplicationUtils.getInstance().init(MyApplication.getInstance());
        }
    }

    /** Taps tab n (0 首页, 1 全部服务, 2 消息, 3 我的) of MainActivity's bottom bar. */
    public static void tab(AppDriver app, int n) {
        ((ViewGroup) app.find("navigationView", 1)).getChildAt(n).performClick();
        app.settle();
    }

    /** Registers over the back end's HTTP API (SMS code, then register); returns the new user id. */
    public static String registerOverHttp(String phone, String password, String nickname) {
        api("5bf758ded6ef0c72c886005d", "phone", phone, "appname", "com.yc.changxiubao");
        String code = Backend.get().store().lastCode(phone);
        JsonObject r = api("5bf758ded6ef0c72c8860055", "phone", phone, "pwd", MD5Util.md5(password),
                "username", nickname == null ? "" : nickname, "code", code, "invitationcode", "",
                "appname", "com.yc.changxiubao");
        if (r.get("res_code").getAsInt() != 200) {
            throw new IllegalStateException("register " + phone + ": " + r);
        }
        return r.getAsJsonObject("userinfo").get("_id").getAsString();
    }

    /** Logs in over HTTP (loginByPwd); returns the reply's data (userinfo, companyinfo, ...). */
    public static JsonObject loginOverHttp(String phone, String password) {
        JsonObject r = api("5c1b700c8352eb64b45db9a2", "phone", phone, "pwd", MD5Util.md5(password),
                "appname", "com.yc.changxiubao");
        if (r.get("res_code").getAsInt() != 200) {
            throw new IllegalStateException("login " + phone + ": " + r);
        }
        return r;
    }

    /** Logs the user in to the chat relay (as his own phone would) and returns his relay token. */
    public static String imLoginOverHttp(String phone, String password) {
        JsonObject user = loginOverHttp(phone, password).getAsJsonObject("userinfo");
        JsonObject in = new JsonObject();
        in.addProperty("user", user.get("_id").getAsString());
        in.addProperty("password", user.get("result").getAsString());
        return im("login", null, in).get("token").getAsString();
    }

    /** One relay call (see backend.ChatRelay) with the token added; returns the reply. */
    public static JsonObject im(String path, String token, JsonObject in) {
        if (token != null) {
            in.addProperty("token", token);
        }
        return JsonParser.parseString(post("im/" + path, "application/json; charset=utf-8", in.toString()))
                .getAsJsonObject();
    }

    /** The user id the app is signed in with. */
    public static String me() {
        return SPUtil.getString(RuntimeEnvironment.getApplication(), "USER_ID", "");
    }

    /** Sends a message from the phone that holds this relay token; returns the message id. */
    public static String imSend(String token, String to, boolean group, String type, JsonObject body, JsonObject attrs) {
        JsonObject r = imSendReply(token, to, group, type, body, attrs);
        if (r.get("code").getAsInt() != 0) {
            throw new IllegalStateException("send: " + r);
        }
        return r.get("id").getAsString();
    }

    /** The same send, returning the relay's answer (code 0, or the code of a refusal). */
    public static JsonObject imSendReply(String token, String to, boolean group, String type, JsonObject body, JsonObject attrs) {
        JsonObject msg = new JsonObject();
        msg.addProperty("to", to);
        msg.addProperty("chatType", group ? "GroupChat" : "Chat");
        msg.addProperty("type", type);
        msg.add("body", body);
        msg.add("attrs", attrs == null ? new JsonObject() : attrs);
        JsonObject in = new JsonObject();
        in.add("msg", msg);
        return im("send", token, in);
    }

    /** The messages that reached the phone holding this relay token since its last look. */
    public static List<JsonObject> imInbox(String token) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : im("fetch", token, new JsonObject()).getAsJsonArray("items")) {
            if ("msg".equals(e.getAsJsonObject().get("kind").getAsString())) {
                out.add(e.getAsJsonObject().getAsJsonObject("msg"));
            }
        }
        return out;
    }

    /** Waits (as the app's clock runs) until the phone holding this relay token got a message; returns all it got. */
    public static List<JsonObject> imAwait(AppDriver app, String token) {
        List<JsonObject> got = new ArrayList<>();
        app.waitUntil(() -> {
            got.addAll(imInbox(token));
            return !got.isEmpty();
        });
        return got;
    }

    /** One back-end API call flow/api/id with form fields k1, v1, k2, v2...; returns the data part. */
    public static JsonObject api(String id, String... kv) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] == null) {
                continue;
            }
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(kv[i], StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(post("flow/api/" + id, "application/x-www-form-urlencoded",
                body.toString())).getAsJsonObject();
        return reply.getAsJsonObject("data");
    }

    /** One POST to the back end's path; returns the reply's body. */
    public static String post(String path, String type, String body) {
        try {
            URL url = new URL("http://127.0.0.1:" + Backend.get().port() + "/" + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                in.transferTo(buf);
            }
            return buf.toString(StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void check(boolean ok, AppDriver app) {
        if (!ok) {
            throw new AssertionError("unexpected screen:\n" + app.screen());
        }
    }
}
