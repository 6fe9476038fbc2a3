/*
 * Describes the sales-staff management endpoints as HttpAction constants, covering work patterns,
 * schedules, staff records and bound customers. Each constant stores a path, a method code and a
 * session flag. getUrl appends the path to a shared base, and getRetryCount reports zero. All
 * sixteen constants pass 1 and false, so they differ only in path.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

/**
 * Http动作枚举
 */
public enum SalesManageHttpAction implements HttpAction {

    GET_SALES_WORK_PATTERN("/sales/getSalesWorkPattern.json", 1, false),

    ADD_SALES_WORK_PATTERN("/sales/addSalesWorkPattern.json", 1, false),

    UPDATE_SALES_WORK_PATTERN("/sales/updateSalesWorkPattern.json", 1, false),

    DELETE_SALES_WORK_PATTERN("/sales/deleteSalesWorkPattern.json", 1, false),

    GET_SALES_WORK_LIST("/sales/getSalesWorkList.json", 1, false),

    UPDATE_SALES_WORK("/sales/updateSalesWork.json", 1, false),

    GET_SALES_WORK("/sales/getSalesWork.json", 1, false),

    ADD_SALES("/sales/addSales.json", 1, false),

    COUNT_BIND_CUSTOMER("/sales/countBindCustomer.json", 1, false),

    DI_MISSION_SALES("/sales/dimissionSales.json", 1, false),

    GET_BIND_CUSTOMER_LIST("/sales/getBindCustomerList.json", 1, false),

    UPDATE_SALES("/sales/updateSales.json", 1, false),

    SHARE_CUSTOMER_OF_SALES("/sales/shareCustomerOfSales.json", 1, false),

    GET_SALE_VO_LIST("/sales/getSaleVoList.json", 1, false),

    GET_SALE_INFO("/sales/getSales.json", 1, false),

    GET_STORE_WORK_DAY_COUNT_LIST("/sales/getStoreWorkDayCountList.json", 1, false),


    /**
     * Java accepts the trailing comma before this lone semicolon, so a new constant can be
     * appended above it without editing the previous line.
     */
    ;

    private static final String BASE_URL = "https://api.example";

    private String mValue;
    private boolean mIsSessionRequest;
    private int mHttpMethod;

    SalesManageHttpAction(String value, int httpMethod, boolean isSessionRequest) {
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
    public String getUrl() {
        // The base has no trailing slash, so every path must start with one.
        return BASE_URL + mValue;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }
}
