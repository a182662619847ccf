/*
 * Collects the fields for registering a new company, checks them in a fixed order and sends them
 * in one createCompany request, then opens the success screen. Industry, staff scale and district
 * come back from three picker activities through onActivityResult, keyed by the request codes
 * BUSIN, 2 and REQUEST_LOCATION. While the name is typed, each change starts a selectOneCompany
 * lookup, and its answer sets falg; commit refuses to send while falg is false. The method extra
 * read at layout time decides whether the created company is also saved locally, and it is passed
 * on to the success screen.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.user.SelectProvinceActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.MD5Util;
import com.yc.qiyeneiwai.util.RegularUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;
import com.yc.qiyeneiwai.util.ThreadManager;

public class CreateCompanyActivity extends EbaseActivity {

    /**
     * Request code for the industry picker; the scale picker uses the literal 2 and the district
     * picker uses REQUEST_LOCATION, and onActivityResult switches on the same three values.
     */
    public static final int BUSIN = 1;
    private static final int REQUEST_LOCATION = 4;

    private TextView txt_scale, txt_busin,txt_district;
    private LinearLayout lay_position, lay_district, lay_scale, lay_busin;
    private ImageView img_eye;
    private boolean eye_state = false;
    private Button btn_commit;
    private ClearEditText edit_companyname, edit_pwd, edit_email, edit_phone, edit_code;
    /**
     * Taken from the "method" extra with default 1; value 2 makes a successful create save the
     * returned company under the user id, and the value is forwarded to
     * CreateCompanySuccessActivity either way.
     */
    private int method;
    /**
     * Filled from the industry picker's "f" extra and sent next to the displayed industry text;
     * stays empty if no industry was picked.
     */
    private String type1 = "";

    /**
     * True only after the lookup for the text currently in the name field answered with code 500;
     * every edit resets it.
     */
    boolean falg = false;//企业名称唯一性

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_create_company);
        setTile("创建企业");
        method = getIntent().getIntExtra("method", 1);
    }

    @Override
    protected void findViewById() {
        edit_companyname = findViewById(R.id.edit_companyname);
        lay_scale = findViewById(R.id.lay_scale);
        lay_district = findViewById(R.id.lay_district);
        lay_position = findViewById(R.id.lay_position);
        btn_commit = findViewById(R.id.btn_commit);
        lay_busin = findViewById(R.id.lay_busin);
        txt_busin = findViewById(R.id.txt_busin);
        img_eye = findViewById(R.id.img_eye);
        edit_code = findViewById(R.id.edit_code);
        edit_pwd = findViewById(R.id.edit_pwd);
        txt_scale = findViewById(R.id.txt_scale);
        txt_district = findViewById(R.id.txt_district);
        edit_phone = findViewById(R.id.edit_phone);
        edit_email = findViewById(R.id.edit_email);
    }


    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        edit_companyname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke clears falg and sends a lookup. Only the answer for the name
                // still in the field sets falg.
                falg = false;
                // An empty field sends no lookup, so falg stays false, but commit stops at the
                // empty-name check before reaching falg.
                if (!StringUtils.isEmpty(s.toString())) {
                    selectOneCompany(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_eye:
                clickEye();
                break;
            case R.id.btn_commit:
                commit();
                break;
            case R.id.lay_busin:
                startActivityForResult(new Intent(this, SelectBusinessActivity.class), BUSIN);
                break;
            case R.id.lay_scale:
                startActivityForResult(new Intent(this, SelectMemberActivity.class), 2);
                break;
            case R.id.parent:
                closeKeyboard();
                break;
            case R.id.lay_district://所在地区
                Intent intent = new Intent(this, SelectProvinceActivity.class);
                String text = txt_district.getText().toString();
                // The picker gets the current district with spaces turned into dashes, for example
                // "A B C" becomes "A-B-C"; onActivityResult turns the returned dashes back into
                // spaces.
                if (!StringUtils.isEmpty(text)){
                    intent.putExtra("add",text.replaceAll(" ","-"));
                }
                startActivityForResult(intent, REQUEST_LOCATION);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 0 is Activity.RESULT_CANCELED, so a picker closed without a choice leaves
        // the shown values and type1 unchanged.
        if (resultCode==0){
            return;
        }
        switch (requestCode) {
            case BUSIN:
                txt_busin.setTextColor(getResources().getColor(R.color.def_txt));
                txt_busin.setText(data.getStringExtra("busin"));
                // type1 is only updated here, so it always matches the last confirmed industry
                // choice.
                type1 = data.getStringExtra("f");
                break;
            case 2:
                txt_scale.setTextColor(getResources().getColor(R.color.def_txt));
                txt_scale.setText(data.getStringExtra("scale"));
                break;
            case REQUEST_LOCATION:
                if (data==null)return;
                //通过intent取出地址信息
                String locationJson = data.getStringExtra("add");
                // Spaces are needed because commit splits the district text on single spaces to
                // fill province, city and area.
                String replace = locationJson.replaceAll("-", " ");
                txt_district.setTextColor(getResources().getColor(R.color.def_txt));
                txt_district.setText(replace);
                break;

        }
    }


    private void clickEye() {
        if (eye_state) {
            eye_state = false;
            img_eye.setBackgroundResource(R.mipmap.close_eye);
            edit_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            eye_state = true;
            img_eye.setBackgroundResource(R.mipmap.open_eye);
            edit_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Changing the transformation method moves the cursor, so it is put back at the end of the
        // text, or at 0 when the field is empty.
        edit_pwd.setSelection(TextUtils.isEmpty(edit_pwd.getText()) ? 0 : edit_pwd.length());
    }

    /**
     * These three are fields rather than locals, so a district with other than two or three parts
     * sends whatever the last matching commit left here.
     */
    private String province;
    private String city;
    private String area;
    private void commit() {
        String name = edit_companyname.getText().toString();
        String local = txt_district.getText().toString();
        String scale = txt_scale.getText().toString();//公司员工数
        String busin = txt_busin.getText().toString();
        String pwd = edit_pwd.getText().toString();
        String username = edit_phone.getText().toString();
        String email = edit_email.getText().toString();
        String stringExtra = edit_code.getText().toString();
        String uid = SPUtil.getString(this, "USER_ID", "");
        String phone = SPUtil.getString(this, "USER_PHOPNE", "");
        // Two parts fill province and city and clear area, and three parts also fill area. Any other count leaves
        // these fields as a previous commit set them, or null.
        String[] parts = txt_district.getText().toString().split(" ");
        if (parts.length == 2) {
            province = parts[0];
            city = parts[1];
            area = null;
        } else if (parts.length == 3) {
            province = parts[0];
            city = parts[1];
            area = parts[2];
        }
        if (StringUtils.isEmpty(name)) {
            showToastShort("企业名称不能为空");
            return;
        }
        // Blocks whenever falg is false: a name answered with 200, a lookup not yet answered, or
        // one that ended in an error all show this message.
        if (!falg) {
            showToastShort("此企业已注册");
            return;
        }
        if (name.length() < 3) {
            showToastShort("企业名称至少三位");
            return;
        }
        if (StringUtils.isEmpty(local)) {
            showToastShort("请选择地区");
            return;
        }
        if (StringUtils.isEmpty(busin)) {
            showToastShort("请选择所在行业");
            return;
        }
        if (StringUtils.isEmpty(scale)) {
            showToastShort("请选择人员规模");
            return;
        }
        if (StringUtils.isEmpty(pwd)) {
            showToastShort("请输入密码");
            return;
        }
        if (!RegularUtils.checkPassword(pwd)){
            showToastShort(getString(R.string.pwd_hint));
            return;
        }
        if (StringUtils.isEmpty(username)) {
            showToastShort("请输入联系人");
            return;
        }
        if (!RegularUtils.checkPassword(pwd)){
            showToastShort(getString(R.string.pwd_hint));
            return;
        }
        // Email is optional: an empty field passes, and a non-empty one must satisfy
        // RegularUtils.isEmail.
        if (!(StringUtils.isEmpty(email) || RegularUtils.isEmail(email))) {
            showToastShort("请输入有效邮箱");
            return;
        }
        showLoadingDialog("创建中...");
        // The password is sent as its MD5 hash, the phone field goes in as the contact name, the
        // code field and the stored phone go last, and area may be null for a two-part district.
        addSubscribe(HttpHelper.createApi().
                createCompany(uid, name, type1, busin, scale, username, email,province,city,
                        area,MD5Util.md5(pwd),
                        stringExtra,phone)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity info) {
                        dismissLoadingDialog();
                        // Only code 200 counts as success; any other code shows the server's
                        // message and leaves the form open for another try.
                        if (info.res_code == 200) {
                            Intent intent = new Intent(CreateCompanyActivity.this, CreateCompanySuccessActivity.class);
                            // cid is put only when the server returned ids; otherwise the success
                            // screen reads null for it.
                            if (!StringUtils.isEmpty(info.group.get_ids())) {
                                intent.putExtra("cid", info.group.get_ids());
                            }
                            // The local save runs on an IO thread and is not awaited, so the
                            // success screen can open before the save is done.
                            ThreadManager.runIO(new Runnable() {
                                @Override
                                public void run() {
                                    if (method == 2) {//前往创建企业 则保存创建的企业节点信息
                                        info.group.setUid(uid);
                                        Company.save(info.group);
                                    }
                                }
                            });
                            intent.putExtra("method",method);
                            // Result code 1 tells the caller a company was created; this screen
                            // then closes so Back does not return to the filled form.
                            setResult(1);
                            startActivity(intent);
                            finish();
                        } else {
                            showToastShort(info.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                        dismissLoadingDialog();
                    }
                }));
    }


    /**
     * 企业名称唯一性判断
     */
    private void selectOneCompany(String mobile) {
        if (!StringUtils.isEmpty(mobile)) {
            addSubscribe(HttpHelper.createApi().
                    selectOneCompany(mobile)
                    .map(new BaseFunc<>())
                    .compose(RxSchedulers.io_main())
                    .subscribe(new RxSubscriber<com.yc.qiyeneiwai.bean.Company>() {
                        @Override
                        public void _onNext(com.yc.qiyeneiwai.bean.Company info) {
                            // Answers for text no longer in the field are dropped, so a slow reply
                            // for an earlier name cannot set falg for the current one.
                            if (!mobile.equals(edit_companyname.getText().toString())) {
                                return;
                            }
                            // Code 500 is treated as the name being free and 200 as already
                            // registered; any other code leaves falg false without a message.
                            switch (info.getRes_code()) {
                                case 500:
                                    falg = true;
                                    break;
                                case 200:
                                    falg = false;
                                    showToastShort("此企业已注册");
                                    break;
                            }
                        }

                        @Override
                        public void _onError(String message) {
                            showToastShort(message == null ? "网络异常" : message);
                        }
                    }));
        }
    }

}
