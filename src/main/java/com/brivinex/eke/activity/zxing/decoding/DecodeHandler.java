/*
 * Decodes preview frames on the decode thread. Each DECODE message carries a landscape buffer that
 * is rotated to portrait, cropped to the framing rectangle and passed to a MultiFormatReader.
 * Every DECODE ends with one reply to the capture handler, either success with the result and a
 * thumbnail or failure, so that handler can ask for the next frame. QUIT stops this thread's
 * looper.
 */
package com.brivinex.eke.activity.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivinex.eke.activity.zxing.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

/**
 * 在解码线程中解码一帧预览数据, 结果发回 {@link CaptureActivityHandler}
 */
final class DecodeHandler extends Handler {

    private final CaptureActivityHandler captureHandler;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(CaptureActivityHandler captureHandler, Hashtable<DecodeHintType, Object> hints) {
        this.captureHandler = captureHandler;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case CaptureActivityHandler.DECODE:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case CaptureActivityHandler.QUIT:
                // Quitting the looper lets DecodeThread.run return, so the thread ends.
                Looper myLooper = Looper.myLooper();
                if (myLooper != null) {
                    myLooper.quit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 预览数据为横向, 竖屏界面中先旋转 90 度再解码取景框内的部分
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        PlanarYUVLuminanceSource source = null;
        // Null, empty-sized or too-short data skips decoding and is reported as a failure.
        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            // Only the first width*height bytes, the luminance plane, are rotated 90 degrees
            // clockwise: source (x, y) goes to row x, column height-1-y of a buffer that is height
            // wide. With width 4 and height 3, pixel (0, 0) lands at index 2, the top-right
            // corner.
            byte[] rotatedData = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotatedData[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // Width and height are swapped so they describe the rotated buffer.
            source = CameraManager.get().buildLuminanceSource(rotatedData, height, width);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException re) {
                // 本帧没有识别到
            } finally {
                // The reader is reset after every attempt, so nothing from this frame carries into
                // the next.
                multiFormatReader.reset();
            }
        }

        if (rawResult != null) {
            Message message = Message.obtain(captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
            Bundle bundle = new Bundle();
            // The thumbnail covers only the cropped source area.
            int[] pixels = source.renderThumbnail();
            Bitmap barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            bundle.putParcelable(DecodeThread.BARCODE_BITMAP, barcode);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
