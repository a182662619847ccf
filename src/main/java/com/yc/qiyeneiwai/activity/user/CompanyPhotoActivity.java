/*
 * Lets the user replace a company's logo: it shows the current logo from the "url" extra and opens
 * the system gallery when the button is tapped. The picked image is uploaded through
 * UserPhotoActivity.uploadPhoto. commit then posts the returned image address, with the company id
 * from "id", to the endpoint passed in "flow". The loading dialog stays up across both network
 * steps and closes only in commit's callbacks or on an upload error. On success the cached logo is
 * updated where it belongs to the same company, and the screen closes.
 */
package com.yc.qiyeneiwai.activity.user;

import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

/**
 * 企业logo(由网页打开): "url" 是当前logo, "id" 是企业id, "flow" 是保存logo的接口地址。
 * 从相册选一张图片上传后提交给该接口; 关闭后网页刷新显示新的logo。
 */
public class CompanyPhotoActivity extends ExpandBaseAcivity implements View.OnClickListener {

    /**
     * Request code for the gallery pick; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_ALBUM = 2;
    private ImageView img_company_logo;
    private Button btn_select_logo;
    /**
     * Endpoint taken from the intent and used as the Retrofit base address in commit; uploads are
     * refused when it is empty.
     */
    private String flow;
    private String companyId;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_company_photo);
        setTile("企业logo");
        img_company_logo = findViewById(R.id.img_company_logo);
        btn_select_logo = findViewById(R.id.btn_select_logo);
        btn_select_logo.setOnClickListener(this);
        flow = getIntent().getStringExtra("flow");
        companyId = getIntent().getStringExtra("id");
        GlideUtils.withRoundCompany(this, getIntent().getStringExtra("url"), img_company_logo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_select_logo) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without an image Uri fall through here, so nothing is
        // uploaded unless an image was actually chosen.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Both extras are checked after the pick, not in initView, so the screen still opens
            // with missing extras but will not upload.
            if (TextUtils.isEmpty(flow) || TextUtils.isEmpty(companyId)) {
                showToastShort("参数错误");
                return;
            }
            // The dialog is not dismissed on upload success; commit's callbacks close it, so
            // upload and save appear to the user as one step.
            showLoadingDialog("上传中");
            addSubscribe(UserPhotoActivity.uploadPhoto(this, data.getData())
                    .compose(RxSchedulers.<String>io_main())
                    .subscribe(new RxSubscriber<String>() {
                        @Override
                        public void _onNext(String url) {
                            // Chains straight into the save request with the uploaded image's
                            // address.
                            commit(url);
                        }

                        @Override
                        public void _onError(String message) {
                            dismissLoadingDialog();
                            showToastShort(message);
                        }
                    }));
        }
    }

    /**
     * 提交新logo; 改的是当前企业时同时更新本地保存的logo
     */
    private void commit(final String url) {
        // setCompanyPhoto 提交到接口地址本身, Retrofit 的地址须以 "/" 结尾
        String baseUrl = flow.endsWith("/") ? flow : flow + "/";
        // The API object is built for this call against the company-specific endpoint, rather than
        // with the no-argument createApi() used by the other screens.
        addSubscribe(HttpHelper.createApi(baseUrl).setCompanyPhoto(companyId, url)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        dismissLoadingDialog();
                        // A null entity ends the flow silently, with the dialog already closed.
                        if (entity == null) return;
                        if (entity.res_code == 200) {
                            // The logo stored under "USER_COMPANYNAME_LOGO" is replaced only when
                            // this company id equals the stored "COMPANY_ID", so editing another
                            // company leaves the user's own cached logo unchanged.
                            if (companyId.equals(SPUtil.getString(CompanyPhotoActivity.this, "COMPANY_ID", ""))) {
                                SPUtil.putString(CompanyPhotoActivity.this, "USER_COMPANYNAME_LOGO", url);
                            }
                            // The in-memory company info is touched only if it has been loaded and
                            // describes the same company.
                            if (MyApplication.companyinfo != null && companyId.equals(MyApplication.companyinfo.get_ids())) {
                                MyApplication.companyinfo.setCompany_logo(url);
                            }
                            showToastShort("修改成功");
                            finish();
                        } else {
                            // A non-200 code keeps the screen open with the server's message, so
                            // the user can pick again.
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
