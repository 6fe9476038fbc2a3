/*
 * Gives a WebView a two-way message bridge between Java and the page's JavaScript. Java calls go
 * through doSend and queueMessage. They wait in startupMessages until the client reports that a
 * page has loaded; then onPageLoaded injects BRIDGE_JS and flushes the queue in order. Page calls
 * arrive on BridgeInterface and are posted to the main thread. From there handleJsCall picks a
 * named or default handler and queues any reply. Replies to Java calls are matched to stored
 * callbacks by id in handleJsResponse.
 */
package com.fennonix.lib.manager.common.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fennonix.lib.manager.HttpConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带 JS 桥的 WebView.
 * <p>
 * Java 端用 {@link #registerHandler} 按名字注册处理器, 网页中
 * {@code WebViewJavascriptBridge.callHandler(name, data, function(response){...})} 调到它们,
 * 处理器通过回调把结果回给网页; Java 端用 {@link #callHandler} 调用网页中
 * {@code WebViewJavascriptBridge.registerHandler(name, function(data, responseCallback){...})} 注册的处理器.
 * 没有名字或名字未注册的调用交给默认处理器. 桥在每个页面加载完成后注入, 之前发出的调用会排队等待.
 * 服务器地址(javascript: 以外)经 {@link HttpConfig#resolveUrl} 加载.
 */
public class BridgeWebView extends WebView {

    /** 注入给网页的 Java 对象名 */
    public static final String JS_INTERFACE_NAME = "FennonixJsBridge";

    /**
     * Runs after every page load, so it returns early if the bridge object already exists on the
     * page. A page callback gets a "cb_" id that is sent with callNative. An incoming message that
     * has a responseId settles that callback and is then dropped. Any other message goes to the
     * named handler, or else the default handler, or else is answered with null. The page is told
     * the bridge is ready through a WebViewJavascriptBridgeReady event.
     */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=1,defaultHandler=null;"
            + "function toStr(d){return d==null?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "function callHandler(name,data,cb){var id=null;"
            + "if(typeof data==='function'){cb=data;data=null;}"
            + "if(cb){id='cb_'+(uid++)+'_'+new Date().getTime();callbacks[id]=cb;}"
            + "window." + JS_INTERFACE_NAME + ".callNative(name||'',toStr(data),id);}"
            + "function send(data,cb){callHandler('',data,cb);}"
            + "function registerHandler(name,fn){handlers[name]=fn;}"
            + "function init(fn){defaultHandler=fn;}"
            + "function _handleMessageFromNative(msg){var m=typeof msg==='string'?JSON.parse(msg):msg;"
            + "if(m.responseId){var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "var respond=function(){};"
            + "if(m.callbackId){var cid=m.callbackId;respond=function(d){window." + JS_INTERFACE_NAME + ".onJsResponse(cid,toStr(d));};}"
            + "var h=(m.handlerName&&handlers[m.handlerName])||defaultHandler;"
            + "if(h){h(m.data,respond);}else{respond(null);}}"
            + "window.WebViewJavascriptBridge={init:init,send:send,registerHandler:registerHandler,"
            + "callHandler:callHandler,_handleMessageFromNative:_handleMessageFromNative};"
            + "var ev=document.createEvent('Events');ev.initEvent('WebViewJavascriptBridgeReady');"
            + "ev.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(ev);"
            + "})();";

    /**
     * Handlers the page can call, keyed by name; registering a name again replaces the earlier
     * handler.
     */
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<String, BridgeHandler>();
    /**
     * Callbacks waiting for the page to answer a Java call, keyed by their "java_cb_" id; an entry
     * is removed on its first answer, so each callback fires at most once.
     */
    private final Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    /**
     * JavascriptInterface methods run off the main thread; posting through this keeps all bridge
     * state and WebView calls on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    /**
     * Non-null means the bridge is not injected yet and messages must wait here; null means
     * messages go straight to the page. It starts non-null, so calls made before the first page
     * finishes loading are held.
     */
    private List<Message> startupMessages = new ArrayList<Message>();
    /**
     * Combined with the current time to build callback ids, so two sends in the same millisecond
     * still get different ids.
     */
    private long uniqueId = 0;
    private BridgeWebViewClient bridgeWebViewClient;
    private List<String> canLoadUrlList;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The interface and client must be in place before any page loads; otherwise the injected
     * script has no callNative target, and onPageStarted/onPageLoaded never run.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new BridgeInterface(), JS_INTERFACE_NAME);
        bridgeWebViewClient = new BridgeWebViewClient(this);
        setWebViewClient(bridgeWebViewClient);
    }

    @Override
    public void loadUrl(String url) {
        // javascript: URLs pass through untouched, which runScript's fallback relies on; every
        // other URL, null included, goes through HttpConfig.resolveUrl.
        super.loadUrl(url != null && url.startsWith("javascript:") ? url : HttpConfig.resolveUrl(url));
    }

    public BridgeWebViewClient getBridgeWebViewClient() {
        return bridgeWebViewClient;
    }

    /**
     * 允许在本 WebView 中打开的网址(按主机名或前缀匹配, 网址同样经 {@link HttpConfig#resolveUrl}), 为空时都允许
     */
    public void setCanLoadUrlList(List<String> canLoadUrlList) {
        this.canLoadUrlList = canLoadUrlList;
    }

    boolean canLoadUrl(String url) {
        if (canLoadUrlList == null || canLoadUrlList.isEmpty()) {
            return true;
        }
        String host = Uri.parse(url).getHost();
        for (String item : canLoadUrlList) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            item = HttpConfig.resolveUrl(item);
            if (url.startsWith(item)) {
                return true;
            }
            String itemHost = Uri.parse(item).getHost();
            if (itemHost == null) {
                itemHost = item;
            }
            if (host != null && host.equalsIgnoreCase(itemHost)) {
                return true;
            }
        }
        return false;
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /**
     * Wraps the handler, so passing null clears the default; page calls without a matching handler
     * are then answered with null.
     */
    public void setDefaultHandler(JsBridgeHandler handler) {
        this.defaultHandler = wrap(handler);
    }

    /**
     * 注册供网页调用的处理器
     */
    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, handler);
        }
    }

    public void registerHandler(String handlerName, JsBridgeHandler handler) {
        if (handler != null) {
            messageHandlers.put(handlerName, wrap(handler));
        }
    }

    /**
     * Adapts the JsBridgeHandler family to BridgeHandler and keeps a missing callback as null, so
     * the handler can still tell that no reply was asked for.
     */
    private static BridgeHandler wrap(final JsBridgeHandler handler) {
        if (handler == null) {
            return null;
        }
        return new BridgeHandler() {
            @Override
            public void handle(String data, final CallBackFunction function) {
                handler.handle(data, function == null ? null : new JsCallback() {
                    @Override
                    public void onResult(String result) {
                        function.onCallBack(result);
                    }
                });
            }
        };
    }

    /**
     * 调用网页中注册的处理器
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        doSend(handlerName, data, callBack);
    }

    public void callHandler(String handlerName, String data, final JsCallback callback) {
        doSend(handlerName, data, callback == null ? null : new CallBackFunction() {
            @Override
            public void onCallBack(String result) {
                callback.onResult(result);
            }
        });
    }

    /**
     * 发给网页的默认处理器
     */
    public void send(String data) {
        send(data, null);
    }

    public void send(String data, CallBackFunction responseCallback) {
        doSend(null, data, responseCallback);
    }

    /**
     * Empty data or handler name is left unset, so it is left out of the JSON; on the page a
     * missing name goes to the default handler. A callback is stored before the message is queued,
     * so its answer always finds it.
     */
    private void doSend(String handlerName, String data, CallBackFunction responseCallback) {
        Message m = new Message();
        if (!TextUtils.isEmpty(data)) {
            m.setData(data);
        }
        if (responseCallback != null) {
            String callbackId = "java_cb_" + (++uniqueId) + "_" + System.currentTimeMillis();
            responseCallbacks.put(callbackId, responseCallback);
            m.setCallbackId(callbackId);
        }
        if (!TextUtils.isEmpty(handlerName)) {
            m.setHandlerName(handlerName);
        }
        queueMessage(m);
    }

    /**
     * Decides between holding and sending on startupMessages alone, so the arrival order of the
     * messages is kept either way.
     */
    private void queueMessage(Message m) {
        if (startupMessages != null) {
            startupMessages.add(m);
        } else {
            dispatchMessage(m);
        }
    }

    /**
     * quote turns the JSON text into a JavaScript string literal, which the injected script then
     * passes to JSON.parse.
     */
    private void dispatchMessage(Message m) {
        String script = "WebViewJavascriptBridge._handleMessageFromNative(" + JSONObject.quote(m.toJson()) + ");";
        runScript(script);
    }

    /**
     * evaluateJavascript exists from KitKat on; older devices run the script as a javascript: URL.
     */
    private void runScript(String script) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /**
     * 新页面开始加载: 桥要重新注入, 期间的消息排队
     */
    void onPageStarted() {
        // A queue that already holds messages is kept, so pending sends survive a second page
        // start before the first load finishes.
        if (startupMessages == null) {
            startupMessages = new ArrayList<Message>();
        }
    }

    /**
     * 页面加载完成: 注入桥并发出排队的消息
     */
    void onPageLoaded() {
        // The bridge must be injected before the flush; otherwise _handleMessageFromNative would
        // not exist when the queued scripts run.
        runScript(BRIDGE_JS);
        List<Message> pending = startupMessages;
        startupMessages = null;
        if (pending != null) {
            for (Message m : pending) {
                dispatchMessage(m);
            }
        }
    }

    /**
     * 处理网页发来的调用
     */
    private void handleJsCall(String handlerName, String data, final String callbackId) {
        // The reply is queued rather than run at once, so a reply made while a new page is loading
        // waits for the new bridge.
        CallBackFunction responseFunction = null;
        if (!TextUtils.isEmpty(callbackId)) {
            responseFunction = new CallBackFunction() {
                @Override
                public void onCallBack(String responseData) {
                    Message response = new Message();
                    response.setResponseId(callbackId);
                    response.setResponseData(responseData);
                    queueMessage(response);
                }
            };
        }
        // An empty or unknown name falls back to the default handler.
        BridgeHandler handler = TextUtils.isEmpty(handlerName) ? null : messageHandlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handle(data, responseFunction);
        } else if (responseFunction != null) {
            responseFunction.onCallBack(null);
        }
    }

    /**
     * 网页对 Java 调用的回应
     */
    private void handleJsResponse(String responseId, String data) {
        // An unknown id, or a second answer to the same id, finds nothing and is ignored.
        CallBackFunction function = responseCallbacks.remove(responseId);
        if (function != null) {
            function.onCallBack(data);
        }
    }

    /**
     * 注入给网页的对象, 其方法在 JS 线程调用, 转到主线程处理
     */
    private class BridgeInterface {
        @JavascriptInterface
        public void callNative(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleJsCall(handlerName, data, callbackId);
                }
            });
        }

        @JavascriptInterface
        public void onJsResponse(final String responseId, final String data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleJsResponse(responseId, data);
                }
            });
        }
    }
}
