/*
 * Robolectric tests, driven through AppHost, of the chat path, emoji replacement and an old
 * database upgrade. The main test signs in as a clerk, waits until the IM side has the clerk
 * online and pushes a customer's text frame. It then goes to 我的客户 and 聊天记录, opens that customer's
 * chat and sends a reply. Last it checks the reply row in the server store's chatLogs table and on
 * screen.
 */
package com.brivinex.eke.activity.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.common.util.MessageBuilder;
import com.brivinex.eke.activity.db.dao.DaoMaster;
import com.brivinex.eke.activity.view.fragment.MemberChatRecordFragment;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;

/**
 * A customer's message arriving over the IM link shows in the conversation list; the clerk opens the
 * chat from there and the reply reaches the server for that customer.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h1600dp")
public class ChatJobTest {

    @Before
    public void newProcess() {
        // Runs before every test, so each one starts from AppHost's new-process state rather than
        // from the screens the previous test left.
        AppHost.newProcess();
    }

    @Test
    public void customersMessageIsAnsweredFromTheConversationList() {
        AppHost host = new AppHost();
        // signIn returns the activity shown after login; the chat path starts from the main tab
        // screen, so any other screen fails the test here.
        assertTrue(host.signIn("13800000001", "123456") instanceof SaleMainTabActivity);
        JSONObject customer = AppHost.servers().store.find("customers", "id", 5003);
        // System.nanoTime makes both texts unique, so the contains checks below cannot be met by a
        // message left over from an earlier run.
        String question = "沙发还有现货吗 " + System.nanoTime();
        String reply = "有的，欢迎到店 " + System.nanoTime();
        // The frame is pushed only once the clerk is online; deliverFrame's true result is
        // asserted, so a dropped frame fails here rather than later as a missing message.
        assertTrue(host.waitUntil(() -> AppHost.servers().im.isOnline("13800000001"), Duration.ofSeconds(30)));
        JSONObject frame = new JSONObject();
        frame.put("type", 13);
        frame.put("contentType", 0);
        // content holds the text message serialized to a JSON string inside the frame, not a
        // nested object.
        frame.put("content", JSON.toJSONString(MessageBuilder.textMessage(question)));
        // from is the customer's id and to is 101, the sales id the other tests look up for this
        // same login.
        frame.put("from", customer.getLongValue("id"));
        frame.put("fromRole", 3);
        frame.put("to", 101);
        frame.put("toRole", 2);
        frame.put("sendTime", System.currentTimeMillis());
        assertTrue(AppHost.servers().im.deliverFrame("13800000001", frame));

        host.tab(2);
        // waitUntil retries the click until the entry can be found, because the tab's content may
        // not be there right after the switch.
        assertTrue(host.waitUntil(() -> host.click("我的客户"), Duration.ofSeconds(10)));
        assertTrue(host.waitForActivity(MemberActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.click("聊天记录"));
        String name = customer.getJSONObject("customerVo").getString("realName");
        // The customer's real name is clicked only inside the chat record fragment's view, so the
        // same text elsewhere on screen is not hit; describe() becomes the failure message.
        assertTrue(host.describe(), host.waitUntil(() -> host.click(
                host.fragment(MemberChatRecordFragment.class).getView(), name), Duration.ofSeconds(30)));
        assertTrue(host.waitForActivity(ChatCustomerActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> host.describe().contains(question), Duration.ofSeconds(10)));

        // Row count before sending: the reply's log is expected to be the first row appended after
        // it, at index logs.
        int logs = AppHost.servers().store.table("chatLogs").size();
        ((TextView) host.current().findViewById(R.id.input_edit_text)).setText(reply);
        host.click(R.id.btn_send);
        assertTrue(host.waitUntil(() -> AppHost.servers().store.table("chatLogs").size() > logs, Duration.ofSeconds(30)));
        // Relies on chatLogs keeping append order: with 2 rows before sending, the reply is
        // get(2).
        JSONObject log = AppHost.servers().store.table("chatLogs").get(logs);
        assertEquals(customer.getLongValue("id"), log.getLongValue("to"));
        assertTrue(log.getString("content").contains(reply));
        assertTrue(host.describe().contains(reply));
    }

    @Test
    public void faceReplacementWithNoFacesKeepsEveryMessage() {
        // The ChatInfo is built directly, with only the content type and content the replacement
        // reads.
        com.brivinex.eke.activity.db.dao.ChatInfo chat = new com.brivinex.eke.activity.db.dao.ChatInfo();
        chat.setContentType((short) 0);
        chat.setContent(JSON.toJSONString(MessageBuilder.textMessage("你好 /:)")));
        java.util.List<com.brivinex.eke.activity.db.dao.ChatInfo> chats = java.util.Collections.singletonList(chat);
        // With an empty keyword map nothing can be replaced, so the result must still equal the
        // one-element input, with its /:) text kept.
        assertEquals(chats, com.brivinex.eke.activity.common.util.EmojiManager.replaceKeywordsInChats(
                new java.util.HashMap<String, String>(), chats));
    }

    /**
     * DaoMaster: a version 2 database whose conversations hold the same customer twice cannot get the chat index; the
     * upgrade records no new version, so it runs again, to the end, once the duplicate is gone.
     */
    @Test
    public void aFailedUpgradeOfOldChatsRunsAgainOnTheNextOpen() {
        Context context = RuntimeEnvironment.getApplication();
        // A plain SQLiteDatabase opened by file name, without DaoMaster's helper, so the schema
        // can be shaped by hand before any upgrade runs.
        SQLiteDatabase old = context.openOrCreateDatabase("old-fennonix-db.db", Context.MODE_PRIVATE, null);
        DaoMaster.createAllTables(old, false);   // as version 2 had it: no chat index, group members or chat columns
        old.execSQL("DROP INDEX IDX_CUSTOMER_CHAT_RECORD_OWN_ID_OTHER_TYPE");
        old.execSQL("DROP TABLE GROUP_MEMBER");
        old.execSQL("DROP TABLE CHAT_INFO");
        old.execSQL("CREATE TABLE CHAT_INFO (_id INTEGER PRIMARY KEY)");
        // Two identical (OWN_ID, OTHER, TYPE) rows; the chat index the upgrade builds cannot be
        // created over them.
        old.execSQL("INSERT INTO CUSTOMER_CHAT_RECORD (OWN_ID, OTHER, TYPE) VALUES (101, 5003, 0), (101, 5003, 0)");
        // Stamping version 2 makes the next helper open run the upgrade from 2.
        old.setVersion(2);
        old.close();
        try {
            // getWritableDatabase runs the upgrade; SQLiteOpenHelper stores the new version only
            // after the upgrade returns without error, so the thrown SQLiteException leaves
            // version 2 in place.
            new DaoMaster.DevOpenHelper(context, "old-fennonix-db.db", null).getWritableDatabase();
            fail("the upgrade went through");
        } catch (SQLiteException expected) {
            // the duplicate conversation stops the chat index
        }
        old = context.openOrCreateDatabase("old-fennonix-db.db", Context.MODE_PRIVATE, null);
        // Reopened without the helper: the stored version must still be 2, which is what lets the
        // upgrade run again.
        assertEquals(2, old.getVersion());
        // Removes one of the two duplicates, so the index can be built.
        old.execSQL("DELETE FROM CUSTOMER_CHAT_RECORD WHERE _id = 2");
        old.close();
        // The second open runs the whole upgrade from 2 and must end at version 7.
        assertEquals(7, new DaoMaster.DevOpenHelper(context, "old-fennonix-db.db", null).getWritableDatabase().getVersion());
    }
}
