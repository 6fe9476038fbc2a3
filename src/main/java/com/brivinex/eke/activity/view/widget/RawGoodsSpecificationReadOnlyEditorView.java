/*
 * Shows one specification row read-only: item code, price and stock come from a SpecificationSku,
 * and the two norm labels come from a string array resource indexed by the norm ids of the pack's
 * ProductSupplier. Callers set the sku and the pack, then call refresh. A norm with an empty id
 * has its label and value hidden.
 */
package com.brivinex.eke.activity.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.SpecificationSku;
import com.cyvemex.activity.R;

/**
 * 展示选中的货品属性
 */
public class RawGoodsSpecificationReadOnlyEditorView extends LinearLayout {

    private Context context;
    private TextView colorTv;//颜色
    private TextView sizeTv;//尺码
    private TextView bannerTv;//货号
    private TextView priceTv;//价格
    private TextView stockTv;//库存
    private TextView sizeChoice1Tv;//规格1
    private TextView sizeChoice2Tv;//规格2
    /**
     * Filled in onFinishInflate from a string array resource; each norm id is used as a position
     * in it.
     */
    private String[] sizeTitles;

    private SpecificationSku specificationSku;
    private ProductSkuListPack skuListPack;//货源商品列表信息

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public RawGoodsSpecificationReadOnlyEditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    public RawGoodsSpecificationReadOnlyEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RawGoodsSpecificationReadOnlyEditorView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        colorTv = (TextView) findViewById(R.id.add_goods_specification_color_tv);
        sizeTv = (TextView) findViewById(R.id.add_goods_specification_size_tv);
        bannerTv = (TextView) findViewById(R.id.add_goods_specification_banner_tv);
        priceTv = (TextView) findViewById(R.id.add_goods_specification_price_tv);
        stockTv = (TextView) findViewById(R.id.add_goods_specification_stock_tv);
        sizeChoice1Tv = (TextView) findViewById(R.id.add_goods_size_choice1_tv);
        sizeChoice2Tv = (TextView) findViewById(R.id.add_goods_size_choice2_tv);

        sizeTitles = context.getResources().getStringArray(R.array.goods_specification_size_title);
    }

    /**
     * 刷新控件，显示内容
     */
    public void refresh() {
        // With no sku set, refresh changes nothing; with one set, skuListPack must be set too,
        // because its supplier is read without a null check.
        if (specificationSku != null) {
            bannerTv.setText(specificationSku.getStoreShapeCode());// 货号
            priceTv.setText(Float.toString(specificationSku.getSkuPrice()));// 价格
            stockTv.setText(Integer.toString(specificationSku.getSkuCount()));// 库存

            ProductSupplier productSupplier = skuListPack.getProductSupplier();
            if (!TextUtils.isEmpty(productSupplier.getNorms1Id())) {
                // The id string is parsed as an index, so 1 selects the second title. An id
                // outside the array keeps the label and value text as they were, and both stay
                // visible.
                int norms1Id = Integer.parseInt(productSupplier.getNorms1Id());
                if (norms1Id >= 0 && norms1Id < sizeTitles.length) {
                    sizeChoice1Tv.setText(sizeTitles[norms1Id]);// 规格1的标题
                    colorTv.setText(specificationSku.getColor());// 颜色
                }
            } else {
                // This class never makes hidden views visible again, so reusing the view for a
                // supplier that has this norm leaves them hidden.
                sizeChoice1Tv.setVisibility(View.GONE);
                colorTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(productSupplier.getNorms2Id())) {
                int norms2Id = Integer.parseInt(productSupplier.getNorms2Id());
                if (norms2Id >= 0 && norms2Id < sizeTitles.length) {
                    sizeChoice2Tv.setText(sizeTitles[norms2Id]);// 规格2的标题
                    sizeTv.setText(specificationSku.getSize());// 尺码
                }
            } else {
                sizeChoice2Tv.setVisibility(View.GONE);
                sizeTv.setVisibility(View.GONE);
            }
        }
    }

    public void setSpecificationSku(SpecificationSku specificationSku) {
        this.specificationSku = specificationSku;
    }

    public void setEditProductPack(ProductSkuListPack skuListPack) {
        this.skuListPack = skuListPack;
    }
}
