/*
 * Runs the camera scanning screen. A SurfaceView preview feeds CaptureActivityHandler, and each
 * non-empty decoded code is routed by the caller's type and status in one of four ways: back to
 * the caller as a result, to a stock lookup by bar code, to pick-up handling, or to a coupon
 * lookup. onCreate initialises CameraManager; onResume, after a 100 ms delay, measures the
 * viewfinder, opens the camera once a surface exists and prepares the beep; onPause stops the
 * handler and closes the driver. Server replies arrive in onReceiveHttpResponseEvent, keyed by
 * action, and continue the flows started by the request helpers. A manual-entry dialog routes
 * typed codes of at least four characters in much the same way.
 */
package com.brivinex.eke.activity.controller;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.StockActionHelper;
import com.brivinex.eke.activity.common.util.UrlUtils;
import com.brivinex.eke.activity.common.util.ViewAnimationHelper;
import com.brivinex.eke.activity.controller.business.PickUpGoodsControlActivity;
import com.brivinex.eke.activity.controller.goods.GoodsDetailFragment;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SalesCouponVo;
import com.brivinex.eke.activity.zxing.camera.CameraFlashUtils;
import com.brivinex.eke.activity.zxing.camera.CameraManager;
import com.brivinex.eke.activity.zxing.decoding.CaptureActivityHandler;
import com.brivinex.eke.activity.zxing.decoding.InactivityTimer;
import com.brivinex.eke.activity.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZxingCaptureActivity extends ZxingCaptureBaseActivity<GuideAppLike> {
    /**
     * Passed to Vibrator.vibrate(long), so it is in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Given to MediaPlayer.setVolume for both channels, on its 0.0 to 1.0 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;

    private SurfaceView previewView;
    private View viewfinderContainer;
    private ViewfinderView viewfinderView;

    private Button inputStockIdButton;
    private TextView scanPromptText;
    private RelativeLayout scanLayout, othersScanMenu;
    private Button flashLightButton;


    /**
     * Created in initCamera only while null and cleared in onPause after quitSynchronously. Every
     * restart_preview send checks it for null, so those sends do nothing while paused or when the
     * camera failed to open.
     */
    private CaptureActivityHandler handler;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. It lets onResume open the camera at
     * once on a surface that survived the pause, instead of waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * Both fields are reset to null on every resume before they can reach a new
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * Cleared on resume when the ringer is not in normal mode; it gates both creating the player
     * and playing the beep.
     */
    private boolean playBeep;
    private boolean shouldVibrate;

    // 调用方传入的扫码类型，7 为优惠券，4 为提货码
    private int type = 0;
    /**
     * Second option from the caller. In the default branch 0 means "look the code up as stock" and
     * any other value means "return the code". With type 4, the value 2 means "return the pick-up
     * code".
     */
    private int status;
    /**
     * Last decoded text. The failure dialog shows it as its content, and goToScanResultPage
     * forwards it.
     */
    private String scanResult;
    private LinearLayout couponLayout, pickUpCodeLayout, couponAndPickUpLayout;
    private TextView scanHintText, inputPromptText;
    /**
     * Measured once, on the first resume, and reused on later resumes.
     */
    private Rect viewfinderRect;
    /**
     * Shown only by queryCouponByBarCode. It is dismissed and nulled by the pick-up and coupon
     * replies and by onStop.
     */
    private MaterialDialog progressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("type")) {
                this.type = intent.getExtras().getInt("type");
            }
        }

        if (intent != null && intent.getExtras() != null) {
            if (intent.getExtras().containsKey("status")) {
                this.status = intent.getExtras().getInt("status");
            }
        }

    }

    @Override
    protected void initViews() {
        scanLayout = (RelativeLayout) findViewById(R.id.scan_relative_layout);
        previewView = (SurfaceView) findViewById(R.id.preview_view);
        viewfinderContainer = findViewById(R.id.viewfinder_container_view);
        scanPromptText = (TextView) findViewById(R.id.scan_txt_prompt);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        inputStockIdButton = (Button) findViewById(R.id.input_stockid_btn);
        flashLightButton = (Button) findViewById(R.id.flash_light_btn);
        flashLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlashLight();
            }
        });
        
        othersScanMenu = (RelativeLayout) findViewById(R.id.others_scan_menu_rl);
        couponLayout = (LinearLayout) findViewById(R.id.scan_coupon_ll);
        pickUpCodeLayout = (LinearLayout) findViewById(R.id.scan_pick_up_code_ll);
        couponAndPickUpLayout = (LinearLayout) findViewById(R.id.coupon_and_pickup_code_ll);


        scanHintText = (TextView) findViewById(R.id.scan_hint_txt_prompt);
        inputPromptText = (TextView) findViewById(R.id.input_txt_prompt);

        // Both tabs use this activity as their listener, so taps arrive in onClick below, which
        // switches type.
        couponLayout.setOnClickListener(this);
        pickUpCodeLayout.setOnClickListener(this);
        inputPromptText.setOnClickListener(inputClickListener);
        inputStockIdButton.setOnClickListener(inputClickListener);

        // Only types 7 and 4 preselect a tab and fill the hint; any other type leaves both tabs
        // unselected and the hint text unchanged.
        if (this.type == 7) {
            couponLayout.setSelected(true);
            pickUpCodeLayout.setSelected(false);
            String string = String.format(getString(R.string.sale_scan_hint), getString(R.string.coupon_code));
            scanHintText.setText(string);
        } else if (this.type == 4) {
            pickUpCodeLayout.setSelected(true);
            couponLayout.setSelected(false);
            String string = String.format(getString(R.string.sale_scan_hint), getString(R.string.pickup_code));
            scanHintText.setText(string);
        }

        // The set is cleared before refilling, so codes from an earlier call cannot linger.
        // updateHintViews and goToScanResultPage both read these codes.
        enabledFunctions.clear();
        PrivilegeHelper.applyPrivilegeCodes(PrivilegeHelper.getPrivilegeMenus(mContext), this.enabledFunctions);

    }

    @Override
    protected void updateHintViews() {
        // Types other than 1 and 3 keep the top hint and the input button as they are.
        if (type == 1) {
            topHintText.setText(getString(R.string.search_stock_by_shape));
        } else if (type == 3) {
            inputStockIdButton.setVisibility(View.GONE);
            topHintText.setText(getResources().getString(
                    R.string.scan_code_hint));
        }

        // Status 1, 2 and 3 pick specific prompts; any other status, including 0, keeps the
        // generic scan text.
        int scanId = R.string.scan_text;
        if (1 == status) {
            scanId = R.string.scan_express_code_text;
        } else if (2 == status) {
            scanId = R.string.scan_take_goods_text;
        } else if (3 == status) {
            scanId = R.string.scan_bar_hint;
        }
        scanPromptText.setText(scanId);

        // The coupon/pick-up tab bar appears only in types 7 and 4, and only when both write-off
        // privileges are present. Otherwise the generic menu is shown.
        if (type == 7 || type == 4) {
            if (enabledFunctions.contains("p_new_coupon_write_off") && enabledFunctions.contains("p_new_order_write_off")) {
                couponAndPickUpLayout.setVisibility(View.VISIBLE);
                scanHintText.setVisibility(View.VISIBLE);
                othersScanMenu.setVisibility(View.GONE);
            } else {
                couponAndPickUpLayout.setVisibility(View.GONE);
                othersScanMenu.setVisibility(View.VISIBLE);
            }
        } else {
            couponAndPickUpLayout.setVisibility(View.GONE);
            scanHintText.setVisibility(View.GONE);
            othersScanMenu.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // CameraManager must be initialised before CameraManager.get() is used by onResume,
        // onPause or toggleFlashLight.
        CameraManager.init(getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }
    
    /**
     * Holds the camera taken when the flash was turned on, so the same instance is used to turn it
     * off.
     */
    private Camera camera = null;
    private boolean isFlashOn = false;
    /**
     * Flips isFlashOn and relabels the button with the action the next tap will perform. The
     * camera is fetched from CameraManager only when turning the flash on.
     */
    private void toggleFlashLight(){
        if(isFlashOn){
            CameraFlashUtils.closeFlashLight(camera);
            isFlashOn = false;
            flashLightButton.setText(getString(R.string.open_camera_light));
        }else{
            camera = CameraManager.get().camera;
            CameraFlashUtils.openFlashLight(camera);
            isFlashOn = true;
            flashLightButton.setText(getString(R.string.close_camera_light));
        }
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code alone, whatever the request code. The product_discount extra is
        // passed to this screen's caller under the same code 32717, and the screen closes.
        if (resultCode == 32717) {
            if (data != null) {
                String product_discount = data.getExtras().getString("product_discount");
                Intent intent = new Intent();
                intent.putExtra("product_discount", product_discount);
                ZxingCaptureActivity.this.setResult(32717, intent);
                ZxingCaptureActivity.this.finish();
            }
        }
        // 12233 is the request code used when the goods detail screen is opened from the stock
        // reply. The screen finishes whenever data is present, but the entity is passed back only
        // on RESULT_OK with a data extra.
        if (requestCode == 12233 && data != null) {
            if (resultCode == RESULT_OK && data.hasExtra("data")) {
                ProductSkuListPack entity = (ProductSkuListPack) data.getSerializableExtra("data");

                Intent intent = new Intent();
                // The type passed back is this screen's own type, added only when the returned
                // data carries a type key.
                if (data.getExtras().containsKey("type")) {
                    intent.putExtra("type", this.type);
                }
                intent.putExtra("data", entity);
                this.setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * 按条形码查询库存
     */
    private void requestStockByShapeCode(String sharpCode) {
        SalesBean entity = CommonUtils.getSalesBean(mContext);
        Map<String, String> params = new HashMap<String, String>();
        params.put("storeId", String.valueOf(entity.getStore().getId()));
        params.put("sharpCode", sharpCode);
        params.put("token", mApp.getLoginBean().getToken());
        sendHttpRequest(params, GoodsHttpAction.GET_STOCK_BY_SHAPE_CODE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The setup is posted through the viewfinder view with a 100 ms delay, so the container's
        // bounds are read after layout rather than during onResume itself.
        viewfinderView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewfinderRect == null) {
                    viewfinderRect = new Rect();
                    viewfinderContainer.getGlobalVisibleRect(viewfinderRect);
                    // getGlobalVisibleRect returns screen coordinates, which include the status
                    // bar. Subtracting its height gives window coordinates: a top at 300 px with a
                    // 72 px bar becomes 228.
                    viewfinderRect.top -= getStatusBarHeight();
                    viewfinderRect.bottom -= getStatusBarHeight();
                }
                viewfinderView.setViewFinderRect(viewfinderRect);

                SurfaceHolder surfaceHolder = previewView.getHolder();
                // With a surface already present the camera opens now. Otherwise surfaceCallback
                // opens it when the surface is created.
                if (hasSurface) {
                    initCamera(surfaceHolder);
                } else {
                    surfaceHolder.addCallback(surfaceCallback);
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
                ViewAnimationHelper.fadeIn(scanLayout);
                decodeFormats = null;
                characterSet = null;

                playBeep = true;
                AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Silent and vibrate ringer modes both turn the beep off. Vibration is still
                // enabled below.
                if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    playBeep = false;
                }
                // Builds the player only once, and only when playBeep is true.
                initBeepPlayer();
                shouldVibrate = true;
            }
        }, 100l);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The decode thread is stopped before the handler reference is dropped. A null handler
            // makes initCamera build a fresh one on the next resume.
            handler.quitSynchronously();

            handler = null;
        }
        // Releases the camera every time the screen pauses; onResume reopens it.
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // The inactivity timer is shut down before the base class tears down the activity.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        // Resets the inactivity timer and gives the beep and vibration feedback before the result
        // is routed.
        inactivityTimer.onActivity();
        playBeepAndVibrate();

        scanResult = result.getText();
        // Empty text shows a toast and then falls through to the failure dialog at the end.
        if (!scanResult.equals("")) {
            if (type == 3) {
                // A link is searched for a qrCode parameter. A plain text code is returned to the
                // caller as it is.
                if (UrlUtils.isHttpUrl(scanResult)) {
                    // 从链接参数中取出 qrCode 的值
                    String[] strs = scanResult.split("&");
                    for (String str : strs) {
                        String[] urls = str.split("=");
                        for (String url : urls) {
                            if (url.equals("qrCode")) {
                                if (urls.length > 1) {
                                    Intent intent = new Intent();
                                    intent.putExtra("data", urls[1]);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", scanResult);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }

            } else if (type == 4) {
                // In pick-up mode, status 2 returns the code to the caller. Any other status goes
                // on to the pick-up or coupon screens.
                if (status == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("data", scanResult);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                goToScanResultPage();
                return;
            } else if (type == 7) {
                goToScanResultPage();
                return;
            } else {
                // In every type other than 3, 4 and 7, status 0 looks the code up as stock. Any
                // other status returns the raw text.
                if (status == 0) {
                    requestStockByShapeCode(scanResult);
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", scanResult);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
            }

        } else {
            Toast.makeText(this, "扫码识别失败!", Toast.LENGTH_SHORT).show();
        }
        // Reached only for empty text, or for a type 3 link that gave no qrCode value.
        showScanFailDialog("扫码失败，请检查是否为正确的条码，并再次扫描");
    }

    /**
     * When both write-off privileges are present, type 4 opens the pick-up screen and type 7
     * queries the coupon. Without both privileges every code, even in type 7, goes to the pick-up
     * screen with the scanned text.
     */
    private void goToScanResultPage() {
        if (enabledFunctions.contains("p_new_coupon_write_off") && enabledFunctions.contains("p_new_order_write_off")) {
            if (type == 4) {
                Intent intent = new Intent(mContext, PickUpGoodsControlActivity.class);
                intent.putExtra("data", scanResult);
                startActivity(intent);
                finish();
            } else {
                queryCouponByBarCode(scanResult);
            }
        } else {
            Intent intent = new Intent(mContext, PickUpGoodsControlActivity.class);
            intent.putExtra("data", scanResult);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows the message as the title and the last scanned text as the body. The dialog cannot be
     * cancelled; confirming restarts the preview through the handler, if one exists, so scanning
     * resumes.
     */
    private void showScanFailDialog(String message) {
        new MaterialDialog.Builder(mContext)
                .title(message)
                .backgroundColor(Color.WHITE)
                .content(scanResult)
                .positiveColorRes(R.color.dominant_color)
                .positiveText(R.string.confirm)
                .negativeColorRes(R.color.grey_text)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (handler != null) {
                            handler.obtainMessage(R.id.restart_preview).sendToTarget();
                        }
                    }
                })
                .build()
                .show();
    }

    /**
     * If openDriver throws an IOException or a RuntimeException, the method returns without
     * creating a handler, so no decoding runs until a later resume succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept, so a second surface callback does not start a second decode
        // loop.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null while paused or when the camera failed to open.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    /**
     * Loads the raw beep resource into a prepared MediaPlayer on the music stream. The hardware
     * volume keys are pointed at that stream as well. On an IOException the player is dropped, so
     * playBeepAndVibrate skips the sound.
     */
    private void initBeepPlayer() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                        file.getLength());
                // The descriptor is closed once setDataSource has its offset and length.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        // Plays only when beeping is on and the player was prepared.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (shouldVibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Rewinds after each play so the next start() plays the beep again from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The flag check stops a second surfaceCreated from opening the driver twice.
            if (!hasSurface) {
                hasSurface = true;
                initCamera(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the flag makes the next onResume wait for surfaceCreated again.
            hasSurface = false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view: {
                finish();
                break;
            }
            case R.id.scan_coupon_ll: {
                // Switching tabs changes type, which decides how the next decoded code is routed.
                // The preview is restarted so decoding goes on under the new type.
                type = 7;
                couponLayout.setSelected(true);
                pickUpCodeLayout.setSelected(false);
                String string = String.format(getString(R.string.sale_scan_hint), getString(R.string.coupon_code));
                scanHintText.setText(string);
                if (handler != null) {
                    handler.obtainMessage(R.id.restart_preview).sendToTarget();
                }
                break;
            }
            case R.id.scan_pick_up_code_ll: {
                type = 4;
                pickUpCodeLayout.setSelected(true);
                couponLayout.setSelected(false);
                String string = String.format(getString(R.string.sale_scan_hint), getString(R.string.pickup_code));
                scanHintText.setText(string);
                if (handler != null) {
                    handler.obtainMessage(R.id.restart_preview).sendToTarget();
                }
                break;
            }
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // One-element holder for the parsed SKU pack, filled only in the REQUEST_SKU_LIST branch.
        final ProductSkuListPack[] skuListPack = {null};
        // The base class gets the event first. This method acts only when the base returns false,
        // and it reports every event as handled.
        if(!super.onReceiveHttpResponseEvent(event)){
            if (GoodsHttpAction.GET_STOCK_BY_SHAPE_CODE.equals(event.actionEnum)) {
                // A failure and a non-zero status both give the same toast and restart the preview
                // so the user can scan again.
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(this, R.string.no_this_product);
                    if (handler != null) {
                        handler.obtainMessage(R.id.restart_preview).sendToTarget();
                    }
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    ToastUtils.showToast(this, R.string.no_this_product);
                    if (handler != null) {
                        handler.obtainMessage(R.id.restart_preview).sendToTarget();
                    }
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // A successful reply with an empty body, or one without a stockId, shows the
                    // failure dialog instead of navigating.
                    if (event.obj == null || TextUtils.isEmpty((String) event.obj)) {
                        showScanFailDialog(getString(R.string.no_this_product));
                    } else {
                        JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                        if (jsonObject != null) {
                            final Long stockId = jsonObject.getLong("stockId");
                            final Long skuId = jsonObject.getLong("stockSkuId");
                            if (stockId != null) {
                                // Types 6, 5 and 8 keep the ids and fetch the SKU list; the reply
                                // is handled in the REQUEST_SKU_LIST branch. A missing stockSkuId
                                // is stored as 0. Every other type opens the goods detail screen.
                                if (6 == type
                                        || 5 == type ||
                                        8 == type) {
                                    this.stockId = stockId;
                                    this.skuId = skuId != null ? skuId : 0L;
                                    requestSkuList(stockId);
                                } else {
                                    Intent intent = new Intent(mContext, GoodsActivity.class);
                                    intent.putExtra("name", GoodsDetailFragment.class.getSimpleName());
                                    intent.putExtra("stockId", stockId);
                                    if (skuId != null) {
                                        intent.putExtra("skuId", skuId);
                                    }
                                    intent.putExtra("type", type);
                                    // Started with request code 12233, which onActivityResult
                                    // checks.
                                    startActivityForResult(intent, 12233);
                                    finish();
                                }
                            } else {
                                showScanFailDialog(getString(R.string.no_this_product));
                            }
                        }
                    }

                }
            } else if (OrderHttpAction.PICK_UP_ORDER.equals(event.actionEnum)) {
                // The progress dialog is dismissed first, whatever the outcome.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(mContext.getApplicationContext(), R.string.network_error);
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject errorObj = JSONObject.parseObject((String) event.obj);
                    // A non-zero reply shows its errmsg in the failure dialog only when the key
                    // exists; otherwise nothing is shown.
                    if (errorObj != null && errorObj.containsKey("errmsg")) {
                        String errmsg = errorObj.getString("errmsg");
                        showScanFailDialog(errmsg);
                    }
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject dataObject = JSONObject.parseObject((String) event.obj);
                    // On success, the order detail screen opens only when customerOrderId is
                    // present, and this screen closes.
                    if (dataObject != null && dataObject.containsKey("customerOrderId")) {
                        ToastUtils.showToast(mContext.getApplicationContext(), R.string.pick_up_goods_success);
                        String orderId = dataObject.getString("customerOrderId");
                        Intent intent = new Intent(mContext, OrderDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id_key", orderId);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        finish();
                    }
                }
            } else if (GoodsHttpAction.REQUEST_SKU_LIST.equals(event.actionEnum)) {
                // Only a successful reply with a stockVo object is acted on. Failures are left to
                // the base class or ignored.
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (event.obj != null) {
                        JSONObject jsonObject = JSONObject.parseObject((String) event.obj);
                        if (jsonObject != null && jsonObject.containsKey("stockVo")) {
                            skuListPack[0] = JSONObject.parseObject(jsonObject.getString("stockVo"), ProductSkuListPack.class);
                        }
                    }
                    if (skuListPack[0] != null) {
                        // Type 8 returns the whole SKU pack to the caller. Other types hand it,
                        // with the stockId and skuId stored from the stock reply, to
                        // StockActionHelper.handleSkuList.
                        if (8 == type) {
                            Intent intent = new Intent();
                            intent.putExtra("data", skuListPack[0]);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            StockActionHelper.handleSkuList(mContext, type, this, skuId, stockId, mDaoSession, skuListPack[0]);
                        }
                    }
                }
            } else if (OrderHttpAction.GET_COUPON_BY_BAR_CODE.equals(event.actionEnum)) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A network failure only shows a toast. A non-zero status shows errmsg as a toast
                // and in the dialog, or falls back to the generic failure text.
                if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(mContext.getApplicationContext(), R.string.network_error);
                } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject errorObj = JSONObject.parseObject((String) event.obj);
                    if (errorObj != null && errorObj.containsKey("errmsg")) {
                        String errmsg = errorObj.getString("errmsg");
                        ToastUtils.showToast(mContext.getApplicationContext(), errmsg);
                        showScanFailDialog(errmsg);
                    } else {
                        showScanFailDialog("扫码失败，请检查是否为正确的条码，并再次扫描");
                    }
                } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject dataObject = JSONObject.parseObject((String) event.obj);
                    // On success, the coupon in customerCouponVo is parsed and passed to the
                    // confirm-verify screen, and this screen closes. Without that key nothing
                    // happens.
                    if (dataObject != null && dataObject.containsKey("customerCouponVo")) {
                        Bundle bundle = new Bundle();
                        SalesCouponVo coupon = JSON.parseObject(dataObject.getString("customerCouponVo"), SalesCouponVo.class);
                        bundle.putSerializable("data", coupon);
                        Intent intent = new Intent(mContext, ConfirmVerifyCouponActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here keeps a loading dialog from staying attached after the screen stops.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Looks up the platform status_bar_height dimension and returns 0 when it is not found.
     * onResume then subtracts nothing.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Set in the stock reply for types 5, 6 and 8, and read in the SKU list reply.
     */
    private long stockId;//库存id

    private long skuId;// 商品SKUid

    /**
     * The reply is handled in the REQUEST_SKU_LIST branch of onReceiveHttpResponseEvent.
     */
    private void requestSkuList(long stockId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("stockId", String.valueOf(stockId));
        params.put("token", mApp.getLoginBean().getToken());
        sendHttpRequest(params, GoodsHttpAction.REQUEST_SKU_LIST);
    }
    
    /**
     * Privilege codes filled in initViews. Only the two write-off codes are checked here, and both
     * must be present for the tab bar and for coupon lookup after a scan.
     */
    private Set<String> enabledFunctions = new HashSet<>();

    /**
     * Shows an indeterminate loading dialog before sending. The GET_COUPON_BY_BAR_CODE reply or
     * onStop dismisses it.
     */
    private void queryCouponByBarCode(String barCode) {
        progressDialog = new MaterialDialog.Builder(mContext)
                .content(R.string.loading_data)
                .progress(true, 0).progressIndeterminateStyle(false).build();
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("token", mApp.getToken());
        params.put("barCode", barCode);
        sendHttpRequest(params, OrderHttpAction.GET_COUPON_BY_BAR_CODE);
    }

    /**
     * Opens a centred entry dialog for typing a code instead of scanning it. Its confirm button
     * routes the text by type and status, much like handleDecode.
     */
    private View.OnClickListener inputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Dialog dialog = new Dialog(ZxingCaptureActivity.this, R.style.custom_dialog);
            View view = getLayoutInflater().inflate(R.layout.layout_input_dialog, null);
            dialog.setContentView(view);

            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog takes 90% of the display width: a 1080 px screen gives 972 px.
            lp.width = (int) (dialogWindow.getWindowManager().getDefaultDisplay().getWidth() * 0.9);
            lp.gravity = Gravity.CENTER;

            dialogWindow.setAttributes(lp);
            dialog.show();

            final EditText input = (EditText) view.findViewById(R.id.lb_dlg_message);
            TextView title = (TextView) view.findViewById(R.id.lb_dlg_title);
            title.setText(R.string.dialog_title_txt);
            Button checkInfo = (Button) view.findViewById(R.id.lb_dlg_btn_fst);
            checkInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = input.getText().toString().trim();
                    if (type == 7) {
                        // The value is trimmed first, so "  12 " becomes "12", and a length below
                        // 4 shows a prompt and keeps the dialog open. A typed coupon goes straight
                        // to the query, without the privilege check used for scans.
                        if (!TextUtils.isEmpty(value) && value.length() >= 4) {
                            queryCouponByBarCode(value);
                            dialog.dismiss();
                        } else {
                            ToastUtils.showToast(ZxingCaptureActivity.this, "请输入优惠券号");
                        }
                    } else if (type == 4) {
                        if (!TextUtils.isEmpty(value) && value.length() >= 4) {
                            // Status 2 returns the typed pick-up code to the caller. Otherwise the
                            // pick-up screen opens, with no privilege check.
                            if (status == 2) {
                                Intent intent = new Intent();
                                intent.putExtra("data", value);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Intent intent = new Intent(mContext, PickUpGoodsControlActivity.class);
                                intent.putExtra("data", value);
                                startActivity(intent);
                                finish();
                            }
                            dialog.dismiss();
                        } else {
                            ToastUtils.showToast(ZxingCaptureActivity.this, "请输入提货码");
                        }
                    } else {
                        if (!TextUtils.isEmpty(value) && value.length() >= 4) {
                            // Every other type returns the value when status is not 0, and looks
                            // it up as stock when status is 0. The dialog is dismissed in both
                            // cases.
                            if (status != 0) {
                                Intent intent = new Intent();
                                intent.putExtra("data", value);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                requestStockByShapeCode(value);
                            }
                            dialog.dismiss();
                        } else {
                            ToastUtils.showToast(ZxingCaptureActivity.this, getString(R.string.please_input_stockid));
                        }
                    }

                }
            });

            // Cancel only closes the dialog; scanning continues underneath.
            Button cancelInfo = (Button) view.findViewById(R.id.lb_dlg_btn_sec);
            cancelInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    };
}
