/*
 * Wraps Glide requests that load a path, a resource id or a cached file into an ImageView, each
 * with its own fallback image and optional transform. Every method builds one request from the
 * given context and starts it at once, returning nothing. The User and Company variants first ask
 * AppUtil.getCacheFile for a local copy and load that file when one is returned, otherwise the
 * path itself. Those variants also decode as a bitmap and keep only source data in Glide's disk
 * cache.
 */
package com.yc.qiyeneiwai.util.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.yc.qiyeneiwai.R;
import com.yc.qiyeneiwai.util.AppUtil;
import com.yc.qiyeneiwai.view.photoview.PhotoView;

import java.io.File;

public final class GlideUtils {
    private GlideUtils() {
    }
    /**
     * 图片读取
     *
     * @param context   上下文
     * @param imgPath   路径
     * @param imageView 载体
     */
    public static void withCricle(Context context, String imgPath, ImageView imageView) {
        // Shows touxiang while loading and on failure, and runs the result through
        // GlideCircleTransform. dontAnimate stops Glide's default fade, so the image replaces the
        // placeholder at once.
        Glide.with(context)
                .load(imgPath)
                .error(R.mipmap.touxiang)
                .placeholder(R.mipmap.touxiang)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                .dontAnimate()
                .into(imageView);
    }

    public static void withNormal(Context context, String imgPath, ImageView imageView) {
        Glide.with(context)
                .load(imgPath)
                .error(R.mipmap.touxiang)
                .placeholder(R.mipmap.touxiang)
                .dontAnimate()
                .into(imageView);

    }
    /**
     * Overload taking a drawable resource id; unlike the String form, it sets no placeholder or
     * error image.
     */
    public static void withNormal(Context context, int imgPath, ImageView imageView) {
        Glide.with(context)
                .load(imgPath)
                .dontAnimate()
                .into(imageView);

    }

    /**
     * Same as withCricle, but applies GlideRoundTransform instead.
     */
    public static void withRound(Context context, String imgPath, ImageView imageView) {
        Glide.with(context)
                .load(imgPath)
                .error(R.mipmap.touxiang)
                .placeholder(R.mipmap.touxiang)
                .transform(new BitmapTransformation[]{new GlideRoundTransform(context)})
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Checks for a cached file before every load. DiskCacheStrategy.SOURCE stores the fetched
     * original, so the transform is applied again on each display rather than cached.
     */
    public static void withCricleUser(Context context, String imgPath, ImageView imageView) {
        File file = AppUtil.getCacheFile(imgPath);
        Glide.with(context)
                .load(file == null ? imgPath : file)
                .asBitmap()
                .error(R.mipmap.touxiang)
                .placeholder(R.mipmap.touxiang)
                .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void withRoundUser(Context context, String imgPath, ImageView imageView) {
        File file = AppUtil.getCacheFile(imgPath);
        Glide.with(context)
                .load(file == null ? imgPath : file)
                .asBitmap()
                .error(R.mipmap.touxiang)
                .placeholder(R.mipmap.touxiang)
                .transform(new BitmapTransformation[]{new GlideRoundTransform(context)})
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Plain variant of withCricleUser: it keeps the cache lookup and bitmap decode but applies no
     * transform.
     */
    public static void withNormalUser(Context context, String imgPath, ImageView imageView) {
        File file = AppUtil.getCacheFile(imgPath);
        Glide.with(context)
                .load(file == null ? imgPath : file)
                .asBitmap()
                .error(R.mipmap.touxiang)
                .placeholder(R.mipmap.touxiang)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Uses def_company_icon rather than the avatar image as the placeholder and error fallback.
     */
    public static void withRoundCompany(Context context, String imgPath, ImageView imageView) {
        File file = AppUtil.getCacheFile(imgPath);
        Glide.with(context)
                .load(file == null ? imgPath : file)
                .asBitmap()
                .error(R.drawable.def_company_icon)
                .placeholder(R.drawable.def_company_icon)
                .transform(new BitmapTransformation[]{new GlideRoundTransform(context)})
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Loads into a PhotoView, with show_big_img_dra as the loading and failure image.
     */
    public static void withShowBigImageNormal(Context context, String imgPath, PhotoView imageView) {
        Glide.with(context)
                .load(imgPath)
                .error(R.drawable.show_big_img_dra)
                .placeholder(R.drawable.show_big_img_dra)
                .dontAnimate()
                .into(imageView);
    }

    /**
     * Always loads the launcher icon, which also serves as its own placeholder and error image,
     * then applies GlideRoundTransform.
     */
    public static void withAppIcon(Context context, ImageView imageView) {
        Glide.with(context)
                .load(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .placeholder(R.mipmap.ic_launcher)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new GlideRoundTransform(context)})
                .into(imageView);
    }

    /**
     * 图片读取
     *
     * @param context   上下文
     * @param imgPath   路径
     * @param imageView 载体
     */
    public static void withShowBigImageNormalLea(Context context, String imgPath, PhotoView imageView) {
        // Same as withShowBigImageNormal, except that the avatar image touxiang is the placeholder
        // and fallback.
        Glide.with(context).load(imgPath)
                .error(R.mipmap.touxiang)
                .placeholder(R.mipmap.touxiang)
                .dontAnimate()
                .into(imageView);
    }

}
