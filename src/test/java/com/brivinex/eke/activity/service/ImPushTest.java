/*
 * Tests of the IM path and the local chat store, with the clerk signed in through AppHost. Two
 * tests work against the IM server from AppHost.servers(): they read the frames the app sent, via
 * authFrame and ackFrame, and push type 13 chat and type 14 bind frames with deliverFrame. The
 * results are checked in the DAO session through CommonUtils and on the member, chat and
 * notification screens. authFrame and ackFrame only scan frames from a start index taken before
 * sign-in, and content unwraps a frame's content whether it is an object or a JSON string. The
 * remaining tests write and delete records directly through ChatRecordHelper and the DAO session,
 * without the IM server.
 */
package com.brivinex.eke.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.MateChatListActivity;
import com.brivinex.eke.activity.controller.MemberActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.HomePage.MessageNotify.MessageNotifyActivity;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.CustomerChatRecord;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.view.widget.chatview.ChatListView;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServers;

/**
 * The IM path, with the clerk logged in: the log-in opens the app's IM connection and its auth frame (type 1
 * with the session's token) reaches the IM server; frames the server pushes go through PushCoreService into
 * the local store and on to the screens that list them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ImPushTest {

    /**
     * The phone number serves both to sign in and as the key the IM server uses for online checks
     * and deliveries.
     */
    private static final String CLERK = "13800000001";
    /**
     * The clerk's id is the "to" of pushed frames and the owner id for unread counts and customer
     * lookups.
     */
    private static final long CLERK_SALES_ID = 101;

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void logInAuthenticatesOnTheImServerAndACustomersChatReachesTheChatListAndTheConversation() {
        AppHost host = new AppHost();
        StandInServers servers = AppHost.servers();
        // Frames received before this point are skipped by authFrame and ackFrame, so only frames
        // sent after this sign-in count.
        int framesBefore = servers.im.received().size();
        assertTrue(host.signIn(CLERK, "123456") instanceof SaleMainTabActivity);
        String token = GuideAppLike.getInstance().getToken();

        // Both conditions are needed: the clerk must be online and an auth frame must carry the
        // current session token. A null token makes authFrame return null, so the wait times out.
        assertTrue("auth frames: " + servers.im.received(), host.waitUntil(
                () -> servers.im.isOnline(CLERK) && authFrame(servers, framesBefore, token) != null,
                Duration.ofSeconds(30)));
        JSONObject auth = authFrame(servers, framesBefore, token);
        // The auth frame's parsed content must name store 11.
        assertEquals(11, content(auth).getIntValue("storeId"));

        // the chat list is open when a customer writes to the clerk
        MemberActivity members = host.launch(MemberActivity.class);
        ((ViewPager) members.findViewById(R.id.member_view_pager)).setCurrentItem(2);
        host.step();
        // The true argument gives an ordered fastjson object, so keys are serialized in the order
        // they are put.
        JSONObject chat = new JSONObject(true);
        chat.put("type", 13);
        chat.put("contentType", 0);
        // The content is itself a JSON string, with its own type and text, nested inside the
        // frame.
        chat.put("content", "{\"type\":0,\"content\":\"请问沙发有现货吗\"}");
        // 5001 is the customer id that rowOf later looks for in the chat list.
        chat.put("from", 5001);
        chat.put("fromRole", 3);
        chat.put("to", CLERK_SALES_ID);
        chat.put("toRole", 2);
        chat.put("sendTime", System.currentTimeMillis());
        // The acknowledgement must echo this msgId; ackFrame matches on it.
        chat.put("msgId", 880001L);
        // deliverFrame must report the frame handed to the online clerk, otherwise the waits below
        // could only time out.
        assertTrue(servers.im.deliverFrame(CLERK, chat));

        // the app acknowledges the frame to the server
        assertTrue(host.waitUntil(() -> ackFrame(servers, framesBefore, 880001L) != null, Duration.ofSeconds(20)));
        // and the customer's conversation is listed, with one unread message
        ListView list = members.findViewById(R.id.talk_list_view);
        assertTrue(host.describe(), host.waitUntil(() -> rowOf(list, 5001) >= 0, Duration.ofSeconds(20)));
        int position = rowOf(list, 5001);
        CustomerChatRecord record = (CustomerChatRecord) list.getItemAtPosition(position);
        assertEquals(1, (int) record.getUnReadSum());
        // getChildAt takes an index among the visible children, so the adapter position is offset
        // by the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals("张丽", ((TextView) row.findViewById(R.id.talking_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.unread_sum)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.talking_detial)).getText().toString().contains("请问沙发有现货吗"));

        // a second message updates the same conversation: two unread, the latest text shown
        chat.put("content", "{\"type\":0,\"content\":\"红色的也有吗\"}");
        chat.put("sendTime", System.currentTimeMillis() + 1);
        chat.put("msgId", 880002L);
        assertTrue(servers.im.deliverFrame(CLERK, chat));
        assertTrue(host.waitUntil(() -> rowOf(list, 5001) >= 0 && ((CustomerChatRecord) list.getItemAtPosition(
                rowOf(list, 5001))).getUnReadSum() == 2, Duration.ofSeconds(20)));
        GuideAppLike app = GuideAppLike.getInstance();
        // The stored unread count is checked apart from the screen, whose row may still show 1 at
        // this point.
        assertEquals(2, CommonUtils.countUnreadChats(app.getDaoSession(), CLERK_SALES_ID));
        // the list redraws its row on a later frame
        assertTrue(host.waitUntil(() -> {
            View shown = list.getChildAt(rowOf(list, 5001) - list.getFirstVisiblePosition());
            return shown != null && "2".equals(((TextView) shown.findViewById(R.id.unread_sum)).getText().toString());
        }, Duration.ofSeconds(10)));
        position = rowOf(list, 5001);
        row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue(((TextView) row.findViewById(R.id.talking_detial)).getText().toString().contains("红色的也有吗"));

        // opening it lists both messages in the conversation, and they count as read
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        assertTrue(host.waitForActivity(ChatCustomerActivity.class, Duration.ofSeconds(10)));
        assertTrue(host.describe(), host.waitUntil(() -> conversationTexts(host.current()).contains("红色的也有吗"),
                Duration.ofSeconds(10)));
        List<String> conversation = conversationTexts(host.current());
        // Both messages must be present, and the first must appear before the second.
        assertTrue(conversation.toString(), conversation.indexOf("请问沙发有现货吗") >= 0
                && conversation.indexOf("请问沙发有现货吗") < conversation.indexOf("红色的也有吗"));
        // Opening the conversation must bring the stored unread count back to zero.
        assertEquals(0, CommonUtils.countUnreadChats(app.getDaoSession(), CLERK_SALES_ID));
    }

    @Test
    public void bindPushStoresTheCustomerAndItsNotificationForTheScreensThatListThem() {
        AppHost host = new AppHost();
        StandInServers servers = AppHost.servers();
        assertTrue(host.signIn(CLERK, "123456") instanceof SaleMainTabActivity);
        assertTrue(host.waitUntil(() -> servers.im.isOnline(CLERK), Duration.ofSeconds(30)));

        // The bind frame is built from the inside out. The customer fields go in customerVo, which
        // sits with id and levelName in customerInfoVo; that sits in the bind object, which is
        // sent as the frame's content string with type 14 and contentType 4.
        JSONObject customerVo = new JSONObject(true);
        customerVo.put("id", 5901);
        customerVo.put("name", "王先生");
        customerVo.put("realName", "王强");
        customerVo.put("phone", "13900000099");
        JSONObject customer = new JSONObject(true);
        customer.put("id", 5901);
        customer.put("customerVo", customerVo);
        customer.put("levelName", "普通会员");
        JSONObject bind = new JSONObject(true);
        bind.put("disable", 0);
        bind.put("customerInfoVo", customer);
        JSONObject frame = new JSONObject(true);
        frame.put("type", 14);
        frame.put("contentType", 4);
        frame.put("content", bind.toJSONString());
        frame.put("from", 8);
        frame.put("to", CLERK_SALES_ID);
        frame.put("sendTime", System.currentTimeMillis());
        assertTrue(servers.im.deliverFrame(CLERK, frame));

        GuideAppLike app = GuideAppLike.getInstance();
        // the customer: found by id (as the chat path resolves senders) and by the customer search
        assertTrue(host.waitUntil(() -> CommonUtils.findCustomer(app, 5901L) != null, Duration.ofSeconds(20)));
        List<CustomerVo> found = CommonUtils.getCustomersFromDb(app.getDaoSession(), CLERK_SALES_ID, "王强");
        assertEquals(1, found.size());
        assertEquals(Long.valueOf(5901), found.get(0).getId());
        assertEquals("13900000099", found.get(0).getPhone());

        // the notification: listed on the notification screen
        host.launch(new Intent(RuntimeEnvironment.getApplication(), MessageNotifyActivity.class));
        // Scans every text in the window for one starting with the member-name label followed by
        // the bound customer's real name.
        assertTrue(host.describe(), host.waitUntil(() -> {
            for (String text : AppHost.texts(host.current().getWindow().getDecorView())) {
                if (text.startsWith("会员姓名：王强")) {
                    return true;
                }
            }
            return false;
        }, Duration.ofSeconds(10)));
    }

    /** What the rows of the open conversation show, oldest first (whether or not scrolled into view). */
    private static List<String> conversationTexts(Activity chat) {
        // Each adapter row is built with getView and a null recycled view, so rows scrolled out of
        // view are included. A missing adapter gives an empty list.
        ListView messages = ((ChatListView) chat.findViewById(R.id.ptr_list_view)).getRefreshableView();
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = messages.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            texts.addAll(AppHost.texts(adapter.getView(i, null, messages)));
        }
        return texts;
    }

    /** Position of the conversation with this customer in the chat list, or -1. */
    private static int rowOf(ListView list, long customerId) {
        // A match counts only when its row view is on screen, so callers can index getChildAt with
        // the result. An item that is listed but scrolled away gives -1, as does no match.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CustomerChatRecord && Long.valueOf(customerId).equals(((CustomerChatRecord) item).getOther())
                    && list.getChildAt(i - list.getFirstVisiblePosition()) != null) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject authFrame(StandInServers servers, int from, String token) {
        List<String> frames = servers.im.received();
        // Only frames from the given start index onward are parsed; an earlier auth frame with the
        // same token is not matched.
        for (String text : frames.subList(from, frames.size())) {
            JSONObject frame = JSON.parseObject(text);
            // Type 1 with the given token; a null token never matches, so the result is null.
            if (frame.getIntValue("type") == 1 && token != null && token.equals(content(frame).getString("token"))) {
                return frame;
            }
        }
        return null;
    }

    private static JSONObject ackFrame(StandInServers servers, int from, long msgId) {
        List<String> frames = servers.im.received();
        for (String text : frames.subList(from, frames.size())) {
            JSONObject frame = JSON.parseObject(text);
            // Type 15 whose content carries the given msgId; getLongValue gives 0 when msgId is
            // absent, so such a frame matches only a msgId of 0.
            if (frame.getIntValue("type") == 15 && content(frame).getLongValue("msgId") == msgId) {
                return frame;
            }
        }
        return null;
    }

    private static JSONObject content(JSONObject frame) {
        Object content = frame.get("content");
        // Content may arrive already parsed or as a JSON string; if parsing yields null, the
        // assertion fails with the whole frame as its message.
        JSONObject parsed = content instanceof JSONObject ? (JSONObject) content : JSON.parseObject(String.valueOf(content));
        assertNotNull(frame.toJSONString(), parsed);
        return parsed;
    }

    @Test
    public void theMateChatListDropsItsLastRecordOnceThatIsDeleted() {
        AppHost host = new AppHost();
        assertTrue(host.signIn(CLERK, "123456") instanceof SaleMainTabActivity);
        GuideAppLike app = GuideAppLike.getInstance();
        CustomerVo customer = new CustomerVo();
        customer.setId(5001L);
        customer.setName("张丽");
        ChatRecordHelper.saveChatRecord(app.getDaoSession(), "{\"type\":0,\"content\":\"在吗\"}", 0, customer, null,
                CLERK_SALES_ID, 3, true, System.currentTimeMillis());
        MateChatListActivity screen = host.launch(MateChatListActivity.class);
        ListView list = screen.findViewById(R.id.talk_list_view);
        // The record saved above must be the list's only item before it is deleted.
        assertEquals(1, list.getCount());

        ChatRecordHelper.deleteChatRecord(app.getDaoSession(), ((CustomerChatRecord) list.getItemAtPosition(0)).getId());
        // The test expects the list to drop the deleted record only after this local broadcast and
        // one step of the main looper.
        LocalBroadcastManager.getInstance(screen).sendBroadcast(new Intent("com.fennonix.guide.user_message"));
        host.step();
        assertEquals(0, list.getCount());
    }

    @Test
    public void aMissingMessageIsSavedAsNothing() {
        AppHost host = new AppHost();
        assertTrue(host.signIn(CLERK, "123456") instanceof SaleMainTabActivity);
        GuideAppLike app = GuideAppLike.getInstance();
        Context context = RuntimeEnvironment.getApplication();
        // Both save paths get a null message; neither may leave an unread chat for the clerk.
        ChatRecordHelper.saveCustomerChat(context, app, app.getDaoSession(), CommonUtils.getDefaultCustomerVo(context), null, 0);
        ChatRecordHelper.saveGroupChat(context, CLERK_SALES_ID, app.getDaoSession(), null, 0);
        assertEquals(0, CommonUtils.countUnreadChats(app.getDaoSession(), CLERK_SALES_ID));
    }

    @Test
    public void aRefreshedChatRecordKeepsItsStoredContent() {
        AppHost host = new AppHost();
        assertTrue(host.signIn(CLERK, "123456") instanceof SaleMainTabActivity);
        GuideAppLike app = GuideAppLike.getInstance();
        // a voice message's record keeps the message's "content" field, itself JSON
        String voice = "{\"url\":\"http://127.0.0.1/a.amr\"}";
        // The content is a JSON string; insert and then refresh reload the record from the
        // database, and the reloaded content must equal the original string exactly.
        CustomerChatRecord record = new CustomerChatRecord(null, CLERK_SALES_ID, 5001L, System.currentTimeMillis(),
                "张丽", voice, (short) 2, null, null, 0, null, 0, null, null);
        app.getDaoSession().insert(record);
        app.getDaoSession().refresh(record);
        assertEquals(voice, record.getContent());
    }
}
