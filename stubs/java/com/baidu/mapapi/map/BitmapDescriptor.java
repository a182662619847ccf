// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served by Maven Central):
// an icon for the map, held as a drawable resource id or as a Bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resId;
    private Bitmap bitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        this.resId = resId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id, or 0 when the icon was made from a view. */
    public int getResId() {
        return resId;
    }

    /** The icon made from a view, or null when it comes from a resource (or was recycled). */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
