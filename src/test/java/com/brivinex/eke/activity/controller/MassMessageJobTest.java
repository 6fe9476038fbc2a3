/*
 * Sends a group text from the clerk's customer screen to the first two of the clerk's customers.
 * It then checks the server's chat logs for every one of the clerk's customers. The supplier's
 * baseProductId is switched to 1 for the duration, and the finally block restores it even when an
 * assertion fails.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.view.fragment.group.GroupSentSuccessFragment;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.List;

/** A group text to hand-picked customers reaches each of them and ends on the "sent" page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
public class MassMessageJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void groupTextReachesTheHandPickedCustomers() {
        // the group send is a feature of the professional product (base product 1): the store's supplier has it here
        JSONObject supplier = AppHost.servers().store.find("suppliers", "id", 1);
        // The supplier is the stored record itself, so the put changes what the server sees and
        // the old value must be put back.
        Object product = supplier.get("baseProductId");
        supplier.put("baseProductId", 1);
        try {
            sendGroupText();
        } finally {
            supplier.put("baseProductId", product);
        }
    }

    private void sendGroupText() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        // The clerk's customers in store order; at least two are needed, because the first two are
        // picked by index.
        List<JSONObject> mine = AppHost.servers().store.where("customers", c -> c.getLongValue("salesId") == 101);
        // The nanoTime suffix makes the text unique, so earlier logs with the same wording cannot
        // match below.
        String text = "周末到店有礼 " + System.nanoTime();

        host.tab(2);
        assertTrue(host.waitUntil(() -> host.click("我的客户"), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(MemberActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.click("聊天记录"));
        // Retries the click until the view exists, which happens after the chat records load.
        assertTrue(host.waitUntil(() -> host.click(R.id.send_to_group_container_ll), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(SaleClientsActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.waitUntil(() -> host.click(R.id.manual_container_ll), Duration.ofSeconds(10)));
        // Ticks the check boxes of the first two customers, found by realName.
        for (int i = 0; i < 2; i++) {
            String name = mine.get(i).getJSONObject("customerVo").getString("realName");
            assertTrue(host.describe(), host.waitUntil(() -> host.clickInRow(name, R.id.check_box), Duration.ofSeconds(30)));
        }
        host.click(R.id.confirm_bt);
        assertTrue(host.describe(), host.waitUntil(() -> host.click("文字"), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(EditTextActivity.class, Duration.ofSeconds(10)));
        ((TextView) host.current().findViewById(R.id.content_edit_text)).setText(text);
        // The right text view submits the typed text.
        host.click(R.id.right_text_view);

        assertTrue(host.describe(), host.waitUntil(() -> host.current() instanceof SaleClientsActivity
                && host.fragment(GroupSentSuccessFragment.class) != null, Duration.ofSeconds(30)));
        // Expects exactly one matching type 13 log for each of the first two customers and none
        // for the rest. With 5 customers the counts must be 1, 1, 0, 0, 0.
        for (int i = 0; i < mine.size(); i++) {
            long id = mine.get(i).getLongValue("id");
            int got = AppHost.servers().store.where("chatLogs", l -> l.getLongValue("to") == id && l.getIntValue("type") == 13
                    && l.getString("content").contains(text)).size();
            assertEquals(i < 2 ? 1 : 0, got);
        }
    }
}
