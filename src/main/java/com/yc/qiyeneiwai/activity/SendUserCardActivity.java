/*
 * Lets the user review a greeting and a remark name for a contact, then invites that contact by
 * SMS. initView pre-fills both fields from the Intent extras and from the nickname and company
 * name stored through SPUtil. Two TextWatchers keep isClear, isClear1 and the clear buttons
 * matched to empty fields. The invite tap is refused while either flag is set. Otherwise doInvite
 * checks the SMS and phone-state permissions and either calls smsOpera or requests them. The
 * message text uses the stored nickname and company, so the edited fields only decide whether
 * sending is allowed.
 */
package com.yc.qiyeneiwai.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.entity.ContactBean;
import com.yc.qiyeneiwai.util.SPUtil;

public final class SendUserCardActivity extends ExpandBaseAcivity implements View.OnClickListener {
    /**
     * Request code that onRequestPermissionsResult matches to know the answer is for this screen.
     */
    private static final int REQUEST_SEND_SMS = 5;
    private EditText etPostInfo;
    private LinearLayout lea_clear, lea_clear1;
    private EditText et_beizhu;
    private TextView tvInvite;
    /**
     * Each is true while its matching field is empty; both start false because the fields begin
     * pre-filled.
     */
    private boolean isClear = false, isClear1 = false;
    private ContactBean.ResultBean contact;
    private String contactName;


    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_send_user_card);
        setTile("邀请好友");
        etPostInfo = (EditText) findViewById(R.id.et_post_info);
        lea_clear = (LinearLayout) findViewById(R.id.lea_clear);
        et_beizhu = (EditText) findViewById(R.id.et_beizhu);
        tvInvite = (TextView) findViewById(R.id.tv_invite);
        lea_clear1 = (LinearLayout) findViewById(R.id.lea_clear1);
        if (getIntent() != null) {
            contact = (ContactBean.ResultBean) getIntent().getSerializableExtra("userInfo");
            contactName = getIntent().getStringExtra("contactName");
            // With no stored company name the greeting is "我是" plus the nickname; otherwise the
            // company is put before the nickname. Only that second branch moves the cursor to the
            // end.
            if (TextUtils.isEmpty(SPUtil.getString(this, "USER_COMPANYNAME", ""))) {
                etPostInfo.setText("我是"+SPUtil.getString(this, "USER_NICKNAME", ""));
                lea_clear.setVisibility(View.VISIBLE);
            } else {
                etPostInfo.setText("我是" + SPUtil.getString(this, "USER_COMPANYNAME", "") + "的" + SPUtil.getString(this, "USER_NICKNAME", ""));
                lea_clear.setVisibility(View.VISIBLE);
                etPostInfo.setSelection(etPostInfo.getText().toString().length());
            }
            et_beizhu.setText(contactName);
            lea_clear1.setVisibility(View.VISIBLE);
        }
        etPostInfo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field sets the flag and hides its clear button, and any text reverses
                // both; the invite button is then repainted.
                if (s.length() == 0) {
                    isClear = true;
                    lea_clear.setVisibility(View.GONE);
                } else {
                    isClear = false;
                    lea_clear.setVisibility(View.VISIBLE);
                }
                dealSendDra();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_beizhu.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    isClear1 = true;
                    lea_clear1.setVisibility(View.GONE);
                } else {
                    isClear1 = false;
                    lea_clear1.setVisibility(View.VISIBLE);
                }
                dealSendDra();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tvInvite.setOnClickListener(this);
        lea_clear.setOnClickListener(this);
        lea_clear1.setOnClickListener(this);
    }

    private void dealSendDra() {
        // Only the background changes here; the click itself is blocked separately in onClick.
        if (isClear || isClear1) {
            tvInvite.setBackgroundResource(R.drawable.contact_detail_unsend_dra);
        } else {
            tvInvite.setBackgroundResource(R.drawable.contact_detail_send_dra);
        }
    }

    private void doInvite() {
        // Both permissions must already be granted to send at once. Otherwise both are requested
        // together, and the answer comes back in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            smsOpera();
        } else {
            requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE}, REQUEST_SEND_SMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_SEND_SMS) {
            // Only grantResults[0] decides the outcome, and it is SEND_SMS because that permission
            // was requested first.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                smsOpera();
            } else {
                Toast.makeText(this, "请开启发送短信权限", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void smsOpera() {
        try {
            String userName = SPUtil.getString(SendUserCardActivity.this, "USER_NICKNAME", "");
            String users_grop = SPUtil.getString(SendUserCardActivity.this, "USER_COMPANYNAME", "");
            // A contact with a user name, a stored nickname and a stored company are all required;
            // if any is missing, the no-company toast is shown and nothing is sent.
            if (contact == null || TextUtils.isEmpty(contact.user_name) || TextUtils.isEmpty(userName) || TextUtils.isEmpty(users_grop)) {
                showToastShort("没有公司无法邀请");
                return;
            }
            // The body is the nickname, "邀请你加入", the company name and a fixed link, in that order.
            String sendInfo = userName +
                    "邀请你加入" + users_grop + "http://invite.example/";
            SmsManager sms = SmsManager.getDefault();//获取短信管理器
            if (sms != null) {
                // No sent or delivery intents are passed, so "邀请成功" only means the call returned
                // without throwing.
                sms.sendTextMessage(contact.user_phone, null, sendInfo, null, null);//调用 sendTextMessage()发送文本短信
                showToastShort("邀请成功");
            }
        } catch (SecurityException e) {
            showToastShort("请开启发送短信权限");
        } catch (Exception e) {
            Log.e("SendUserCardActivity", "sendTextMessage failed", e);
            showToastShort("邀请失败");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lea_clear:
                // Setting empty text fires the watcher, which sets the flag, hides this button and
                // greys the invite button.
                etPostInfo.setText("");
                break;
            case R.id.lea_clear1:
                et_beizhu.setText("");
                break;
            case R.id.tv_invite:
                // Sending is blocked while either field is empty, matching the greyed background
                // from dealSendDra.
                if (isClear || isClear1) {
                    showToastShort("验证信息或备注名不能为空");
                } else {
                    doInvite();
                }
                break;
        }
    }
}
