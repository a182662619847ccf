/*
 * Makes the user confirm their login password before the phone-number change flow continues.
 * initView shows the current phone number and wires the next button. Tapping it opens a password
 * input dialog. The entered text is hashed and compared with a value stored in preferences. A
 * match starts SetPhoneActivity; a mismatch shows an error dialog whose dismissal reopens the
 * input dialog, so the prompt repeats after every wrong entry.
 */
package com.yc.qiyeneiwai.activity.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.util.MD5Util;
import com.yc.qiyeneiwai.util.SPUtil;

/**
 * 更改手机号--第一道门
 **/
public class ChangePhoneFirstActivity extends ExpandBaseAcivity implements View.OnClickListener{

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only the next button is handled; clicks from any other view do nothing.
        if (viewId == R.id.button_next){
            // 显示填写密码界面
            showChangePasswordDialog();
        }
    }

    private void showChangePasswordDialog() {
        // A new dialog is built on every call, so each retry gets an empty field. The
        // MaterialDialogs input range limits accepted input to 6–20 characters and marks
        // out-of-range text in the txt_err color.
        new MaterialDialog.Builder(this)
                .title("修改手机号之前需要验证你的登录密码")
                .titleGravity(GravityEnum.CENTER)
                .content("如果忘记密码，请退出登录点击“忘记密码”，使用短信验证码重新登录后设置新密码。")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .inputRangeRes(6,20,R.color.txt_err)
                .input("请输入登录密码", null,  new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // The input dialog is closed before checking, so the error dialog never
                        // stacks on top of it.
                        dialog.dismiss();
                        // 验证密码
                        checkPassword(input.toString());
                    }
                })
                .positiveText("确定")
                .negativeText("取消")
                .show();
    }

    /**
     * 验证密码
     */
    private void checkPassword(String password) {
        // Two rounds of hashing: md5 of the password, lowercased, with the user-info string
        // appended, then md5 of that, lowercased again. Lowercasing matters because equals below
        // is case-sensitive.
        String newPwd = MD5Util.md5(password).toLowerCase() + MyApplication.getInstance().getUserInfo().getString();
        newPwd = MD5Util.md5(newPwd).toLowerCase();
        // If nothing is stored the default is "", which a 32-character md5 hex string can never
        // equal, so the check fails.
        String oldPwd = SPUtil.getString(this,"USER_HXPWD","");
        if (newPwd.equals(oldPwd)){// 验证正确
            // This activity is not finished, so it stays in the back stack under SetPhoneActivity.
            startActivity(new Intent(ChangePhoneFirstActivity.this, SetPhoneActivity.class));
        }else {
            new MaterialDialog.Builder(this)
                    .content("密码错误，请再次输入")
                    .positiveText("确定")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Fires on any dismissal of the error dialog, not only the positive
                            // button, so closing it in any way reopens the password prompt.
                            showChangePasswordDialog();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_change_phone_first);
        setTile("更换手机号");

        TextView textView_phone = (TextView) findViewById(R.id.textView_phone);
        // Shows the phone number from the cached user info, not from the server.
        textView_phone.setText(MyApplication.getInstance().getUserInfo().getUser_phone());

        findViewById(R.id.button_next).setOnClickListener(this);
    }

}
