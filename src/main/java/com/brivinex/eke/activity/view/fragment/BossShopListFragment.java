/*
 * Shows the boss's stores in a list and hands the picked store back to the caller. initData binds
 * the adapter to the shared stores list and then requests the store list. The HTTP response event
 * refills that same list and refreshes the adapter. Tapping a row puts the store into the result
 * intent under the key "data" with RESULT_OK and leaves the page.
 */
package com.brivinex.eke.activity.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.BossStoreAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.SignInHttpAction;
import com.brivinex.eke.activity.model.vo.BossStoreVo;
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
 * 老板的门店列表（SignIn.GET_STORE_LIST）。点选门店后以 RESULT_OK 返回 data（BossStoreVo）。
 */
public class BossShopListFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike>
        implements View.OnClickListener, BossStoreAdapter.OnStoreItemClickListener {

    private RecyclerView storeRecyclerView;
    /**
     * Shared with the adapter by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<BossStoreVo> stores = new ArrayList<>();
    private BossStoreAdapter storeAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_boss_shop_list;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        storeRecyclerView = (RecyclerView) findViewById(R.id.store_recycler_view);
    }

    @Override
    protected void initData() {
        titleTextView.setText("门店列表");
        storeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        storeAdapter = new BossStoreAdapter(context, stores);
        storeAdapter.setOnStoreItemClickListener(this);
        storeRecyclerView.setAdapter(storeAdapter);
        // One request for up to 500 stores starting at index 0; this page asks for no further
        // pages, so stores beyond the first 500 are not listed.
        Map<String, String> params = new HashMap<>();
        params.put("token", app.getToken());
        params.put("index", "0");
        params.put("length", "500");
        sendHttpRequest(params, SignInHttpAction.GET_STORE_LIST);
    }

    @Override
    public void onStoreItemClicked(View view, BossStoreVo store) {
        Intent data = new Intent();
        data.putExtra("data", store);
        // The result is set before leaving, so the chosen store travels with RESULT_OK.
        setResult(Activity.RESULT_OK, data);
        goBack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image_view) {
            goBack();
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        // Only events the base handler leaves unhandled (returns false) are examined here, and
        // every event is reported as consumed by returning true.
        if (!super.onReceiveHttpResponseEvent(event)) {
            if (SignInHttpAction.GET_STORE_LIST.equals(event.actionEnum)) {
                if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    JSONObject json = JSONObject.parseObject((String) event.obj);
                    // A response without storeVoList, or text that parses to null, leaves the
                    // current list untouched; a failed request only shows a toast.
                    if (json != null && json.containsKey("storeVoList")) {
                        stores.clear();
                        stores.addAll(JSONArray.parseArray(json.getString("storeVoList"), BossStoreVo.class));
                        storeAdapter.notifyDataSetChanged();
                    }
                } else {
                    CommonUtils.showHttpResponseToast(context, event);
                }
            }
        }
        return true;
    }
}
