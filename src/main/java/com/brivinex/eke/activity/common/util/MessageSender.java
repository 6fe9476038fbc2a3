/*
 * Sends message maps to the chat server over Volley and reports outcomes through SendCallback.
 * sendToCustomer and sendBatchMessage serialise the map to JSON, put it into form parameters with
 * the token and role values, and pass those to sendRequest. sendRequest queues a StringRequest
 * through RequestManager. Both Volley listeners wrap the result in an HttpResponseEventMessage:
 * its eventType is an EventStatusEnum ordinal from toEventStatus, and its obj is the data text
 * from parseResponse or a local error message. sendToCustomer also writes the message to the local
 * chat database once its request finishes.
 */
package com.brivinex.eke.activity.common.util;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.http.MessageHttpAction;
import com.brivinex.eke.activity.model.dto.BatchMsgInfo;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.http.HttpAction;
import com.fennonix.lib.manager.http.RequestManager;
import com.fennonix.lib.manager.model.vo.HttpResponseData;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import de.greenrobot.dao.AbstractDaoSession;

import java.util.HashMap;
import java.util.Map;

public class MessageSender {

    /**
     * Returns without sending or calling back when CommonUtils yields no SalesBean with a sales
     * object. msg must hold an Integer under "type", as the MessageBuilder maps do, or the cast
     * fails. The timestamp is taken before the request, so the server's chatlog row and the local
     * record get the same create time.
     */
    public static void sendToCustomer(final Context context, AbstractDaoSession mainDao, String token, final CustomerVo customerVo, final Map<String, Object> msg, SendCallback callback) {
        SalesBean sb = CommonUtils.getSalesBean(context);
        if (sb == null || sb.getSales() == null) {
            return;
        }
        final long salesId = sb.getSales().getId();
        final int type = (int) msg.get("type");
        final String content = JSONObject.toJSONString(msg);
        final long timestamp = System.currentTimeMillis();//新建时间戳
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("fromRole", String.valueOf(2));
        params.put("to", String.valueOf(customerVo.getId()));
        params.put("toRole", String.valueOf(3));
        params.put("content", content);
        params.put("contentType", String.valueOf(type));
        sendRequest(context, MessageHttpAction.SEND_MSG, params, null, new SendCallback() {
            @Override
            public void onResult(HttpResponseEventMessage msg) {
                // msg.obj is the "result" string only on success. Otherwise it is an error string
                // or the full body, so only a success result is parsed.
                JSONObject res = msg.eventType == EventStatusEnum.SUCCESS.ordinal() ? JSONObject.parseObject((String) msg.obj) : null;
                if (res != null) {
                    // The "chatlog" field of the result is read as text and parsed into a ChatInfo
                    // before the local timestamp replaces its create time.
                    String chatLog = res.getString("chatlog");
                    ChatInfo chatInfo = JSONObject.parseObject(chatLog, ChatInfo.class);
                    chatInfo.setCreateTime(timestamp);
                    // This runs only for a successful send; the local record below is written
                    // whether or not the send succeeded.
                    mainDao.insertOrReplace(chatInfo);
                }
                //保存到本地
                ChatRecordHelper.saveChatRecord(mainDao, content, type, customerVo, null, salesId, 0, false, timestamp);
                if (callback != null) {
                    callback.onResult(msg);
                }
            }
        });
    }

    /**
     * Each batch type picks its own endpoint. Type 1 always sends to SELECT_BATCH_SEND_MSG, with
     * only the selection fields that are set. Types 2 and 3 send only when tagName or filter is
     * non-empty. Any other type, or an empty tag or filter, leaves iHttpAction null; then nothing
     * is sent and callback is never called.
     */
    public static void sendBatchMessage(final Context context, String token, @NonNull BatchMsgInfo batchMsgInfo, @NonNull Map<String, Object> msg, SendCallback callback) {
        int type = (int) msg.get("type");
        final String content = JSONObject.toJSONString(msg);
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("content", content);
        params.put("contentType", String.valueOf(type));
        params.put("fromRole", String.valueOf(2));
        params.put("toRole", String.valueOf(3));
        MessageHttpAction iHttpAction = null;
        switch (batchMsgInfo.getType()) {
            case 1://选择批量
                String customerIdList = batchMsgInfo.getCustomerIdList();
                String excludeIdList = batchMsgInfo.getExcludeIdList();
                short selectAll = batchMsgInfo.getSelectAll();
                long storeId = batchMsgInfo.getStoreId();
                if (!TextUtils.isEmpty(customerIdList)) {
                    params.put("customerIdList", customerIdList);
                }
                if (!TextUtils.isEmpty(excludeIdList)) {
                    params.put("excludeIdList", excludeIdList);
                }
                // selectAll is sent only when it equals 1, and a storeId of -1 is left out of the
                // parameters.
                if (selectAll == 1) {
                    params.put("selectAll", "1");
                }
                if (storeId != -1) {
                    params.put("storeId", String.valueOf(storeId));
                }
                iHttpAction = MessageHttpAction.SELECT_BATCH_SEND_MSG;
                break;
            case 2://标签批量
                String tagName = batchMsgInfo.getTagName();
                if (!TextUtils.isEmpty(tagName)) {
                    params.put("tagName", tagName);
                    iHttpAction = MessageHttpAction.SEND_MORE_CUSTOMER_BY_TAG;
                }
                break;
            case 3://筛选批量
                String filter = batchMsgInfo.getFilter();
                if (!TextUtils.isEmpty(batchMsgInfo.getFilter())) {
                    params.put("filter", filter);
                    iHttpAction = MessageHttpAction.FILTER_BATCH_SEND_MSG;
                }
                break;
        }
        if (iHttpAction != null) {
            // the token is kept out of the log
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("token");
            LogUtils.d("ShareHttpUtil", "params: " + logParams.toString());
            LogUtils.d("ShareHttpUtil", "iHttpAction: " + iHttpAction.toString());
            sendRequest(context, iHttpAction, params, null, new SendCallback() {
                @Override
                public void onResult(HttpResponseEventMessage msg) {
                    if (callback != null) {
                        callback.onResult(msg);
                    }
                }
            });
        }
    }

    /**
     * Builds a StringRequest from the action's method and URL with params as its form parameters.
     * Both the success and the error listener produce the same HttpResponseEventMessage shape,
     * carrying the action and, if given, the bundle. When callback is null, the outcome is
     * dropped.
     */
    public static void sendRequest(final Context context, final HttpAction action, final Map<String, String> params, final Bundle bundle, final SendCallback callback) {
        RequestManager requestManager = RequestManager.getInstance(context);
        StringRequest request = new StringRequest(action.getHttpMethod(), action.getUrl(),
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        if (callback != null) {
                            HttpResponseData parseResult = parseResponse(response);
                            if (parseResult == null) {
                                parseResult = new HttpResponseData(600, "错误的数据格式");
                            }
                            HttpResponseEventMessage msg = new HttpResponseEventMessage();
                            // parseResponse returns null for JSON that lacks "status", which is
                            // treated as a format error.
                            msg.eventType = (toEventStatus(parseResult.getStatus()).ordinal());
                            msg.actionEnum = (action);
                            if (bundle != null) {
                                msg.setData(bundle);
                            }
                            // On status 0, obj is the "result" text; for any other status it is
                            // the whole response body or a local error message.
                            msg.obj = (parseResult.getData());
                            callback.onResult(msg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    HttpResponseData errorResultData = null;
                    // Every status chosen here (800, 801, 700 or 900) is in toEventStatus's ERROR
                    // list, so callers see ERROR with a message text in obj. Timeouts and
                    // connection failures take the 700 branch.
                    if (error != null) {
                        if (error instanceof ServerError) {
                            errorResultData = new HttpResponseData(800,
                                    "服务端内部错误");
                        } else if (error instanceof ClientError) {
                            errorResultData = new HttpResponseData(801,
                                    "错误的请求地址");
                        } else {
                            errorResultData = new HttpResponseData(700,
                                    "网络连接不正常");
                        }
                    } else {
                        errorResultData = new HttpResponseData(900,
                                "未知的数据请求错误");
                    }
                    HttpResponseEventMessage msg = new HttpResponseEventMessage();
                    msg.eventType = (toEventStatus(errorResultData.getStatus()).ordinal());
                    msg.actionEnum = (action);
                    if (bundle != null) {
                        msg.setData(bundle);
                    }
                    msg.obj = (errorResultData.getData());
                    callback.onResult(msg);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };
        // The first attempt waits up to 10000 ms and one retry is allowed. The retry's timeout
        // grows by the 1.0 multiplier, to 20000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        requestManager.addToRequestQueue(request);
    }

    /**
     * Maps the body text to a status and data pair. An empty body gives 1000, JSON without
     * "status" gives null, status "0" keeps only the "result" text, and any other status keeps the
     * whole body. Text that is not JSON, or a status that is not an integer, gives 600. Example:
     * {"status":"0","result":"{...}"} gives (0, "{...}"), while {"status":"500","msg":"x"} gives
     * (500, full body).
     */
    private static HttpResponseData parseResponse(String content) {
        HttpResponseData responseData = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(content);
                if (jsonObject == null || jsonObject.isEmpty() || !jsonObject.containsKey("status")) {
                    return null;
                }
                String status = jsonObject.getString("status");
                if ("0".equals(status)) {
                    responseData = new HttpResponseData(0,
                            jsonObject.getString("result"));
                } else if ("401".equals(status)) {
                    responseData = new HttpResponseData(401,
                            content);
                } else if ("404".equals(status)) {
                    responseData = new HttpResponseData(404,
                            content);
                } else if ("403".equals(status)) {
                    responseData = new HttpResponseData(403,
                            content);
                } else {
                    // Integer.parseInt throws for a non-numeric status such as "ok", and the catch
                    // below turns that into the 600 format error.
                    responseData = new HttpResponseData(Integer.parseInt(status),
                            content);
                }
            } catch (Exception e) {
                e.printStackTrace();
                responseData = new HttpResponseData(600, "错误的数据格式");
            }
        } else {
            responseData = new HttpResponseData(1000, "服务端返回数据为空");
        }
        return responseData;
    }

    /**
     * 0 maps to SUCCESS, and 502 plus the locally assigned failure codes map to ERROR. Every other
     * status, such as 401 or 500, maps to NOT_ZERO. Callers compare eventType against these
     * constants' ordinals.
     */
    private static EventStatusEnum toEventStatus(int status) {
        switch (status) {
            case 0:
                return EventStatusEnum.SUCCESS;
            case 502:
            case 600:
            case 700:
            case 800:
            case 801:
            case 900:
            case 1000:
                return EventStatusEnum.ERROR;
            default:
                return EventStatusEnum.NOT_ZERO;
        }
    }


    /**
     * Receives one HttpResponseEventMessage for each request that sendRequest completes, whether
     * it succeeded or failed.
     */
    public interface SendCallback {
        void onResult(HttpResponseEventMessage msg);
    }


}
