package com.yc.qiyeneiwai.company;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.company.ApplyJoinCampanyActivity;
import com.yc.qiyeneiwai.activity.company.CompanyApplyDetailActivity;
import com.yc.qiyeneiwai.activity.company.CompanyApplyListActivity;
import com.yc.qiyeneiwai.activity.company.JoinCompanyActivity;
import com.yc.qiyeneiwai.activity.company.JoinSearchCompanyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A user finds a company and asks to join; its admin approves or declines the requests. */
@RunWith(RobolectricTestRunner.class)
public class JoinCompanyTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void aUserSearchesACompanyAndAppliesToJoin() {
        Org org = Org.owner("老板");
        String phone = Org.person("小赵");
        AppDriver app = Flows.signedIn(phone, Org.PWD);
        Flows.tab(app, 3);
        Org.portalLink(app, "{\"type\":\"addCompany\"}");
        assertTrue(app.top() instanceof JoinCompanyActivity);
        app.tap("lay_search");
        assertTrue(app.top() instanceof JoinSearchCompanyActivity);
        app.type("edit_company_name", org.name);
        app.tap("txt_search");
        assertTrue(app.waitUntil(() -> app.shows("txt_compay_name")));
        assertEquals(org.name, app.text("txt_compay_name"));
        assertEquals("加入", app.text("txt_commit"));
        app.tap("txt_commit");
        assertTrue(app.top() instanceof ApplyJoinCampanyActivity);
        assertEquals("小赵", app.text("edit_name"));
        app.type("edit_reason", "我是新来的会计");
        app.tap("btn_commit");
        assertTrue(app.waitUntil(() -> app.top() instanceof JoinCompanyActivity)); // the search closed when 加入 was tapped
        assertEquals("申请已提交，请等待审核", Org.toast());
        JsonObject request = requests(org).get(0).getAsJsonObject();
        assertEquals("小赵", request.get("username").getAsString());
        assertEquals("我是新来的会计", request.get("reason").getAsString());
        assertEquals("0", request.get("status").getAsString());

        app.tap("lay_search"); // searched again: the request is pending
        app.type("edit_company_name", org.name);
        app.tap("txt_search");
        assertTrue(app.waitUntil(() -> app.shows("txt_commit") && app.text("txt_commit").equals("审核中")));
    }

    @Test
    public void theSearchNeedsThreeCharactersAndSaysWhenNothingIsFound() {
        String phone = Org.person("小赵");
        AppDriver app = Flows.signedIn(phone, Org.PWD);
        Flows.tab(app, 3);
        Org.portalLink(app, "{\"type\":\"addCompany\"}");
        app.tap("lay_search");
        app.tap("txt_search");
        assertTrue(app.shows("lay_first"));
        app.type("edit_company_name", "测试");
        app.tap("txt_search");
        assertTrue(app.shows("lay_length"));
        assertFalse(app.shows("lay_first"));
        app.type("edit_company_name", "没有这家公司" + phone);
        app.tap("txt_search");
        assertTrue(app.waitUntil(() -> app.shows("lay_nosearch")));
        assertEquals("没有找到“没有这家公司" + phone + "”", app.text("txt_company_name"));
    }

    @Test
    public void theAdminApprovesOneRequestAndDeclinesAnother() {
        Org org = Org.owner("老板");
        apply(org, Org.person("小赵"), "会计");
        apply(org, Org.person("小钱"), "路过");
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openHub(app);
        app.tap("lea_com_app"); // 公司应用, admins only
        assertTrue(app.top() instanceof CompanyApplyListActivity);
        assertTrue(app.waitUntil(() -> app.shows("txt_username")));
        Org.tapIn(app, "parent", "小赵", "btn_next"); // 同意
        assertTrue(app.waitUntil(() -> Org.member(org.root, "小赵") != null));
        app.waitFor(0.3);
        app.waitUntil(() -> app.findText("已同意") != null);
        assertEquals("已同意", ((android.widget.TextView) app.find("btn_next", Org.rowIndex(app, "parent", "小赵"))).getText().toString());

        Org.tapRow(app, "parent", "小钱");
        assertTrue(app.top() instanceof CompanyApplyDetailActivity);
        assertEquals("路过", app.text("txt_remake"));
        app.tap("btn_decline");
        app.type("input", "暂不招人");
        app.tap("md_buttonDefaultPositive");
        assertTrue(app.top() instanceof CompanyApplyListActivity);
        assertTrue(app.waitUntil(() -> status(org, "小钱").equals("2")));
        assertNull(Org.member(org.root, "小钱"));
        assertEquals("暂不招人", request(org, "小钱").get("refusal").getAsString());
    }

    private static void apply(Org org, String phone, String reason) {
        String uid = Flows.loginOverHttp(phone, Org.PWD).getAsJsonObject("userinfo").get("_id").getAsString();
        Flows.api("5bf758ded6ef0c72c8860045", "uid", uid, "cid", org.cid, "username",
                phone.equals("") ? "" : nick(phone), "phone", phone, "reason", reason);
    }

    private static String nick(String phone) {
        return Flows.loginOverHttp(phone, Org.PWD).getAsJsonObject("userinfo").get("user_nickname").getAsString();
    }

    private static com.google.gson.JsonArray requests(Org org) {
        return Flows.api("5bf758ded6ef0c72c8860046", "uid", org.uid, "cid", org.cid).getAsJsonArray("userinfo");
    }

    private static JsonObject request(Org org, String username) {
        for (JsonElement e : requests(org)) {
            if (username.equals(e.getAsJsonObject().get("username").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no request of " + username);
    }

    private static String status(Org org, String username) {
        return request(org, username).get("status").getAsString();
    }
}
