/*
 * Describes the two group-notice server calls as HttpAction constants, each pairing a path with
 * method code 1 and session flag false. The publish call sits under /boss/, while the
 * latest-notice call sits at the root of the base address.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

public enum BossHttpAction implements HttpAction {
  PUBLISH_GROUP_NOTICE("/boss/publishGroupNotice.json", 1, false),
  GET_LATEST_GROUP_NOTICE("/getLastGroupNotice.json", 1, false),
  ;

  private static final String BASE_URL = "https://mall.shop.example";
  private String mValue;
  private boolean mIsSessionRequest;
  private int mHttpMethod;

  BossHttpAction(String url, int httpMethod, boolean isSessionRequest) {
    mValue = url;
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
