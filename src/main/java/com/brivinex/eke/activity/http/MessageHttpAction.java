/*
 * Describes the chat and batch-message server calls as HttpAction constants, each with a
 * root-level path, method code 1 and session flag false. GET_GROUP_CHAT_LOG here and the constant
 * of the same name in MateHttpAction both resolve to the same base followed by
 * /getGroupChatLog.json.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

public enum MessageHttpAction implements HttpAction {
  SEND_MSG("/sendMsg.json", 1, false),
  DISABLE_MSG("/disableChatLog.json", 1, false),
  GET_CHAT_LOG("/getChatLog.json", 1, false),
  SEND_MORE_CUSTOMER_BY_TAG("/batchSendMsgByTagName.json", 1, false),
  SEND_MORE_CUSTOMER("/batchSendMsg.json", 1, false),
  GET_GROUP_CHAT_LOG("/getGroupChatLog.json", 1, false),
  GET_PRESET_PHRASE("/getReplayPhrase.json", 1, false),
  FILTER_BATCH_SEND_MSG("/filterBatchSendMsg.json", 1, false),
  SELECT_BATCH_SEND_MSG("/selectBatchSendMsg.json", 1, false),

  ;

  private static final String BASE_URL = "https://mall.shop.example";
  private String mValue;
  private boolean mIsSessionRequest;
  private int mHttpMethod;

  MessageHttpAction(String url, int httpMethod, boolean isSessionRequest) {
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
    // Concatenates the base constant and the path; for example, SEND_MSG gives the base followed
    // by /sendMsg.json.
    return BASE_URL + mValue;
  }

}
