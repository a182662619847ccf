package com.yc.qiyeneiwai.company;

import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.UserInfoDetailActivity;
import com.yc.qiyeneiwai.activity.company.InputEmployeeActivity;
import com.yc.qiyeneiwai.activity.company.OrganizationActivity;
import com.yc.qiyeneiwai.activity.company.SearchOragnMemActivity;
import com.yc.qiyeneiwai.activity.company.SelectDepMemberActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The organisation chart from the contacts hub, browsed and managed by the company's admin. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    @Test
    public void browseTheChartOpenAMemberAndSearchMembers() {
        Org org = Org.owner("老板");
        String tech = org.department(org.root, "技术部");
        org.employ(Org.person("小王"), tech, "工程师");
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openChart(app);
        assertEquals(org.name, app.text("tv_expand_title"));
        assertTrue(app.shows("tv_depart_name"));
        assertEquals("技术部(1)", app.text("tv_depart_name"));
        assertEquals("老板", app.text("tv_mem_name"));

        Org.tapRow(app, "lay_param", "技术部");
        assertTrue(app.waitUntil(() -> app.shows("tv_mem_name") && app.text("tv_mem_name").equals("小王")));
        assertEquals("工程师", app.text("txt_type"));
        Org.tapRow(app, "parent", "小王");
        assertTrue(app.top() instanceof UserInfoDetailActivity);
        app.back();
        app.back(); // up the breadcrumb to the company
        assertTrue(app.waitUntil(() -> app.text("tv_expand_title").equals(org.name) && app.shows("tv_depart_name")));

        app.tap("lay_search");
        assertTrue(app.top() instanceof SearchOragnMemActivity);
        Org.search(app, "edit_company_name", "");
        assertEquals("请输入搜索的名称", Org.toast());
        Org.search(app, "edit_company_name", "小王");
        assertTrue(app.waitUntil(() -> app.shows("tv_mem_name")));
        assertEquals("小王", app.text("tv_mem_name"));
        Org.search(app, "edit_company_name", "没有这人");
        assertTrue(app.waitUntil(() -> app.shows("lay_nodate")));
        assertFalse(app.shows("tv_mem_name"));
    }

    @Test
    public void adminAddsADepartmentAndDeletesIt() {
        Org org = Org.owner("老板");
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openChart(app);
        app.tap("tv_expand_right"); // 管理
        assertFalse(app.shows("del_dep")); // the company itself can't be deleted
        app.tap("add_dep");
        assertEquals(org.name, ((android.widget.TextView) app.find("txt_up_depname", 1)).getHint().toString());
        app.type("txt_now_depname", "销售部");
        app.tap("tv_expand_right"); // 确认
        assertTrue(app.waitUntil(() -> app.top() instanceof OrganizationActivity && app.shows("tv_depart_name")));
        assertEquals("添加成功", Org.toast());
        assertEquals("销售部(0)", app.text("tv_depart_name"));
        assertNotNull(Org.subDept(org.root, "销售部"));

        Org.tapRow(app, "lay_param", "销售部");
        assertTrue(app.waitUntil(() -> app.shows("lay_nomember")));
        app.waitFor(0.6);
        app.tap("del_dep");
        assertTrue(app.waitUntil(() -> app.text("tv_expand_title").equals(org.name)));
        assertNull(Org.subDept(org.root, "销售部"));
    }

    @Test
    public void adminAddsAnEmployeeByHand() {
        Org org = Org.owner("老板");
        org.department(org.root, "技术部");
        String newcomer = Org.person("小李");
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openChart(app);
        app.tap("tv_expand_right"); // 管理
        app.tap("add_member");
        app.tap("lay_print"); // 手动添加
        assertTrue(app.top() instanceof InputEmployeeActivity);

        app.tap("btn_next");
        assertEquals("姓名不能为空", Org.toast());
        app.type("edit_name", "小李");
        app.tap("btn_next");
        assertEquals("手机号不能为空", Org.toast());
        app.type("edit_phone", "13000000000");
        app.tap("btn_next");
        assertEquals("部门不能为空", Org.toast());
        app.tap("lay_dep");
        Org.tapRow(app, "dep", org.name); // the picker starts at the company
        assertEquals(org.name, app.text("edit_dep"));
        app.tap("btn_next");
        assertTrue(app.waitUntil(() -> "该手机号尚未注册".equals(Org.toast())));

        // a new department made from the picker, then picked
        app.tap("lay_dep");
        app.tap("nex_dep"); // the company's sub-departments
        assertTrue(app.waitUntil(() -> app.shows("add")));
        app.tap("add"); // 添加部门
        app.type("txt_now_depname", "财务部");
        app.tap("tv_expand_right"); // 确认
        assertTrue(app.waitUntil(() -> Org.showsRow(app, "dep", "财务部")));
        Org.tapRow(app, "dep", "财务部");
        assertEquals("财务部", app.text("edit_dep"));
        app.type("edit_phone", newcomer);
        app.type("edit_zhiwei", "会计");
        app.tap("btn_next");
        assertTrue(app.waitUntil(() -> app.text("edit_name").isEmpty())); // cleared for the next one
        assertEquals("添加成功", Org.toast());
        assertEquals("会计", Org.member(Org.subDept(org.root, "财务部"), "小李").get("post").getAsString());
    }

    @Test
    public void adminEditsAnEmployeesRecord() {
        Org org = Org.owner("老板");
        org.employ(Org.person("小王"), org.root, "工程师");
        Flows.api("5cb577127f21210b3e768d46", "user_phone", Org.member(org.root, "小王").get("user_phone").getAsString(),
                "group_id", org.cid, "office_location", "A座301");
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openChart(app);
        app.tap("tv_expand_right"); // 管理
        Org.tapIn(app, "parent", "小王", "img_edit");
        assertTrue(app.top() instanceof InputEmployeeActivity);
        assertEquals("小王", app.text("edit_name"));
        assertEquals("A座301", app.text("edit_add"));
        app.type("edit_zhiwei", "高级工程师");
        app.type("edit_num", "007");
        app.tap("btn_next"); // 保存
        assertTrue(app.waitUntil(() -> app.top() instanceof OrganizationActivity));
        assertTrue(app.waitUntil(() -> app.text("txt_type").equals("高级工程师")));
        com.google.gson.JsonObject row = Org.member(org.root, "小王");
        assertEquals("高级工程师", row.get("post").getAsString());
        assertEquals("007", row.get("job_num").getAsString());
        assertEquals("A座301", row.get("office_location").getAsString());
    }

    @Test
    public void adminMovesEmployeesToAnotherDepartment() {
        Org org = Org.owner("老板");
        String tech = org.department(org.root, "技术部");
        org.employ(Org.person("小王"), org.root, "");
        org.employ(Org.person("小张"), org.root, "");
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openBatchOperations(app);
        app.tap("tv_create"); // 批量移动员工
        assertTrue(app.top() instanceof SelectDepMemberActivity);
        Org.tapRow(app, "parent", "小王");
        Org.tapRow(app, "parent", "小张");
        assertEquals("2个人", app.text("t2"));
        app.tap("btn_next");
        app.tap("nex_dep"); // the company's sub-departments
        assertTrue(app.waitUntil(() -> app.shows("dep_name") && app.text("dep_name").equals("技术部")));
        Org.tapRow(app, "dep", "技术部");
        assertTrue(app.waitUntil(() -> app.top() instanceof OrganizationActivity));
        assertEquals("移动成功", Org.toast());
        assertNotNull(Org.member(tech, "小王"));
        assertNotNull(Org.member(tech, "小张"));
        assertNull(Org.member(org.root, "小王"));
        assertTrue(app.waitUntil(() -> app.text("tv_depart_name").equals("技术部(2)")));
    }

    @Test
    public void movePickerGoesBackUpTheTrailByACrumb() {
        Org org = Org.owner("老板");
        String tech = org.department(org.root, "技术部");
        org.department(tech, "后端组");
        org.employ(Org.person("小王"), org.root, "");
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openBatchOperations(app);
        app.tap("tv_create"); // 批量移动员工
        Org.tapRow(app, "parent", "小王");
        app.tap("btn_next");
        app.tap("nex_dep"); // the company's sub-departments
        assertTrue(app.waitUntil(() -> app.shows("dep_name") && app.text("dep_name").equals("技术部")));
        app.tap("nex_dep"); // 技术部's sub-departments
        assertTrue(app.waitUntil(() -> app.shows("dep_name") && app.text("dep_name").equals("后端组")));
        app.tap("nex_dep"); // 后端组 has none
        assertTrue(app.waitUntil(() -> !app.shows("rec_bumen")));
        Org.tapRow(app, "txt_name", org.name); // back up to the company
        assertTrue(app.waitUntil(() -> app.shows("dep_name") && app.text("dep_name").equals("技术部")));
        assertFalse(Org.showsRow(app, "txt_name", "后端组"));
    }

    @Test
    public void adminDeletesEmployeesButNotHimself() {
        Org org = Org.owner("老板");
        org.employ(Org.person("小王"), org.root, "");
        AppDriver app = Flows.signedIn(org.phone, Org.PWD);
        Org.openBatchOperations(app);
        app.tap("tv_exit"); // 批量删除员工
        Org.tapRow(app, "parent", "老板");
        assertEquals("", app.text("t2")); // self and admins can't be picked
        Org.tapRow(app, "parent", "小王");
        assertEquals("1个人", app.text("t2"));
        app.tap("btn_next");
        assertTrue(app.shows("md_buttonDefaultPositive")); // 确定要删除已选人员？
        app.tap("md_buttonDefaultPositive");
        assertTrue(app.waitUntil(() -> app.top() instanceof OrganizationActivity));
        assertEquals("删除成功", Org.toast());
        assertNull(Org.member(org.root, "小王"));
        assertNotNull(Org.member(org.root, "老板"));
    }
}
