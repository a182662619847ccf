/*
 * Screen that offers several ways to invite staff to the current company: a WeChat web share, a
 * prefilled SMS, a contacts picker, manual entry and a card scan. findViewById loads the user id,
 * the company id and the roles from SPUtil, and builds the invitation text once, from the
 * nickname, the company name and a join link carrying uid and cid. processLogic then hides options
 * based on the user's role and company. The SMS and contacts options first check for a runtime
 * permission; if it is missing they ask for it, and onRequestPermissionsResult finishes the action
 * after a grant.
 */
package com.yc.qiyeneiwai.activity.company;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.CardActivity;
import com.yc.qiyeneiwai.base.EbaseActivity;
import com.yc.qiyeneiwai.bean.db.Role;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.share.WxShareUtils;

import java.util.List;

//添加员工
public class AddEmployeeActivity extends EbaseActivity implements View.OnClickListener{

    /**
     * lay_print opens InputEmployeeActivity for manual entry and is hidden for most users, as
     * processLogic shows.
     */
    private LinearLayout lay_weixin,lay_txl,lay_duanxin,lay_print,lay_saoyisao;
    private Intent intent;
    /**
     * Request code for the READ_CONTACTS prompt; SEND_SMS plays the same part for the SMS prompt.
     */
    private static final int REQUEST_CONTACT_CODE = 3;
    public static final int SEND_SMS = 102;
    private List<Role> roles;
    private String group_id,uid;
    /**
     * Built once in findViewById and reused by both SMS paths.
     */
    private StringBuffer msg=new StringBuffer();

    @Override
    protected void loadViewLayout() {
        setContentLayout(R.layout.activity_add_employee);
        setTile("添加员工");
    }

    @Override
    protected void findViewById() {
        uid= SPUtil.getString(this, "USER_ID","");
        group_id=SPUtil.getString(this,"COMPANY_ID","");
        roles=SPUtil.getRoleList(this,"USER_ROLE");
        //微信
        lay_weixin= (LinearLayout) findViewById(R.id.lay_weixin);
        //短信
        lay_duanxin= (LinearLayout) findViewById(R.id.lay_duanxin);
        //通讯录
        lay_txl= (LinearLayout) findViewById(R.id.lay_txl);
        //打印
        lay_print= (LinearLayout) findViewById(R.id.lay_print);
        //扫一扫
        lay_saoyisao= (LinearLayout) findViewById(R.id.lay_saoyisao);

        // The text reads nickname, fixed invite phrase, company name, then the link with uid and
        // cid as query parameters; it needs MyApplication.companyinfo to be set already.
        msg.append(SPUtil.getString(AddEmployeeActivity.this, "USER_NICKNAME", "")).append("邀请你加入").
                append(MyApplication.companyinfo.getCompany_name()).append("https://invite.example/join").
                append("?uid=").append(uid).append("&cid=").append(MyApplication.companyinfo.get_ids());

    }

    @Override
    protected void processLogic() {//对不同角色显示不同的界面
        // When the app's current company matches the stored one, non-admins lose print and
        // contacts. When it does not match, only print is hidden.
        if(MyApplication.companyinfo.get_ids().equals(group_id)) {
            if(!AppUtil.isAdmin(roles,this)) {
                lay_print.setVisibility(View.GONE);
                lay_txl.setVisibility(View.GONE);
            }
        }else{
            lay_print.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.lay_weixin://微信分享
                // des is the nickname and phrase, and web adds the company name; both go to
                // shareWeb with the same link that the SMS uses.
                StringBuffer des=new StringBuffer().append(SPUtil.getString(AddEmployeeActivity.this,"USER_NICKNAME","")).append("邀请你加入");
                StringBuffer web=new StringBuffer().append(SPUtil.getString(AddEmployeeActivity.this,"USER_NICKNAME","")).append("邀请你加入").
                        append(MyApplication.companyinfo.getCompany_name());
                WxShareUtils.shareWeb(AddEmployeeActivity.this,"YOUR_WX_APP_ID","https://invite.example/join"+"?uid="+uid+"&cid="+MyApplication.companyinfo.get_ids(),
                        des.toString(),web.toString(),null, 0);
                break;
            case R.id.lay_duanxin://短信发送
                //判断是否有发短信权限
                int hasWriteStoragePermission = checkSelfPermission(Manifest.permission.SEND_SMS);
                // With permission already granted the SMS opens at once and the method returns.
                // Otherwise the prompt below is shown and the send continues in
                // onRequestPermissionsResult.
                if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    sendSmsWithBody(AddEmployeeActivity.this, "",msg.toString());
                    return;
                }
                //没有权限就弹出窗口
                requestPermissions(new String[]{Manifest.permission.SEND_SMS}, SEND_SMS);
                break;
            case R.id.lay_txl://通讯录
                if (ContextCompat.checkSelfPermission(AddEmployeeActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {//申请READ_CONTACTS权限
                    ActivityCompat.requestPermissions(AddEmployeeActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACT_CODE);
                } else {
                    // Request code 1001, with the companyId this screen was started with passed
                    // on.
                    startActivityForResult(new Intent(AddEmployeeActivity.this, SelectContactActivity.class).
                            putExtra("companyId", getIntent().getStringExtra("companyId")),1001);
                }
                break;
            case R.id.lay_saoyisao://扫一扫
                // The shared intent field is reused for each navigation option.
                intent=new Intent(this,CardActivity.class);
                intent.putExtra("type","company");
                startActivity(intent);
                break;
            case R.id.lay_print:
                intent=new Intent(this, InputEmployeeActivity.class);
                intent.putExtra("companyId", getIntent().getStringExtra("companyId"));
                intent.putExtra("title", getIntent().getStringExtra("title"));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACT_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // After a grant, the contact picker opens with request code 1001, as in onClick,
                // so its result reaches onActivityResult.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToastShort("没有权限");
                } else {
                    startActivityForResult(new Intent(this, SelectContactActivity.class).putExtra("companyId", getIntent().getStringExtra("companyId")),1001);
                }
            }
        } else if (requestCode == SEND_SMS) {
            // If the SMS permission is denied, nothing happens and no message is shown.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sendSmsWithBody(AddEmployeeActivity.this, "",msg.toString());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This checks the result code, not the request code: a returned 1001 is passed on as this
        // screen's result, but the screen stays open.
        if(resultCode==1001){
            setResult(1001);
        }
    }

    /**
     * ACTION_SENDTO with an "smsto:" URI opens an SMS app with the body in "sms_body". The numbers
     * are appended as given, so an empty string leaves the recipient blank for the user to fill
     * in.
     */
    public static void sendSmsWithBody(Context context, String phoneNums, String msg) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:" + phoneNums));
        sendIntent.putExtra("sms_body", msg);
        context.startActivity(sendIntent);
    }
}
