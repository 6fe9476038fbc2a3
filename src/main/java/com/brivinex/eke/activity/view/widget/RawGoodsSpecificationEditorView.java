/*
 * Edits one goods specification row: pickers choose one or two norms from a supplied list of
 * ProductNormalInfo entries, and editable fields carry color, size, item code, price and stock for
 * a SpecificationSku. Callers set the norm list and an optional sku, then call refresh, which
 * first sets field visibility from the list length and then copies the sku into the visible
 * fields. getState reads the fields back into the same sku object, creating one if none was set.
 * Scan, delete and norm changes go out through the callback, and the picks are kept as indexes
 * into the norm list.
 */
package com.brivinex.eke.activity.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivinex.eke.activity.model.vo.ProductNormalInfo;
import com.brivinex.eke.activity.model.vo.SpecificationSku;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 货品规格编辑界面
 */
public class RawGoodsSpecificationEditorView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = RawGoodsSpecificationEditorView.class.getSimpleName();

    private Context context;
    private ImageView deleteIv;
    private ImageView scanBannerIv;
    private EditText colorEt;//颜色
    private EditText sizeEt;//尺码
    private EditText bannerEt;//货号
    private EditText priceEt;//价格
    private EditText stockEt;//库存
    private View bannerLayout;
    private SpecificationEditorCallback callback;
    private LayoutInflater inflater;

    private TextView sizeChoice1Tv;//规格1
    private TextView sizeChoice2Tv;//规格2

    /**
     * Shared by fillFromSku and getState; getState writes into this same instance, so a caller
     * holding it sees the updates.
     */
    private SpecificationSku specificationSku;
    private List<ProductNormalInfo> productNormalInfoList;//货源商品信息

    /**
     * 尺码1的索引
     */
    private int selectedIndex1 = 0;
    /**
     * 尺码2的索引
     */
    private int selectedIndex2 = 1;
    /**
     * Norm names in the same order as productNormalInfoList, used as dialog items, so a dialog row
     * position equals the list index stored in selectedIndex1 or selectedIndex2.
     */
    private List<String> normsNames = new ArrayList<>(10);

    public RawGoodsSpecificationEditorView(Context context) {
        super(context);
        this.context = context;
    }

    public RawGoodsSpecificationEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are looked up only here, so every other method that touches them needs inflation
        // to have finished first.
        deleteIv = (ImageView) findViewById(R.id.del_specification_iv);
        scanBannerIv = (ImageView) findViewById(R.id.scann_banner_iv);
        colorEt = (EditText) findViewById(R.id.add_goods_specification_color_et);
        sizeEt = (EditText) findViewById(R.id.add_goods_specification_size_et);
        bannerEt = (EditText) findViewById(R.id.add_goods_specification_banner_et);
        priceEt = (EditText) findViewById(R.id.add_goods_specification_price_et);
        stockEt = (EditText) findViewById(R.id.add_goods_specification_stock_et);
        bannerLayout = findViewById(R.id.add_goods_specification_banner_ll);
        sizeChoice1Tv = (TextView) findViewById(R.id.add_goods_size_choice1_tv);
        sizeChoice2Tv = (TextView) findViewById(R.id.add_goods_size_choice2_tv);

        scanBannerIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        sizeChoice1Tv.setOnClickListener(this);
        sizeChoice2Tv.setOnClickListener(this);

        // Keeps the item-code container's selected state in step with the focus of its field.
        bannerEt.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                bannerLayout.setSelected(hasFocus);
            }
        });
    }

    /**
     * 刷新控件，显示内容
     */
    public void refreshViews() {
        refresh();
    }

    public void refresh() {
        // Visibility must come first: fillFromSku only writes color and size into visible fields,
        // so the reverse order would use the previous visibility.
        updateVisibility();
        fillFromSku();
    }

    /**
     * 根据已有的尺寸规格设置属性可见性
     */
    private void updateVisibility() {
        // With two or more norms, both pickers and both text fields show; with one norm only the
        // first picker and the color field show; with none all four are hidden. For example, a
        // three-norm list with indexes 0 and 1 labels the pickers with the first and second names.
        int sizeType = getProductNormalSizeType();
        if (sizeType == 2) {
            sizeChoice1Tv.setVisibility(View.VISIBLE);
            sizeChoice2Tv.setVisibility(View.VISIBLE);
            colorEt.setVisibility(View.VISIBLE);
            sizeEt.setVisibility(View.VISIBLE);

            // The indexes are not range-checked here and must be valid positions in
            // productNormalInfoList.
            sizeChoice1Tv.setText(productNormalInfoList.get(selectedIndex1).getNormsName());
            sizeChoice2Tv.setText(productNormalInfoList.get(selectedIndex2).getNormsName());
        } else if (sizeType == 1) {
            sizeChoice1Tv.setVisibility(View.VISIBLE);
            sizeChoice2Tv.setVisibility(View.GONE);
            colorEt.setVisibility(View.VISIBLE);
            sizeEt.setVisibility(View.GONE);

            sizeChoice1Tv.setText(productNormalInfoList.get(selectedIndex1).getNormsName());

        } else {
            sizeChoice1Tv.setVisibility(View.GONE);
            sizeChoice2Tv.setVisibility(View.GONE);
            colorEt.setVisibility(View.GONE);
            sizeEt.setVisibility(View.GONE);

        }
    }

    /**
     * 获取新的SpecificationSku数据
     */
    public SpecificationSku getState() {
        if (specificationSku == null) {
            specificationSku = new SpecificationSku();
        }

        // A hidden field means that norm is unused, so a fixed placeholder string is stored
        // instead of whatever text the field holds.
        String color = colorEt.getVisibility() == View.VISIBLE ? colorEt.getText().toString() : "默认";
        specificationSku.setColor(color);
        String size = sizeEt.getVisibility() == View.VISIBLE ? sizeEt.getText().toString() : "默认";
        specificationSku.setSize(size);
        specificationSku.setStoreShapeCode(bannerEt.getText().toString());

        // Empty text stores 0. Text that Float.valueOf rejects, such as 12a, also stores 0, and
        // the field is rewritten to 0.0 with a hint so the screen matches the stored value; 12.5
        // is stored as 12.5.
        if (TextUtils.isEmpty(priceEt.getText().toString())) {
            specificationSku.setSkuPrice(0f);
        } else {
            try {
                specificationSku.setSkuPrice(Float.valueOf(priceEt.getText().toString()));
            } catch (NumberFormatException e) {
                LogUtils.log(TAG, "priceEt get non int");
                specificationSku.setSkuPrice(0f);
                priceEt.setText("0.0");
                ToastUtils.showToast(RawGoodsSpecificationEditorView.this.context,R.string.non_price_hint);
            }
        }

        String stockStr = stockEt.getText().toString();
        // Only non-empty, all-digit text is parsed; otherwise the count already in the sku is left
        // unchanged. parseInt can still fail on digits past the int range, such as 99999999999,
        // which resets both the count and the field to 0 and shows a hint.
        if (!TextUtils.isEmpty(stockStr) && TextUtils.isDigitsOnly(stockStr)) {
            try {
                specificationSku.setSkuCount(Integer.parseInt(stockStr));
            } catch (NumberFormatException e) {
                LogUtils.log(TAG, "stockEt get non int");
                specificationSku.setSkuCount(0);
                stockEt.setText("0");
                ToastUtils.showToast(RawGoodsSpecificationEditorView.this.context,R.string.non_int_hint);
            }
        }
        return specificationSku;
    }

    /**
     * 将 变量 specificationSku的数据填充到视图
     */
    public void fillFromSku() {
        // With no sku set, the fields keep whatever they already show.
        if (specificationSku != null) {
            if (colorEt.getVisibility() == View.VISIBLE)
                colorEt.setText(specificationSku.getColor());
            if (sizeEt.getVisibility() == View.VISIBLE)
                sizeEt.setText(specificationSku.getSize());
            bannerEt.setText(specificationSku.getStoreShapeCode());
            // Float.toString shows a whole price with a decimal part, so 12 appears as 12.0.
            priceEt.setText(Float.toString(specificationSku.getSkuPrice()));
            stockEt.setText(Integer.toString(specificationSku.getSkuCount()));
        }
    }

    /**
     * 获取尺寸类型
     * @return 0|1|2  0 代表没有尺寸 1代表有一种尺寸，2代表有两种尺寸
     */
    public int getProductNormalSizeType() {
        // Only the entry count matters: one entry gives 1, any list of two or more (for example
        // five) gives 2, and null or empty gives 0.
        if (productNormalInfoList != null && productNormalInfoList.size() > 0) {
            return productNormalInfoList.size() < 2 ? 1 : 2;
        } else
            return 0;
    }

    /**
     * Only stores the index; the picker labels change on the next updateVisibility or refresh.
     */
    public void setSize1(int position) {
        selectedIndex1 = position;
    }

    public void setSize2(int position) {
        selectedIndex2 = position;
    }

    /**
     * Returns the id of the norm at the first picked index; it throws if the list was never set or
     * the index is out of range.
     */
    public int getSizeId1() {
        return productNormalInfoList.get(selectedIndex1).getId();
    }

    public int getSizeId2() {
        return productNormalInfoList.get(selectedIndex2).getId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scann_banner_iv:
                if (callback != null) {
                    callback.onBannerScan(bannerEt);
                }
                break;
            case R.id.del_specification_iv:
                if (callback != null) {
                    // Joins both picker labels with a slash, so labels A and B give A/B, and
                    // passes this view along so the handler knows which row to act on.
                    String skuDesc = sizeChoice1Tv.getText().toString() + "/" + sizeChoice2Tv.getText().toString();
                    callback.onSpecificationDelete(RawGoodsSpecificationEditorView.this,skuDesc);
                }
                break;
            case R.id.add_goods_size_choice1_tv://规格1
                showSize1Dialog();
                break;
            case R.id.add_goods_size_choice2_tv://规格2
                showSize2Dialog();
                break;
        }
    }

    /**
     * 设置货源商品信息列表
     */
    public void setProductNormalInfoList(List<ProductNormalInfo> productNormalInfoList) {
        // The entries are copied into a list this view owns, so later changes to the caller's list
        // do not reach it. The selected indexes are not reset and must still fit the new list.
        if (this.productNormalInfoList == null) {
            this.productNormalInfoList = new ArrayList<>();
        }
        this.productNormalInfoList.clear();
        this.productNormalInfoList.addAll(productNormalInfoList);

        // Rebuilt in the same order so that dialog positions keep matching list indexes.
        normsNames.clear();
        if (this.productNormalInfoList != null) {
            for (ProductNormalInfo info : this.productNormalInfoList) {
                normsNames.add(info.getNormsName());
            }
        }
    }

    /**
     * 展示尺寸1的选择框
     */
    private void showSize1Dialog() {
        // The items are the norm names. A pick equal to the second picker's label is refused with
        // a hint, so this picker cannot take the other picker's label.
        new MaterialDialog.Builder(context)
                .title(R.string.title_choose_size)
                .items(normsNames.toArray(new String[normsNames.size()]))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (!sizeChoice2Tv.getText().toString().equals(text)) {
                            selectedIndex1 = which;
                            sizeChoice1Tv.setText(text);
                            // updateVisibility only relabels the pickers, so unsaved edits in the
                            // fields are kept.
                            updateVisibility();
                            // The listener gets both indexes after the change; for example,
                            // picking the third row gives selectedIndex1 the value 2.
                            if (callback != null)
                                callback.onSizesChanged(selectedIndex1,selectedIndex2);
                        } else {
                            ToastUtils.showToast(RawGoodsSpecificationEditorView.this.context,R.string.size_had_selected_hint);
                        }
                    }
                })
                .show();
    }

    /**
     * 展示尺寸2的选择框
     */
    private void showSize2Dialog() {
        // Works like showSize1Dialog for the second picker, but checks the pick against the first
        // picker's label.
        new MaterialDialog.Builder(context)
                .title(R.string.title_choose_size)
                .items(normsNames.toArray(new String[normsNames.size()]))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (!sizeChoice1Tv.getText().toString().equals(text)) {
                            selectedIndex2 = which;
                            sizeChoice2Tv.setText(text);
                            updateVisibility();
                            if (callback != null)
                                callback.onSizesChanged(selectedIndex1,selectedIndex2);
                        } else {
                            ToastUtils.showToast(RawGoodsSpecificationEditorView.this.context, R.string.size_had_selected_hint);
                        }
                    }
                })
                .show();
    }

    public SpecificationEditorCallback getCallback() {
        return callback;
    }

    public void setCallback(SpecificationEditorCallback callback) {
        this.callback = callback;
    }

    public SpecificationSku getSpecificationSku() {
        return specificationSku;
    }

    /**
     * Sets the sku used by fillFromSku and getState; the views do not change until refresh is
     * called.
     */
    public void setSpecificationSku(SpecificationSku specificationSku) {
        this.specificationSku = specificationSku;
    }

    /*--------------------------------------------------
     * 内部类
	 --------------------------------------------------*/
    public static interface SpecificationEditorCallback {
        /**
         * Called with the item-code field when the scan icon is tapped.
         */
        public void onBannerScan(EditText v);

        /**
         * Called with this view and the slash-joined picker labels when the delete icon is tapped;
         * this view does not remove itself.
         */
        public void onSpecificationDelete(RawGoodsSpecificationEditorView v,String skuDesc);

        /**
         * Called with both current indexes after either picker accepts a new choice.
         */
        void onSizesChanged(int selectedIndex1,int selectedIndex2);
    }

}
