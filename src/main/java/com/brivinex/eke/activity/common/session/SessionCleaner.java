/*
 * Clears the signed-in session and posts status-bar notifications for incoming chat traffic. Every
 * path shares one lazily created NotificationManager from the synchronized getManager. On Android
 * O and later, getManager also registers the single high-importance channel that every
 * notification is posted to. clear cancels all posted notifications and removes the session keys
 * from secure preferences in one edit. The notify methods build a click intent and a preview text
 * from a ChatInfo, pick a notification id and hand off to showNotification. Reusing an id replaces
 * the earlier notification instead of adding another.
 */
package com.brivinex.eke.activity.common.session;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.db.ChatRecordHelper;
import com.brivinex.eke.activity.db.dao.ChatInfo;
import com.brivinex.eke.activity.db.dao.GroupMember;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.security.SecurePreferences;

/**
 * 会话与通知栏：退出登录时清除本地会话（登录信息与通知栏），收到消息时在通知栏提示。
 */
public class SessionCleaner {

    /**
     * Used both to create the channel in getManager and by every builder. On Android O and later a
     * notification posted to a channel id that was never created is not shown, so both uses must
     * keep this one value.
     */
    private static final String CHANNEL_ID = "eke_message";

    /**
     * 登录时保存、退出时需要清除的会话数据
     */
    private static final String[] SESSION_KEYS = {
            "current_user_info",
            "sales_bean_data",
            "sales_manager_data",
            "current_login_role"
    };

    /**
     * Cached reference shared by all static methods. It is set only inside the synchronized
     * getManager and is dropped by release.
     */
    private static NotificationManager notificationManager;

    /**
     * 清除会话：取消所有通知，删除本地保存的登录信息（token、销售员信息、登录角色）
     */
    public static void clear(Context context) {
        NotificationManager manager = getManager(context);
        if (manager != null) {
            // Cancels every notification this app has posted, not only chat notifications.
            manager.cancelAll();
        }
        // All removals go into one editor, so the session keys disappear together at the commit
        // below.
        SecurePreferences.Editor editor = PreferenceUtils.getSecurePrefs(context).getEditor();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        // Nothing is removed until this commit runs.
        editor.commit();
    }

    /**
     * Alias kept for callers that use this name; behaves exactly like clear.
     */
    public static void clearSession(Context context) {
        clear(context);
    }

    /**
     * 释放通知服务的引用（推送服务销毁时调用）
     */
    public static void release() {
        // Only the cached reference is dropped; posted notifications stay visible. The next
        // getManager call fetches the service again and registers the same channel id again, which
        // does not create a second channel.
        notificationManager = null;
    }

    /**
     * 在通知栏显示一条通知，点击打开 intent；title 为空时显示应用名
     */
    public static void showNotification(int id, Context context, Intent intent, String title, String content) {
        NotificationManager manager = getManager(context);
        // With no manager nothing is posted and the call returns silently.
        if (manager == null) {
            return;
        }
        // A null or empty title falls back to the app name, so the group path can pass null when
        // the sender is unknown.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }
        // Auto-cancel removes the notification once it is tapped. The content also serves as the
        // ticker text.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // With a null intent the notification still appears but tapping it opens nothing;
        // createCustomerChatIntent returns null when the customer is unknown.
        if (intent != null) {
            // The notification id doubles as the request code, so each id keeps its own
            // PendingIntent. FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the
            // same code. FLAG_IMMUTABLE is added only from Android M, the first release that has
            // it; newer releases require a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
            builder.setContentIntent(pendingIntent);
        }
        // 声音、震动提示跟随登录时保存的提示开关
        if (PreferenceUtils.getBoolean(context, "is_notification_prompt", true)) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }
        // Posting with an id already on screen replaces that notification. Repeated messages from
        // one customer or group therefore update a single entry.
        manager.notify(id, builder.build());
    }

    /**
     * 顾客发来的聊天消息：标题为顾客名，点击进入与该顾客的聊天
     */
    public static void notifyCustomerMessage(Context context, ChatInfo chatInfo, CustomerVo customer) {
        // A null message posts nothing. The customer may be null and is handled by the helpers
        // below.
        if (chatInfo == null) {
            return;
        }
        // The id comes from getCustomerNotifyId. For example, a customer with id 42 always yields
        // id 42, so a second message from that customer replaces the first notification.
        showNotification(getCustomerNotifyId(chatInfo, customer), context, createCustomerChatIntent(context, customer),
                CommonUtils.getCustomerDisplayName(customer), getContentPreview(context, chatInfo));
    }

    /**
     * 顾客事件（系统发出的与顾客相关的提醒），与顾客消息同样进入该顾客的聊天
     */
    public static void notifyCustomerEvent(Context context, ChatInfo chatInfo, CustomerVo customer) {
        // Shares every step with notifyCustomerMessage, including the id, so an event and a
        // message for the same customer replace each other.
        notifyCustomerMessage(context, chatInfo, customer);
    }

    /**
     * 群聊消息：标题为发送人，点击进入该群聊
     */
    public static void notifyGroupMessage(Context context, ChatInfo chatInfo, GroupMember member) {
        if (chatInfo == null) {
            return;
        }
        Intent intent = new Intent(context, ChatCustomerActivity.class);
        Bundle bundle = new Bundle();
        // A missing group id becomes 0, and that same value is used both as the data extra and as
        // the notification id.
        long groupId = chatInfo.getGroupId() == null ? 0 : chatInfo.getGroupId();
        bundle.putLong("data", groupId);
        // These are the data and type extras given to ChatCustomerActivity for group chats; the
        // customer path sends customer_info instead.
        bundle.putInt("type", 1);
        intent.putExtras(bundle);
        // NEW_TASK is needed because the context here may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null title makes showNotification fall back to the app name.
        String title = member != null && !TextUtils.isEmpty(member.getName()) ? member.getName() : null;
        // The long group id is cast to int, keeping only its low 32 bits.
        showNotification((int) groupId, context, intent, title, getContentPreview(context, chatInfo));
    }

    private static int getCustomerNotifyId(ChatInfo chatInfo, CustomerVo customer) {
        // The customer's own id wins. Otherwise the message sender id is used, and 0 when both are
        // missing.
        if (customer != null && customer.getId() != null) {
            return customer.getId().intValue();
        }
        return chatInfo.getFrom() == null ? 0 : chatInfo.getFrom().intValue();
    }

    private static Intent createCustomerChatIntent(Context context, CustomerVo customer) {
        // Without a customer there is nothing to open, so the notification gets no click action.
        if (customer == null) {
            return null;
        }
        Intent intent = new Intent(context, ChatCustomerActivity.class);
        Bundle bundle = new Bundle();
        // The whole customer object travels as a Serializable extra under customer_info.
        bundle.putSerializable("customer_info", customer);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 通知内容：文字消息显示文字，其他类型显示对应的类型名（与会话列表一致）
     */
    private static String getContentPreview(Context context, ChatInfo chatInfo) {
        // A null content type is treated as 0, the plain-text case.
        int contentType = chatInfo.getContentType() == null ? 0 : chatInfo.getContentType();
        switch (contentType) {
            case 0:
                // Type 0 shows the message text itself.
                return ChatRecordHelper.extractTextContent(chatInfo);
            case 1:
                return context.getString(R.string.picture);
            case 2:
                return context.getString(R.string.voice);
            case 7:
                return context.getString(R.string.img_text_share);
            case 8:
                return context.getString(R.string.send_goods);
            case 9:
                return context.getString(R.string.show_design);
            case 10:
                return context.getString(R.string.send_coupon);
            // Several codes share one label, as 26 and 27 do here and 100 and 101 below.
            case 26:
            case 27:
                return context.getString(R.string.rob_consult_success);
            case 28:
                return context.getString(R.string.rob_order_success);
            case 100:
            case 101:
                return context.getString(R.string.img_text);
            default:
                // Unlisted types show any text that can be extracted, and otherwise the generic
                // other label.
                String text = ChatRecordHelper.extractTextContent(chatInfo);
                return TextUtils.isEmpty(text) ? context.getString(R.string.other) : text;
        }
    }

    /**
     * Synchronized so that concurrent first calls see one instance and register the channel once.
     * The application context is used so the cached service does not hold on to an Activity.
     */
    private static synchronized NotificationManager getManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O. This one is named after the app and uses high
            // importance.
            if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
        }
        return notificationManager;
    }
}
