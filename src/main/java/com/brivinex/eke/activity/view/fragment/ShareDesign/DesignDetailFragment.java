/*
 * Shows one shared design post (author avatar, text, a swipeable image pager and a list of linked
 * goods with price ranges) and lets the viewer share it or, if they wrote it, delete it. The post
 * arrives either as a full SharePhotoVo in the arguments or as a bare id. With a bare id, the
 * detail is fetched when the fragment becomes visible; its success response rebinds the views and
 * then queries stock info for the linked goods. All HTTP responses come back through
 * onReceiveHttpResponseEvent, which dispatches on the action enum, and the shared fields
 * sharePhotoVo, imageTags and imageUrls carry state between binding, the stock query, the image
 * viewer and the share menu. Leaving the screen hands the post and its list position back to the
 * caller, with a type of 404 added after a delete.
 */
package com.brivinex.eke.activity.view.fragment.ShareDesign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ImagePagerAdapter;
import com.brivinex.eke.activity.adapter.ShareItemAdapter3;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.foreground.ShareActionListener;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.ImagePagerActivity;
import com.brivinex.eke.activity.controller.goods.GoodsDetailFragment;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.http.ShowDesginAction;
import com.brivinex.eke.activity.model.vo.DesignImageInfo;
import com.brivinex.eke.activity.model.vo.DesignImageTag;
import com.brivinex.eke.activity.model.vo.DesignProductInfo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.ShareItem;
import com.brivinex.eke.activity.model.vo.SharePhoto;
import com.brivinex.eke.activity.model.vo.SharePhotoVo;
import com.brivinex.eke.activity.model.vo.StockBean;
import com.brivinex.eke.activity.view.widget.CircleImageView;
import com.brivinex.eke.activity.view.widget.ShowDesignGoodItem;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.fennonix.lib.manager.common.share.ShareHelper;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseTitleHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DesignDetailFragment extends BaseTitleHttpEventDispatchMultiFragment<GuideAppLike> implements View.OnClickListener{
    /**
     * Id of the post; sent to the detail and delete requests.
     */
    private int sharePhotoId;
    private SharePhotoVo sharePhotoVo;
    /**
     * Position of the post in the caller's list, read from the arguments and echoed back in every
     * result intent so the caller can find the row.
     */
    private int position;
    /**
     * 1 means only an id was passed, so the detail is loaded first and back finishes without a
     * result; any other value uses the argument object and goes straight to the stock query.
     */
    private int sourceType;
    private SalesBean salesBean;
    /**
     * Pixel size from the avatar dimension, used for the thumbnail URLs of both the avatar and the
     * goods images.
     */
    private int avatarWidth;
    private DialogPlus shareDialog;
    /**
     * Lets onBackPressed close the share dialog instead of leaving; set by showShareDialog,
     * cleared by the dismiss listener and by onBackPressed.
     */
    private boolean dialogShowing;
    private StockBean stockBean;
    /**
     * Parsed from the post's property JSON in initListener; the fallback source of stock ids when
     * the post has no product list.
     */
    private List<DesignImageTag> imageTags;
    private ImagePagerAdapter imagePagerAdapter;
    private ArrayList<String> imageUrls;
    /**
     * Kept in step with the pager by the page listener; the image click callback opens the
     * full-screen viewer at this index rather than at its own position argument.
     */
    private int currentImageIndex;
    private PlatformActionListener shareListener;

    private ImageView backImageView;
    private CircleImageView avatarImageView;
    private ImageView rightImageView;
    private TextView contentTextView;
    private LinearLayout goodsLinearLayout;
    private ViewPager designerImagePager;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_design_detail;
    }

    @Override
    protected void initView() {
        // Without a "data" argument there is nothing to show, so the fragment finishes.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("data")) {
            // "data" is either the whole post object or an int id, so its type decides which path
            // is taken.
            Serializable seri = bundle.getSerializable("data");
            if (seri instanceof SharePhotoVo) {
                sharePhotoVo = (SharePhotoVo) seri;
                sharePhotoId = sharePhotoVo.getSharePhoto().getId();
                position = bundle.getInt("position", 0);
                // A missing "type" defaults to 0, which sends the visible fragment down the
                // stock-query path.
                sourceType = bundle.getInt("type", 0);
            } else {
                sourceType = 1;  // only the id was passed; the detail is loaded from the server
                sharePhotoId = bundle.getInt("data");
            }

            // The current user's sales record, needed later to decide whether delete is offered
            // and to build the shared page URL.
            salesBean = CommonUtils.getSalesBean(context);
            avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.avatar_m_width);
            // One listener instance is reused by every share call in the share menu.
            shareListener = new ShareActionListener(context);

        } else {
            finish();
        }
    }

    @Override
    protected void initData() {
        // Only looks views up; filling them happens in initListener.
        backImageView = (ImageView)findViewById(R.id.back_image_view);
        rightImageView = (ImageView)findViewById(R.id.right_image_view);
        avatarImageView = (CircleImageView)findViewById(R.id.avatar_circle_image_view);
        rightImageView = (ImageView)findViewById(R.id.right_image_view);
        contentTextView = (TextView)findViewById(R.id.content_text_view);
        goodsLinearLayout = (LinearLayout)findViewById(R.id.goods_linear_layout);
        designerImagePager = (ViewPager)findViewById(R.id.designer_image_pager);


    }

    // the base calls initData before the views exist: look them up, and fill them, once they do
    @Override
    protected void findViews() {
        initData();
    }

    @Override
    protected void initListeners() {
        // Delegates to initListener, which both binds data and attaches listeners; the detail
        // response calls it again once the post is known.
        initListener();
    }

    @Override
    protected void initListener() {
        // For an id-only launch sharePhotoVo is still null here, so nothing is bound and no click
        // listener, not even back, is attached until the detail response arrives.
        if (sharePhotoVo != null) {
            backImageView.setOnClickListener(this);

            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(R.drawable.ic_more_black);
            rightImageView.setOnClickListener(this);

            // The avatar view carries the author's sales object as its tag.
            avatarImageView.setTag(sharePhotoVo.getSales());
            String svarUrl = CommonUtils.toJpgThumbnailUrl(sharePhotoVo.getSales().getAvatar(), avatarWidth);
            imageLoader.displayImage(svarUrl, avatarImageView,
                    ImageDisplayOptionEnum.AVATAR_L.getImageOption());

            String tag = sharePhotoVo.getSharePhoto().getPropertyJson();
            String imageUrl = sharePhotoVo.getSharePhoto().getPhotoUrl();
            String content = sharePhotoVo.getSharePhoto().getContent();
            // A null property JSON becomes an empty list so requestStockInfo can iterate imageTags
            // without a null check.
            if (tag != null) {
                imageTags = JSONObject.parseArray(tag, DesignImageTag.class);
            } else {
                imageTags = new ArrayList<>();
            }

            if (TextUtils.isEmpty(content)) {
                contentTextView.setVisibility(View.GONE);
            } else {
                contentTextView.setText(content);
            }

            List<DesignImageInfo> sharePhotoList = sharePhotoVo
                    .getSharePhoto().getPicArrayList();

            // Pages come from the picture list; when it is null or empty, photoUrl is parsed as a
            // single JSON image object. A list of three pictures gives three pages; no pictures
            // and an empty photoUrl give an empty pager.
            imageUrls = new ArrayList<>();
            if (sharePhotoList == null || sharePhotoList.size() == 0) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    DesignImageInfo imageInfo = JSONObject.parseObject(
                            imageUrl, DesignImageInfo.class);
                    imageUrls.add(imageInfo.getUrl());
                }
            } else {
                for (DesignImageInfo photo : sharePhotoList) {
                   imageUrls.add(photo.getUrl());
                }
            }

            imagePagerAdapter = new ImagePagerAdapter(context, imageUrls);
            imagePagerAdapter.setOnImageClickListener(new ImagePagerAdapter.OnImageClickListener() {
                @Override
                public void onImageClick(int position) {
                    // The viewer receives the full URL list plus the current index, so it can page
                    // through every image starting at the one shown.
                    if (imageUrls != null && imageUrls.size() > 0) {
                        Intent intent = new Intent(context, ImagePagerActivity.class);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", currentImageIndex);
                        startActivity(intent);
                    }
                }
            });
            designerImagePager.setAdapter(imagePagerAdapter);
            designerImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The only callback that does work; scroll events are ignored.
                    currentImageIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requests go out each time the fragment becomes visible to the user, so returning to it
        // refreshes the detail or stock data.
        if (isVisibleToUser) {
            // If the hint arrives before the view exists, the views are not bound yet and no
            // request is sent from here.
            if (getView() == null) {
                return;
            }
            if (sourceType == 1) {
                requestDetail();
            } else {
                requestStockInfo();
            }
        }
    }

    /**
     * Rebuilds the goods list from stockBean, which must be set first; clearing the layout first
     * keeps repeated stock responses from stacking duplicate rows.
     */
    private void addGoodsItems() {
        // -1 is MATCH_PARENT for both width and height.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);

        goodsLinearLayout.removeAllViews();
        int size = stockBean.getStockVoList().size();

        for (int i = 0; i < size; i++) {
            StockBean.StockVoListEntity goodsStockVoList = stockBean.getStockVoList().get(i);
            ShowDesignGoodItem showDesignGoodItem = new ShowDesignGoodItem(context);
            // The row is tagged with the stock id, which the click handler unboxes as a Long to
            // open the goods detail.
            showDesignGoodItem.setTag(goodsStockVoList.getStock().getId());

            String productPicUrl = goodsStockVoList.getStock().getProductPicUrl();

            showDesignGoodItem.goodsImageView.setImageResource(R.drawable.empty_photo);
            String url = CommonUtils.toImageUrl(productPicUrl, avatarWidth);
            imageLoader.displayImage(url, showDesignGoodItem.goodsImageView,
                    ImageDisplayOptionEnum.GOODS_THUMBNAIL.getImageOption());


            showDesignGoodItem.goodsNameTextView.setText(goodsStockVoList.getStock().getProductName());
            StringBuilder priceText = new StringBuilder();
            priceText.append(CommonUtils.formatPrice(goodsStockVoList
                    .getMinSkuPrice()));
            // A single price is shown when min and max match; otherwise a range, e.g. a min of 10
            // and a max of 25 gives the formatted 10, then " ~ ", then the formatted 25.
            if (goodsStockVoList.getMinSkuPrice() != goodsStockVoList
                    .getMaxSkuPrice()) {
                priceText.append(" ~ ").append(
                        CommonUtils.formatPrice(goodsStockVoList
                                .getMaxSkuPrice()));
            }
            showDesignGoodItem.goodsPriceTextView.setText(priceText);

            showDesignGoodItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long id = (Long) v.getTag();
                    // The goods screen is told which fragment to host by its simple class name and
                    // receives the stock id in its extras.
                    Intent intent = new Intent(context, GoodsActivity.class);
                    intent.putExtra("name", GoodsDetailFragment.class.getSimpleName());
                    Bundle bundle = new Bundle();
                    bundle.putLong("stockId", id);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            goodsLinearLayout.addView(showDesignGoodItem, params);
        }
    }

    /**
     * Asks for the full post by id; the answer is handled in onReceiveHttpResponseEvent under
     * DETAIL.
     */
    private void requestDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("sharePhotoId", String.valueOf(sharePhotoId));
        params.put("token", application.getToken());
        this.sendHttpRequest(params, ShowDesginAction.DETAIL);
    }

    /**
     * Needs sharePhotoVo and imageTags, both set by initListener, so it must run after binding.
     * Stock ids from the product list are preferred; image tags are used only when that list is
     * null or empty.
     */
    private void requestStockInfo() {
        StringBuilder stockIds = new StringBuilder();

        List<DesignProductInfo> products = sharePhotoVo.getSharePhoto().getProductArrayList();
        if (products == null || products.size() == 0) {
            int size = imageTags.size();
            // Null ids are skipped and a separator follows each index except the last, e.g. ids
            // 11, null, 12 give "11_12".
            for (int i = 0; i < size; i++) {
                if (imageTags.get(i).stockId == null)
                    continue;
                stockIds.append(imageTags.get(i).stockId);
                if (i != size - 1) {
                    stockIds.append("_");
                }
            }
        } else {
            int size = products.size();
            for (int i = 0; i < size; i++) {
                if (products.get(i).getStockId() == null)
                    continue;
                stockIds.append(products.get(i).getStockId());
                if (i != size - 1) {
                    stockIds.append("_");
                }

            }
        }

        // With no stock ids, no query is sent and the goods list keeps whatever it showed before.
        if (!TextUtils.isEmpty(stockIds.toString())) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("stockIdList", stockIds.toString());
            params.put("token", application.getToken());
            this.sendHttpRequest(params, GoodsHttpAction.QUERY_STOCK_INFO);
        }
    }

    /**
     * Sends the delete; the outcome is handled under DELETE in onReceiveHttpResponseEvent.
     */
    private void deleteDesign(int id) {
        Map<String, String> params = new HashMap<>();
        params.put("sharePhotoId", String.valueOf(id));
        params.put("token", application.getToken());
        this.sendHttpRequest(params, ShowDesginAction.DELETE);
    }

    /**
     * Runs on the posting thread; each branch below touches views, so it depends on responses
     * being posted from the main thread.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // The base handler sees every response first; only what it leaves unconsumed is handled
        // here, and this method reports every message as consumed.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (ShowDesginAction.DETAIL.equals(message.actionEnum)) {
                if (message.eventType != EventStatusEnum.FAIL.ordinal() && message.eventType != EventStatusEnum.NOT_ZERO.ordinal() &&
                        message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The detail body is a JSON object whose "sharePhotoVo" string holds the post;
                    // a missing key leaves the screen unchanged.
                    JSONObject resObj = JSONObject.parseObject((String) message.obj);
                    if (resObj != null && !resObj.isEmpty() && resObj.containsKey("sharePhotoVo")) {
                        sharePhotoVo = JSONObject.parseObject(resObj.getString("sharePhotoVo"), SharePhotoVo.class);
                        // Binding must come before the stock query because initListener is what
                        // sets imageTags.
                        initListener();
                        requestStockInfo();
                    }
                }
            } else if (GoodsHttpAction.QUERY_STOCK_INFO.equals(message.actionEnum)) {
                if (message.eventType != EventStatusEnum.FAIL.ordinal() && message.eventType != EventStatusEnum.NOT_ZERO.ordinal() &&
                        message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The whole stock response body is parsed as a StockBean and turned into goods
                    // rows.
                    stockBean = JSONObject.parseObject((String) message.obj, StockBean.class);
                    addGoodsItems();
                }
            } else if (ShowDesginAction.DELETE.equals(message.actionEnum)) {
                // A failed delete gives no feedback; a NOT_ZERO reply shows a toast; success
                // returns the post, its position and type 404 so the caller can tell a deletion
                // from an ordinary return.
                if (message.eventType != EventStatusEnum.FAIL.ordinal()) {
                    if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                        Toast.makeText(context, R.string.tip_delete_design_fail, Toast.LENGTH_SHORT).show();
                    } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                        Intent intent = new Intent();
                        intent.putExtra("data", sharePhotoVo);
                        intent.putExtra("position", position);
                        intent.putExtra("type", 404);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        }

        return true;
    }

    @Override
    public boolean onBackPressed() {
        // The first back press only closes an open share dialog; dropping the reference makes the
        // next showShareDialog build a fresh dialog.
        if (dialogShowing) {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
                shareDialog = null;
            }
            dialogShowing = false;
        } else {
            // An id-only launch has no caller list position to update, so it leaves without a
            // result; otherwise the post is sent back, possibly reloaded, with its position.
            if (sourceType == 1) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("data", sharePhotoVo);
                intent.putExtra("position", position);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks from the two title-bar images: back closes, the right image opens the share menu.
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.right_image_view:
                showShareDialog();
                break;
        }
    }

    private void showShareDialog() {
        // The delete item is appended only when the post's author id equals the current user's id.
        List<ShareItem> listShareItem = CommonUtils.getShareItems(1);
        if (sharePhotoVo.getSales().getId() == salesBean.getSales().getId()) {
            listShareItem.add(new ShareItem(R.string.delete, R.drawable.ic_design_delete));
        }
        final ShareItemAdapter3 commonAdapter = new ShareItemAdapter3(context, listShareItem, true, false);

        // The share grid has three columns.
        GridHolder holder = new GridHolder(3);
        // The dialog is built once and reused; its dismiss listener keeps dialogShowing in step
        // when it closes by touch or item click.
        if (shareDialog == null) {
            shareDialog = DialogPlus.newDialog(context)
                    .setHeader(R.layout.dialog_plus_social_share_header)
                    .setContentHolder(holder)
                    .setOnItemClickListener(shareItemClickListener)
                    .setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogPlus dialog) {
                            dialogShowing = false;
                        }
                    })
                    .setAdapter(commonAdapter)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();
        }
        shareDialog.show();
        dialogShowing = true;
    }

    private OnItemClickListener shareItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(final DialogPlus dialog, Object item, View view, int position) {
            // Each item builds the page URL from the post id and the current user's sales id, and
            // picks a cover image: the parsed photoUrl first, otherwise the first entry of the
            // picture list.
            final SharePhoto sharePhoto = sharePhotoVo.getSharePhoto();
            String pageUrl = "https://mall.shop.example/mall/getSharePhotoInfo.htm"
                    + "?sharePhotoId=%s&salesId=%s";
            pageUrl = String.format(pageUrl, sharePhoto.getId(), salesBean.getSales().getId());
            DesignImageInfo imageInfo = JSONObject.parseObject(sharePhoto.getPhotoUrl(), DesignImageInfo.class);
            List<DesignImageInfo> picList = sharePhoto.getPicArrayList();
            if (imageInfo == null && picList != null && picList.size() > 0) {
                imageInfo = picList.get(0);
            }

            // The clicked grid position selects the action: 0 to 3 are webpage shares with the
            // page URL, cover image URL and post text, 4 sends a chat message built from the post,
            // and 5 confirms and deletes.
            switch (position) {
                case 0:
                    ShareHelper.shareWechatWebpage(pageUrl, imageInfo.getUrl(), sharePhoto.getContent(),
                            null, shareListener);
                    break;
                case 1:
                    ShareHelper.shareWechatMomentsWebpage(pageUrl, imageInfo.getUrl(), sharePhoto.getContent(),
                            null, shareListener);
                    break;
                case 2:
                    ShareHelper.shareQQWebpage(pageUrl, imageInfo.getUrl(), sharePhoto.getContent(),
                            null, shareListener);
                    break;
                case 3:
                    ShareHelper.shareQZoneWebpage(pageUrl, imageInfo.getUrl(), sharePhoto.getContent(),
                            null, shareListener);

                    break;
                case 4:
                    Map<String, Object> messageParams = MessageBuilder.buildShareMessage(
                            context, sharePhotoVo.getSharePhoto());
                    CommonUtils.shareToChat(context, 1002, messageParams);
                    break;
                case 5:
                    // The positive button is labelled cancel and only closes; the negative button
                    // is labelled delete and sends the delete request.
                    new MaterialDialog.Builder(context).content(R.string.dialog_delete_show_design)
                            .cancelable(true)
                            .positiveColorRes(R.color.grey_text)
                            .positiveText(R.string.cancel)
                            .negativeColorRes(R.color.dominant_color)
                            .negativeText(R.string.delete)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    dialog.dismiss();
                                    deleteDesign(sharePhoto.getId());
                                }
                            }).build().show();
                    break;
                default:
                    break;
            }
            // The share dialog closes after any item, and its dismiss listener clears
            // dialogShowing.
            dialog.dismiss();
        }

    };
}
