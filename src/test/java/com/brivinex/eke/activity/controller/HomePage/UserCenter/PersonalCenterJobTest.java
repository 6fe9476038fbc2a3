/*
 * Robolectric tests of the personal centre, driven through AppHost, each opening it from the desk
 * fragment's user icon after login. One test computes from the server store how many of clerk
 * 101's customers were bound today. It waits until the centre shows that count, then checks the
 * name and phone. The others open the profile's birthday row with no birthday stored, and the
 * novice tutorial row, checking the date picker dialog and the exact guide URL loaded.
 */
package com.brivinex.eke.activity.controller.HomePage.UserCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.SalesInfoActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.WebViewActivity;
import com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.DeskPageFragment;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** The personal centre shows the clerk's profile and the day's figures from the server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PersonalCenterJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void personalCentreShowsProfileAndTodaysNewCustomers() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        JSONObject sales = AppHost.servers().store.find("sales", "id", 101);
        // Local midnight in epoch millis: a customer bound at 09:00 today has a larger bindTime
        // and counts, while one bound yesterday does not.
        long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Kept as text because the view shows the bare count, e.g. two such customers show as 2.
        String joinedToday = String.valueOf(AppHost.servers().store.where("customers",
                c -> c.getLongValue("salesId") == 101 && c.getLongValue("bindTime") >= today).size());

        host.tab(2);
        // The centre is reached through the desk fragment's user icon, not through a tab of its
        // own.
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.user_center_img).performClick();
        assertTrue(host.waitForActivity(SalesNewCenterActivity.class, Duration.ofSeconds(10)));
        Activity centre = host.current();
        TextView joined = (TextView) centre.findViewById(R.id.today_join_customer_tv);
        // Retried until the text matches, since the figure arrives from the server after the
        // screen opens.
        assertTrue(host.describe(), host.waitUntil(() -> joinedToday.equals(joined.getText().toString()),
                Duration.ofSeconds(30)));
        // Name and phone must match the sales row of the signed-in clerk.
        assertEquals(sales.getString("name"), ((TextView) centre.findViewById(R.id.sales_name_text_view)).getText().toString());
        assertEquals(sales.getString("phone"), ((TextView) centre.findViewById(R.id.sale_phone_text_view)).getText().toString());
    }

    /** SalesInfoActivity: a clerk with no birthday stored ("") taps the birthday row; the date picker opens on it. */
    @Test
    public void birthdayRowOpensTheDatePickerWhenNoBirthdayIsStored() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        // Precondition: the stored birthday is the empty string, the case this test covers.
        assertEquals("", AppHost.servers().store.find("sales", "id", 101).getString("birthday"));

        host.tab(2);
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.user_center_img).performClick();
        assertTrue(host.waitForActivity(SalesNewCenterActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.sales_info_layout);
        assertTrue(host.waitForActivity(SalesInfoActivity.class, Duration.ofSeconds(10)));
        // The row is tapped only once it has a click listener and no dialog is open, so the tap is
        // not lost.
        assertTrue(host.describe(), host.waitUntil(() -> host.current().findViewById(R.id.birthday_text_view)
                .hasOnClickListeners() && AppHost.dialog() == null, Duration.ofSeconds(30)));
        host.click(R.id.birthday_text_view);
        // The dialog that opens must contain the datepicker view; any other dialog does not pass.
        assertTrue(host.describe(), host.waitUntil(() -> AppHost.dialog() != null
                && AppHost.dialog().findViewById(R.id.datepicker) != null, Duration.ofSeconds(10)));
    }

    /** The novice tutorial row opens the new seller's guide page for the clerk's supplier. */
    @Test
    public void noviceTutorialRowOpensTheGuidePage() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        // Read after sign-in, because the expected URL ends with the session token.
        String token = CommonUtils.getToken(RuntimeEnvironment.getApplication());

        host.tab(2);
        host.fragment(DeskPageFragment.class).getView().findViewById(R.id.user_center_img).performClick();
        assertTrue(host.waitForActivity(SalesNewCenterActivity.class, Duration.ofSeconds(10)));
        host.click(R.id.novice_tutorial_layout);
        assertTrue(host.describe(), host.waitForActivity(WebViewActivity.class, Duration.ofSeconds(10)));
        // The exact URL the WebView last loaded: the server's base URL, registerGuide.htm with
        // suid, from=sales and the token.
        assertEquals(AppHost.servers().baseUrl() + "/registerGuide.htm?suid=1&from=sales&token=" + token,
                Shadows.shadowOf((WebView) host.current().findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
