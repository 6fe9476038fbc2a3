/*
 * Supplies ready-built Universal Image Loader display options, one per kind of image the app
 * shows, each built once when the enum class loads and handed out by getImageOption. Every
 * constant caches in memory and on disk and applies EXIF orientation. They differ in pixel format,
 * in what is shown while loading, for an empty URI and on failure (a grey colour, a default
 * drawable, or nothing), and in scale type. NONE decodes at full size, while IN_SAMPLE_POWER_OF_2
 * lets the loader shrink by factors of 2, 4, 8 and so on to approach the view size. ROUNDED_IMAGE
 * and ROUND_MICRO_KIND also draw through a RoundedBitmapDisplayer with a 6 px corner radius.
 * ROUNDED_IMAGE sets no bitmapConfig, so it keeps the library's default format.
 */
package com.brivinex.eke.activity.common.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cyvemex.activity.R;

/**
 * 图片显示配置
 */
public enum ImageDisplayOptionEnum {
    /** 设计页大 */
    DESIGN_BIG(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.color.grey)
            .showImageForEmptyUri(R.drawable.default_big_image_error)
            .showImageOnFail(R.drawable.default_big_image_error)
            .cacheInMemory(true).cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE).build()),
    /** 聊天图片共享 */
    CHAT_SHARE_IMAGE(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.ALPHA_8)
            .showImageOnLoading(R.color.grey)
            .showImageForEmptyUri(R.color.grey)
            .showImageOnFail(R.color.grey)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE)
            .build()),
    /** 聊天照片 */
    CHAT_PHOTO_IMAGE(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.color.grey)
            .showImageForEmptyUri(R.color.grey)
            .showImageOnFail(R.color.grey)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE)
            .build()),
    /** 圆角情况显示 */
    ROUNDED_IMAGE(new DisplayImageOptions.Builder()
            .displayer(new RoundedBitmapDisplayer(6))
            .showImageOnLoading(R.color.grey)
            .showImageForEmptyUri(R.color.grey)
            .showImageOnFail(R.color.grey)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE)
            .build()),
    /** icon */
    ICON_IMAGE(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.color.grey)
            .showImageForEmptyUri(R.color.grey)
            .showImageOnFail(R.color.grey)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.NONE)
            .build()),
    /** 商品缩略图 */
    GOODS_THUMBNAIL(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.color.grey)
            .showImageForEmptyUri(R.color.grey)
            .showImageOnFail(R.color.grey)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build()),
    /**
     * Extra-large avatar: passing a null Drawable while loading leaves the view empty until the
     * image arrives, and the white default avatar covers an empty URI or a failed load.
     */
    AVATAR_XXL(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading((Drawable) null)
            .showImageForEmptyUri(R.drawable.avatar_default_white)
            .showImageOnFail(R.drawable.avatar_default_white)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build()),
    /** 头像 */
    AVATAR_L(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading((Drawable) null)
            .showImageForEmptyUri(R.drawable.avatar_default_grey)
            .showImageOnFail(R.drawable.avatar_default_grey)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build()),
    /** 头像 */
    AVATAR_M(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.drawable.avatar_default_grey)
            .showImageForEmptyUri(R.drawable.avatar_default_grey)
            .showImageOnFail(R.drawable.avatar_default_grey)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build()),
    /** 小头像*/
    AVATAR_S(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading((Drawable) null)
            .showImageForEmptyUri(R.drawable.avatar_default_grey)
            .showImageOnFail(R.drawable.avatar_default_grey)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build()),
    /** 群头像*/
    AVATAR_GROUP(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading((Drawable) null)
            .showImageForEmptyUri(R.drawable.ic_group)
            .showImageOnFail(R.drawable.ic_group)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build()),
    /**
     * Uses the same grey placeholders as the chat photo options, but subsamples by powers of two
     * instead of decoding at full size.
     */
    CHAT_MORE(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.color.grey)
            .showImageForEmptyUri(R.color.grey)
            .showImageOnFail(R.color.grey)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build()),
    /** 小图圆角（列表中的商品小图） */
    ROUND_MICRO_KIND(new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageOnLoading(R.color.grey)
            .showImageForEmptyUri(R.color.grey)
            .showImageOnFail(R.color.grey)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .build());
    /**
     * Holds the options built for this constant; it is assigned once by the constructor and
     * returned unchanged by getImageOption.
     */
    DisplayImageOptions value;

    /**
     * Runs once per constant during enum class initialisation, so each options object is built a
     * single time for the life of the process.
     */
    ImageDisplayOptionEnum(DisplayImageOptions value) {
        this.value = value;
    }

    /**
     * 获取图片显示配置
     */
    public DisplayImageOptions getImageOption() {
        // Returns the same options instance on every call, so all callers asking for one constant
        // share one configuration object.
        return value;
    }
}
