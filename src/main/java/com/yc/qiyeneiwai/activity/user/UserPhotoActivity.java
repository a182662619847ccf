/*
 * Shows the user's avatar and replaces it with an image picked from the gallery. The pick result
 * goes to the static uploadPhoto, which posts the file to ApiUrl.OSS_URL and emits the hosted
 * address. commit then sends that address through setUserInfo. After a 200 response the address is
 * written to preferences, in-memory user info and, on an IO thread, the local Users row, and the
 * new image is shown. The screen stays open with result code 1. CompanyPhotoActivity reuses
 * uploadPhoto for its logo upload.
 */
package com.yc.qiyeneiwai.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yc.qiyeneiwai.MyApplication;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.BaseEntity;
import com.yc.qiyeneiwai.base.BaseFunc;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.base.ExpandEntity;
import com.yc.qiyeneiwai.base.RxSchedulers;
import com.yc.qiyeneiwai.base.RxSubscriber;
import com.yc.qiyeneiwai.base.ServerException;
import com.yc.qiyeneiwai.bean.db.Users;
import com.yc.qiyeneiwai.network.ApiUrl;
import com.yc.qiyeneiwai.network.HttpHelper;
import com.yc.qiyeneiwai.util.FileUtils;
import com.yc.qiyeneiwai.util.SPUtil;
import com.yc.qiyeneiwai.util.ThreadManager;
import com.yc.qiyeneiwai.util.db.DBUtil;
import com.yc.qiyeneiwai.util.glide.GlideUtils;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;

/**
 * 个人头像: 显示当前头像, 从相册选一张图片上传后设为新头像。返回时结果码为1, 个人信息页据此刷新
 */
public class UserPhotoActivity extends ExpandBaseAcivity implements View.OnClickListener {

    private static final int REQUEST_ALBUM = 2;
    private ImageView img_user_photo;
    private Button btn_select_photo;
    private String uid;
    /**
     * Local row for the stored user id; when null, the photo comes from the "USER_PHOTO"
     * preference and no database write happens.
     */
    private Users users;

    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_user_photo);
        setTile("个人头像");
        img_user_photo = findViewById(R.id.img_user_photo);
        btn_select_photo = findViewById(R.id.btn_select_photo);
        btn_select_photo.setOnClickListener(this);
        uid = SPUtil.getString(this, "USER_ID", "");
        users = Users.findUser(uid);
        String photo = users != null ? users.getUser_photo() : SPUtil.getString(this, "USER_PHOTO", "");
        GlideUtils.withNormalUser(this, photo, img_user_photo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_select_photo) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without an image Uri are ignored.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The dialog stays up until commit finishes or the upload fails.
            showLoadingDialog("上传中");
            addSubscribe(uploadPhoto(this, data.getData())
                    .compose(RxSchedulers.<String>io_main())
                    .subscribe(new RxSubscriber<String>() {
                        @Override
                        public void _onNext(String url) {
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
     * 把上传后的图片地址设为头像, 成功后更新本地用户资料
     */
    private void commit(final String url) {
        // Only the photo argument is filled; the null arguments leave the other profile fields
        // out.
        addSubscribe(HttpHelper.createApi().setUserInfo(uid, url, null, null, null, null)
                .map(new BaseFunc<ExpandEntity>())
                .compose(RxSchedulers.<ExpandEntity>io_main())
                .subscribe(new RxSubscriber<ExpandEntity>() {
                    @Override
                    public void _onNext(ExpandEntity entity) {
                        dismissLoadingDialog();
                        if (entity == null) return;
                        if (entity.res_code == 200) {
                            // Set before the other updates; the screen stays open, so the caller
                            // gets result code 1 whenever the user later leaves.
                            setResult(1);
                            SPUtil.putString(UserPhotoActivity.this, "USER_PHOTO", url);
                            if (MyApplication.getInstance().getUserInfo() != null) {
                                MyApplication.getInstance().getUserInfo().setUser_photo(url);
                            }
                            if (users != null) {
                                users.setUser_photo(url);
                                // The database write goes to an IO thread; the in-memory object
                                // already holds the new address before it runs.
                                ThreadManager.runIO(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBUtil.saveOrUpdate(users);
                                    }
                                });
                            }
                            // Redraws the avatar from the new address so the user sees the change
                            // without leaving.
                            GlideUtils.withNormalUser(UserPhotoActivity.this, url, img_user_photo);
                            showToastShort("修改成功");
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

    /**
     * 上传结果: 图片的访问地址
     */
    static class UploadResult {
        /**
         * The upload counts as successful only when this is 200 and url is non-empty.
         */
        int res_code;
        String message;
        String url;
    }

    /**
     * 把相册返回的图片(content:// 或 file:// uri)上传到图片服务器(ApiUrl.OSS_URL), 发出图片的访问地址。
     * 订阅时才读文件和上传, 调用处用 RxSchedulers.io_main() 切换线程。
     */
    public static Observable<String> uploadPhoto(final Activity activity, final Uri uri) {
        // fromCallable defers reading and uploading until subscription, and any exception thrown
        // inside is delivered as an error on the Observable.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // An unresolvable Uri gives an empty path and fails with code -1 before any
                // request is made.
                String path = FileUtils.getPath(activity, uri);
                if (TextUtils.isEmpty(path)) {
                    throw new ServerException(-1, "无法读取该图片");
                }
                File file = new File(path);
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                        .build();
                Request request = new Request.Builder().url(ApiUrl.OSS_URL).post(body).build();
                // A blocking call, which is why callers subscribe through RxSchedulers.io_main()
                // to keep it off the main thread.
                Response response = HttpHelper.getOkHttpClient().newCall(request).execute();
                try {
                    BaseEntity<UploadResult> entity = new Gson().fromJson(response.body().string(),
                            new TypeToken<BaseEntity<UploadResult>>() {
                            }.getType());
                    // Applies the same BaseFunc step that the Retrofit requests use in their map
                    // calls.
                    UploadResult result = new BaseFunc<UploadResult>().call(entity);
                    // Covers three failure cases: a null result gives code -1 and "上传失败", while a
                    // non-200 code or empty url uses the server's message when there is one.
                    if (result == null || result.res_code != 200 || TextUtils.isEmpty(result.url)) {
                        throw new ServerException(result == null ? -1 : result.res_code,
                                result == null || TextUtils.isEmpty(result.message) ? "上传失败" : result.message);
                    }
                    return result.url;
                } finally {
                    // Runs whether parsing succeeds or throws, so the response is always closed.
                    response.close();
                }
            }
        });
    }
}
