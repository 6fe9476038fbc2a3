/*
 * Runs the scan loop on the thread that created it. It starts a decode thread, requests one
 * preview frame at a time for it and reacts to the success or failure message sent back for each
 * frame, while also keeping an autofocus loop going. State gates both loops: PREVIEW keeps
 * requesting frames and focus, SUCCESS pauses until restart_preview arrives, and DONE after quit
 * blocks restarts.
 */
package com.brivinex.eke.activity.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.brivinex.eke.activity.zxing.camera.CameraManager;
import com.brivinex.eke.activity.zxing.capture.CaptureCallback;
import com.cyvemex.activity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码界面的消息处理: 开始预览后不断取预览帧交给解码线程, 解码成功交给界面处理, 失败则取下一帧.
 * 界面可发送 R.id.restart_preview 重新开始扫码.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Message codes shared with DecodeHandler: the decode thread receives DECODE and QUIT, and
     * this handler receives the rest.
     */
    static final int AUTO_FOCUS = 0x2001;
    static final int DECODE = 0x2002;
    static final int DECODE_SUCCEEDED = 0x2003;
    static final int DECODE_FAILED = 0x2004;
    static final int QUIT = 0x2005;

    private final CaptureCallback activity;
    private final DecodeThread decodeThread;
    private State state;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    public CaptureActivityHandler(CaptureCallback activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode pass its guard; that call waits in
        // decodeThread.getHandler() until the thread's handler exists.
        state = State.SUCCESS;
        // 开始预览和解码
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
            return;
        }
        switch (message.what) {
            // Each delayed focus completion lands here and starts the next focus only while
            // scanning; in SUCCESS or DONE the loop ends until a restart.
            case AUTO_FOCUS:
                // 预览中才继续对焦
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable(DecodeThread.BARCODE_BITMAP));
                break;
            // A failed frame at once asks for the next frame, which keeps decoding going.
            case DECODE_FAILED:
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * 停止扫码, 不等待解码线程结束
     */
    public void quit() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        // Results already queued are dropped, so the screen gets no decode callback after
        // quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }

    /**
     * 停止扫码并等待解码线程结束
     */
    public void quitSynchronously() {
        quit();
        try {
            // Waits at most 500 ms, then removes again any results the thread posted while
            // finishing.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }
}
