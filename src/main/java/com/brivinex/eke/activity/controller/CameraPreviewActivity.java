/*
 * Shows the captured photo named by the "data" extra. On confirm, it uploads the photo through
 * QiniuTokenApi while a loading dialog shows, then opens EasyWebViewActivity with an address built
 * from the theme name, the uploaded key and the sales id. Retake and back both start a fresh
 * CameraActivity with the theme name and close this screen. PhotoUploadCallback holds the activity
 * weakly and passes the finished address to the handler, which starts the web page and finishes.
 */
package com.brivinex.eke.activity.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class CameraPreviewActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "CameraPreviewActivity";
    private Context context;
    private ImageView previewImageView;
    private TextView retakeButton;
    private TextView okButton;
    private TextView titleTextView;
    private ImageView backButton;
    private String photoPath;
    private String themeName;
    private int type;
    private final static int MSG_OPEN_WEB = 0;
    private MaterialDialog loadingDialog;
    /**
     * The placeholders are filled in order with the base address, the path, the theme name, the
     * uploaded photo key and the sales id.
     */
    private String salesUrlFormat = "%s%s?theme=%s&photo=%s&salesId=%s";
    /**
     * Created during construction on the UI thread, so its messages run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_OPEN_WEB:
                    // The flag is stored before the web page opens.
                    PreferenceUtils.putBoolean(context, "create_sales_page", true);
                    Intent intent = new Intent(context, EasyWebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", (String) msg.obj);
                    bundle.putInt("type", type);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This call has to come before setContentView, or requesting the feature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preview_camera);
        // Runs before setupViews, which needs photoPath; extras that are missing leave the fields
        // null or 0.
        readIntent();
        initViews();
        setupViews();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
            this.photoPath = intent.getExtras().getString("data");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("theme_name")) {
            this.themeName = intent.getExtras().getString("theme_name");
        }
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("type")) {
            this.type = intent.getExtras().getInt("type");
        }
    }

    private void initViews() {
        retakeButton = (TextView) findViewById(R.id.re_take_photo_button);
        okButton = (TextView) findViewById(R.id.ok_button);
        titleTextView = (TextView) findViewById(R.id.title_text_view);
        previewImageView = (ImageView) findViewById(R.id.preview_image_view);
        backButton = (ImageView) findViewById(R.id.back_image_view);
    }

    private void setupViews() {
        titleTextView.setText(R.string.personal_page);
        retakeButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Wrapping with the FILE scheme turns the local path into a file URI that ImageLoader can
        // load.
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(photoPath), previewImageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it does not outlive its window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Only theme_name is passed, so CameraActivity reselects the same overlay when it starts.
     */
    private void returnToCamera() {
        Intent intent = new Intent(context, CameraActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("theme_name", themeName);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    protected static class PhotoUploadCallback implements com.fennonix.lib.manager.common.upload.UploadCallback {

        protected WeakReference<CameraPreviewActivity> activityRef;

        public PhotoUploadCallback(CameraPreviewActivity activity) {
            activityRef = new WeakReference<CameraPreviewActivity>(activity);
        }

        @Override
        public void onUploadStart(String bucketName, String key) {
            CameraPreviewActivity activity = activityRef.get();
            // The loading dialog is hidden as soon as the upload starts, not when it ends.
            if (activity != null && activity.loadingDialog != null) {
                activity.loadingDialog.dismiss();
            }
        }

        @Override
        public void onFailure(String bucketName, String key, String error) {
            CameraPreviewActivity activity = activityRef.get();
            if (activity != null) {
                // On failure the user stays on this screen and can tap confirm again.
                ToastUtils.showToast(activity, R.string.upload_image_fail);
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                }
            }
        }

        @Override
        public void onProgress(String bucketName, String key, int percent) {

        }

        @Override
        public void onSuccess(String bucketName, String key, String fullUrl) {
            LogUtils.info(TAG, "UploadCallback->onSuccess, key : " + key);
            CameraPreviewActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.dismiss();
                }
                // The web page is started through the handler, so it happens on the UI thread.
                Message msg = activity.handler.obtainMessage(MSG_OPEN_WEB);
                // The key returned by the upload becomes the photo parameter of the page address.
                msg.obj = String.format(activity.salesUrlFormat, "https://mall.example", "/sales/salesProfile.htm", activity.themeName, key, CommonUtils.getSalesId(activity.context));
                activity.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_take_photo_button:
                returnToCamera();
                break;
            case R.id.ok_button:
                // The dialog is built once and reused for repeated confirm taps.
                if (loadingDialog == null) {
                    loadingDialog = new MaterialDialog.Builder(context)
                            .title(R.string.waiting_hint)
                            .content(R.string.app_loading)
                            .progress(true, 0)
                            .progressIndeterminateStyle(false)
                            .build();
                }
                loadingDialog.show();
                // The application context goes to the upload, and the callback holds this activity
                // only weakly, so a pending upload does not keep the screen alive.
                new QiniuTokenApi().uploadFile(context.getApplicationContext(), 0, new File(photoPath),
                        new PhotoUploadCallback(this),"camera");
                break;
            case R.id.back_image_view:
                returnToCamera();
                break;
            default:
                break;
        }
    }
}
