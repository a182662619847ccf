// Stand-in for com.othershe.combinebitmap.CombineBitmap of the CombineBitmap library (not served by
// Maven Central): builds a group avatar from several image urls. build() loads each url with Glide 3 on
// a background thread (the placeholder drawable stands in for any that fails), combines them with the
// layout manager into one square bitmap of setSize dp and sets it on the ImageView on the main thread.
package com.othershe.combinebitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

public class CombineBitmap {

    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private WechatLayoutManager layoutManager;
        private int size;
        private int gap;
        private int placeholder;
        private String[] urls;
        private ImageView imageView;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutManager(WechatLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /** Side of the combined image in dp. */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        /** Gap between the images in dp. */
        public Builder setGap(int gap) {
            this.gap = gap;
            return this;
        }

        public Builder setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setUrls(String... urls) {
            this.urls = urls;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        public void build() {
            final Context appContext = context.getApplicationContext() != null
                    ? context.getApplicationContext() : context;
            final WechatLayoutManager manager = layoutManager != null ? layoutManager : new WechatLayoutManager();
            float density = context.getResources().getDisplayMetrics().density;
            final int sizePx = Math.max(1, (int) (size * density + 0.5f));
            final int gapPx = (int) (gap * density + 0.5f);
            final String[] loadUrls = urls != null ? urls : new String[0];
            final int count = Math.min(loadUrls.length, 9);
            final int subSize = manager.subSize(sizePx, gapPx, count);
            final int placeholderRes = placeholder;
            final ImageView target = imageView;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap[] bitmaps = new Bitmap[count];
                    for (int i = 0; i < count; i++) {
                        bitmaps[i] = load(appContext, loadUrls[i], subSize);
                        if (bitmaps[i] == null) {
                            bitmaps[i] = placeholderBitmap(appContext, placeholderRes, subSize);
                        }
                    }
                    // This stub always paints the gaps white and its builder has no setter for
                    // that colour, while the library's builder has setGapColor, with white as the
                    // default.
                    final Bitmap result = manager.combineBitmap(sizePx, gapPx, Color.WHITE, bitmaps);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) {
                                target.setImageBitmap(result);
                            }
                        }
                    });
                }
            }, "CombineBitmap").start();
        }

        private static Bitmap load(Context context, String url, int subSize) {
            try {
                return Glide.with(context).load(url).asBitmap().into(subSize, subSize).get();
            } catch (Exception e) {
                return null;
            }
        }

        private static Bitmap placeholderBitmap(Context context, int resId, int subSize) {
            if (resId == 0) {
                return null;
            }
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            if (drawable == null) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(subSize, subSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, subSize, subSize);
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
