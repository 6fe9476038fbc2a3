/*
 * Loads the category families and brands for the signed-in user's store and shows the families in
 * a pull-to-refresh list. initData wires the adapter and sends the first request, and pulling to
 * refresh sends the same request again with the stored storeId. The event-bus callback parses the
 * response into the shared lists on the posting thread, then posts MSG_CATEGORIES_REFRESH. The
 * handler then notifies the adapter wrapper and finishes the refresh state. The back button leaves
 * the screen through goBack.
 */
package com.brivinex.eke.activity.controller.orders;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.CategoryAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.model.vo.BrandListVo;
import com.brivinex.eke.activity.model.vo.CategoryFamilyCountListVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedListViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.k;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopLevelGoodsCategoryFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> implements View.OnClickListener {

    private static final String TAG = TopLevelGoodsCategoryFragment.class.getSimpleName();

    private static final int MSG_CATEGORIES_REFRESH = 1;

    private RefreshNestedListViewLayout refreshLayout = null;

    /**
     * categoryAdapter is built over categoryFamilies and wrapped in adapterWrapper; the layout
     * holds the wrapper, so notifications go through it.
     */
    private CategoryAdapter categoryAdapter = null;
    private k<CategoryAdapter> adapterWrapper = null;

    private List<BrandListVo> brands = new ArrayList<>();
    private List<CategoryFamilyCountListVo> categoryFamilies = new ArrayList<>();

    private TopLevelCategoryHandler handler;

    /**
     * Set in initData and reused by every later refresh; supplyType stays at 0 unless assigned,
     * which leaves the supplyType parameter out of requests.
     */
    private int storeId;
    private int supplyType;

    private boolean loaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_top_level_goods_category;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        refreshLayout = (RefreshNestedListViewLayout) findView(R.id.refresh_nested_layout);
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // Uses the storeId field, so a refresh started before initData would send 0.
                requestCategories(storeId);
            }
        });
        // Built in initViews, before initData sends the first request, so the response callback
        // always has a handler to post to.
        handler = new TopLevelCategoryHandler(this);
    }

    @Override
    protected void initData() {
        setupAdapter();
        // The store id must be read before the request below, which sends it as a parameter.
        storeId = userInfo.getStoreId();
        requestCategories(storeId);
        refreshLayout.o();
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(final HttpResponseEventMessage msg) {
        // Events claimed by the base class stop here; all others are reported as consumed too,
        // whether or not they match this action.
        if (super.onReceiveHttpResponseEvent(msg)) {
            return true;
        }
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
                        // Brands are cleared whenever the key is present, so an unparsable
                        // brandList leaves the list empty.
                        brands.clear();
                        if (list != null) {
                            brands.addAll(list);
                        }
                    }

                    if (jsonRoot.containsKey("categoryFamilyList")) {
                        String categoryInfo = jsonRoot.getString("categoryFamilyList");
                        List<CategoryFamilyCountListVo> categories = JSONArray.parseArray(categoryInfo, CategoryFamilyCountListVo.class);
                        // An empty or missing family list keeps the previous entries, so a failed
                        // refresh does not blank the screen.
                        if (categories != null && categories.size() > 0) {
                            categoryFamilies.clear();
                            categoryFamilies.addAll(categories);
                        }
                    }
                }
            }
            // Posted for every response to this action except a successful one with a null body,
            // so the refresh state is ended even on failure.
            handler.sendEmptyMessage(MSG_CATEGORIES_REFRESH);
        }
        return true;
    }

    private void setupAdapter() {
        categoryAdapter = new CategoryAdapter(context, categoryFamilies);
        adapterWrapper = new k<>(categoryAdapter);
        refreshLayout.setAdapter(adapterWrapper);
    }

    /**
     * The parameter shadows the field; callers pass the field's current value.
     */
    private void requestCategories(int storeId) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", String.valueOf(storeId));
        params.put("token", userInfo.getToken());
        // The supplyType filter is added only when the value is positive.
        if (supplyType > 0) {
            params.put("supplyType", String.valueOf(supplyType));
        }
        sendHttpRequest(params, GoodsHttpAction.GET_CATEGORY_FAMIRY_LIST_AND_BRAND_LIST_BY_STORE_ID);
    }

    /**
     * Runs on the handler's thread; it notifies the wrapper so the list re-reads categoryFamilies,
     * then calls c or d on the layout depending on what j returns.
     */
    private void refreshCategoryList() {
        adapterWrapper.notifyDataSetChanged();
        if (refreshLayout.j()) {
            refreshLayout.c();
        } else {
            refreshLayout.d();
        }
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive, and drops them once it
     * has been collected.
     */
    private static class TopLevelCategoryHandler extends Handler {

        private WeakReference<TopLevelGoodsCategoryFragment> fragmentRef;

        public TopLevelCategoryHandler(TopLevelGoodsCategoryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CATEGORIES_REFRESH:
                    fragmentRef.get().refreshCategoryList();
                    break;
                default:
                    break;
            }
        }
    }

}
