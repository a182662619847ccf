/*
 * Lets the signed-in user set a new login password from one text field, which is checked locally,
 * hashed and sent to the server with the user's id. initView wires the back and confirm buttons to
 * onClick. onClick either closes the screen or runs commit. The request is chained through
 * BaseFunc and RxSchedulers.io_main. On a 200 result code the caller receives RESULT_OK and the
 * screen closes; any other code or an error is shown as a toast and the loading dialog is removed.
 */
package com.yc.qiyeneiwai.activity.user;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.MD5Util;

/**
 * 设置、修改密码
 **/
public class ChangePasswordActivity extends ExpandBaseAcivity implements View.OnClickListener {

    /**
     * Assigned in initView and read by commit, so initView must have run before the confirm button
     * can submit.
     */
    private EditText editText_password;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_change_password);
        findViewById(R.id.imageView_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.textView_title)).setText("设置登录密码");

        editText_password = (EditText) findViewById(R.id.editText_password);
        findViewById(R.id.button_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.imageView_back){
            finish();
        }else if (viewId == R.id.button_ok){
            // 调用API 修改密码
            commit();
        }
    }

    /**
     * 修改密码
     */
    private void commit() {
        String password = editText_password.getText().toString();
        if (password.isEmpty()){
            Toast.makeText(ChangePasswordActivity.this,"请输入密码",Toast.LENGTH_SHORT).show();
            return;
        }
        // Only a minimum length is enforced here: "abc12" (5 characters) is rejected, "abc123"
        // passes on to the request.
        if (password.length() < 6){
            Toast.makeText(ChangePasswordActivity.this,"密码长度应介于6~20个字符之间",Toast.LENGTH_SHORT).show();
            return;
        }

        String uid = MyApplication.getInstance().getUserInfo().get_ids();
        // changePassword receives the lowercased output of MD5Util.md5 rather than the typed text.
        String pwd = MD5Util.md5(password).toLowerCase();
        // The dialog stays up for the whole request; the error branches below dismiss it, and the
        // success branch closes the activity instead.
        showLoadingDialog("更新中");
        addSubscribe(HttpHelper.createApi().changePassword(uid,pwd)
                .map(new BaseFunc<ExpandEntity>()).compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity expandEntity) {
                        // A 200 code is the only success: the caller gets RESULT_OK, and the toast
                        // tells the user to log in again with the new password.
                        if (expandEntity.res_code == 200){
                            Toast.makeText(ChangePasswordActivity.this,"您已成功修改密码，请使用新密码重新登录",Toast.LENGTH_LONG).show();
                            setResult(RESULT_OK);
                            finish();
                        }else {
                            // Shows the numeric code and removes the dialog, so the user stays on
                            // the screen and can retry.
                            Toast.makeText(ChangePasswordActivity.this,"错误代码："+expandEntity.res_code,Toast.LENGTH_SHORT).show();
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        // Network or mapping failures arrive here as a message string, which is
                        // shown as a toast before the dialog is dismissed.
                        Toast.makeText(ChangePasswordActivity.this,msg,Toast.LENGTH_SHORT).show();
                        dismissLoadingDialog();
                    }
                }));
    }
}
