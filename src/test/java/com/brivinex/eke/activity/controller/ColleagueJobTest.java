/*
 * Robolectric test for the group path. With the clerk signed in and online, it delivers a group
 * frame from colleague 102 and finds the posted notification through the Robolectric shadow of
 * NotificationManager. It launches the intent the notification carries, as a tap would. It then
 * sends a reply and checks that the new chatLogs row keeps the frame's type and group and comes
 * from the clerk.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * A colleague's message in the store's group chat arrives over the IM link and is notified with the
 * colleague's name; the notification opens the group chat, and the clerk's reply reaches the server for the group.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ColleagueJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void colleaguesGroupMessageIsAnsweredFromItsNotification() {
        AppHost host = new AppHost();
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        JSONObject mate = AppHost.servers().store.find("sales", "id", 102);
        String question = "下午帮我看下店 " + System.nanoTime();
        assertTrue(host.waitUntil(() -> AppHost.servers().im.isOnline("13800000001"), Duration.ofSeconds(30)));
        // colleague 102 writes in the store's group 61, of which the clerk (101) is a member
        assertTrue(AppHost.servers().im.deliverFrame("13800000001", new JSONObject().fluentPut("type", 12)
                .fluentPut("contentType", 0).fluentPut("content", JSON.toJSONString(MessageBuilder.textMessage(question)))
                .fluentPut("from", 102).fluentPut("fromRole", 2).fluentPut("to", 101).fluentPut("groupId", 61)
                .fluentPut("sendTime", System.currentTimeMillis())));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by id 61, the same number as the frame's groupId, and
        // polled because delivery is asynchronous.
        assertTrue(host.waitUntil(() -> Shadows.shadowOf(notifications).getNotification(61) != null,
                Duration.ofSeconds(30)));
        Notification notification = Shadows.shadowOf(notifications).getNotification(61);
        // The title must be the sender's name from the sales table, not the group's.
        assertEquals(mate.getString("name"), Shadows.shadowOf(notification).getContentTitle().toString());
        // getSavedIntent unwraps the PendingIntent, so the activity starts as if the notification
        // had been tapped.
        host.launch(Shadows.shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(host.current() instanceof ChatCustomerActivity);
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(question), Duration.ofSeconds(10)));

        String reply = "好的，我去看 " + System.nanoTime();
        // Counted before sending, so the reply's row is expected at index logs.
        int logs = AppHost.servers().store.table("chatLogs").size();
        ((TextView) host.current().findViewById(R.id.input_edit_text)).setText(reply);
        host.click(R.id.btn_send);
        assertTrue(host.waitUntil(() -> AppHost.servers().store.table("chatLogs").size() > logs, Duration.ofSeconds(30)));
        JSONObject log = AppHost.servers().store.table("chatLogs").get(logs);
        // The reply keeps type 12 and group 61 from the incoming frame and is sent from the clerk,
        // so it goes to the group rather than to colleague 102.
        assertEquals(12, log.getIntValue("type"));
        assertEquals(61L, log.getLongValue("groupId"));
        assertEquals(101L, log.getLongValue("from"));
        assertTrue(log.getString("content").contains(reply));
    }
}
