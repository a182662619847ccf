/*
 * Lets a member leave the current company. The user picks a reason from radio buttons and can type
 * a remark. The right-hand title action stays grey and unclickable until a reason is checked, and
 * tapping it opens a confirmation dialog that leads to quitCompany. On success the local company
 * record is updated, COMPANY_ID moves to the group id returned by the server when the company left
 * was the active one, and MainActivity is restarted.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.MainActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.bean.db.Company;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;

/**
 * 退出企业
 */

public class ExitOrganizationActivity extends EbaseActivity {

    private RadioGroup mRadioGroup;
    private EditText txt_liyou;
    /**
     * Set to true on the first radio selection and never reset, so once a reason is chosen the
     * action stays enabled.
     */
    private boolean checked = false;

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_exit_organization);
        setRightText("确定", getResources().getColor(R.color.txt_999));
        setTile("退出该企业");
        // Starts disabled so the action cannot run before a reason is selected.
        getRightView().setClickable(false);
    }


    @Override
    protected void findViewById() {
        mRadioGroup = findViewById(R.id.mRadioGroup);
        txt_liyou = findViewById(R.id.txt_liyou);
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void setListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checked = true;
                checkStauts();
            }
        });
        txt_liyou.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing also calls checkStauts, but only `checked` decides the state, so a remark
                // alone never enables the action.
                checkStauts();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void setOnRightListener() {
        super.setOnRightListener();
        // The action can only be tapped after a radio is checked, so a checked button id is
        // available here.
        RadioButton button = findViewById(mRadioGroup.getCheckedRadioButtonId());
        // The label of the chosen radio button is what gets sent as the reason.
        String text = button.getText().toString();
        showHintDialog(text, txt_liyou.getText().toString());
    }

    @Override
    public void onClick(View v) {

    }

    //检查确认状态
    private void checkStauts() {
        if (checked) {
            setRightText("确定", getResources().getColor(R.color.bg_blue));
            getRightView().setClickable(true);
        } else {
            setRightText("确定", getResources().getColor(R.color.txt_999));
            getRightView().setClickable(false);
        }
    }

    /**
     * 退出企业
     *
     * @param reason 理由选项
     * @param remark 理由
     */
    private void quitCompany(String reason, String remark) {
        // Stops without any message when no user id is stored or no current company id is known.
        String uid = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(uid)) return;
        // The company being left comes from MyApplication.companyinfo, while nowcompanyId is the
        // stored active id; the two are compared after success.
        String companyId = MyApplication.companyinfo.get_ids();
        String nowcompanyId = SPUtil.getString(this, "COMPANY_ID", "");
        if (TextUtils.isEmpty(companyId)) return;
        addSubscribe(HttpHelper.createApi().quitCompany(uid, companyId, reason, remark)
                .map(new BaseFunc<>()).compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        // A response without data is ignored, even when its code is 200.
                        if (expandEntity.data == null) return;
                        if (expandEntity.res_code == 200) {
                            // Company.exit is called with the company and user ids before anything
                            // else changes.
                            Company.exit(companyId, uid);
                            // Result code 5 tells the calling screen the user left the company.
                            setResult(5);
                            if (expandEntity.data != null) {
                                // COMPANY_ID is replaced by the server's group id only when the
                                // company left is the active one, e.g. leaving a non-active
                                // company keeps the current one.
                                if (companyId.equals(nowcompanyId)) {
                                    SPUtil.putString(ExitOrganizationActivity.this, "COMPANY_ID", expandEntity.data.getGroup_id());
                                }
                            }
                            // Any existing MainActivity is finished before a new one is started,
                            // so only one remains afterwards.
                            if (MainActivity.getMainActivity() != null)
                                MainActivity.getMainActivity().finish();
                            startActivity(new Intent(ExitOrganizationActivity.this, MainActivity.class));
                            finish();
                        } else {
                            // Every non-200 code shows the same fixed message asking the user to
                            // contact a supervisor.
                            showToastShort("您的级别较高，退出组织请联系主管");
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort(message);
                    }
                })
        );
    }

    //提示对话框
    private void showHintDialog(String reason, String remark) {
        // Confirm dismisses the dialog and starts quitCompany with the chosen reason and remark;
        // Cancel only closes the dialog.
        new MaterialDialog.Builder(this)
                .content("你确定退出该企业，之后将自动退出你所在的内部群")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        quitCompany(reason, remark);
                    }
                })
                .show();
    }
}
