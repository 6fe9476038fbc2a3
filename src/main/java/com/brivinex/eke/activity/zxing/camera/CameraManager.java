/*
 * Keeps one shared camera for portrait barcode scanning. It opens the camera on a SurfaceHolder,
 * picks the supported preview size closest to the landscape-ordered screen, and hands out single
 * preview frames and autofocus completions as Handler messages. Each frame request arms a one-shot
 * callback that posts one message and then forgets its Handler. Autofocus works the same way but
 * posts after a delay, so the caller must request again to keep a focus loop going. It also maps
 * the on-screen framing rectangle into the rotated preview buffer, so the decoder crops only that
 * area. init must run before get, and preview must be started before frames or focus are
 * requested.
 */
package com.brivinex.eke.activity.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机管理(单例): 打开/关闭相机, 开始/停止预览, 按需取一帧预览数据交给解码线程, 定时自动对焦.
 * 界面为竖屏, 预览画面旋转 90 度显示, 解码前预览数据也旋转 90 度.
 */
public final class CameraManager {

    /**
     * Delay between a finished autofocus and the message that triggers the next one, so focusing
     * repeats about every 1.5 seconds.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
    /**
     * Null until init runs; get returns it as is, so callers before init receive null.
     */
    private static CameraManager cameraManager;

    private final Context context;
    /** 当前打开的相机, 未打开时为 null */
    public Camera camera;
    /**
     * Screen size in pixels as the display reports it, refreshed each time a camera is opened.
     */
    private Point screenResolution;
    /**
     * Preview size the camera reports after configuration; frames sent to the decoder carry these
     * values as width and height.
     */
    private Point previewResolution;
    private Rect framingRect;
    /**
     * Cached mapping of framingRect into rotated preview coordinates, cleared whenever the rect or
     * the camera changes.
     */
    private Rect framingRectInPreview;
    /**
     * True between startPreview and stopPreview; frame and focus requests are ignored while it is
     * false.
     */
    private boolean previewing;

    /**
     * Target of the next preview frame, cleared after one frame is delivered or when preview
     * stops.
     */
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Only the first frame after a request is forwarded, because the handler is nulled
            // after sending; previewResolution supplies the width and height as arg1 and arg2.
            if (previewHandler != null && previewResolution != null) {
                previewHandler.obtainMessage(previewMessage, previewResolution.x, previewResolution.y, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The result is posted AUTO_FOCUS_INTERVAL_MS later rather than at once, and the
            // handler is dropped so a second callback for the same request sends nothing.
            if (autoFocusHandler != null) {
                autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
                autoFocusHandler = null;
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * 用 Application 初始化单例
     */
    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no Activity; later calls are ignored.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * 打开相机并把预览显示到 holder
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Opening while a camera is held does nothing, so call closeDriver before reopening.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("Camera.open() failed");
            }
            // The surface and parameters are set before preview starts. The 90 degree display
            // rotation suits the portrait layout, while frame data stays unrotated and is rotated
            // later by the decoder.
            camera.setPreviewDisplay(holder);
            initFromCameraParameters(camera);
            camera.setDisplayOrientation(90);
        }
    }

    public void openCamera(SurfaceHolder holder) throws IOException {
        openDriver(holder);
    }

    /**
     * 关闭相机
     */
    public void closeDriver() {
        // Preview is stopped first, which clears pending frame and focus handlers, and then the
        // camera is released. The preview-space rect is dropped because the next camera may use a
        // different preview size.
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            framingRectInPreview = null;
        }
    }

    public void closeCamera() {
        closeDriver();
    }

    private void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        screenResolution = new Point(display.getWidth(), display.getHeight());
        // 竖屏时预览画面旋转 90 度, 按横向的屏幕比例选择预览尺寸
        Point screenLandscape = new Point(Math.max(screenResolution.x, screenResolution.y),
                Math.min(screenResolution.x, screenResolution.y));
        // For example, a 1080x2340 screen gives a 2340x1080 target.
        previewResolution = findBestPreviewSize(parameters, screenLandscape);
        parameters.setPreviewSize(previewResolution.x, previewResolution.y);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Auto focus mode is set only when the camera lists it; otherwise the current focus mode
        // stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
        // The size is read back after setParameters, so the frame dimensions given to the decoder
        // match what the camera actually uses.
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            previewResolution = new Point(size.width, size.height);
        }
    }

    /**
     * Chooses the supported size with the smallest sum of width and height differences, taken in
     * long; on a tie the earlier entry is kept. For example, against a 2340x1080 target, 1920x1080
     * (diff 420) loses to 2400x1080 (diff 60). With no supported list it falls back to the current
     * preview size, and then to the target itself.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            Camera.Size size = parameters.getPreviewSize();
            return size != null ? new Point(size.width, size.height) : new Point(screen.x, screen.y);
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width - screen.x) + Math.abs((long) size.height - screen.y);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return new Point(best.width, best.height);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clearing the callback and both handlers means no frame or focus message is delivered
            // after stop.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * 取下一帧预览数据, 以 message 发给 handler(arg1 宽, arg2 高, obj 数据)
     */
    public void requestPreviewFrame(Handler handler, int message) {
        // Ignored unless preview is running; a new request replaces any pending handler and
        // message.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 自动对焦, 完成后延时以 message 通知 handler
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            // If autoFocus throws, the handler is cleared, so no focus message arrives and the
            // caller's focus loop ends.
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                autoFocusHandler = null;
            }
        }
    }

    /**
     * 设置取景框在屏幕上的位置
     */
    public void setFramingRect(Rect rect) {
        // Stores its own Rect so later changes to the caller's object do not move the frame, and
        // drops the cached preview mapping so it is recomputed.
        framingRect = rect != null ? new Rect(rect) : null;
        framingRectInPreview = null;
    }

    /**
     * @return 取景框在屏幕上的位置, 未设置时取屏幕中间的一块
     */
    public Rect getFramingRect() {
        if (framingRect == null && screenResolution != null) {
            // The default is a centred square five eighths of the screen width. A 1080x1920 screen
            // gives width 675, left 202 and top 622, so Rect(202, 622, 877, 1297), which is then
            // kept.
            int width = screenResolution.x * 5 / 8;
            int left = (screenResolution.x - width) / 2;
            int top = (screenResolution.y - width) / 2;
            framingRect = new Rect(left, top, left + width, top + width);
        }
        return framingRect;
    }

    /**
     * @return 取景框在旋转后的预览数据中的位置
     */
    public Rect getFramingRectInPreview() {
        // Scales each screen coordinate by rotated preview size over screen size, using integer
        // division. With a 1080x1920 screen and a 1280x720 preview (rotated to 720x1280),
        // Rect(202, 622, 877, 1297) becomes Rect(134, 414, 584, 864). Returns null until a camera
        // has been opened.
        if (framingRectInPreview == null) {
            Rect rect = getFramingRect();
            if (rect == null || previewResolution == null || screenResolution == null) {
                return null;
            }
            // 旋转后的预览数据: 宽为预览高, 高为预览宽
            int rotatedWidth = previewResolution.y;
            int rotatedHeight = previewResolution.x;
            Rect result = new Rect(
                    rect.left * rotatedWidth / screenResolution.x,
                    rect.top * rotatedHeight / screenResolution.y,
                    rect.right * rotatedWidth / screenResolution.x,
                    rect.bottom * rotatedHeight / screenResolution.y);
            // The result is clipped to the buffer; if it lies wholly outside, the whole buffer is
            // used instead.
            if (!result.intersect(0, 0, rotatedWidth, rotatedHeight)) {
                result.set(0, 0, rotatedWidth, rotatedHeight);
            }
            framingRectInPreview = result;
        }
        return framingRectInPreview;
    }

    /**
     * 由已旋转的预览数据生成取景框范围内的亮度数据
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // width and height here describe the rotated buffer; with no crop rect the whole buffer is
        // decoded.
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        }
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
