/*
 * Lets the user pick the chat background for one conversation, either the default one or a custom
 * image from the camera or the album. On start it looks up the stored background for the logged-in
 * user and the `toChatUid` extra, then shows the matching selection marker. Tapping custom opens
 * the picture dialog from `SetBackHelper`. The picked file path goes back to the caller as the
 * `imgPath` extra with `RESULT_OK`. Tapping default while a custom image is active deletes the
 * stored record and returns an empty `imgPath`.
 */
package com.yc.qiyeneiwai.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.bean.BackgroundInfo;
import com.yc.qiyeneiwai.helper.SetBackHelper;
import com.yc.qiyeneiwai.util.SPUtil;

import java.util.List;

import org.litepal.crud.DataSupport;

public class SelectBackgroundActivity extends ExpandBaseAcivity implements View.OnClickListener {

    /**
     * Holds the stored custom background URL after loading, or the newly picked file path.
     * `deleteZidingyi` deletes nothing while it is empty.
     */
    private String imagePath;
    private String toChatUid;
    private LinearLayout lea_mouren;
    private LinearLayout lea_mouren_select;
    private LinearLayout lea_zidingyi_select;
    private LinearLayout lea_zidingyi;


    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_select_background);
        setTile("选择一张背景");

        lea_mouren = (LinearLayout) findViewById(R.id.lea_mouren);
        lea_mouren_select = (LinearLayout) findViewById(R.id.lea_mouren_select);
        lea_zidingyi_select = (LinearLayout) findViewById(R.id.lea_zidingyi_select);
        lea_zidingyi = (LinearLayout) findViewById(R.id.lea_zidingyi);

        // Together with the stored user id, this keys both the background lookup and the deletion.
        toChatUid = getIntent().getStringExtra("toChatUid");

        lea_mouren.setOnClickListener(this);
        lea_zidingyi.setOnClickListener(this);

        // Must run after the views are found and `toChatUid` is read, since it uses both.
        setMainBackDra();
    }

    //设置mian样式
    private void setMainBackDra() {
        String uid = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            // With no user id, neither marker's visibility is changed, so the layout defaults
            // remain.
            return;
        }
        List<BackgroundInfo> backgroundInfos =
                DataSupport.select("url").where("uid = ? and friendId = ?", uid, toChatUid).
                        find(BackgroundInfo.class);
        // Only the first matching row is used. The custom marker is shown and that image is drawn
        // into `lea_zidingyi` at 210 by 210.
        if (backgroundInfos != null && backgroundInfos.size() > 0) {
            imagePath = backgroundInfos.get(0).getUrl();
            lea_zidingyi_select.setVisibility(View.VISIBLE);
            lea_mouren_select.setVisibility(View.GONE);
            SetBackHelper.setBac(imagePath, lea_zidingyi, this, 210, 210);
        } else {
            lea_mouren_select.setVisibility(View.VISIBLE);
            lea_zidingyi_select.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results are ignored. Request code 7 is handled as a camera return and 8 as an
        // album return; other codes do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7://拍照返回
                    dealImageFromCamera(intent);
                    break;
                case 8://相册返回
                    if (intent == null) {
                        return;
                    }
                    handleImageBeforeKitKat(intent);
                    break;
            }
        }
    }

    private void dealImageFromCamera(Intent intent) {
        Uri imageUrl;
        // When the result carries no Uri, the path comes from the file that `SetBackHelper`
        // reports as its photo file.
        if (intent == null || intent.getData() == null) {
            imageUrl = Uri.fromFile(SetBackHelper.getInstance().getPhotoFile());
        } else {
            imageUrl = intent.getData();
        }

        imagePath = imageUrl.getPath();
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // The activity's own launch intent is reused as the result, so the caller gets its
        // original extras plus `imgPath`.
        getIntent().putExtra("imgPath", imagePath);
        setResult(RESULT_OK, getIntent());
        finish();
    }


    /**
     * Kitkat之前（ 4.4 ）处理帮助获取图片路径,手机客户直接获取真实路径
     * SD卡的路径不论是文件管理还是相册选择，返回均为content类型
     */
    private void handleImageBeforeKitKat(Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        imagePath = getImagePath(uri);
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        getIntent().putExtra("imgPath", imagePath);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private String getImagePath(Uri uri) {
        if (uri == null) {
            return "";
        }
        //通过Uri和selection来获取真实的图片路径
        String path = null;
        // Reads the `MediaStore` `DATA` column of the first row. A null cursor yields `""`, while
        // an empty cursor or a missing column yields null. Callers treat both as empty through
        // `TextUtils.isEmpty`.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return "";
        }
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } finally {
            // Closing in `finally` releases the cursor even if reading the column throws.
            SetBackHelper.closeCursor(cursor);
        }
        return path;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lea_mouren:
                // A hidden default marker means a custom background was loaded, so its record is
                // removed before closing. If default is already selected, the activity just
                // finishes without setting a result.
                if (lea_mouren_select.getVisibility() == View.GONE) {
                    deleteZidingyi();
                }
                finish();
                break;
            case R.id.lea_zidingyi:
                SetBackHelper.getInstance().doTakePictureDialog(this).show();
                break;
        }
    }

    private void deleteZidingyi() {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        String uid = SPUtil.getString(this, "USER_ID", "");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Removes every row for this user and friend pair. The empty `imgPath` tells the caller to
        // fall back to the default. This method does not finish; `onClick` does.
        DataSupport.deleteAll(BackgroundInfo.class, "uid = ? and friendId = ?", uid, toChatUid);
        getIntent().putExtra("imgPath", "");
        setResult(RESULT_OK, getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 9:
                // Only the first grant result is checked. Code 9 resumes taking a photo and code
                // 10 resumes opening the album; a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SetBackHelper.getInstance().takePhoto(this);
                }
                break;
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SetBackHelper.getInstance().openAlbum(this);
                }
                break;
        }
    }
}
