package com.brivinex.eke.activity.common.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.view.View.MeasureSpec;

import com.fennonix.lib.manager.model.vo.BitmapWidthHeigh;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap 工具类
 */
public class BitmapUtils {

    /**
     * Drawable转换成Bitmap
     * 
     * @param drawable Drawable对象
     * @return Bitmap对象
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        // Intrinsic size is -1 for drawables without one (e.g. a plain color), and createBitmap
        // rejects sizes below 1, so such drawables throw here.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Opaque drawables get RGB_565 (2 bytes per pixel) since they need no alpha; anything else
        // keeps ARGB_8888 so transparency survives.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE
                        ? Config.ARGB_8888 : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap before drawing, or the drawable paints at whatever bounds
        // it last had.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * 从图片文件得到Bitmap
     * 
     * @param src 图片文件
     * @return 一个Bitmap对象
     */
    public static Bitmap loadBitmapFromFile(File src) {

        // RGB_565 drops alpha, so transparent areas of PNG files come out opaque.
        BitmapFactory.Options bfo = new BitmapFactory.Options();
        bfo.inPreferredConfig = Config.RGB_565;
        bfo.inPurgeable = false;
        bfo.inInputShareable = true;

        // If the file is missing the exception is printed and null is returned.
        FileInputStream is = null;
        try {
            is = new FileInputStream(src);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // 第一步：管道(in)->内存(byteout)
        InputStream in;
        try {
            in = copyToByteArrayStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // 第二步：in -> bmp的转换
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, bfo);
        if (bitmap == null) {
            return null;
        }

        // 第三步：bmp -> mutable bmp
        return bitmap.copy(Config.RGB_565, true);
    }

    /**
     * 解决"InputStream.reset的处理"和"android decode InputStream问题"的转换流
     * 
     * @param from 输入流
     * @return 解决后的输入流
     */
    static InputStream copyToByteArrayStream(FileInputStream from) {

        // Stays null when reading fails, and the caller then gets null.
        InputStream to = null;

        ByteArrayOutputStream byteout = new ByteArrayOutputStream();
        // 4 KB buffer; a 10 KB file takes three reads (4096, 4096, 2048) before read returns -1.
        byte[] temp = new byte[1024 * 4];
        int size = 0;

        try {
            while ((size = from.read(temp)) != -1) {
                byteout.write(temp, 0, size);
            }

            byte[] tobyte = byteout.toByteArray();
            to = new ByteArrayInputStream(tobyte);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayInputStream has no effect, so the returned stream is still
            // readable.
            if (to != null) {
                try {
                    to.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return to;
    }

    /**
     * 从View控件中得到指定大小的Bitmap对象
     * 
     * @param view View控件对象
     * @param width 指定宽度
     * @param height 指定高度
     * @return Bitmap对象
     */
    public static Bitmap viewToBitmap(View view, int width, int height) {

        // The view draws at its current layout size; content beyond width and height is cut off,
        // and unused area stays black because RGB_565 has no alpha.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap captureView(View view) {
        // UNSPECIFIED lets the view take its full natural size, so views laid out only for this
        // call also get a real size.
        int measureSpec = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The returned bitmap belongs to the view's drawing cache, and the view can replace or
        // recycle it later.
        return view.getDrawingCache();
    }

    /**
     * Bitmap转换成Drawable
     * 
     * @param bitmap Bitmap对象
     * @return Drawable对象
     */
    public static Drawable bitmapToDrawable(Bitmap bitmap) {

        return new BitmapDrawable(bitmap);
    }

    /**
     * stream -> bitmap
     * 
     * @param stream InputStream对象
     * @return 成功Bitmap, 失败null
     */
    public static Bitmap decodeStream(final InputStream stream) throws Exception {

        return BitmapFactory.decodeStream(stream);
    }

    /**
     * 图片byteByte -> bitmapByte
     * 
     * @param byteData 图片字节数组
     * @return 成功Bitmap, 失败null
     */
    public static Bitmap decodeByteArray(final byte[] byteData) {

        // Only an empty array gives null; a null array throws here.
        if (byteData.length != 0) {
            return BitmapFactory.decodeByteArray(byteData, 0, byteData.length);
        }

        return null;
    }

    /**
     * 图片byteByte -> drawable
     * 
     * @param byteData 图片字节数组
     * @return 成功Drawable, 失败null
     */
    public static Drawable byteArrayToDrawable(final byte[] byteData) {

        InputStream is = null;

        if (byteData != null) {
            is = new ByteArrayInputStream(byteData);
        }

        // With null data the stream passed is null too, and the result is taken from
        // createFromStream.
        return Drawable.createFromStream(is, null);
    }

    /**
     * Bitmap对象转换成byte[]
     * 
     * @param bitmap Bitmap对象
     * @return 成功byte[], 失败null
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {

        byte[] bitmapByte = null;

        if (bitmap != null) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 is ignored; the bitmap's alpha is kept.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            // 图片byte数组
            bitmapByte = baos.toByteArray();
        }

        return bitmapByte;
    }

    /**
     * Drawable对象转换成byte[]
     * 
     * @param drawable Drawable对象
     * @return 成功byte[], 失败null
     */
    public static byte[] drawableToByteArray(Drawable drawable) {

        // Works only for BitmapDrawable; any other drawable type throws ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmapToByteArray(bitmap);
    }

    /**
     * 获取带有倒影效果的Bitmap
     * 
     * @param originalImage 原图片的Bitmap对象
     * @return 带有倒影效果图片的Bitmap对象
     */
    public static Bitmap reflectBitmap(Bitmap originalImage) {

        int width = originalImage.getWidth();
        int height = originalImage.getHeight();

        // this will not scale but will flip on the Y axis
        Matrix matrix = new Matrix();
        // A scale of -1 on Y mirrors vertically with no resizing.
        matrix.preScale(1, -1);

        // create a Bitmap with the flip matrix applied to it.
        // we only want the bottom half of the image
        Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
                height / 2, width, height / 2, matrix, false);

        // create a new Bitmap with same width but taller to fit reflection
        Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
                (height / 2) + height, Config.ARGB_8888);

        // create a new Canvas with the bitmap that's big enough for the image
        // plus gap plus
        // reflection
        Canvas canvas = new Canvas(bitmapWithReflection);
        // draw in the original image
        canvas.drawBitmap(originalImage, 0, 0, null);
        // draw in the gap and the reflection
        canvas.drawRect(0, height, width, height + 4, new Paint());
        // The reflection begins 4 px below the original, so its bottom 4 px fall outside the
        // bitmap and are clipped.
        canvas.drawBitmap(reflectionImage, 0, height + 4, null);

        // create a shader that is a linear gradient from color as top to
        // transparent at the bottom
        Paint paint = new Paint();

        // The alpha goes from 0x70 at the original's bottom edge to 0 near the end, and DST_IN
        // keeps only that much of the pixels already drawn, which fades the reflection out.
        paint.setShader(new LinearGradient(0, originalImage.getHeight(), 0,
                bitmapWithReflection.getHeight() + 4, 0x70ffffff, 0x00ffffff,
                TileMode.CLAMP));

        // set the paint to use this shader (linear gradient)
        paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
        // draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + 4,
                paint);

        return bitmapWithReflection;
    }

    /**
     * 获取圆角圆图
     * 
     * @param bitmap 原Bitmap
     * @param pixels 圆角弧度
     * @return 圆角Bitmap
     */
    public static Bitmap roundCorners(Bitmap bitmap, float pixels) {

        // Output is always ARGB_8888 so the cut-away corners can be transparent.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 创建一个空的底板
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // 把原位图画到这个底板上
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        // SRC_IN draws the source only where the rounded rectangle was painted, so the corners
        // stay transparent; the mask color itself never shows.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 缩放Bitmap
     * 
     * @param bitmap 原图片
     * @param width 缩放后的宽度
     * @param height 缩放后的高度
     * @return 缩放后的Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {

        int sourceWidth = bitmap.getWidth();
        int sourceHeight = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // Separate X and Y factors, so aspect ratio is not kept; 400x200 to 100x100 scales by 0.25
        // and 0.5.
        float scaleWidth = (float) width / (float) sourceWidth;
        float scaleHeight = (float) height / (float) sourceHeight;
        matrix.postScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);
    }

    /**
     * One limit applies to both sides; 800x1200 with a limit of 1000 is over it.
     */
    public static boolean isExceedingLimit(int imageWidth, int imageHeight, int maxWidth) {
        if ((imageWidth > maxWidth) || (imageHeight > maxWidth)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 缩放drawable
     * 
     * @param drawable 原drawable
     * @param width 缩放后的宽度
     * @param height 缩放后的高度
     * @return 缩放后的drawable
     */
    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {

        int sourceWidth = drawable.getIntrinsicWidth();
        int sourceHeight = drawable.getIntrinsicHeight();

        Bitmap bitmap = drawableToBitmap(drawable);

        Matrix matrix = new Matrix();
        // Scaling uses intrinsic size, the same size drawableToBitmap gives the bitmap, so the
        // crop rectangle covers it exactly.
        float scaleWidth = (float) width / (float) sourceWidth;
        float scaleHeight = (float) height / (float) sourceHeight;
        matrix.postScale(scaleWidth, scaleHeight);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth, sourceHeight, matrix, true);

        return new BitmapDrawable(bitmap);
    }

    /**
     * 从目录dirPath中加载一张png格式图片
     * 
     * @param dirPath 目录
     * @param picName 图片名称，无后缀，如img、headImg等
     * @return Bitmap
     */
    public static Bitmap decodePngFromDir(String dirPath, String picName) {

        Bitmap bitmap = BitmapFactory.decodeFile(dirPath + "/" + picName + ".png");

        if (bitmap != null) {
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * 判断外部存储卡是否已正确安装
     * 
     * @return true 已正确安装
     */
    public static boolean isExternalStorageMounted() {

        // Only MEDIA_MOUNTED counts; read-only mounted storage returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            return true;
        }
        return false;
    }

    /**
     * 判断dirPath目录下是否存在以fileName命名的文件
     * 
     * @param dirPath 目录
     * @param fileName 目录下文件名称
     * @return true 有该文件
     */
    public static boolean hasFileNamed(String dirPath, String fileName) {

        boolean flag = false;

        if (isExternalStorageMounted()) {

            if (new File(dirPath).exists()) {

                File[] imageFiles = new File(dirPath).listFiles();

                if (imageFiles != null) {

                    for (File file : imageFiles) {

                        // Compares only the text before the first dot, so "img.png" and "img.jpg"
                        // both match "img", and a name starting with a dot gives an empty first
                        // part.
                        String[] name = file.getName().split("\\.");

                        if (name[0].equals(fileName)) {

                            flag = true;
                        }
                    }
                }
            }
        }

        return flag;
    }

    /**
     * 把Bitmap存为jpg格式图片
     * 
     * @param bmp Bitmap对象
     * @param dirPath 保存目录
     * @param picName 文件名称
     * @return 图片宽高BitmapWidthHeigh对象，外部存储未安装时为null
     */
    public static BitmapWidthHeigh saveBitmapAsJpeg(Bitmap bmp, String dirPath, String picName) {

        BitmapWidthHeigh bitmapWidthHeigh = null;

        if (bmp != null) {
            BitmapWidthHeigh size = new BitmapWidthHeigh();
            size.setPhotoHeigh(bmp.getHeight());
            size.setPhotoWidth(bmp.getWidth());

            if (isExternalStorageMounted()) {

                File dirFile = new File(dirPath);

                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                File myCaptureFile = new File(dirPath, picName + ".jpg");

                // A failed createNewFile is only printed; opening the stream below then fails and
                // the file is deleted.
                if (myCaptureFile != null && !myCaptureFile.exists()) {
                    try {
                        myCaptureFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream bos = null;

                try {
                    bos = new FileOutputStream(myCaptureFile);
                    // Flushes only when compress reports success, but the size is returned either
                    // way.
                    if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                        bos.flush();
                    }
                } catch (FileNotFoundException fnfe) {
                    myCaptureFile.delete();
                    fnfe.printStackTrace();
                } catch (IOException ioe) {
                    myCaptureFile.delete();
                    ioe.printStackTrace();
                } finally {

                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }

                // The size is returned even if writing failed; null means only a null bitmap or
                // storage not mounted.
                bitmapWidthHeigh = size;
            }
        }

        return bitmapWidthHeigh;
    }

    /**
     * 删除dirPath目录下所有图片文件（包含其它类型文件）
     * 
     * @param dirPath 目录
     */
    public static void deleteAllFiles(String dirPath) {

        if (isExternalStorageMounted()) {

            File[] imageFiles = new File(dirPath).listFiles();

            if (imageFiles != null) {

                for (File file : imageFiles) {

                    // Deletes files only; a subdirectory that still has contents stays, and
                    // failures are ignored.
                    file.delete();
                }
            }
        }
    }

    /**
     * 删除dirPath目录下名为fileName的文件
     * 
     * @param dirPath 目录
     * @param fileName 文件名称
     */
    public static void deleteFilesNamed(String dirPath, String fileName) {

        if (isExternalStorageMounted()) {

            File[] imageFiles = new File(dirPath).listFiles();

            if (imageFiles != null) {

                for (File file : imageFiles) {

                    // Needs an exact name with extension, unlike hasFileNamed.
                    if (file.getName().equals(fileName)) {

                        file.delete();
                    }
                }
            }
        }
    }
}
