/*
 * Product detail screen that fetches one stock item with its SKUs and shows its image, name, price
 * or price range, and one text line per SKU with color, size, price and count, marking the scanned
 * SKU. initData reads stockId and skuId from the host intent, disables the add button and sends
 * REQUEST_SKU_LIST. The response handler parses stockVo into skuListPack and calls showGoods,
 * which fills the views and only then enables the button. The add button opens a SkuSelector over
 * the same skuListPack, and a chosen SKU sets RESULT_OK on the host activity without closing it.
 */
package com.brivinex.eke.activity.controller.goods;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.image.ImageDisplayOptionEnum;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.SkuSelector;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品详情。宿主 intent 的 extras：stockId 库存 id；skuId 扫到的 SKU（可选）；type 扫码类型。
 * 通过 Goods.REQUEST_SKU_LIST 取商品与 SKU，显示图片、名称、价格、规格库存，可加入试衣间。
 */
public class GoodsDetailFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener {

    private ImageView goodsImageView;
    private TextView nameTextView;
    private TextView priceTextView;
    private TextView skuTextView;
    private TextView addButton;

    /**
     * 0 when the host sends none; sent as is in the request.
     */
    private long stockId;
    /**
     * -1 when no SKU was scanned.
     */
    private long skuId = -1;
    /**
     * Null until a successful response with stockVo arrives; the add click does nothing while it
     * is null.
     */
    private ProductSkuListPack skuListPack;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goods_detail;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        goodsImageView = (ImageView) findViewById(R.id.goods_image_view);
        nameTextView = (TextView) findViewById(R.id.goods_name_text_view);
        priceTextView = (TextView) findViewById(R.id.goods_price_text_view);
        skuTextView = (TextView) findViewById(R.id.goods_sku_text_view);
        addButton = (TextView) findViewById(R.id.add_fitting_room_button);
    }

    @Override
    protected void initData() {
        titleTextView.setText("商品详情");
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            stockId = extras.getLong("stockId", 0);
            skuId = extras.getLong("skuId", -1);
        }
        addButton.setOnClickListener(this);
        // Disabled until showGoods has data for the SKU selector.
        addButton.setEnabled(false);
        requestSkuList();
    }

    private void requestSkuList() {
        Map<String, String> params = new HashMap<>();
        params.put("stockId", String.valueOf(stockId));
        params.put("token", app.getToken());
        sendHttpRequest(params, GoodsHttpAction.REQUEST_SKU_LIST);
    }

    private void showGoods() {
        // A response without stock details leaves the views empty and the add button disabled.
        if (skuListPack == null || skuListPack.getStock() == null) {
            return;
        }
        nameTextView.setText(skuListPack.getStock().getProductName());
        float min = skuListPack.getMinSkuPrice();
        float max = skuListPack.getMaxSkuPrice();
        // Prices 99 and 129 show as a range; when every SKU costs the same, max equals min and
        // only one price shows.
        if (max > min) {
            priceTextView.setText(CommonUtils.formatPrice(min) + " - " + CommonUtils.formatPrice(max));
        } else {
            priceTextView.setText(CommonUtils.formatPrice(min));
        }
        String picUrl = skuListPack.getStock().getProductPicUrl();
        if (!TextUtils.isEmpty(picUrl)) {
            // The picture field may hold several comma-separated addresses; only the first is
            // shown.
            imageLoader.displayImage(picUrl.split(",")[0], goodsImageView,
                    ImageDisplayOptionEnum.GOODS_THUMBNAIL.getImageOption());
        }
        StringBuilder builder = new StringBuilder();
        if (skuListPack.getStockSkuVoList() != null) {
            for (StockSkuVo vo : skuListPack.getStockSkuVoList()) {
                // Entries missing either the product or the stock part are skipped and leave no
                // empty line.
                if (vo.getProductSku() == null || vo.getStockSku() == null) {
                    continue;
                }
                // A newline goes only between entries, so the text has no leading or trailing
                // break.
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                // Marks the line of the SKU passed in as skuId. Example: a scanned red size M SKU
                // with 5 in stock reads as "* ", red, M, the formatted price, then 库存 5.
                if (vo.getStockSku().getSkuId() == skuId) {
                    builder.append("* ");
                }
                appendIfPresent(builder, vo.getProductSku().getColor());
                appendIfPresent(builder, vo.getProductSku().getSize());
                builder.append(CommonUtils.formatPrice(vo.getStockSku().getSkuPrice()));
                builder.append("  库存 ").append(vo.getStockSku().getSkuCount());
            }
        }
        skuTextView.setText(builder.toString());
        addButton.setEnabled(true);
    }

    private void appendIfPresent(StringBuilder builder, String value) {
        // Skips empty values and the literal text "null", which would otherwise be shown as a word
        // in the line.
        if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
            builder.append(value).append("  ");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.add_fitting_room_button:
                // Ignored until the detail has loaded.
                if (skuListPack != null) {
                    SkuSelector selector = new SkuSelector(context, daoSession);
                    selector.setActivity(activity);
                    selector.setListener(new SkuSelector.OnSkuSelectedListener() {
                        @Override
                        public void onSelected(ProductSkuListPack selected) {
                            Toast.makeText(context, "已加入试衣间", Toast.LENGTH_SHORT).show();
                            // Only sets the result; the host stays open, so the caller sees
                            // RESULT_OK once the user leaves.
                            activity.setResult(Activity.RESULT_OK);
                        }
                    });
                    selector.showSkuDialog(2, skuListPack);
                }
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Runs only when the base handler returned false.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (GoodsHttpAction.REQUEST_SKU_LIST.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // A null body or one without stockVo is ignored, leaving the screen as it was;
                    // any non-success status shows a toast instead.
                    JSONObject json = event.obj == null ? null : JSONObject.parseObject((String) event.obj);
                    if (json != null && json.containsKey("stockVo")) {
                        skuListPack = JSONObject.parseObject(json.getString("stockVo"), ProductSkuListPack.class);
                        showGoods();
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, event);
                }
            }
        }
        return true;
    }
}
