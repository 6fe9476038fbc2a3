package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * Job 17: a colleague's card (opened as the group member list would open it: the colleague's sales id under
 * "data") shows the server's profile; "send message" opens the colleague chat and the text reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ColleagueJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void colleagueCardShowsTheProfileAndOpensTheChat() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        JSONObject mate = AppHost.servers().store.find("sales", "id", 102);
        String storeName = AppHost.servers().store.find("stores", "id",
                AppHost.servers().store.find("storeSales", "salesId", 102).get("storeId")).getString("name");

        MateDetialActivity card = host.launch(new Intent(RuntimeEnvironment.getApplication(), MateDetialActivity.class)
                .putExtra("data", 102L));
        TextView name = (TextView) card.findViewById(R.id.mate_name);
        assertTrue(host.describe(), host.waitUntil(() -> mate.getString("name").equals(name.getText().toString()),
                Duration.ofSeconds(30)));
        assertEquals(mate.getString("phone"), ((TextView) card.findViewById(R.id.phone_text_view)).getText().toString());
        assertEquals(storeName, ((TextView) card.findViewById(R.id.store_name_text_view)).getText().toString());

        host.click(R.id.send_message_linear_layout);
        assertTrue(host.waitForActivity(ChatCustomerActivity.class, Duration.ofSeconds(10)));
        String text = "下午帮我看下店 " + System.nanoTime();
        int logs = AppHost.servers().store.table("chatLogs").size();
        ((TextView) host.current().findViewById(R.id.input_edit_text)).setText(text);
        host.click(R.id.btn_send);
        assertTrue(host.waitUntil(() -> AppHost.servers().store.table("chatLogs").size() > logs, Duration.ofSeconds(30)));
        JSONObject log = AppHost.servers().store.table("chatLogs").get(logs);
        assertEquals(102L, log.getLongValue("to"));
        assertEquals(2, log.getIntValue("toRole"));
        assertTrue(log.getString("content").contains(text));
    }
}
