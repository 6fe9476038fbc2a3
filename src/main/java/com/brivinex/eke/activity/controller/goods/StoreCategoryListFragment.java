/*
 * Shows a store's category families in an expandable list and returns the tapped category to the
 * calling activity. setupViews creates the handler and adapter, binds the adapter over the shared
 * categoryFamilyList, and sends the category-family request for the current store.
 * onReceiveHttpResponseEvent parses the matching response and posts the parsed list to
 * CategoryUpdateHandler, whose updateCategoryList refills that same list and notifies the adapter.
 * Tapping a child puts its category under "data" in a RESULT_OK intent and finishes the activity.
 */
package com.brivinex.eke.activity.controller.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.CategoryFamilyAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.model.vo.CategoryFamilyListVo;
import com.brivinex.eke.activity.model.vo.CategoryListVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.StoreSales;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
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
 * 分类列表.
 */
public class StoreCategoryListFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> {
    /**
     * The "what" code that CategoryUpdateHandler routes to updateCategoryList; any other code is
     * ignored.
     */
    private static final int MSG_UPDATE_LIST = 1;  // 更新分类列表
    private static final String TAG = StoreCategoryListFragment.class.getSimpleName();

    private ExpandableListView categoryListView;

    /**
     * This is the instance handed to the adapter, so updateCategoryList clears and refills it in
     * place rather than assigning a new list.
     */
    private List<CategoryFamilyListVo> categoryFamilyList = new ArrayList<>();
    private CategoryFamilyAdapter adapter;

    private CategoryUpdateHandler handler;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_store_category_list;
    }

    @Override
    protected void initViews(LayoutInflater inflater) {
        categoryListView = (ExpandableListView) rootView
                .findViewById(R.id.all_expandable_list_view);
    }

    @Override
    protected void setupViews() {
        // The handler must exist before the request goes out, because the response handler posts
        // its result through it.
        handler = new CategoryUpdateHandler(this);

        adapter = new CategoryFamilyAdapter(context, categoryFamilyList);
        categoryListView.setAdapter(adapter);

        // Sent only after the adapter is bound, so a response always has a list and adapter to
        // update.
        requestCategoryFamilyList();

        categoryListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                LogUtils.log(TAG, "groupPosition : " + groupPosition + ", childPosition : " + childPosition);

                // 点击具体分类后将其作为结果返回
                if (categoryFamilyList != null && categoryFamilyList.size() > 0 &&
                        groupPosition < categoryFamilyList.size() && groupPosition >= 0) {
                    CategoryFamilyListVo vo = categoryFamilyList.get(groupPosition);
                    if (vo != null) {
                        List<CategoryListVo> categoryVoList = vo.getCategoryVoList();
                        // Each index is range-checked, so a stale position after a list refresh
                        // selects nothing instead of throwing.
                        if (categoryVoList != null && childPosition < categoryVoList.size() &&
                                childPosition >= 0) {
                            CategoryListVo categoryVo = categoryVoList.get(childPosition);
                            if (categoryVo != null && categoryVo.getCategory() != null) {
                                // 点中了具体的分类
                                Intent intent = new Intent();
                                intent.putExtra("data", categoryVo.getCategory());
                                setActivityResult(Activity.RESULT_OK, intent);
                                finishActivity();
                            }
                        }
                    }
                }

                // The click is always consumed, even when no category was found for the position.
                return true;
            }
        });
    }

    /**
     * Sends nothing when there is no sales bean. The store id is sent as text, for example 42
     * becomes "42", together with the login token.
     */
    private void requestCategoryFamilyList() {
        SalesBean salesBean = CommonUtils.getSalesBean(context);
        if (salesBean != null) {
            StoreSales storeSales = salesBean.getStoreSales();

            Map<String, String> params = new HashMap<>();
            params.put("token", app.getLoginBean().getToken());
            params.put("storeId", String.valueOf(storeSales.getStoreId()));
            sendHttpRequest(params, GoodsHttpAction.GET_CATEGORY_FAMILY_LIST_BY_STORE_ID);
        }
    }

    /**
     * Holds the fragment only weakly, so a queued message cannot keep it alive; once it is
     * collected, messages are dropped.
     */
    private static class CategoryUpdateHandler extends Handler {
        private WeakReference<StoreCategoryListFragment> fragmentRef;

        public CategoryUpdateHandler(StoreCategoryListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_UPDATE_LIST:
                        fragmentRef.get().updateCategoryList(msg);
                        break;
                }
            }
        }
    }

    /**
     * msg.obj is only ever the parsed list posted by onReceiveHttpResponseEvent, which is why the
     * unchecked cast holds.
     */
    private void updateCategoryList(Message msg) {
        @SuppressWarnings("unchecked")
        List<CategoryFamilyListVo> familyList = (List<CategoryFamilyListVo>) msg.obj;
        categoryFamilyList.clear();
        categoryFamilyList.addAll(familyList);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("Unused")
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    @Override
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage eventMsg) {
        // Events the base class has handled stop here; anything else falls through and also ends
        // up returning true.
        if (super.onReceiveHttpResponseEvent(eventMsg)) {
            return true; // 如果已经被基类处理则直接返回
        }

        if (GoodsHttpAction.GET_CATEGORY_FAMILY_LIST_BY_STORE_ID.equals(eventMsg.actionEnum)) {
            if (eventMsg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                if (eventMsg.obj != null) {
                    // The payload is expected to be a JSON string holding a "categoryFamilyList"
                    // array.
                    JSONObject responseObj = JSONObject.parseObject((String) eventMsg.obj);
                    if (responseObj.containsKey("categoryFamilyList")) {
                        List<CategoryFamilyListVo> familyList = JSONArray.parseArray(responseObj.getString("categoryFamilyList"), CategoryFamilyListVo.class);

                        // An empty or absent list posts nothing, so the rows already shown stay.
                        // The update goes through the handler so that the list and adapter are
                        // changed on the handler's thread, not on the thread that posted the
                        // event.
                        if (familyList != null && familyList.size() > 0) {
                            Message msg = handler.obtainMessage();
                            msg.obj = familyList;
                            msg.what = MSG_UPDATE_LIST;
                            msg.sendToTarget();
                        }
                    }
                }
            }
        }

        return true;
    }
}
