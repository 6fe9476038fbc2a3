/*
 * Maps the tag and label server calls for sales staff and customers to HttpAction constants, each
 * storing a relative path, an HTTP method code and a session flag that a request manager reads
 * through the getters. All sixteen paths sit at the root of the base address, and every constant
 * passes method code 1 and session flag false.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

public enum LabelHttpAction implements HttpAction {
  ADD_SALES_TAG("/addSalesTag.json", 1, false),
  REMOVE_SALES_TAG("/removeSalesTag.json", 1, false),
  ADD_SALES_TAGS("/addSalesTags.json", 1, false),
  GET_CUSTOMER_TAGS("/getCustomerTags.json", 1, false),
  GET_CUSTOMER_LABELS("/getTagsOfCustomer.json", 1, false),
  ADD_CUSTOMER_LABEL("/addTagOfCustomer.json", 1, false),
  REMOVE_CUSTOMER_LABEL("/removeTagOfCustomer.json", 1, false),
  GET_SALES_TAGS("/getSalesTags.json", 1, false),
  UPDATE_CUSTOMER_TAGS("/updateCustomerTags.json", 1, false),
  GET_CUSTOMER_TAG_COUNT("/getCustomerTagCount.json", 1, false),
  ADD_CUSTOMERS_TO_LABEL("/addCustomerTagByCuntomer.json", 1, false),
  REMOVE_CUSTOMER_TAG_BY_CUSTOMER("/removeCustomerTagByCustomer.json", 1, false),
  REMOVE_CUSTOMER_TAG_BY_ALL_CUSTOMER("/removeCustomerTagByAllCustomer.json", 1, false),
  GET_CUSTOMERS_BY_TAG("/getCustomersByTag.json", 1, false),
  MODIFY_CUSTOMER_TAG_BY_CUSTOMER("/modifyCustomerTagByCuntomer.json", 1, false),
  GET_TAGS_BY_STORE_SALSE("/getTagsByStoreSales.json", 1, false),
  ;

  private static final String BASE_URL = "https://mall.shop.example";
  private String mValue;
  private boolean mIsSessionRequest;
  private int mHttpMethod;

  LabelHttpAction(String url, int httpMethod, boolean isSessionRequest) {
    mValue = url;
    mIsSessionRequest = isSessionRequest;
    mHttpMethod = httpMethod;
  }

  @Override
  public int getHttpMethod() {
    // Returns the code given at construction; every constant here passes 1.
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
    // Appends the path to the base constant, so GET_SALES_TAGS resolves to the base followed by
    // /getSalesTags.json.
    return BASE_URL + mValue;
  }

}
