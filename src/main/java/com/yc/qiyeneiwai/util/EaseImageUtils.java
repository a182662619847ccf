package com.yc.qiyeneiwai.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class EaseImageUtils {

    private EaseImageUtils() {
    }

    /**
     * Decodes the picture at imagePath shrunk by the largest power of two that keeps it at least
     * reqWidth x reqHeight. A size of 0 or less decodes it full size. null when the file is
     * missing or not a picture.
     */
    public static Bitmap decodeScaleImage(String imagePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
