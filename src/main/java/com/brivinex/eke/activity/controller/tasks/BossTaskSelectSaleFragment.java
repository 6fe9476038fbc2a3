/*
 * Lets a user pick who carries out a task, either whole stores or single salespeople within a
 * store, and returns the picks to the caller. initData seeds the two selection lists from the host
 * intent, wires the list callbacks and requests the store list. Each store's salespeople are
 * fetched only when its group is first expanded. Both responses arrive through
 * onReceiveHttpResponseEvent, which fills stores and salesOfStore. The click handlers and
 * StoreAdapter share these collections and the two selection lists, and each change ends in
 * notifyDataSetChanged so the rows and the select-all icon are redrawn.
 */
package com.brivinex.eke.activity.controller.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.TaskHttpAction;
import com.brivinex.eke.activity.model.vo.SaleInfoOfTask;
import com.brivinex.eke.activity.model.vo.StoreInfoOfTask;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.cyvemex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 老板任务的执行人选择：门店列表（Task.BOSS_GET_BOSS_STORE_LIST），展开门店取其导购
 * （Task.BOSS_SALES_LIST_OF_STORE）。可整店选择或选择单个导购。
 * 宿主 intent 的 store_id_list / sale_id_list 为已选；确定后以 RESULT_OK 返回
 * store_id_list、sale_id_list 与 all_status（是否选中全部门店）。
 */
public class BossTaskSelectSaleFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener {

    private ExpandableListView storeListView;
    private ImageView selectAllImageView;

    private final List<StoreInfoOfTask> stores = new ArrayList<>();
    /**
     * Maps a store id to its loaded salespeople. A missing key means not fetched yet, while an
     * empty list means fetched with none, so expansion only requests stores that have no key.
     */
    private final LongSparseArray<List<SaleInfoOfTask>> salesOfStore = new LongSparseArray<>();
    /**
     * Wholly chosen stores. A store here overrides individual picks of its salespeople: they are
     * shown as chosen and cannot be toggled.
     */
    private final ArrayList<StoreInfoOfTask> selectedStores = new ArrayList<>();
    /**
     * Individually chosen salespeople, matched by salesId.
     */
    private final ArrayList<SaleInfoOfTask> selectedSales = new ArrayList<>();
    private StoreAdapter storeAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_boss_task_select_sale;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        storeListView = (ExpandableListView) findViewById(R.id.store_expandable_list_view);
        selectAllImageView = (ImageView) findViewById(R.id.select_all_image_view);
        findViewById(R.id.select_all_layout).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleTextView.setText("选择执行人");
        rightImageView.setImageResource(R.drawable.ic_sure);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setOnClickListener(this);

        Intent intent = activity.getIntent();
        if (intent != null) {
            // Both extras are read as Serializable and cast unchecked. An extra that is absent or
            // is not a List is ignored, which leaves that selection empty.
            Object storeData = intent.getSerializableExtra("store_id_list");
            if (storeData instanceof List) {
                selectedStores.addAll((List<StoreInfoOfTask>) storeData);
            }
            Object saleData = intent.getSerializableExtra("sale_id_list");
            if (saleData instanceof List) {
                selectedSales.addAll((List<SaleInfoOfTask>) saleData);
            }
        }

        storeAdapter = new StoreAdapter();
        storeListView.setAdapter(storeAdapter);
        // Loads a store's salespeople the first time its group opens. After a successful response
        // the key exists, so reopening sends no new request; a failed request stores nothing, so
        // the next expansion retries.
        storeListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                StoreInfoOfTask store = stores.get(groupPosition);
                if (salesOfStore.get(store.getId()) == null) {
                    requestSales(store.getId());
                }
            }
        });
        storeListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                StoreInfoOfTask store = stores.get(groupPosition);
                // A child row only exists once the store's list is loaded, because
                // getChildrenCount returns 0 until then, so this lookup finds a list.
                SaleInfoOfTask sale = salesOfStore.get(store.getId()).get(childPosition);
                // Taps on salespeople of a wholly chosen store change nothing, but the click is
                // still consumed by returning true.
                if (!isStoreSelected(store)) {
                    int index = indexOfSale(sale.getSalesId());
                    if (index >= 0) {
                        selectedSales.remove(index);
                    } else {
                        selectedSales.add(sale);
                    }
                    storeAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        requestStores();
    }

    private void requestStores() {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        sendHttpRequest(params, TaskHttpAction.BOSS_GET_BOSS_STORE_LIST);
    }

    private void requestSales(long storeId) {
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("storeId", String.valueOf(storeId));
        Bundle bundle = new Bundle();
        // The store id also travels in the request bundle. The response handler reads it back from
        // event.getData() to know which store the returned list belongs to.
        bundle.putLong("storeId", storeId);
        sendHttpRequest(params, TaskHttpAction.BOSS_SALES_LIST_OF_STORE, bundle);
    }

    private boolean isStoreSelected(StoreInfoOfTask store) {
        for (StoreInfoOfTask selected : selectedStores) {
            // Stores are compared by id rather than by identity, since stores seeded from the
            // intent are separate objects from those parsed from the response.
            if (selected.getId() == store.getId()) {
                return true;
            }
        }
        return false;
    }

    private void toggleStore(StoreInfoOfTask store) {
        // A store already in selectedStores is removed and the method returns early; otherwise the
        // code below adds it.
        for (int i = 0; i < selectedStores.size(); i++) {
            if (selectedStores.get(i).getId() == store.getId()) {
                selectedStores.remove(i);
                storeAdapter.notifyDataSetChanged();
                return;
            }
        }
        store.setSelect(true);
        selectedStores.add(store);
        // 整店选中后，不再单独记录该店的导购
        List<SaleInfoOfTask> sales = salesOfStore.get(store.getId());
        // Only salespeople already loaded for this store can be found here. If the store was never
        // expanded, its individual picks stay in selectedSales.
        if (sales != null) {
            for (SaleInfoOfTask sale : sales) {
                int index = indexOfSale(sale.getSalesId());
                if (index >= 0) {
                    selectedSales.remove(index);
                }
            }
        }
        storeAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search by salesId. It returns -1 when the id is absent, and callers treat that as not
     * chosen.
     */
    private int indexOfSale(long salesId) {
        for (int i = 0; i < selectedSales.size(); i++) {
            if (selectedSales.get(i).getSalesId() == salesId) {
                return i;
            }
        }
        return -1;
    }

    private boolean isAllSelected() {
        // Compares counts, not ids: with 3 loaded stores and 3 entries in selectedStores this is
        // true. An empty store list always gives false, so select-all reads as off until stores
        // load.
        return !stores.isEmpty() && selectedStores.size() == stores.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view:
                goBack();
                break;
            case R.id.select_all_layout:
                // Works as a toggle. When every store is already chosen, both lists end up empty.
                // Otherwise every loaded store is chosen and individual picks are dropped, because
                // the whole stores cover them.
                boolean all = isAllSelected();
                selectedStores.clear();
                selectedSales.clear();
                if (!all) {
                    for (StoreInfoOfTask store : stores) {
                        store.setSelect(true);
                        selectedStores.add(store);
                    }
                }
                storeAdapter.notifyDataSetChanged();
                break;
            case R.id.right_image_view:
                Intent data = new Intent();
                // Both lists go out as ArrayList extras under the same keys initData reads, so the
                // result can be fed back in as the next preselection.
                data.putExtra("store_id_list", selectedStores);
                data.putExtra("sale_id_list", selectedSales);
                // all_status is computed at confirm time, using the same count check that drives
                // the select-all icon.
                data.putExtra("all_status", isAllSelected());
                setFragmentResult(Activity.RESULT_OK, data);
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // The parent handles the event first; only events it leaves unhandled are routed here by
        // action.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (TaskHttpAction.BOSS_GET_BOSS_STORE_LIST.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) event.obj);
                    // The store list is replaced only when the response carries storeList;
                    // otherwise the current list is kept.
                    if (json != null && json.containsKey("storeList")) {
                        stores.clear();
                        stores.addAll(JSONArray.parseArray(json.getString("storeList"), StoreInfoOfTask.class));
                        storeAdapter.notifyDataSetChanged();
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, event);
                }
            } else if (TaskHttpAction.BOSS_SALES_LIST_OF_STORE.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // storeId comes from the bundle attached in requestSales, not from the
                    // response body.
                    long storeId = event.getData().getLong("storeId");
                    JSONObject json = JSONObject.parseObject((String) event.obj);
                    List<SaleInfoOfTask> sales = new ArrayList<>();
                    if (json != null && json.containsKey("salesList")) {
                        sales.addAll(JSONArray.parseArray(json.getString("salesList"), SaleInfoOfTask.class));
                    }
                    // An empty list is stored even when salesList is missing. This marks the store
                    // as loaded, so expansion does not request it again.
                    salesOfStore.put(storeId, sales);
                    storeAdapter.notifyDataSetChanged();
                } else {
                    CommonUtils.showHttpResponseToast(context, event);
                }
            }
        }
        // Always reports the event as consumed, whether or not it was one of this screen's
        // actions.
        return true;
    }

    private class StoreAdapter extends BaseExpandableListAdapter {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            selectAllImageView.setImageResource(isAllSelected() ? R.drawable.payment_check_on : R.drawable.payment_check_off);
        }

        @Override
        public int getGroupCount() {
            return stores.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<SaleInfoOfTask> sales = salesOfStore.get(stores.get(groupPosition).getId());
            return sales == null ? 0 : sales.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return stores.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return salesOfStore.get(stores.get(groupPosition).getId()).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so they do not follow a store or salesperson across
            // reloads, which hasStableIds reports as false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.task_select_week_item, parent, false);
            }
            final StoreInfoOfTask store = stores.get(groupPosition);
            ((TextView) convertView.findViewById(R.id.week_tv)).setText(
                    store.getName() + "（" + store.getSalesCount() + "人）");
            ImageView hint = (ImageView) convertView.findViewById(R.id.select_hint_iv);
            hint.setVisibility(View.VISIBLE);
            // The check icon and its click listener are set on every bind, because convertView may
            // be a recycled row that showed another store.
            hint.setImageResource(isStoreSelected(store) ? R.drawable.payment_check_on : R.drawable.payment_check_off);
            hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleStore(store);
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.task_select_week_item, parent, false);
            }
            StoreInfoOfTask store = stores.get(groupPosition);
            SaleInfoOfTask sale = salesOfStore.get(store.getId()).get(childPosition);
            ((TextView) convertView.findViewById(R.id.week_tv)).setText("    " + sale.getSalesName());
            // A salesperson shows as chosen when picked individually or when the whole store is
            // chosen. The indicator is hidden rather than swapped for an off icon.
            boolean selected = isStoreSelected(store) || indexOfSale(sale.getSalesId()) >= 0;
            convertView.findViewById(R.id.select_hint_iv).setVisibility(selected ? View.VISIBLE : View.GONE);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
