package com.yc.qiyeneiwai.company;

import com.google.gson.JsonArray;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.company.CreateCompanyActivity;
import com.yc.qiyeneiwai.activity.company.CreateCompanySuccessActivity;
import com.yc.qiyeneiwai.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A signed-in user creates a company from the contacts hub and switches to it. */
@RunWith(RobolectricTestRunner.class)
public class CreateCompanyTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void createACompanyAndSwitchToIt() {
        String phone = Org.person("小陈");
        AppDriver app = Flows.signedIn(phone, Org.PWD);
        Org.openHub(app);
        app.tap("lea_creat_com");
        assertTrue(app.top() instanceof CreateCompanyActivity);
        String name = "小陈" + phone + "工作室";
        app.type("edit_companyname", name);
        app.waitFor(0.5);
        fillTheRest(app);
        app.tap("btn_commit");
        assertTrue(app.waitUntil(() -> app.top() instanceof CreateCompanySuccessActivity));

        app.tap("btn_commit"); // 进入企业
        assertTrue(app.shows("md_buttonDefaultPositive")); // 是否切换刚创建的企业
        app.tap("md_buttonDefaultPositive");
        assertTrue(app.waitUntil(() -> app.top() instanceof MainActivity));
        JsonArray mine = Flows.api("5c23626b49613751ef961db0", "uid", Flows.loginOverHttp(phone, Org.PWD)
                .getAsJsonObject("userinfo").get("_id").getAsString()).getAsJsonArray("result");
        assertEquals(1, mine.size());
        assertEquals(name, mine.get(0).getAsJsonObject().get("company_name").getAsString());
        assertEquals("北京市", mine.get(0).getAsJsonObject().get("province").getAsString());
        assertEquals(mine.get(0).getAsJsonObject().get("_id").getAsString(),
                SPUtil.getString(RuntimeEnvironment.getApplication(), "COMPANY_ID", ""));
    }

    @Test
    public void theFormIsCheckedInOrderBeforeAnythingIsSent() {
        Org taken = Org.owner("老板");
        String phone = Org.person("小陈");
        AppDriver app = Flows.signedIn(phone, Org.PWD);
        Org.openHub(app);
        app.tap("lea_creat_com");
        app.tap("btn_commit");
        assertEquals("企业名称不能为空", Org.toast());
        app.type("edit_companyname", taken.name);
        assertTrue(app.waitUntil(() -> "此企业已注册".equals(Org.toast()))); // the name lookup
        app.tap("btn_commit");
        assertEquals("此企业已注册", Org.toast());
        app.type("edit_companyname", "小陈");
        app.waitFor(0.5);
        app.tap("btn_commit");
        assertEquals("企业名称至少三位", Org.toast());
        app.type("edit_companyname", "小陈" + phone);
        app.waitFor(0.5);
        app.tap("btn_commit");
        assertEquals("请选择地区", Org.toast());
        fillTheRest(app);
        app.type("edit_pwd", "");
        app.tap("btn_commit");
        assertEquals("请输入密码", Org.toast());
        app.type("edit_pwd", "12345");
        app.tap("btn_commit");
        assertEquals("密码为6-16位数字、字母组合", Org.toast());
        app.type("edit_pwd", "abc12345");
        app.type("edit_phone", "");
        app.tap("btn_commit");
        assertEquals("请输入联系人", Org.toast());
        app.type("edit_phone", "陈经理");
        app.type("edit_email", "chen@");
        app.tap("btn_commit");
        assertEquals("请输入有效邮箱", Org.toast());
        assertTrue(app.top() instanceof CreateCompanyActivity);
        assertEquals(0, Flows.api("5c23626b49613751ef961db0", "uid", Flows.loginOverHttp(phone, Org.PWD)
                .getAsJsonObject("userinfo").get("_id").getAsString()).getAsJsonArray("result").size());
    }

    /** 所在地区, 行业 and 人员规模 through their pickers, then password and contact. */
    private static void fillTheRest(AppDriver app) {
        app.tap("lay_district");
        Org.tapRow(app, "parent", "北京市");
        app.waitFor(0.6);
        Org.tapRow(app, "parent", "北京市");
        app.waitFor(0.6);
        Org.tapRow(app, "parent", "东城区");
        app.tap("lay_busin");
        app.waitFor(0.5);
        Org.tapRow(app, "txt_name", "软件");
        app.tap("lay_scale");
        app.waitFor(0.5);
        Org.tapRow(app, "txt", "1-20");
        app.type("edit_pwd", "abc12345");
        app.type("edit_phone", "陈经理");
    }
}
