/*
 * Shows a member's profile, taken from the intent extra "memberBean", filling in the name, company
 * label, phone and photo. Tapping the title bar's right text asks the server whether the current
 * user, whose ID is read from shared preferences, is already a friend of this member. The answer
 * decides the label of a bottom dialog. Choosing "删除好友" opens a centered confirmation dialog, and
 * confirming it sends the delete request. On res_code 200 the activity returns RESULT_OK and
 * finishes. Both requests depend on memberBean, which is set once when the screen opens.
 */
package com.yc.qiyeneiwai.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.DisplayUtil;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.UserUtils;

public final class UserDetailActivity extends ExpandBaseAcivity implements View.OnClickListener {
    TextView tvName;
    TextView companyName;
    ImageView imgHeader;
    TextView btnSend;
    TextView tvUsername;
    TextView tvUserPhone;
    TextView tvUserAddress;
    LinearLayout leaAdress;
    LinearLayout leaUserInfo;

    /**
     * Set from the friend lookup's reply: true when the returned friend_id is non-empty.
     */
    private boolean isFriend = false;
    /**
     * Filled once in initView from the intent. If the extra is absent it stays null and doUserInfo
     * returns without a request.
     */
    private UserUtils.CompanyInfoBean.MemberBean memberBean;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_user_detail);
        setRightText("更多");
        setTile("个人信息");

        tvName = findViewById(R.id.tv_name);
        companyName = findViewById(R.id.company_name);
        tvUsername = findViewById(R.id.tv_username);
        tvUserPhone = findViewById(R.id.tv_user_phone);
        tvUserAddress = findViewById(R.id.tv_user_address);
        imgHeader = findViewById(R.id.img_header);
        leaAdress = findViewById(R.id.lea_adress);
        leaUserInfo = findViewById(R.id.lea_user_info);

        btnSend = findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this);

        // These early returns leave the views bound but unfilled, with the send button listener
        // already attached.
        if (getIntent() == null) return;
        memberBean = (UserUtils.CompanyInfoBean.MemberBean) getIntent().getSerializableExtra("memberBean");
        if (memberBean == null) return;

        tvName.setText(memberBean.user_nickname);

        // Both branches give "企业信息(无)" for an empty dname and "企业信息(<dname>)" otherwise. For
        // example, a dname of "Sales" becomes "企业信息(Sales)".
        if (TextUtils.isEmpty(memberBean.dname)) {
            companyName.setText("企业信息(无)");
        } else {
            companyName.setText(!TextUtils.isEmpty(memberBean.dname) ? "企业信息(" + memberBean.dname + ")" : "企业信息(无)");
        }

        // The send button is shown only when the member has an _id.
        btnSend.setVisibility(TextUtils.isEmpty(memberBean._id) ? View.GONE : View.VISIBLE);
        tvUsername.setText(memberBean.user_nickname);
        tvUserPhone.setText(memberBean.user_phone);

        // If loading the photo fails, Glide puts the defaut_pic drawable into the header image.
        Glide.with(this).load(memberBean.user_photo).error(R.drawable.defaut_pic).into(imgHeader);

        // The address row and the user info row are hidden for every member.
        leaAdress.setVisibility(View.GONE);

        leaUserInfo.setVisibility(View.GONE);
    }

    @Override
    protected void setOnRightListener() {
        // Runs the base right-button handling first, then starts the friend lookup.
        super.setOnRightListener();
        doUserInfo();
    }

    /**
     * 查判断选择用户是否是好友
     */
    private void doUserInfo() {
        // The lookup needs both the member's _id and the stored USER_ID. If either is empty it
        // returns silently, so tapping "更多" shows nothing.
        if (memberBean == null || TextUtils.isEmpty(memberBean._id)) return;
        if (TextUtils.isEmpty(SPUtil.getString(this, "USER_ID", ""))) return;
        // Sends the current user's get_ids value, the stored USER_ID and the member's _id.
        // BaseFunc maps the reply to ContactDetailInfo, and RxSchedulers.io_main is composed in
        // before subscribing. addSubscribe hands the subscription to the base activity.
        addSubscribe(HttpHelper.createApi().getUserDetail(MyApplication.getInstance().getUserInfo().get_ids(), SPUtil.getString(this, "USER_ID", ""), memberBean._id)
                .map(new BaseFunc<ContactDetailActivity.ContactDetailInfo>())
                .compose(RxSchedulers.<ContactDetailActivity.ContactDetailInfo>io_main())
                .subscribe(new RxSubscriber<ContactDetailActivity.ContactDetailInfo>() {
                    @Override
                    public void _onNext(ContactDetailActivity.ContactDetailInfo info) {
                        if (info == null) return;
                        // Friendship is read only from whether result.friend_id is empty, for
                        // example "" → not a friend, so the dialog shows "添加好友".
                        isFriend = !TextUtils.isEmpty(info.result.friend_id);
                        showAddFriendDialog(isFriend);
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort(msg);
                    }
                }));
    }

    /**
     * 显示添加好友方式dialog
     */
    private void showAddFriendDialog(boolean alreadyFriend) {
        View rootView = LayoutInflater.from(this).inflate(R.layout.show_add_friend_dialog, null);
        if (rootView == null) return;
        final Dialog mDialog = new Dialog(this);
        mDialog.setContentView(rootView);
        mDialog.setCanceledOnTouchOutside(true);

        final TextView tv_add_friend = rootView.findViewById(R.id.tv_add_friend);
        final TextView tvCancel = rootView.findViewById(R.id.tv_cancel);

        // The label also carries the state: the click handler below compares this exact text, so
        // the two strings must stay identical for deletion to be reached.
        tv_add_friend.setText(alreadyFriend ? "删除好友" : "添加好友");

        tv_add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Every tap dismisses the dialog first. Only the "删除好友" label goes on to the
                // confirmation dialog; any other label just closes it.
                String text = tv_add_friend.getText().toString();
                if (text.equals("删除好友")) {
                    doDeleteFriend();
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });

        // Without a window, the method returns before show(), so the dialog is not displayed.
        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }
        // Docked at the bottom, full screen width, as tall as its content, over a transparent
        // background.
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 删除好友
     */
    private void doDeleteFriend() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.delete_friend_dialog, null);
        if (rootView == null) return;
        final Dialog mDialog = new Dialog(this);
        mDialog.setContentView(rootView);
        mDialog.setCanceledOnTouchOutside(true);

        final TextView tvDelete = rootView.findViewById(R.id.tv_delete);
        final TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                    // doDelete runs only if the dialog was still showing when the button was
                    // tapped, so the request is sent once per showing.
                    doDelete();
                }
            }
        });

        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is 70% of the screen width, truncated to an int. For example, a 1080-pixel
        // screen gives 756.
        lp.width = (int) (DisplayUtil.getScreenWidth(this) * 0.7f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /**
     * 确认删除好友
     */
    private void doDelete() {
        String user_id = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(user_id)) return;
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(memberBean._id)) return;
        // Sends the stored user ID and the member's _id, then maps the reply through BaseFunc to
        // an ExpandEntity.
        addSubscribe(HttpHelper.createApi().deleteFriend(user_id, memberBean._id).map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main()).subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        if (entity == null) return;
                        // Success is judged only by res_code 200. Any other code, or an error from
                        // the request, shows "删除失败!" and keeps the screen open.
                        if (200 == entity.res_code) {
                            showToastShort("删除成功!");
                            // RESULT_OK tells the activity that opened this screen that the friend
                            // was deleted, before this screen closes.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToastShort("删除失败!");
                        }
                    }

                    @Override
                    public void _onError(String msg) {
                        showToastShort("删除失败!");
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        // Clicks on btn_send arrive here through the listener set in initView.
        switch (v.getId()) {
            case R.id.btn_send:
                break;
        }
    }
}
