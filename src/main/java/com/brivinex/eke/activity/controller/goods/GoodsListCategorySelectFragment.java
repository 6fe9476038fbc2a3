/*
 * Lets the user pick a goods filter and returns it to the caller as a SelectCategoryInfo under
 * "data". There are three header rows (all, new, promotion), a brand group and the category-family
 * groups. Brands and families come from intent extras when present; otherwise they are requested
 * by store id, and the response is posted through the handler to refreshList. refreshList inserts
 * a brand placeholder at index 0 of `families`, so group 0 lists `brands` and group n lists
 * families.get(n). A previous selection passed in "data" is re-highlighted and its group expanded.
 */
package com.brivinex.eke.activity.controller.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.CategoryListAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.model.vo.BrandListVo;
import com.brivinex.eke.activity.model.vo.CategoryFamily;
import com.brivinex.eke.activity.model.vo.CategoryFamilyListVo;
import com.brivinex.eke.activity.model.vo.CategoryListVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.SelectCategoryInfo;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.fennonix.lib.manager.common.utils.LogUtils;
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

/**
 * 分类选择页面
 */

public class GoodsListCategorySelectFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> {
    private static final String TAG = GoodsListCategorySelectFragment.class.getSimpleName();
    private static final int MSG_UPDATE = 1;
    private List<BrandListVo> brands = new ArrayList<>();
    private List<CategoryFamilyListVo> families = new ArrayList<>();
    private ExpandableListView listView;
    private CategoryListAdapter adapter;
    private SelectFragmentHandler handler;
    private TextView allGoodsView;
    private TextView newGoodsView;
    private TextView promotionGoodsView;

    /**
     * Stays 0 when no sales bean or store is available, and 0 is then sent as the store id.
     */
    private int storeId;
    /**
     * 0 means "not given": requestCategoriesByStore sends it only when positive.
     */
    private int supplyType;

    //选择的信息
    private SelectCategoryInfo selectedInfo;

    /**
     * Keeps the brand placeholder from being inserted more than once across refreshList calls.
     */
    private boolean brandFamilyAdded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_goods_list_category_select;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        listView = (ExpandableListView) findView(R.id.all_expandable_list_view);

        // The header rows scroll with the list; their clicks go to onClick through this fragment.
        View headerView = View.inflate(context, R.layout.goods_list_category_select_head, null);
        listView.addHeaderView(headerView);
        allGoodsView = (TextView) headerView.findViewById(R.id.all_goods_text_view);
        newGoodsView = (TextView) headerView.findViewById(R.id.new_goods_text_view);
        promotionGoodsView = (TextView) headerView.findViewById(R.id.promotion_goods_text_view);

        allGoodsView.setOnClickListener(this);
        newGoodsView.setOnClickListener(this);
        promotionGoodsView.setOnClickListener(this);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                LogUtils.debug(TAG, "groupPosition : " + groupPosition + ", childPosition : " + childPosition);
                // Group 0 is the brand placeholder, so its children index into `brands`, not into
                // the family's category list.
                if (groupPosition == 0) {
                    if (brands != null && brands.size() > 0 && childPosition < brands.size() && childPosition >= 0) {
                        BrandListVo brandListVo = brands.get(childPosition);
                        // Brands with id 0 or below are ignored, so tapping them does nothing.
                        if (brandListVo != null && brandListVo.getId() > 0) {
                            SelectCategoryInfo selectCategoryInfo = new SelectCategoryInfo(brandListVo.getBrandName(), brandListVo.getId(),
                                    1);
                            // Positions are stored so a later open can pass them back in "data"
                            // and have refreshList restore the highlight.
                            selectCategoryInfo.childSelectPosition = childPosition;
                            selectCategoryInfo.groupSelectPosition = groupPosition;
                            returnSelection(selectCategoryInfo);
                        }
                    }
                } else {
                    // Because of the placeholder at index 0, groupPosition indexes `families`
                    // directly, without an offset.
                    if (families != null && families.size() > 0 && groupPosition < families.size() && groupPosition >= 0) {
                        CategoryFamilyListVo familyListVo = families.get(groupPosition);
                        if (familyListVo != null) {
                            List<CategoryListVo> categories = familyListVo.getCategoryVoList();
                            if (categories != null && childPosition < categories.size() && childPosition >= 0) {
                                CategoryListVo categoryListVo = categories.get(childPosition);
                                // Same rule as for brands: entries without a positive id are not
                                // returned.
                                if (categoryListVo != null && categoryListVo.getId() > 0) {
                                    SelectCategoryInfo selectCategoryInfo = new SelectCategoryInfo(categoryListVo.getCategory().getName(),
                                            categoryListVo.getId(), 2);
                                    selectCategoryInfo.childSelectPosition = childPosition;
                                    selectCategoryInfo.groupSelectPosition = groupPosition;
                                    returnSelection(selectCategoryInfo);
                                }
                            }
                        }
                    }
                }
                return true;
            }
        });

        handler = new SelectFragmentHandler(this);
    }

    @Override
    protected void initData() {
        titleTextView.setText(getResources().getString(R.string.goods_type_choice));

        // storeId is read before the intent branch below because the fallback request uses it.
        SalesBean bean = CommonUtils.getSalesBean(context);
        if (bean != null && bean.getStoreSales() != null) {
            storeId = bean.getStoreSales().getStoreId();
        }

        String brandKey = BrandListVo.class.getSimpleName();
        String familyKey = CategoryFamilyListVo.class.getSimpleName();

        //加载数据
        Intent intent = activity.getIntent();
        // Only the brand list is taken here; it does not trigger a refresh on its own, and the
        // families branch below draws both.
        if (intent.hasExtra(brandKey)) {
            brands.clear();
            ArrayList<BrandListVo> list = intent.getParcelableArrayListExtra(brandKey);
            brands.addAll(list);
        }

        if (intent.hasExtra("supplyType")) {
            supplyType = intent.getIntExtra("supplyType", 0);
        }

        // Read before families are drawn, so refreshList can restore the earlier selection.
        if (intent.hasExtra("data")) {
            selectedInfo = (SelectCategoryInfo) intent.getSerializableExtra("data");

        }
        // With families in the extras, the list is drawn right away and no request is made;
        // otherwise the server response triggers the first draw.
        if (intent.hasExtra(familyKey)) {
            families.clear();
            families.addAll((List<CategoryFamilyListVo>) intent.getSerializableExtra(familyKey));
            refreshList();
        } else {
            requestCategoriesByStore(storeId); //如果没有缓存数据，就请求服务器
        }

        // When the earlier selection's categoryPosition is 0, its id picks which header row is
        // highlighted: 0 all, 1 new, 2 promotion, the same ids the header clicks below pass. The
        // other two rows are reset to black.
        if (selectedInfo != null && selectedInfo.categoryPosition == 0) { //设置全部商品，新品和促销
            allGoodsView.setTextColor(getResources().getColor(R.color.black));
            newGoodsView.setTextColor(getResources().getColor(R.color.black));
            promotionGoodsView.setTextColor(getResources().getColor(R.color.black));
            switch (selectedInfo.id) {
                case 0:
                    allGoodsView.setTextColor(getResources().getColor(R.color.dominant_color));
                    break;
                case 1:
                    newGoodsView.setTextColor(getResources().getColor(R.color.dominant_color));
                    break;
                case 2:
                    promotionGoodsView.setTextColor(getResources().getColor(R.color.dominant_color));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                finish();
                break;
            case R.id.all_goods_text_view:
                // Header choices carry ids 0, 1 and 2, which initData maps back to a highlighted
                // row.
                returnSelection(new SelectCategoryInfo(getString(R.string.all_goods_menu_text), 0,
                        0));
                break;
            case R.id.new_goods_text_view:
                returnSelection(new SelectCategoryInfo(getString(R.string.new_goods_menu_text), 1,
                        0));
                break;
            case R.id.promotion_goods_text_view:
                returnSelection(new SelectCategoryInfo(getString(R.string.promotion_goods_menu_text), 2,
                        0));
                break;
        }
    }

    /**
     * The only exit that returns a result; the back button finishes without one.
     */
    private void returnSelection(SelectCategoryInfo selectCategoryInfo) {
        Intent intent = new Intent();
        intent.putExtra("data", selectCategoryInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Runs only for events the base class did not consume; returns true on every path.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (GoodsHttpAction.GET_CATEGORY_FAMIRY_LIST_AND_BRAND_LIST_BY_STORE_ID.equals(message.actionEnum)) {
                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (message.obj == null) {
                        return true;
                    }

                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);

                    if (jsonObject != null && !jsonObject.isEmpty()) {
                        // Brands are replaced whenever the key is present, so an unparsable value
                        // leaves the brand list empty.
                        if (jsonObject.containsKey("brandList")) {
                            List<BrandListVo> list = JSONArray.parseArray(jsonObject.getString("brandList"), BrandListVo.class);
                            brands.clear();
                            if (list != null) {
                                brands.addAll(list);
                            }
                        }

                        if (jsonObject.containsKey("categoryFamilyList")) {
                            List<CategoryFamilyListVo> list = JSONArray.parseArray(jsonObject.getString("categoryFamilyList"), CategoryFamilyListVo.class);

                            // Families are replaced only by a non-empty list, so an empty response
                            // keeps the current ones.
                            if (list != null && list.size() > 0) {
                                families.clear();
                                families.addAll(list);
                            }
                        }
                    }
                }
                // Sent for failures too, so the list is drawn even without new data; only a
                // successful event with no body skips the redraw.
                handler.sendEmptyMessage(MSG_UPDATE);
            }
        }
        return true;
    }

    /**
     * Holds the fragment weakly so queued refreshes do not keep it alive; a message for a
     * collected fragment is ignored.
     */
    private static class SelectFragmentHandler extends Handler {
        private WeakReference<GoodsListCategorySelectFragment> fragmentRef;

        public SelectFragmentHandler(GoodsListCategorySelectFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_UPDATE:
                        fragmentRef.get().refreshList();
                        break;
                }
            }
        }
    }

    private void refreshList() {
        if (!brandFamilyAdded) { //加入品牌分类
            CategoryFamily categoryFamily = new CategoryFamily();
            categoryFamily.setFamilyName(getString(R.string.brand_text));
            CategoryFamilyListVo vo = new CategoryFamilyListVo();
            vo.setCategoryFamily(categoryFamily);
            // The placeholder family carries only a name and no category list, which is why the
            // click listener routes group 0 to `brands`.
            families.add(0, vo);
            brandFamilyAdded = true;
        }

        // A new adapter is built on every refresh, so the selection state below is applied to it
        // each time.
        adapter = new CategoryListAdapter(context, families, brands);
        listView.setAdapter(adapter);
        if (selectedInfo != null) {
            adapter.setSelectPosition(selectedInfo.childSelectPosition, selectedInfo.groupSelectPosition);
            adapter.setSelectCategoryInfo(selectedInfo);
            if (selectedInfo.groupSelectPosition >= 0) {
                // Collapsing first makes expandGroup take effect even when the group is already
                // expanded.
                listView.collapseGroup(selectedInfo.groupSelectPosition);
                listView.expandGroup(selectedInfo.groupSelectPosition);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void requestCategoriesByStore(int storeId) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", String.valueOf(storeId));
        params.put("token", appLike.getToken());
        // supplyType is added only when positive; otherwise the request carries just the store id
        // and token.
        if (supplyType > 0) {
            params.put("supplyType", String.valueOf(supplyType));
        }
        sendHttpRequest(params, GoodsHttpAction.GET_CATEGORY_FAMIRY_LIST_AND_BRAND_LIST_BY_STORE_ID);
    }
}
