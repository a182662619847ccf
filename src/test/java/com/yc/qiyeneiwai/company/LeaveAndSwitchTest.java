package com.yc.qiyeneiwai.company;

import com.google.gson.JsonObject;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.company.ExitOrganizationActivity;
import com.yc.qiyeneiwai.activity.company.OrganizationActivity;
import com.yc.qiyeneiwai.activity.company.OrganizationListActivity;
import com.yc.qiyeneiwai.activity.settings.CompanyListActivity;
import com.yc.qiyeneiwai.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Leaving a company, browsing another company I belong to (also one I joined after signing in,
 * with no main company), switching my main company.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaveAndSwitchTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void anEmployeeLeavesTheCompany() {
        Org org = Org.owner("老板");
        String phone = Org.person("小王");
        org.employ(phone, org.root, "");
        AppDriver app = Flows.signedIn(phone, Org.PWD);
        Org.openChart(app);
        assertEquals("更多", app.text("tv_expand_right")); // not an admin
        app.tap("tv_expand_right");
        app.tap("tv_exit"); // 退出
        assertTrue(app.top() instanceof ExitOrganizationActivity);
        app.tap("rb_exit_leave");
        app.type("txt_liyou", "回老家了");
        app.tap("tv_expand_right"); // 确定
        assertTrue(app.shows("md_buttonDefaultPositive")); // 你确定退出该企业…
        app.tap("md_buttonDefaultPositive");
        assertTrue(app.waitUntil(() -> app.top() instanceof MainActivity));
        assertNull(Org.member(org.root, "小王"));
        assertEquals("", SPUtil.getString(RuntimeEnvironment.getApplication(), "COMPANY_ID", "")); // in no company now
    }

    @Test
    public void browseACompanyJoinedAfterSigningInWithoutAMainOne() {
        Org org = Org.owner("老板");
        String phone = Org.person("小王");
        AppDriver app = Flows.signedIn(phone, Org.PWD); // in no company yet
        Org.openHub(app);
        // the admin takes him in, and the admin's phone tells his (INVITE_COMPANY), as 同意 does
        org.employ(phone, org.root, "");
        JsonObject body = new JsonObject(), attrs = new JsonObject();
        body.addProperty("action", "INVITE_COMPANY");
        attrs.addProperty("INVITE_COMPANY", org.cid);
        Flows.imSend(Flows.imLoginOverHttp(org.phone, Org.PWD), Flows.me(), false, "CMD", body, attrs);
        assertTrue(app.waitUntil(() -> app.shows("lea_another_com")));
        assertEquals("其他企业（1）", app.text("tv_another_com"));
        app.tap("lea_another_com");
        Org.tapRow(app, "lea_zuzhi", org.name);
        assertTrue(app.waitUntil(() -> app.top() instanceof OrganizationActivity && app.shows("tv_mem_name")));
        assertEquals(org.name, app.text("tv_expand_title"));
    }

    @Test
    public void browseAnotherCompanyAndMakeItTheMainOne() {
        Org first = Org.owner("老板");
        Org second = Org.owner("老钱");
        String phone = Org.person("小王");
        first.employ(phone, first.root, "");
        second.employ(phone, second.root, "顾问");
        AppDriver app = Flows.signedIn(phone, Org.PWD);
        assertEquals(first.cid, SPUtil.getString(RuntimeEnvironment.getApplication(), "COMPANY_ID", ""));
        Org.openHub(app);
        assertTrue(app.waitUntil(() -> app.shows("lea_another_com")));
        assertEquals("其他企业（1）", app.text("tv_another_com"));
        app.tap("lea_another_com");
        assertTrue(app.top() instanceof OrganizationListActivity);
        Org.tapRow(app, "lea_zuzhi", second.name);
        assertTrue(app.waitUntil(() -> app.top() instanceof OrganizationActivity && app.shows("tv_mem_name")));
        assertEquals(second.name, app.text("tv_expand_title"));
        assertFalse(app.shows("btn_next")); // browsing: no member picking bar
        Org.rowIndex(app, "parent", "老钱");
        assertEquals("顾问", app.text("txt_type"));
        app.back();
        app.back(); // the contacts hub
        assertTrue(app.top() instanceof MainActivity);

        Flows.tab(app, 3);
        Org.portalLink(app, "{\"type\":\"switch\"}");
        assertTrue(app.top() instanceof CompanyListActivity);
        assertTrue(app.waitUntil(() -> app.shows("tv_select")));
        assertEquals("你的账号加入了2个团队", app.text("tv_groupnum"));
        assertEquals("主企业", app.text("tv_select"));
        Org.tapIn(app, "tv_select", "设为主企业", "tv_select");
        app.tap("md_buttonDefaultPositive"); // 切换主企业后…是否确认切换？
        assertTrue(app.waitUntil(() -> app.top() instanceof MainActivity));
        assertEquals("成功切换企业", Org.toast());
        assertEquals(second.cid, SPUtil.getString(RuntimeEnvironment.getApplication(), "COMPANY_ID", ""));
        assertEquals(second.cid, Flows.loginOverHttp(phone, Org.PWD).getAsJsonObject("companyinfo").get("_id").getAsString());
    }
}
