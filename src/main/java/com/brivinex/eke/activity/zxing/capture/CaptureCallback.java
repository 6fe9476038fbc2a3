package com.brivinex.eke.activity.zxing.capture;

import android.graphics.Bitmap;
import android.os.Handler;

import com.brivinex.eke.activity.zxing.view.ViewfinderView;
import com.google.zxing.Result;

/**
 * 扫码界面需实现的回调, 供 {@link com.brivinex.eke.activity.zxing.decoding.CaptureActivityHandler} 使用
 */
public interface CaptureCallback {

    /**
     * @return 处理扫码消息的 Handler
     */
    Handler getHandler();

    /**
     * 解码成功
     *
     * @param result  解码结果
     * @param barcode 被识别的图像(缩略图)
     */
    void handleDecode(Result result, Bitmap barcode);

    /**
     * 重绘取景框
     */
    void drawViewfinder();

    /**
     * The view whose frame marks the decoded region.
     */
    ViewfinderView getViewfinderView();
}
