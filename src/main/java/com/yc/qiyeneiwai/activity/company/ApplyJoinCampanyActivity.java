/*
 * Collects a request to join a company: name and phone are pre-filled from saved preferences, up
 * to three pictures can be attached, and the request is posted with the company id and optional
 * inviter from the intent. Tapping one of the three picture slots records its index in photoIndex
 * and opens the gallery. onActivityResult uploads the chosen image, stores the returned URL in
 * photoUrls at that index and shows it rounded in the same slot. commit reads the form, packs the
 * non-empty URLs as a JSON array and sends everything; the server's res_code decides whether the
 * screen closes with RESULT_OK or shows the message.
 */
package com.yc.qiyeneiwai.activity.company;

import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.activity.user.UserPhotoActivity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.GsonManager;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请加入企业: "cid" 企业id, "company" 企业名称, 扫码进入时还有邀请人 "inviteId"。
 * 填写姓名、手机号、申请理由, 可附最多3张图片, 提交后等待企业管理员审核; 提交成功以 RESULT_OK 关闭。
 */
public class ApplyJoinCampanyActivity extends ExpandBaseAcivity implements View.OnClickListener {

    /**
     * Request code that ties gallery results back to pickPhoto.
     */
    private static final int REQUEST_ALBUM = 2;
    private TextView txt_company_name;
    private EditText edit_name;
    private EditText edit_phone;
    private EditText edit_reason;
    private ImageView[] photoViews;
    private Button btn_commit;
    private String cid;
    /**
     * Null when the screen was opened without an inviter; it is passed to the request as it is.
     */
    private String inviteId;
    /**
     * 已上传图片的地址, 下标对应 p1、p2、p3
     */
    private String[] photoUrls = new String[3];
    /**
     * 正在选图片的格子
     */
    private int photoIndex;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_apply_join_company);
        setTile("申请加入");
        cid = getIntent().getStringExtra("cid");
        inviteId = getIntent().getStringExtra("inviteId");
        txt_company_name = findViewById(R.id.txt_company_name);
        edit_name = findViewById(R.id.edit_name);
        edit_phone = findViewById(R.id.edit_phone);
        edit_reason = findViewById(R.id.edit_reason);
        btn_commit = findViewById(R.id.btn_commit);
        photoViews = new ImageView[]{findViewById(R.id.p1), findViewById(R.id.p2), findViewById(R.id.p3)};
        txt_company_name.setText(getIntent().getStringExtra("company"));
        edit_name.setText(SPUtil.getString(this, "USER_NICKNAME", ""));
        edit_phone.setText(SPUtil.getString(this, "USER_PHOPNE", ""));
        for (ImageView photoView : photoViews) {
            photoView.setOnClickListener(this);
        }
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.p1:
                pickPhoto(0);
                break;
            case R.id.p2:
                pickPhoto(1);
                break;
            case R.id.p3:
                pickPhoto(2);
                break;
            case R.id.btn_commit:
                commit();
                break;
        }
    }

    private void pickPhoto(int index) {
        // Remembered because the gallery result does not say which slot it is for; a second pick
        // before the result arrives overwrites it.
        photoIndex = index;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing image URI changes nothing, so the slot keeps any earlier
        // picture.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Copied to a final local so the upload callback fills the slot chosen when this
            // result arrived, even if photoIndex changes during the upload.
            final int index = photoIndex;
            showLoadingDialog("上传中");
            addSubscribe(UserPhotoActivity.uploadPhoto(this, data.getData())
                    .compose(RxSchedulers.<String>io_main())
                    .subscribe(new RxSubscriber<String>() {
                        @Override
                        public void _onNext(String url) {
                            dismissLoadingDialog();
                            // Picking a filled slot again replaces its URL, so each slot holds at
                            // most one picture.
                            photoUrls[index] = url;
                            GlideUtils.withRound(ApplyJoinCampanyActivity.this, url, photoViews[index]);
                        }

                        @Override
                        public void _onError(String message) {
                            // After a failed upload the slot keeps its earlier URL, if it had one,
                            // and that URL is still sent.
                            dismissLoadingDialog();
                            showToastShort(message);
                        }
                    }));
        }
    }

    private void commit() {
        String name = edit_name.getText().toString().trim();
        String phone = edit_phone.getText().toString().trim();
        // Only the name is required; an empty phone or reason is sent as an empty string.
        if (TextUtils.isEmpty(name)) {
            showToastShort("请填写姓名");
            return;
        }
        // Empty slots are skipped, so filling only the third slot sends a one-item list, and with
        // no pictures an empty string is sent instead of "[]".
        List<String> photos = new ArrayList<>();
        for (String url : photoUrls) {
            if (!TextUtils.isEmpty(url)) {
                photos.add(url);
            }
        }
        // An empty user id is sent when none is saved.
        String uid = SPUtil.getString(this, "USER_ID", "");
        closeKeyboard();
        showLoadingDialog("提交中");
        addSubscribe(HttpHelper.createApi().joinCompany(uid, cid, name, phone, edit_reason.getText().toString().trim(),
                photos.isEmpty() ? "" : GsonManager.toJson(photos), inviteId)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        dismissLoadingDialog();
                        if (entity == null) return;
                        // Only code 200 closes the screen; any other code keeps the form filled so
                        // the user can try again.
                        if (entity.res_code == 200) {
                            showToastShort(TextUtils.isEmpty(entity.message) ? "申请已提交，请等待审核" : entity.message);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToastShort(entity.message);
                        }
                    }

                    @Override
                    public void _onError(String message) {
                        dismissLoadingDialog();
                        showToastShort(message);
                    }
                }));
    }
}
