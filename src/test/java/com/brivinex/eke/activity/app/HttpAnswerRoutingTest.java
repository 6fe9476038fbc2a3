/*
 * Stands a test Screen on the default EventBus and counts token-expired intents with a local
 * broadcast receiver. For each status in the table, it posts a request event and then a wrapped
 * HttpResponseData with the same msgId, and checks the answer the Screen last received. The
 * request goes first, so that the answer can be matched to its action and extra by msgId. A
 * repeated answer for the last id is posted afterwards, and the main looper is idled before the
 * broadcasts are counted.
 */
package com.brivinex.eke.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.fennonix.lib.manager.model.vo.HttpResponseData;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.InterHttpEventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * GuideAppLike between RemoteServerService and the screens: the answer to a request a screen sent comes back to
 * it with the request's action and extra, its status turned into the event type the screens test (0 success;
 * the local network/format codes 502, 600, 700, 800, 801, 900, 1000 an error; any other server status
 * "not zero"), each request answered once; a 401 also tells the home screens that the token expired.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HttpAnswerRoutingTest {

    /** Stands for a screen waiting for its answers. */
    public static class Screen {
        /**
         * Answers are kept in arrival order; the test reads only the newest one after each post,
         * plus the total count.
         */
        final List<HttpResponseEventMessage> answers = new ArrayList<>();

        @Subscribe
        public void onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
            answers.add(message);
        }
    }

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void answerStatusBecomesTheScreensEventTypeAndAnExpiredTokenIsAnnounced() {
        Context app = RuntimeEnvironment.getApplication();
        Screen screen = new Screen();
        EventBus.getDefault().register(screen);
        // A one-element array, because the anonymous receiver can only capture an effectively
        // final local and still needs to change the count.
        final int[] expiredBroadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                expiredBroadcasts[0]++;
            }
        }, new IntentFilter("com.fennonix.lib.action.TOKEN_EXPIRED"));

        Object[][] cases = {
                {0, EventStatusEnum.SUCCESS},
                {1, EventStatusEnum.NOT_ZERO}, {2, EventStatusEnum.NOT_ZERO}, {401, EventStatusEnum.NOT_ZERO},
                {403, EventStatusEnum.NOT_ZERO}, {500, EventStatusEnum.NOT_ZERO},
                {502, EventStatusEnum.ERROR}, {600, EventStatusEnum.ERROR}, {700, EventStatusEnum.ERROR},
                {800, EventStatusEnum.ERROR}, {801, EventStatusEnum.ERROR}, {900, EventStatusEnum.ERROR},
                {1000, EventStatusEnum.ERROR},
        };
        // The id is incremented before use, so the 13 cases use msgIds 5001 to 5013, one fresh id
        // per request.
        long id = 5000;
        for (Object[] c : cases) {
            int status = (Integer) c[0];
            id++;
            Bundle extra = new Bundle();
            // The extra carries the sent status, so the answer can prove that the request's own
            // Bundle came back with it.
            extra.putInt("status_sent", status);
            HttpRequestEventMessage request = HttpRequestEventMessage.obtain();
            request.eventType = 2;
            request.msgId = id;
            request.actionEnum = UserHttpAction.APP_CONFIG_VALUE;
            request.setExtra(extra);
            EventBus.getDefault().post(request);

            // The status is sent as a JSON string; for 401 the body is
            // {"status":"401","errmsg":"e401"}, and it must come back unchanged as answer.obj.
            String body = "{\"status\":\"" + status + "\",\"errmsg\":\"e" + status + "\"}";
            EventBus.getDefault().post(new InterHttpEventMessage(JSONObject.toJSONString(
                    new HttpResponseData(id, status, body))));

            // Read straight after posting, without idling a looper, so each answer must reach the
            // Screen during the post itself.
            HttpResponseEventMessage answer = screen.answers.get(screen.answers.size() - 1);
            assertEquals("status " + status, ((EventStatusEnum) c[1]).ordinal(), answer.eventType);
            assertSame(UserHttpAction.APP_CONFIG_VALUE, answer.actionEnum);
            assertEquals(id, answer.msgId);
            assertEquals(status, answer.getData().getInt("status_sent"));
            assertEquals(body, answer.obj);
        }
        // Exactly one answer per request, so no status produced a second or a missing delivery.
        assertEquals(cases.length, screen.answers.size());

        // a second answer for the same request no longer carries the request's action
        EventBus.getDefault().post(new InterHttpEventMessage(JSONObject.toJSONString(
                new HttpResponseData(id, 0, "{}"))));
        // The id still holds 5013, the last case's msgId, whose request was already answered.
        assertNull(screen.answers.get(screen.answers.size() - 1).actionEnum);

        // LocalBroadcastManager delivers through the main thread's handler, so queued broadcasts
        // only arrive once the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("only the 401 answer announces an expired token", 1, expiredBroadcasts[0]);
    }
}
