/*
 * Lets the user compose and publish a shared design post: text of up to 140 characters, up to nine
 * pictures, a capped list of goods and one delivery option. initData seeds the picture and goods
 * lists with shared "add" placeholder entries. The two grid adapters' listeners and
 * onActivityResult then add and remove real entries around those placeholders. Tapping publish
 * validates the input and posts message 0 to PublishHandler, which uploads one pending picture at
 * a time through QiniuTokenApi. DesignUploadCallback records each finished upload in designImages,
 * marks the matching ImageItem and posts 0 again. Once nothing is pending, submitDesign sends the
 * INSERT request, and onReceiveHttpResponseEvent opens the result page on success.
 */
package com.brivinex.eke.activity.view.fragment.ShareDesign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.TopPicturesAdapter;
import com.brivinex.eke.activity.adapter.TopPicturesAdapter2;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.foreground.ShareActionListener;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.controller.ImagePagerActivity;
import com.brivinex.eke.activity.controller.goods.GoodsListViewFragment;
import com.brivinex.eke.activity.http.ShowDesginAction;
import com.brivinex.eke.activity.model.vo.DesignImageInfo;
import com.brivinex.eke.activity.model.vo.ImageItem;
import com.brivinex.eke.activity.model.vo.Meta;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.SharePhoto;
import com.brivinex.eke.activity.model.vo.Stock;
import com.brivinex.eke.activity.model.vo.StockInfo;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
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
 * 发布分享图
 *
 */
public class PushDesignFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> {

    /**
     * Cap on skuPacks entries: a goods result longer than this loses its last entry, and the add
     * slot is put back only when the list has shrunk to one below this value.
     */
    private static final int MAX_GOODS_COUNT = 5;

    /**
     * Uploader used by uploadNextImage; the next upload starts only from the previous one's
     * success callback, so uploads never overlap.
     */
    private QiniuTokenApi shareImageUploader;
    /**
     * Local path of the picture being uploaded; DesignUploadCallback.onSuccess reads it to measure
     * width and height, so it must not change until that callback has run.
     */
    private String currentImageUrl;
    /**
     * Uploaded pictures in upload order, serialized as picArray. Each entry's url ends with the
     * upload key that markImageUploaded stores as compressPath on the matching ImageItem;
     * removeGoodsImage relies on that suffix to find the entry.
     */
    private List<DesignImageInfo> designImages = new ArrayList<DesignImageInfo>();

    /**
     * Pictures shown in the grid. Status 0 means waiting for upload and 1 means uploaded or not to
     * be uploaded. The add slot (empty url, status 1) sits last while fewer than nine real
     * pictures are present.
     */
    private List<ImageItem> imageList;
    /**
     * Goods shown in the goods grid, normally ending with addGoodsPack; its stock id of -1 keeps
     * it out of the request and out of removeGoods.
     */
    private List<ProductSkuListPack> skuPacks = new ArrayList<ProductSkuListPack>();
    /**
     * Single shared add-slot instance; it is re-added by reference, so at most one copy is
     * expected in imageList.
     */
    private ImageItem addImageItem;
    /**
     * Shared add slot for goods, told apart from real goods only by its stock id of -1.
     */
    private ProductSkuListPack addGoodsPack;
    private EditText contentEditText;
    private TextView countTextView;
    private LinearLayout totalPriceLayout;
    private TextView totalPriceTextView;
    private GridView pictureGridView;
    private GridView goodsGridView;
    private TopPicturesAdapter pictureAdapter;
    private TopPicturesAdapter2 goodsAdapter;

    private LinearLayout deliveryAndPickLayout;
    private ImageView deliveryAndPickCheckImage;
    private LinearLayout onlySupportPickLayout;
    private ImageView onlySupportPickCheckImage;
    private LinearLayout onlySupportDeliveryLayout;
    private ImageView onlySupportDeliveryCheckImage;
    // 0：既可自提又可配送，1；只支持配送，2：只支持自提
    private int deliveryType;

    private String content;
    /**
     * Sum from updateTotalPrice, sent as totalPrice when publishing.
     */
    private float totalPrice;
    /**
     * Set by the publish tap; message 0 submits the request only after this is true.
     */
    private boolean publishing = false;
    private MaterialDialog publishDialog;
    private PlatformActionListener shareListener;

    /**
     * Drives the upload/submit steps; a Handler built with no looper argument delivers on the
     * thread that created it in initData.
     */
    private PublishHandler publishHandler;
    /**
     * Photo parsed from a successful publish response and handed to the result page.
     */
    private SharePhoto sharePhoto;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish_design;
    }

    @Override
    protected void initData() {
        // The caller passes the pictures to publish as a serializable list under "data"; without
        // it the page closes at once.
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("data")) {
            imageList = (List<ImageItem>) extras.getSerializable("data");
        }

        if (imageList != null && imageList.size() > 0) {
            // Everything below only runs for a non-empty picture list, so the handler,
            // placeholders, share listener and uploader exist whenever the views are used.
            publishHandler = new PublishHandler(this);
            addImageItem = new ImageItem();
            // Status 1 keeps the add slot out of allImagesUploaded's pending check, and its empty
            // url makes uploadNextImage and removeImage skip it.
            addImageItem.status = 1;
            addImageItem.url = "";
            addGoodsPack = new ProductSkuListPack();
            Stock stock = new Stock();
            // Id -1 marks the add slot: buildStockInfoList keeps only ids of zero or more, and
            // removeGoods ignores ids of zero or less.
            stock.setId((long) -1);
            addGoodsPack.setStock(stock);

            // With nine pictures already chosen there is no room left, so no add slot is shown.
            if (imageList.size() < 9) {
                imageList.add(addImageItem);
            }
            skuPacks.add(addGoodsPack);

            shareListener = new ShareActionListener(context);
            shareImageUploader = new QiniuTokenApi();
        } else {
            finishPage();
        }
    }

    @Override
    protected void bindViews() {
        contentEditText = (EditText) findView(R.id.content_edit_text);
        countTextView = (TextView) findView(R.id.count_text_view);
        totalPriceLayout = (LinearLayout) findView(R.id.total_price_linear_layout);
        totalPriceTextView = (TextView) findView(R.id.total_price_text_view);

        deliveryAndPickCheckImage = (ImageView) findView(R.id.delivery_and_pick_check_image_view);
        onlySupportPickCheckImage = (ImageView) findView(R.id.only_support_pick_check_image_view);
        onlySupportDeliveryCheckImage = (ImageView) findView(R.id.only_support_delivery_check_image_view);
        deliveryAndPickLayout = (LinearLayout) findView(R.id.delivery_and_pick_linear_layout);
        onlySupportPickLayout = (LinearLayout) findView(R.id.only_support_pick_linear_layout);
        onlySupportDeliveryLayout = (LinearLayout) findView(R.id.only_support_delivery_linear_layout);

        pictureGridView = (GridView) findView(R.id.picture_grid_view);
        goodsGridView = (GridView) findView(R.id.goods_grid_view);
    }

    @Override
    protected void setupViews() {
        titleTextView.setText(R.string.title_publish_design);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
        rightTextView.setText(R.string.publish);

        // The counter starts at the full 140 and then shows 140 minus the current length, clamped
        // at zero; for example, 150 typed characters still show 0.
        countTextView.setText(String.format(getResources().getString(R.string.can_enter_count), String.valueOf(140)));
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence textSeq, int start, int before, int count) {
                int canEnterCount = 140 - textSeq.length();
                if (canEnterCount > 0) {
                    countTextView.setText(String.format(getResources().getString(R.string.can_enter_count), String.valueOf(canEnterCount)));
                } else {
                    countTextView.setText(String.format(getResources().getString(R.string.can_enter_count), String.valueOf(0)));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Do nothing.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing.
            }
        });

        deliveryAndPickLayout.setOnClickListener(this);
        onlySupportPickLayout.setOnClickListener(this);
        onlySupportDeliveryLayout.setOnClickListener(this);
        deliveryAndPickCheckImage.setVisibility(View.VISIBLE);
        onlySupportPickCheckImage.setVisibility(View.GONE);
        onlySupportDeliveryCheckImage.setVisibility(View.GONE);

        pictureAdapter = new TopPicturesAdapter(context, imageLoader, imageList);
        pictureAdapter.setListener(new TopPicturesAdapter.TopPicListener() {
            @Override
            public void onPictureClicked(int position) {
                // Only the add slot has an empty url, so tapping it opens the chooser and tapping
                // a real picture opens the pager.
                if (TextUtils.isEmpty(imageList.get(position).url)) {
                    // 上传分享图片
                    Intent intent = new Intent(context, ImageChooserActivity.class);
                    intent.putExtra("multi_choice", true);
                    intent.putExtra("type", 9);
                    // Every entry except the last is sent back to the chooser as already selected,
                    // on the assumption that the last entry is the add slot; a list holding only
                    // the add slot sends nothing.
                    if (imageList != null && imageList.size() > 1) {
                        List<ImageItem> images = new ArrayList<ImageItem>();
                        for (int i = 0; i < imageList.size() - 1; i++) {
                            images.add(imageList.get(i));
                        }
                        intent.putExtra("data", (Serializable) images);
                    }
                    // Request code matched in onActivityResult to merge the chosen pictures.
                    startActivityForResult(intent, 12243);
                } else {
                    ArrayList<String> images = new ArrayList<String>();
                    images.add(imageList.get(position).url);
                    openImagePager(position, images);
                }
            }

            @Override
            public void onIconClicked(int position) {
                ImageItem image = imageList.get(position);
                // removeImage also drops the uploaded design entry linked to this picture's
                // compressPath.
                removeImage(image.url);
                removeGoodsImage(image.compressPath);
                pictureAdapter.notifyDataSetChanged();
                // Nine real pictures leave no add slot; after one is removed eight remain with a
                // real last entry, so the add slot is appended to restore the ninth cell.
                if (imageList.size() == 8) {
                    ImageItem lastItem = imageList.get(imageList.size() - 1);
                    if (lastItem != null && !TextUtils.isEmpty(lastItem.url)) {
                        imageList.add(addImageItem);
                    }
                }
            }
        });
        pictureGridView.setAdapter(pictureAdapter);

        goodsAdapter = new TopPicturesAdapter2(context, imageLoader, skuPacks);
        goodsGridView.setAdapter(goodsAdapter);

        goodsAdapter.setOnPictureActionListener(new TopPicturesAdapter2.OnPictureActionListener() {

            @Override
            public void onPictureClicked(int position) {
                // Only the last cell reacts, which is the add slot while one is present; it opens
                // the goods picker with the current list.
                if (position == skuPacks.size() - 1) {
                    // When four entries remain and the last is a real product, the add slot is
                    // appended before the list is passed to the picker.
                    if (skuPacks.size() == MAX_GOODS_COUNT - 1) {
                        ProductSkuListPack last = skuPacks.get(skuPacks.size() - 1);
                        if (last != null && last.getStock() != null && last.getStock().getId() != -1) {
                            skuPacks.add(addGoodsPack);
                        }
                    }
                    Intent intent = new Intent(context, GoodsActivity.class);
                    intent.putExtra("name", GoodsListViewFragment.class.getSimpleName());
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("data", (Serializable)skuPacks);
                    mBundle.putInt("type", 5);
                    intent.putExtras(mBundle);
                    // Request code matched in onActivityResult to replace skuPacks.
                    startActivityForResult(intent, 12242);
                }
            }

            @Override
            public void onIconClicked(int position) {
                ProductSkuListPack skuPack = skuPacks.get(position);
                // The add slot's id of -1 makes removeGoods a no-op for it, so only real goods are
                // removed.
                removeGoods(skuPack.getStock().getId());
                updateTotalPrice();
                goodsAdapter.notifyDataSetChanged();
                // After a removal brings the list to one below the cap with a real last entry, the
                // add slot is restored.
                if (skuPacks.size() == MAX_GOODS_COUNT - 1) {
                    ProductSkuListPack last = skuPacks.get(skuPacks.size() - 1);
                    if (last != null && last.getStock() != null && last.getStock().getId() != -1) {
                        skuPacks.add(addGoodsPack);
                    }
                }
            }
        });

        updateTotalPrice();
    }

    /**
     * Recomputes totalPrice as the sum of getMinSkuPrice over every entry in skuPacks, the add
     * slot included, and shows it formatted in yuan. Callers must run it after each change to
     * skuPacks, because submitDesign sends the stored value rather than recomputing it.
     */
    private void updateTotalPrice() {
        if (skuPacks != null) {
            float price = 0;
            for (int i = 0; i < skuPacks.size(); i++) {
                price += skuPacks.get(i).getMinSkuPrice();
            }
            totalPrice = price;
            totalPriceTextView.setText(CommonUtils.formatYuan(price));
        } else {
            totalPriceTextView.setText(CommonUtils.formatYuan(0));
        }
    }

    /**
     * Removes the first design image whose url ends with the given upload key. For example, key
     * "k1" matches an entry whose url ends in "/k1". An empty key, as on a picture that was never
     * uploaded, removes nothing.
     */
    private void removeGoodsImage(String compressPath) {
        int index = -1;
        if (!TextUtils.isEmpty(compressPath)) {
            for (int i = 0; i < designImages.size(); i++) {
                DesignImageInfo info = designImages.get(i);
                if (info.getUrl().endsWith(compressPath)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                designImages.remove(index);
            }
        }
    }

    /**
     * Removes the first product whose stock id equals id. Ids of zero or less are ignored, which
     * protects the add slot.
     */
    private void removeGoods(long id) {
        int index = -1;
        if (id > 0) {
            for (int i = 0; i < skuPacks.size(); i++) {
                ProductSkuListPack pack = skuPacks.get(i);
                if (pack.getStock().getId() == id) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                skuPacks.remove(index);
            }
        }
    }

    /**
     * Finds the first picture with this exact url, removes its uploaded design entry through its
     * compressPath, then removes the picture itself. An empty url does nothing, so the add slot
     * can never be removed here.
     */
    private void removeImage(String url) {
        int index = -1;
        ImageItem image = null;
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < imageList.size(); i++) {
                image = imageList.get(i);
                if (url.equals(image.url)) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                removeGoodsImage(image.compressPath);
                imageList.remove(index);
            }
        }
    }

    /**
     * Marks every picture with this url as uploaded and stores the upload key as its compressPath.
     * removeGoodsImage later uses that key to find the matching designImages entry.
     */
    private void markImageUploaded(String url, String compressPath) {
        if (!TextUtils.isEmpty(url)) {
            for (int i = 0; i < imageList.size(); i++) {
               ImageItem image = imageList.get(i);
                if (url.equals(image.url)) {
                    image.status = 1;
                    image.compressPath = compressPath;
                }
            }
        }
    }

    protected void openImagePager(int position, ArrayList<String> imageUrls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", imageUrls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    /**
     * True when no picture has status 0; an all-uploaded list, or one holding only the add slot,
     * returns true.
     */
    private boolean allImagesUploaded() {
        boolean uploaded = true;
        for (ImageItem image : imageList) {
            if (image.status == 0) {
                uploaded = false;
                break;
            }
        }
        return uploaded;
    }

    /**
     * Starts the upload of the first pending picture that has a path and stops the loop there. The
     * callback posts message 0 when done, which calls this again for the next one. currentImageUrl
     * is set before the call so the callback can measure that file.
     */
    private void uploadNextImage() {
        for (ImageItem image : imageList) {
            if (image.status == 0) {
                currentImageUrl = image.url;
                if (!TextUtils.isEmpty(currentImageUrl)) {
                    shareImageUploader.uploadFilePath(context, 0, currentImageUrl, new DesignUploadCallback(this), image.url);
                    break;
                }
            }
        }
    }

    /**
     * Builds the product list for the request from real goods only, skipping entries with a
     * negative stock id. An empty result blocks publishing in onClick.
     */
    private List<StockInfo> buildStockInfoList() {
        List<StockInfo> stocks = new ArrayList<StockInfo>();
        for (int i = 0; i < skuPacks.size(); i++) {
            if (skuPacks.get(i).getStock().getId() >= 0) {
                StockInfo stock = new StockInfo();
                stock.setStockId(skuPacks.get(i).getStock().getId());
                stocks.add(stock);
            }
        }
        return stocks;
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        // Events the base class handles are consumed there; this method returns true in every
        // case.
        if (super.onReceiveHttpResponseEvent(msg)) {
            // Do nothing.
        } else if (ShowDesginAction.INSERT.equals(msg.actionEnum)) {
            // Any INSERT outcome ends the publishing dialog.
            if (publishDialog != null) {
                publishDialog.dismiss();
                publishDialog = null;
            }
            if (msg.eventType == EventStatusEnum.FAIL.ordinal()) {
                Toast.makeText(context, R.string.tip_pulish_design_fail, Toast.LENGTH_SHORT).show();
            } else if (msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                Toast.makeText(context, R.string.tip_pulish_design_fail, Toast.LENGTH_SHORT).show();
            } else if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject result = JSONObject.parseObject((String)msg.obj);
                // Success also requires a non-empty JSON body with a sharePhoto key; otherwise the
                // failure tip is shown.
                if (result != null && !result.isEmpty() && result.containsKey("sharePhoto")) {
                    sharePhoto = JSONObject.parseObject(result.getString("sharePhoto"),SharePhoto.class);
                    Intent intent = new Intent(getActivity(), PushDesignResultFragment.class);
                    intent.setFlags(com.ycdyng.onemulti.b.e);
                    intent.putExtra("data", sharePhoto);
                    startPage(intent);
                    finishPage();
                    // Saves a preference flag recording that a new share design was published.
                    PreferenceUtils.putBoolean(context, "new_share_design", true);
                } else {
                    Toast.makeText(context, R.string.tip_pulish_design_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12242) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                // The picker returns the full list, which replaces the current one.
                List<ProductSkuListPack> packs = (List<ProductSkuListPack>)data.getExtras().getSerializable("data");
                skuPacks.clear();
                skuPacks.addAll(packs);
                int count = skuPacks.size();
                // Only one entry is trimmed: a returned list of 6 loses its entry at index 5 and
                // leaves 5.
                if (count > MAX_GOODS_COUNT) {
                    skuPacks.remove(count - 1);
                }
                updateTotalPrice();
                goodsAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 12243) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                List<ImageItem> list = (List<ImageItem>) data.getExtras().getSerializable("data");
                // Chosen pictures are merged rather than replacing the list; those whose url is
                // already present are skipped.
                if (list != null && list.size() >= 0) {
                    for (int i = 0; i < list.size(); i++) {
                        ImageItem tmp = list.get(i);
                        ImageItem itemp = null;
                        boolean isContain = false;
                        for (int j = 0; j < imageList.size(); j++) {
                            itemp = imageList.get(j);
                            if (tmp.url.equals(itemp.url)) {
                                isContain = true;
                                break;
                            }
                        }
                        if (!isContain) {
                            // New pictures are marked pending so the publish loop uploads them,
                            // and each is inserted at the front, which keeps the add slot last.
                            tmp.status = 0;
                            imageList.add(0, tmp);
                            // 手动限制图片不能超过最大数
                            int count = imageList.size();
                            // Going past nine removes the last entry. For example, eight pictures
                            // plus the add slot gives nine; one new picture makes ten, and index
                            // 9, the add slot, is dropped.
                            if (count > 9){
                                imageList.remove(count - 1);
                            }
                        }
                    }
                    pictureAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:// 左上角返回按钮
                // Tells the caller the post was cancelled.
                setResultCode(Activity.RESULT_CANCELED);
                finishPage();
                break;
            case R.id.delivery_and_pick_linear_layout:
                deliveryType = 0;
                deliveryAndPickCheckImage.setVisibility(View.VISIBLE);
                onlySupportPickCheckImage.setVisibility(View.GONE);
                onlySupportDeliveryCheckImage.setVisibility(View.GONE);
                break;
            case R.id.only_support_pick_linear_layout:
                deliveryType = 2;
                deliveryAndPickCheckImage.setVisibility(View.GONE);
                onlySupportPickCheckImage.setVisibility(View.VISIBLE);
                onlySupportDeliveryCheckImage.setVisibility(View.GONE);
                break;
            case R.id.only_support_delivery_linear_layout:
                deliveryType = 1;
                deliveryAndPickCheckImage.setVisibility(View.GONE);
                onlySupportPickCheckImage.setVisibility(View.GONE);
                onlySupportDeliveryCheckImage.setVisibility(View.VISIBLE);
                break;
            case R.id.right_text_view:// 发布
                // Content is trimmed, so text made only of spaces counts as empty.
                content = contentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, R.string.tip_design_content_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                List<StockInfo> stocks = buildStockInfoList();
                if (stocks == null || stocks.size() <= 0) {
                    Toast.makeText(context, R.string.tip_design_goods_empty, Toast.LENGTH_SHORT).show();
                    break;
                }
                // A size of one or less means the add slot alone, or nothing, so no real picture
                // has been chosen.
                if (imageList == null || imageList.size()<= 1) {
                    Toast.makeText(context, R.string.tip_design_image_empty, Toast.LENGTH_SHORT).show();
                    break;
                }

                publishing = true;
                // The dialog is built once and kept until an upload failure or the INSERT response
                // dismisses it and sets it to null.
                if (publishDialog == null) {
                    publishDialog = new MaterialDialog.Builder(getActivity())
                            .content(R.string.publishing)
                            .progress(true, 0)
                            .widgetColorRes(R.color.dominant_color)
                            .cancelable(false)
                            .progressIndeterminateStyle(false)
                            .build();
                }
                publishDialog.show();
                // Message 0 starts the loop: upload pending pictures one by one, then submit.
                publishHandler.sendEmptyMessage(0);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the publish request, and only if at least one picture finished uploading. The product
     * list is rebuilt from skuPacks at this point. shareLimitDelivery carries deliveryType as a
     * number, and the user token comes from the app. The response arrives in
     * onReceiveHttpResponseEvent under ShowDesginAction.INSERT.
     */
    private void submitDesign() {
        if (designImages == null || designImages.size() < 1) {
            Toast.makeText(context, R.string.tip_design_image_empty, Toast.LENGTH_SHORT).show();
        } else {
            // 发起http请求
            Map<String, String> params = new HashMap<String, String>();
            params.put("picArray", JSONObject.toJSONString(designImages));
            params.put("content", content);
            params.put("totalPrice", String.valueOf(totalPrice));
            params.put("productArray", JSONObject.toJSONString(buildStockInfoList()));
            params.put("shareLimitDelivery", String.valueOf(deliveryType));
            params.put("token", app.getToken());
            sendHttpRequest(params, ShowDesginAction.INSERT);
        }
    }

    /**
     * Receives upload results and turns them into handler messages. It holds the fragment weakly,
     * so an upload still running does not keep a closed page alive, and it does nothing once the
     * fragment has been collected.
     */
    protected static class DesignUploadCallback implements com.fennonix.lib.manager.common.upload.UploadCallback {

        protected WeakReference<PushDesignFragment> activityRef;

        public DesignUploadCallback(PushDesignFragment activity) {
            this.activityRef = new WeakReference<PushDesignFragment>(activity);
        }

        @Override
        public void onSuccess(String token, String key, String url) {
            PushDesignFragment activity = activityRef.get();
            if (activity != null) {
                DesignImageInfo image = new DesignImageInfo();
                // The stored url ends with the upload key, which markImageUploaded also saves as
                // compressPath so the two can be matched later.
                image.setUrl("https://cdn.example/" + key);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the size of the local file into outWidth and
                // outHeight, without loading its pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(activity.currentImageUrl, options);
                Meta meta = new Meta();
                meta.setWidth(options.outWidth);
                meta.setHeight(options.outHeight);
                image.setMeta(meta);
                activity.designImages.add(image);
                // Marking the picture uploaded before posting 0 makes the handler pick the next
                // pending picture, or submit once none remain.
                activity.markImageUploaded(url, key);
                activity.publishHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onUploadStart(String token, String url) {
            PushDesignFragment activity = activityRef.get();
            if (activity != null) {
                activity.publishHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onProgress(String token, String key, int percent) {
            PushDesignFragment activity = activityRef.get();
            if (activity != null) {
                Message msg = new Message();
                // What 1 carries the percent as a string; the handler takes no action on it.
                msg.what = 1;
                msg.obj = String.valueOf(percent);
                activity.publishHandler.sendMessage(msg);
            }
        }

        @Override
        public void onFailure(String token, String url, String errorMsg) {
            PushDesignFragment activity = activityRef.get();
            if (activity != null) {
                Message msg = new Message();
                // What -1 carries the error text; the handler dismisses the dialog and shows the
                // upload-failure tip, and no further pictures are uploaded.
                msg.what = -1;
                msg.obj = errorMsg;
                activity.publishHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Carries the upload steps back onto its thread and touches the fragment only through a weak
     * reference.
     */
    private static class PublishHandler extends Handler {

        protected WeakReference<PushDesignFragment> fragmentRef;

        public PublishHandler(PushDesignFragment fragment) {
            this.fragmentRef = new WeakReference<PushDesignFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PushDesignFragment fragment = fragmentRef.get();
            // A null contentEditText means the views are not bound, so messages are dropped.
            if (fragment == null || fragment.contentEditText == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    if (fragment.publishDialog != null) {
                        fragment.publishDialog.dismiss();
                        fragment.publishDialog = null;
                    }
                    Toast.makeText(fragment.context, R.string.tip_pulish_design_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    // Once every picture is uploaded and publish was tapped, the request is sent;
                    // while pictures are still pending, the next upload starts.
                    if (fragment.allImagesUploaded() && fragment.publishing) {
                        fragment.submitDesign();
                    } else if (!fragment.allImagesUploaded()) {
                        fragment.uploadNextImage();
                    }
                    break;
                case -1:
                    if (fragment.publishDialog != null) {
                        fragment.publishDialog.dismiss();
                        fragment.publishDialog = null;
                    }
                    Toast.makeText(fragment.context, R.string.tip_upload_picture_fail, Toast.LENGTH_SHORT).show();
                    break;
                // Progress messages and unknown codes are ignored.
                case 1:
                default:
                    break;
            }
        }
    }
}
