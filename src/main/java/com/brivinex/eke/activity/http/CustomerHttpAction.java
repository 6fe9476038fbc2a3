/*
 * Lists the customer and member server calls as HttpAction constants, each holding a relative
 * path, an HTTP method code and a session flag for a request manager to read. The two member-data
 * calls sit at the root of the base address and the rest sit under /sales/. All of them pass
 * method code 1 and session flag false.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

public enum CustomerHttpAction implements HttpAction {
  GET_MEMBER_DATA_OF_SALES("/getMemberDataOfSales.json", 1, false),
  GET_MEMBER_DATA_OF_STORE("/getMemberDataOfStore.json", 1, false),
  GET_CUSTOMER_LIST_BY_FILTER_OF_SALES("/sales/getCustomerListByFilterSales.json", 1, false),
  GET_CUSTOMER_LIST_BY_FILTER_AND_TAG_OF_SALES("/sales/getCustomerListByFilterSalesAndTagName.json", 1, false),
  GET_CUSTOMER_LIST_BY_FILTER_OF_STORE("/sales/getCustomerListByFilterAllStore.json", 1, false),
  GET_CUSTOMER_LIST_BY_FILTER_SUPPLIER("/sales/getCustomerListByFilterSupplier.json", 1, false),
  GET_CUSTOMER_INFO_MORE("/sales/getCustomerInfoMore.json", 1, false),
  GET_CUSTOMER_EXTRA_PROPERTY("/sales/getCustomerExtProperty.json", 1, false),
  GET_CUSTOMER_CARD_PROPERTY("/sales/getCustomerProperyList.json", 1, false),
  ACTIVATE_CUSTOMER_CARD("/sales/getCardForCustomer.json", 1, false),
  UPDATE_CUSTOMER_EXTRA_PROPERTY("/sales/updateExtPropertyValue.json", 1, false),
  CHECK_CUSTOMER_EXIST("/sales/checkCustomerExist.json", 1, false),
  GET_CUSTOMER_LIST_BY_SALES("/sales/getCustomerListBySales.json", 1, false),
  ;

  private static final String BASE_URL = "https://mall.shop.example";
  private String mValue;
  private boolean mIsSessionRequest;
  private int mHttpMethod;

  /**
   * Arguments arrive as path, then method code, then session flag, and every constant above must
   * follow that order.
   */
  CustomerHttpAction(String url, int httpMethod, boolean isSessionRequest) {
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
    // Returns the base constant followed by the path; for example, CHECK_CUSTOMER_EXIST gives the
    // base followed by /sales/checkCustomerExist.json.
    return BASE_URL + mValue;
  }

}
