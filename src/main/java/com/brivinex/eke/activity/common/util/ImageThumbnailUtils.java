/*
 * Produces smaller images locally and through URLs. Locally, it decodes files or resources at a
 * power-of-two sample size, reads dimensions without decoding pixels, and scales, rotates or flips
 * bitmaps. The decode helpers use two passes over one Options object: a bounds-only pass fills
 * outWidth and outHeight, calculateInSampleSize turns these into a sample size, and a second pass
 * decodes the pixels. The URL builders add resize query parameters only to URLs on one image host,
 * chosen by a ThumbnailMode value or by a width and quality flag. On one other prefix they rewrite
 * a trailing "/0" to "/64".
 */
package com.brivinex.eke.activity.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.fennonix.lib.manager.model.vo.BitmapWidthHeigh;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class ImageThumbnailUtils {

    /**
     * Mode codes for buildThumbnailUrl; each selects one imageView2 parameter string, and any
     * value outside 1–7 leaves the URL without parameters.
     */
    public interface ThumbnailMode {
        short WIDTH_INTERLACED = 1;
        short SIZE_INTERLACED = 2;
        short WIDTH_CROP_INTERLACED = 3;
        short SIZE_CROP_INTERLACED = 4;
        short SIZE_FILL_INTERLACED = 5;
        short SIZE_FIXED = 6;
        short WIDTH_JPEG_LOW_QUALITY = 7;
    }

    /**
     * 加载缩略图
     */
    public static Bitmap decodeSampledFile(String filePath, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight. inJustDecodeBounds must be reset to
        // false before the second decode, or that decode also returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    public static Bitmap decodeSampledResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 图片的原始大小
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the sample size while half the image, divided by it, stays larger than the
        // request in both dimensions. Example: 4000x3000 with 500x500 requested gives halves
        // 2000x1500; sizes 1 and 2 pass, 4 fails because 1500/4=375, so the result is 4 and the
        // decode is about 1000x750. An image no larger than the request gets 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 计算最大的inSampleSize值，该值是2的指数，同时保证压缩后
            // 的宽、高仍大于所需求的宽、高。
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * @param picName 图片文件
     * @param bitmap 需要保存的图片
     */
    public static void saveBitmapAsPng(File picName, Bitmap bitmap) {
        // mkdirs on a missing path creates it and its parents as directories, and delete then
        // removes only the last, empty, directory. This leaves the parent folders in place; when
        // the file already exists, delete removes it before it is written again.
        if (!picName.exists()) {
            picName.mkdirs();
        }
        picName.delete();
        try {
            FileOutputStream fileOut = new FileOutputStream(picName);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
            fileOut.flush();
            fileOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据图片的路径,获取其高度,宽度的粗略值:(inJustDecodeBounds为true时,为了节省不必要的开销,解码器在BitmapFactory返回null时,会忽略掉段,但是会设置Outwidth,outHeight和outMineType属性)
     * 
     * @param pathName 图片的路径
     * @return BitmapWidthHeigh(图片的高和宽)
     */
    public static BitmapWidthHeigh getImageSize(String pathName) {
        if (FileUtils.isValidPath(pathName)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            BitmapWidthHeigh bwh = new BitmapWidthHeigh();
            bwh.setPhotoHeigh(options.outHeight);
            bwh.setPhotoWidth(options.outWidth);
            return bwh;
        }
        return null;
    }

    public static Bitmap rotateAndFlip(Bitmap bm, float rotate, int flipPole) {
        Matrix matrix = new Matrix();
        // 先指定旋转的角度
        matrix.postRotate(rotate);
        // 再按水平或垂直翻转
        if (flipPole == 0) {
            // The flip is post-concatenated after the rotation, so it mirrors the already rotated
            // image: 0 mirrors left-right, 1 mirrors top-bottom, and any other value applies the
            // rotation alone.
            matrix.postScale(-1, 1);
        } else if (flipPole == 1) {
            matrix.postScale(1, -1);
        }
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
    }

    /**
     * 按给定的高度,宽度缩放图片
     * 
     * @param bitmap 所需处理的图片
     * @param newWidth 新图片的宽度
     * @param newHeight 新图片的高度
     * @return 处理过的图片
     */
    public static Bitmap scaleBitmapTo(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null)
            return null;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The two axes are scaled independently, so the aspect ratio can change: 200x100 to
        // 100x100 gives factors 0.5 and 1.0.
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    public static String buildThumbnailUrl(String imageUrl, int width, int height, short mode) {
        String url = imageUrl;
        if (!TextUtils.isEmpty(url)) {
            // Any earlier "?imageView" suffix is cut off, on every URL, so that a new parameter
            // string does not stack on an old one.
            if (url.contains("?imageView")) {
                url = url.substring(0, url.indexOf("?imageView"));
            }

            if (url.contains("img-host.example")) {
                switch (mode) {
                    case ThumbnailMode.WIDTH_INTERLACED:
                        // Locale.US keeps the formatted numbers in ASCII digits whatever the
                        // device locale; width 300 gives "?imageView2/0/w/300/interlace/1".
                        url += String.format(Locale.US, "?imageView2/0/w/%d/interlace/1", width);
                        break;

                    case ThumbnailMode.SIZE_INTERLACED:
                        url += String.format(Locale.US, "?imageView2/0/w/%d/h/%d/interlace/1", width, height);
                        break;

                    case ThumbnailMode.WIDTH_CROP_INTERLACED:
                        url += String.format(Locale.US, "?imageView2/2/w/%d/interlace/1", width);
                        break;
                    case ThumbnailMode.SIZE_CROP_INTERLACED:
                        url += String.format(Locale.US, "?imageView2/2/w/%d/h/%d/interlace/1", width, height);
                        break;

                    case ThumbnailMode.SIZE_FILL_INTERLACED:
                        url += String.format(Locale.US, "?imageView2/4/w/%d/h/%d/interlace/1", width, height);
                        break;

                    case ThumbnailMode.SIZE_FIXED:
                        url += String.format(Locale.US, "?imageView2/1/w/%d/h/%d", width, height);
                        break;

                    case ThumbnailMode.WIDTH_JPEG_LOW_QUALITY:
                        url += String.format(Locale.US, "?imageView2/5/w/%d/format/jpg/interlace/1/q/45", width);
                        break;

                    default:
                        // do nothing
                        break;
                }
            } else if (url.startsWith("http://wx.qlogo.cn/") && url.endsWith("/0")) {
                // Only the final "0" is replaced, so ".../abc/0" becomes ".../abc/64"; this
                // happens whatever the mode.
                url = url.substring(0, url.length() - 1) + "64";
            }
        }

        return url;
    }

    public static String buildJpgThumbnailUrl(String imageUrl, int width, boolean isShrinkQuality) {
        String url = imageUrl;
        if (!TextUtils.isEmpty(url)) {
            // Unlike buildThumbnailUrl, this method strips an existing "?imageView" suffix only on
            // the image host.
            if (url.contains("img-host.example")) {
                if (!TextUtils.isEmpty(url) && url.contains("?imageView")) {
                    url = url.substring(0, url.indexOf("?imageView"));
                }
                url += "?imageView2/0/w/" + width + "/format/jpg/interlace/1";
                if (isShrinkQuality) {
                    url += "/q/45";
                }
            } else if (url.startsWith("http://wx.qlogo.cn/") && url.endsWith("/0")) {
                // Here the "/0" to "/64" rewrite depends on isShrinkQuality, and the width is
                // ignored.
                if (isShrinkQuality) {
                    url = url.substring(0, url.length() - 1) + "64";
                }
            }
        }
        return url;
    }

    public static boolean isHttpUrl(String url) {
        // Plain case-sensitive prefix test; a null url throws NullPointerException, and a bare
        // "www" prefix also counts.
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("www");
    }

    /**
     * 旋转图片，flipPole 为 0 时再水平翻转（前置摄像头），1 时垂直翻转，其他值不翻转
     */
    public static Bitmap rotateBitmap(Bitmap bm, int rotate, int flipPole) {
        // The int angle widens to float before it is passed on.
        return rotateAndFlip(bm, rotate, flipPole);
    }

}
