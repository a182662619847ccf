/*
 * Runs the second step of password recovery: it takes the phone number and verification code
 * passed in by ForgetFirstActivity and checks the new password, which is typed twice. It then
 * sends the phone, the code and an MD5 hash of the password to the server. A 200 reply closes the
 * screen; any other reply or an error shows a failure toast and leaves the form open for another
 * try.
 */
package com.yc.qiyeneiwai.activity.forgetpwd;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.MD5Util;

/**
 * 忘记密码-- 重置密码
 */
public class ForgetSecondActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private ImageView imageView_back;
    //新密码
    private EditText editText_password;
    //确认密码
    private EditText editText_password_confirm;
    //提交按钮
    private Button button_ok;
    /**
     * Filled from the intent extras "code" and "phone" in initView and passed unchanged to
     * resetPwd.
     */
    private String  code;
    private String  phone;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_forget_second);
        hideTitle();
        //新密码
        editText_password = (EditText) findViewById(R.id.editText_password);
        //确认密码
        editText_password_confirm = (EditText) findViewById(R.id.editText_password_confirm);
        //提交按钮
        button_ok = (Button) findViewById(R.id.button_ok);
        //返回
        imageView_back = (ImageView) findViewById(R.id.imageView_back);
        button_ok.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        code = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_back:
                finish();
                break;
            case R.id.button_ok:
                String passWord = editText_password.getText().toString();
                String rePassWord = editText_password_confirm.getText().toString();
                // The checks run in order and each returns after its toast, so only the first
                // problem is reported: empty password, then empty confirmation, then mismatch.
                if (TextUtils.isEmpty(passWord)) {
                    Toast.makeText(ForgetSecondActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(rePassWord)) {
                    Toast.makeText(ForgetSecondActivity.this, "确认密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!passWord.equals(rePassWord)) {
                    Toast.makeText(ForgetSecondActivity.this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                resetPwd(phone, passWord, code);
                break;
        }
    }

    private void resetPwd(String phone, String passWord, String code) {
        // Only the MD5 hash of the new password goes into the request; the plain text is not sent.
        String md5Pwd = MD5Util.md5(passWord);
        addSubscribe(HttpHelper.createApi().resetPwd(phone, code, md5Pwd)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        // A null entity is ignored with no toast.
                        if (expandEntity==null){
                            return;
                        }
                        // Only res_code 200 counts as success; finishing then returns to the
                        // screen below, since the first step already finished itself.
                        if (expandEntity.res_code==200){
                            Toast.makeText(ForgetSecondActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            Toast.makeText(ForgetSecondActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        // Falls back to the fixed failure text when the error has no message.
                        Toast.makeText(ForgetSecondActivity.this, TextUtils.isEmpty(message) ? "修改失败" : message, Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
