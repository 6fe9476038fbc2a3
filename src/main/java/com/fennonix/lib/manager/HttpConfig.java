/*
 * Rewrites server addresses from JVM system properties: Volley URLs get a new scheme, host and
 * port, and the IM host and port are taken from one host:port value. Properties are read on every
 * call, so setting or clearing them takes effect at once. With none set, every input comes back
 * unchanged.
 */
package com.fennonix.lib.manager;

import android.text.TextUtils;

import com.android.volley.toolbox.HurlStack;

/**
 * 服务器地址配置。
 * <p>
 * 代码中的地址（各 HttpAction 的 BASE_URL、登录返回的 imServer/imPort）保持不变；
 * 运行或测试时可通过系统属性把它们指向其他机器（如本机的服务替身）：
 * <ul>
 * <li>{@link #SERVER_PROPERTY}（如 {@code http://127.0.0.1:18080}）：替换每个请求地址的 "协议://主机[:端口]" 部分，路径与参数不变；</li>
 * <li>{@link #IM_SERVER_PROPERTY}（如 {@code 127.0.0.1:18081}）：替换IM服务的主机与端口。</li>
 * </ul>
 * 未设置时使用代码中的地址。
 */
public final class HttpConfig {

    public static final String SERVER_PROPERTY = "fennonix.server";

    public static final String IM_SERVER_PROPERTY = "fennonix.im.server";

    /**
     * 所有经 RequestManager 发出的Volley请求都经此改写地址
     */
    public static final HurlStack.UrlRewriter URL_REWRITER = new HurlStack.UrlRewriter() {
        @Override
        public String rewriteUrl(String originalUrl) {
            return resolveUrl(originalUrl);
        }
    };

    private HttpConfig() {
    }

    /**
     * @return 设置了 {@link #SERVER_PROPERTY} 时，把 url 的 "协议://主机[:端口]" 换成设置的地址；否则原样返回
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(url)) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        // A URL without '://' is returned unchanged.
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = schemeEnd + 3;
        while (pathStart < url.length() && url.charAt(pathStart) != '/' && url.charAt(pathStart) != '?'
                && url.charAt(pathStart) != '#') {
            pathStart++;
        }
        String rest = url.substring(pathStart);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + rest;
    }

    /**
     * @return 设置了 {@link #IM_SERVER_PROPERTY} 时为设置的主机，否则为 host
     */
    public static String resolveImHost(String host) {
        String imServer = System.getProperty(IM_SERVER_PROPERTY);
        if (TextUtils.isEmpty(imServer)) {
            return host;
        }
        // The last colon separates the port, so a value without a colon is used whole as the host.
        int colon = imServer.lastIndexOf(':');
        return colon < 0 ? imServer : imServer.substring(0, colon);
    }

    /**
     * @return 设置了 {@link #IM_SERVER_PROPERTY}（且带端口）时为设置的端口，否则为 port
     */
    public static int resolveImPort(int port) {
        String imServer = System.getProperty(IM_SERVER_PROPERTY);
        if (TextUtils.isEmpty(imServer)) {
            return port;
        }
        int colon = imServer.lastIndexOf(':');
        // Without a colon the given port is kept; a non-numeric port part makes parseInt throw
        // NumberFormatException.
        return colon < 0 ? port : Integer.parseInt(imServer.substring(colon + 1).trim());
    }
}
