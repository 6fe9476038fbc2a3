/*
 * One message in either direction, sent as JSON through the bridge. A call fills data and
 * handlerName, plus callbackId when it wants a reply; a reply fills responseId and responseData.
 * The key names must match the fields the injected script reads.
 */
package com.fennonix.lib.manager.common.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java 与 JS 之间传递的一条消息.
 * 调用: handlerName + data (+ callbackId 要求回应);
 * 回应: responseId(对应调用的 callbackId) + responseData
 */
public class Message {

    private static final String CALLBACK_ID = "callbackId";
    private static final String RESPONSE_ID = "responseId";
    private static final String RESPONSE_DATA = "responseData";
    private static final String DATA = "data";
    private static final String HANDLER_NAME = "handlerName";

    private String callbackId;
    private String responseId;
    private String responseData;
    private String data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    /**
     * org.json removes a key when the value put is null, so unset fields are left out of the JSON
     * and read as missing on the page. The keys are constant and non-null, so the catch would only
     * fire on a library error; the result would then be a partial object.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CALLBACK_ID, callbackId);
            jsonObject.put(DATA, data);
            jsonObject.put(HANDLER_NAME, handlerName);
            jsonObject.put(RESPONSE_DATA, responseData);
            jsonObject.put(RESPONSE_ID, responseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
