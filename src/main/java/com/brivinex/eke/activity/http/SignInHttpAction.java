/*
 * Lists the sign-in endpoints (daily sign, monthly detail, today's check and store-level lists) as
 * HttpAction constants. getUrl joins each stored path to a shared base, and getRetryCount always
 * reports zero.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

/**
 * Http动作枚举
 */
public enum SignInHttpAction implements HttpAction {

    SIGN_IN("/salesSign.json", 1, false),

    GET_MONTH_SIGN_IN_DETAIL("/getOneMonthSalesSign.json", 1, false),
    CHECK_TODAY_SALES_SIGN("/checkTodaySalesSign.json", 1, false),
    /**
     * The /boss/ prefix is stored in the path, so these two constants resolve under a different
     * directory than the sign-in calls above.
     */
    GET_SUPPLIER_OR_STORE_SIGN_LIST("/boss/getSupplierOrStoreSalesSignList.json",1,false),
    GET_STORE_LIST("/boss/getStoreList.json",1,false),
    ;

    private static final String BASE_URL = "https://api.example";

    private String mValue;
    private boolean mIsSessionRequest;
    private int mHttpMethod;

    SignInHttpAction(String value, int httpMethod, boolean isSessionRequest) {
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
