/*
 * Shows one contact's profile, fetched from the server by the friend_id passed in the intent, and
 * lets the user open a chat, delete the friend, edit a remark name or call the contact's phone.
 * initView reads the extras, binds the views and starts the fetch. The response is stored in
 * contactDetailInfo, which the click handlers later read, so most actions do nothing until it has
 * arrived. Calls go through a CALL_PHONE permission check and a confirmation dialog. A successful
 * delete closes the page with RESULT_OK; a successful remark edit makes the back button report
 * RESULT_OK.
 */
package com.yc.qiyeneiwai.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.chat.ChatActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.DisplayUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.StringUtils;

import java.io.Serializable;

/**
 * 联系人信息详情
 */
public final class ContactDetailActivity extends ExpandBaseAcivity implements View.OnClickListener {
    /**
     * btnShanchu's label, set from the fetched data, also decides its action: onClick acts only
     * when it reads "删除好友".
     */
    private Button btnSend, btnShanchu;
    /**
     * Set by doUpdateRemark's response and read by setOnLeftListener, so the caller learns that
     * the remark changed.
     */
    private boolean isUpdate = false;//修改备注

    /**
     * Compared with friend_id when the chat button is tapped; if they match, the page just returns
     * RESULT_OK instead of opening a chat.
     */
    private String from;
    private TextView contactName;
    private LinearLayout leaBumen;
    private TextView companyName;
    private TextView tvCompanyName;
    private TextView tvBumenName;
    private TextView tvShowMore;
    private ImageView imgHeader;
    private TextView tvPhone;
    private TextView tvUpdateRemark;
    private LinearLayout leaCallPhone;
    /**
     * Filled from the fetched user_phone; onRequestPermissionsResult dials this field, because the
     * number clicked is not carried through the permission request.
     */
    private String phone;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the CALL_PHONE request.
     */
    private static final int REQUEST_DAIL_CODE = 4;//拨号权限
    private String friend_id;//好友id

    /**
     * Null until getUserInfo's response arrives; the chat, call and remark paths check it before
     * use.
     */
    private ContactDetailInfo contactDetailInfo;//用户详情信息

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_contact_detail);
        setRefrenceSence(0);
        setTile("个人信息");
        if (getIntent() != null) {
            from = getIntent().getStringExtra("from");
            friend_id = getIntent().getStringExtra("friend_id");
        }
        contactName = findViewById(R.id.contact_name);
        leaBumen = findViewById(R.id.lea_bumen);
        companyName = findViewById(R.id.company_name);
        tvCompanyName = findViewById(R.id.tv_company_name);
        tvBumenName = findViewById(R.id.tv_bumen_name);
        tvShowMore = findViewById(R.id.tv_show_more);
        imgHeader = findViewById(R.id.img_header);
        tvPhone = findViewById(R.id.tv_phone);
        btnSend = findViewById(R.id.btn_send);
        leaCallPhone = findViewById(R.id.lea_call_phone);
        btnShanchu = findViewById(R.id.btn_shanchu);
        tvUpdateRemark = findViewById(R.id.tv_update_remark);
        // The fetch is asynchronous, so listeners attached below can fire before contactDetailInfo
        // is set.
        getUserInfo();
        btnSend.setOnClickListener(this);
        btnShanchu.setOnClickListener(this);
        tvShowMore.setOnClickListener(this);
        //修改备注
        tvUpdateRemark.setOnClickListener(this);
        leaCallPhone.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        leaBumen.setOnClickListener(this);
    }

    /**
     * 个人信息
     */
    private void getUserInfo() {
        // Without a friend_id no request is made, so the page keeps its layout defaults and
        // contactDetailInfo stays null.
        if (TextUtils.isEmpty(friend_id)) {
            return;
        }
        // The stored company id is sent with the request; an unset value is sent as the empty
        // default.
        String company_id = SPUtil.getString(this, "COMPANY_ID", "");
        addSubscribe(HttpHelper.createApi().getUserDetail(MyApplication.getInstance().getUserInfo().get_ids(), friend_id, company_id)
                .map(new BaseFunc<>()).compose(RxSchedulers.io_main())
                .subscribe(new RxSubscriber<ContactDetailInfo>() {

                    @Override
                    public void _onNext(ContactDetailInfo info) {
                        if (info == null) {
                            return;
                        }
                        ContactDetailActivity.this.contactDetailInfo = info;
                        Glide.with(ContactDetailActivity.this).load(info.result.userinfo.user_photo)
                                .error(R.drawable.defaut_pic).into(imgHeader);
                        // A non-empty remark wins over the nickname, e.g. comment "老王" shows "老王",
                        // while an empty comment shows user_nickname.
                        contactName.setText(TextUtils.isEmpty(info.result.comment) ?
                                info.result.userinfo.user_nickname : info.result.comment);
                        phone = info.result.userinfo.user_phone;
                        // The department row is hidden when did is empty or is the literal text
                        // "null", which is treated the same as missing.
                        leaBumen.setVisibility("null".equals(info.result.userinfo.did) || TextUtils.isEmpty(info.result.userinfo.did) ? View.GONE : View.VISIBLE);//部门
                        // Only companyName is hidden on an empty company; tvCompanyName below is
                        // set with the value whatever it is.
                        if (!StringUtils.isEmpty(info.result.userinfo.user_company)) {
                            companyName.setText(info.result.userinfo.user_company);
                        } else {
                            companyName.setVisibility(View.GONE);
                        }
                        if (!StringUtils.isEmpty(info.result.userinfo.dname)) {
                            tvBumenName.setText(info.result.userinfo.dname);//部门
                        }
                        tvCompanyName.setText(info.result.userinfo.user_company);//公司
                        // An empty phone shows "无" and hides the call row, so lea_call_phone
                        // cannot be tapped without a number.
                        tvPhone.setText(TextUtils.isEmpty(info.result.userinfo.user_phone) ? "无" : info.result.userinfo.user_phone);//手机号
                        leaCallPhone.setVisibility(TextUtils.isEmpty(info.result.userinfo.user_phone) ? View.GONE : View.VISIBLE);//是否隐藏
                        // Friendship is judged by result.friend_id: when present, remark editing
                        // is shown and the button reads "删除好友"; when absent, remark editing is
                        // hidden and the button reads "添加好友".
                        tvUpdateRemark.setVisibility(TextUtils.isEmpty(info.result.friend_id) ? View.GONE : View.VISIBLE);
                        btnShanchu.setText(TextUtils.isEmpty(info.result.friend_id) ? "添加好友" : "删除好友");
                    }

                    // Errors are ignored, leaving the page in its unloaded state.
                    @Override
                    public void _onError(String message) {

                    }
                }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send://聊天
                // Both ids pass through StringUtils.formatString before the equality test.
                final String my_id = StringUtils.formatString(from);
                String user_id = StringUtils.formatString(friend_id);
                if (my_id.equals(user_id)) {
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                Intent intent = new Intent(this, ChatActivity.class);
                // The intent is built first but the chat starts only once details are loaded;
                // before that the tap is ignored.
                if (contactDetailInfo == null || contactDetailInfo.result == null) {
                    return;
                }
                intent.putExtra("userId", contactDetailInfo.result.userinfo._id);
                intent.putExtra("friend_name", contactDetailInfo.result.userinfo.user_nickname);
                intent.putExtra("chatType", 1);
                startActivity(intent);
                // RESULT_OK is set before finishing so the caller sees the chat was opened from
                // here.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_shanchu://删除
                if (TextUtils.isEmpty(btnShanchu.getText().toString())) {
                    return;
                }
                // Only the delete label opens a dialog; other labels fall through to break with no
                // action.
                if ("删除好友".equals(btnShanchu.getText().toString())) {
                    showDeleteDialog();
                }
                break;
            case R.id.tv_show_more:
                showToastShort("敬请期待");
                break;

            case R.id.lea_call_phone://拨号
                // The number is read from the fetched details rather than the phone field, and the
                // tap is ignored before they load.
                if (contactDetailInfo == null || TextUtils.isEmpty(contactDetailInfo.result.userinfo.user_phone)) {
                    return;
                }
                doDailPhone(contactDetailInfo.result.userinfo.user_phone);
                break;
            case R.id.tv_update_remark://修改备注
                showUpdateDilog();
                break;
        }
    }


    /**
     * 拨打电话
     */
    private void doDailPhone(String phone) {
        // When permission is missing, only the request is made; if it is granted,
        // onRequestPermissionsResult dials at once without this confirmation dialog.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_DAIL_CODE);
        } else {
            showCallPhoneDialog(phone);
        }
    }

    private void showCallPhoneDialog(final String userPhone) {
        // Inflated with no parent; the dialog supplies the window, and sizing is applied to that
        // window below.
        View view = LayoutInflater.from(activity).inflate(R.layout.call_phone_dialog, null);
        if (view == null) {
            return;
        }
        final Dialog mDialog = new Dialog(activity);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        TextView callPhone = view.findViewById(R.id.tv_call_phone);
        TextView cancelPhone = view.findViewById(R.id.tv_cancel);
        TextView tvPhoneNumber = view.findViewById(R.id.tv_phone_number);
        tvPhoneNumber.setText(userPhone);
        cancelPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        callPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing happens only while the dialog is still showing, so a second tap after
                // dismissal does not dial again.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    startDialPhoneActivity(userPhone);
                }
            }
        });
        // Without a window the method returns before showDialog, so the dialog is never displayed.
        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 70% of the screen, e.g. 1080 px wide gives 756 px; height wraps the content.
        params.width = (int) (DisplayUtil.getScreenWidth(activity) * .7f);
        params.height = (int) ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        showDialog(mDialog);
    }

    private void startDialPhoneActivity(String phone) {
        // ACTION_CALL places the call directly instead of opening the dialer, which is why
        // CALL_PHONE is requested first.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        switch (requestCode) {
            case REQUEST_DAIL_CODE:

                // grantResults is empty when the request is interrupted, so the length is checked
                // before reading index 0.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startDialPhoneActivity(phone);
                } else {
                    //用户拒绝了
                    Toast.makeText(this, "没有拨打电话权限！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 修改备注
     */
    private void showUpdateDilog() {
        // Builds the remark dialog with the same sizing and dismiss logic as the call dialog.
        View view = LayoutInflater.from(activity).inflate(R.layout.update_remark_dialog, null);
        if (view == null) {
            return;
        }
        final Dialog mDialog = new Dialog(activity);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        final EditText et_update_remark = view.findViewById(R.id.et_update_remark);
        TextView tv_confrim = view.findViewById(R.id.tv_confrim);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        tv_confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    // The text is sent as typed, so an empty remark is also submitted.
                    doUpdateRemark(et_update_remark.getText().toString());
                }
            }
        });
        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (DisplayUtil.getScreenWidth(activity) * .7f);
        params.height = (int) ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        showDialog(mDialog);


    }

    @Override
    protected void setOnLeftListener() {
        super.setOnLeftListener();
        // RESULT_OK is reported only when the last remark change succeeded, so the caller can tell
        // whether to refresh.
        if (isUpdate) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * 删除好友
     */
    private void doDelete() {
        // The user id comes from shared preferences; if none is stored, nothing is sent.
        String user_id = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(user_id)) {
            return;
        }

        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(contactDetailInfo.result.userinfo._id)) {
            return;
        }
        // The friend to delete is identified by userinfo._id from the fetched details.
        addSubscribe(HttpHelper.createApi()
                .deleteFriend(user_id,
                        contactDetailInfo.result.userinfo._id)
                .map(new BaseFunc<>())
                .compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<ExpandEntity>() {

                    @Override
                    public void _onNext(ExpandEntity entity) {
                        if (entity == null) {
                            return;
                        }
                        // A res_code of 200 counts as success; the page then closes with
                        // RESULT_OK.
                        if (200 == entity.res_code) {
                            showToastShort("删除成功!");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToastShort("删除失败!");
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        showToastShort("删除失败!");
                    }
                }));
    }


    /**
     * 删除好友
     */
    private void showDeleteDialog() {
        View view = LayoutInflater.from(activity).inflate(R.layout.delete_friend_dialog, null);
        if (view == null) {
            return;
        }
        final Dialog mDialog = new Dialog(activity);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(true);
        TextView tv_delete = view.findViewById(R.id.tv_delete);
        TextView tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    doDelete();
                }
            }
        });
        // Unlike the call and remark dialogs, no transparent background is set here, so the dialog
        // keeps its default window background.
        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (DisplayUtil.getScreenWidth(activity) * .7f);
        params.height = (int) ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        showDialog(mDialog);
    }


    /**
     * 修改备注
     */
    private void doUpdateRemark(final String remark) {
        String user_id = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(user_id)) {
            return;
        }
        // The request needs both the stored user id and a loaded contact id; otherwise the confirm
        // tap has no effect.
        if (!TextUtils.isEmpty(user_id) && contactDetailInfo != null && !TextUtils.isEmpty(contactDetailInfo.result.userinfo._id)) {
            addSubscribe(HttpHelper.createApi().updateRemark(user_id,
                    contactDetailInfo.result.userinfo._id,
                    remark)
                    .map(new BaseFunc<>())
                    .compose(RxSchedulers.io_main()).subscribe(new RxSubscriber<ExpandEntity>() {

                        @Override
                        public void _onNext(ExpandEntity entity) {
                            if (entity == null) {
                                return;
                            }
                            if (200 == entity.res_code) {
                                showToastShort("修改成功");
                                isUpdate = true;

                                // On success the new remark replaces the displayed name directly,
                                // without refetching.
                                contactName.setText(remark);
                            } else {
                                showToastShort("修改失败");
                                // A failed response clears the flag, so an earlier success
                                // followed by a failure no longer reports RESULT_OK on back.
                                isUpdate = false;
                            }
                        }

                        @Override
                        public void _onError(String message) {
                            showToastShort("修改失败");
                        }
                    }));
        }

    }

    /**
     * Shows the dialog only if it is not already showing, so repeated calls do not show it twice.
     */
    private void showDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Response model for the detail request; this page reads result.comment, result.friend_id and
     * result.userinfo, and the presence of friend_id marks the contact as a friend.
     */
    public static class ContactDetailInfo implements Serializable {

        public int res_code;
        public ResultBean result;
        public ResultBean.UserinfoBean userinfo;

        public static class ResultBean implements Serializable {

            public String friend_id;
            public String group_id;
            public String user_friends_id;
            public String comment;
            public String status;
            public String uid;
            public String letter;
            public String verification;
            public String _id;
            public UserinfoBean userinfo;
            public boolean isCheck = false;
            public boolean isAdd = false;
            public String nickname;

            public static class UserinfoBean implements Serializable {

                public String address;
                public String user_sex;
                public String user_teacher;
                public String user_phone;
                public String province_name;
                public String city_name;
                public String user_company;
                public String user_major;
                public String user_date;
                public String user_photo;
                public String province_id;
                public String user_nickname = "";
                public String city_id;
                public String user_id;
                public String area_name;
                public String user_academy;
                public String dname;
                public String _id;
                public String area_id;
                public String did;
                public String group_id;
                public String friend_status;

            }
        }
    }
}
