/*
 * Runs an HTTP server on the loopback address whose one handler, serve, picks the work by method
 * and path. GET /oss/ returns stored bytes, any method under /sns/ goes to weChat, POST / goes to
 * rootPost, POST /release goes to publish, and other POSTs use the Call that routes registered
 * under flow/api/<id>. Before dispatch, each request's query and body become a Form of repeated
 * fields and uploaded files, which handlers read through s, t and all. serve runs every handler
 * while holding the Store's monitor, so requests on the cached thread pool reach the shared Store
 * one at a time. serve wraps each handler's data map, built by r, in the errcode/msg/data
 * envelope, and sends a 404 envelope for an unknown route or a 500 envelope when a handler throws.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import backend.Store.Application;
import backend.Store.Company;
import backend.Store.Dept;
import backend.Store.FriendRequest;
import backend.Store.Group;
import backend.Store.Link;
import backend.Store.Member;
import backend.Store.User;

import static backend.Store.m;

/**
 * Stand-in for the app's back end (not reachable here): a small HTTP server on 127.0.0.1 that
 * answers the Retrofit calls of network.ApiService from an in-memory Store. Requests are routed by
 * path (flow/api/&lt;id&gt;) whatever host the app aimed at; every reply is the app's
 * BaseEntity {errcode, msg, data}, with the screens' res_code/message inside data. POST / takes
 * uploads (ApiUrl.OSS_URL) and setCompanyPhoto; GET /oss/&lt;name&gt; serves the uploaded bytes;
 * sns/... is WeChat's web API (weChat).
 * SMS codes are printed to standard output instead of being sent.
 */
public class BackendServer {

    interface Call {
        Object run(Form f);
    }

    /** Form fields and query parameters of one request. */
    static class Form {
        final Map<String, List<String>> v = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        void add(String k, String val) {
            v.computeIfAbsent(k, x -> new ArrayList<>()).add(val);
        }

        String s(String k) {
            List<String> l = v.get(k);
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        String t(String k) {
            String x = s(k);
            return x == null ? "" : x.trim();
        }

        List<String> all(String k) {
            return v.getOrDefault(k, new ArrayList<>());
        }
    }

    private static final long LOCK_MS = 15 * 60 * 1000;
    private final HttpServer http;
    private final Store store = new Store();
    private final Gson gson = new Gson();
    private final Map<String, Call> api = new HashMap<>();

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        routes();
        http.createContext("/", this::serve);
        ChatRelay.register(http, store);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer server = new BackendServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on http://127.0.0.1:" + server.port() + "/");
    }

    private void on(String id, Call call) {
        api.put("/flow/api/" + id, call);
    }

    private void routes() {
        // account
        on("5c1b700c8352eb64b45db9a2", this::loginByPwd);
        on("61ac7553e92b2430516852d2", this::loginByCode);
        on("5c91e985dba4b940df1b8f83", this::autoLogin);
        on("5c958e46041f066c12601f21", this::loginByWX);
        on("5c95a2a98d4d926bf473c69a", this::bindPhoneWX);
        on("5c8a1f9ff90a8f1ebd55af2f", this::getPhoneHaveWx);
        on("5c8a3ef0fb3c5f6786d0495a", this::bindOrUnbind);
        on("61acab0859da22304bd8c5d3", this::getLoginCode);
        on("5bf758ded6ef0c72c886005d", this::getRegisterCode);
        on("5bf758ded6ef0c72c8860064", f -> sms(f.t("phone")));
        on("5bf758ded6ef0c72c886005f", this::checkCode);
        on("5c7f44b9de8a2e62c84f9afb", this::checkCode);
        on("5c7d170f6acb0542708fe021", this::checkPhone);
        on("5bf758ded6ef0c72c8860055", this::register);
        on("5b24dc4c593eaeec52fc9bc0", this::changePassword);
        on("5bf758ded6ef0c72c8860062", this::updatePhone);
        on("5bf758ded6ef0c72c8860057", this::resetPwd);
        on("5bf758ded6ef0c72c8860058", this::setUserInfo);
        on("5cb8416fda3f0f063fbb829e", this::findUserInfo);
        // friends
        on("5c8603f436c4b36dff42001f", this::friends);
        on("5bf7590019a05c7d93120951", f -> friendRows(f, ""));
        on("5cab0d9ee78b146248ffbaac", f -> friendRows(f, ""));
        on("5bf758ded6ef0c72c8860043", f -> friendRows(f, f.t("searchstr")));
        on("5bf758ded6ef0c72c886003e", this::newFriends);
        on("5bf7590019a05c7d9312094d", this::addFriend);
        on("5bf758ded6ef0c72c8860019", this::agreeFriend);
        on("5bf758ded6ef0c72c886003c", f -> closeRequest(f.t("friend_id"), "2"));
        on("5cc120103184710471d761e6", f -> closeRequest(f.t("apply_id"), null));
        on("5bf758ded6ef0c72c886001a", this::updateRemark);
        on("5bf758ded6ef0c72c8860016", this::deleteFriend);
        on("5bf758ded6ef0c72c886004d", this::getUserNick);
        on("5bf758ded6ef0c72c886004b", this::getUserDetail);
        on("5bf758ded6ef0c72c886003b", this::searchFriend);
        on("5bf758ded6ef0c72c886004a", this::matchContacts);
        // groups
        on("5bf7590019a05c7d93120956", this::creatGroup);
        on("5bf758ded6ef0c72c8860039", this::getGroupInfo);
        on("5bf758ded6ef0c72c886003d", f -> groupList(f.t("uid"), ""));
        on("5bf758ded6ef0c72c8860044", f -> groupList(f.t("uid"), f.t("searchstr")));
        on("5c37221230ba752f29563948", this::searchJustGroup);
        on("5bf758ded6ef0c72c8860022", this::setGroupName);
        on("5bf758ded6ef0c72c8860028", this::setGroupNotice);
        on("5c219df997448e2e5e7d2e45", this::setGroupNickname);
        on("5bf7590019a05c7d93120957", this::addGroupMembers);
        on("5bf758ded6ef0c72c8860048", this::removeGroupMembers);
        on("5bf758ded6ef0c72c8860038", this::exitGroup);
        on("5bf758ded6ef0c72c886003a", this::dissolveGroup);
        on("5c6b66dc1c61cb6946864af6", this::joinGroup);
        // companies
        on("5c0e01584da53e173c2a580a", this::createCompany);
        on("5c7e7e320b95d95f040c92db", this::selectOneCompany);
        on("5c7e7e9d53f3185f2bc9d895", f -> searchCompanies(f, 0));
        on("5cb075326da34668bfc5a09f", f -> searchCompanies(f, 5));
        on("5c826b7bb66ebc30c2ef71ad", this::otherCompanies);
        on("5cc6b8f6e1c035217b819e88", this::findOneCompany);
        on("5c23626b49613751ef961db0", this::getCompanyList);
        on("5bf758ded6ef0c72c8860045", this::joinCompany);
        on("5bf758ded6ef0c72c8860046", f -> applications(f.t("cid"), null));
        on("5c8b5c6731dae3041794f248", f -> applications(null, f.t("uid")));
        on("5bf758ded6ef0c72c8860047", f -> decide(f, "1"));
        on("5c8626c60f2cb56e1dceee6d", f -> decide(f, "2"));
        on("5bf758ded6ef0c72c8860006", this::quitCompany);
        on("5bf758ded6ef0c72c8860005", f -> department(store.depts.get(f.t("did"))));
        on("5bf758ded6ef0c72c8860004", this::companyTree);
        on("5c8867db3a49bb67fde18f97", f -> searchMembers(store.companies.get(f.t("group_id")), null, f.t("name")));
        on("5bf758ded6ef0c72c8860008", f -> searchMembers(store.companies.get(f.t("cid")), null, f.t("name")));
        on("5bf758ded6ef0c72c8860009", this::searchDeptMembers);
        on("5c837ca602b6697be3b76c72", f -> addDept(store.depts.get(f.t("parent_id")), f.t("name")));
        on("5bf758ded6ef0c72c886000c", this::creatDepartment);
        on("5bf758ded6ef0c72c886000d", this::disbandDepartment);
        on("5cb432cc21f5254002eb6800", this::inputMember);
        on("5cb577127f21210b3e768d46", this::updateMember);
        on("5c9492de595068522e3fca10", this::moveMember);
        on("5c94f026041f066c12601e3a", this::deleteCompanyMembers);
        on("5c91f0f2e2cf6b40fe09cb0a", this::addCompanyMembers);
        on("5cd102b10ba2c849a332ca29", this::companyMembers);
        // the rest
        on("5bf758ded6ef0c72c886004c", this::getUpdateInfo);
        on("5cb3eb1b4bfd72230692f573", f -> r(200, "", "area", store.dataList("areas")));
        on("5c8090a91f02042c55e32257", f -> r(200, "", "res_list", business("")));
        on("5c80f64e2009f879e1d8c089", f -> r(200, "", "res_list", business(f.t("name"))));
        on("5c80c4d127316c7a4e79f345", f -> r(200, "", "res_list", store.dataList("scales")));
        on("5d26ac61136b871170936834", this::upLocation);
        on("5d26b51cd9018d114af2f07b", this::getLocation);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("/oss/")) {
                byte[] bytes;
                synchronized (store) {
                    bytes = store.files.get(path.substring(5));
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String type = URLConnection.guessContentTypeFromName(path);
                    send(ex, 200, type == null ? "application/octet-stream" : type, bytes);
                }
                return;
            }
            Form form = parse(ex);
            if (path.startsWith("/sns/")) {
                Object body;
                synchronized (store) {
                    body = weChat(path.substring(5), form);
                }
                json(ex, 200, body);
                return;
            }
            Call call = "POST".equals(method) ? api.get(path) : null;
            if ("POST".equals(method) && path.equals("/")) call = this::rootPost;
            if ("POST".equals(method) && path.equals("/release")) call = this::publish;
            if (call == null) {
                json(ex, 404, m("errcode", 404, "msg", "接口不存在: " + method + " " + path));
                return;
            }
            Object data;
            synchronized (store) {
                data = call.run(form);
            }
            json(ex, 200, m("errcode", 0, "msg", "ok", "data", data));
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, m("errcode", 500, "msg", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Form parse(HttpExchange ex) throws IOException {
        Form f = new Form();
        parseUrlEncoded(f, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        byte[] body = buf.toByteArray();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(f, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(f, new String(body, StandardCharsets.UTF_8));
        } else if (body.length > 0) {
            f.files.put("", body);
        }
        return f;
    }

    private static void parseUrlEncoded(Form f, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            f.add(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Parts with a filename go to files (by filename), the others are fields. */
    private static void parseMultipart(Form f, byte[] body, String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            String type = headers.toLowerCase().contains("content-type:") ? headers.toLowerCase() : "";
            if (filename != null || (!type.isEmpty() && !type.contains("text/plain"))) {
                f.files.put(filename != null ? filename : String.valueOf(name), content);
            } else if (name != null) {
                f.add(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- reply helpers ----

    /** data {res_code, message, ...}. */
    private static Map<String, Object> r(int code, String message, Object... kv) {
        Map<String, Object> map = m(kv);
        map.put("res_code", code);
        map.put("message", message);
        return map;
    }

    private Object sms(String phone) {
        store.sendCode(phone);
        return r(200, "验证码已发送");
    }

    private List<Object> ids(String json) {
        List<Object> out = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) return out;
        if (json.trim().startsWith("[")) {
            out.addAll(gson.fromJson(json, new TypeToken<List<Object>>() {}.getType()));
        } else {
            out.addAll(Arrays.asList(json.split(",")));
        }
        return out;
    }

    private List<String> idStrings(String json) {
        List<String> out = new ArrayList<>();
        for (Object o : ids(json)) out.add(String.valueOf(o).trim());
        return out;
    }

    private static boolean has(String text, String key) {
        return key.isEmpty() || (text != null && text.contains(key));
    }

    // ---- account ----

    /** UserInfo for a signed-in user: profile, current company, own department, roles, menus. */
    private Object login(User u) {
        Company c = store.currentCompany(u);
        Member mem = c == null ? null : store.member(u.id, c.id);
        Dept d = mem == null ? null : store.depts.get(mem.depId);
        return r(200, "登录成功", "userinfo", store.own(u), "companyinfo", c == null ? null : store.company(c, u.id),
                "dep", d == null ? null : store.dept(d), "role", store.roles(u, c),
                "menuinfo", store.dataList("menus"), "fail_count", 0, "fail_time", 0);
    }

    /** A refused login; MainActivity reads the menu list before res_code. */
    private Object loginFail(int code, String message, Object... kv) {
        Map<String, Object> map = r(code, message, kv);
        map.put("menuinfo", store.dataList("menus"));
        return map;
    }

    private Object loginByPwd(Form f) {
        User u = store.userByPhone(f.t("phone"));
        if (u == null) return loginFail(404, "该手机号尚未注册", "fail_count", 0);
        long now = System.currentTimeMillis();
        if (u.failCount >= 3 && now - u.failTime < LOCK_MS) {
            return loginFail(201, "登录机会已用完,请15分钟后再试", "fail_count", 3, "fail_time", u.failTime);
        }
        if (u.failCount >= 3) u.failCount = 0;
        if (!store.passwordOk(u, f.s("pwd"))) {
            u.failCount++;
            if (u.failCount == 3) u.failTime = now;
            return loginFail(201, "密码错误", "fail_count", u.failCount, "fail_time", u.failTime);
        }
        u.failCount = 0;
        return login(u);
    }

    private Object loginByCode(Form f) {
        String phone = f.t("phone");
        User u = store.userByPhone(phone);
        if (u == null) return loginFail(404, "该手机号尚未注册");
        if (!store.codeOk(phone, f.t("code"))) return loginFail(1007, "验证码错误，请核对验证码重新输入");
        store.codes.remove(phone);
        u.failCount = 0;
        return login(u);
    }

    /**
     * pwd is the IM password handed out at login (SP USER_HXPWD). Without a phone (nobody signed in
     * on the device) there is no session to refresh: no menus, which MainActivity takes as "stay a guest".
     */
    private Object autoLogin(Form f) {
        if (f.t("phone").isEmpty()) return r(201, "未登录", "menuinfo", new ArrayList<>());
        User u = store.userByPhone(f.t("phone"));
        if (u == null || u.pwd == null || !u.pwd.equalsIgnoreCase(f.t("pwd"))) {
            return loginFail(201, "登录信息已失效，请重新登录");
        }
        if (store.member(u.id, f.t("group_id")) != null) u.companyId = f.t("group_id");
        return login(u);
    }

    private Object loginByWX(Form f) {
        User u = store.userByWx(f.t("wxid"));
        return u == null ? loginFail(404, "该微信尚未绑定手机号") : login(u);
    }

    private Object bindPhoneWX(Form f) {
        String phone = f.t("phone");
        if (!store.codeOk(phone, f.t("code"))) return loginFail(1007, "验证码错误，请核对验证码重新输入");
        User u = store.userByPhone(phone);
        if (u == null) return loginFail(404, "该手机号尚未注册");
        User other = store.userByWx(f.t("wxid"));
        if (other != null && other != u) return loginFail(201, "该微信已绑定其他账号");
        store.codes.remove(phone);
        u.wxid = f.t("wxid");
        if (u.photo.isEmpty() && f.s("user_photo") != null) u.photo = f.t("user_photo");
        return login(u);
    }

    /**
     * WeChat's web API (sns/...), which answers with its own bodies: the WeChat app's authorization
     * (oauth2/authorize, the stand-in's own path: the user signed in to WeChat) gets a code; a code issued
     * and not used yet gets an access token and the user's openid (oauth2/access_token); the token gets
     * the user (userinfo). Anything else gets WeChat's error body.
     */
    private Object weChat(String path, Form f) {
        if (path.equals("oauth2/authorize")) {
            String code = store.newId();
            store.wxCodes.put(code, new String[]{f.t("openid"), f.t("nickname"), f.t("headimgurl")});
            return m("code", code);
        }
        // Only the code is read here: appid, secret and grant_type, which WeChat's
        // oauth2/access_token call requires, are ignored. The reply also has no refresh_token,
        // while WeChat's reply includes one.
        if (path.equals("oauth2/access_token")) {
            String[] user = store.wxCodes.remove(f.t("code"));
            if (user == null) return m("errcode", 40029, "errmsg", "invalid code");
            String token = store.newId();
            // Nothing in this class ages out or removes the token. It stays valid for later
            // userinfo calls even though the reply announces 7200 seconds, as WeChat does; WeChat
            // rejects a token once that time has passed.
            store.wxTokens.put(token, user);
            return m("access_token", token, "expires_in", 7200, "openid", user[0], "scope", "snsapi_userinfo");
        }
        String[] user = store.wxTokens.get(f.t("access_token"));
        // This userinfo reply carries only openid, nickname and headimgurl. WeChat's reply also
        // has fields such as sex, province, city, country and privilege, so a client that reads
        // them gets nothing from this stub.
        if (path.equals("userinfo") && user != null && user[0].equals(f.t("openid"))) {
            return m("openid", user[0], "nickname", user[1], "headimgurl", user[2]);
        }
        return m("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
    }

    private Object getPhoneHaveWx(Form f) {
        User u = store.userByPhone(f.t("phone"));
        if (u == null) return r(404, "该手机号尚未注册");
        return u.wxid != null && !u.wxid.isEmpty() ? r(200, "此号码已绑定微信") : r(500, "此号码未绑定微信");
    }

    private Object bindOrUnbind(Form f) {
        User u = store.users.get(f.t("uid"));
        if (u == null) return r(404, "用户不存在");
        User other = store.userByWx(f.t("wxid"));
        if (other != null && other != u) return r(201, "该微信已绑定其他账号");
        u.wxid = f.s("wxid");
        return r(200, u.wxid == null ? "解绑成功" : "绑定成功");
    }

    private Object getLoginCode(Form f) {
        if (store.userByPhone(f.t("phone")) == null) return r(1002, "用户不存在，请注册");
        return sms(f.t("phone"));
    }

    private Object getRegisterCode(Form f) {
        if (store.userByPhone(f.t("phone")) != null) return r(201, "该手机号已注册");
        return sms(f.t("phone"));
    }

    private Object checkCode(Form f) {
        return store.codeOk(f.t("phone"), f.t("code")) ? r(200, "验证成功") : r(1007, "验证码错误，请核对验证码重新输入");
    }

    private Object checkPhone(Form f) {
        User u = store.userByPhone(f.t("phone"));
        if (u == null) return r(404, "该手机号尚未注册");
        if (u.wxid != null && !u.wxid.isEmpty()) return r(201, "此手机号已注册并绑定微信，是否直接登录?");
        return r(200, "此手机号已注册");
    }

    private Object register(Form f) {
        String phone = f.t("phone");
        if (phone.isEmpty()) return r(201, "手机号不能为空");
        if (store.userByPhone(phone) != null) return r(201, "该手机号已注册");
        if (!store.codeOk(phone, f.t("code"))) return r(1007, "验证码错误，请核对验证码重新输入");
        if (f.t("pwd").isEmpty()) return r(201, "密码不能为空");
        if (store.userByWx(f.s("wxid")) != null) return r(201, "该微信已绑定其他账号");
        store.codes.remove(phone);
        User u = store.newUser(phone);
        store.setPassword(u, f.t("pwd"));
        if (!f.t("username").isEmpty()) u.nickname = f.t("username");
        u.wxid = f.s("wxid");
        u.photo = f.t("user_photo");
        return r(200, "注册成功", "userinfo", store.own(u));
    }

    private Object changePassword(Form f) {
        User u = store.users.get(f.t("_id"));
        if (u == null) return r(404, "用户不存在");
        if (f.t("pwd").isEmpty()) return r(201, "密码不能为空");
        store.setPassword(u, f.t("pwd"));
        return r(200, "修改成功", "result", u.pwd);
    }

    private Object updatePhone(Form f) {
        User u = store.users.get(f.t("_id"));
        String phone = f.t("phone");
        if (u == null) return r(404, "用户不存在");
        if (store.userByPhone(phone) != null) return r(201, "此手机号已被绑定");
        if (!store.codeOk(phone, f.t("code"))) return r(1007, "验证码错误，请核对验证码重新输入");
        store.codes.remove(phone);
        u.phone = phone;
        return r(200, "修改成功");
    }

    private Object resetPwd(Form f) {
        String phone = f.t("phone");
        User u = store.userByPhone(phone);
        if (u == null) return r(1002, "用户不存在，请注册");
        if (!store.codeOk(phone, f.t("code"))) return r(1007, "验证码错误，请核对验证码重新输入");
        if (f.t("pwd").isEmpty()) return r(201, "密码不能为空");
        store.codes.remove(phone);
        store.setPassword(u, f.t("pwd"));
        u.failCount = 0;
        return r(200, "修改成功");
    }

    /** Fields left out of the form stay as they were. */
    private Object setUserInfo(Form f) {
        User u = store.users.get(f.t("id"));
        if (u == null) return r(404, "用户不存在");
        if (f.s("user_photo") != null) u.photo = f.t("user_photo");
        if (f.s("user_nickname") != null) u.nickname = f.t("user_nickname");
        if (f.s("user_sex") != null) u.sex = f.t("user_sex");
        if (f.s("user_date") != null) u.birthday = f.t("user_date");
        if (f.s("address") != null) u.address = f.t("address");
        u.updated = System.currentTimeMillis();
        return r(200, "修改成功");
    }

    private Object findUserInfo(Form f) {
        User u = store.users.get(f.t("_id"));
        return u == null ? r(404, "用户不存在") : r(200, "", "userinfo", store.profile(u));
    }

    // ---- friends ----

    /** FriendBean: the user's friends as bean.db.Friends. */
    private Object friends(Form f) {
        List<Object> list = new ArrayList<>();
        for (Link l : store.linksOf(f.t("uid"))) list.add(store.friend(l));
        return r(200, "", "result", list);
    }

    /** ADlistFragment.Friend: friend rows, optionally those whose name, remark or phone has key. */
    private Object friendRows(Form f, String key) {
        List<Object> list = new ArrayList<>();
        for (Link l : store.linksOf(f.t("uid"))) {
            User u = store.users.get(l.friend);
            if (has(u.nickname, key) || has(l.comment, key) || has(u.phone, key)) list.add(store.friendRow(l));
        }
        return r(200, "", "result", list);
    }

    private Object newFriends(Form f) {
        List<Object> list = new ArrayList<>();
        for (FriendRequest q : store.requests) {
            if (q.to.equals(f.t("uid")) && store.users.containsKey(q.from)) list.add(0, store.requestRow(q));
        }
        return r(200, "", "result", list);
    }

    private Object addFriend(Form f) {
        String uid = f.t("uid"), fid = f.t("friend_id");
        if (!store.users.containsKey(uid) || !store.users.containsKey(fid)) return r(404, "用户不存在");
        if (uid.equals(fid)) return r(201, "不能添加自己为好友");
        if (store.link(uid, fid) != null) return r(201, "对方已经是你的好友");
        FriendRequest q = null;
        for (FriendRequest x : store.requests) if (x.from.equals(uid) && x.to.equals(fid)) q = x;
        if (q == null) {
            q = new FriendRequest();
            q.id = store.newId();
            q.from = uid;
            q.to = fid;
            store.requests.add(q);
        }
        q.verification = f.t("verification");
        q.comment = f.t("comment");
        q.status = "0";
        q.ctime = System.currentTimeMillis();
        return r(200, "好友申请已发送");
    }

    /** uid accepts the request that friend_id sent. */
    private Object agreeFriend(Form f) {
        String uid = f.t("uid"), fid = f.t("friend_id");
        FriendRequest q = null;
        for (FriendRequest x : store.requests) if (x.from.equals(fid) && x.to.equals(uid)) q = x;
        if (q == null || !store.users.containsKey(fid)) return r(404, "没有该好友申请");
        q.status = "1";
        long now = System.currentTimeMillis();
        for (String[] pair : new String[][]{{uid, fid}, {fid, uid}}) {
            if (store.link(pair[0], pair[1]) != null) continue;
            Link l = new Link();
            l.id = store.newId();
            l.owner = pair[0];
            l.friend = pair[1];
            l.comment = pair[0].equals(fid) ? q.comment : "";
            l.ctime = now;
            store.links.add(l);
        }
        return r(200, "已添加好友");
    }

    /** status "2" refuses the request, null deletes it. */
    private Object closeRequest(String id, String status) {
        for (Iterator<FriendRequest> it = store.requests.iterator(); it.hasNext(); ) {
            FriendRequest q = it.next();
            if (!q.id.equals(id)) continue;
            if (status == null) it.remove();
            else q.status = status;
            return r(200, status == null ? "删除成功" : "已拒绝");
        }
        return r(404, "申请不存在");
    }

    private Object updateRemark(Form f) {
        Link l = store.link(f.t("uid"), f.t("friend_id"));
        if (l == null) return r(201, "对方不是你的好友");
        l.comment = f.t("comment");
        return r(200, "修改成功");
    }

    private Object deleteFriend(Form f) {
        Link a = store.link(f.t("uid"), f.t("friend_id")), b = store.link(f.t("friend_id"), f.t("uid"));
        if (a == null && b == null) return r(201, "对方不是你的好友");
        store.links.remove(a);
        store.links.remove(b);
        return r(200, "删除成功");
    }

    /** UserUtils.CommentBean: 200 with the remark, 201 with the nickname when there is none. */
    private Object getUserNick(Form f) {
        User u = store.users.get(f.t("friend_id"));
        if (u == null) return r(404, "用户不存在");
        Link l = store.link(f.t("uid"), u.id);
        if (l != null && !l.comment.isEmpty()) return r(200, "", "comment", l.comment, "nickname", u.nickname);
        return r(201, "", "nickname", u.nickname);
    }

    /** ContactDetailActivity.ContactDetailInfo: the person, and the viewer's friendship with him. */
    private Object getUserDetail(Form f) {
        String uid = f.t("uid");
        User u = store.users.get(f.t("friend_id"));
        if (u == null) return r(404, "用户不存在");
        Link l = store.link(uid, u.id);
        Map<String, Object> info = store.profile(u);
        Member mem = store.member(u.id, f.t("group_id"));
        if (mem != null) {
            Map<String, Object> row = store.memberRow(mem);
            for (String k : new String[]{"group_id", "user_company", "did", "dname"}) info.put(k, row.get(k));
        }
        info.put("friend_status", l == null ? "0" : "1");
        Map<String, Object> result = m("_id", l == null ? "" : l.id, "friend_id", l == null ? "" : u.id, "uid", uid,
                "comment", l == null ? "" : l.comment, "status", l == null ? "0" : "1",
                "group_id", info.get("group_id"), "nickname", u.nickname, "userinfo", info);
        return r(200, "", "result", result, "userinfo", info);
    }

    /** ADlistFragment.Friend.ResultBean: userinfo set when the phone belongs to a user. */
    private Object searchFriend(Form f) {
        User u = store.userByPhone(f.t("phone"));
        if (u == null) return r(404, "未查询到好友");
        Link l = store.link(f.t("uid"), u.id);
        return r(200, "", "friend_id", u.id, "uid", f.t("uid"), "status", l == null ? "0" : "1",
                "comment", l == null ? "" : l.comment, "userinfo", store.profile(u));
    }

    /** ContactBean: per contact (its name and letter as sent), status 0 = not a user, 1 = already a friend, 2 = user, not a friend. */
    private Object matchContacts(Form f) {
        List<Map<String, Object>> contacts = gson.fromJson(f.t("contacts").isEmpty() ? "[]" : f.t("contacts"),
                new TypeToken<List<Map<String, Object>>>() {}.getType());
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : contacts) {
            String phone = Store.s(c.get("user_phone")).replaceAll("[ -]", "");
            User u = store.userByPhone(phone);
            int status = u == null ? 0 : store.link(f.t("uid"), u.id) != null ? 1 : 2;
            list.add(m("user_name", Store.s(c.get("user_name")), "letter", Store.s(c.get("letter")), "user_phone", phone, "status", status,
                    "uid", u == null ? "" : u.id, "user_photo", u == null ? "" : u.photo,
                    "user", u == null ? null : store.profile(u)));
        }
        return r(200, "", "result", list);
    }

    // ---- groups ----

    private Group group(Form f) {
        return store.groups.get(f.t("group_id"));
    }

    private Object groupInfo(Group g) {
        User editor = store.users.get(g.updateId);
        return r(200, "", "groupinfo", store.group(g), "update_user",
                editor == null ? null : m("_id", editor.id, "user_nickname", editor.nickname));
    }

    private Object creatGroup(Form f) {
        User owner = store.users.get(f.t("owner"));
        if (owner == null) return r(404, "用户不存在");
        Group g = new Group();
        g.id = store.newId();
        g.owner = owner.id;
        g.members.add(owner.id);
        for (String id : f.all("members")) {
            for (String one : idStrings(id)) if (store.users.containsKey(one) && !g.members.contains(one)) g.members.add(one);
        }
        g.name = f.t("groupname");
        g.desc = f.t("desc");
        g.created = g.updated = System.currentTimeMillis();
        store.groups.put(g.id, g);
        return groupInfo(g);
    }

    private Object getGroupInfo(Form f) {
        Group g = group(f);
        return g == null ? r(404, "群组不存在或已解散") : groupInfo(g);
    }

    /** GroupListActivity.GroupBean: the user's groups, optionally those whose name or members match. */
    private Object groupList(String uid, String key) {
        List<Object> list = new ArrayList<>();
        for (Group g : store.groups.values()) {
            if (!g.members.contains(uid)) continue;
            Map<String, Object> row = store.group(g);
            if (has(g.name, key) || has(Store.s(row.get("membersName")), key)) list.add(0, row);
        }
        return r(200, "", "grouplist", list);
    }

    private Object searchJustGroup(Form f) {
        int n = 0;
        for (Group g : store.groups.values()) if (g.members.contains(f.t("uid"))) n++;
        return r(200, "共" + n + "个群聊");
    }

    /** Serves setGroupName (owner only) and setGroupPhoto (any member). */
    private Object setGroupName(Form f) {
        Group g = group(f);
        if (g == null) return r(404, "群组不存在或已解散");
        String uid = f.t("uid");
        if (!g.members.contains(uid)) return r(201, "你不是该群成员");
        if (f.s("name") != null) {
            if (!uid.equals(g.owner)) return r(201, "只有群主可以修改群名称");
            if (f.t("name").isEmpty()) return r(201, "群名称不能为空");
            g.name = f.t("name");
        }
        if (f.s("photo") != null) g.photo = f.t("photo");
        g.updated = System.currentTimeMillis();
        return r(200, "修改成功");
    }

    private Object setGroupNotice(Form f) {
        Group g = group(f);
        if (g == null) return r(404, "群组不存在或已解散");
        if (!g.members.contains(f.t("uid"))) return r(201, "你不是该群成员");
        g.desc = f.t("desc");
        g.updateId = f.t("uid");
        g.updateTime = g.updated = System.currentTimeMillis();
        return r(200, "群公告发布成功");
    }

    private Object setGroupNickname(Form f) {
        Group g = group(f);
        if (g == null) return r(404, "群组不存在或已解散");
        if (!g.members.contains(f.t("uid"))) return r(201, "你不是该群成员");
        g.nicknames.put(f.t("uid"), f.t("group_nickname"));
        return r(200, "修改成功");
    }

    private Object addGroupMembers(Form f) {
        Group g = group(f);
        if (g == null) return r(404, "群组不存在或已解散");
        int added = 0;
        for (String id : idStrings(f.s("members"))) {
            if (store.users.containsKey(id) && !g.members.contains(id)) {
                g.members.add(id);
                added++;
            }
        }
        return added == 0 ? r(201, "所选好友已在群中") : r(200, "邀请成功");
    }

    private Object removeGroupMembers(Form f) {
        Group g = group(f);
        if (g == null) return r(404, "群组不存在或已解散");
        List<String> out = idStrings(f.s("member"));
        out.remove(g.owner);
        if (!g.members.removeAll(out)) return r(201, "群成员移除失败");
        for (String id : out) g.nicknames.remove(id);
        return r(200, "群成员移除成功");
    }

    private Object exitGroup(Form f) {
        Group g = group(f);
        String uid = f.t("member");
        if (g == null) return r(404, "群组不存在或已解散");
        if (!g.members.contains(uid)) return r(201, "你不是该群成员");
        if (uid.equals(g.owner)) return r(201, "群主不能退出群聊，请解散该群");
        g.members.remove(uid);
        g.nicknames.remove(uid);
        return r(200, "退出群聊成功");
    }

    private Object dissolveGroup(Form f) {
        Group g = group(f);
        if (g == null) return r(404, "群组不存在或已解散");
        if (!f.t("uid").equals(g.owner)) return r(201, "只有群主可以解散该群");
        store.groups.remove(g.id);
        return r(200, "解散成功");
    }

    private Object joinGroup(Form f) {
        Group g = group(f);
        if (g == null) return r(404, "群组不存在或已解散");
        if (!store.users.containsKey(f.t("uid"))) return r(404, "用户不存在");
        if (g.members.contains(f.t("uid"))) return r(201, "你已在该群中");
        g.members.add(f.t("uid"));
        return r(200, "加入成功", "group_id", g.id, "name", g.name);
    }

    // ---- companies ----

    private Object createCompany(Form f) {
        User u = store.users.get(f.t("uid"));
        String name = f.t("company_name");
        if (u == null) return r(404, "用户不存在");
        if (name.isEmpty()) return r(201, "企业名称不能为空");
        for (Company c : store.companies.values()) if (c.name.equals(name)) return r(201, "此企业已注册");
        Company c = new Company();
        c.id = store.newId();
        c.name = name;
        c.type1 = f.t("type1");
        c.type2 = f.t("type2");
        c.scale = f.t("scale");
        c.contact = f.t("username");
        c.email = f.t("email");
        c.province = f.t("province");
        c.city = f.t("city");
        c.county = f.t("county");
        c.adminPwd = f.t("user_pwd");
        c.code = f.t("code");
        c.phone = f.t("phone").isEmpty() ? u.phone : f.t("phone");
        c.creator = u.id;
        c.created = c.updated = System.currentTimeMillis();
        store.companies.put(c.id, c);
        c.rootDep = store.addDept(c, null, name).id;
        store.addMember(u.id, c, c.rootDep, "主管理员");
        return r(200, "创建成功", "group", store.company(c, u.id));
    }

    /** bean.Company: 200 when the name is taken, 500 when it is free. */
    private Object selectOneCompany(Form f) {
        for (Company c : store.companies.values()) {
            if (c.name.equals(f.t("company_name"))) return r(200, "", "res_list", new ArrayList<>(Arrays.asList(store.company(c, null))));
        }
        return r(500, "企业不存在", "res_list", new ArrayList<>());
    }

    private Object searchCompanies(Form f, int max) {
        String key = f.t("company_name");
        List<Object> list = new ArrayList<>();
        for (Company c : store.companies.values()) {
            if (!key.isEmpty() && c.name.contains(key) && (max == 0 || list.size() < max)) list.add(store.company(c, f.t("uid")));
        }
        return list.isEmpty() ? r(500, "没有找到“" + key + "”", "res_list", list) : r(200, "", "res_list", list);
    }

    /** bean.Company: the user's companies other than group_id, optionally matching name. */
    private Object otherCompanies(Form f) {
        List<Object> list = new ArrayList<>();
        for (Company c : store.companiesOf(f.t("uid"))) {
            if (!c.id.equals(f.t("group_id")) && has(c.name, f.t("name"))) list.add(store.company(c, f.t("uid")));
        }
        return r(200, "", "res_list", list);
    }

    private Object findOneCompany(Form f) {
        Company c = store.companies.get(f.t("group_id"));
        return c == null ? r(404, "企业不存在") : r(200, "", "result", store.company(c, null));
    }

    /** CompanyListActivity.CompanyBean. */
    private Object getCompanyList(Form f) {
        List<Object> list = new ArrayList<>();
        for (Company c : store.companiesOf(f.t("uid"))) list.add(store.company(c, f.t("uid")));
        return r(200, "", "result", list);
    }

    private Object joinCompany(Form f) {
        String uid = f.t("uid");
        Company c = store.companies.get(f.t("cid"));
        if (c == null) return r(404, "企业不存在");
        if (!store.users.containsKey(uid)) return r(404, "用户不存在");
        if (store.member(uid, c.id) != null) return r(201, "你已加入该企业");
        for (Application a : store.applications) {
            if (a.uid.equals(uid) && a.cid.equals(c.id) && "0".equals(a.status)) return r(201, "已提交申请，请等待审核");
        }
        Application a = new Application();
        a.id = store.newId();
        a.uid = uid;
        a.cid = c.id;
        a.username = f.t("username");
        a.phone = f.t("phone");
        a.reason = f.t("reason");
        a.employeeId = f.t("employee_id");
        a.photos.addAll(idStrings(f.s("photo")));
        a.created = a.updated = System.currentTimeMillis();
        store.applications.add(a);
        return r(200, "申请已提交，请等待审核");
    }

    /** AppListBean: join requests of a company (cid) or of a user (uid), newest first. */
    private Object applications(String cid, String uid) {
        List<Object> list = new ArrayList<>();
        for (Application a : store.applications) {
            if ((cid != null && a.cid.equals(cid)) || (uid != null && a.uid.equals(uid))) list.add(0, store.application(a));
        }
        return r(200, "", "userinfo", list);
    }

    /** agreeApp / declineApp: _id is the request, employeeId the deciding admin. */
    private Object decide(Form f, String status) {
        Application a = null;
        for (Application x : store.applications) if (x.id.equals(f.t("_id"))) a = x;
        if (a == null || !store.companies.containsKey(a.cid)) return r(404, "申请不存在");
        if (!store.isAdmin(f.t("employeeId"), a.cid)) return r(201, "你没有审批权限");
        if (!"0".equals(a.status)) return r(201, "该申请已处理");
        a.status = status;
        a.refusal = f.t("refusal");
        a.updated = System.currentTimeMillis();
        Company c = store.companies.get(a.cid);
        if ("1".equals(status) && store.member(a.uid, c.id) == null) store.addMember(a.uid, c, c.rootDep, "员工");
        return r(200, "1".equals(status) ? "已同意" : "已拒绝");
    }

    /** ExpandEntity.data.group_id is the company the user is in afterwards. */
    private Object quitCompany(Form f) {
        User u = store.users.get(f.t("uid"));
        if (u == null) return r(404, "用户不存在", "data", m("group_id", ""));
        Member mem = store.member(u.id, f.t("group_id"));
        Company now = store.currentCompany(u);
        if (mem == null) return r(404, "你不在该企业中", "data", m("group_id", now == null ? "" : now.id));
        if ("主管理员".equals(mem.role)) {
            return r(201, "您的级别较高，退出组织请联系主管", "data", m("group_id", now == null ? "" : now.id));
        }
        store.members.remove(mem);
        now = store.currentCompany(u);
        return r(200, "退出成功", "data", m("group_id", now == null ? "" : now.id));
    }

    /** bean.CompanyInfoBean / OrginActivity.CompanyInfoBean / DepartDetailActivity.MemberInfo. */
    private Object department(Dept d) {
        List<Object> deps = new ArrayList<>(), mems = new ArrayList<>();
        if (d == null) return r(404, "部门不存在", "dep", deps, "member", mems);
        for (Dept c : store.children(d.id)) deps.add(store.dept(c));
        for (Member mem : store.members) if (mem.depId.equals(d.id)) mems.add(store.memberRow(mem));
        return r(200, "", "dep", deps, "member", mems);
    }

    private Object companyTree(Form f) {
        Company c = store.companies.get(f.t("group_id"));
        return department(c == null ? null : store.depts.get(c.rootDep));
    }

    /** Members of the company (or of the departments in depIds) whose name or phone has key. */
    private Object searchMembers(Company c, List<String> depIds, String key) {
        List<Object> mems = new ArrayList<>();
        if (c == null) return r(404, "企业不存在", "dep", new ArrayList<>(), "member", mems);
        for (Member mem : store.membersOf(c.id)) {
            User u = store.users.get(mem.uid);
            if ((depIds == null || depIds.contains(mem.depId)) && (has(u.nickname, key) || has(u.phone, key))) {
                mems.add(store.memberRow(mem));
            }
        }
        return r(200, "", "dep", new ArrayList<>(), "member", mems);
    }

    private Object searchDeptMembers(Form f) {
        Dept d = store.depts.get(f.t("did"));
        if (d == null) return r(404, "部门不存在", "member", new ArrayList<>());
        return searchMembers(store.companies.get(d.companyId), store.subtree(d.id), f.t("name"));
    }

    private Object addDept(Dept parent, String name) {
        Company c = parent == null ? null : store.companies.get(parent.companyId);
        if (c == null) return r(404, "上级部门不存在");
        if (name.isEmpty()) return r(201, "部门名称不能为空");
        for (Dept d : store.children(parent.id)) if (d.name.equals(name)) return r(201, "该部门已存在");
        Dept d = store.addDept(c, parent, name);
        return r(200, "添加成功", "_id", d.id);
    }

    private Object creatDepartment(Form f) {
        Dept parent = store.depts.get(f.t("parent_id"));
        Company c = store.companies.get(f.t("group_id"));
        return addDept(parent == null && c != null ? store.depts.get(c.rootDep) : parent, f.t("name"));
    }

    /** Admins only; the root and departments still holding people or sub-departments stay. */
    private Object disbandDepartment(Form f) {
        Dept d = store.depts.get(f.t("did"));
        if (d == null) return r(404, "部门不存在");
        if (!store.isAdmin(f.t("uid"), d.companyId)) return r(201, "你没有权限解散该部门");
        if ("0".equals(d.parentId)) return r(201, "不能解散企业根部门");
        if (!store.children(d.id).isEmpty() || store.peopleNum(d.id) > 0) return r(201, "该部门下还有成员或子部门，无法解散");
        store.depts.remove(d.id);
        return r(200, "解散成功");
    }

    private void memberFields(Member mem, Form f) {
        if (f.s("job_num") != null) mem.jobNum = f.t("job_num");
        if (f.s("office_location") != null) mem.office = f.t("office_location");
        if (f.s("remark") != null) mem.remark = f.t("remark");
        if (f.s("email") != null) mem.email = f.t("email");
        if (f.s("post") != null) mem.post = f.t("post");
        if (f.s("extension_number") != null) mem.extension = f.t("extension_number");
        if (f.s("entry_time") != null) mem.entryTime = f.t("entry_time");
        Dept d = store.depts.get(f.t("dep_id"));
        if (d != null && d.companyId.equals(mem.companyId)) mem.depId = d.id;
        mem.updated = System.currentTimeMillis();
    }

    private Object inputMember(Form f) {
        Company c = store.companies.get(f.t("group_id"));
        User u = store.userByPhone(f.t("user_phone"));
        if (c == null) return r(404, "企业不存在");
        if (u == null) return r(201, "该手机号尚未注册");
        if (store.member(u.id, c.id) != null) return r(201, "该成员已在企业中");
        memberFields(store.addMember(u.id, c, f.t("dep_id"), "员工"), f);
        return r(200, "添加成功");
    }

    private Object updateMember(Form f) {
        User u = store.userByPhone(f.t("user_phone"));
        Member mem = u == null ? null : store.member(u.id, f.t("group_id"));
        if (mem == null) return r(404, "该成员不在企业中");
        memberFields(mem, f);
        return r(200, "修改成功");
    }

    private Object moveMember(Form f) {
        Dept d = store.depts.get(f.t("dep_id"));
        if (d == null || !d.companyId.equals(f.t("group_id"))) return r(404, "部门不存在");
        for (String id : idStrings(f.s("members"))) {
            Member mem = store.member(id, d.companyId);
            if (mem != null) mem.depId = d.id;
        }
        return r(200, "移动成功");
    }

    private Object deleteCompanyMembers(Form f) {
        int removed = 0;
        for (String id : idStrings(f.s("members"))) {
            Member mem = store.member(id, f.t("group_id"));
            if (mem != null && !"主管理员".equals(mem.role)) {
                store.members.remove(mem);
                removed++;
            }
        }
        return removed == 0 ? r(201, "删除失败") : r(200, "删除成功");
    }

    /** user_list is a JSON array of phone numbers. */
    private Object addCompanyMembers(Form f) {
        Company c = store.companies.get(f.t("group_id"));
        if (c == null) return r(404, "企业不存在");
        int added = 0;
        for (String phone : idStrings(f.s("user_list"))) {
            User u = store.userByPhone(phone);
            if (u != null && store.member(u.id, c.id) == null) {
                store.addMember(u.id, c, f.t("dep_id"), "员工");
                added++;
            }
        }
        return added == 0 ? r(201, "已存在的组织架构的用户无法邀请,请返回查看") : r(200, "添加成功");
    }

    /** entity.Friend: all members of the company given in group_id (its caller puts it in uid). */
    private Object companyMembers(Form f) {
        String cid = f.t("group_id").isEmpty() ? f.t("uid") : f.t("group_id");
        List<Object> list = new ArrayList<>();
        for (Member mem : store.membersOf(cid)) list.add(store.memberRow(mem));
        return r(200, "", "result", list);
    }

    // ---- the rest ----

    private Object getUpdateInfo(Form f) {
        Map<String, Object> u = release(f);
        return u == null ? r(404, "暂无更新") : r(200, "", "result", u);
    }

    /** The release of the app (appid, os) in backend-data.json "updates", or null. */
    private Map<String, Object> release(Form f) {
        for (Map<String, Object> u : store.dataList("updates")) {
            if (f.t("appid").equals(Store.s(u.get("appid"))) && f.t("os").equalsIgnoreCase(Store.s(u.get("os")))) {
                return u;
            }
        }
        return null;
    }

    /** The operator publishes a newer release of the app (appid, os): the fields given replace the release's. */
    private Object publish(Form f) {
        Map<String, Object> u = release(f);
        if (u == null) return r(404, "没有该应用");
        for (String k : new String[]{"version_code", "version_name", "downloadUrl", "fileSize", "msg", "state"}) {
            if (f.s(k) != null) u.put(k, f.t(k));
        }
        return r(200, "已发布", "result", u);
    }

    /** Business.ResListBean list: the categories, or (key given) the sub-items whose name has key. */
    @SuppressWarnings("unchecked")
    private List<Object> business(String key) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> cat : store.dataList("business")) {
            List<Object> items = new ArrayList<>();
            for (Object o : (List<Object>) cat.getOrDefault("list", new ArrayList<>())) {
                Map<String, Object> item = new LinkedHashMap<>((Map<String, Object>) o);
                item.put("father_name", cat.get("name"));
                if (!key.isEmpty() && has(Store.s(item.get("name")), key)) out.add(item);
                items.add(item);
            }
            if (key.isEmpty()) out.add(m("name", cat.get("name"), "father_name", "", "list", items));
        }
        return out;
    }

    private Object upLocation(Form f) {
        try {
            store.locations.put(f.t("worker_id"), new double[]{Double.parseDouble(f.t("latitude")), Double.parseDouble(f.t("longitude"))});
        } catch (NumberFormatException e) {
            return r(201, "位置格式错误");
        }
        return r(200, "上传成功");
    }

    private Object getLocation(Form f) {
        double[] at = store.locations.get(f.t("worker_id"));
        return at == null ? r(404, "暂无位置信息") : r(200, "", "latitude", at[0], "longitude", at[1]);
    }

    /** POST / : setCompanyPhoto (form _id + thumb_image), else an upload whose bytes are kept. */
    private Object rootPost(Form f) {
        if (f.s("_id") != null && f.s("thumb_image") != null) {
            Company c = store.companies.get(f.t("_id"));
            if (c == null) return r(404, "企业不存在");
            c.logo = f.t("thumb_image");
            return r(200, "修改成功");
        }
        if (f.files.isEmpty() && f.s("file") != null) f.files.put("", f.s("file").getBytes(StandardCharsets.UTF_8));
        if (f.files.isEmpty()) return r(201, "没有上传文件");
        List<Object> urls = new ArrayList<>();
        for (Map.Entry<String, byte[]> e : f.files.entrySet()) {
            String name = f.s("key") != null && f.files.size() == 1 ? f.t("key") : e.getKey();
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            String key = store.newId() + ext;
            store.files.put(key, e.getValue());
            urls.add("http://127.0.0.1:" + port() + "/oss/" + key);
        }
        return r(200, "上传成功", "url", urls.get(0), "urls", urls);
    }
}
