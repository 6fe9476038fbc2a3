/*
 * Defines the four order-grabbing and chat-grabbing server calls as HttpAction constants, all
 * under /sales/ with method code 1 and session flag false.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

public enum GrabHttpAction implements HttpAction {
  GRAB_ORDER_LIST("/sales/getRobOrderActionList.json", 1, false),
  GRAB_CONSULT_LIST("/sales/getChatActionList.json", 1, false),
  GRAB_ORDER("/sales/robOrderAction.json", 1, false),
  GRAB_CONSULT("/sales/robChatAction.json", 1, false),
  ;

  private static final String BASE_URL = "https://mall.shop.example";
  private String mValue;
  private boolean mIsSessionRequest;
  private int mHttpMethod;

  GrabHttpAction(String url, int httpMethod, boolean isSessionRequest) {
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
    // Builds the full address by appending the path to the base constant; for example, GRAB_ORDER
    // gives the base followed by /sales/robOrderAction.json.
    return BASE_URL + mValue;
  }

}
