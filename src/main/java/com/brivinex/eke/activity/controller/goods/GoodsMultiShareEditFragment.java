/*
 * Lets the user pick product preview images, edit a caption that can carry the product link, and
 * share the chosen images to the WeChat timeline, optionally with a composite that adds a QR code
 * and the shop logo. A share click starts a chain: an optional QR code, then the logo load, then
 * one cache save per selected position, then URI building, then the share intent. ShareHandler
 * messages carry each async result back into the next step. checkedImages and savedImagePaths are
 * keyed by grid position, and imageUris by saved file path. Each later step returns early until
 * every selected image has reached it.
 */
package com.brivinex.eke.activity.controller.goods;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a_2;
import com.a.a.d;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.app.EkeAppConstants;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ShareImageRenderer;
import com.brivinex.eke.activity.common.util.BitmapUtils;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.FileUtils;
import com.fennonix.lib.manager.common.utils.ImageCompressor;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsMultiShareEditFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

  /**
   * Message codes handled by ShareHandler: a saved image leads to prepareUris, a ready logo to
   * prepareImages, a ready URI to startWeChatShare, and the three failure codes to
   * showShareFailed.
   */
  private static final int MSG_IMAGE_SAVED = 10;
  private static final int MSG_IMAGE_SAVE_FAILED = 11;
  private static final int MSG_LOGO_READY = 12;
  private static final int MSG_SHARE_FAILED = 13;
  private static final int MSG_URIS_READY = 14;
  private static final int MSG_URI_FAILED = 15;

  /**
   * Preview URLs split from the product's comma-separated preview string; the list index is the
   * grid position used as the key in checkedImages and savedImagePaths.
   */
  private ArrayList<String> imagePaths = new ArrayList<String>();
  private ImageLoader imageLoader;
  private d<String> imageAdapter;

  /** 已选中的图片 */
  private SparseArray<String> checkedImages = new SparseArray<String>();

  /** 分享时保存的缓存文件 */
  private SparseArray<String> savedImagePaths = new SparseArray<String>();

  /**
   * Keyed by the saved local file path, not by position, so lookups first go through
   * savedImagePaths.
   */
  private HashMap<String, Uri> imageUris = new HashMap<String, Uri>();

  /**
   * Both start on; infoEnabled makes each shared image a rendered composite with QR code and logo
   * instead of the plain saved file.
   */
  private boolean linkEnabled = true;
  private boolean infoEnabled = true;
  private DisplayImageOptions displayOptions;
  private ExecutorService executor;
  private Bitmap logoBitmap;
  private Bitmap qrCodeBitmap;
  private TextView selectAllButton;
  private GridView imageGridView;
  private EditText contentEditText;
  private ImageView addLinkButton;
  private ImageView addGoodsInfoButton;
  private ProductSkuListPack productPack;// 商品基础数据
  private SalesBean sales;
  private ShareHandler handler;
  private MaterialDialog progressDialog;
  private String productUrl;
  /**
   * Reset on every share click; they stop repeated handler messages from rebuilding URIs or
   * launching the share intent twice in one attempt.
   */
  private boolean shareStarted = false;
  private boolean urisPrepared = false;

  private void showShareFailed() {
    // Nulled after dismissing so startWeChatShare will not dismiss it again.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    ToastUtils.showToast(context, "分享失败，请检查网络并再次点击分享");
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // RGB_565 uses two bytes per pixel, which keeps the memory cache small for grid thumbnails.
    imageLoader = activity.mImageLoader;
    displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.empty_photo)
        .showImageForEmptyUri(R.drawable.empty_photo)
        .showImageOnFail(R.drawable.empty_photo)
        .cacheInMemory(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .build();
  }

  @Override protected int getLayoutId() {
    return R.layout.fragment_goods_multi_share_edit;
  }

  @Override protected void initView(LayoutInflater inflater) {
    ((TextView) contentView.findViewById(R.id.title_text_view)).setText(R.string.multi_share);
    contentView.findViewById(R.id.back_image_view).setOnClickListener(this);
    contentView.findViewById(R.id.share_to_wechat_time_line_bt).setOnClickListener(this);

    selectAllButton = (TextView) contentView.findViewById(R.id.images_chose_all_bt);
    selectAllButton.setOnClickListener(this);

    imageGridView = (GridView) contentView.findViewById(R.id.share_image_gv);
    contentEditText = (EditText) contentView.findViewById(R.id.content_edit_text);

    addLinkButton = (ImageView) contentView.findViewById(R.id.text_add_goods_link_bt);
    addLinkButton.setOnClickListener(this);

    addGoodsInfoButton = (ImageView) contentView.findViewById(R.id.image_add_goods_info_bt);
    addGoodsInfoButton.setOnClickListener(this);

  }

  @SuppressWarnings("deprecation") @Override protected void initData() {
    Intent intent = activity.getIntent();
    if (intent.hasExtra("data")) {
      productPack = (ProductSkuListPack) intent.getSerializableExtra("data");
    } else {
      closeFragment();
      // closeFragment() above only shows a confirmation dialog, so the rest is skipped here.
      // Without a "data" extra, productPack is still null at this point.
      return;
    }
    contentEditText.setText(productPack.getStock().getProductName());
    if (productPack.getProductSupplier().getPreviewJson() != null) {
      // A null preview string leaves the grid empty, so nothing can be selected or shared.
      String[] imageUrls = productPack.getProductSupplier().getPreviewJson().split(",");
      imagePaths.addAll(new ArrayList<String>(Arrays.asList(imageUrls)));
    }

    // Every image starts selected, which is why the select-all label is set to cancel-all at the
    // end of initData.
    checkedImages.clear();
    int num = imagePaths.size();
    for (int i = 0; i < num; i++) {
      if (TextUtils.isEmpty(checkedImages.get(i))) {
        checkedImages.put(i, imagePaths.get(i));
      }
    }
    // Rows are the ceiling of count / 4; for example, 9 images give 9 % 4 = 1, so 9 / 4 + 1 = 3
    // rows.
    final int lines = imagePaths.size() % 4 == 0 ? imagePaths.size() / 4 : (imagePaths.size() / 4) + 1;
    final int spaceSize = context.getResources().getDimensionPixelSize(R.dimen.medium_large_space_size);
    // 每张图片的显示尺寸为： (屏幕宽度 - 10个间距) / 4
    final int itemSize = (AndroidUtils.getScreenWidth(context) - 10 * spaceSize) / 4;
    // Row heights plus one gap above each row and one below the last; for example, 3 rows of 150
    // px with 10 px gaps give 450 + 40 = 490 px.
    imageGridView.getLayoutParams().height = itemSize * lines + (lines + 1) * spaceSize;
    imageAdapter = new d<String>(context, R.layout.image_multi_share_item, imagePaths) {
      @Override protected void a(final int position, a_2 holder, final String imagePath) {
        holder.a(R.id.container_rl).getLayoutParams().height = itemSize;

        ImageView imageView = (ImageView) holder.a(R.id.image_view);
        // 设置正方形布局
        final int w = itemSize;
        imageView.getLayoutParams().height = w;
        holder.a(R.id.image_view, CommonUtils.toResizedImageUrl(imagePath, w), imageLoader, displayOptions);

        ImageView checkImageView = (ImageView) holder.a(R.id.check_image_view);
        // A missing or empty entry for this position means unchecked; the same test drives the
        // toggle below.
        if (TextUtils.isEmpty(checkedImages.get(position))) {
          checkImageView.setImageResource(R.drawable.image_choose_unchecked);
        } else {
          checkImageView.setImageResource(R.drawable.image_choose_checked);
        }
        checkImageView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            if (TextUtils.isEmpty(checkedImages.get(position))) {
              checkedImages.put(position, imagePath);
            } else {
              checkedImages.remove(position);
            }
            // Goes through the overridden notifyDataSetChanged, so the select-all label is
            // refreshed too.
            imageAdapter.notifyDataSetChanged();
          }
        });
      }

      @Override public void notifyDataSetChanged() {
        // Shows cancel-all only when every item is checked; otherwise it offers select-all.
        int resId = getCount() == checkedImages.size() ? R.string.cancel_all_select : R.string.all_select;
        selectAllButton.setText(resId);
        super.notifyDataSetChanged();
      }
    };
    imageGridView.setAdapter(imageAdapter);
    handler = new ShareHandler(this);

    // If this is null, updateContentText returns before building productUrl, and a share with info
    // on then fails in generateQrCode.
    sales = CommonUtils.getSalesBean(context);

    setSwitchImage(addGoodsInfoButton, infoEnabled);
    updateContentText();
    selectAllButton.setText(R.string.cancel_all_select);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_image_view:
        closeFragment();
        break;
      case R.id.text_add_goods_link_bt:
        linkEnabled = !linkEnabled;
        updateContentText();
        break;
      case R.id.images_chose_all_bt:
        int num = imagePaths.size();
        // Fills in any unchecked positions when at least one is missing, otherwise clears the
        // whole selection.
        if (num != checkedImages.size()) {
          for (int i = 0; i < num; i++) {
            if (TextUtils.isEmpty(checkedImages.get(i))) {
              checkedImages.put(i, imagePaths.get(i));
            }
          }
          selectAllButton.setText(R.string.cancel_all_select);
        } else {
          checkedImages.clear();
          selectAllButton.setText(R.string.all_select);
        }
        if (imageAdapter != null)
          imageAdapter.notifyDataSetChanged();
        break;
      case R.id.image_add_goods_info_bt:
        // The info switch can only be flipped while at least one image is selected.
        if (checkedImages.size() == 0) {
          ToastUtils.showToast(context, "请先选中图片。");
        } else {
          infoEnabled = !infoEnabled;
          setSwitchImage(addGoodsInfoButton, infoEnabled);
        }
        break;
      case R.id.share_to_wechat_time_line_bt:
        if (checkedImages.size() == 0) {
          ToastUtils.showToast(context, "请先选中图片。");
          return;
        }
        // Not cancelable, so it stays until startWeChatShare or showShareFailed dismisses it.
        progressDialog = new MaterialDialog.Builder(context).content(R.string.loading).progress(true, 0).progressIndeterminateStyle(false).cancelable(false).build();
        progressDialog.show();
        shareStarted = false;
        urisPrepared = false;
        // The QR code is needed only for composites and is built once, then reused until onDestroy
        // recycles it.
        if (infoEnabled && qrCodeBitmap == null) {
          generateQrCode();
        } else {
          prepareImages();
        }
        break;
    }
  }

  private void updateContentText() {
    setSwitchImage(addLinkButton, linkEnabled);
    // Starts from the current, possibly user-edited text, trimmed so spaces left by an earlier
    // removal drop off.
    String text = contentEditText.getText().toString().trim();
    if (TextUtils.isEmpty(productUrl)) {
      if (sales == null)
        return;
      // Built once and cached; it needs both the product's stock id and the sales id.
      productUrl =
          String.format("https://mall.shop.example/mall/getStockInfoForCustomer.htm?stockId=%s&salesId=%s", productPack
              .getStock()
              .getId(), sales.getSales().getId());
    }
    // Colours only the appended part; for example, with the text "Shoes" (length 5) the span runs
    // from index 5 to the end of "Shoes  " plus the URL.
    if (linkEnabled) {
      int length = text.length();
      StringBuilder sb = new StringBuilder(text);
      sb.append("  ").append(productUrl);
      SpannableString ss = new SpannableString(sb.toString());
      ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.share_goods_product_url_color)),
          length, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      contentEditText.setText(ss);
    } else {
      // Removes every occurrence of the URL; the two separating spaces stay until the next trim.
      contentEditText.setText(text.replace(productUrl, ""));
    }
  }

  private void setSwitchImage(ImageView imageView, boolean value) {
    imageView.setBackgroundResource(value ? R.drawable.switch_on : R.drawable.switch_off);
  }

  @Override public void closeFragment() {
    // Exiting always asks first; the parent close runs only from the dialog's positive button.
    new MaterialDialog.Builder(context).backgroundColor(Color.WHITE)
        .content(R.string.quit_share_goods_to_wechat_time_line_hint)
        .positiveColorRes(R.color.dominant_color)
        .positiveText(R.string.confirm)
        .negativeColorRes(R.color.grey_text)
        .negativeText(R.string.cancel)
        .cancelable(false)
        .callback(new MaterialDialog.ButtonCallback() {
          @Override public void onPositive(MaterialDialog dialog) {
            GoodsMultiShareEditFragment.super.closeFragment();
          }
        })
        .build()
        .show();
  }

  /**
   * The file name is the grid position, so re-saving position 3 overwrites 3.jpg in the share
   * directory. Each outcome posts one message to the handler, and a failed load or save aborts the
   * whole share.
   */
  private void saveImageToCache(String url, final int position) {
    ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
      @Override public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // A non-null result from the save counts as success; the file is named after the position,
        // so each position has at most one cached file.
        if (BitmapUtils.saveBitmapAsJpeg(bitmap, EkeAppConstants.shareDir, String.valueOf(position)) != null) {
          savedImagePaths.put(position, EkeAppConstants.shareDir + position + ".jpg");
          // One message per saved image; prepareUris returns until all selected positions are
          // saved, so only the last arrival moves on.
          handler.sendEmptyMessage(MSG_IMAGE_SAVED);
        } else {
          handler.sendEmptyMessage(MSG_IMAGE_SAVE_FAILED);
        }
        super.onLoadingComplete(imageUri, view, bitmap);
      }

      @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        handler.sendEmptyMessage(MSG_IMAGE_SAVE_FAILED);
        super.onLoadingFailed(imageUri, view, failReason);
      }
    });
  }

  @Override public void onDestroy() {
    super.onDestroy();
    if (executor != null) {
      // shutdownNow interrupts queued composite rendering before the bitmaps it uses are recycled,
      // and the share directory is then deleted with its cached files.
      executor.shutdownNow();
      executor = null;
    }
    if (logoBitmap != null) {
      logoBitmap.recycle();
      logoBitmap = null;
    }
    if (qrCodeBitmap != null) {
      qrCodeBitmap.recycle();
      qrCodeBitmap = null;
    }
    FileUtils.deleteFile(new File(EkeAppConstants.shareDir));
  }

  /** 对选中的图片进行加工，或者直接保存图片 */
  private void prepareImages() {
    // With info on, the shop logo has to load before any image is saved. Once it arrives,
    // MSG_LOGO_READY calls this method again, and it then falls through to the saving step. A
    // logo that fails to load posts MSG_SHARE_FAILED, which ends the share.
    if (infoEnabled) {
      // A single thread renders composites one at a time.
      if (executor == null) {
        executor = Executors.newSingleThreadExecutor();
      }
      // 获取店铺的Logo图片
      if (logoBitmap == null) {
        final int imageWidth = CommonUtils.dimenPixels(context, R.dimen.goods_share_image_width);
        String logoUrl = CommonUtils.toImageUrl(sales.getStore().getLogo(), imageWidth);
        imageLoader.loadImage(logoUrl, new SimpleImageLoadingListener() {
          @Override public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            // The logo is kept as a square thumbnail at the share image width and reused by later
            // shares.
            logoBitmap = ImageCompressor.createThumbnail(bitmap, imageWidth, imageWidth);
            handler.sendEmptyMessage(MSG_LOGO_READY);
            super.onLoadingComplete(imageUri, view, bitmap);
          }

          @Override public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            handler.sendEmptyMessage(MSG_SHARE_FAILED);
            super.onLoadingFailed(imageUri, view, failReason);
          }
        });
        return;
      }
    }

    // 保存图片到本地
    int num = imagePaths.size();
    // Walks every grid position and saves only the checked ones, passing the position so it
    // becomes the file name and key.
    for (int i = 0; i < num; i++) {
      if (!TextUtils.isEmpty(checkedImages.get(i))) {
        saveImageToCache(checkedImages.get(i), i);
      }
    }
  }

  /** 所有选中的图片保存完成后生成对应的Uri */
  private void prepareUris() {
    // Returns until every checked position has a cached file.
    int num = checkedImages.size();
    for (int i = 0; i < num; i++) {
      if (TextUtils.isEmpty(savedImagePaths.get(checkedImages.keyAt(i)))) {
        return;
      }
    }

    // Builds URIs once per attempt, even though one MSG_IMAGE_SAVED arrives per image.
    if (!urisPrepared) {
      urisPrepared = true;
      imageUris.clear();
      // 添加当前已保存的图片的Uri
      num = checkedImages.size();
      for (int i = 0; i < num; i++) {
        final String savedPath = savedImagePaths.get(checkedImages.keyAt(i));
        if (infoEnabled) {
          if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
          }
          executor.execute(new Runnable() {
            @Override public void run() {
              ShareImageRenderer renderer =
                  new ShareImageRenderer(context, savedPath, productPack, qrCodeBitmap, sales, logoBitmap);
              // An empty path means the composite could not be written, which ends the share
              // through MSG_URI_FAILED.
              String path = renderer.saveShareImage();
              if (!TextUtils.isEmpty(path)) {
                Uri uri;
                // Below Android N a file URI is used; from N on, file URIs cannot be passed to
                // another app, so the image is inserted into MediaStore to get a content URI.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                  uri = Uri.fromFile(new File(path));
                } else {
                  ContentValues contentValues = new ContentValues(1);
                  contentValues.put(MediaStore.Images.Media.DATA, new File(path).getAbsolutePath());
                  uri =
                      app.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                          contentValues);
                }
                // One MSG_URIS_READY per rendered image; startWeChatShare returns until the map
                // holds a URI for each checked image.
                imageUris.put(savedPath, uri);
                handler.sendEmptyMessage(MSG_URIS_READY);
              } else {
                handler.sendEmptyMessage(MSG_URI_FAILED);
              }
            }
          });
        } else {
          Uri uri;
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(new File(savedPath));
          } else {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, new File(savedPath).getAbsolutePath());
            uri = app.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contentValues);
          }
          imageUris.put(savedPath, uri);
        }
      }

      // Without info, all URIs were built synchronously above, so the share can start at once;
      // with info, the executor's messages start it.
      if (!infoEnabled) {
        startWeChatShare();
      }
    }
  }

  private void startWeChatShare() {
    // URI列表判断是否全部准备好
    int num = checkedImages.size();
    // Returns unless every checked image has a URI.
    for (int i = 0; i < num; i++) {
      String path = savedImagePaths.get(checkedImages.keyAt(i));
      if (imageUris.get(path) == null) {
        return;
      }
    }

    // Several MSG_URIS_READY messages can reach this point, but only the first launches the share.
    if (shareStarted)
      return;
    shareStarted = true;

    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    ArrayList<Uri> images = new ArrayList<Uri>();
    // Uses grid order; savedImagePaths may hold positions saved in earlier attempts, but imageUris
    // was rebuilt with only the checked ones, so only those are added.
    num = imagePaths.size();
    for (int i = 0; i < num; i++) {
      String path = savedImagePaths.get(i);
      if (!TextUtils.isEmpty(path) && imageUris.get(path) != null) {
        images.add(imageUris.get(path));
      }
    }

    try {
      String content = contentEditText.getText().toString().trim();

      Intent intent = new Intent();
      // An explicit component targets the WeChat timeline share screen; if it is not installed,
      // startActivity throws ActivityNotFoundException, caught below.
      intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));

      intent.setAction(Intent.ACTION_SEND_MULTIPLE);
      intent.setType("image/*"); // 多张图片
      // The caption travels in this extra, taken from the edit text at share time, so user edits
      // are included.
      intent.putExtra("Kdescription", content); // 文字
      intent.setAction(Intent.ACTION_SEND_MULTIPLE);

      intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images); // 图片数组

      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      ToastUtils.showToast(context, "没有安装微信！");
    }

  }

  @Override @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
  public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
    return super.onReceiveHttpResponseEvent(message);
  }

  /**
   * Generates nothing when productUrl is empty, and then ends the share attempt instead of
   * continuing to prepareImages.
   */
  private void generateQrCode() {
    try {
      if (!TextUtils.isEmpty(productUrl)) {
        // The QR code encodes productUrl at the size given by the dimension resource, then the
        // share continues with prepareImages.
        qrCodeBitmap = CommonUtils.createQrCodeBitmap(context, productUrl, R.dimen.normal_image_height);
        prepareImages();
      } else {
        showShareFailed();
      }
    } catch (WriterException e) {
      e.printStackTrace();
    }
  }

  @Override public void onFragmentResult(int requestCode, int resultCode, Intent data) {
    super.onFragmentResult(requestCode, resultCode, data);
  }

  /**
   * Static, with a weak reference, so queued messages do not keep the fragment alive; messages
   * that arrive after the fragment has been collected are dropped.
   */
  private static class ShareHandler extends Handler {
    private WeakReference<GoodsMultiShareEditFragment> fragmentRef;

    public ShareHandler(GoodsMultiShareEditFragment fragment) {
      fragmentRef = new WeakReference<GoodsMultiShareEditFragment>(fragment);
    }

    @Override public void handleMessage(Message msg) {
      if (fragmentRef.get() == null) {
        return;
      }
      switch (msg.what) {
        case MSG_IMAGE_SAVED:
          fragmentRef.get().prepareUris();
          break;
        case MSG_IMAGE_SAVE_FAILED:
          fragmentRef.get().showShareFailed();
          break;
        case MSG_LOGO_READY:
          fragmentRef.get().prepareImages();
          break;
        case MSG_SHARE_FAILED:
          fragmentRef.get().showShareFailed();
          break;
        case MSG_URIS_READY:
          fragmentRef.get().startWeChatShare();
          break;
        case MSG_URI_FAILED:
          fragmentRef.get().showShareFailed();
          break;
      }
    }
  }
}
