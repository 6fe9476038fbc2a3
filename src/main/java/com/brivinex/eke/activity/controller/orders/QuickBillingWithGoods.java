/*
 * Shows a quick-billing goods picker: a left list of category families and a right list of stock
 * items, both filled from HTTP responses. onCreate requests the store's category families and
 * brands. Picking the first category entry asks for stock across all categories, and picking any
 * other opens a dialog of its sub-categories, where a choice requests stock for that one category.
 * Responses arrive through the event bus, are parsed into the shared lists, and are then posted to
 * a handler that refreshes the adapters. The add button on a goods row opens a quantity dialog,
 * and confirming it makes the host activity reload and redraw its shopping cart.
 */
package com.brivinex.eke.activity.controller.orders;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.CategoryAdapter;
import com.brivinex.eke.activity.adapter.SimpleGoodsAdapter;
import com.brivinex.eke.activity.adapter.SubCategoryAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.controller.QuickBillingActivity;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.model.vo.BrandListVo;
import com.brivinex.eke.activity.model.vo.CategoryFamily;
import com.brivinex.eke.activity.model.vo.CategoryFamilyCountListVo;
import com.brivinex.eke.activity.model.vo.CategoryFamilyListVo;
import com.brivinex.eke.activity.model.vo.CategoryListVo;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.SkuCountSelectDialog;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuickBillingWithGoods extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    /**
     * Message codes passed from the event callback to QuickBillingHandler, telling it which
     * adapter to refresh.
     */
    private static final int MSG_CATEGORIES_LOADED = 1;
    private static final int MSG_STOCK_LOADED = 2;
    private static final int MSG_STOCK_FAILED = 3;

    private RelativeLayout goodsListContainer = null;

    private ListView categoryListView = null;
    private ListView goodsListView = null;

    private CategoryAdapter categoryAdapter = null;
    private SimpleGoodsAdapter stockAdapter = null;
    private SubCategoryAdapter subCategoryAdapter = null;

    /**
     * Synthetic first entry of categoryFamilies, re-inserted at index 0 each time a non-empty
     * category list arrives; tapping it loads stock with no category filter.
     */
    private CategoryFamilyCountListVo allCategoryItem = null;

    /**
     * The adapters are built on these lists, so they are cleared and refilled in place rather than
     * replaced; a new list object would not be seen by the adapter.
     */
    private List<ProductSkuListPack> stockList = new ArrayList<>();
    private List<CategoryFamilyCountListVo> categoryFamilies = new ArrayList<>();
    private List<BrandListVo> brands = new ArrayList<>();
    private List<CategoryListVo> subCategories = new ArrayList<>();

    private QuickBillingHandler handler = null;

    private long salesId;
    private int storeId = 0;
    private int supplyType = 0;
    private MaterialDialog categoryDialog = null;
    /**
     * Created on the first add click and reused afterwards, with only its product swapped.
     */
    private SkuCountSelectDialog productDialog = null;
    private View categoryDialogView = null;
    private ListView dialogListView = null;
    private int pendingIndex = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quick_billing_with_goods;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before the first request is sent, because the response callback
        // posts to it.
        handler = new QuickBillingHandler(this);
        storeId = userInfo.getStoreId();
        // storeId is read just above so that this first category request carries the user's store.
        requestCategoryList();
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        categoryListView = (ListView) findView(R.id.category_list_view);
        goodsListContainer = (RelativeLayout) findView(R.id.goods_list_container);
        goodsListView = (ListView) findView(R.id.goods_list_view);

        // Inflated once with no parent and reused as the custom view of categoryDialog; each
        // family selection only swaps the adapter of dialogListView.
        categoryDialogView = inflater.inflate(R.layout.view_category_dialog, null);
        dialogListView = (ListView) categoryDialogView.findViewById(R.id.content_list_view);

        categoryDialog = new MaterialDialog.Builder(context)
                .customView(categoryDialogView, false)
                .build();
    }

    @Override
    protected void initData() {
        salesId = userInfo.getSalesId();
        storeId = userInfo.getStoreId();

        // Category adapter and event listener
        categoryAdapter = new CategoryAdapter(context, categoryFamilies);
        categoryListView.setAdapter(categoryAdapter);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Until a non-empty category response arrives, categoryFamilies is empty and every
                // tap returns here.
                if (position < 0 || position >= categoryFamilies.size()) {
                    return;
                }
                // Index 0 holds allCategoryItem, so a null category id sends the stock request
                // without a categoryIds filter.
                if (position == 0) {
                    requestStock(null);
                } else {
                    CategoryFamilyListVo family = (CategoryFamilyListVo) categoryFamilies.get(position);
                    subCategories.clear();
                    subCategories.addAll(family.getCategoryVoList());
                    // A new adapter and listener are attached on every family tap; the listener
                    // reads subCategories, which now holds this family's entries.
                    subCategoryAdapter = new SubCategoryAdapter(context, subCategories);
                    dialogListView.setAdapter(subCategoryAdapter);
                    dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The dialog closes before the bounds check, so an out-of-range tap
                            // still dismisses it.
                            categoryDialog.dismiss();
                            if (position < 0 || position >= subCategories.size()) {
                                return;
                            }
                            CategoryListVo category = subCategories.get(position);
                            requestStock(String.valueOf(category.getCategory().getId()));
                        }
                    });
                    categoryDialog.show();
                }
            }
        });

        // Stock adapter and event listener
        stockAdapter = new SimpleGoodsAdapter(context, stockList, imageLoader);
        stockAdapter.setOnAddClickListener(new SimpleGoodsAdapter.OnAddClickListener() {
            @Override
            public void onAddClicked(ProductSkuListPack goods) {
                // Each add click opens a fresh session from daoMaster before the dialog is shown.
                daoSession = null;
                daoSession = daoMaster.newSession();
                if (productDialog == null) {
                    productDialog = new SkuCountSelectDialog(context, R.style.custom_dialog, goods, daoSession);
                    productDialog.setSkuSelectListener(new SkuCountSelectDialog.SkuSelectListener() {
                        @Override
                        public void onSkuConfirmed(View skuView, ProductSkuListPack product) {
                            productDialog.dismiss();
                            ((QuickBillingActivity) hostActivity).getShoppingCarData();
                            ((QuickBillingActivity) hostActivity).updateShoppingCartUI();
                        }
                    });
                } else {
                    productDialog.setProductPack(goods);
                }
                // The same call shows the dialog for both the new and the reused case.
                productDialog.showDialog(2, true);
            }
        });
        goodsListView.setAdapter(stockAdapter);

        // Entry placed first in the category list; selecting it loads goods of all categories
        allCategoryItem = new CategoryFamilyCountListVo();
        // The "all types" entry carries a count of 0 and a family whose name comes from the
        // all_types string resource.
        allCategoryItem.setCount(0);
        CategoryFamily f = new CategoryFamily();
        f.setFamilyName(getString(R.string.all_types));
        allCategoryItem.setCategoryFamily(f);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(final HttpResponseEventMessage msg) {
        // Runs on the posting thread; this fragment only handles events the base class did not
        // claim, and it returns true in every case.
        if (!super.onReceiveHttpResponseEvent(msg)) {
            if (GoodsHttpAction.GET_CATEGORY_FAMIRY_LIST_AND_BRAND_LIST_BY_STORE_ID.equals(msg.actionEnum)) {
                if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (msg.obj == null) {
                        return true;
                    }
                    String result = (String) msg.obj;
                    JSONObject jsonRoot = JSONObject.parseObject(result);
                    if (jsonRoot != null && !jsonRoot.isEmpty()) {

                        if (jsonRoot.containsKey("brandList")) {
                            String brandInfo = jsonRoot.getString("brandList");
                            List<BrandListVo> list = JSONArray.parseArray(brandInfo, BrandListVo.class);
                            // Brands are cleared whenever the key is present, so a brandList that
                            // fails to parse leaves the list empty.
                            brands.clear();
                            if (list != null) {
                                brands.addAll(list);
                            }
                        }

                        if (jsonRoot.containsKey("categoryFamilyList")) {
                            String categoryInfo = jsonRoot.getString("categoryFamilyList");
                            List<CategoryFamilyCountListVo> categories = JSONArray.parseArray(categoryInfo, CategoryFamilyCountListVo.class);
                            // A missing or empty categoryFamilyList keeps the previous families; a
                            // non-empty one replaces them, with allCategoryItem placed first. For
                            // example, 3 families from the server give 4 list rows.
                            if (categories != null && categories.size() > 0) {
                                categoryFamilies.clear();
                                categoryFamilies.add(allCategoryItem);
                                categoryFamilies.addAll(categories);
                            }
                        }
                    }
                }
                // Sent for every category response except a successful one with a null body, so
                // the adapter is refreshed on the handler's thread even after a failure.
                handler.sendEmptyMessage(MSG_CATEGORIES_LOADED);
            } else if (GoodsHttpAction.STOCK_FOR_SALES.equals(msg.actionEnum)) {
                if (msg.eventType == EventStatusEnum.FAIL.ordinal()) {
                    handler.sendEmptyMessage(MSG_STOCK_FAILED);
                } else if (msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                } else if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (msg.obj == null) {
                        return true;
                    }
                    String result = (String) msg.obj;
                    JSONObject jsonRoot = JSONObject.parseObject(result);
                    if (jsonRoot == null) {
                        return true;
                    }
                    // If stockList is absent, m.obj stays null and the handler clears the goods
                    // list.
                    Message m = handler.obtainMessage(MSG_STOCK_LOADED);
                    if (jsonRoot.containsKey("stockList")) {
                        String stockInfo = jsonRoot.getString("stockList");
                        m.obj = JSONArray.parseArray(stockInfo, ProductSkuListPack.class);
                    }
                    handler.sendMessage(m);
                }
            }
        }
        return true;
    }

    private void requestCategoryList() {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", String.valueOf(storeId));
        params.put("token", userInfo.getToken());
        // Only a positive supplyType adds the filter; at its initial 0 the parameter is left out.
        if (supplyType > 0) {
            params.put("supplyType", String.valueOf(supplyType));
        }
        sendHttpRequest(params, GoodsHttpAction.GET_CATEGORY_FAMIRY_LIST_AND_BRAND_LIST_BY_STORE_ID);
    }

    private void requestStock(String categoryId) {
        Map<String, String> params = new HashMap<>();
        // Asks for one page starting at index 0 with up to 999 items, so the whole stock of a
        // category comes in a single request.
        params.put("index", String.valueOf(0));
        params.put("length", String.valueOf(999));
        // Null or empty ids leave out categoryIds, which is how the "all types" entry asks for
        // every category.
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("categoryIds", categoryId);
        }
        params.put("token", userInfo.getToken());
        sendHttpRequest(params, GoodsHttpAction.STOCK_FOR_SALES);
    }

    private void refreshCategoryList() {
        categoryAdapter.notifyDataSetChanged();
    }

    private void updateStockList(List<ProductSkuListPack> items) {
        stockList.clear();
        // A null result leaves the goods list empty instead of keeping the old items.
        if (items != null) {
            stockList.addAll(items);
        }
        stockAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive; messages
     * that arrive after it is collected are dropped.
     */
    private static class QuickBillingHandler extends Handler {

        private WeakReference<QuickBillingWithGoods> goodsRef;

        public QuickBillingHandler(QuickBillingWithGoods ref) {
            goodsRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            if (goodsRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CATEGORIES_LOADED:
                    goodsRef.get().refreshCategoryList();
                    break;
                case MSG_STOCK_LOADED:
                    if (msg.obj != null) {
                        goodsRef.get().updateStockList((List<ProductSkuListPack>) msg.obj);
                    } else {
                        goodsRef.get().updateStockList(null);
                    }
                    break;
                case MSG_STOCK_FAILED:

                    break;
                default:
                    break;
            }
        }
    }

}
