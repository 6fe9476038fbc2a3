/*
 * Robolectric tests of customer labels, driven through AppHost. The main test goes to 我的客户, then
 * 标签, then 新建, names a label and picks a customer on the selection screen. It saves and expects to
 * return to the same MemberActivity. It then expects the label in that customer's tags in the
 * server store and on screen. A second test corrupts a customer row so the label counts request
 * fails, and checks the label list screen stops loading.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/** A new label with a chosen customer is stored and shows in the label list with its count. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
public class CustomerLabelJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void newLabelWithACustomerShowsInTheLabelList() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        // The first customer with salesId 101, the clerk of this login, so it is offered on the
        // selection screen.
        JSONObject customer = AppHost.servers().store.find("customers", "salesId", 101);
        // The remainder keeps at most four digits: a nanoTime ending in 123456 gives 到店3456, short
        // and unlikely to clash with a label left from earlier.
        String label = "到店" + (System.nanoTime() % 10000);

        host.tab(2);
        assertTrue(host.waitUntil(() -> host.click("我的客户"), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(MemberActivity.class, Duration.ofSeconds(10)));
        // Kept so the end of the flow can check the app returned to this very screen rather than
        // to a new one.
        MemberActivity members = (MemberActivity) host.current();
        assertTrue(host.click("标签"));
        assertTrue(host.waitUntil(() -> host.click("新建"), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(CustomerLabelGroupCreateActivity.class, Duration.ofSeconds(10)));
        CustomerLabelGroupCreateActivity create = (CustomerLabelGroupCreateActivity) host.current();
        ((TextView) create.findViewById(R.id.label_name_edit_text)).setText(label);
        GridView grid = (GridView) create.findViewById(R.id.customer_grid_view);
        // The grid's last cell is the one that opens customer selection; its index is the count
        // minus one, e.g. 0 while no customer is added.
        int placeholder = grid.getAdapter().getCount() - 1;
        // performItemClick needs a view; one is built from the adapter, since the grid's children
        // may not be laid out.
        grid.performItemClick(grid.getAdapter().getView(placeholder, null, grid), placeholder, placeholder);

        assertTrue(host.waitForActivity(SelectSendCustomerActivity.class, Duration.ofSeconds(10)));
        String name = customer.getJSONObject("customerVo").getString("realName");
        // Retried because the customer list loads from the server; clickInRow ticks the check box
        // in the row that shows the name.
        assertTrue(host.describe(), host.waitUntil(() -> host.clickInRow(name, R.id.check_box), Duration.ofSeconds(30)));
        host.click(R.id.right_image_view);
        // Identity check: the same create screen must come back to the front.
        assertTrue(host.waitUntil(() -> host.current() == create, Duration.ofSeconds(10)));
        create.findViewById(R.id.right_image_view).performClick();

        // Saving must return to the very MemberActivity kept above.
        assertTrue(host.describe(), host.waitUntil(() -> host.current() == members, Duration.ofSeconds(30)));
        // The server's row for that customer must list the new label in its tags.
        assertTrue(AppHost.servers().store.find("customers", "id", customer.get("id")).getJSONArray("tags").contains(label));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(label), Duration.ofSeconds(30)));
    }

    @Test
    public void aLabelListTheServerRefusesEndsTheLoading() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        JSONObject customer = AppHost.servers().store.find("customers", "salesId", 101);
        Object tags = customer.get("tags");
        // customer is the store's own row, so this value is what the server reads when it answers.
        customer.put("tags", 5);   // a row the server can't read: it answers the label counts with an error
        try {
            // as SelectSendCustomerActivity's label bar opens it
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerLabelGroupListActivity.class).putExtra("type", 1);
            RefreshNestedLayout list = (RefreshNestedLayout) host.launch(intent).findViewById(R.id.refresh_nested_layout);
            assertTrue(host.describe(), host.waitUntil(() -> !list.j(), Duration.ofSeconds(10)));
        } finally {
            // Restored in finally, so the row is back as it was found even when the wait fails,
            // for anything that reads the store later.
            customer.put("tags", tags);
        }
    }
}
