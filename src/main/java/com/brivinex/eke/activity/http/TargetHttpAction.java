/*
 * Defines the store quota endpoints as HttpAction constants, for creating, reading, deleting,
 * reporting and reassigning quotas. Each stores its path with method code 1 and session flag
 * false. getUrl prefixes the shared base, and getRetryCount is fixed at zero.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

public enum TargetHttpAction implements HttpAction {

    GET_STORE_QUOTA_BY_STORE("/sales/getStoreQuotaByStore.json", 1, false),
    DELETE_STORE_QUOTA("/sales/deleteStoreQuota.json", 1, false),
    CREATE_STORE_QUOTA("/sales/createStoreQuota.json", 1, false),
    GET_STORE_QUOTA_SETTING("/sales/getStoreQuotaSetting.json", 1, false),
    /**
     * This is the only path here without the /sales/ prefix, so it resolves directly under the
     * base.
     */
    ALL_PROMOTION_LIST_FOR_QUOTA("/allPromotionListForQuota.json", 1, false),
    GET_STORE_QUOTA_BY_SALES("/sales/getStoreQuotaBySales.json", 1, false),
    GET_REPORT_QUOTA_SETTING("/sales/getReportQuotaSetting.json", 1, false),
    REPORT_QUOTA("/sales/reportStoreQuota.json", 1, false),
    GET_CUSTOMER_FOLLOW_SALES_COUNT("/sales/getCustomerFollowSalesCount.json", 1, false),
    CREATE_VISIT_STORE_QUOTA("/sales/createVisitStoreQuota.json", 1, false),
    CREATE_PROMOTION_STORE_QUOTA("/sales/createPromotionStoreQuota.json", 1, false),
    GET_QUOTA_LIST_FOR_DAILY("/sales/getQuotaListForDaily.json", 1, false),
    RE_ASSIGN_OBJECT("/sales/reAssignObjective.json", 1, false),
    /**
     * The trailing comma before this semicolon is legal Java, so constants can be added above it.
     */
    ;

    private static final String BASE_URL = "https://api.example";

    private String mValue;
    private boolean mIsSessionRequest;
    private int mHttpMethod;

    TargetHttpAction(String value, int httpMethod, boolean isSessionRequest) {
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
        // For REPORT_QUOTA this yields the base followed by /sales/reportStoreQuota.json.
        return BASE_URL + mValue;
    }
}
