/*
 * Runs HTTP and IM socket work for callers that start it with an Intent carrying an int type and a
 * String data payload. HTTP requests are decoded and queued on the shared Volley queue. Every
 * outcome, success or error, is turned by parseResponse or parseError into an HttpResponseData
 * that carries the request id and is posted back on EventBus. TCP requests go to one background
 * thread, created in onCreate and shut down in onDestroy, where dispatchTcpRequest drives the
 * NettyClient singleton and keeps the last login in preferences so a later relogin can reuse it.
 */
package com.fennonix.lib.manager.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceHelper;
import com.fennonix.lib.manager.http.RequestManager;
import com.fennonix.lib.manager.im.NettyClient;
import com.fennonix.lib.manager.model.vo.HttpRequestData;
import com.fennonix.lib.manager.model.vo.HttpResponseData;
import com.fennonix.lib.manager.model.vo.ServerInfo;
import com.fennonix.lib.manager.model.vo.TcpRequestData;
import com.fennonix.lib.manager.mq.InterHttpEventMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * 后台服务：执行页面经 EventBus -> GuideAppLike 转来的请求。
 * <p>
 * Intent 的 extras：type=1 时 data 为 {@link HttpRequestData} 的JSON，用Volley发送，
 * 结果以 {@link HttpResponseData} 的JSON包装为 {@link InterHttpEventMessage} 发回EventBus；
 * type=2 时 data 为 {@link TcpRequestData} 的JSON，交给IM连接 {@link NettyClient}。
 * 与EventBus同在主进程。
 */
public class RemoteServerService extends Service {

    private static final String TAG = "fennonix-remote";

    public static final int TYPE_HTTP = 1;
    public static final int TYPE_TCP = 2;

    /**
     * Per-attempt socket timeout in milliseconds, passed to DefaultRetryPolicy.
     */
    private static final int HTTP_TIMEOUT = 10 * 1000;

    /**
     * TCP 请求在此线程上顺序执行（连接、重连会等待，不占用主线程）
     */
    private ExecutorService tcpExecutor;

    @Override
    public void onCreate() {
        super.onCreate();
        tcpExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            int type = intent.getIntExtra("type", 0);
            String data = intent.getStringExtra("data");
            if (TYPE_HTTP == type) {
                handleHttpRequest(data);
            } else if (TYPE_TCP == type) {
                handleTcpRequest(data);
            }
        }
        // START_STICKY lets the system recreate the service after its process is killed and call
        // this with a null intent, which the null check above absorbs; unknown types are ignored.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != tcpExecutor) {
            tcpExecutor.shutdown();
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handleHttpRequest(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        final HttpRequestData requestData = JSONObject.parseObject(data, HttpRequestData.class);
        if (null == requestData || TextUtils.isEmpty(requestData.getUrl())) {
            return;
        }
        final Map<String, String> params = null == requestData.getParams()
                ? new HashMap<String, String>() : requestData.getParams();
        String url = requestData.getUrl();
        // GET 请求的参数拼在地址上，其他请求以表单发送
        if (Request.Method.GET == requestData.getHttpMethod() && !params.isEmpty()) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = builder.build().toString();
        }
        // The request id is copied into every response so the receiver of the EventBus message can
        // match it with its request.
        final long id = requestData.getId();
        StringRequest request = new StringRequest(requestData.getHttpMethod(), url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        HttpResponseData responseData = parseResponse(response);
                        responseData.setId(id);
                        postHttpResponse(responseData);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                HttpResponseData responseData = parseError(error);
                responseData.setId(id);
                postHttpResponse(responseData);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Returns the map built above, which is never null, because Volley reads it when
                // encoding the body.
                return params;
            }
        };
        request.setShouldCache(requestData.isShouldCache());
        // A backoff multiplier of 1.0 keeps each retry at the same 10 s timeout; the retry count
        // comes from the caller's request data.
        request.setRetryPolicy(new DefaultRetryPolicy(HTTP_TIMEOUT, requestData.getRetryCount(), 1.0f));
        RequestManager.getInstance(this).addToRequestQueue(request);
    }

    private void postHttpResponse(HttpResponseData responseData) {
        // The response is serialized back to JSON so the event carries only a String, just as
        // requests arrive as JSON strings.
        EventBus.getDefault().post(new InterHttpEventMessage(JSONObject.toJSONString(responseData)));
    }

    /**
     * 返回报文为 {"status":"0","result":...}：成功时数据为 result；
     * status 非0时数据为整个报文（其中 errmsg 为错误说明）；
     * 报文不是JSON或没有 status 时为600，报文为空时为1000
     */
    static HttpResponseData parseResponse(String content) {
        HttpResponseData responseData;
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = JSONObject.parseObject(content);
                if (null == jsonObject || !jsonObject.containsKey("status")) {
                    responseData = new HttpResponseData(600, "错误的数据格式");
                } else {
                    String status = jsonObject.getString("status");
                    // Only the exact string "0" counts as success: {"status":"0","result":[1]}
                    // gives code 0 with data "[1]", and a missing result gives null data.
                    if ("0".equals(status)) {
                        responseData = new HttpResponseData(0, jsonObject.getString("result"));
                    } else {
                        // A non-zero status becomes the code and the whole body the data, so
                        // {"status":"3","errmsg":"x"} gives code 3. A non-numeric status throws
                        // NumberFormatException and ends as 600, and " 0" with spaces parses to
                        // code 0 with the whole body.
                        responseData = new HttpResponseData(Integer.parseInt(status.trim()), content);
                    }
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
     * 服务端错误(5xx)为800，错误的请求地址(4xx)为801，其他网络错误为700，未知错误为900
     */
    static HttpResponseData parseError(VolleyError error) {
        if (null == error) {
            return new HttpResponseData(900, "未知的数据请求错误");
        }
        // ServerError subclasses pass this check too; a 404 status gives 801, while a 503 or a
        // missing network response gives 800.
        if (error instanceof ServerError) {
            if (null != error.networkResponse && error.networkResponse.statusCode >= 400
                    && error.networkResponse.statusCode < 500) {
                return new HttpResponseData(801, "错误的请求地址");
            }
            return new HttpResponseData(800, "服务端内部错误");
        }
        // Every other VolleyError type, for example a timeout, a missing connection or an auth
        // failure, gives 700.
        return new HttpResponseData(700, "网络连接不正常");
    }

    // ------------------------------------------------------------------ TCP

    private void handleTcpRequest(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        final TcpRequestData requestData = JSONObject.parseObject(data, TcpRequestData.class);
        if (null == requestData) {
            return;
        }
        // The single-thread executor runs TCP requests one at a time in arrival order, so a
        // relogin cannot overlap a logout and blocking connects stay off the main thread; catching
        // here keeps a failing request from escaping the worker.
        tcpExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dispatchTcpRequest(requestData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 1 登录IM（data 为 {@link ServerInfo} 的JSON），2 退出，3 重新登录，4 检查连接（心跳），
     * 5 网络恢复后重连，6 发送消息（data 为 MessageTemplate 的JSON），7 关闭连接
     */
    private void dispatchTcpRequest(TcpRequestData requestData) {
        LogUtils.log(TAG, "RemoteServerService->tcp request, type : " + requestData.getType());
        NettyClient client = NettyClient.getInstance(getApplicationContext());
        switch (requestData.getType()) {
            case 1: {
                ServerInfo serverInfo = JSONObject.parseObject(requestData.getData(), ServerInfo.class);
                if (null != serverInfo) {
                    // 认证内容与断线重连都从这里保存的服务信息读取
                    PreferenceHelper.putString(getApplicationContext(), "service_info_key", requestData.getData());
                    startClient(client, serverInfo);
                }
                break;
            }
            case 2:
                client.release();
                break;
            case 3: {
                String str = PreferenceHelper.getString(getApplicationContext(), "service_info_key");
                // Nothing happens if no login has been saved or the saved JSON parses to null.
                ServerInfo serverInfo = TextUtils.isEmpty(str) ? null : JSONObject.parseObject(str, ServerInfo.class);
                if (null != serverInfo) {
                    startClient(client, serverInfo);
                }
                break;
            }
            case 4:
                client.checkChannelStatus();
                break;
            case 5:
                // Reconnects only when the channel is no longer valid, so a network-restored event
                // with a live connection does nothing.
                if (!client.isChannelValid()) {
                    client.reconnect(true);
                }
                break;
            case 6:
                // The message JSON is passed through unparsed.
                client.write(requestData.getData());
                break;
            case 7:
                client.close();
                break;
            default:
                break;
        }
    }

    /**
     * 新的登录解除之前退出时设置的终止标记，再连接IM
     */
    private void startClient(NettyClient client, ServerInfo serverInfo) {
        // Both the in-memory flag and the saved flag are cleared before initialize, so the new
        // connection does not start while either one still says terminated.
        NettyClient.terminated.set(false);
        PreferenceHelper.putBoolean(getApplicationContext(), "is_user_terminated", false);
        client.initialize(serverInfo);
    }
}
