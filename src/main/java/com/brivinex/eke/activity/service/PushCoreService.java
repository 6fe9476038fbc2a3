/*
 * Background Android service that turns pushed message payloads into database writes, local
 * broadcasts, notifications and EventBus posts, and that also reads app config to install hot
 * patches. onStartCommand wraps each content string and its type in a QueuedMessage and puts it on
 * a bounded queue. A single worker runnable drains that queue on an executor thread, spacing items
 * at least 40 ms apart, and processQueuedMessage routes each parsed ChatInfo by type. When a
 * sender's customer or group-member record is not stored locally, the service posts an HTTP
 * request event, remembers the request id and a timestamp-keyed listener, and resumes in
 * onReceiveHttpResponseEvent when the matching response event arrives. onCreate must run before
 * any handler, because every path reads the context, app and daoSession fields it fills.
 */
package com.brivinex.eke.activity.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.chat.ChatParsedHolder;
import com.brivinex.eke.activity.common.chat.ChatMessageParser;
import com.brivinex.eke.activity.common.chat.Model.ChatParsed;
import com.brivinex.eke.activity.common.chat.Model.GroupChatMessage;
import com.brivinex.eke.activity.common.dao.CustomerQueryUtils;
import com.brivinex.eke.activity.common.dao.GroupMemberHelper;
import com.brivinex.eke.activity.common.dao.NotifyDetailFactory;
import com.brivinex.eke.activity.common.session.SessionCleaner;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.NotifyIntentFactory;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.db.dao.DesignOperation;
import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.http.HttpDownloader;
import com.brivinex.eke.activity.http.MateHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.LoginBean;
import com.fennonix.lib.manager.app.TinkerManager;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.FileUtils;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.http.HttpAction;
import com.fennonix.lib.manager.model.vo.HttpRequestData;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

import de.greenrobot.dao.AbstractDaoSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Started service, never bound. Its state lives in instance fields shared by the worker thread and
 * by the thread that delivers EventBus response events.
 */
public class PushCoreService extends Service {
   /**
    * Log tag, used only by the patch download callback.
    */
   private static final String LOG_TAG = "fennonix-im";

   private Context context = null;
   private GuideAppLike app = null;
   private LocalBroadcastManager broadcastManager = null;
   private AbstractDaoSession daoSession = null;
   /**
    * Listeners waiting for a customer-detail response. Each is keyed by the millisecond timestamp
    * that fetchCustomer also stores under "data" in the request extras.
    * handleCustomerDetailResponse reads the same key back from the response to find the listener.
    */
   private LongSparseArray<CommonUtils.CustomerSelectListener> customerCallbacks = new LongSparseArray<>();
   /**
    * Listeners waiting for a group-member response, keyed the same way by fetchGroupMember and
    * read back by handleGroupMemberResponse.
    */
   private LongSparseArray<CommonUtils.GroupMemberListener> groupMemberCallbacks = new LongSparseArray<>();
   /**
    * Ids of every request this service posted through sendHttpRequest. A response event is handled
    * only if its msgId is here, so responses to requests from other components are ignored. Ids
    * are not removed after a response, so a second response with the same id is handled again. The
    * 20 is only the initial capacity.
    */
   private Map<Long, Boolean> pendingRequestIds = new HashMap<>(20);

   /**
    * Runs queueWorker. The worker's finally block and onDestroy shut it down and set it to null,
    * and onStartCommand builds a new pool when it finds null.
    */
   private ExecutorService executor = Executors.newCachedThreadPool();
   /**
    * Minimum gap in milliseconds between the starts of two consecutive queue items.
    */
   private static final int MIN_SEND_INTERVAL_MS = 40;
   /**
    * Used only as a monitor for a timed wait. Nothing in this class calls notify on it, so each
    * wait lasts its full timeout unless it is interrupted.
    */
   private static final Object sendLock = new Object();
   /**
    * Holds at most 10240 pending items. offer in onStartCommand returns false when the queue is
    * full, and that item is then dropped without a log.
    */
   private BlockingQueue<QueuedMessage> messageQueue = new ArrayBlockingQueue<>(10240);
   /**
    * Start time of the last processed item. 0 means nothing has been processed yet, and then the
    * first item is not delayed.
    */
   private volatile long lastSendTime = 0L;
   /**
    * Read by onStartCommand to decide whether a new worker must be started. The worker sets it on
    * entry and clears it in its finally block.
    */
   private volatile boolean queueRunning = false;
   /**
    * Single consumer loop. It throttles, takes one item, and routes it. It exits after an idle
    * timeout or any exception, and it tears down the executor on exit.
    */
   private Runnable queueWorker = new Runnable() {
      @Override
      public void run() {
         try {
            queueRunning = true;

            while (true) {
               try {
                  // Blocks for up to 5 seconds. A null result means the queue stayed empty that
                  // long, and that ends the loop below.
                  QueuedMessage item = messageQueue.poll(5, TimeUnit.SECONDS);
                  // Throttle example: the previous item started at 1000 and now is 1015, so
                  // elapsed is 15 and the thread waits 40 - 15 = 25 ms. This delay is applied
                  // before the null check, so an idle timeout is also delayed.
                  long elapsed = System.currentTimeMillis() - lastSendTime;
                  if (lastSendTime != 0L && elapsed < MIN_SEND_INTERVAL_MS) {
                     try {
                        synchronized (sendLock) {
                           sendLock.wait(MIN_SEND_INTERVAL_MS - elapsed);
                        }
                     } catch (InterruptedException e) {
                        e.printStackTrace();
                     }
                  }
                  // Stamped before processing, so the 40 ms gap is measured between starts,
                  // however long processQueuedMessage takes.
                  lastSendTime = System.currentTimeMillis();

                  if (item != null) {
                     processQueuedMessage(item);
                  } else {
                     // Idle timeout: the worker ends, and the next onStartCommand that queues
                     // content starts a new one.
                     break;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  // Interruption of poll, for example from shutdownNow in onDestroy, lands here
                  // and ends the loop. processQueuedMessage catches its own exceptions, so one bad
                  // message does not stop the worker.
                  break;
               }
            }
         } finally {
            // Cleared so that onStartCommand starts a fresh worker. The pool is shut down and
            // nulled, so that call also creates a new executor.
            queueRunning = false;
            if (executor != null) {
               executor.shutdownNow();
               executor = null;
            }
         }
      }
   };

   @Override
   public IBinder onBind(Intent intent) {
      // Returning null makes the service unbindable. Work arrives only through onStartCommand
      // intents and EventBus events.
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      // Registers onReceiveHttpResponseEvent with the default bus. onDestroy unregisters it, and
      // the two must stay paired.
      EventBus.getDefault().register(this);

      context = getApplicationContext();
      // The application object comes from Tinker's ApplicationLike holder and is cast to
      // GuideAppLike. It supplies the sales id, token, login role and DAO session used throughout.
      app = (GuideAppLike) TinkerManager.getApplicationLike();
      broadcastManager = LocalBroadcastManager.getInstance(context);
      daoSession = app.getDaoSession();
   }

   @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
   public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage msg) {
      if (msg == null) return false;

      try {
         // Drops responses that carry no positive id or that answer someone else's request.
         if (msg.msgId <= 0 || pendingRequestIds.get(msg.msgId) == null) return false;

         // Customer-detail responses are acted on only on success. A failure leaves the listener
         // in customerCallbacks without a call.
         if (msg.actionEnum.equals(UserHttpAction.GET_CUSTOMER_DETAIL)) {
            if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
               handleCustomerDetailResponse(msg);
            }

         } else if (msg.actionEnum.equals(UserHttpAction.ROLE_LOGIN)) {
            if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
               // Response to the login request built in reLogin.
               String response = (String) msg.obj;

               // 获取用户信息
               String userInfo = PreferenceUtils.getString(context, "current_user_info");
               // Reads the stored credentials again instead of keeping them from the request. If
               // they were cleared in the meantime, the response is ignored.
               if (TextUtils.isEmpty(userInfo)) return true;

               // 获取账号密码
               LoginBean loginBean = JSONObject.parseObject(userInfo, LoginBean.class);

               // 处理登录结果
               CommonUtils.handleLoginResult(context, app, response, loginBean.getAccount(), loginBean.getPassword(), 0);
            }

         } else if (msg.actionEnum.equals(MateHttpAction.GET_MSG_GROUP_MEMBER)) {
            // 请求类型：0 查询群成员，1 保存群成员
            int type = 0;

            // The type comes from the response's data bundle. A missing bundle or key leaves 0,
            // the query path. Any value other than 0 or 1 makes the response do nothing.
            Bundle b = msg.getData();
            if (b != null  && b.containsKey("type")) {
               type = b.getInt("type");
            }

            if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
               if (type == 0) {
                  handleGroupMemberResponse(msg);
               } else if (type == 1) {
                  saveGroupMemberFromResponse(msg, b);
               }
            }

         } else if (UserHttpAction.APP_CONFIG_VALUE.equals(msg.actionEnum)) {
            // Failure and non-zero results are deliberately left without any action.
            if (msg.eventType == EventStatusEnum.FAIL.ordinal() || msg.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
            } else if (msg.eventType == EventStatusEnum.SUCCESS.ordinal()) {
               // Each guard below returns true: the response was this service's own, but it
               // carries nothing to apply.
               JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
               if (jsonObject == null || jsonObject.isEmpty()) return true;
               if (!jsonObject.containsKey("appConfigList")) return true;
               JSONArray jsonArray = jsonObject.getJSONArray("appConfigList");
               if (jsonArray == null || jsonArray.isEmpty()) return true;

               for (int i = 0; i < jsonArray.size(); i++) {
                  JSONObject temJo = jsonArray.getJSONObject(i);
                  // Any config entry whose key contains the marker substring qualifies, so several
                  // matching entries are each processed in turn.
                  if (temJo != null && temJo.containsKey("key") && temJo.getString("key").contains("android_patch_info")) {
                     String patchStr = temJo.getString("value");
                     // The length check skips trivial values. For example, "[]" has length 2 and
                     // never reaches parseArray.
                     if (!TextUtils.isEmpty(patchStr) && patchStr.length() > 2) {
                        JSONArray patchAry = JSONArray.parseArray(patchStr);
                        if (patchAry != null && patchAry.size() > 0) {
                           for (int k = 0; k < patchAry.size(); k++) {
                              JSONObject patchJo = patchAry.getJSONObject(k);
                              if (patchJo != null) {
                                 // Each patch object is turned back into a JSON string, because
                                 // both the applicability check and applyPatch take a string.
                                 // applyPatch repeats the same check.
                                 String patchInfoStr = patchJo.toJSONString();
                                 // 补丁信息符合当前系统
                                 if (CommonUtils.isPatchApplicable(context, patchInfoStr)) {
                                    applyPatch(patchInfoStr);
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         // Malformed JSON, a non-string obj or a null actionEnum all end here. The method still
         // returns true.
         e.printStackTrace();
      }

      return true;
   }

   // 保存从服务器返回的群成员信息
   private void saveGroupMemberFromResponse(HttpResponseEventMessage msg, Bundle b) {
      if (msg.obj == null) return;

      String json = (String) msg.obj;
      if (!TextUtils.isEmpty(json)) {
         // 解析服务器返回的JSON数据
         JSONObject jsonObject = JSONObject.parseObject(json);
         if (jsonObject == null || jsonObject.isEmpty()) {
            return;
         }

         GroupMember groupMember = JSONObject.parseObject(json, GroupMember.class);
         // Replaces any stored row with the same key, so repeated saves of one member do not
         // create duplicates.
         daoSession.insertOrReplace(groupMember);

         // 存储群成员版本号
         PreferenceUtils.putLong(context, app.getSalesId() + "_now_group_member_version", b.getLong("version"));

         // 插入库后发送联系人信息变更通知
         sendStringBroadcast(JSONObject.toJSONString(groupMember), "com.fennonix.guide.person_info_change");
      }
   }

   // 解析客户详情
   private void handleCustomerDetailResponse(HttpResponseEventMessage msg) {
      if (msg.obj == null) return;

      String json = (String) msg.obj;
      if (!TextUtils.isEmpty(json)) {

         // 解析服务器返回的json串
         JSONObject jsonObject = JSONObject.parseObject(json);
         if (jsonObject == null || jsonObject.isEmpty()) {
            return;
         }
         if (!jsonObject.containsKey("customerInfoList")) {
            return;
         }

         // The array is re-read from its string form and bound to CustomerBean. An empty or
         // missing array stops here without calling the listener.
         List<CustomerBean> items = JSONObject.parseArray(
               jsonObject.getString("customerInfoList"), CustomerBean.class);
         if (items == null || items.size() <= 0) return;

         // 获取回调对象
         Bundle b = msg.getData();
         // Without the "data" key there is no way to find the waiting listener, so the parsed
         // customers are discarded.
         if (b != null && b.containsKey("data")) {
            long key = b.getLong("data");
            CommonUtils.CustomerSelectListener listener = customerCallbacks.get(key);
            if (listener != null) {
               listener.onCustomersLoaded(items);
            }
         }
      }
   }

   /**
    * 对群成员的http消息进行处理
    */
   private void handleGroupMemberResponse(HttpResponseEventMessage rsp) {
      if (rsp.obj == null) return;

      // 检验JSON串是否有效
      String json = (String) rsp.obj;
      if (!TextUtils.isEmpty(json)) {

         // 解析服务器返回的JSON数据
         JSONObject jsonObject = JSONObject.parseObject(json);
         if (jsonObject == null || jsonObject.isEmpty()) {
            return;
         }
         if (!jsonObject.containsKey("result")) {
            return;
         }

         // 将JSON串转换成群成员对象
         GroupMember groupMember = JSONObject.parseObject(
               jsonObject.getString("result"), GroupMember.class);
         // Stored before the listener runs. Listeners such as handleGroupChatMessage's then save
         // chat rows that can refer to this member.
         daoSession.insertOrReplace(groupMember);

         // 获取回调对象
         if (groupMember != null) {
            Bundle b = rsp.getData();
            if (b != null && b.containsKey("data")) {
               long key = b.getLong("data");
               CommonUtils.GroupMemberListener listener = groupMemberCallbacks.get(key);
               if (listener != null) {
                  listener.onMemberSelected(groupMember);
               }

            }
         }
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();

      EventBus.getDefault().unregister(this);
      // Forgets all outstanding request ids. The bus registration is already removed above, so no
      // further responses arrive.
      pendingRequestIds.clear();

      try {
         SessionCleaner.release();
         if (executor != null) {
            // Interrupts a worker blocked in poll, which then leaves its loop through the catch
            // and finally in queueWorker.
            executor.shutdownNow();
            executor = null;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Posts an HTTP request event for another bus subscriber to perform and records its id so that
    * the response is recognised. The caller's bundle rides along as the extra. The handlers read
    * listener keys and the group-member type back from the response's data bundle.
    */
   protected void sendHttpRequest(Map<String, String> map, Object action, Bundle b) {
      HttpRequestEventMessage msg = HttpRequestEventMessage.obtain();
      msg.eventType = 2;
      msg.actionEnum = action;

      // Example: epoch millis 1000, hashCode 50 and action hash 7 give id 1057. Real epoch millis
      // far exceed the sum of two int hash codes, so the id stays positive and passes the msgId >
      // 0 check. Two requests for the same action in the same millisecond get the same id.
      long msgId = (System.currentTimeMillis() + this.hashCode()) + action.hashCode();
      // The id is recorded before the event is posted. If the response were delivered
      // synchronously during post, the id would already be present.
      pendingRequestIds.put(msgId, true);
      HttpAction httpAction = (HttpAction) msg.actionEnum;

      Bundle outBundle = new Bundle();
      outBundle.putInt("type", 1);
      // The payload carries the id, the action's HTTP method, URL and retry count, the parameter
      // map, and a true flag, all serialized to JSON under "data".
      String jsonData = JSONObject.toJSONString(new HttpRequestData(msgId, httpAction.getHttpMethod(),
              true, httpAction.getUrl(), httpAction.getRetryCount(), map));
      outBundle.putString("data", jsonData);

      msg.msgId = msgId;
      msg.setData(outBundle);
      msg.setExtra(b);

      EventBus.getDefault().post(msg);
   }

   /**
    * Customers found locally are delivered synchronously on the calling thread as a one-element
    * list. Otherwise a detail request is sent and the listener waits in customerCallbacks under
    * the current timestamp. A second fetch in the same millisecond replaces the first listener.
    */
   private void fetchCustomer(long customerId, CommonUtils.CustomerSelectListener listener) {
      CustomerBean bean = CommonUtils.findCustomer(app, Long.valueOf(customerId));
      if (bean != null) {
         List<CustomerBean> list = new ArrayList<>();
         list.add(bean);
         listener.onCustomersLoaded(list);
         return;
      }

      // 生成标示
      long nowTime = System.currentTimeMillis();
      Map<String, String> map = new HashMap<>();

      // 创建请求参数
      map.put("token", app.getToken());
      // Only a single id is requested, but the response handler passes on every customer in the
      // returned list.
      map.put("customerIds", String.valueOf(customerId));

      Bundle b = new Bundle();
      b.putLong("data", nowTime);

      sendHttpRequest(map, UserHttpAction.GET_CUSTOMER_DETAIL, b);
      customerCallbacks.put(nowTime, listener);
   }

   // 获取群成员：先查数据库，没有再请求服务器
   private void fetchGroupMember(long groupId, long memberId, int roleId, CommonUtils.GroupMemberListener listener) {
      // 通过数据库查询当前成员的信息
      GroupMember member = GroupMemberHelper.queryMember(daoSession, memberId, roleId);

      // memberId为8时是系统用户，直接在本地生成
      if (member != null) {
         // A stored row found by member id and role is returned synchronously.
         listener.onMemberSelected(member);

      } else if (memberId == 8) {
         GroupMember tmpMember = new GroupMember();

         tmpMember.setGroupId(groupId);
         tmpMember.setMemberId(memberId);
         tmpMember.setRoleId(roleId);
         tmpMember.setName("系统");
         tmpMember.setAvatar("");
         // The placeholder is saved with the caller's role, so the next lookup for the same member
         // and role finds it in the database.
         daoSession.insertOrReplace(tmpMember);

         listener.onMemberSelected(tmpMember);

      } else {
         // 生成时间戳
         long nowTime = System.currentTimeMillis();
         Map<String, String> map = new HashMap<>();

         // 创建请求参数
         map.put("token", app.getToken());
         // The server receives the role, group and member ids, the same values later used for the
         // local lookup.
         map.put("accountRole", String.valueOf(roleId));
         map.put("groupId", String.valueOf(groupId));
         map.put("memberId", String.valueOf(memberId));

         Bundle b = new Bundle();

         // 绑定回调数据
         b.putLong("data", nowTime);

         sendHttpRequest(map, MateHttpAction.GET_MSG_GROUP_MEMBER, b);
         groupMemberCallbacks.put(nowTime, listener);
      }
   }

   /**
    * Sets a per-account flag that stays in preferences after the broadcast, then sends a bare
    * broadcast with no payload. The message content is not used.
    */
   private void notifyKickOff() {
      PreferenceUtils.putBoolean(context, app.getSalesId() + "_kick_off_status", true);
      Intent intent = new Intent("com.fennonix.lib.action.IM_BE_KICK_OFF_MESSAGE");
      LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(context);
      mgr.sendBroadcast(intent);
   }

   private void handleChatMessage(final ChatInfo info) {
      // Messages whose sender role is 2 are not handled here at all. A null role throws, and
      // processQueuedMessage catches it.
      if (info.getFromRole().shortValue() != 2) {
         // The sender is resolved as a customer first. The listener runs synchronously on a local
         // hit, or later on the thread that delivers the HTTP response.
         fetchCustomer(info.getFrom().longValue(), new CommonUtils.CustomerSelectListener() {
            @Override
            public void onCountChanged(int count) {
            }

            @Override
            public void onCustomersLoaded(List<CustomerBean> customers) {
               if (customers != null && customers.size() > 0) {
                  // Only the first customer in the list is used, even if the response returned
                  // several.
                  ChatRecordHelper.saveCustomerChat(context,
                        app,
                        daoSession,
                        customers.get(0).getCustomerVo(),
                        info,
                        0);
                  // Saving and broadcasting happen for every accepted message, but the
                  // notification only fires when the message is addressed to the current sales id.
                  if (info.getTo() != null && info.getTo().longValue() == app.getSalesId()) {
                     SessionCleaner.notifyCustomerMessage(context, info, (customers.get(0).getCustomerVo()));
                  }

                  sendChatInfoBroadcast(info, "com.fennonix.guide.user_message");
               }
            }
         });
      }
   }

   /**
    * Resolves the sender as a group member. After the member is known, it stores the chat,
    * notifies if addressed to this user, bumps the unread group counter, and publishes the parsed
    * message on EventBus. A null member from the listener skips all of this.
    */
   private void handleGroupChatMessage(final ChatInfo info) {
      fetchGroupMember(info.getGroupId().longValue(), info.getFrom().longValue(), info.getFromRole().shortValue(), new CommonUtils.GroupMemberListener() {
         @Override
         public void onIndexSelected(int index) {
         }

         @Override
         public void onMemberSelected(GroupMember member) {
            if (member != null) {
               // 存数据库
               ChatRecordHelper.saveGroupChat(context, app.getSalesId(), daoSession, info, 0);

               if (info.getTo() != null && info.getTo().longValue() == app.getSalesId()) {
                  SessionCleaner.notifyGroupMessage(context, info, member);
               }

               // 更新群聊数量
               CommonUtils.increaseCount(context, "new_group_chat_count", app.getSalesId(), 1);

               // Parsing happens after the row is saved, and the result is posted wrapped in
               // ChatParsedHolder for other bus subscribers.
               ChatParsed pmsg = ChatMessageParser.parse(context, info, app.getDaoSession());
               EventBus.getDefault().post(new ChatParsedHolder(pmsg));
            }
         }
      });
   }

   /**
    * Routes system notices by content type. Most cases set a per-account "new_*_index" flag,
    * broadcast a payload, and record a notice row with recipient, type, content and send time.
    * Unlisted types do nothing. A null content type or recipient throws, and the caller catches
    * it.
    */
   private void dispatchContentType(ChatInfo info) {
      switch (info.getContentType()) {
         // 绑定/解绑客户
         case 4: {
            JSONObject obj = JSONObject.parseObject(info.getContent());
            // getIntValue yields 0 for a missing key, so a notice without "disable" takes the bind
            // branch.
            boolean flag = obj.getIntValue("disable") == 0;

            if (flag) {
               PreferenceUtils.putSalesBoolean(context, "new_fan_index", app.getSalesId(), true);

               // 获取会员个人信息
               CustomerBean customer = JSONObject.parseObject(obj.getString("customerInfoVo"), CustomerBean.class);
               customer.setOwnId(app.getSalesId());
               customer.setUpdateTime(System.currentTimeMillis());
               CustomerQueryUtils.saveCustomer(daoSession, customer);
               sendStringBroadcast(JSONObject.toJSONString(customer), "com.fennonix.guide.add_user");
               PreferenceUtils.putSalesBoolean(context, "new_member_index", app.getSalesId(), true);
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

            } else {
               // getLongValue yields 0 for a missing id, so the delete then targets customer 0.
               long customerId = obj.getLongValue("customerId");

               CustomerQueryUtils.deleteCustomer(daoSession, customerId);
               sendStringBroadcast(obj.toJSONString(), "com.fennonix.guide.remove_use");
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
         }
         break;

         // 新订单
         case 5:
            PreferenceUtils.putSalesBoolean(context, "new_order_index", app.getSalesId(), true);
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.service_neworder");
            NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                  info.getContent(), info.getSendTime().longValue());
            break;

         // 付款
         case 6:
            PreferenceUtils.putSalesBoolean(context, "new_order_index", app.getSalesId(), true);
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.service_orderpay");
            NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                  info.getContent(), info.getSendTime().longValue());
            break;

         // 新商品上架
         case 7:
            PreferenceUtils.putSalesBoolean(context, "new_goods_index", app.getSalesId(), true);
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.service_newproduct");
            NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                  info.getContent(), info.getSendTime().longValue());
            break;

         // 售出
         case 8:
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.service_productsold");
            NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                  info.getContent(), info.getSendTime().longValue());
            break;

         // 试衣
         case 9:
            // Defaults to true, so without a stored preference the first action is used.
            if (PreferenceUtils.getBoolean(context, "qr_new_customer", true)) {
               sendStringBroadcast(info.getContent(), "com.fennonix.guide.service_fittingroom");
            } else {
               sendStringBroadcast(info.getContent(), "com.fennonix.open_to_deposit");
            }
            break;

         // 匿名用户绑定
         case 10:
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.anonymous_bind");
            break;

         // 设计修图
         case 14: {
            DesignOperation operation = JSONObject.parseObject(
                  info.getContent(), DesignOperation.class);

            // 表示新操作
            operation.setState(0);
            operation.setOwnId(app.getSalesId());

            ChatRecordHelper.saveDesignOperation(daoSession, operation);
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.show_design_operator");
            NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                  info.getContent(), info.getSendTime().longValue());
            break;
         }

         // 服务评价
         case 19:
            if (!TextUtils.isEmpty(info.getContent())) {
               sendStringBroadcast(info.getContent(), "com.fennonix.guide.appraise_sales");
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }

            break;

         // 登出
         case 20:
         case 21: {
            LocalBroadcastManager broadcast = LocalBroadcastManager.getInstance(context);
            Intent out = new Intent();
            out.setAction("com.fennonix.guide.privilege.login_out");
            // Unlike the other cases, the broadcast carries the message id rather than the
            // content.
            out.putExtra("data", info.getMsgId());
            broadcast.sendBroadcast(out);
            NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                  info.getContent(), info.getSendTime().longValue());
            break;
         }

         // 预约
         case 22:
         case 23:
         case 28:
         case 29:
         case 30:
         case 31:
            // The broadcast and flag are sent even with empty content; only the notice row needs
            // content.
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.new_subscribe");
            PreferenceUtils.putSalesBoolean(context, "new_book_index", app.getSalesId(), true);
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
            break;

         // 订单关闭
         case 24:
         case 25:
         case 33:
         case 34:
         case 35:
            // The flag is set regardless of content; the broadcast and notice row need non-empty
            // content.
            PreferenceUtils.putSalesBoolean(context, "new_order_index", app.getSalesId(), true);
            if (!TextUtils.isEmpty(info.getContent())) {
               sendStringBroadcast(info.getContent(), "com.fennonix.guide.order_closed");
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
            break;

         case 26:
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
            break;

         // 销售等级变更
         case 27:
            PreferenceUtils.putSalesBoolean(context, "new_sales_comment_index", app.getSalesId(), true);
            if (!TextUtils.isEmpty(info.getContent())) {
               sendStringBroadcast(info.getContent(), "com.fennonix.guide.level_up");
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
            break;

         case 32:
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
            break;

         // 活动提醒
         case 36:
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
               PreferenceUtils.putSalesBoolean(context, "new_activity_index", app.getSalesId(), true);
               sendStringBroadcast(info.getContent(), "com.fennonix.guide.new_activity");
            }
            break;

         case 37:
            PreferenceUtils.putSalesBoolean(context, "new_order_index", app.getSalesId(), true);
            NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                  info.getContent(), info.getSendTime().longValue());
            break;

         case 39:
            // Shares the broadcast action of case 7 but sets no flag, so receivers of that action
            // see both types.
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.service_newproduct");
            NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                  info.getContent(), info.getSendTime().longValue());
            break;

         // 售后
         case 41:
         case 42:
         case 43:
         case 44:
         case 45:
         case 46:
         case 47:
         case 48:
            if (!TextUtils.isEmpty(info.getContent())) {
               sendStringBroadcast(info.getContent(), "com.fennonix.guide.new_refund_order");
               PreferenceUtils.putSalesBoolean(context, "new_refund_index", app.getSalesId(), true);
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
            break;

         case 49:
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
            break;

         // 离职/交接
         case 50:
         case 51:
            // These types only broadcast; no flag is set and no notice row is stored.
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.dismission_or_exchange");
            break;

         // 交接给店经理
         case 52:
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.dimiss_to_store_manager");
            break;

         case 58:
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
            break;

         case 60: {
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               // From here on, most cases broadcast the whole ChatInfo as JSON rather than its
               // content, so receivers also get the sender, type and send time.
               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.order_confirm");
            }

            break;
         }

         case 61: {
            if (!TextUtils.isEmpty(info.getContent())) {
               PreferenceUtils.putSalesBoolean(context, "new_grab_index", app.getSalesId(), true);
               // Adds 1 to a per-account counter alongside the flag.
               CommonUtils.increaseCount(context, "robed_order_count", app.getSalesId(), 1);
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.new_robed_order");
            }

            break;
         }

         case 62: {
            if (!TextUtils.isEmpty(info.getContent())) {
               PreferenceUtils.putSalesBoolean(context, "new_grab_index", app.getSalesId(), true);
               CommonUtils.increaseCount(context, "robed_consult_count", app.getSalesId(), 1);
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.new_robed_consult");
            }

            break;
         }

         case 63: {
            if (!TextUtils.isEmpty(info.getContent())) {
               PreferenceUtils.putSalesBoolean(context, "new_assign_index", app.getSalesId(), true);
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.order_dispatch");
            }

            break;
         }

         case 64: {
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.order_dispatch_to_sales");
            }

            break;
         }

         case 65: {
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.order_share");
            }

            break;
         }

         case 66: {
            if (!TextUtils.isEmpty(info.getContent())) {
               PreferenceUtils.putSalesBoolean(context, "new_assign_index", app.getSalesId(), true);
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.chat_assign");
            }

            break;
         }

         case 67: {
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.assign_to_sales");
            }

            break;
         }

         case 68: {
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.rob_success");
            }

            break;
         }

         case 69: {
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.sign_notice_to_boss");
            }

            break;
         }

         case 70: {
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.order_confirm_overtime");
            }

            break;
         }

         case 71: {
            // 领取优惠券
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                        info.getContent(), info.getSendTime().longValue());

               PreferenceUtils.putSalesBoolean(context, "new_coupon_index", app.getSalesId(), true);
               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.receive_coupon");
            }
            break;
         }

         case 72: {
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                        info.getContent(), info.getSendTime().longValue());
            }
            break;
         }

         case 100: {
            // 新建任务
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.task_assign");
            }
            break;
         }

         case 101: {
            // 更新任务
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.task_update");
            }
            break;
         }

         case 102: {
            // 删除任务
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.task_delete");
            }
            break;
         }

         case 103: {
            // 完成任务
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.task_complete_sales");
            }
            break;
         }

         case 104: {
            // 任务逾期
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.task_overtime_sales");
            }
            break;
         }

         case 105: {
            // 任务统计
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.task_statistics");
            }
            break;
         }

         case 106: {
            // 优惠券核销
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.coupon_chager_off_to_sales");
            }
            break;
         }

         case 107: {
            // 评价完成
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.appraise_complete_to_sales");
            }
            break;
         }

         case 109: {
            // 全部关闭
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());

               sendStringBroadcast(JSONObject.toJSONString(info), "com.fennonix.guide.order_close_all");
            }
            break;
         }

         case 110: {
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
            break;
         }

         // 切换PRO版本
         case 112: {
            // Bare intent with no payload; receivers react to the action alone.
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent();
            intent.setAction("com.fennonix.guide.switch_to_pro_app");
            manager.sendBroadcast(intent);
            break;
         }

         // 限制授权
         case 113: {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent();
            intent.setAction("com.fennonix.guie_open_to_limit");
            manager.sendBroadcast(intent);
            break;
         }

         // 显示通知
         case 117:
         case 118:
         case 119: {
            if (!TextUtils.isEmpty(info.getContent())) {
               // The content must be a JSON object; its "content" field becomes the notification
               // text. Example: {"content":"hi"} shows "hi". Non-JSON content throws into the
               // caller's catch.
               String content = JSONObject.parseObject(info.getContent()).getString("content");
               Intent notifyIntent = NotifyIntentFactory.createMainTabIntent(context, info.getContentType().shortValue());
               // The id is the current time truncated to int, so successive notifications normally
               // get different ids and do not replace each other.
               SessionCleaner.showNotification((int) System.currentTimeMillis(), context, notifyIntent, null, content);
            }
            break;
         }

         case 123:
            // Reuses the payment action of case 6 without setting a flag or storing a notice row.
            sendStringBroadcast(info.getContent(), "com.fennonix.guide.service_orderpay");
            break;

         case 125: {
            if (!TextUtils.isEmpty(info.getContent())) {
               NotifyDetailFactory.buildBindDetail(context, daoSession, app.getSalesId(), info.getTo().longValue(), info.getContentType().shortValue(),
                     info.getContent(), info.getSendTime().longValue());
            }
            break;
         }

         default:
            break;
      }
   }

   // 用户消息
   private void handleUserMessage(ChatInfo info) {
      // No sender lookup: the chat is stored against a default customer. The final argument is 1,
      // where handleChatMessage passes 0.
      CustomerVo customer = CommonUtils.getDefaultCustomerVo(context);
      ChatRecordHelper.saveCustomerChat(context, app, daoSession, customer, info, 1);

      if (info.getTo() != null && info.getTo().longValue() == app.getSalesId()) {
         SessionCleaner.notifyCustomerMessage(context, info, customer);
      }

      sendChatInfoBroadcast(info, "com.fennonix.guide.user_message");
   }

   /**
    * Only raises a notification, and only when the event is addressed to the current user; nothing
    * is stored or broadcast.
    */
   private void handleCustomerEvent(ChatInfo info) {
      CustomerVo customer = CommonUtils.getDefaultCustomerVo(context);
      if (info.getTo() != null && info.getTo().longValue() == app.getSalesId()) {
         SessionCleaner.notifyCustomerEvent(context, info, customer);
      }
   }

   /**
    * Catch-all for queue types with no handler; the parsed message is dropped.
    */
   private void ignoreMessage(ChatInfo info) {
      // 消息被忽略

   }

   /**
    * Acts on the numeric "status" in the content. getIntValue gives 0 for a missing status, so
    * such a message takes the clock-offset branch.
    */
   private void handleStatusMessage(ChatInfo info) {
      int status = JSONObject.parseObject(info.getContent()).getIntValue("status");
      if (status == 401) {
         reLogin();

      } else if (status == 4001) {
         // The flag is stored per account before the broadcast, so it survives even if no receiver
         // is active.
         PreferenceUtils.putBoolean(context, app.getSalesId() + "_force_re_login", true);
         sendStringBroadcast(info.getContent(), "com.fennonix.guide.service_loginask");

      } else if (status == 0) {
         try {
            long serverTime = JSONObject.parseObject(info.getContent()).getLongValue("currentTime");
            long localTime = System.currentTimeMillis();

            // Example: server 1,000,500 and local 1,000,000 store 500, which means the server is
            // ahead. A missing "currentTime" reads as 0 and stores the negative local time.
            PreferenceUtils.putLong(context, "time_diff_with_server", serverTime - localTime);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Rebuilds a login request from the stored user info. The response comes back through the login
    * branch of onReceiveHttpResponseEvent, which reads the stored credentials again.
    */
   private void reLogin() {
      // 获取用户信息
      String userInfo = PreferenceUtils.getString(context, "current_user_info");

      // 用户手动退出时，不再做登录动作
      boolean exit = PreferenceUtils.getBoolean(context, "is_user_exit", false);
      // No request is sent when no user info is stored or when the stored exit flag is set.
      if (TextUtils.isEmpty(userInfo) || exit) return;

      // 生成时间戳
      long nowTime = System.currentTimeMillis();

      // 创建用户登录信息
      LoginBean loginBean = JSONObject.parseObject(userInfo, LoginBean.class);

      // 生成请求参数
      Map<String, String> data = new HashMap<>();
      data.put("username", loginBean.getAccount());
      data.put("password", loginBean.getPassword());
      // Sent as the string "false", and the password is sent as it was stored.
      data.put("enc", String.valueOf(false));
      data.put("clientType", String.valueOf(CommonUtils.getClientType(context)));
      data.put("ver", AndroidUtils.getVersionName(context));
      data.put("androidToken", PreferenceUtils.getString(context, "push_token_id"));
      data.put("loginRole", String.valueOf(app.getLoginRole()));

      Bundle b = new Bundle();
      b.putLong("data", nowTime);

      // The timestamp in the bundle is not read back by the login branch; only the request id
      // matters there.
      sendHttpRequest(data, UserHttpAction.ROLE_LOGIN, b);
   }

   /**
    * Wraps a string under "broad_intent_key" as the intent's only extra; receivers must read that
    * same key. getInstance returns the same per-process manager on every call, so reassigning the
    * field changes nothing.
    */
   private void sendStringBroadcast(String json, String action) {
      broadcastManager = LocalBroadcastManager.getInstance(context);
      Intent broadIntent = new Intent();
      Bundle broadBun = new Bundle();

      broadIntent.setAction(action);
      broadBun.putSerializable("broad_intent_key", json);
      broadIntent.putExtras(broadBun);

      broadcastManager.sendBroadcast(broadIntent);
   }

   /**
    * Same envelope as sendStringBroadcast, but the payload is a parsed chat message.
    */
   private void sendParsedBroadcast(ChatParsed parsed, String action) {
      broadcastManager = LocalBroadcastManager.getInstance(context);
      Intent broadIntent = new Intent();
      Bundle broadBun = new Bundle();

      broadIntent.setAction(action);
      broadBun.putSerializable("broad_intent_key", parsed);
      broadIntent.putExtras(broadBun);

      broadcastManager.sendBroadcast(broadIntent);
   }

   /**
    * Same envelope, with the raw ChatInfo as the Serializable payload.
    */
   private void sendChatInfoBroadcast(ChatInfo info, String action) {
      broadcastManager = LocalBroadcastManager.getInstance(context);
      Intent broadIntent = new Intent();
      Bundle broadBun = new Bundle();

      broadIntent.setAction(action);
      broadBun.putSerializable("broad_intent_key", info);
      broadIntent.putExtras(broadBun);

      broadcastManager.sendBroadcast(broadIntent);
   }

   /**
    * Uses a pooled message object from obtain() and posts it with the parsed message on the
    * default bus.
    */
   private void postGroupChatMessage(ChatParsed parsed) {
      GroupChatMessage msg = GroupChatMessage.obtain();
      msg.obj = parsed;
      EventBus.getDefault().post(msg);
   }

   /**
    * Sends a config request with no parameters and an empty extra. The reply reaches the config
    * branch, where patch entries are extracted.
    */
   private void requestAppConfig() {
      HashMap<String, String> data = new HashMap<>();
      Bundle b = new Bundle();

      sendHttpRequest(data, UserHttpAction.APP_CONFIG_VALUE, b);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if (intent != null && intent.hasExtra("type")) {
         // The fallback value is unreachable, because hasExtra was checked just above.
         int type = intent.getIntExtra("type", 0x7fff);

         // Type 100 is handled here and never enters the queue; every other type needs non-empty
         // content.
         if (type == 100) {
            requestAppConfig();
         } else {
            String content = intent.getStringExtra("content");
            if (!TextUtils.isEmpty(content)) {
               try {
                  if (messageQueue == null) {
                     messageQueue = new ArrayBlockingQueue<>(10240);
                  }

                  QueuedMessage item = new QueuedMessage();
                  item.content = content;
                  item.type = type;
                  // Enqueued even when a worker is already running. That worker picks the item up
                  // on its next poll.
                  messageQueue.offer(item);

                  // Starts a worker only when none is flagged as running; the executor is
                  // recreated if a previous worker or onDestroy discarded it.
                  if (!queueRunning) {
                     if (executor == null) {
                        executor = Executors.newCachedThreadPool();
                     }
                     executor.execute(queueWorker);
                  }
               } catch (Exception e) {
                  try {
                     e.printStackTrace();
                  } catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }
            }
         }
      }

      // The base implementation ignores the flags argument and returns a sticky mode. The system
      // may therefore restart the service with a null intent, which the check at the top
      // tolerates.
      return super.onStartCommand(intent, START_STICKY, startId);
   }

   /**
    * One queue entry: the push type that chooses the handler and the raw JSON of the ChatInfo.
    */
   private static class QueuedMessage {
      public int type;
      public String content;
   }

   /**
    * Parses the content into a ChatInfo and routes it by type. Any failure is logged and
    * swallowed, so the worker moves on to the next item.
    */
   private void processQueuedMessage(QueuedMessage queuedMessage) {
      try {
         if (queuedMessage != null) {
            final ChatInfo info = JSONObject.parseObject(queuedMessage.content, ChatInfo.class);
            // Accepts messages with no recipient, any message while no sales id is set (0), or
            // messages addressed to the current sales id. Example: recipient 55 with sales id 55
            // is processed, and recipient 56 is silently dropped.
            if (info.getTo() == null || app.getSalesId() == 0L || info.getTo().longValue() == app.getSalesId()) {
               // Owner is set to the recipient before any handler stores the message.
               info.setOwner(info.getTo());

               int type = queuedMessage.type;
               if (type == 13) {
                  handleChatMessage(info);
               } else if (type == 12) {
                  handleGroupChatMessage(info);
               } else if (type == 14) {
                  dispatchContentType(info);
               } else if (type == 2) {
                  handleStatusMessage(info);
               } else if (type == 11) {
                  handleUserMessage(info);
               } else if (type == 111) {
                  // The content must still parse as a ChatInfo to reach here, even though the
                  // kick-off handler does not use it.
                  notifyKickOff();
               } else if (type == 18) {
                  handleCustomerEvent(info);
               } else {
                  ignoreMessage(info);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   // 处理补丁信息：清除或下载补丁
   private void applyPatch(String patchInfoStr) {
      if (!TextUtils.isEmpty(patchInfoStr)) {
         // 判断补丁是否适用
         if (CommonUtils.isPatchApplicable(context, patchInfoStr)) {
            final JSONObject patchInfoJo = JSONObject.parseObject(patchInfoStr);
            // 补丁状态 1:清空 其他:下载
            if (patchInfoJo.getInteger("state") == 1) {
               // 清空本地补丁信息
               PreferenceUtils.putInt(context, "used_patch_ver", 0);
               // Same fixed path that the download callback writes to, so clearing removes
               // whatever that callback installed.
               String patchDir = context.getFilesDir().getAbsolutePath().concat("/patch/fennonix-patch.zip");
               FileUtils.deleteFile(patchDir);
            } else {
               String patchUrl = patchInfoJo.getString("patch_url");
               HttpDownloader httpDownloader = new HttpDownloader(context);
               // The download goes to a separate temp file; the installed patch is deleted only
               // after the download reports success.
               String tempPatchPath = context.getFilesDir().getAbsolutePath().concat("/patch/fennonix-patch-tmp.zip");
               httpDownloader.download(patchUrl, tempPatchPath, new HttpDownloader.FileDownloadCallback() {
                  @Override
                  public void onDownloaded(String filePath) {
                     String patchPath = context.getFilesDir().getAbsolutePath().concat("/patch/fennonix-patch.zip");
                     LogUtils.d(LOG_TAG, "patchPath : " + new File(patchPath).exists());
                     FileUtils.deleteFile(patchPath);
                     // The version is recorded and Tinker is asked to load the patch only when the
                     // copy succeeds. A failed copy leaves the old version number stored.
                     boolean done = FileUtils.copyFile(filePath, patchPath);
                     if (done) {
                        int patchVer = patchInfoJo.getIntValue("patch_ver");
                        PreferenceUtils.putInt(context, "used_patch_ver", patchVer);
                        LogUtils.d(LOG_TAG, "loadfile patchPath : " + new File(patchPath).exists());
                        LogUtils.d(LOG_TAG, "android.os.Build.MANUFACTURER; : " + Build.MANUFACTURER);
                        // Tinker's entry point for loading a patch file; it is given the final
                        // path, not the temp file.
                        TinkerInstaller.onReceiveUpgradePatch(getApplicationContext(), patchPath); //加载补丁
                     }
                  }

                  @Override
                  public void onDownloadFailed(String filePath) {}
               });
            }
         }
      }
   }
}
