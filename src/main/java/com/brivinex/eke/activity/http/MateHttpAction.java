/*
 * Maps the workmate and message-group server calls to HttpAction constants, each pairing a
 * root-level path with method code 1 and session flag false. A request manager reads the full
 * address, method, session flag and retry count through the getters, and the address is the base
 * constant plus the path.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

/**
 * 同事(workmate)相关Http请求
 */
public enum MateHttpAction implements HttpAction {
  GET_MATE_LIST("/getWorkmateList.json", 1, false),
  GET_MATE_DETAIL("/getSalesDetailInfo.json", 1, false),
  GET_MSG_GROUP_LIST("/getMsgGroupList.json", 1, false),
  GET_MSG_GROUP_MEMBER_LIST("/getMsgGroupMemberList.json", 1, false),
  SEND_GROUP_MSG("/sendGroupMsg.json", 1, false),
  GET_GROUP_CHAT_LOG("/getGroupChatLog.json", 1, false),
  CHANGE_GROUP_ALERT("/changeGroupAlert.json", 1, false),
  GET_SALES_LIST_OF_STORE("/getSalesListOfStore.json", 1, false),
  GET_MSG_GROUP_MEMBER_INFO_LIST("/getMsgGroupMemberInfoList.json", 1, false),
  GET_MSG_GROUP_MEMBER("/getMsgGroupMemberInfo.json", 1, false),
  ;

  private static final String BASE_URL = "https://mall.shop.example";
  private String mValue;
  private boolean mIsSessionRequest;
  private int mHttpMethod;

  MateHttpAction(String url, int httpMethod, boolean isSessionRequest) {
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
    // The same 0 for every constant, since it is not one of the constructor arguments.
    return 0;
  }

  @Override
  public String getUrl() {
    return BASE_URL + mValue;
  }

}
