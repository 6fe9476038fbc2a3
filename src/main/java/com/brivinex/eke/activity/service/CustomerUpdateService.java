/*
 * Downloads the signed-in sales user's customer list in pages of 200 and stores each page in the
 * local database. handleIntent runs on the base class worker thread: it picks a mode from the
 * data_type extra, starts a run stamped with a fresh refreshTime and sends the first page request.
 * onReceiveHttpResponseEvent runs on an EventBus background thread. It stores the returned page,
 * advances pageNo and requests the next page until the server reports all, hasMorePages says stop,
 * or a response is unusable. pageNo, requestCount, requestLimit and refreshTime are used from both
 * threads and hold the state of the current run.
 */
package com.brivinex.eke.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.common.dao.CustomerQueryUtils;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.CustomerHttpAction;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomerUpdateService extends LoopRequestService {
    // 数据类型：1 拉取全部分页，2 延时后只拉取一页，其他值直接结束服务
    private int dataType;
    /**
     * Read once in onCreate; it prefixes every preference key written here and is stamped as owner
     * on each stored customer.
     */
    private long salesId;
    /**
     * Zero-based page counter: requestCurrentPage turns it into the row offset, and each response
     * that is not the last page increments it.
     */
    private int pageNo;

    /**
     * Counts every request this instance sends; handleIntent never resets it, so it keeps growing
     * across starts, and hasMorePages compares it with requestLimit.
     */
    private int requestCount;
    // 请求次数上限，0 表示不限
    private int requestLimit;

    /**
     * Identifies the current run: it is sent with each request, compared on each response, and
     * written to every saved row and to the refresh-time preferences.
     */
    private Long refreshTime;

    public CustomerUpdateService() {
        super(CustomerUpdateService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        salesId = app.getSalesId();
        // Gives refreshTime a value before any intent arrives; each intent handled in mode 1 or 2
        // replaces it.
        refreshTime = System.currentTimeMillis();
    }

    @Override
    protected void handleIntent(Intent intent) {
        LogUtils.info("CustomerUpdateService", "onStart");
        // Without the extra, dataType keeps its value from the previous intent; on the first start
        // that value is 0, which falls through to the stopping branch.
        if (intent.hasExtra("data_type")) {
            dataType = intent.getIntExtra("data_type", 0);
        }
        // Mode 1 is a full refresh from page 0 with no cap on the number of pages.
        if (dataType == 1) {
            refreshTime = System.currentTimeMillis();
            pageNo = 0;
            // Records, per sales user, when this refresh started, before any page has arrived.
            PreferenceUtils.putLong(appContext, salesId + "last_time_refresh_customer_list", refreshTime);
            requestLimit = 0;
            requestCurrentPage();
        } else if (dataType == 2) {
            refreshTime = System.currentTimeMillis();
            pageNo = 0;
            PreferenceUtils.putLong(appContext, salesId + "last_time_refresh_customer_list", refreshTime);
            // In a fresh instance this cap allows exactly one page: after the first request
            // requestCount is 1, and hasMorePages evaluates 1 > 1 as false.
            requestLimit = 1;
            try {
                // Blocks the worker thread for five seconds before the request, so later intents
                // queued on the same looper wait behind it.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            requestCurrentPage();
        } else {
            // The Handler is created on the worker thread, so stopWithStartId runs on that looper
            // 100 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopWithStartId();
                }
            }, 100);
        }
    }

    /**
     * request current page
     */
    private void requestCurrentPage() {
        requestCount++;
        // Converts the page number to a row offset: pageNo 2 gives index 400 with length 200,
        // which covers rows 400 to 599.
        int index = pageNo * 200;
        Map<String, String> parameter = new HashMap<>();
        JSONObject filter = new JSONObject();
        parameter.put("token", app.getToken());
        parameter.put("index", String.valueOf(index));
        parameter.put("length", String.valueOf(200));
        filter.put("allStore", "0");
        filter.put("isfilter", true);
        parameter.put("filter", filter.toJSONString());
        Bundle bundle = new Bundle();
        // The run's timestamp travels with the request so that onReceiveHttpResponseEvent can tell
        // which run a response belongs to.
        bundle.putLong("refresh_time", refreshTime);
        sendRequestWithExtras(parameter, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES, bundle);
    }

    /**
     * Sends the same request as requestCurrentPage, but with a row offset supplied by the caller
     * instead of one derived from pageNo.
     */
    private void requestPage(int index) {
        requestCount++;
        Map<String, String> parameter = new HashMap<>();
        JSONObject filter = new JSONObject();
        parameter.put("token", app.getToken());
        parameter.put("index", String.valueOf(index));
        parameter.put("length", String.valueOf(200));
        filter.put("allStore", "0");
        filter.put("isfilter", true);
        parameter.put("filter", filter.toJSONString());
        Bundle bundle = new Bundle();
        bundle.putLong("refresh_time", refreshTime);
        sendRequestWithExtras(parameter, CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES, bundle);
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.ASYNC)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
        // Only responses whose msgId was registered by sendRequestWithExtras in this instance are
        // handled; all others return false.
        if (msg == null || msg.msgId <= 0 || pendingRequests.get(msg.msgId) == null) {
            return false;
        }
        if (CustomerHttpAction.GET_CUSTOMER_LIST_BY_FILTER_OF_SALES.equals(msg.actionEnum)) {
            long nowRefreshTime = msg.getData().getLong("refresh_time");
            // A response stamped with an older refreshTime belongs to a run that a later
            // handleIntent replaced, so it is ignored without stopping the service.
            if (nowRefreshTime != refreshTime) {
                return false;
            }
            if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                JSONObject objects = JSONObject.parseObject((String) msg.obj);
                if (objects != null && !objects.isEmpty()) {
                    // Both keys are required; a success body that lacks either one stops the
                    // service without saving anything.
                    if (objects.containsKey("list") && objects.containsKey("all")) {
                        boolean all = objects.getBooleanValue("all");
                        List<CustomerBean> customerBeanList = JSONObject.parseArray(objects.getString("list"), CustomerBean.class);
                        if (customerBeanList != null) {
                            if (customerBeanList.size() > 0) {
                                for (int i = 0, len = customerBeanList.size(); i < len; i++) {
                                    CustomerBean customer = customerBeanList.get(i);
                                    // Stamping the owner and refreshTime on each row lets rows
                                    // from this run be told apart from older rows.
                                    customer.setOwnId(salesId);
                                    customer.setUpdateTime(refreshTime);
                                }
                                daoSession.getDao(CustomerBean.class).insertOrReplaceInTx((List) customerBeanList);
                            }
                            // An empty list with all set to true still completes the refresh,
                            // while an empty list with all set to false moves on to the next page.
                            if (all) {
                                // Passes the same refreshTime that was stamped on every row saved
                                // during this run.
                                CustomerQueryUtils.finishFullRefresh(daoSession, refreshTime);
                                // Marks, per sales user, that the list and the full list have been
                                // fetched and when the last full refresh began.
                                PreferenceUtils.putBoolean(appContext, salesId + "got_customer_list", true);
                                PreferenceUtils.putBoolean(appContext, salesId + "got_customer_list_full", true);
                                PreferenceUtils.putLong(appContext, salesId + "last_time_full_refresh_customer_list", refreshTime);
                                stopWithStartId();
                            } else {
                                // Advanced before hasMorePages is checked, so the next
                                // requestCurrentPage asks for the following 200 rows.
                                pageNo++;
                                if (hasMorePages()) {
                                    requestCurrentPage();
                                } else {
                                    stopWithStartId();
                                }
                            }
                        } else {
                            stopWithStartId();
                        }
                    } else {
                        stopWithStartId();
                    }
                } else {
                    stopWithStartId();
                }
            } else {
                stopWithStartId();
            }
        }
        return true;
    }

    /**
     * Returns true whenever requestLimit is 0; otherwise paging continues only while requestCount
     * is still below requestLimit.
     */
    private boolean hasMorePages() {
        if (requestLimit == 0) {
            return true;
        } else {
            return dataType == 2 ? requestLimit > requestCount : requestLimit > requestCount;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
