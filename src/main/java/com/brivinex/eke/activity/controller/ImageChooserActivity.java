/*
 * Lets the user choose gallery images grouped into buckets, or take a new photo, and returns the
 * choice to the calling activity through setResult. initView reads the launch extras: the limit,
 * the single or multi mode, the return type and any items chosen earlier. onResume checks the
 * storage permission, then starts LoadImagesTask once. The task reads images and buckets from
 * ImageCache off the main thread and marks the items chosen earlier. It then posts message 1 to
 * the handler, which binds the grid adapter. The adapter's listener keeps previewItems, the bottom
 * strip and the counters in step, and finishWithResult or the camera path ends the screen.
 */
package com.brivinex.eke.activity.controller;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivinex.eke.activity.adapter.ImageChooserAdapter;
import com.brivinex.eke.activity.adapter.ImagePreviewAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.ImageCache;
import com.brivinex.eke.activity.common.util.PermissionHelper;
import com.brivinex.eke.activity.model.vo.ImageBucket;
import com.brivinex.eke.activity.model.vo.ImageItem;
import com.brivinex.eke.activity.view.widget.BucketListDialog;
import com.brivinex.eke.activity.view.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.fennonix.lib.manager.activity.BaseTitleActivity;
import com.fennonix.lib.manager.app.AppConstants;
import com.fennonix.lib.manager.storage.StorageUtils;
import com.fennonix.lib.manager.common.utils.CameraUtils;
import com.fennonix.lib.manager.common.utils.FileUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 相册选择
 */

public class ImageChooserActivity extends BaseTitleActivity<GuideAppLike> implements BucketListDialog.BucketSelectedListener {
    private final int initialMode = 1;
    /**
     * 切换图片分类
     */
    private LinkedHashMap<String, ImageBucket> bucketMap;

    /**
     * Bundle key under which cameraImagePath outlives the activity being recreated while the
     * camera app is in front.
     */
    public static final String IMAGE_FILE_PATH = "camera_image_file_path";
    /**
     * Set in openCamera before the capture starts, restored in onCreate and read in
     * onActivityResult to build the new photo's item.
     */
    protected String cameraImagePath;  // 临时变量

    /**
     * 已选择的图片
     */
    protected List<ImageItem> previewItems = new ArrayList<>();
    /**
     * Grid data for the whole gallery, refilled by the load task; onResume also uses its emptiness
     * as the "not loaded yet" test.
     */
    private List<ImageItem> allImages = new ArrayList<>();// 该集合会不断重用
    /**
     * 图片预览列表
     */
    private GridView gridView;
    protected ImageChooserAdapter pickerAdapter;

    /**
     * -1 means no limit was passed, which also hides the next-step button; initView lowers it by
     * one for each earlier item that has no id.
     */
    protected int maxCount = -1;// 最大选择数
    /**
     * A map to hold the image IDs selected in the previous run,
     */
    private Map<String, Boolean> selectedIds;

    /**
     * Items from the gallery whose ids are in selectedIds, built in the load task; it stays null
     * when nothing was passed in.
     */
    private List<ImageItem> selectedItems;

    private boolean multiChoice = false;

    private Activity activity;
    /**
     * 返回数据的类型
     */
    private int dataType = 0;
    /**
     * Bucket last picked in the dialog, handed back to the dialog so it highlights the same entry
     * next time.
     */
    private int bucketIndex = 0;
    /**
     * 底部已选图片预览列表
     */
    private RecyclerView previewRecyclerView;
    private RecyclerView.Adapter previewAdapter;
    private LinearLayoutManager previewLayoutManager;

    /**
     * 加载loading
     */
    private LoadingDialog loadingDialog;
    /**
     * 预览工具
     */
    private TextView previewTextView;

    /**
     * Filled with the selected count and maxCount, e.g. 2 of 9 gives "下一步 (2/9)".
     */
    protected String nextStepFormat = "下一步 (%s/%s)";

    /**
     * handler message notifications
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // 0 means multi-select and 1 means single, e.g. multiChoice false with
                    // maxCount 9 gives 0, while maxCount -1 gives 1.
                    int singleMode = multiChoice || maxCount > 1 ? 0 : 1;
                    if (pickerAdapter == null) {
                        pickerAdapter = new ImageChooserAdapter(mContext, allImages, singleMode, mImageLoader);
                    }
                    pickerAdapter.setSelectedItems(selectedItems);
                    pickerAdapter.setListener(adapterListener);

                    // Without a limit the adapter gets no selection cap.
                    if (maxCount != -1) {
                        pickerAdapter.setSelectionLimit(maxCount);
                    }

                    // Pauses image loading while the grid flings so scrolling stays smooth.
                    gridView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, true));
                    gridView.setAdapter(pickerAdapter);
                    pickerAdapter.notifyDataSetChanged();

                    rightTextView.setText(String.format(nextStepFormat, pickerAdapter.getSelectedItems().size(), maxCount));

                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * 底部图片选择预览列表
     * 选择/取消图片选择事件监听
     */
    private ImageChooserAdapter.ChooserListener adapterListener = new ImageChooserAdapter.ChooserListener() {

        @Override
        public void onSelectionChanged() {
            // Copies the adapter's selection into previewItems, the list the bottom
            // ImagePreviewAdapter was built with, then refreshes that strip and both counters.
            if (pickerAdapter.getSelectedItems() != null) {
                previewItems.clear();
                previewItems.addAll(pickerAdapter.getSelectedItems());
                previewTextView.setText(String.format(getString(R.string.preview_text_view_label), String.valueOf(previewItems.size())));
                rightTextView.setText(String.format(nextStepFormat, previewItems.size(), maxCount));
                previewAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLimitReached() {
            String tip = String.format(getString(R.string.max_image_size_hint), maxCount);
            ToastUtils.showToast(mContext, tip);
        }

        @Override
        public void onPictureClicked(String url, int position) {
            // Position 0 is the blank placeholder tile the loaders insert at the head of the list,
            // used as the camera button.
            if (position == 0) {
                // take a picture clicked
                if (!multiChoice) { // Single Mode
                    // In single mode the caller gets result code 1006 with no data and is left to
                    // handle the capture itself.
                    setResult(1006);
                    finish();
                } else { // Multi Mode
                    openCamera();
                }
            } else {
                // A tap on a tile with an empty url does nothing.
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent();
                    intent.putExtra("data", url);
                    // In this branch a single tapped picture is returned at
                    // once as a URL string in "data".
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    };


    /**
     * 取数据
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog may have been cleared by an earlier onPostExecute or by onDestroy, so it
            // is rebuilt on demand.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(mContext, getString(R.string.app_loading));
            }

            loadingDialog.show();
        }

        @Override
        protected Object doInBackground(Void... params) {
            return loadImages(params);
        }

        protected Object loadImages(Void... params) {

            // Runs on the worker thread; allImages is cleared and refilled in place rather than
            // replaced.
            List<ImageItem> folders = ImageCache.getInstance(mContext).getImages();
            allImages.clear();
            allImages.addAll(folders);

            boolean tip = allImages == null && allImages.size() == 0;
            if (tip) {
                allImages = new ArrayList<ImageItem>();
            } else if (allImages.size() == 0) {
                tip = true;
            } else {
                // A first item with an empty thumbnailPath counts as the placeholder already being
                // there; otherwise, and for an empty list, a blank item goes in at index 0.
                ImageItem firstImage = allImages.get(0);
                if (!TextUtils.isEmpty(firstImage.thumbnailPath)) {
                    tip = true;
                }
            }
            if (tip) {
                // add an empty image item
                ImageItem image = new ImageItem();
                allImages.add(0, image);
            }

            // Load Buckets Info
            bucketMap = ImageCache.getInstance(mContext).getBuckets();

            // With no earlier selection, selectedItems stays as it was and the adapter receives it
            // unchanged.
            if (allImages == null || selectedIds == null || selectedIds.size() <= 0) {
                return null;
            }

            // find and pick out the selected item
            selectedItems = new ArrayList<ImageItem>();
            for (ImageItem image : allImages) {
                // Matches by id only; status 1 marks the item as selected for the adapter, and
                // finishWithResult resets it to 0.
                if (selectedIds.get(image.id) != null) {
                    image.status = 1;
                    selectedItems.add(image);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result) {

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            // Hands grid binding to the handler's message 1 once the data is ready.
            handler.sendEmptyMessage(1);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        if (savedInstanceState != null) {
            // Restores the target path so onActivityResult can still find the photo after the
            // activity was killed while the camera ran.
            if (savedInstanceState.containsKey(IMAGE_FILE_PATH)) {
                cameraImagePath = savedInstanceState.getString(IMAGE_FILE_PATH);
            }
            savedInstanceState.clear();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Check permission before do the initialization work
        if (PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Loads only when the grid is empty, so coming back from the camera, a preview or the
            // settings screen does not reload.
            if (allImages.isEmpty()) {
                new LoadImagesTask().execute();
            }
        } else {
            // Show rationale.
            String rationale = getString(R.string.DENY_STORAGE_TIP) + System.getProperty("line.separator") + System.getProperty("line.separator") + getString(R.string.DENY_TIP);
            // Without the permission, nothing loads and a dialog pointing to the settings screen
            // is shown instead.
            PermissionHelper.showPermissionSettingsDialog(mContext, rationale);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!TextUtils.isEmpty(cameraImagePath)) {
            outState.putString(IMAGE_FILE_PATH, cameraImagePath);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_chooser_activity;
    }

    @Override
    protected void initView() {

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("type")) {
                // The "type" extra carries the maximum number of images.
                maxCount = intent.getIntExtra("type", -1);
            }
            if (intent.hasExtra("multi_choice")) {
                multiChoice = intent.getBooleanExtra("multi_choice", false);
            }
            if (intent.hasExtra("data_type")) {
                dataType = intent.getIntExtra("data_type", 0);
            }
            if (intent.hasExtra("data")) {
                // extract selected IDs from intent
                List<ImageItem> list = (List<ImageItem>) intent.getSerializableExtra("data");
                if (list != null && list.size() > 0) {
                    selectedIds = new HashMap<String, Boolean>();
                    for (ImageItem item : list) {
                        if (item.id != null) {
                            selectedIds.put(item.id, true);
                        } else {
                            // An earlier item without an id cannot be matched in the gallery, so
                            // it uses up one slot, e.g. type 9 with two such items leaves maxCount
                            // 7.
                            maxCount--;
                        }
                    }
                }

            }
        }
    }

    @Override
    protected void initData() {
        gridView = (GridView) findViewById(R.id.menu_grid_view);

        previewRecyclerView = (RecyclerView) findViewById(R.id.image_preview_recycler_view);
        previewTextView = (TextView) findViewById(R.id.preview_text_view);
    }

    /**
     * dir 0 shows the down arrow, any other value the up arrow, beside the title that opens the
     * bucket list.
     */
    private void updateTitleArrow(int dir) {
        Drawable drawable = null;
        if (dir == 0) {
            drawable = getResources().getDrawable(R.drawable.ic_arrow_drop_down_white);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_arrow_drop_up_white);
        }
        // setCompoundDrawables draws nothing unless bounds are set first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleTextView.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    protected void initListener() {
        backImageView.setOnClickListener(this);
        titleTextView.setText(getString(R.string.all_picture));
        updateTitleArrow(0);
        titleTextView.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.app_loading));

        // 未设置最大选择数时隐藏右边的按钮
        rightTextView.setOnClickListener(this);
        // Shows a zero count until the grid loads and the adapter reports a selection.
        rightTextView.setText(String.format(nextStepFormat, 0, maxCount));
        if (maxCount == -1) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
        }

        previewRecyclerView.setHasFixedSize(true);
        previewLayoutManager = new LinearLayoutManager(this);
        previewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        previewRecyclerView.setLayoutManager(previewLayoutManager);
        // The preview adapter is given previewItems itself, so later clear and addAll calls on
        // that list are what it shows.
        previewAdapter = new ImagePreviewAdapter(mContext, mImageLoader, previewItems);
        previewRecyclerView.setAdapter(previewAdapter);
        previewTextView.setText(String.format(getString(R.string.preview_text_view_label), String.valueOf(previewItems.size())));
        previewTextView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * select and set the results to return
     *
     * @param keyMode 0-通过确定按钮返回的选择 其他-取消选择
     */
    private void finishWithResult(int keyMode) {

        // keyMode 0 is the confirm path; any other value cancels.
        if (keyMode == 0) {
            if (dataType == 0) {
                List<ImageItem> list = pickerAdapter.getSelectedItems();
                if (list != null && list.size() > 0) {
                    for (ImageItem item : list) {
                        // Clears the status 1 marker set during loading before the items are sent
                        // back.
                        item.status = 0;
                    }

                    Intent intent = new Intent();
                    // On confirm with data type 0, the adapter's selected list goes back under
                    // "data"; an empty or null selection becomes RESULT_CANCELED.
                    intent.putExtra("data", (Serializable) list);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_CANCELED);
                }
            } else {

                List<ImageItem> list = pickerAdapter.getSelectedItems();
                if (list != null && list.size() > 0) {
                    for (ImageItem item : list) {
                        item.status = 0;
                    }

                } else {
                    setResult(RESULT_CANCELED);
                }
            }
        } else {

            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // The back key is handled as a cancel, so the caller always gets RESULT_CANCELED from it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult(1);
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public void onBucketSelected(ImageBucket bucket, int index) {
        updateTitleArrow(0);
        if (bucket != null) {
            bucketIndex = index;
            titleTextView.setText(bucket.bucketName);

            List<ImageItem> displayItems = new ArrayList<ImageItem>();
            // Works on a copy so inserting the placeholder tile leaves bucket.imageList untouched.
            displayItems.addAll(bucket.imageList);

            boolean hasEmpty = false;
            if (displayItems != null) {
                if (displayItems.size() == 0) {
                    hasEmpty = true;
                } else {
                    ImageItem firstImage = displayItems.get(0);
                    // Same placeholder rule as the load task: a blank camera tile goes first
                    // unless the first item already has an empty thumbnailPath.
                    if (!TextUtils.isEmpty(firstImage.thumbnailPath)) {
                        hasEmpty = true;
                    }
                }

            }

            if (hasEmpty) {
                // add an empty image item
                ImageItem image = new ImageItem();
                displayItems.add(0, image);
            }
            // Swaps the grid content only; the adapter's selection is not touched by this call.
            pickerAdapter.setItems(displayItems);
        }
    }

    /**
     * 大图预览，点击某个图片查看
     *
     * @param imageIndex 被点击的图片
     * @param imageUrls  要显示的图片路径集合
     */
    protected void openImagePreview(int imageIndex, ArrayList<String> imageUrls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        // The viewer opens at imageIndex within imageUrls.
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", imageIndex);

        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_image_view:
                finishWithResult(1);
                break;
            case R.id.title_text_view:

                // The arrow points up while the bucket dialog is open, and the dismiss listener
                // turns it back down.
                updateTitleArrow(1);

                BucketListDialog bucketDialog = new BucketListDialog(mContext);
                bucketDialog.setBuckets(bucketMap);
                bucketDialog.setSelectedIndex(bucketIndex);
                bucketDialog.setOnBucketSelectedListener(this);
                bucketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        updateTitleArrow(0);
                    }
                });
                bucketDialog.show();
                break;
            case R.id.right_text_view:
                if (pickerAdapter != null) {
                    // previewItems is refreshed from the adapter first, so the check below sees
                    // the current selection even without a recent listener call.
                    previewItems.clear();
                    previewItems.addAll(pickerAdapter.getSelectedItems());
                }

                if (previewItems == null || previewItems.size() < 1) {
                    ToastUtils.showToast(mContext, R.string.please_select_one);
                } else {
                    finishWithResult(0);
                }

                break;
            case R.id.preview_text_view:
                if (previewItems != null && previewItems.size() > 0) {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    for (ImageItem item : previewItems) {
                        imageUrls.add(item.url);
                    }

                    // Preview always starts from the first selected image.
                    openImagePreview(0, imageUrls);
                }
                break;
            default:
                break;
        }
    }

    private void openCamera() {
        // The capture starts only if the permission is already granted; otherwise the grant result
        // reaches onRequestPermissionsResult and the user has to tap the camera tile again.
        boolean granted = PermissionHelper.requestPermission(this, Manifest.permission.CAMERA, 104);
        if (granted) { // already has the permission
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
            // The file is named after the current time to the second.
            String tmpName = simpleDateFormat.format(new Date());
            // 临时文件以销售id为文件夹区分
            String pathName = AppConstants.PICTURE_TEMP_DIR + mApp.getSalesId() + File.separator;
            FileUtils.createDirectory(pathName);
            File newFile = new File(pathName, tmpName + ".jpg");
            cameraImagePath = newFile.getPath();
            Uri uri;
            // Before Android N a file URI is passed; from N on a content URI from FileProvider
            // with authority package name plus ".provider" is used, since file URIs shared with
            // other apps are refused there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(newFile);
            } else {
                uri = FileProvider.getUriForFile(mContext, getApplication().getPackageName() + ".provider", newFile);
            }
            // Request code 1026 is the one onActivityResult checks for the photo.
            CameraUtils.startCapture(this, 1026, uri);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (1026 == requestCode && resultCode == RESULT_OK) {
            if (StorageUtils.isExternalStorageMounted()) {
                // add the photo to the selected items
                // After a restart the grid may not be loaded yet, so an adapter is built here.
                if (pickerAdapter == null) {
                    // Uses the same mode rule as the handler, so the photo can be added even if
                    // the grid never loaded.
                    pickerAdapter = new ImageChooserAdapter(mContext, allImages, multiChoice || maxCount > 1 ? 0 : 1, mImageLoader);
                }
                if (pickerAdapter != null) {
                    List<ImageItem> selItems = pickerAdapter.getSelectedItems();
                    ImageItem item = new ImageItem();
                    // The photo's file path serves as both thumbnail and url.
                    item.thumbnailPath = cameraImagePath;
                    item.url = cameraImagePath;
                    // Without a selected list, one is built holding just the new photo; otherwise
                    // the photo is added to the adapter's list.
                    if (selItems == null) {
                        // rebuild the selected items
                        List<ImageItem> newItems = new ArrayList<ImageItem>(1);
                        newItems.add(item);

                        pickerAdapter.setSelectedItems(newItems);

                    } else {
                        selItems.add(item);
                    }

                    // The screen closes as soon as the photo is added, returning it along with
                    // anything already chosen.
                    finishWithResult(0);
                }

            } else {
                ToastUtils.showToast(mContext, R.string.can_not_save_photos);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A nonzero result means at least one permission was refused, so an explanation with a
        // route to settings is shown when one can be built.
        if (PermissionHelper.getPermissionResult(grantResults) != 0) {
            String rationale = PermissionHelper.buildDeniedMessage(mContext, permissions, grantResults);

            if (!TextUtils.isEmpty(rationale)) {
                PermissionHelper.showPermissionSettingsDialog(mContext, rationale);
            }
        }
    }


}
