package com.yc.qiyeneiwai.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.File;

/**
 * 聊天背景
 * Shows a picture file as a layout's background, and picks one with the camera (request code 7)
 * or from the album (request code 8). Without the camera or storage permission it is requested
 * first (codes 9 and 10); the screen starts the action again once it is granted.
 */
public final class SetBackHelper {

    private static final int REQUEST_CAMERA = 7;
    private static final int REQUEST_ALBUM = 8;
    private static final int REQUEST_CAMERA_PERMISSION = 9;
    private static final int REQUEST_ALBUM_PERMISSION = 10;

    private static volatile SetBackHelper instance;
    /**
     * The file the camera was asked to write the last photo to.
     */
    private File photoFile;

    private SetBackHelper() {
    }

    public static SetBackHelper getInstance() {
        if (instance == null) {
            synchronized (SetBackHelper.class) {
                if (instance == null) {
                    instance = new SetBackHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes the picture at imgPath, scaled down to about width x height px, and sets it as the
     * layout's background. A file that cannot be decoded leaves the background as it is.
     */
    public static void setBac(String imgPath, View layout, Activity context, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);
        int sampleSize = 1;
        // Halves the size while both sides stay at least as large as wanted, e.g. a 4000 x 3000
        // photo for 1080 x 1920 decodes at 2000 x 1500.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        if (bitmap != null) {
            layout.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 拍照 / 从相册选择 / 取消
     */
    public Dialog doTakePictureDialog(final Activity context) {
        return new AlertDialog.Builder(context)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                            } else {
                                takePhoto(context);
                            }
                        } else {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_ALBUM_PERMISSION);
                            } else {
                                openAlbum(context);
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    /**
     * Opens the camera to write a new photo into the app's pictures folder; the camera gets the
     * file through the app's FileProvider ("<package>.fileprovider").
     */
    public void takePhoto(Activity context) {
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        photoFile = new File(dir, "chat_bg_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void openAlbum(Activity context) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        context.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public File getPhotoFile() {
        return photoFile;
    }
}
