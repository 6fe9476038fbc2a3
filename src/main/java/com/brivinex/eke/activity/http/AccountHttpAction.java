/*
 * Maps each account and withdrawal server call to a relative path, an HTTP method code and a
 * session flag, which a request manager reads through the HttpAction getters. Every path here sits
 * under /sales/, and every constant passes method code 1 and session flag false.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

public enum AccountHttpAction implements HttpAction {
  SALES_APP_WITHDRAW("/sales/applyYeepaySalesWithdraw.json", 1, false),
  GET_SALES_APPLY_WITHDRAW("/sales/getSalesWithdrawList.json", 1, false),
  SALES_ACCOUNT_CENTER("/sales/yeepayAccountCenter.json", 1, false),
  GET_CAN_WITHDRAW_AMOUNT("/sales/getCanWithdrawAmount.json", 1, false),
  YEEPAY_AUTH("/sales/yeepayAuth.json", 1, false),
  YEEPAY_BIND_CARD("/sales/yeepayBindCard.json", 1, false),
  GET_BIND_CARD_LIST("/sales/getBindCardList.json", 1, false),
  WITHDRAW_FROM_YEEPAY("/sales/withdrawFromYeepay.json", 1, false),
  SALE_WALLET_DETAIL_LIST("/sales/salesWalletDetailList.json", 1, false),
  GET_SALES_WITHDRAW_LOG_LIST("/sales/getSalesWithdrawLogList.json", 1, false),
  INFORM_BIND_BANKCARD_SUCCESS("/sales/yeepayBindCardCallBack.json", 1, false),
  INFORM_WITHDRAW_SUCCESS("/sales/querySalesWithdraw.json", 1, false),


  ;

  private static final String BASE_URL = "https://mall.shop.example";
  private String mValue;
  private boolean mIsSessionRequest;
  private int mHttpMethod;

  AccountHttpAction(String url, int httpMethod, boolean isSessionRequest) {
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
  public String getUrl() {
    // Joins the shared base constant with the constant's path. Each path begins with a slash, so
    // GET_BIND_CARD_LIST yields the base followed by /sales/getBindCardList.json.
    return BASE_URL + mValue;
  }

  @Override
  public int getRetryCount() {
    // Fixed at 0 for every constant, unlike the method and session values, which are set per
    // constant.
    return 0;
  }

}
