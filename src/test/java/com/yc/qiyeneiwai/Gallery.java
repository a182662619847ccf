package com.yc.qiyeneiwai;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's gallery (the MediaStore "media" provider): the pictures and videos on the phone (path and
 * duration, as its queries list them), and each picture the app saves into it, kept as a file.
 */
public class Gallery extends ContentProvider {
    public final List<String[]> images = new ArrayList<>();
    public final List<String[]> videos = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        try {
            final File f = File.createTempFile("gallery", ".jpg");
            images.add(new String[]{f.getPath(), "0"});
            Uri picture = ContentUris.withAppendedId(uri, images.size());
            // what the app writes to the picture's address lands in its file
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(picture, () -> {
                try {
                    return new FileOutputStream(f);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            return picture;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.VideoColumns.DURATION});
        for (String[] row : uri.toString().contains("/video/") ? videos : images) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}
