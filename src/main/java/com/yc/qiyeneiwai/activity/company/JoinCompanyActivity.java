/*
 * Shows whether the company named in the intent is registered, then lets the user join it, search
 * for another, create one, or skip or view application records. loadViewLayout reads the "company"
 * and "form" extras, findViewById sets the toolbar's right action and the no-company panel from
 * "form", and processLogic then looks the company up on the server. A successful lookup fills
 * companyID and title, which the next button passes to the apply screen. Each screen opened from
 * onClick uses request code 1, and any non-zero result closes this screen and PrintUserActivity's
 * instance when one exists.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.activity.login.PrintUserActivity;
import com.yc.qiyeneiwai.activity.user.UserApplyJoinCompanyActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.Company;
import com.yc.qiyeneiwai.bean.UserInfo;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;

public class JoinCompanyActivity extends EbaseActivity implements View.OnClickListener {

    private RelativeLayout lay_search;
    private RelativeLayout lay_new;
    /**
     * Company name from the "company" extra; when it is null or empty no lookup is sent.
     */
    private String company;
    private LinearLayout lay_nocreate;
    private LinearLayout lay_okcreate;
    private TextView txt_name;
    private Button btn_next;
    private TextView noname;
    /**
     * Set only by a lookup that answers 200; until then it is null and is passed on as "cid"
     * anyway.
     */
    private String companyID;
    /**
     * Null when the extra is absent; it picks the right action, the create method and what search
     * forwards.
     */
    private String form;//myfragment


    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_join_company);
        setTile("加入企业");
        company = getIntent().getStringExtra("company");
        form = getIntent().getStringExtra("form");
    }

    private TextView txt_hint;

    @Override
    protected void findViewById() {
        txt_hint = findViewById(R.id.txt_hint);
        txt_name = findViewById(R.id.txt_name);
        btn_next = findViewById(R.id.btn_next);
        lay_search = findViewById(R.id.lay_search);
        lay_new = findViewById(R.id.lay_new);
        lay_nocreate = findViewById(R.id.lay_nocreate);
        lay_okcreate = findViewById(R.id.lay_okcreate);
        noname = findViewById(R.id.noname);
        // With "myfragment" the right action opens application records and the no-company panel is
        // shown at once with its text hidden; otherwise the right action is skip.
        if (!StringUtils.isEmpty(form) && form.equals("myfragment")) {
            setRightText("申请记录", getResources().getColor(R.color.bg_blue));
            lay_nocreate.setVisibility(View.VISIBLE);
            noname.setVisibility(View.GONE);
        } else {
            setRightText("跳过");
        }
        txt_hint.setText("该公司已注册91畅修保，请尽快加入进行沟通");
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void processLogic() {
        selectOneCompany(company);
    }

    @Override
    public void onClick(View view) {
        if (view == lay_search) {
            Intent intent = new Intent(this, JoinSearchCompanyActivity.class);
            // Forwarded only when present so the search screen can hand it on to the apply screen.
            if (!StringUtils.isEmpty(form))
                intent.putExtra("form", form);
            startActivityForResult(intent, 1);
        } else if (view == lay_new) {
            Intent intent = new Intent(this, CreateCompanyActivity.class);
            // The create screen gets method 1 when opened without "form" and 2 otherwise, so
            // "myfragment" gives 2.
            if (StringUtils.isEmpty(form))
                intent.putExtra("method", 1);
            else
                intent.putExtra("method", 2);
            startActivityForResult(intent, 1);
        } else if (btn_next == view) {
            Intent intent = new Intent(this, ApplyJoinCampanyActivity.class);
            // Both extras come from a 200 lookup and are null if none succeeded.
            intent.putExtra("cid", companyID);
            intent.putExtra("company", title);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        // Skip logs in again with the stored phone and password, using "123" as the company id
        // when none is stored; success arrives in autoLoginSuccess.
        if (!StringUtils.isEmpty(form) && form.equals("myfragment")) {
            startActivity(new Intent(this, UserApplyJoinCompanyActivity.class));
        } else {
            //跳过
            autoLogin(SPUtil.getString(this, "USER_PHOPNE", ""),
                    SPUtil.getString(this, "USER_HXPWD", ""), SPUtil.getString(this, "COMPANY_ID", "123"), null);
        }
    }

    /**
     * Copy of the looked-up name, set only on a 200 response.
     */
    private String title;

    /**
     * 查询单个企业
     */
    private void selectOneCompany(final String company) {
        if (!StringUtils.isEmpty(company)) {
            addSubscribe(HttpHelper.createApi().selectOneCompany(company)
                    .map(new BaseFunc<Company>())
                    .compose(RxSchedulers.<Company>io_main())
                    .subscribe(new RxSubscriber<Company>() {
                        @Override
                        public void _onNext(Company t) {
                            // Codes other than 200 and 500 change nothing; 200 takes the id from
                            // the first entry of res_list.
                            switch (t.getRes_code()) {
                                case 200:
                                    txt_name.setText(company);
                                    companyID = t.getRes_list().get(0).get_ids();
                                    title = company;
                                    lay_okcreate.setVisibility(View.VISIBLE);
                                    break;
                                case 500:
                                    lay_nocreate.setVisibility(View.VISIBLE);
                                    noname.setText("\"" + company + "\"还未使用91畅修保进行工作");
                                    break;
                            }
                        }

                        @Override
                        public void _onError(String message) {
                            // A null message falls back to a generic network error text.
                            showToastShort(message == null ? "网络异常" : message);
                        }
                    }));
        }
    }

    @Override
    protected void autoLoginSuccess(UserInfo info) {
        // Opens the main screen with the user info, then closes the login screen's instance if any
        // and this one.
        super.autoLoginSuccess(info);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("userinfo", info);
        startActivity(intent);
        if (PrintUserActivity.getActivity() != null) {
            PrintUserActivity.getActivity().finish();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 0 is RESULT_CANCELED, so backing out of a child screen keeps this one
        // open.
        if (resultCode == 0) return;

        if (requestCode == 1) {
            if (PrintUserActivity.getActivity() != null) {
                PrintUserActivity.getActivity().finish();
            }
            finish();
        }
    }
}
