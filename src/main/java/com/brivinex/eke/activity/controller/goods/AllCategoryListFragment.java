/*
 * Shows every product category family as a group in an expandable list and returns the child
 * category the user taps to the host screen. initData creates the handler, attaches the listeners
 * and requests all families. That response is posted through FragmentHandler, and updateAdapter
 * rebuilds the adapter from `families` and `categoriesByFamily`. Expanding a group fetches that
 * family's categories once and stores them in `categoriesByFamily` by family id. A child tap
 * records the choice in a recent-category cache kept in preferences, then closes with the category
 * as the result.
 */
package com.brivinex.eke.activity.controller.goods;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.CategoryExpandableAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.model.vo.Category;
import com.brivinex.eke.activity.model.vo.CategoryFamily;
import com.brivinex.eke.activity.model.vo.PopulateCategory;
import com.brivinex.eke.activity.view.fragment.NpcBaseHttpEventDispatchFragment;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全部分类
 */

public class AllCategoryListFragment extends NpcBaseHttpEventDispatchFragment<GuideAppLike> {

    private static final String TAG = AllCategoryListFragment.class.getSimpleName();
    private static final int MSG_UPDATE = 1;
    private ExpandableListView listView;
    private CategoryExpandableAdapter adapter;

    private FragmentHandler handler;

    /**
     * In-memory list of recent choices, newest first; it is filled from the preference cache only
     * the first time it is used while empty.
     */
    private List<PopulateCategory> populateCategories = new LinkedList<>();
    /**
     * Categories keyed by family id; a key is present only after a non-empty response for that
     * family, so a missing key means "not fetched yet".
     */
    private SparseArray<List<Category>> categoriesByFamily = new SparseArray<>();
    /**
     * Group order of the list: group position i is families.get(i), which the expand listener and
     * the position lookup depend on.
     */
    private List<CategoryFamily> families = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_category_list;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        listView = (ExpandableListView) rootView.findViewById(R.id.all_expandable_list_view);
    }

    @Override
    protected void initData() {
        // The handler must exist before requestAllCategories, because the response branch posts to
        // it.
        handler = new FragmentHandler((this));
        setListeners();
        requestAllCategories();
    }

    /**
     * Holds the fragment weakly so a queued message does not keep a finished fragment alive; if
     * the fragment has been collected, the message is dropped.
     */
    private static class FragmentHandler extends Handler {

        private WeakReference<AllCategoryListFragment> fragmentRef;

        public FragmentHandler(AllCategoryListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_UPDATE:
                        fragmentRef.get().updateAdapter(msg);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void updateAdapter(Message msg) {
        // obj stays null when the request failed or returned no families, so the current families
        // are kept, but the adapter is still rebuilt below.
        if (msg.obj != null) {
            List<CategoryFamily> list = (List<CategoryFamily>) msg.obj;
            families.clear();
            families.addAll(list);
        }

        // Skipped when context is null, so a response arriving after detach does not build views.
        if (context != null) {
            adapter = new CategoryExpandableAdapter(context, categoriesByFamily, families);
            listView.setAdapter(adapter);
        }
    }

    private void requestAllCategories() {
        Map<String, String> params = new HashMap<>();
        params.put("token", appLike.getLoginBean().getToken());

        sendHttpRequest(params, GoodsHttpAction.GET_ALL_CATEGORY);
    }

    private void requestCategoriesByFamily(String familyId) {
        Map<String, String> params = new HashMap<>();
        params.put("familyId", familyId);
        params.put("token", appLike.getLoginBean().getToken());

        sendHttpRequest(params, GoodsHttpAction.GET_ALL_CATEGORY_BY_FAMILY_ID);
    }

    /**
     * Handles only events the base class did not consume, and returns true on every path. The
     * all-families response goes through the handler; a per-family response updates the map and
     * redraws its group directly.
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (GoodsHttpAction.GET_ALL_CATEGORY.equals(message.actionEnum)) {
                // The message is created before the status check, so failures still send
                // MSG_UPDATE with a null obj.
                Message msg = handler.obtainMessage();
                msg.what = MSG_UPDATE;

                if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // A successful event without a body returns early and sends nothing, so the
                    // adapter is not built in that case.
                    if (message.obj == null) {
                        return true;
                    }

                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                    if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("categoryFamilyList")) {
                        List<CategoryFamily> list = JSONArray.parseArray(jsonObject.getString("categoryFamilyList"), CategoryFamily.class);
                        // An empty parsed list leaves msg.obj null, so updateAdapter treats it
                        // like a failure.
                        if (list != null && list.size() > 0) {
                            msg.obj = list;
                        }
                    }
                }

                msg.sendToTarget();
            } else if (GoodsHttpAction.GET_ALL_CATEGORY_BY_FAMILY_ID.equals(message.actionEnum)) {
                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                    String msg = (String) message.obj;
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    String msg = (String) message.obj;
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);

                    if (jsonObject == null || jsonObject.isEmpty()) {
                        return true;
                    }
                    if (jsonObject.containsKey("categoryList")) {
                        List<Category> list = JSONArray.parseArray(jsonObject.getString("categoryList"), Category.class);
                        if (list != null && list.size() > 0) {
                            // The response is stored under the family id of its first category,
                            // not the id that was requested.
                            int familyId = list.get(0).getFamilyId();
                            categoriesByFamily.put(familyId, list);
                            int position = 0;
                            // Maps the family id back to its group position; if no family matches,
                            // position stays 0 and group 0 is redrawn.
                            int size = families.size();
                            for (int i=0; i<size; i++) {
                                if (families.get(i).getId() == familyId) {
                                    position = i;
                                    break;
                                }
                            }
                            // expandGroup on an already expanded group has no effect, so the group
                            // is collapsed first to make it redraw with the new children. The
                            // expand fires the listener again, but the map now has this family, so
                            // no second request is sent.
                            listView.collapseGroup(position);
                            listView.expandGroup(position);
                            return true;
                        }
                    }
                }
            }
        }

        return true;
    }

    private void setListeners() {
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

                // Guards against expands before the family list has loaded.
                if (families != null && families.size() > 0) {
                    CategoryFamily categoryFamily = families.get(groupPosition);

                    // Requests only uncached families. An empty response stores nothing, so that
                    // family is requested again on its next expand.
                    if (categoriesByFamily.get(categoryFamily.getId()) == null) {
                        requestCategoriesByFamily(Integer.toString(categoryFamily.getId()));
                    }
                }
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                LogUtils.debug(TAG, "groupPosition : "+groupPosition+", childPosition : "+ childPosition);

                // Reads the category and family back from the adapter, so the group and child
                // positions match what is on screen.
                Category category = (Category) adapter.getChild(groupPosition, childPosition);
                if (category != null) {
                    PopulateCategory populateCategory = new PopulateCategory();
                    populateCategory.setName(category.getName());
                    populateCategory.setId(category.getId());
                    CategoryFamily categoryFamily = (CategoryFamily) adapter.getGroup(groupPosition);
                    if (categoryFamily != null) {
                        populateCategory.setFamilyName(categoryFamily.getFamilyName());
                        populateCategory.setFamilyId(categoryFamily.getId());
                    }

                    // The recent cache is written before finishing, so the next screen reading it
                    // sees this choice.
                    saveRecentCategory(populateCategory);

                    Intent intent = new Intent();
                    // The caller receives the Category itself under "data", not the
                    // PopulateCategory built for the cache.
                    intent.putExtra("data", category);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                return true;
            }
        });
    }

    private void saveRecentCategory(PopulateCategory populateCategory) {
        // Loads the preference cache lazily, only while the in-memory list is empty.
        if (populateCategories.isEmpty()) {
            String cache = PreferenceUtils.getString(context, "populate_category_cache");
            if (cache != null && cache.length() > 0) {
                List<PopulateCategory> cached = JSONArray.parseArray(cache, PopulateCategory.class);
                if (cached != null) {
                    populateCategories.addAll(cached);
                }
            }
        }
        // Removes any entry with the same id, so a re-chosen category moves to the front instead
        // of appearing twice.
        Iterator<PopulateCategory> it = populateCategories.iterator();
        while (it.hasNext()) {
            PopulateCategory pc = it.next();
            if (populateCategory.getId() == pc.getId()) {
                it.remove();
            }
        }
        populateCategories.add(0, populateCategory);
        String str;
        // Only the first five are persisted, but the in-memory list keeps them all. Example: with
        // A,B,C,D,E cached, choosing F gives F,A,B,C,D,E in memory and saves F,A,B,C,D; choosing C
        // instead gives C,A,B,D,E.
        if (populateCategories.size() > 5) {
            str = JSONArray.toJSONString(populateCategories.subList(0, 5));
        } else {
            str = JSONArray.toJSONString(populateCategories);
        }
        PreferenceUtils.putString(context, "populate_category_cache", str);
    }
}
