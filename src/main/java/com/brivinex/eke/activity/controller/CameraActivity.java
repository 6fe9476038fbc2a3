/*
 * Shows a full-screen camera preview with a selectable PNG overlay, lets the user fling or tap to
 * cycle overlays, and passes a captured photo plus the overlay's name to CameraPreviewActivity.
 * Overlays are listed from a local mask directory; when it is empty, onCreate downloads them from
 * the "path" extra, and MaskDownloadCallback unzips the archive and posts MSG_RELOAD_PHOTOS. The
 * camera is opened on a background thread, and onOpened starts the preview and loads the current
 * overlay. Drawing on the mask view goes through UiHandler messages that read centerRect and
 * currentBitmap from the activity. The camera is released in onStop and reopened in onRestart.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivinex.eke.activity.app.EkeAppConstants;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.camera.CameraManager;
import com.brivinex.eke.activity.common.camera.preview.CameraSurfaceView;
import com.brivinex.eke.activity.common.util.ImageThumbnailUtils;
import com.brivinex.eke.activity.http.HttpDownloader;
import com.brivinex.eke.activity.view.widget.MaskView;
import com.fennonix.lib.manager.app.TinkerManager;
import com.fennonix.lib.manager.common.utils.DigestUtils;
import com.fennonix.lib.manager.common.utils.FileUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.cyvemex.activity.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class CameraActivity extends Activity implements View.OnClickListener, CameraManager.CameraOpenCallback {

    private static final String TAG = "CameraActivity";
    private final static int MSG_SET_CENTER_RECT = 1;
    private final static int MSG_DRAW_PREVIEW = 0;
    private final static int MSG_RELOAD_PHOTOS = 18;
    /**
     * The same directory serves as the extraction target for downloaded zips and as the source
     * that overlays are listed from.
     */
    private String maskDirPath = EkeAppConstants.resourceDir + "mask";
    private File maskDir = null;
    private Context context;
    private HttpDownloader maskDownloader;
    private CameraSurfaceView surfaceView = null;
    private ImageView customerGuideView;
    private ImageButton takePhotoButton;
    private TextView changeMaskButton;
    private MaskView maskView = null;
    /**
     * Height over width of the surface, set in adjustSurfaceSize; for example, a 1080x1920 screen
     * gives 1920/1080, about 1.78.
     */
    private float aspectRatio = -1;
    /**
     * Computed once, on the first shutter press while previewing, and reused after that.
     */
    private Point cachedPreviewSize = null;
    private int screenWidth = 0, screenHeight = 0;
    private RectF centerRect;
    private UiHandler handler;
    private boolean guideShown = false;
    private TextView titleTextView;
    private ImageView backImageView;
    private GuideAppLike app;
    /**
     * Position in photoFiles of the overlay on screen; switchPhoto wraps it at both ends.
     */
    private int currentIndex = 0;
    private List<File> photoFiles;
    private Object lock = new Object();
    private Bitmap previousBitmap, currentBitmap;
    private String photoPath;
    private String photoDirPath;
    private String themeName;
    private int type;
    /**
     * Becomes false when there are no local overlays and no "path" extra; onCreate then finishes
     * without inflating any view.
     */
    private boolean hasValidInput = true;

    /**
     * Created in onCreate on the UI thread, so messages run there; the weak reference lets a
     * finished activity be collected while messages are still queued.
     */
    protected static class UiHandler extends Handler {

        protected WeakReference<CameraActivity> activityRef;
        protected boolean paused;

        public UiHandler(CameraActivity activity) {
            activityRef = new WeakReference<CameraActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity is already gone, the message is dropped.
            CameraActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_DRAW_PREVIEW:
                        activity.maskView.drawMask(activity.centerRect, activity.currentBitmap);
                        break;

                    case MSG_SET_CENTER_RECT:
                        activity.maskView.setCenterRect(activity.centerRect);
                        break;

                    case MSG_RELOAD_PHOTOS:
                        // After extraction, the PNG list is rebuilt and the overlay matching
                        // themeName is reselected and drawn.
                        activity.photoDirPath = activity.maskDir.getAbsolutePath();
                        activity.photoFiles = FileUtils.listFiles(new File(activity.photoDirPath), ".png");
                        activity.currentIndex = activity.findPhotoIndex(activity.themeName);
                        activity.loadPhoto(activity.currentIndex);
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        context = this;
        handler = new UiHandler(this);
        maskDir = new File(maskDirPath);
        app = (GuideAppLike) TinkerManager.getApplicationLike();
        screenWidth = app.getScreenWidth();
        screenHeight = app.getScreenHeight();
        centerRect = createCenterRect();
        Intent intent = getIntent();
        // list() returns null when the path is not a readable directory, so a null result and an
        // empty listing both lead to the download branch.
        if (maskDir != null && maskDir.exists() && maskDir.list() != null && maskDir.list().length > 0) {
            photoDirPath = maskDir.getAbsolutePath();
            photoFiles = FileUtils.listFiles(new File(photoDirPath), ".png");
        } else if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey("path")) {
            hasValidInput = false;
            finish();
            return;
        } else {
            photoPath = intent.getExtras().getString("path");
            // photoFiles stays null until MSG_RELOAD_PHOTOS arrives, so until then loadPhoto fails
            // inside its catch and draws nothing.
            downloadMask(photoPath);
        }

        if (hasValidInput) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("theme_name")) {
                themeName = intent.getExtras().getString("theme_name");
            }
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type")) {
                type = intent.getExtras().getInt("type");
            }
            setContentView(R.layout.activity_camera);
            initViews();
            setupViews();
            // Overlay selection depends on photoFiles, so it runs after the local listing; with no
            // list or no match it falls back to 0.
            currentIndex = findPhotoIndex(themeName);
            // The open is delayed 500 ms and run on a new thread so CameraManager.open stays off
            // the UI thread; CameraManager reports back through onOpened.
            titleTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new Thread() {
                        @Override
                        public void run() {
                            CameraManager.getInstance().open(CameraActivity.this);
                        }
                    }.start();
                }
            }, 500);
        }
    }

    /**
     * The overlay is sized to the saved camera size with the two dimensions swapped: with a saved
     * width of 1920 and a height of 1080, the overlay is made 1080 wide and 1920 tall.
     */
    private void loadPhoto(int index) {
        try {
            Bitmap temp = BitmapFactory.decodeFile(photoFiles.get(index).getAbsolutePath());
            if (temp != null) {
                int targetW = CameraManager.getInstance().getSavedWidth(context);
                int targetH = CameraManager.getInstance().getSavedHeight(context);
                // If no camera size has been saved yet (either value not positive), currentBitmap
                // is left unchanged and no draw message is sent.
                if (targetW > 0 && targetH > 0) {
                    currentBitmap = ThumbnailUtils.extractThumbnail(temp, targetH, targetW);
                    // A decoded image that is at least the target size in both directions is
                    // center-cropped and scaled by ThumbnailUtils; a smaller one goes to
                    // ImageThumbnailUtils.scaleBitmapTo instead.
                    if (temp.getWidth() >= targetH && temp.getHeight() >= targetW) {
                        currentBitmap = ThumbnailUtils.extractThumbnail(temp, targetH, targetW);
                    } else {
                        currentBitmap = ImageThumbnailUtils.scaleBitmapTo(temp, targetH, targetW);
                    }
                    handler.sendEmptyMessage(MSG_DRAW_PREVIEW);
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing list or a bad index, is only printed, and
            // currentBitmap keeps its old value.
            e.printStackTrace();
        }
    }

    private void initViews() {
        surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
        takePhotoButton = (ImageButton) findViewById(R.id.take_photo_button);
        changeMaskButton = (TextView) findViewById(R.id.change_mask_button);
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        maskView = (MaskView) findViewById(R.id.view_mask);
        backImageView = (ImageView) findViewById(R.id.back_image_view);

        // Until the guide has been dismissed once, it covers the screen and the shutter stays
        // hidden.
        if (!PreferenceUtils.getBoolean(context, "customer_camera_guide", false)) {
            takePhotoButton.setVisibility(View.GONE);
            customerGuideView = (ImageView) findViewById(R.id.customer_camera_guide_view);
            customerGuideView.setOnClickListener(this);
            customerGuideView.setVisibility(View.VISIBLE);
        }
    }

    private void setupViews() {
        adjustSurfaceSize();

        titleTextView.setText(R.string.personal_page);
        changeMaskButton.setText(R.string.change_mask);

        takePhotoButton.setOnClickListener(this);
        changeMaskButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        // A fling to the left moves to the next overlay (0) and a fling to the right moves to the
        // previous one (1).
        maskView.setFlingSwitchListener(new MaskView.FlingSwitchListener() {
            @Override
            public void onFlingLeft() {
                switchPhoto(0);
            }

            @Override
            public void onFlingRight() {
                switchPhoto(1);
            }
        });
    }

    /**
     * Moves currentIndex one step with wraparound, forward for 0 and back for any other value:
     * with 4 files, going forward from 3 gives 0 and going back from 0 gives 3.
     */
    private synchronized void switchPhoto(int moveTo) {
        try {
            // The old bitmap is kept so it can be recycled once loadPhoto has replaced it.
            previousBitmap = currentBitmap;
            if (moveTo == 0) {
                if (currentIndex + 1 == photoFiles.size()) {
                    currentIndex = 0;
                } else {
                    currentIndex++;
                }
            } else {
                if (currentIndex == 0) {
                    currentIndex = photoFiles.size() - 1;
                } else {
                    currentIndex--;
                }
            }
            loadPhoto(currentIndex);
            // If loadPhoto failed, currentBitmap is still the same object, and recycling is
            // skipped so the overlay on screen is not freed.
            if (previousBitmap != currentBitmap) {
                if (previousBitmap != null && !previousBitmap.isRecycled()) {
                    previousBitmap.recycle();
                    previousBitmap = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void adjustSurfaceSize() {
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        Point size = new Point(screenWidth, screenHeight);
        layoutParams.width = size.x;
        layoutParams.height = size.y;
        // The float cast avoids integer division; without it, 1920/1080 would give 1.
        aspectRatio = size.y / (float) size.x;
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void onOpened() {
        onCameraOpened();
    }

    public void onCameraOpened() {
        try {
            // The preview is started at full screen size before the overlay is loaded, so the mask
            // is drawn over a running preview.
            SurfaceHolder holder = surfaceView.getSurfaceHolder();
            CameraManager.getInstance().startPreview(holder, screenWidth, screenHeight);
            loadPhoto(currentIndex);
            if (maskView != null) {
                // With no overlay bitmap, only the full-screen center rect is handed to the mask
                // view.
                if (currentBitmap != null) {
                    handler.sendEmptyMessage(MSG_DRAW_PREVIEW);
                } else {
                    handler.sendEmptyMessage(MSG_SET_CENTER_RECT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.info(TAG, "onRestart.");
        // The camera released in onStop is reopened here, again off the UI thread.
        new Thread() {
            @Override
            public void run() {
                CameraManager.getInstance().open(CameraActivity.this);
            }
        }.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing on stop frees the camera while the activity is hidden; onRestart reopens it.
        CameraManager.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both overlay bitmaps are recycled here, since switchPhoto only frees a bitmap when it is
        // replaced.
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (previousBitmap != null && !previousBitmap.isRecycled()) {
            previousBitmap.recycle();
            previousBitmap = null;
        }
        CameraManager.getInstance().release();
    }

    /**
     * The file is named by hexDigest of the URL, so a given URL always maps to the same file under
     * resourceDir. The suffix test ignores case, so ".ZIP" also counts as a zip.
     */
    public void downloadMask(String url) {
        if (!TextUtils.isEmpty(url)) {
            File de = new File(EkeAppConstants.resourceDir);
            if (!de.exists()) {
                de.mkdirs();
            }
            // The downloader is created lazily and reused for later downloads.
            if (maskDownloader == null) {
                maskDownloader = new HttpDownloader(context);
            }
            boolean unzip = false;
            String savePath;
            if (url.toLowerCase(Locale.getDefault()).endsWith(".zip")) {
                savePath = EkeAppConstants.resourceDir + DigestUtils.hexDigest(url) + ".zip";
                unzip = true;
            } else {
                // A non-zip download is saved without an extension, and the callback does nothing
                // further with it.
                savePath = EkeAppConstants.resourceDir + DigestUtils.hexDigest(url);
            }
            maskDownloader.downloadFileWithCallback(url, savePath, new MaskDownloadCallback(this, unzip));
        }
    }

    protected static class MaskDownloadCallback implements HttpDownloader.FileDownloadCallback {

        protected WeakReference<CameraActivity> activityRef;
        // whether to unzip the file.
        protected boolean unzipAfterDownload;

        public MaskDownloadCallback(CameraActivity activity, boolean unzip) {
            activityRef = new WeakReference<CameraActivity>(activity);
            unzipAfterDownload = unzip;
        }

        @Override
        public void onDownloaded(String absPath) {
            CameraActivity activity = activityRef.get();
            if (activity != null) {
                if (unzipAfterDownload) {
                    boolean unFinish = false;
                    try {
                        // The old mask directory is deleted before extraction so earlier overlays
                        // are not mixed with the new set.
                        FileUtils.deleteDir(new File(activity.maskDirPath));
                        FileUtils.unzip(absPath, activity.maskDirPath);
                        FileUtils.prepareDir(activity.maskDirPath);
                    } catch (Exception e) {
                        // On any extraction error the zip file is kept, the version preference is
                        // not updated and no reload is posted.
                        unFinish = true;
                        e.printStackTrace();
                    }
                    if (!unFinish) {
                        File file = new File(absPath);
                        if (file != null) {
                            file.delete();
                        }
                        // The pending mask version becomes the active one only after extraction
                        // has succeeded.
                        PreferenceUtils.putValue(activity, "mask_resource_version", PreferenceUtils.getValue(activity, "new_mask_resource_version"));
                        // Posting through the handler means photoFiles and the drawing are updated
                        // on the UI thread.
                        activity.handler.sendEmptyMessage(MSG_RELOAD_PHOTOS);
                    }
                }
            }
        }

        @Override
        public void onDownloadFailed(String url) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_photo_button:
                // Taps are ignored unless CameraManager reports that the preview is running.
                if (CameraManager.getInstance().isPreviewing()) {
                    if (null == cachedPreviewSize) {
                        cachedPreviewSize = mapToPreview(screenWidth, screenHeight);
                    }
                    // The current overlay bitmap and the screen size go with the capture request;
                    // the result comes back through PhotoCaptureCallback.
                    CameraManager.getInstance().takePicture(currentBitmap, screenWidth, screenHeight, new PhotoCaptureCallback(this));
                }
                break;
            case R.id.change_mask_button:
                // Tapping the button has the same effect as a fling to the left: it moves to the
                // next overlay.
                switchPhoto(0);
                break;
            case R.id.back_image_view:
                finish();
                break;
            case R.id.customer_camera_guide_view:
                // The first tap swaps the guide image to its second page; the second tap hides the
                // guide, shows the shutter and stores the flag so initViews skips the guide from
                // then on.
                if (guideShown) {
                    customerGuideView.setVisibility(View.GONE);
                    takePhotoButton.setVisibility(View.VISIBLE);
                    PreferenceUtils.putBoolean(context, "customer_camera_guide", true);
                } else {
                    guideShown = true;
                    customerGuideView.setImageResource(R.drawable.customer_camera_guide_page_switch);
                }
            default:
                break;
        }
    }

    protected static class PhotoCaptureCallback implements CameraManager.PhotoCallback {

        protected WeakReference<CameraActivity> activityRef;

        public PhotoCaptureCallback(CameraActivity activity) {
            activityRef = new WeakReference<CameraActivity>(activity);
        }

        @Override
        public void onPhotoSaved(String path) {
            try {
                CameraActivity activity = activityRef.get();
                if (activity != null) {
                    // The theme name is the overlay file name without ".png", so "spring.png"
                    // gives "spring". The preview screen passes it back so findPhotoIndex can
                    // reselect that overlay.
                    String themeName = activity.photoFiles.get(activity.currentIndex).getName().replace(".png", "");
                    Intent intent = new Intent(activity.context, CameraPreviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("data", path);
                    bundle.putString("theme_name", themeName);
                    bundle.putInt("type", activity.type);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    // Finishing here keeps the camera screen out of the back stack; retaking from
                    // the preview starts a new CameraActivity.
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPhotoFailed(String path) {

        }
    }

    /**
     * Scales a screen point by picture size over screen size, with the picture's x and y swapped,
     * and uses a ratio of 1 when no picture size is known. Example: on a 1080x1920 screen with a
     * 4000x3000 picture, the point (1080, 1920) maps to about (3000, 4000).
     */
    private Point mapToPreview(int x, int y) {
        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;
        Point previewSize = CameraManager.getInstance().getPictureSize();
        int previewWidth = null == previewSize ? this.screenWidth : previewSize.y;
        int previewHeight = null == previewSize ? this.screenHeight : previewSize.x;

        return new Point((int) ((previewWidth / (float) screenWidth) * x), (int) ((previewHeight / (float) screenHeight)
                * y));
    }

    private RectF createCenterRect() {
        int screenWidth = this.screenWidth;
        int screenHeight = this.screenHeight;
        // The center rect spans the whole screen.
        return new RectF(0, 0, screenWidth, screenHeight);
    }

    /**
     * Returns the index of the last regular file whose name starts with photoName followed by a
     * dot, or 0 when nothing matches or the input is empty. The dot keeps "sea" from matching
     * "seaside.png".
     */
    private int findPhotoIndex(String photoName) {
        int currentIndex = 0;
        if (!TextUtils.isEmpty(photoName) && photoFiles != null && photoFiles.size() > 0) {
            for (int i = 0; i < photoFiles.size(); i++) {
                File f = photoFiles.get(i);
                if (f.isFile() && f.getName().startsWith(photoName + ".")) {
                    currentIndex = i;
                }
            }
        }
        return currentIndex;
    }

}
