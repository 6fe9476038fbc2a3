/*
 * Names the stock, SKU and category server calls as HttpAction constants that a request manager
 * reads for path, HTTP method code, session flag and retry count. Only GET_GOODS_LOW_PRICE lives
 * under /sales/, and the others sit at the root of the base address. Every constant passes method
 * code 1 and session flag false, and the retry count is 0 for all of them.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

public enum GoodsHttpAction implements HttpAction {
  STOCK_FOR_SALES("/getStockListForSales.json", 1, false),
  GET_CATEGORY_FAMIRY_LIST_AND_BRAND_LIST_BY_STORE_ID("/getCategoryFamilyListAndBrandListByStoreId.json", 1, false),
  QUERY_STOCK_INFO("/getStockInfoList.json", 1, false),
  GET_STOCK_BY_SHAPE_CODE("/getStockIdByShapeCodeAndStoreId.json", 1, false),
  CREATE_STORE_STOCK("/createStoreStock.json", 1, false),
  UPDATE_STORE_STOCK("/updateStoreStock.json", 1, false),
  UPDATE_SUPPLIER_STOCK_PIC("/updateSupplierStockPic.json", 1, false),
  GET_ALL_CATEGORY("/getAllCategoryFamily.json", 1, false),
  GET_ALL_CATEGORY_BY_FAMILY_ID("/getCategoryListByFamilyId.json", 1, false),
  GET_CATEGORY_BY_ID("/getCategoryById.json", 1, false),
  GET_CATEGORY_FAMILY_LIST_BY_STORE_ID("/getCategoryFamilyListByStoreId.json", 1, false),
  REQUEST_SKU_LIST("/getStockInfo.json", 1, false),
  DELETE_STORE_STOCK("/deleteStoreStock.json", 1, false),
  GET_DEFAULT_NORMS_BY_CATEGORYID("/getDefaultNormsByCategoryId.json", 1, false),
  UPDATE_SKU_COUNT_BY_STOCK_SKU("/updateSkuCountByStockSku.json", 1, false),
  GET_GOODS_LOW_PRICE("/sales/getPriceChangeDetail.json", 1, false),
  GET_STOCK_LIST_BY_FIRST_NAME("/getStockListByFirstNameForSales.json", 1, false),
  GET_STOCK_LIST("/getStockList.json", 1, false),
  ALLOCATE_PRODUCT_TO_STORE("/allocateProductToStore.json", 1, false),
  ;

  private static final String BASE_URL = "https://mall.shop.example";
  private String mValue;
  private boolean mIsSessionRequest;
  private int mHttpMethod;

  GoodsHttpAction(String url, int httpMethod, boolean isSessionRequest) {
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
    // Returns the flag passed at construction, which is false for every constant here.
    return mIsSessionRequest;
  }

  @Override
  public int getRetryCount() {
    return 0;
  }

  @Override
  public String getUrl() {
    // Plain concatenation with no separator added, so each path must start with a slash:
    // GET_STOCK_LIST gives the base followed by /getStockList.json.
    return BASE_URL + mValue;
  }

}
