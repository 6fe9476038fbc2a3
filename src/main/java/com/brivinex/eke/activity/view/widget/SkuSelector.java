/*
 * Shows a dialog where the user picks one SKU of a product and a purchase count. The choice comes
 * from one or two specification grids, or from a single default entry. The selection is then
 * either stored in a local greenDAO fitting-room table, after which a follow-up screen opens, or
 * turned into a trimmed product pack that is handed to a listener. showSkuDialog picks the stock
 * source, builds the dialog and calls bindSkuViews, which fills the grids and records each pick
 * through selectStockSku in the shared fields selectedStockSkuVo and shoppedCount. The positive
 * button checks those fields and buyCountEdit against the stock count, then calls
 * confirmSelection. For action type 6 a trimmed pack is built only if setActivity was called
 * first, and setListener decides whether anyone receives the pack.
 */
package com.brivinex.eke.activity.view.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.SpecificationAdapter;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.FittingRoomActivity;
import com.brivinex.eke.activity.controller.OrdersActivity;
import com.brivinex.eke.activity.controller.orders.ConfirmOrderFragment;
import com.brivinex.eke.activity.db.dao.FittingRoomDetail;
import com.brivinex.eke.activity.db.dao.FittingRoomDetailDao;
import com.brivinex.eke.activity.model.vo.ProductSku;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.StockSku;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.brivinex.eke.activity.model.vo.Supplier;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.cyvemex.activity.R;

import de.greenrobot.dao.AbstractDaoSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择Sku的帮助类
 *
 */
public class SkuSelector {
    /**
     * Used for resources, toasts, the sales and store ids, and for starting the follow-up
     * activity, so it must be able to start activities.
     */
    private Context context;
    /**
     * Session used for every read and write of FittingRoomDetail rows, both in getShoppedCount and
     * in saveAndOpen.
     */
    private AbstractDaoSession daoSession = null;
    /**
     * Set by bindSkuViews from the supplier's norms ids. It is left unchanged when the pack has no
     * ProductSupplier, so it can carry over from an earlier dialog.
     */
    private boolean singleSpec = false;//是否是单规格
    /**
     * Loaded once in the constructor. bindSkuViews indexes it with the numeric norms ids, and
     * out-of-range ids fall back to the default label.
     */
    private String[] specTitles;//规格
    /**
     * Current pick. It is reset to null at each bind and on cancel, and the positive button
     * rejects the confirm while it or either of its parts is null.
     */
    private StockSkuVo selectedStockSkuVo;//选中的sku对象
    /**
     * Bound to the dialog's view on each bind. The positive button and confirmSelection read the
     * final count from it.
     */
    private NumberInputEditText buyCountEdit;//添加购买数量
    /**
     * Count already stored in the fitting-room table for the selected SKU. selectStockSku
     * refreshes it only for action types 0, 1 and 2; for other types it keeps its last value,
     * which starts at 0.
     */
    private int shoppedCount = 0;
    /**
     * Pack shown by the current dialog. For action type 6 confirmSelection replaces it with a
     * one-SKU copy, and that copy is what the listener receives.
     */
    private ProductSkuListPack skuListPack;
    /**
     * Only tested for non-null in confirmSelection to allow building the type 6 pack; nothing else
     * uses it.
     */
    private Activity activity;
    private OnSkuSelectedListener listener;
    /**
     * Reads the specification title array once here, so a change of resources after construction
     * is not picked up.
     */
    public SkuSelector(Context context, AbstractDaoSession daoSession) {
        this.context = context;
        this.specTitles = context.getResources().getStringArray(R.array.goods_specification_size_title);
        this.daoSession = daoSession;
    }

    /**
     * actionType drives the outcome. 0 and 1 save the pick and open the fitting room or order
     * confirmation, 2 saves without opening anything, 6 builds a pack for the listener, and any
     * other value saves and opens order confirmation.
     */
    public void showSkuDialog(final int actionType, final ProductSkuListPack productSkuList) {

        this.skuListPack = productSkuList;
        Supplier supplier = productSkuList.getSupplier();
        // Only true when the supply type is not 2, the supplier does not use store stock (0), and
        // its pickup stock type is 2. Every other combination leaves it false, and a true value
        // switches bindSkuViews to the native stock list.
        boolean allowTakeGoodsFromHost;//允许到店
        if (productSkuList.getProductSupplier().getSupplyType() == 2) {
            allowTakeGoodsFromHost = false;
        } else {
            if (supplier.getUseStoreStock() == 0) {

                if (supplier.getPickupStockType() == 2) {
                    allowTakeGoodsFromHost = true;
                } else if (supplier.getPickupStockType() == 1){
                    allowTakeGoodsFromHost = false;
                } else {
                    allowTakeGoodsFromHost = false;
                }

            } else {
                allowTakeGoodsFromHost = false;
            }
        }
        // autoDismiss(false) keeps the dialog open after a button press, so each outcome below has
        // to dismiss it explicitly, and the validation toasts leave it open for correction.
        final MaterialDialog skuDialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_select_sku_info, true).backgroundColor(Color.WHITE).positiveText(R.string.ok)
                .negativeText(R.string.cancel).autoDismiss(false).negativeColor(context.getResources().getColor(R.color.grey_text))
                .positiveColor(context.getResources().getColor(R.color.dominant_color)).callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(final MaterialDialog dialog) {
                        // Checked before anything else, so a stock from a different store blocks
                        // the confirm even when a valid SKU is selected.
                        if (!CommonUtils.isSameStoreStock(context, skuListPack.getStock())) {
                            ToastUtils.showToast(context, R.string.can_not_order_goods_hint);
                            return;
                        }

                        if (selectedStockSkuVo == null || selectedStockSkuVo.getProductSku() == null || selectedStockSkuVo.getStockSku() == null) {
                            ToastUtils.showToast(context, R.string.add_good_to_casher_fail_hint);
                        } else if (selectedStockSkuVo.getStockSku().getSkuCount() == null || selectedStockSkuVo.getStockSku().getSkuCount() == 0) {
                            ToastUtils.showToast(context, R.string.zero_stock_count);
                        } else {
                            // Reached when the SKU's stock is already covered by the stored count.
                            // For example, with stock 5 and 5 already stored, types 0 and 2 just
                            // close without saving, and other types save again through
                            // confirmSelection while the dialog stays open and the listener is not
                            // called.
                            if (shoppedCount >= 0 && shoppedCount >= selectedStockSkuVo.getStockSku().getSkuCount()) {
                                if (actionType == 0 || actionType == 2) {
                                    dialog.dismiss();
                                } else {
                                    confirmSelection(actionType);
                                }
                            } else {
                                // Only the typed count is compared with stock here. For example,
                                // with stock 5, typing 6 shows the toast and keeps the dialog
                                // open, while typing 5 dismisses it and confirms.
                                if (buyCountEdit.getValue() > selectedStockSkuVo.getStockSku().getSkuCount()) {
                                    ToastUtils.showToast(context, R.string.beyond_stock_count);
                                } else {
                                    dialog.dismiss();
                                    confirmSelection(actionType);
                                    // Runs after confirmSelection so that for type 6 the listener
                                    // receives the rebuilt one-SKU pack rather than the original.
                                    if (listener != null && skuListPack != null) {
                                        listener.onSelected(skuListPack);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Clearing the pick on cancel means a later confirm cannot reuse a
                        // selection from this dialog.
                        selectedStockSkuVo = null;
                        dialog.dismiss();
                    }
                }).build();
        // Binding happens after build() because the grids live in the custom view that the builder
        // inflates.
        bindSkuViews(skuDialog.getCustomView(), productSkuList, allowTakeGoodsFromHost, actionType);
        skuDialog.show();
    }

    /**
     * 创建Sku选择列表，并绑定事件
     *
     * @param parentView           parent
     * @param productSkuList
     * @param allowTakeGoodsFromHost true:允许到店
     */
    private void bindSkuViews(final View parentView, final ProductSkuListPack productSkuList, boolean allowTakeGoodsFromHost, final int actionType) {
        //Layout: sku confirm UI
        final TextView stockCountTv = (TextView) parentView.findViewById(R.id.stock_count_tv);
        // The count and price labels are rewritten on every selection change. They show "库存: "
        // alone when no SKU is resolved.
        final TextView stockPriceTv = (TextView) parentView.findViewById(R.id.stock_price_tv);
        //规格
        final TextView spec1Tv = (TextView) parentView.findViewById(R.id.specification1_tv);
        final TextView spec2Tv = (TextView) parentView.findViewById(R.id.specification2_tv);
        final GridView spec1Gv = (GridView) parentView.findViewById(R.id.specification1_gv);
        final GridView spec2Gv = (GridView) parentView.findViewById(R.id.specification2_gv);
        final TextView defaultTypeTv = (TextView) parentView.findViewById(R.id.default_goods_type_tv);
        stockCountTv.setText("库存: ");
        //购买数量
        buyCountEdit = (NumberInputEditText) parentView.findViewById(R.id.buy_count_edit_text);
        // The count starts at 0 until a SKU is picked, and every pick path below sets it to 1.
        buyCountEdit.setValue(0);

        selectedStockSkuVo = null;

        List<StockSkuVo> skuVoList = null;
        // The choice made in showSkuDialog only affects which list backs the grids and the default
        // entry; the rest of the binding is the same for both lists.
        if (allowTakeGoodsFromHost) {
            skuVoList = productSkuList.getNativeStockSkuVoList();
        } else {
            skuVoList = productSkuList.getStockSkuVoList();
        }
        //在有供货商的前提下，显示其对应的规格
        if (productSkuList.getProductSupplier() != null) {
            ProductSupplier productSupplier = productSkuList.getProductSupplier();
            // Three layouts follow. With both norms ids set there are two grids, with only the
            // first set there is one grid and singleSpec is true, and with neither set a single
            // default entry replaces both grids.
            if (!TextUtils.isEmpty(productSupplier.getNorms1Id()) || !TextUtils.isEmpty(productSupplier.getNorms2Id())) {
                if (!TextUtils.isEmpty(productSupplier.getNorms1Id())) {
                    // The id is parsed as a position in specTitles. For example, "1" shows
                    // specTitles[1], while "-1" or a value at or past the array length shows the
                    // default label.
                    int index = Integer.parseInt(productSupplier.getNorms1Id());
                    if (index >= 0 && index < specTitles.length) {
                        spec1Tv.setText(specTitles[index]);
                    } else {
                        spec1Tv.setText("默认");
                    }

                }
                if (!TextUtils.isEmpty(productSupplier.getNorms2Id())) {
                    singleSpec = false;
                    int index = Integer.parseInt(productSupplier.getNorms2Id());
                    if (index >= 0 && index < specTitles.length) {
                        spec2Tv.setText(specTitles[index]);
                    } else {
                        spec2Tv.setText("默认");
                    }
                } else {
                    spec2Tv.setVisibility(View.GONE);
                    spec2Gv.setVisibility(View.GONE);
                    defaultTypeTv.setVisibility(View.GONE);
                    singleSpec = true;
                }
            } else {
                singleSpec = false;
                spec1Gv.setVisibility(View.GONE);
                spec1Tv.setVisibility(View.GONE);
                spec2Tv.setVisibility(View.GONE);
                spec2Gv.setVisibility(View.GONE);
                defaultTypeTv.setVisibility(View.VISIBLE);
                final List<StockSkuVo> stockList = skuVoList;
                // Tapping the default entry toggles the selection. Deselecting resets the labels,
                // the count and the pick, and reselecting restores the first SKU with count 1.
                defaultTypeTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.isSelected()) {
                            stockCountTv.setText("库存: ");
                            stockPriceTv.setText("");
                            v.setSelected(false);
                            buyCountEdit.setValue(0);
                            selectedStockSkuVo = null;
                        } else {
                            stockCountTv.setText("库存: " + stockList.get(0).getStockSku().getSkuCount());
                            stockPriceTv.setText("价格: " + CommonUtils.formatYuanValue(stockList.get(0).getStockSku().getSkuPrice()));
                            buyCountEdit.setValue(1);
                            selectStockSku(stockList.get(0), actionType);
                            v.setSelected(true);
                        }

                    }

                });
                // The default entry starts selected, with the first SKU already picked, and the
                // method returns early so no grids or maps are built. This path reads element 0
                // without checking, so it expects a non-empty list.
                defaultTypeTv.setSelected(true);
                stockCountTv.setText("库存: " + skuVoList.get(0).getStockSku().getSkuCount());
                stockPriceTv.setText("价格: " + CommonUtils.formatYuanValue(skuVoList.get(0).getStockSku().getSkuPrice()));
                buyCountEdit.setValue(1);
                selectStockSku(skuVoList.get(0), actionType);
                return;
            }
        }

        // Maps each spec1 (color) to the sizes offered for it, and each size to that SKU's index
        // in finalSkuVoList. Linked maps keep first-seen order, which becomes the grid order.
        final LinkedHashMap<String, HashMap<String, Integer>> selectMap = new LinkedHashMap<String,  HashMap<String, Integer>>();//所有规格的map
        // The same pairs turned around, size to colors to index, backing the second grid.
        final LinkedHashMap<String, HashMap<String, Integer>> secondSelectMap = new LinkedHashMap<String,  HashMap<String, Integer>>();
        // Used only in single-spec mode, mapping a color straight to its SKU index. A repeated
        // color keeps the later index.
        final LinkedHashMap<String, Integer> singleSpecMap = new LinkedHashMap<String, Integer>();
        StockSkuVo defaultSkuVo = null;
        final List<StockSkuVo> finalSkuVoList = skuVoList;
        if (finalSkuVoList != null) {
            int size = finalSkuVoList.size();
            for (int i = 0; i < size; i ++) {
                StockSkuVo skuVo = finalSkuVoList.get(i);
                ProductSku productSku = skuVo.getProductSku();
                // SKUs without a ProductSku are skipped, so they never appear in either grid and
                // cannot be picked.
                if (productSku == null) {
                    continue;
                }
                final String specification1 = productSku.getColor();
                final String specification2 = productSku.getSize();
                // A repeated color and size pair overwrites the earlier index, so only the last
                // such SKU can be selected.
                if (selectMap.containsKey(specification1)) {
                    selectMap.get(specification1).put(specification2, i);
                } else {
                    HashMap<String, Integer> subMap = new LinkedHashMap<String, Integer>();
                    subMap.put(specification2, i);
                    selectMap.put(specification1, subMap);
                }

                if (secondSelectMap.containsKey(specification2)) {
                    secondSelectMap.get(specification2).put(specification1, i);
                } else {
                    HashMap<String, Integer> subMap = new LinkedHashMap<String, Integer>();
                    subMap.put(specification1, i);
                    secondSelectMap.put(specification2, subMap);
                }
                // The default becomes the first SKU in list order with a positive stock count, and
                // later SKUs never replace it. If none has stock, nothing is preselected.
                if (defaultSkuVo == null) {
                    if (skuVo.getStockSku() == null || skuVo.getStockSku().getSkuCount() == null || skuVo.getStockSku().getSkuCount() <= 0) {
                        defaultSkuVo = null;
                    } else  {
                        defaultSkuVo = skuVo;
                    }

                }
                if (singleSpec) {
                    singleSpecMap.put(specification1, i);
                }

            }
        }
        final SpecificationAdapter spec1Adapter = new SpecificationAdapter(context, true, selectMap, finalSkuVoList);
        if (selectMap.size() > 0) {
            // Grid height is computed from the number of distinct specs, presumably so that all
            // cells show without scrolling inside the dialog.
            spec1Gv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonUtils.calcGridHeight(context, selectMap.size())));
        }
        spec1Gv.setAdapter(spec1Adapter);

        final SpecificationAdapter spec2Adapter = new SpecificationAdapter(context, false, secondSelectMap, finalSkuVoList);
        if (secondSelectMap.size() > 0) {
            spec2Gv.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    CommonUtils.calcGridHeight(context, secondSelectMap.size())));
        }
        spec2Gv.setAdapter(spec2Adapter);

        spec1Gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Tapping a new enabled cell selects it and passes its name to the other adapter.
                // Tapping the selected cell again clears both adapters and the pick. Tapping a
                // disabled cell changes nothing, but the labels below are still recomputed.
                if (position != spec1Adapter.getSelectedPosition()) {
                    if (spec1Adapter.isSpecEnabled(position)) {
                        spec1Adapter.setSelectedPosition(position);
                        spec2Adapter.setSelectedSpec((String) spec1Adapter.getItem(position));
                    }
                } else {
                    // clearChoices is only called above API 10, matching the Honeycomb target
                    // annotation.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        spec1Gv.clearChoices();
                    }
                    selectedStockSkuVo = null;
                    spec1Adapter.setSelectedPosition(-1);
                    spec2Adapter.setSelectedSpec(null);
                }
                // Both adapters are refreshed because a pick in one grid changes the state of the
                // other.
                spec1Adapter.notifyDataSetChanged();
                spec2Adapter.notifyDataSetChanged();

                //Selected state
                if (singleSpec) {
                    int specification1Index = spec1Adapter.getSelectedPosition();
                    if (specification1Index >= 0) {
                        String specification1 = (String) spec1Adapter.getItem(specification1Index);
                        // The name comes from this grid's own adapter, so it is always a key that
                        // was added to singleSpecMap while the maps were built.
                        int stockSkuIndex = singleSpecMap.get(specification1);
                        StockSkuVo skuVo = finalSkuVoList.get(stockSkuIndex);
                        selectStockSku(skuVo, actionType);
                        if (skuVo != null && skuVo.getStockSku() != null) {
                            buyCountEdit.setValue(1);
                            if (skuVo.getStockSku().getSkuCount() == null || skuVo.getStockSku().getSkuCount() <= 0) {
                                stockCountTv.setText("库存: 0");
                                stockPriceTv.setText("");
                            } else {
                                stockCountTv.setText("库存: " + skuVo.getStockSku().getSkuCount());
                                stockPriceTv.setText("价格: " + CommonUtils.formatYuanValue(skuVo.getStockSku().getSkuPrice()));
                            }


                        }
                    //未选是规格
                    } else {
                        stockCountTv.setText("库存: ");
                        stockPriceTv.setText("");
                    }

                } else {
                    // Each name is read back from the adapter, including the one passed in by the
                    // other grid, and a SKU is resolved only when both are non-empty. With one
                    // side empty the labels reset, but an earlier pick is kept unless the tapped
                    // cell was deselected.
                    final String specification1 = spec1Adapter.getSelectedSpec();
                    final String specification2 = spec2Adapter.getSelectedSpec();
                    if (!TextUtils.isEmpty(specification1) && !TextUtils.isEmpty(specification2)) {
                        // Resolves the pair through selectMap to an index in finalSkuVoList, so
                        // the stock count and price always come from the list that built the
                        // grids.
                        int index = selectMap.get(specification2).get(specification1);
                        StockSkuVo skuVo = finalSkuVoList.get(index);
                        selectStockSku(skuVo, actionType);
                        if (skuVo != null && skuVo.getStockSku() != null) {
                            buyCountEdit.setValue(1);
                            // A SKU with null or non-positive stock is still selected and shows
                            // count 1, but the positive button refuses it with the zero-stock
                            // toast.
                            if (skuVo.getStockSku().getSkuCount() == null || skuVo.getStockSku().getSkuCount() <= 0) {
                                stockCountTv.setText("库存: 0");
                                stockPriceTv.setText("");
                            } else {
                                stockCountTv.setText("库存: " + skuVo.getStockSku().getSkuCount());
                                stockPriceTv.setText("价格: " + CommonUtils.formatYuanValue(skuVo.getStockSku().getSkuPrice()));
                            }

                        }
                    } else {
                        stockCountTv.setText("库存: ");
                        stockPriceTv.setText("");
                    }
                }


            }
        });

        spec2Gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Mirror of the first grid's handler. The second grid is only visible in two-spec
                // mode, so it always resolves through selectMap and never through singleSpecMap.
                if (position != spec2Adapter.getSelectedPosition()) {
                    if (spec2Adapter.isSpecEnabled(position)) {
                        spec2Adapter.setSelectedPosition(position);
                        spec1Adapter.setSelectedSpec((String) spec2Adapter.getItem(position));
                    }
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        spec2Gv.clearChoices();
                    }
                    selectedStockSkuVo = null;
                    spec2Adapter.setSelectedPosition(-1);
                    spec1Adapter.setSelectedSpec(null);
                }
                spec1Adapter.notifyDataSetChanged();
                spec2Adapter.notifyDataSetChanged();

                final String specification1 = spec1Adapter.getSelectedSpec();
                final String specification2 = spec2Adapter.getSelectedSpec();
                if (!TextUtils.isEmpty(specification1) && !TextUtils.isEmpty(specification2)) {
                    int index = selectMap.get(specification2).get(specification1);
                    StockSkuVo skuVo = finalSkuVoList.get(index);
                    selectStockSku(skuVo, actionType);
                    if (skuVo != null && skuVo.getStockSku() != null) {
                        buyCountEdit.setValue(1);
                        if (skuVo.getStockSku().getSkuCount() == null || skuVo.getStockSku().getSkuCount() <= 0) {
                            stockCountTv.setText("库存: 0");
                            stockPriceTv.setText("");
                        } else {
                            stockCountTv.setText("库存: " + skuVo.getStockSku().getSkuCount());
                            stockPriceTv.setText("价格: " + CommonUtils.formatYuanValue(skuVo.getStockSku().getSkuPrice()));
                        }


                    }
                } else {
                    stockCountTv.setText("库存: ");
                    stockPriceTv.setText("");
                }
            }
        });

        //根据默认srockSku设置UI状态
        if (defaultSkuVo != null) {
            // Preselects the default SKU by simulating taps, so the same handlers set the labels,
            // the count and the pick as a real tap would.
            String[] spec1Names = spec1Adapter.getSpecNames();
            for (int i = 0; i < spec1Names.length; i ++) {
                String color = defaultSkuVo.getProductSku().getColor();
                if (spec1Names[i].equals(color)) {
                    spec1Gv.performItemClick(
                            spec1Gv.getChildAt(i),
                            i,
                            spec1Gv.getItemIdAtPosition(i));
                    break;
                }
            }
            // In single-spec mode the second grid is hidden, so only the color tap is simulated.
            if (!singleSpec) {

                String[] spec2Names = spec2Adapter.getSpecNames();
                for (int i = 0; i < spec2Names.length; i ++) {
                    String size = defaultSkuVo.getProductSku().getSize();
                    if (spec2Names[i].equals(size)) {
                        spec2Gv.performItemClick(
                                spec2Gv.getChildAt(i),
                                i,
                                spec2Gv.getItemIdAtPosition(i));
                        break;
                    }
                }
            }
        }

    }

    /**
     * Must only run after onPositive has checked that selectedStockSkuVo and its parts are
     * non-null, because both branches read them without checks.
     */
    private void confirmSelection(int actionType) {
        //如果是购物车，就回调一个对象，但是修改的时候只能保留当前的skuId
        if (actionType == 6) {
            if (activity != null) {
                ProductSkuListPack productSkuListPack = new ProductSkuListPack();
                //将以下字段从原来的skuListPack拷贝过去
                productSkuListPack.setMaxSkuPrice(skuListPack.getMaxSkuPrice());
                productSkuListPack.setSelectCount(buyCountEdit.getValue());//从buyCount取，该对象为新建对象
                productSkuListPack.setProductSupplier(skuListPack.getProductSupplier());
                productSkuListPack.setStock(skuListPack.getStock());
                productSkuListPack.setSupplier(skuListPack.getSupplier());
                List<StockSkuVo> stockSkuVos = new ArrayList<StockSkuVo>();
                // The new pack carries only the chosen SKU, dropping the other variants of the
                // product.
                stockSkuVos.add(selectedStockSkuVo);
                productSkuListPack.setStockSkuVoList(stockSkuVos);
                this.skuListPack = productSkuListPack;
            }

        } else {
            // The JSON keys match FittingRoomDetail's properties, so parseDetail can deserialize
            // the string back into an entity.
            JSONObject json = new JSONObject();
            json.put("stockId", selectedStockSkuVo.getStockSku().getStockId());
            json.put("skuId", selectedStockSkuVo.getStockSku().getSkuId());
            json.put("marketPrice", selectedStockSkuVo.getStockSku().getSkuPrice());
            json.put("productName", skuListPack.getStock().getProductName());
            json.put("productPicUrl", skuListPack.getStock().getProductPicUrl());
            json.put("color", selectedStockSkuVo.getProductSku().getColor());
            json.put("size", selectedStockSkuVo.getProductSku().getSize());
            int selectCount = buyCountEdit.getValue();
            json.put("shoppingCount", selectCount);
            // Every saved row gets a limit count of 0 and an active status.
            json.put("limitCount", 0);
            json.put("status", true);
            saveAndOpen(actionType, JSONObject.toJSONString(json));
        }

    }

    /**
     * Looks up an existing row for the same salesperson, store and SKU. If one exists, the new
     * count is added to it; otherwise a new row is inserted.
     */
    private void saveAndOpen(final int actionType, final String text) {
        FittingRoomDetail detail = parseDetail(context, text);
        try {
            FittingRoomDetail fittingDetail = daoSession.queryBuilder(FittingRoomDetail.class)
                    .where(FittingRoomDetailDao.Properties.SalesId.eq(CommonUtils.getSalesId(context)),
                            FittingRoomDetailDao.Properties.StoreId.eq(CommonUtils.getStoreId(context)),
                            FittingRoomDetailDao.Properties.SkuId.eq(detail.getSkuId()))
                    .unique();
            //存在则更新
            if (fittingDetail != null) {
                fittingDetail.setStatus(true);
                // Counts add up. For example, a stored 2 plus a new pick of 1 saves 3, and the
                // screen opened below still receives the new detail with count 1.
                fittingDetail.setShoppingCount(fittingDetail.getShoppingCount() + detail.getShoppingCount());
                daoSession.insertOrReplace(fittingDetail);
            } else {
                daoSession.insert(detail);
            }
        } catch (Exception e) {
            e.printStackTrace();
            daoSession.insert(detail);
        }

        // Type 2 only saves. Type 0 opens the fitting room, and every other type opens
        // OrdersActivity with the confirm-order fragment name as its "name" extra.
        if (actionType != 2) {
            Intent in = null;
            if (actionType == 0) {
                in = new Intent(context, FittingRoomActivity.class);
            } else {
                in = new Intent(context, OrdersActivity.class);
                in.putExtra("name", ConfirmOrderFragment.class.getSimpleName());
            }
            Bundle bundle = new Bundle();
            List<FittingRoomDetail> detailList = new ArrayList<FittingRoomDetail>();
            detailList.add(detail);
            // Sent as a one-element ArrayList, which is Serializable, under the key the target
            // screen reads.
            bundle.putSerializable("fitting_room_detail", (Serializable) detailList);
            in.putExtras(bundle);
            context.startActivity(in);
        }

    }

    /**
     * Only types 0, 1 and 2 refresh shoppedCount from the database, and those are the types whose
     * confirm ends up saving to the table.
     */
    private void selectStockSku(StockSkuVo selectedStockSkuVo, int actionType) {
        this.selectedStockSkuVo = selectedStockSkuVo;
        if (actionType == 0 || actionType == 1 || actionType == 2) {
            shoppedCount = getShoppedCount(this.selectedStockSkuVo);
        }
    }

    /**
     * Returns the stored count for this SKU, salesperson and store. It returns 0 when the pick is
     * null, when there is no row, or when the query throws.
     */
    private int getShoppedCount(StockSkuVo stockSkuVo) {
        if (stockSkuVo != null) {
            StockSku stockSku = stockSkuVo.getStockSku();
            try {
                FittingRoomDetail fittingDetail = daoSession.queryBuilder(FittingRoomDetail.class)
                        .where(FittingRoomDetailDao.Properties.SalesId.eq(CommonUtils.getSalesId(context)),
                                FittingRoomDetailDao.Properties.StoreId.eq(CommonUtils.getStoreId(context)),
                                FittingRoomDetailDao.Properties.SkuId.eq(stockSku.getSkuId()))
                        .unique();
                if (fittingDetail != null) {
                    return fittingDetail.getShoppingCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return 0;
    }

    /**
     * Stamps the current salesperson and store ids, so rows match the ids later used by both
     * lookups.
     */
    private FittingRoomDetail parseDetail(Context context, String string) {
        FittingRoomDetail detail = JSONObject.parseObject(string, FittingRoomDetail.class);
        detail.setSalesId(CommonUtils.getSalesId(context));
        detail.setStoreId(CommonUtils.getStoreId(context));
        return detail;
    }

    /**
     * Enables the action type 6 branch of confirmSelection; it can be set or changed at any time
     * before confirming.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public OnSkuSelectedListener getListener() {
        return listener;
    }

    public void setListener(OnSkuSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for a confirmed pick that passes the stock checks. For type 6 it receives the
     * one-SKU copy, and for other types the pack passed to showSkuDialog.
     */
    public interface OnSkuSelectedListener {
        void onSelected(ProductSkuListPack skuListPack);
    }


}
