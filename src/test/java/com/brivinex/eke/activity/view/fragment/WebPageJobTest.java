package com.brivinex.eke.activity.view.fragment;

import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.controller.OrderDetailActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.HttpConfig;
import com.fennonix.lib.manager.common.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job 45: an in-app web page with the JS bridge: the boss's "数据中心" opens the stand-in's data page in the app's
 * web view; its "查看订单详情" button, calling the app's gotoOrderDetail handler through the bridge as the page's
 * script does (Robolectric runs no JavaScript), opens that order's detail screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebPageJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void dataPageButtonOpensTheOrderThroughTheBridge() throws Exception {
        AppHost host = new AppHost();
        assertTrue(host.describe(), host.signIn("13800000004", "123456") instanceof BossMainTabActivity);
        host.waitForNoDialog();
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "数据中心"));
        assertTrue(host.describe(), host.waitForActivity(WebViewUIActivity.class, Duration.ofSeconds(10)));
        BridgeWebView web = (BridgeWebView) host.current().findViewById(R.id.base_webview);
        assertTrue(host.describe(), host.waitUntil(() -> Shadows.shadowOf(web).getLastLoadedUrl() != null, Duration.ofSeconds(10)));
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("sales/dataOverview.htm") && url.contains("token="));

        // what the page shows, fetched from the stand-in as the web view would, and the bridge call of its first button
        String html;
        try (InputStream in = new URL(HttpConfig.resolveUrl(url)).openStream()) {
            html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        Matcher call = Pattern.compile("bridge\\(\"(\\w+)\",(\\{[^}]*\\})\\)'>查看订单详情").matcher(html);
        assertTrue(html, call.find());
        String orderId = com.alibaba.fastjson.JSON.parseObject(call.group(2)).getString("orderId");
        String code = AppHost.servers().store.find("orders", "id", orderId).getJSONObject("customerOrder").getString("code");
        assertTrue(html, html.contains(code));

        Object bridge = Shadows.shadowOf((WebView) web).getJavascriptInterface(BridgeWebView.JS_INTERFACE_NAME);
        java.lang.reflect.Method callNative = bridge.getClass().getMethod("callNative", String.class, String.class, String.class);
        callNative.setAccessible(true);
        callNative.invoke(bridge, call.group(1), call.group(2), "cb_1");
        assertTrue(host.describe(), host.waitForActivity(OrderDetailActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(code), Duration.ofSeconds(20)));
    }
}
