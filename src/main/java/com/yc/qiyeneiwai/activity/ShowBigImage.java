/*
 * Shows one picture full screen in a zoomable PhotoView, loaded by Glide from the remotepath
 * extra, and can save it to the gallery. The from extra picks the mode: album and userinfodetail
 * hide the download and more buttons, and userinfodetail also loads through a separate Glide
 * helper. downloadImage fetches an original through the Hyphenate chat manager into the local
 * image directory, shows it scaled to the screen, caches it and sets isDownloaded, which
 * onBackPressed reports as RESULT_OK. The bitmap field is shared between that download and the
 * save button.
 */
package com.yc.qiyeneiwai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.ImageUtils;
import com.hyphenate.util.PathUtil;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.base.ExpandBaseAcivity;
import com.yc.qiyeneiwai.util.ImageCache;
import com.yc.qiyeneiwai.util.glide.GlideUtils;
import com.yc.qiyeneiwai.view.photoview.PhotoView;
import com.yc.qiyeneiwai.view.photoview.PhotoViewAttacher;

import java.io.File;
import java.util.Map;

public class ShowBigImage extends ExpandBaseAcivity implements View.OnClickListener {

    /**
     * Shown when decoding or downloading fails; initView replaces it with the default_image extra
     * when one is given.
     */
    private int default_res = R.drawable.default_image;
    private PhotoView image;
    private LinearLayout lea_more_pic;
    private ProgressBar loadLocalPb;
    private ProgressDialog pd;
    private String localFilePath;
    /**
     * Set only after a downloaded file decodes; decides whether leaving by back returns RESULT_OK.
     */
    private boolean isDownloaded;
    private LinearLayout lea_download;
    private Bitmap bitmap;
    private String from = "chat";//来自会话


    /**
     * 根据消息体里面的路径获取本地文件全路径
     *
     * @param path 其实是服务器的Url
     * @return 本地文件全路径
     */
    public String getLocalFilePath(String path) {
        String toPath;
        // Keeps only the part after the last slash, so "files/pic/abc.jpg" maps to the image
        // directory plus "/abc.jpg", while a bare name is appended as it is.
        if (path.contains("/")) {
            String imgName = path.substring(path.lastIndexOf("/") + 1);
            toPath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + imgName;
        } else {
            toPath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + path;
        }
        return toPath;
    }


    /**
     * 下载原始图片到本地并显示
     */
    private void downloadImage(final String remoteFilePath, final Map<String, String> messageHeaders) {
        String st1 = getResources().getString(R.string.Download_the_pictures);
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(st1);
        // The dialog cannot be closed by touching outside it; each callback below either dismisses
        // it or updates its text.
        pd.show();
        localFilePath = getLocalFilePath(remoteFilePath);
        EMCallBack callback = new EMCallBack() {

            @Override
            public void onSuccess() {
                // Decoding and view updates are posted with runOnUiThread, so this callback does
                // not itself have to run on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenW = metrics.widthPixels;
                        int screenH = metrics.heightPixels;
                        // Decodes the saved file scaled against the screen width and height in
                        // pixels.
                        bitmap = ImageUtils.decodeScaleImage(localFilePath, screenW, screenH);
                        if (bitmap == null) {
                            image.setImageResource(default_res);
                        } else {
                            image.setImageBitmap(bitmap);
                            // Caches the decoded bitmap under its local path and marks the
                            // download as done.
                            ImageCache.getInstance().put(localFilePath, bitmap);
                            isDownloaded = true;
                        }
                        if (ShowBigImage.this.pd != null) {
                            pd.dismiss();
                        }

                    }
                });
            }


            @Override
            public void onError(int code, String message) {

                // Removes whatever was written to the local path, so a later attempt does not find
                // a partial file there.
                File file = new File(localFilePath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        image.setImageResource(default_res);
                    }
                });

            }

            @Override
            public void onProgress(final int progress, String status) {
                final String st2 = getResources().getString(R.string.Download_the_pictures_new);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The message becomes the progress prefix followed by the percentage, e.g.
                        // progress 45 shows the prefix plus "45%".
                        pd.setMessage(st2 + progress + "%");
                    }
                });
            }

        };

        EMClient.getInstance().chatManager().downloadFile(remoteFilePath, localFilePath, messageHeaders, callback);
    }


    @Override
    public void onBackPressed() {
        // RESULT_OK tells the caller that a new original now exists locally; otherwise no result
        // is set.
        if (isDownloaded) {
            setResult(RESULT_OK);
        }
        finish();
    }


    @Override
    protected void initView() {
        setContentLayout(R.layout.activity_show_big_image);
        hideTitle();
        image = (PhotoView) this.findViewById(R.id.image);
        lea_more_pic = (LinearLayout) this.findViewById(R.id.lea_more_pic);
        lea_download = (LinearLayout) this.findViewById(R.id.lea_download);
        lea_download.setOnClickListener(this);
        lea_more_pic.setOnClickListener(this);
        loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
        Intent intent = getIntent();
        default_res = intent.getIntExtra("default_image", R.drawable.default_image);
        // remotepath is the address handed to Glide below; getExtras() must be non-null here.
        String uri = getIntent().getExtras().getString("remotepath");
        String from = getIntent().getExtras().getString("from");
        // Only "album" and "userinfodetail" change the layout; any other value, including null,
        // keeps both buttons and the normal loader.
        if ("album".equals(from) || "userinfodetail".equals(from)) {// 来自相册或头像
            lea_download.setVisibility(View.GONE);
            lea_more_pic.setVisibility(View.GONE);
        }
        if ("userinfodetail".equals(from)) {// 来自头像
            GlideUtils.withShowBigImageNormalLea(this, uri, image);
        } else {
            GlideUtils.withShowBigImageNormal(this, uri, image);
        }
        // A single tap on the picture closes the screen.
        image.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lea_download) {
            // Saves the downloaded original (downloadImage), else the picture shown once it has loaded.
            if (bitmap == null && image.getDrawable() instanceof GlideBitmapDrawable) {
                // Only a GlideBitmapDrawable exposes its decoded bitmap this way; any other
                // drawable in the view is not taken.
                bitmap = ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
            }
            com.yc.qiyeneiwai.util.ImageUtils.saveImageToGallery(ShowBigImage.this, bitmap);
        }
    }
}
