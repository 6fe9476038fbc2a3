/*
 * Names the shared-photo endpoints as HttpAction constants: posting, deleting, listing, liking,
 * commenting and hot tags. getUrl appends each path to a shared base. Every constant here passes
 * true as the session flag, which isSessionRequest reports. The other action enums in this package
 * pass false.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

/**
 * Http动作枚举
 */
public enum ShowDesginAction implements HttpAction {

    INSERT("/insertSharePhoto.json", 1, true),
    DELETE("/deleteSharePhoto.json", 1, true),
    QUERY("/getAllSharePhotoList.json", 1, true),
    /**
     * This constant uses the same path as QUERY_MY, so both produce an identical URL and request.
     */
    QUERY_SALES_DESIGN_LIST("/getMyselfSharePhotoList.json",1,true),
    QUERY_SALES_PRAISED_DESIGN("/getPraiseOtherSharePhotoList.json",1,true),
    QUERY_CUSTOMER_PRAISED_DESIGN("/getCustomerPraiseSharePhotoList.json",1,true),
    PRAISE("/insertSharePhotoPraise.json", 1, true),
    CANCEL_PRAISE("/deleteSharePhotoPraise.json", 1, true),
    STATUS("/getMyselfSharePhotoStatInfo.json", 1, true),
    QUERY_MY("/getMyselfSharePhotoList.json", 1, true),
    DETAIL("/getSharePhotoInfo.json", 1, true),
    COMMENT("/insertSharePhotoComment.json", 1, true),
    DELETE_COMMENT("/deleteSharePhotoComment.json", 1, true),
    QUERY_COMMENT("/getSharePhotoCommentList.json", 1, true),
    QUERY_PRAISE("/getSharePhotoPraiseList.json", 1, true),
    HOT_TAG("/getHotTagsForSharePhote.json", 1, true);

    private static final String BASE_URL = "https://api.example";

    private String mValue;
    private boolean mIsSessionRequest;
    private int mHttpMethod;

    ShowDesginAction(String value, int httpMethod, boolean isSessionRequest) {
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
        // Concatenates with no separator, so a new constant's path must begin with a slash.
        return BASE_URL + mValue;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }
}
