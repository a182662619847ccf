package com.yc.qiyeneiwai.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Toast;

public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Adds bitmap to the device's photo gallery as a JPEG and tells the user how it went. May be
     * called from a background thread; the toast is shown on the UI thread. A null bitmap (nothing
     * loaded yet) saves nothing and reports failure.
     */
    public static void saveImageToGallery(final Activity activity, Bitmap bitmap) {
        String uri = null;
        if (bitmap != null) {
            String name = "qynw_" + System.currentTimeMillis();
            uri = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, name, name);
        }
        final String msg = uri != null ? "图片已保存到相册" : "保存失败";
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
