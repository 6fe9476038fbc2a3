/*
 * Maps boss and sales-manager task endpoints, plus store and staff lookups, to HttpAction
 * constants. Each stores its path with method code 1 and a false session flag. getUrl appends the
 * path to a shared base, and getRetryCount returns zero. BOSS_QUERY_TASK_LIST and
 * SALES_MANAGER_QUERY_TASK_LIST use the same file name under /boss/ and /sales/, so the prefix
 * alone selects the endpoint.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

public enum TaskHttpAction implements HttpAction {

    /** 老板创建老板任务*/
    BOSS_CREATE_BOSS_TASK("/boss/createBossTask.json", 1, false),

    /**老板任务分配*/
    BOSS_UPDATE_TASK("/boss/updateTask.json",1,false),

    /**老板端/导购端 任务列表*/
    BOSS_QUERY_TASK_LIST("/boss/queryTaskListOfBoss.json",1,false),

    /** 导购经理 任务列表*/
    SALES_MANAGER_QUERY_TASK_LIST("/sales/queryTaskListOfBoss.json", 1, false),

    /** 老板端获取老板任务 详情*/
    BOSS_GET_MANAGE_TASK_INFO("/boss/getManageTaskInfo.json", 1, false),

    /**导购端  导购任务列表接口*/
    SALES_QUERY_TASK_LIST_OS_SALES("/sales/queryTaskListOfSales.json",1,false),

    /**导购任务 超时任务列表接口*/
    SALES_GET_OVER_TIME_TASK_LIST("/sales/getOvertimeTaskList.json",1,false),

    /**导购任务 完成任务接口*/
    SALES_COMPLETE_TASK("/sales/completeTask.json",1,false),

    /**我的秒杀批量加解用户*/
    SALES_GET_FLASH_SALE_FOR_CUSTOMER("/sales/getFlashsaleForCustomer.json", 1, false),

    /**获取门店列表*/
    BOSS_GET_BOSS_STORE_LIST("/boss/getBossStoreList.json", 1, false),
    /**导购列表*/
    BOSS_SALES_LIST_OF_STORE("/boss/salesListOfStore.json", 1, false),

    /**模糊搜索门店列表*/
    BOSS_GET_BOSS_STORE_LIST_BY_NAME("/boss/getBossStoreListBySalesName.json", 1, false),
    /**模糊搜索导购列表*/
    BOSS_SALES_LIST_OF_STORE_BY_NAME("/boss/salesListOfStoreAndSalesName.json", 1, false),
    /**门店指标列表（新）*/
    GET_STORE_QUOTA_BY_STORE_NEW("/sales/getStoreQuotaByStoreNew.json", 1, false),
    ;

    /**
     * The base has no trailing slash. Every path supplies its own leading one, so getUrl
     * concatenates without a separator.
     */
    private static final String BASE_URL = "https://api.example";

    private String mValue;
    private boolean mIsSessionRequest;
    private int mHttpMethod;

    /**
     * The arguments arrive as path, method, session flag. The assignments match by name, so
     * reordering these statements changes nothing.
     */
    TaskHttpAction(String value, int httpMethod, boolean isSessionRequest) {
        mValue = value;
        mIsSessionRequest = isSessionRequest;
        mHttpMethod = httpMethod;
    }

    @Override
    public int getHttpMethod() {
        return mHttpMethod;
    }

    @Override
    public boolean isSessionRequest() {
        return mIsSessionRequest;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getUrl() {
        return BASE_URL + mValue;
    }
}
