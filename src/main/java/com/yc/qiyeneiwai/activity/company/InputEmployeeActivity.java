/*
 * Form screen for adding an employee to the current company or editing an existing one; the mode
 * depends on whether a "member" object came with the launching intent. The layout and intent
 * extras are read first, then the views are found and, in edit mode, filled from that member.
 * Every field pairs with a hint label whose colour tracks whether the field holds text, through
 * check() and one TextWatcher per field. Department choice comes back from another screen via
 * onActivityResult, and the entry date comes from a date picker. Saving goes through commit()
 * (add) or update() (edit), each building one request with the shared dep_id and the company id.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.cxyzy.cet.ClearEditText;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Member;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.DateUtils;
import com.yc.qiyeneiwai.util.StringUtils;

import java.util.Date;

/**
 * Lifecycle hooks from EbaseActivity drive this screen; the form values travel as the text of the
 * views until commit() or update() reads them.
 */
public class InputEmployeeActivity extends EbaseActivity {
    /**
     * Request code shared by startActivityForResult in onClick and the check in onActivityResult;
     * both must use the same value or the department result is dropped.
     */
    public static final int INPUT_RESULT=10001;
    private ClearEditText edit_name;
    private ClearEditText edit_phone;
    private ClearEditText edit_zhiwei;
    private ClearEditText edit_email;
    private TextView edit_dep;
    private LinearLayout lay_dep;
    private ClearEditText edit_num;
    private ClearEditText edit_fenji;
    private ClearEditText edit_add;
    private Button  btn_next;
    /**
     * Department id sent with both requests; set from an intent extra at start and replaced
     * whenever a department is picked.
     */
    private String dep_id;
    private String title;
    private String companyId;
    private ClearEditText remake;
    private TextView txt_time;
    private LinearLayout lay_time;
    /**
     * Name of the picked department, shown in edit_dep; only dep_id is sent to the server.
     */
    private String dep_name;
    /**
     * Non-null means edit mode; this decides the button text, which fields are locked and whether
     * saving calls update() or commit().
     */
    private Member memberBean=null;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_input_employee);
        // dep_id starts as the "companyId" extra, so a request sent before any department is
        // picked carries that value.
        dep_id=getIntent().getStringExtra("companyId");
        title=getIntent().getStringExtra("title");
        // Must be read before findViewById() runs, because that method branches on memberBean to
        // choose edit or add mode.
        memberBean= (Member) getIntent().getSerializableExtra("member");
        setTile("添加员工");
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void findViewById() {
        edit_name= findViewById(R.id.edit_name);
        edit_phone= findViewById(R.id.edit_phone);
        edit_zhiwei= findViewById(R.id.edit_zhiwei);
        edit_email= findViewById(R.id.edit_email);
        edit_dep= findViewById(R.id.edit_dep);
        lay_dep= findViewById(R.id.lay_dep);
        edit_num= findViewById(R.id.edit_num);
        edit_fenji= findViewById(R.id.edit_fenji);
        edit_add= findViewById(R.id.edit_add);
        remake= findViewById(R.id.remake);
        txt_time= findViewById(R.id.txt_time);
        lay_time= findViewById(R.id.lay_time);
        btn_next= findViewById(R.id.btn_next);
        // In edit mode name and phone can't be focused, so they can't be changed, and the
        // department row is made non-clickable.
        if (memberBean!=null){
            btn_next.setText("保存");
            edit_name.setFocusable(false);
            edit_name.setFocusableInTouchMode(false);
            edit_phone.setFocusable(false);
            edit_phone.setFocusableInTouchMode(false);
            lay_dep.setClickable(false);
            edit_name.setText(memberBean.user_nickname);
            edit_phone.setText(memberBean.user_phone);
            edit_email.setText(memberBean.email);
            remake.setText(memberBean.remark);
            // entry_time may arrive as a numeric millisecond string or as text that is already
            // formatted; only the numeric form is converted to yyyy-MM-dd, and other text is shown
            // as received.
            if (StringUtils.isInteger(memberBean.entry_time)){
                String formatDate = DateUtils.getFormatDate(Long.parseLong(memberBean.entry_time), "yyyy-MM-dd");
                txt_time.setText(formatDate);
            }else {
                txt_time.setText(memberBean.entry_time);
            }
            edit_add.setText(memberBean.office_location);
            edit_dep.setText(memberBean.dep_name);
            edit_num.setText(memberBean.job_num);
            edit_fenji.setText(memberBean.extension_number);
            edit_zhiwei.setText(memberBean.post);
            // Re-applies every hint colour from the text just filled in, so the labels match the
            // prefilled values without relying on when the watchers are attached.
            check();
        }else {
            // Add mode only: puts a "完成" action on the title bar, handled by setOnRightListener().
            setRightText("完成",getResources().getColor(R.color.bg_blue));
        }
    }

    /**
     * Each of the ten hint labels gets def_txt when its field is empty and txt_999 otherwise; for
     * example, a blank email field turns hint_email to def_txt.
     */
    private void check(){
        if (StringUtils.isEmpty(edit_name.getText().toString())){
            setTextViewColor(R.id.hint_name,R.color.def_txt);
        }else {
            setTextViewColor(R.id.hint_name,R.color.txt_999);
        }
        if (StringUtils.isEmpty(edit_dep.getText().toString())){
            setTextViewColor(R.id.hint_dep,R.color.def_txt);
        }else {
            setTextViewColor(R.id.hint_dep,R.color.txt_999);
        }
        if (StringUtils.isEmpty(edit_phone.getText().toString())){
            setTextViewColor(R.id.hint_phone,R.color.def_txt);
        }else {
            setTextViewColor(R.id.hint_phone,R.color.txt_999);
        }

        if (StringUtils.isEmpty(edit_zhiwei.getText().toString())){
            setTextViewColor(R.id.hint_zhiwei,R.color.def_txt);
        }else {
            setTextViewColor(R.id.hint_zhiwei,R.color.txt_999);
        }

        if (StringUtils.isEmpty(edit_email.getText().toString())){
            setTextViewColor(R.id.hint_email,R.color.def_txt);
        }else {
            setTextViewColor(R.id.hint_email,R.color.txt_999);
        }

        if (StringUtils.isEmpty(edit_num.getText().toString())){
            setTextViewColor(R.id.hint_num,R.color.def_txt);
        }else {
            setTextViewColor(R.id.hint_num,R.color.txt_999);
        }

        if (StringUtils.isEmpty(edit_fenji.getText().toString())){
            setTextViewColor(R.id.hint_fenji,R.color.def_txt);
        }else {
            setTextViewColor(R.id.hint_fenji,R.color.txt_999);
        }
        if (StringUtils.isEmpty(edit_add.getText().toString())){
            setTextViewColor(R.id.hint_add,R.color.def_txt);
        }else {
            setTextViewColor(R.id.hint_add,R.color.txt_999);
        }
        if (StringUtils.isEmpty(remake.getText().toString())){
            setTextViewColor(R.id.hint_remake,R.color.def_txt);
        }else {
            setTextViewColor(R.id.hint_remake,R.color.txt_999);
        }
        if (StringUtils.isEmpty(txt_time.getText().toString())){
            setTextViewColor(R.id.hint_date,R.color.def_txt);
        }else {
            setTextViewColor(R.id.hint_date,R.color.txt_999);
        }
    }
    @Override
    protected void setListener() {
        // Each watcher repeats the matching check() rule on every text change, so the labels also
        // update after typing, picking a date or department, and clearText().
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence.toString())){
                    setTextViewColor(R.id.hint_name,R.color.def_txt);

                }else {
                    setTextViewColor(R.id.hint_name,R.color.txt_999);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit_dep.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence.toString())){
                    setTextViewColor(R.id.hint_dep,R.color.def_txt);

                }else {
                    setTextViewColor(R.id.hint_dep,R.color.txt_999);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence.toString())){
                    setTextViewColor(R.id.hint_phone,R.color.def_txt);

                }else {
                    setTextViewColor(R.id.hint_phone,R.color.txt_999);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit_zhiwei.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence.toString())){
                    setTextViewColor(R.id.hint_zhiwei,R.color.def_txt);

                }else {
                    setTextViewColor(R.id.hint_zhiwei,R.color.txt_999);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence.toString())){
                    setTextViewColor(R.id.hint_email,R.color.def_txt);

                }else {
                    setTextViewColor(R.id.hint_email,R.color.txt_999);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence.toString())){
                    setTextViewColor(R.id.hint_num,R.color.def_txt);

                }else {
                    setTextViewColor(R.id.hint_num,R.color.txt_999);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit_fenji.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence.toString())){
                    setTextViewColor(R.id.hint_fenji,R.color.def_txt);

                }else {
                    setTextViewColor(R.id.hint_fenji,R.color.txt_999);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edit_add.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence.toString())){
                    setTextViewColor(R.id.hint_add,R.color.def_txt);

                }else {
                    setTextViewColor(R.id.hint_add,R.color.txt_999);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        remake.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence.toString())){
                    setTextViewColor(R.id.hint_remake,R.color.def_txt);

                }else {
                    setTextViewColor(R.id.hint_remake,R.color.txt_999);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // txt_time is not typed into; its text changes only through the date picker, clearText()
        // or edit-mode prefill, and this watcher recolours hint_date in each case.
        txt_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence.toString())){
                    setTextViewColor(R.id.hint_date,R.color.def_txt);

                }else {
                    setTextViewColor(R.id.hint_date,R.color.txt_999);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Branches on the clicked view's id; ids with no case just close the keyboard.
        switch (view.getId()){
            case R.id.btn_next://保存
                // Add mode sends a new member and edit mode sends an update.
                if (memberBean==null)
                    commit(true);
                else
                    update(false);
                break;
            case R.id.lay_dep:
                // Opens the department picker tagged with "from"="input"; the chosen id and name
                // return through onActivityResult under INPUT_RESULT.
                Intent intent3=new Intent(this,SelectMoveMembersActivity.class);
                intent3.putExtra("from","input");
                startActivityForResult(intent3,INPUT_RESULT);

                break;
            case R.id.txt_time://时间选择器
                // The keyboard is closed first so it doesn't cover the picker.
                closeKeyboard();
                // The picker is built fresh on each tap, with no preset date.
                TimePickerView build = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The picked Date is stored as yyyy-MM-dd text; commit() and update()
                        // parse it back with the same pattern, so the two patterns must stay
                        // equal.
                        String s = DateUtils.getFormatDate(date.getTime(), "yyyy-MM-dd");
                        txt_time.setText(s);
                    }
                }).build();
                build.show();
                break;
            default:
                closeKeyboard();
                break;
        }
    }
    /**
     * 添加员工
     */
    private void commit(boolean isMove){
        // All values are read as view text; the department's text is only used to check that one
        // was picked, while the request carries dep_id.
        String name = getEditViewString(edit_name);
        String phone = getEditViewString(edit_phone);
        String zhiwei = getEditViewString(edit_zhiwei);
        String email = getEditViewString(edit_email);
        String dep = getTextViewString(edit_dep);
        String num = getEditViewString(edit_num);
        String fenji = getEditViewString(edit_fenji);
        String add = getEditViewString(edit_add);
        String remark = getEditViewString(remake);
        String time = getTextViewString(txt_time);
        // Name, phone and department are checked in that order, and only the first missing one is
        // reported by toast before returning.
        if (StringUtils.isEmpty(name)){
            showToastShort("姓名不能为空");
            return;
        }
        if (StringUtils.isEmpty(phone)){
            showToastShort("手机号不能为空");
            return;
        }
        if (StringUtils.isEmpty(dep)){
            showToastShort("部门不能为空");
            return;
        }
        // An empty date is sent as the empty string; otherwise the yyyy-MM-dd text becomes the
        // epoch-millisecond value from DateUtils.getDateLongTime, turned into a decimal string.
        String formatTime=time;
        if (!StringUtils.isEmpty(time)){
             formatTime=""+DateUtils.getDateLongTime("yyyy-MM-dd",time);
        }
        // The company id comes from the app-wide MyApplication.companyinfo, which must be set
        // before this screen saves; the call runs on the IO scheduler and results come back on the
        // main thread through RxSchedulers.io_main().
        addSubscribe(HttpHelper.createApi()
                .inputMember(phone,MyApplication.companyinfo.get_ids(),num,add,remark,email,zhiwei,fenji,dep_id,formatTime)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                    }

                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        if (expandEntity==null)
                            return;
                        // Only res_code 200 counts as success; any other code shows the server's
                        // message and keeps the form as it is.
                        if (expandEntity.res_code==200){
                            showToastShort("添加成功");
                            // After a successful add the form is emptied so another employee can
                            // be entered without leaving the screen.
                            clearText();
                        }else {
                            showToastShort(expandEntity.message);
                        }
                    }
                }));

    }

    /**
     * Same reading, date conversion and request shape as commit(), but against updateMember;
     * locked name and phone still come from the prefilled views.
     */
    private void update(boolean isMove){
        String name = getEditViewString(edit_name);
        String phone = getEditViewString(edit_phone);
        String zhiwei = getEditViewString(edit_zhiwei);
        String email = getEditViewString(edit_email);
        String dep = getTextViewString(edit_dep);
        String num = getEditViewString(edit_num);
        String fenji = getEditViewString(edit_fenji);
        String add = getEditViewString(edit_add);
        String remark = getEditViewString(remake);
        String time = getTextViewString(txt_time);
        // Unlike commit(), a missing name, phone or department returns silently with no toast.
        if (StringUtils.isEmpty(name)){
            return;
        }
        if (StringUtils.isEmpty(phone)){
            return;
        }
        if (StringUtils.isEmpty(dep)){
            return;
        }
        String formatTime=time;
        if (!StringUtils.isEmpty(time)){
            formatTime=""+DateUtils.getDateLongTime("yyyy-MM-dd",time);
        }
        // The request is built the same way as in commit(), so dep_id and the time format behave
        // identically.
        addSubscribe(HttpHelper.createApi()
                .updateMember(phone,MyApplication.companyinfo.get_ids(),num,add,remark,email,zhiwei,fenji,dep_id,formatTime)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                    }

                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        if (expandEntity==null)
                            return;
                        // A successful update closes the screen; failure leaves it open with the
                        // server message shown.
                        if (expandEntity.res_code==200){
                            finish();
                        }else {
                            showToastShort(expandEntity.message);
                        }
                    }
                }));

    }

    /**
     * Looks the label up by id on every call and resolves the colour resource to a colour value
     * before applying it.
     */
    private void setTextViewColor(int id,int color){
        TextView textView=findViewById(id);
        textView.setTextColor(getResources().getColor(color));
    }

    /**
     * Title-bar action: calls the base handler first, then saves in the current mode, just like
     * btn_next.
     */
    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        // The right text is set only in add mode, yet both modes are handled here.
        if (memberBean!=null){
            update(false);

        }else {
            commit(false);

        }
    }

    /**
     * Clears every field; each setText(null) fires that field's watcher, so all hint labels return
     * to def_txt.
     */
    private void clearText(){
        edit_name.setText(null);
        edit_phone.setText(null);
        edit_zhiwei.setText(null);
        edit_email.setText(null);
        edit_dep.setText(null);
        edit_num.setText(null);
        edit_fenji.setText(null);
        edit_add.setText(null);
        remake.setText(null);
        txt_time.setText(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call runs first so the base class can handle results too.
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not the result code.
        if (requestCode==INPUT_RESULT){
            // A null data intent, as when the picker is closed without a choice, keeps the
            // department picked earlier.
            if (data!=null){
                // Overwrites dep_id, including the starting value from the "companyId" extra;
                // showing the name in edit_dep fires its watcher and recolours hint_dep.
                dep_id = data.getStringExtra("dep_id");
                dep_name = data.getStringExtra("dep_name");
                edit_dep.setText(dep_name);
            }

        }
    }
}
