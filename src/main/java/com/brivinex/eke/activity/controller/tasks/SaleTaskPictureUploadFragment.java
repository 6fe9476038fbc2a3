/*
 * Lets a user pick up to six photos for a sales task, uploads the pending ones one at a time
 * through QiniuTokenApi, and then sends their CDN links in a task-completion request. The pictures
 * list backs the grid: picked images are inserted at the front, and the add-button entry stays at
 * the end while there is room. Status 0 marks an image still to upload, and status 1 marks an
 * uploaded image or the add button. A confirm tap posts message 0. The handler then alternates
 * between uploadNextImage and the callback's onSuccess, which marks the item and posts 0 again,
 * until no item has status 0. After that, submitTask runs, and onReceiveHttpResponseEvent
 * broadcasts completion and opens the task web page.
 */
package com.brivinex.eke.activity.controller.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.a_2;
import com.a.a.d;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.controller.ImagePagerActivity;
import com.brivinex.eke.activity.controller.SaleTasksActivity;
import com.brivinex.eke.activity.http.TaskHttpAction;
import com.brivinex.eke.activity.model.vo.ImageItem;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Desc: 店销拍照页面
 */
public class SaleTaskPictureUploadFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {

    /**
     * Limit on grid entries, add button included; it is sent to the chooser as "type" and used to
     * trim overflow in onActivityResult.
     */
    private static final int MAX_PICTURE_COUNT = 6;

    private GridView pictureGridView;
    private TextView countTextView;
    private TextView confirmTextView;

    private String taskId;
    private String webUrl;

    /**
     * The adapter holds this same list, so every change has to be followed by notifyDataSetChanged
     * before the grid shows it.
     */
    private List<ImageItem> pictures = new ArrayList();
    private d<ImageItem> pictureAdapter;
    private MaterialDialog progressDialog;
    /**
     * Shared placeholder entry; its empty url is how the click, display and upload code recognise
     * it, and its status 1 keeps allImagesUploaded from waiting on it.
     */
    private ImageItem addButtonItem;
    //七牛上传
    private QiniuTokenApi uploader;

    /**
     * Upload callbacks post here, so list changes and toasts run on the looper of the thread that
     * constructed the fragment rather than on the uploader's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by onFailure; this ends the upload loop, and nulling the dialog makes the
                // next confirm build a fresh one.
                case -1://上传失败
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (context != null) {
                        Toast.makeText(context, R.string.tip_upload_picture_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0://全部上传完成则提交，否则继续上传
                    // Each pass starts only one upload, and onSuccess posts 0 again, so this
                    // branch re-enters once per image; for example, three picked images lead to
                    // three uploads followed by one submitTask.
                    if (allImagesUploaded()) {
                        if (confirmTextView.isEnabled()) {
                            submitTask();
                        }
                    } else {
                        uploadNextImage();
                    }
                    break;
                // Posted by the callback's onUploadStart.
                case 2://上传失败
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    Toast.makeText(context, "上传图片失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One uploader per fragment, used by every uploadNextImage call.
        uploader = new QiniuTokenApi();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sale_task_picture_upload;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title_text_view);
        titleTextView.setText(R.string.sale_upload_picture_verify);
        pictureGridView = (GridView) findView(R.id.picture_grid_view);
        countTextView = (TextView) findView(R.id.task_image_no_tv);
        confirmTextView = (TextView) findView(R.id.confirm_tv);
        confirmTextView.setOnClickListener(this);

        Intent intent = activity.getIntent();
        if (intent.hasExtra("task_id")) {
            taskId = intent.getStringExtra("task_id");
        }
        if (intent.hasExtra("web_url")) {
            webUrl = intent.getStringExtra("web_url");
        }
        // Status 1 with an empty url marks the add button; it is appended last so picks inserted
        // at index 0 stay in front of it.
        addButtonItem = new ImageItem();
        addButtonItem.status = 1;
        addButtonItem.url = "";
        pictures.add(addButtonItem);
        // Each bound cell captures its position, and both listeners index into pictures with that
        // position.
        pictureAdapter = new d<ImageItem>(context, R.layout.item_top_pictures_recycler_view, pictures) {
            @Override
            protected void a(final int position, a_2 helper, final ImageItem imageItem) {
                ImageView pictureImageView = (ImageView) helper.a(R.id.picture_image_view);
                ImageView iconImageView = (ImageView) helper.a(R.id.icon_image_view);
                pictureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pictureListener.onItemClick(position);
                    }
                });
                iconImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pictureListener.onItemDelete(position);
                    }
                });
                //默认隐藏删除按钮
                iconImageView.setVisibility(View.GONE);
                // Only entries with a url get the delete icon, so the add button can never be
                // deleted.
                if (imageItem != null && !TextUtils.isEmpty(imageItem.url)) {
                    //显示删除按钮
                    iconImageView.setVisibility(View.VISIBLE);
                    //判断url是网络的还是本地的
                    String url;
                    // Remote http or https urls are shown as they are; anything else is a local
                    // pick, shown from its thumbnailPath through the file scheme.
                    if (!TextUtils.isEmpty(imageItem.url) && (URLUtil.isHttpsUrl(imageItem.url) || URLUtil.isHttpUrl(imageItem.url))) {
                        url = imageItem.url;
                    } else {
                        url = ImageDownloader.Scheme.FILE.wrap(imageItem.thumbnailPath);
                    }
                    imageLoader.displayImage(url, pictureImageView);
                    pictureImageView.setScaleType(ImageView.ScaleType.CENTER);
                } else {
                    // The add button shows a drawable-scheme placeholder, scaled with
                    // CENTER_INSIDE instead of CENTER.
                    imageLoader.displayImage("drawable://2130838341", pictureImageView);
                    pictureImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        };
        pictureGridView.setAdapter(pictureAdapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finishActivity();
                break;
            case R.id.confirm_tv:
                // A size of 1 means only the add button is present, because the add button is
                // dropped only when a seventh entry would exist.
                if (pictures.size() == 1) {
                    ToastUtils.showToast(context, "请先选取图片!");
                    return;
                }
                // Reuses a dialog still held from an earlier tap; the handler and response paths
                // null it when they dismiss it.
                if (progressDialog == null) {
                    progressDialog = new MaterialDialog.Builder(context).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
                }
                progressDialog.show();
                //开始上传
                handler.sendEmptyMessage(0);
                break;
        }
    }

    private void submitTask() {
        // Comma-joined CDN links set by markUploaded.
        String picUrl = buildPicUrls();

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("salesTaskId", taskId);
        paramsMap.put("picUrl", picUrl);
        paramsMap.put("token", appLike.getLoginBean().getToken());

        sendRequest(paramsMap, TaskHttpAction.SALES_COMPLETE_TASK);
    }

    /**
     * Sends a local broadcast with the task id under "broad_intent_key", so only receivers in this
     * app process get it.
     */
    private void broadcastTaskComplete() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setAction("com.fennonix.guide.task_complete_sales");
        bundle.putSerializable("broad_intent_key", taskId);
        intent.putExtras(bundle);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage responseEventMessage) {
        // The superclass gets the event first; only events it leaves unhandled and that match
        // SALES_COMPLETE_TASK are handled here.
        if (!super.onReceiveHttpResponseEvent(responseEventMessage)) {
            if (TaskHttpAction.SALES_COMPLETE_TASK.equals(responseEventMessage.actionEnum)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // On success, this task page is replaced by SaleTasksActivity hosting
                // TaskWebViewFragment, which is given the web_url passed in at start.
                if (responseEventMessage.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    Toast.makeText(context, "上传图片成功", Toast.LENGTH_SHORT).show();
                    //广播任务完成
                    broadcastTaskComplete();
                    //跳转任务网页
                    Intent intent = new Intent(context, SaleTasksActivity.class);
                    intent.putExtra("name", TaskWebViewFragment.class.getSimpleName());
                    intent.putExtra("data", webUrl);
                    startActivity(intent);
                    finishActivity();
                } else if (responseEventMessage.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    // For NOT_ZERO, obj is parsed as a JSON string, and a toast is shown only when
                    // it carries an "errmsg" key.
                    JSONObject data = JSONObject.parseObject((String) responseEventMessage.obj);
                    if (data != null && !data.isEmpty() && data.containsKey("errmsg")) {
                        Toast.makeText(context, data.getString("errmsg"), Toast.LENGTH_LONG).show();
                    }
                } else if (responseEventMessage.eventType == EventStatusEnum.ERROR.ordinal()) {
                    Toast.makeText(context, R.string.tip_try_again_later, Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Returns true on every path, including events that are ignored.
        return true;
    }

    /**
     * Returns true on an empty list, and also when only the add button remains, since its status
     * is 1.
     */
    private boolean allImagesUploaded() {
        for (ImageItem item : pictures) {
            if (item.status == 0) {
                return false;
            }
        }
        return true;
    }

    private String buildPicUrls() {
        StringBuilder builder = new StringBuilder();
        for (ImageItem imageItem : pictures) {
            // The add button has status 1 but no compressPath, so the emptiness check skips it;
            // for example, uploaded links A and B with the add button give "A,B".
            if (imageItem.status == 1 && !TextUtils.isEmpty(imageItem.compressPath)) {
                builder.append(imageItem.compressPath).append(",");
            }
        }

        // Drops the trailing comma; if nothing matched, the result is an empty string.
        if (!TextUtils.isEmpty(builder.toString())) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    private void uploadNextImage() {
        // Finds the first pending entry with a non-empty url and starts just that one upload; the
        // next upload is triggered from the handler.
        for (ImageItem imageItem : pictures) {
            if (imageItem.status != 0) {
                continue;
            }
            String imagePath = imageItem.url;
            //过滤图片地址
            if (!TextUtils.isEmpty(imagePath)) {
                // The local url is passed as the file path and again as the last argument.
                uploader.uploadFilePath(context, 0, imagePath, new PictureUploadCallback(this), imageItem.url);
                break;
            }
        }
    }


    /**
     * Subtracts one for the add-button slot and clamps at zero, so the text reads like "3/6".
     */
    public void updateCountText() {
        int selectedCount = pictures.size();
        selectedCount = selectedCount - 1;
        String countText = (selectedCount < 0 ? 0 : selectedCount) + "/" + MAX_PICTURE_COUNT;
        countTextView.setText(countText);
    }

    /**
     * Removes only the first entry whose url matches, so a url that appears twice loses one copy
     * per call.
     */
    private void removeImageByUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = -1;
            for (int i = 0; i < pictures.size(); i++) {
                if (url.equals(pictures.get(i).url)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                pictures.remove(index);
            }
        }
    }


    protected void openImagePager(int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }


    /**
     * Static, with a weak reference, so an upload still running does not keep the fragment alive;
     * each callback does nothing once the fragment has been collected.
     */
    protected static class PictureUploadCallback implements UploadCallback {

        protected WeakReference<SaleTaskPictureUploadFragment> fragmentRef;

        public PictureUploadCallback(SaleTaskPictureUploadFragment fragment) {
            fragmentRef = new WeakReference<SaleTaskPictureUploadFragment>(fragment);
        }

        @Override
        public void onSuccess(String key, String url, String qiNiuUrl) {
            SaleTaskPictureUploadFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The third callback argument is matched against item urls, and the second becomes
                // the name appended to the CDN base.
                fragment.markUploaded(qiNiuUrl, url);
                fragment.handler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onUploadStart(String key, String url) {
            SaleTaskPictureUploadFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onProgress(String key, String url, int percent) {
            SaleTaskPictureUploadFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = String.valueOf(percent) ;
                fragment.handler.sendMessage(msg);
            }
        }

        @Override
        public void onFailure(String key, String url, String error) {
            SaleTaskPictureUploadFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = error;
                fragment.handler.sendMessage(msg);
            }
        }
    }

    /**
     * Marks every entry whose url equals the first argument, so duplicates are all set to status 1
     * and given the same compressPath.
     */
    private void markUploaded(String url, String compressName) {
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < pictures.size(); i++) {
                if (url.equals(pictures.get(i).url)) {
                    pictures.get(i).status = 1;
                    pictures.get(i).compressPath = "https://cdn.example/" + compressName;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12243 is the request code used when the add button opens the chooser.
        if (requestCode == 12243) {
            //选取完成之后
            if (resultCode == Activity.RESULT_OK) {
                // The chooser returns its whole selection under "data", which can include images
                // that were passed in and are already shown.
                List<ImageItem> imageItems = (List<ImageItem>) data.getExtras().getSerializable("data");
                if (imageItems != null && imageItems.size() >= 0) {
                    for (int i = 0; i < imageItems.size(); i++) {
                        ImageItem imageItem = imageItems.get(i);
                        boolean isExist = false;
                        for (int j = 0; j < pictures.size(); j++) {
                            ImageItem item = pictures.get(j);
                            // Already shown images are found by url and skipped, so only new picks
                            // are added and reset to pending.
                            if (imageItem.url.equals(item.url)) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            imageItem.status = 0;
                            // Inserting at the front keeps the add button last until the list
                            // overflows. For example, five images plus the add button, plus one
                            // new pick, gives 7 entries; the last entry (the add button) is
                            // removed, leaving six images.
                            pictures.add(0, imageItem);
                            int size = pictures.size();
                            if (size > MAX_PICTURE_COUNT) {
                                //超过最大数量
                                pictures.remove(size - 1);
                            }
                        }
                    }
                    pictureAdapter.notifyDataSetChanged();
                    updateCountText();
                }
            }
        }
    }

    /**
     * Callbacks wired by the adapter's cell bindings, with positions indexed into pictures.
     */
    public interface OnItemActionListener {
        //点击图片
        void onItemClick(int position);

        //删除图片
        void onItemDelete(int position);
    }


    OnItemActionListener pictureListener = new OnItemActionListener() {

        //点击图片
        @Override
        public void onItemClick(int position) {
            //地址为空的是添加按钮
            if (TextUtils.isEmpty(pictures.get(position).url)) {
                // Multi-choice chooser; its result returns through onActivityResult under request
                // code 12243.
                Intent intent = new Intent(context, ImageChooserActivity.class);
                intent.putExtra("multi_choice", true);
                //传入已选图片
                if (pictures != null && pictures.size() > 1) {
                    if ((pictures.size() - 1) < 0) {
                    }
                    List<ImageItem> list = new ArrayList<>();
                    // Stops before the last index, which holds the add button whenever it is
                    // present.
                    for (int i = 0; i < pictures.size() - 1; i++) {
                        list.add(pictures.get(i));
                    }
                    intent.putExtra("data", (Serializable) list);
                }
                //设置最大图片个数
                intent.putExtra("type", MAX_PICTURE_COUNT);
                startActivityForResult(intent, 12243);
            } else {
                // The pager gets a one-element list containing only the tapped url, together with
                // the grid position.
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(pictures.get(position).url);
                openImagePager(position, imageUrls);
            }
        }

        //删除图片
        @Override
        public void onItemDelete(int position) {
            // Removal goes through the url, so the first entry with that url is removed, which may
            // not be the entry at this position.
            ImageItem imageItem = pictures.get(position);
            removeImageByUrl(imageItem.url);
            //更新界面
            pictureAdapter.notifyDataSetChanged();
            //恢复添加按钮
            if (pictures.size() == (MAX_PICTURE_COUNT - 1)) {
                ImageItem lastItem = pictures.get(pictures.size() - 1);
                if (lastItem == null || TextUtils.isEmpty(lastItem.url)) {
                } else {
                    //重新添加
                    pictures.add(addButtonItem);
                }
            }
            updateCountText();
        }
    };
}
