package com.yc.qiyeneiwai.company;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.company.OrganizationActivity;

/**
 * Steps the company tests share: people and companies made over the back end's HTTP API (as if done
 * earlier on other phones), the way from the messages tab to the contacts hub and the organisation
 * chart, and what the back end now holds about a department.
 */
final class Org {
    static final String PWD = "abc12345";

    final String phone, uid, cid, root, name;

    private Org(String phone, String uid, String cid, String root, String name) {
        this.phone = phone;
        this.uid = uid;
        this.cid = cid;
        this.root = root;
        this.name = name;
    }

    /** A new user who created a new company (its 主管理员). */
    static Org owner(String nickname) {
        String phone = Flows.newPhone();
        String uid = Flows.registerOverHttp(phone, PWD, nickname);
        String name = "测试" + phone + "科技";
        JsonObject g = Flows.api("5c0e01584da53e173c2a580a", "uid", uid, "company_name", name, "scale", "1-20人",
                "username", nickname, "province", "北京市", "city", "北京市", "county", "东城区", "phone", phone)
                .getAsJsonObject("group");
        return new Org(phone, uid, g.get("_id").getAsString(), g.get("dep_id").getAsString(), name);
    }

    /** A new registered user; returns his phone. */
    static String person(String nickname) {
        String phone = Flows.newPhone();
        Flows.registerOverHttp(phone, PWD, nickname);
        return phone;
    }

    /** Puts the registered phone into the company's department over the API (as the admin did before). */
    void employ(String phone, String depId, String post) {
        Flows.api("5cb432cc21f5254002eb6800", "user_phone", phone, "group_id", cid, "dep_id", depId, "post", post);
    }

    /** A sub-department under parent made over the API; returns its id. */
    String department(String parent, String depName) {
        return Flows.api("5c837ca602b6697be3b76c72", "parent_id", parent, "name", depName).get("_id").getAsString();
    }

    /** The back end's answer for one department: its sub-departments ("dep") and members ("member"). */
    static JsonObject dept(String depId) {
        return Flows.api("5bf758ded6ef0c72c8860005", "did", depId);
    }

    /** The member row with that nickname in the department, or null. */
    static JsonObject member(String depId, String nickname) {
        for (JsonElement e : dept(depId).getAsJsonArray("member")) {
            if (nickname.equals(e.getAsJsonObject().get("user_nickname").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The id of the sub-department with that name, or null. */
    static String subDept(String parent, String depName) {
        JsonArray deps = dept(parent).getAsJsonArray("dep");
        for (JsonElement e : deps) {
            if (depName.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject().get("_id").getAsString();
            }
        }
        return null;
    }

    /** 消息 tab, then 通讯录 at its top. */
    static void openHub(AppDriver app) {
        Flows.tab(app, 2);
        app.tap("tv_address_list");
        app.waitFor(0.5);
    }

    /** The hub's 组织架构 row, chart loaded. */
    static void openChart(AppDriver app) {
        openHub(app);
        app.tap("lea_zuzhi");
        check(app.waitUntil(() -> app.top() instanceof OrganizationActivity && app.shows("tv_mem_name")), app);
    }

    /** The chart's 管理 → 批量操作 menu. */
    static void openBatchOperations(AppDriver app) {
        openChart(app);
        app.tap("tv_expand_right"); // 管理
        app.waitFor(0.6);
        app.tap("tv_expand_right"); // 批量操作
    }

    /** Taps the visible view with this id (a row, a text) that shows a text starting with the given words. */
    static void tapRow(AppDriver app, String id, String text) {
        for (int n = 1; ; n++) {
            android.view.View v;
            try {
                v = app.find(id, n);
            } catch (IllegalStateException e) {
                throw new AssertionError("no '" + id + "' showing " + text + ":\n" + app.screen());
            }
            if (holds(v, text)) {
                v.performClick();
                app.settle();
                return;
            }
        }
    }

    /** Taps the child view childId inside the row rowId that shows the text. */
    static void tapIn(AppDriver app, String rowId, String text, String childId) {
        for (int n = 1; ; n++) {
            android.view.View v = app.find(rowId, n);
            if (holds(v, text)) {
                v.findViewById(v.getResources().getIdentifier(childId, "id", v.getContext().getPackageName())).performClick();
                app.settle();
                return;
            }
        }
    }

    /** Whether a visible row with this id shows the text. */
    static boolean showsRow(AppDriver app, String rowId, String text) {
        try {
            return rowIndex(app, rowId, text) > 0;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Which of the visible rows with this id (1, 2, ...) shows the text. */
    static int rowIndex(AppDriver app, String rowId, String text) {
        for (int n = 1; ; n++) {
            if (holds(app.find(rowId, n), text)) {
                return n;
            }
        }
    }

    /** Types into a field and presses the keyboard's search key. */
    static void search(AppDriver app, String id, String text) {
        app.type(id, text);
        app.search(id);
    }

    /** The latest toast. */
    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** A link of the portal page in the shown tab tapped: the app's WebView client handles it. */
    static void portalLink(AppDriver app, String json) {
        android.webkit.WebView web = null;
        for (int n = 1; web == null || !web.isShown(); n++) {
            web = (android.webkit.WebView) app.find("web_main", n);
        }
        try {
            String url = "https://portal.example/app/param?" + java.net.URLEncoder.encode(json, "UTF-8");
            org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        app.settle();
    }

    private static boolean holds(android.view.View v, String text) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText().toString().startsWith(text);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (holds(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void check(boolean ok, AppDriver app) {
        if (!ok) {
            throw new AssertionError("unexpected screen:\n" + app.screen());
        }
    }
}
