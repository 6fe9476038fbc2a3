/*
 * Signs in as clerk 102 and checks that the extension centre's two download codes and the desk's
 * invitation page are made out for that clerk. The codes' urls are read from the pager adapter's
 * fragment arguments. The Android code's image is then fetched and decoded with ZXing, so the
 * check covers what the QR encodes as well as where it was loaded from. The second half returns to
 * the main tabs, reads the last url the web view loaded, and fetches that page to look for the
 * clerk's store and name.
 */
package com.brivinex.eke.activity.view.fragment.ExtensionApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.ExtensionManagerActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.SettingFragmentActivity;
import com.cyvemex.activity.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * The extension centre (store tab, "推广中心") shows the clerk's own app download codes for Android and iOS,
 * each the address of the clerk's invitation page; the desk's "邀请客户" opens that page, made out for this clerk.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExtensionJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void extensionCodesAndInvitationAreTheClerks() throws Exception {
        AppHost host = new AppHost();
        host.signIn("13800000002", "123456");
        host.waitForNoDialog();
        host.tab(4);
        assertTrue(host.describe(), host.clickItem(R.id.menu_grid_view, "推广中心"));
        assertTrue(host.describe(), host.waitForActivity(ExtensionManagerActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains("Android下载码"), Duration.ofSeconds(20)));
        // The adapter must hold exactly two pages; the loop ties index 0 to os=android and index 1
        // to os=ios.
        FragmentStatePagerAdapter codes = (FragmentStatePagerAdapter) ((ViewPager) host.current().findViewById(R.id.qr_code_image)).getAdapter();
        assertEquals(2, codes.getCount());
        for (int i = 0; i < 2; i++) {
            // Each url comes from the arguments of the fragment that getItem returns for that
            // page, not from the rendered image.
            String url = codes.getItem(i).getArguments().getString("url");
            assertTrue(url, url.contains("salesId=102") && url.contains(i == 0 ? "os=android" : "os=ios"));
        }
        // ImageIO reads the image straight from the url, so whatever answers at that url must
        // return a readable image.
        BufferedImage code = ImageIO.read(new URL(codes.getItem(0).getArguments().getString("url")));
        // A scansize equal to the width packs the pixels row by row with no gaps, which is the
        // layout RGBLuminanceSource reads.
        int[] pixels = code.getRGB(0, 0, code.getWidth(), code.getHeight(), null, 0, code.getWidth());
        // PURE_BARCODE tells ZXing that the image holds only the code, so the reader does not have
        // to search a larger picture for it.
        String invitation = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // Only the path and query are compared, through endsWith, so the server's scheme, host and
        // port do not affect the result.
        assertTrue(invitation, invitation.endsWith("/sales/qrCodeOfSales.htm?sale=102&os=android"));

        assertTrue(host.click(R.id.back_image_view));
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(10)));
        host.tab(2);
        assertTrue(host.describe(), host.click("邀请客户"));
        assertTrue(host.describe(), host.waitForActivity(SettingFragmentActivity.class, Duration.ofSeconds(10)));
        // The condition never holds, so this always runs the app for the full second before the
        // web view's last loaded url is read.
        host.waitUntil(() -> false, Duration.ofSeconds(1));
        String page = Shadows.shadowOf((WebView) host.current().findViewById(R.id.web_view)).getLastLoadedUrl();
        // The token value differs on every sign-in, so the url is compared only up to "token=".
        assertTrue(page, page.startsWith(AppHost.servers().baseUrl() + "/sales/qrCodeOfSales.htm?sale=102&tempId=102&myId=102&token="));
        assertTrue(AppHost.page(page).contains("星河家居旗舰店 导购 小王"));
    }
}
