/*
 * Signs a boss in and opens two menu entries that load web pages in WebViewUIActivity, checking
 * the loaded URLs and the page text fetched from the server. The order button is pressed through
 * AppHost.tapPageButton, which makes the bridge call the page's script would make. The orderId it
 * returns links the page to the detail screen that opens. For the indicator page, the test follows
 * by hand the route that the page's script would load.
 */
package com.brivinex.eke.activity.view.fragment;

import static org.junit.Assert.assertTrue;

import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.BossMainTabActivity;
import com.brivinex.eke.activity.controller.OrderDetailActivity;
import com.brivinex.eke.activity.controller.WebViewUIActivity;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.jsbridge.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * In-app web pages with the JS bridge: the boss's "数据中心" opens the stand-in's data page in the app's web
 * view; its "查看订单详情" button, calling the app's gotoOrderDetail handler through the bridge as the page's script
 * does (Robolectric runs no JavaScript), opens that order's detail screen. The "指标中心" page's script opens its
 * route, which shows the merchant's targets.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebPageJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void dataPageButtonOpensTheOrderThroughTheBridge() {
        AppHost host = new AppHost();
        // signIn returns the activity the login opens, which must be the boss's home.
        assertTrue(host.describe(), host.signIn("13800000004", "123456") instanceof BossMainTabActivity);
        host.waitForNoDialog();
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "数据中心"));
        String url = loadedUrl(host);
        // The data page must come from the server's base URL and carry a token parameter in its
        // query.
        assertTrue(url, url.startsWith(AppHost.servers().baseUrl() + "/sales/dataOverview.htm") && url.contains("token="));

        // Fetches the HTML of the same URL the web view loaded, so the button and the order code
        // can be looked up in it.
        String html = AppHost.page(url);
        String orderId = AppHost.tapPageButton(web(host), html, "查看订单详情").getString("orderId");
        // The order's code is looked up in the store by the orderId the bridge call carried. Both
        // the page and the detail screen must show it.
        String code = AppHost.servers().store.find("orders", "id", orderId).getJSONObject("customerOrder").getString("code");
        assertTrue(html, html.contains(code));
        assertTrue(host.describe(), host.waitForActivity(OrderDetailActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(code), Duration.ofSeconds(20)));

        // Finishing the detail returns to the web page, and finishing that returns to the boss's
        // home, where the next menu entry is clicked.
        host.current().finish();
        assertTrue(host.describe(), host.waitForActivity(WebViewUIActivity.class, Duration.ofSeconds(10)));
        host.current().finish();
        assertTrue(host.describe(), host.waitForActivity(BossMainTabActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "指标中心"));
        String index = loadedUrl(host);
        // This page routes by its hash, "#/data", and carries the token after it.
        assertTrue(index, index.startsWith(AppHost.servers().baseUrl() + "/mall5/appshare.html#/data?token="));
        // the page's script: location.replace('appshare/' + route + '.htm' + the route's query)
        assertTrue(AppHost.page(index).contains("location.replace('appshare/'"));
        // Builds the URL the script would load: "appshare.html#/data?token=…" becomes
        // "appshare/data.htm?token=…", keeping the query.
        String route = AppHost.page(index.replace("appshare.html#/data", "appshare/data.htm"));
        // The route page must show the store's target title and a 销售额： label.
        assertTrue(route, route.contains("星河家居旗舰店 六月门店目标") && route.contains("销售额："));
    }

    private static BridgeWebView web(AppHost host) {
        return (BridgeWebView) host.current().findViewById(R.id.base_webview);
    }

    private static String loadedUrl(AppHost host) {
        // Waits for the web activity and for a URL on its view. Robolectric's shadow reports the
        // last URL the web view was asked to load.
        assertTrue(host.describe(), host.waitUntil(() -> host.current() instanceof WebViewUIActivity
                && Shadows.shadowOf(web(host)).getLastLoadedUrl() != null, Duration.ofSeconds(10)));
        return Shadows.shadowOf(web(host)).getLastLoadedUrl();
    }
}
