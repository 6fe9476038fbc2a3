/*
 * Lets the user pick a default guide from the store's sales list and saves the choice when the
 * user leaves. onCreate loads the saved default for the current sales id, or builds an unselected
 * entry from the current sales. Every onResume requests up to 1000 sales.
 * onReceiveHttpResponseEvent parses the reply and passes it to GuideHandler, which rebuilds
 * statusList and marks the saved choice again. Clicking a row moves the status-1 mark to that
 * entry, and the back button writes selectedStatus and finishes with RESULT_OK.
 */
package com.brivinex.eke.activity.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.SalesStatusAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.brivinex.eke.activity.model.vo.Sales;
import com.brivinex.eke.activity.model.vo.SalesStatus;
import com.fennonix.lib.manager.activity.BaseTitleHttpEventDispatchActivity;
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

public class SelectDefaultGuideActivity extends
        BaseTitleHttpEventDispatchActivity<GuideAppLike> implements
        View.OnClickListener {

    private static final int MSG_SALES_LIST = 1;
    private ListView listView = null;
    private SalesStatusAdapter adapter = null;
    /**
     * Backing list of SalesStatusAdapter; a status of 1 marks the selected guide and 0 marks any
     * other.
     */
    private List<SalesStatus> statusList = new ArrayList<SalesStatus>();
    private GuideHandler handler = null;
    /**
     * The current choice; after a load it points at the matching object inside statusList, so a
     * later click can clear that object's mark.
     */
    private SalesStatus selectedStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is stored per sales id; it is read here and written back in onClick.
        selectedStatus = CommonUtils.getDefaultSalesStatus(mContext, mApp.getSalesId());
        // Without a saved default guide, the current sales is used, unselected
        if (selectedStatus == null) {
            Sales sales = CommonUtils.getSalesBean(mContext).getSales();
            selectedStatus = new SalesStatus();
            selectedStatus.setStatus(0);
            selectedStatus.setAvatar(sales.getAvatar());
            selectedStatus.setId(sales.getId());
            selectedStatus.setName(sales.getName());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image_view: {
                // setDefaultSalesStatus is called only here, so leaving by any other route keeps
                // the old default.
                CommonUtils.setDefaultSalesStatus(mContext, mApp.getSalesId(), selectedStatus);
                setResult(RESULT_OK);
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_default_guide;
    }

    @Override
    protected void initData() {
        handler = new GuideHandler(this);
    }

    @Override
    protected void initView() {
        // backView sends clicks to this activity's onClick, which saves before it finishes.
        backView.setOnClickListener(this);
        titleTextView.setText(getString(R.string.default_guide_select));
        listView = (ListView) findViewById(R.id.content_list_view);
    }

    @Override
    protected void setupView() {
        adapter = new SalesStatusAdapter(mContext, statusList, mImageLoader);
        listView.setAdapter(adapter);
        adapter.setListener(new SalesStatusAdapter.OnStatusClickListener() {
            @Override
            public void onStatusClick(SalesStatus sales, int position) {
                // Clears the previous entry's mark before marking the clicked one.
                if (selectedStatus != null) {
                    selectedStatus.setStatus(0);
                }
                selectedStatus = sales;
                selectedStatus.setStatus(1);
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume with offset 0 and length 1000, fetching the whole list in one
        // request instead of in pages.
        requestSalesList(0, 1000);
    }

    /**
     * The weak reference stops pending messages from holding the activity; a message is ignored
     * when the activity is gone or its list view is not set.
     */
    private static class GuideHandler extends Handler {

        private WeakReference<SelectDefaultGuideActivity> activityRef;

        public GuideHandler(SelectDefaultGuideActivity activity) {
            this.activityRef = new WeakReference<SelectDefaultGuideActivity>(
                    activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectDefaultGuideActivity activity = activityRef.get();
            if (activity == null || activity.listView == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SALES_LIST: {
                    List<SalesStatus> list = (List<SalesStatus>) msg.obj;
                    if (list != null && list.size() > 0) {
                        // A non-empty reply replaces all the rows.
                        activity.statusList.clear();
                        // Mark the previously selected guide in the fresh list
                        if (activity.selectedStatus != null) {
                            for (SalesStatus st : list) {
                                // Entries are matched by id, so the reply's own object becomes
                                // selectedStatus; for example, a saved id 7 marks the entry with
                                // id 7 and takes over that instance.
                                if (st.getId() == activity.selectedStatus
                                        .getId()) {
                                    st.setStatus(1);
                                    activity.selectedStatus = st;
                                    break;
                                }
                            }
                        }

                        activity.statusList.addAll(list);

                        activity.adapter.notifyDataSetChanged();
                    } else {
                        // A null or empty list clears the rows; selectedStatus is kept and is
                        // still saved on back.
                        activity.statusList.clear();
                        activity.adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Override
    @Subscribe(sticky = false, priority = 0, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage event) {
        if (super.onReceiveHttpResponseEvent(event)) {
            return true;
        }
        if (MateHttpAction.GET_SALES_LIST_OF_STORE.equals(event.actionEnum)) {
            // FAIL and NOT_ZERO both show event.obj as toast text; nothing is sent to the handler,
            // so the rows stay as they were.
            if (event.eventType == EventStatusEnum.FAIL.ordinal()) {
                String str_resault = (String) event.obj;
                Toast.makeText(mContext, str_resault, Toast.LENGTH_SHORT)
                        .show();
            } else if (event.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                String str_resault = (String) event.obj;
                Toast.makeText(mContext, str_resault, Toast.LENGTH_SHORT)
                        .show();
            } else if (event.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                String json_obj = (String) event.obj;
                JSONObject jsonObject = JSONObject.parseObject(json_obj);
                // A body that does not parse to an object sends nothing; a missing salesList key
                // sends a message with a null obj, which clears the list.
                if (jsonObject != null) {
                    Message msg = handler.obtainMessage(MSG_SALES_LIST);
                    if (jsonObject.containsKey("salesList")) {
                        List<SalesStatus> salesList = JSONArray.parseArray(
                                jsonObject.getString("salesList"),
                                SalesStatus.class);
                        msg.obj = salesList;
                    }
                    handler.sendMessage(msg);
                }

            }

        }
        // Returns true for any event the base class did not handle.
        return true;
    }

    /**
     * index is the row offset and pageSize the row count; both are sent with the token and the
     * app's store id.
     */
    private void requestSalesList(int index, int pageSize) {

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("token", mApp.getToken());
        parameters.put("storeId", String.valueOf(mApp.getStoreId()));
        parameters.put("index", Integer.toString(index));
        parameters.put("length", String.valueOf(pageSize));

        sendHttpRequest(parameters, MateHttpAction.GET_SALES_LIST_OF_STORE);
    }


}
