/*
 * Second step of registration: it collects a nickname, a password and an optional invite code. It
 * submits them together with the phone number and verification code from the first step. If the
 * server accepts, it returns to the password login screen with the new number passed along.
 */
package com.yc.qiyeneiwai.activity.register;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.login.LoginByPassActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.MD5Util;

public class RegisterSecondActivity extends ExpandBaseAcivity implements View.OnClickListener {
    private EditText editText_invite;//邀请码
    private EditText editText_name;//昵称
    private EditText editText_password;//密码
    private Button button_ok;
    private ImageView imageView_back;
    /**
     * Filled from the extras in initView; both are null if the screen was started without the
     * first step's extras.
     */
    private String phone;
    private String code;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_register_second);
        hideTitle();
        editText_invite = findViewById(R.id.editText_invite);
        editText_name = findViewById(R.id.editText_name);
        editText_password = findViewById(R.id.editText_password);
        button_ok = findViewById(R.id.button_ok);
        imageView_back = findViewById(R.id.imageView_back);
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
                String name = editText_name.getText().toString();
                String password = editText_password.getText().toString();
                // The invite code is sent even when empty, since only nickname and password are
                // required.
                String invite = editText_invite.getText().toString();
                // The nickname is checked before the password, so only the first missing field is
                // reported.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    register(name, password, invite);
                }
                break;
        }
    }

    /**
     * 注册, then back to the password login with the new number filled in
     */
    private void register(String name, String password, String invite) {
        // The password is passed through MD5Util.md5 before sending, while phone and code come
        // from the first step. The two nulls fill parameters this screen does not supply.
        addSubscribe(HttpHelper.createApi().register(phone, MD5Util.md5(password), name, code, invite, null, null, "com.yc.changxiubao")
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        if (entity == null) {
                            return;
                        }
                        // The server's message is shown whether or not registration succeeded, so
                        // a rejection explains itself.
                        Toast.makeText(RegisterSecondActivity.this, entity.message, Toast.LENGTH_SHORT).show();
                        // On any other res_code the user stays here to correct the input and
                        // submit again.
                        if (entity.res_code == 200) {
                            Intent intent = new Intent(RegisterSecondActivity.this, LoginByPassActivity.class);
                            intent.putExtra("phone", phone);
                            // back to the password form that opened the registration, not a second one
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        Toast.makeText(RegisterSecondActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
