/*
 * Walks the settings screen through four features in one test, all against the server store. It
 * checks that the default-payment row shows, switches its method, checks for updates before and
 * after inserting a newer version row, downloads the offered file and reads version.json from it.
 * It opens the feedback page and simulates its takePic prompt to upload a gallery photo, then
 * posts the form the way the page script would. The inserted version row is removed in a finally
 * block whatever the outcome.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.HomePage.UserCenter.SalesNewCenterActivity;
import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.DeskPageFragment;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.download.CacheCleaner;
import com.fennonix.lib.manager.common.utils.download.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.time.Duration;
import java.util.zip.ZipFile;

import standin.server.Store;

/**
 * The settings show the default-payment row when the server's pay_scan_switch lists the clerk's
 * supplier; the method chosen there shows on return. 检查更新 says the app is up to date, and once the server has a
 * newer version offers it and downloads its file. 意见反馈 opens the stand-in's page (through the server setting),
 * whose 添加图片 uploads a gallery photo and whose form stores the feedback with it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void listedSupplierChoosesTheDefaultPaymentMethod() throws Exception {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        // Precondition: the pay_scan_switch setting's value contains "1".
        assertTrue(AppHost.servers().store.find("appConfig", "key", "pay_scan_switch").getString("value").contains("1"));

        host.tab(2);
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.user_center_img).performClick();
        assertTrue(host.waitForActivity(SalesNewCenterActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.settings_layout);
        assertTrue(host.waitForActivity(SettingActivity.class, Duration.ofSeconds(10)));
        SettingActivity settings = (SettingActivity) host.current();
        View row = settings.findViewById(R.id.default_payment_method_layout);
        // The row shows and gets its listener only after the server setting loads.
        assertTrue(host.describe(), host.waitUntil(() -> row.isShown() && row.hasOnClickListeners(), Duration.ofSeconds(30)));
        TextView method = (TextView) settings.findViewById(R.id.default_payment_method_text_view);
        assertEquals("客户主扫", method.getText().toString());

        row.performClick();
        assertTrue(host.waitForActivity(DefaultPaymentMethodActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.scan_mode_layout);
        host.click(R.id.back_image_view);
        assertTrue(host.waitUntil(() -> host.current() == settings, Duration.ofSeconds(10)));
        // Choosing the scan mode and going back must change the shown method from "客户主扫" to "客户被扫"
        // on the same settings instance.
        assertEquals("客户被扫", method.getText().toString());

        settings.findViewById(R.id.check_new_version_layout).performClick();
        // With no newer version on the server, the check answers with the up-to-date toast.
        assertTrue(host.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(20)));
        Store store = AppHost.servers().store;
        // A version row for appType 201 with version 102, whose notes text is what the update
        // dialog is waited on.
        JSONObject newer = new JSONObject().fluentPut("appType", "201").fluentPut("version", "102").fluentPut("releaseNotes", "修复若干问题")
                .fluentPut("url", "https://mall.shop.example/app/download.apk?appType=201&version=102");
        synchronized (store) {
            // Inserted under the store's monitor, with a null key field.
            store.insert("appVersions", null, newer);
        }
        try {
            // Empties the download directory, so the later count of exactly one file can only be
            // this download.
            CacheCleaner.clean();
            settings.findViewById(R.id.check_new_version_layout).performClick();
            assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("修复若干问题"), Duration.ofSeconds(20)));
            assertTrue(host.tapDialogButton(DialogAction.POSITIVE));
            // Done when the download flag is down and the directory holds one file.
            assertTrue(host.waitUntil(() -> !DownloadTask.isDownloading && new File(CacheCleaner.DOWNLOAD_DIR).list().length == 1, Duration.ofSeconds(20)));
            // Opens the downloaded file as a zip and requires its version.json to mention "102".
            try (ZipFile apk = new ZipFile(new File(CacheCleaner.DOWNLOAD_DIR).listFiles()[0])) {
                assertTrue(new String(apk.getInputStream(apk.getEntry("version.json")).readAllBytes(), "UTF-8").contains("\"102\""));
            }
        } finally {
            synchronized (store) {
                // Removed even on failure, so later checks see the original version list.
                store.table("appVersions").remove(newer);
            }
        }

        settings.findViewById(R.id.feedback_layout).performClick();
        assertTrue(host.waitForActivity(WebViewForFeedbackActivity.class, Duration.ofSeconds(10)));
        String page = Shadows.shadowOf((WebView) host.current().findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page must be the server's feedback page carrying a token parameter, which is reused
        // below.
        assertTrue(page, page.startsWith(AppHost.servers().baseUrl() + "/sales/salesFeedback.htm?token="));
        String token = Uri.parse(page).getQueryParameter("token");
        String html = AppHost.page(page);
        // The page script's save call must send the token, content and pics; the test later posts
        // the same form itself.
        assertTrue(html.contains("post('/sales/saveSalesFeedback.json','token=" + token
                + "&content='+encodeURIComponent(val('content'))+'&pics='+encodeURIComponent(JSON.stringify(pics))"));
        // its 添加图片 (the page's prompt to takePic): a gallery photo, uploaded, comes back to the page as page.showPic(key)
        assertTrue(html.contains("<button onclick='hybrid(\"takePic\")'>添加图片</button>"));
        WebView web = (WebView) host.current().findViewById(R.id.web_view);
        // Feeds the page's prompt message straight to the chrome client, with takePic as the name
        // and an empty param object. The JsPromptResult ignores its confirmation.
        Shadows.shadowOf(web).getWebChromeClient().onJsPrompt(web, page, "{\"name\":\"takePic\",\"param\":\"{}\"}", "",
                new JsPromptResult(result -> { }));
        assertTrue(host.describe(), host.waitForActivity(ImageChooserActivity.class, Duration.ofSeconds(10)));
        GridView photos = (GridView) host.current().findViewById(R.id.menu_grid_view);
        assertTrue(host.describe(), host.waitUntil(() -> photos.getCount() == 4, Duration.ofSeconds(20)));   // the camera and 3 photos
        // Position 1 is the first photo, because position 0 is the camera. Clicking the check view
        // of the adapter's view selects it.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.check_image_view).performClick();
        assertTrue(host.click(R.id.right_text_view));   // 下一步 (1/3)
        assertTrue(host.describe(), host.waitUntil(() -> String.valueOf(Shadows.shadowOf(web).getLastEvaluatedJavascript())
                .startsWith("javascript:page.showPic('"), Duration.ofSeconds(20)));
        // Takes the text between the first pair of single quotes. "javascript:page.showPic('abc')"
        // splits into "javascript:page.showPic(", "abc" and ")", which gives the key "abc".
        String key = Shadows.shadowOf(web).getLastEvaluatedJavascript().split("'")[1];
        // The key wrapped as a JSON array, for example ["abc"], as the page would send it.
        String pics = "[\"" + key + "\"]";
        // Posts the form directly as the page would; a status of "0" marks it as saved.
        assertEquals("0", AppHost.post("/sales/saveSalesFeedback.json", "token=" + token + "&content=扫码很快&pics="
                + Uri.encode(pics)).getString("status"));
        // The stored feedback must belong to sales id 101 and keep the pics string exactly as
        // posted.
        JSONObject feedback = store.find("feedbacks", "content", "扫码很快");
        assertEquals(101, feedback.getLongValue("salesId"));
        assertEquals(pics, feedback.getString("pics"));
    }
}
