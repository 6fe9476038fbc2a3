package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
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
 * Job 10: the settings show the default-payment row when the server's pay_scan_switch lists the clerk's
 * supplier; the method chosen there shows on return. 检查更新 says the app is up to date, and once the server has a
 * newer version offers it and downloads its file. 意见反馈 opens the stand-in's page (through the server setting),
 * whose form stores the feedback.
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
        assertTrue(AppHost.servers().store.find("appConfig", "key", "pay_scan_switch").getString("value").contains("1"));

        host.tab(2);
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.user_center_img).performClick();
        assertTrue(host.waitForActivity(SalesNewCenterActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.settings_layout);
        assertTrue(host.waitForActivity(SettingActivity.class, Duration.ofSeconds(10)));
        SettingActivity settings = (SettingActivity) host.current();
        View row = settings.findViewById(R.id.default_payment_method_layout);
        assertTrue(host.describe(), host.waitUntil(() -> row.isShown() && row.hasOnClickListeners(), Duration.ofSeconds(30)));
        TextView method = (TextView) settings.findViewById(R.id.default_payment_method_text_view);
        assertEquals("客户主扫", method.getText().toString());

        row.performClick();
        assertTrue(host.waitForActivity(DefaultPaymentMethodActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.scan_mode_layout);
        host.click(R.id.back_image_view);
        assertTrue(host.waitUntil(() -> host.current() == settings, Duration.ofSeconds(10)));
        assertEquals("客户被扫", method.getText().toString());

        settings.findViewById(R.id.check_new_version_layout).performClick();
        assertTrue(host.waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()), Duration.ofSeconds(20)));
        Store store = AppHost.servers().store;
        JSONObject newer = new JSONObject().fluentPut("appType", "201").fluentPut("version", "102").fluentPut("releaseNotes", "修复若干问题")
                .fluentPut("url", "https://mall.shop.example/app/download.apk?appType=201&version=102");
        synchronized (store) {
            store.insert("appVersions", null, newer);
        }
        try {
            CacheCleaner.clean();
            settings.findViewById(R.id.check_new_version_layout).performClick();
            assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("修复若干问题"), Duration.ofSeconds(20)));
            assertTrue(host.tapDialogButton(DialogAction.POSITIVE));
            assertTrue(host.waitUntil(() -> !DownloadTask.isDownloading && new File(CacheCleaner.DOWNLOAD_DIR).list().length == 1, Duration.ofSeconds(20)));
            try (ZipFile apk = new ZipFile(new File(CacheCleaner.DOWNLOAD_DIR).listFiles()[0])) {
                assertTrue(new String(apk.getInputStream(apk.getEntry("version.json")).readAllBytes(), "UTF-8").contains("\"102\""));
            }
        } finally {
            synchronized (store) {
                store.table("appVersions").remove(newer);
            }
        }

        settings.findViewById(R.id.feedback_layout).performClick();
        assertTrue(host.waitForActivity(WebViewForFeedbackActivity.class, Duration.ofSeconds(10)));
        String page = Shadows.shadowOf((WebView) host.current().findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(AppHost.servers().baseUrl() + "/sales/salesFeedback.htm?token="));
        String token = Uri.parse(page).getQueryParameter("token");
        assertTrue(AppHost.page(page).contains("post('/sales/saveSalesFeedback.json','token=" + token + "&content='"));
        assertEquals("0", AppHost.post("/sales/saveSalesFeedback.json", "token=" + token + "&content=扫码很快&pics=").getString("status"));
        assertEquals(101, store.find("feedbacks", "content", "扫码很快").getLongValue("salesId"));
    }
}
