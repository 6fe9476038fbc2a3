/*
 * Turns push messages, each a numeric type plus a JSON content string, into NotifyDetail rows,
 * stores them through a greenDAO session, and raises a system notification and local broadcasts
 * for the signed-in user. createNotifyDetail maps the raw type to a category with getCategoryType
 * and hands it to one build method per category. Each builder parses the JSON, formats a Chinese
 * display text, fills receiver, owner, times, type, category and business fields, and writes the
 * row through saveAsRead. Two lazily filled static type lists decide which types alert each login
 * role and which rows the query builders return. The other public methods look up, delete, update
 * and list stored rows by owner id, with lists ordered newest first by creation time.
 */
package com.brivinex.eke.activity.common.dao;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.common.session.SessionCleaner;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.NotifyIntentFactory;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.db.dao.DesignOperation;
import com.brivinex.eke.activity.db.dao.NotifyDetail;
import com.brivinex.eke.activity.db.dao.NotifyDetailDao;
import com.brivinex.eke.activity.model.vo.ChatActionVo;
import com.brivinex.eke.activity.model.vo.CustomerOrderActionVo;
import com.brivinex.eke.activity.model.vo.CustomerOrderConfirmActionVo;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static members and three static fields, each filled lazily on first use and kept for
 * the process lifetime, so callers use it without an instance.
 */
public class NotifyDetailFactory {
    /**
     * Null until getPrimaryTypes first runs. It holds the types that alert role-2 users and that
     * queryPrimaryNotifies, queryAll and queryPending return.
     */
    private static List<Integer> primaryTypes;
    /**
     * Null until getStatTypes first runs. It holds types 105 and 69, the ones that alert role-1
     * users and that queryStatNotifies returns.
     */
    private static List<Integer> statTypes;

    /**
     * Login role cached by notifyUser. 0 means it has not been read yet. Once
     * CommonUtils.getLoginRole returns a non-zero value, it is kept and reused by every later call
     * in the process without being read again.
     */
    private static int userRole = 0;


    /**
     * 创建具体通知
     * 类型:<br/>
     * 绑定通知：1<br/>
     * 订单通知：2<br/>
     * 营销通知：3<br/>
     * 评价通知：4<br/>
     * 预约通知：5<br/>
     * 服务通知：6<br/>
     * 晒图通知：7<br/>
     * 售后通知: 8<br/>
     * 任务通知: 9<br/>
     * 客户行为通知: 10<br/>
     * 签到通知: 11 <br/>
     * 咨询通知: 12 <br/>
     * 退款申请通知: 15 <br/>
     */
    public static NotifyDetail createNotifyDetail(Context context, AbstractDaoSession dbWriter, long uid, long tuid, int type, String content,
                                                  long gmtCreate) {
        //根据通知类型把消息分发给解析方法
        long destId = (tuid != uid) ? tuid : uid;
        // The new row's id is the local receive time; it is also the notification id and the
        // "notifyId" of the broadcasts below.
        long notifyId = System.currentTimeMillis();
        // Stays null when the type's category is 0 or when the builder does not handle the raw
        // type. destId above equals tuid in both branches: uid 7 and tuid 9 give 9, and uid 9 and
        // tuid 9 give 9. So each row is owned by the target user.
        NotifyDetail notifyDetail = null;

        // Dispatch goes by category, not by raw type. A type that maps to category 0 returns
        // null. The builder then switches on the raw type again
        // and also returns null for types it does not handle.
        switch (getCategoryType(type)) {
            // Category 1 is type 4 only, the customer bind or unbind message.
            case 1:
                // The builders store gmtCreate as the creation time and notifyId, written with
                // setId, as the stored key.
                notifyDetail = buildBindDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 2:
                // Category 2 covers the order types. buildOrderDetail may store category 17 or 16
                // instead of 2, so the category saved on a row can differ from the one
                // getCategoryType returned here.
                notifyDetail = buildOrderDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 3:
                // Category 3 covers product shelf changes, promotion creation and coupon receipt,
                // which are types 7, 8, 36, 39 and 71.
                notifyDetail = buildPromotionDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 4:
                // Category 4 is type 19 only, a customer's order rating.
                notifyDetail = buildRatingDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 5:
                // Category 5 covers the appointment types 22, 23, 28 to 32 and 110.
                notifyDetail = buildAppointmentDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 6:
                // Category 6 covers permission changes, pushed texts, level ups, PK messages and
                // withdrawals, which are types 20, 21, 26, 27, 38, 40 and 49.
                notifyDetail = buildServiceDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 8:  //售后通知
                // Category 8 covers after-sales types 41 to 48.
                notifyDetail = buildAfterSalesDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 9:
                // Category 9 covers task types 100 to 105. Besides building the row, this builder
                // also sets a per-user preference flag.
                notifyDetail = buildTaskDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 10:
                // Category 10 covers order confirmation, grabbing and assignment types 60, 61, 63,
                // 64, 65, 70 and 72.
                notifyDetail = buildCustomerActionDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 11:
                // Category 11 is type 69 only, the sign-in statistics.
                notifyDetail = buildSignDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 12:
                // Category 12 covers consultation types 62, 66 and 67.
                notifyDetail = buildChatDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 7:
                // Type 14 reaches this case because getCategoryType maps it to 7.
                notifyDetail = buildShareDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            case 15:
                // Category 15 is type 125 only, the refund application result.
                notifyDetail = buildRefundApplyDetail(context, dbWriter, destId, type, content, gmtCreate, notifyId);
                break;

            // Any type that getCategoryType does not list comes here as category 0. No row is
            // built or stored, and the result stays null.
            default:
                break;
        }

        // Alerts fire only when the message targets the current user. When uid differs from tuid,
        // the row is still built and stored for tuid, but no notification or broadcast is sent.
        if (uid == tuid) {
            // Both calls run for the same message. For type 58 with a role-2 login, notifyUser and
            // notifyAssignOrder each call showNotification with the same id and each send their
            // own broadcast.
            notifyUser(context, type, notifyId, content, notifyDetail);
            notifyAssignOrder(context, type, notifyId, content, notifyDetail);
        }

        // Returned whether or not it was stored. With a null dbWriter, saveAsRead does nothing,
        // and the caller still receives the built but unsaved detail.
        return notifyDetail;
    }


    /**
     * Shows a system notification and sends the notify-center broadcast when the type is in the
     * list for the login role. Role 1 uses the stat types, role 2 uses the primary types, and any
     * other role matches nothing. The title comes from notifyDetail's extra and the body from its
     * content, so the detail is read for every accepted type.
     */
    private static void notifyUser(Context context, int type, long notifyId, String content, NotifyDetail notifyDetail) {
        List<Integer> acceptedTypes = null;
        if (userRole == 0) {
            userRole = CommonUtils.getLoginRole(context);
        }

        // Example: role 1 with type 105 alerts, but role 1 with type 5 does not, because 5 is only
        // in the primary list. Role 2 with type 5 alerts.
        if (userRole == 1) {
            acceptedTypes = getStatTypes();
        } else if (userRole == 2) {
            acceptedTypes = getPrimaryTypes();
        }

        // indexOf boxes type to an Integer and compares entries with equals, so this is a plain
        // membership test. An unknown role leaves acceptedTypes null, which skips both the
        // notification and the broadcast.
        if (acceptedTypes != null && acceptedTypes.indexOf(type) >= 0) {
            // When createIntent returns null, no system notification is shown, but the indicator
            // broadcast below is still sent.
            Intent intent = NotifyIntentFactory.createIntent(context, notifyDetail);
            if (intent != null) {
                // The (int) cast keeps only the low 32 bits of the millisecond id, so the system
                // notification id is a truncated form of the receive time.
                SessionCleaner.showNotification((int) notifyId, context, intent, getNotifyTitle(type, notifyDetail.getExtra()), notifyDetail.getContent());
            }

            // A LocalBroadcastManager broadcast reaches only receivers registered with it in this
            // process. The notifyContent extra carries the raw JSON content, not the formatted
            // text stored on the row.
            Intent intent1 = new Intent();
            intent1.setAction("com.fennonix.guide.update_notify_center_indicator");
            // "notifyId" is the stored row's id, the local receive time.
            intent1.putExtra("notifyId", notifyId);
            intent1.putExtra("notifyContent", content);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        }
    }

    /**
     * 推送被指派的通知
     */
    private static void notifyAssignOrder(Context context, int type, long notifyId, String content, NotifyDetail notifyDetail) {
        // Only type 58 goes down this path, whatever the login role. getCategoryType maps it to 2,
        // and buildOrderDetail stores it with category 16.
        if (58 == type) {
            Intent intent = NotifyIntentFactory.createIntent(context, notifyDetail);
            if (intent != null) {
                SessionCleaner.showNotification((int) notifyId, context, intent, getNotifyTitle(type, notifyDetail.getExtra()), notifyDetail.getContent());
            }

            Intent intent1 = new Intent();
            // The action differs from the one in notifyUser, so only receivers registered for this
            // action get the broadcast. It carries the same notifyId and notifyContent extras.
            intent1.setAction("com.fennonix.guide.update.notify_assign_order");
            intent1.putExtra("notifyId", notifyId);
            intent1.putExtra("notifyContent", content);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        }
    }


    /**
     * Builds the type-4 bind or unbind row. The JSON's disable flag picks the branch: 0 or a
     * missing key means bind, because getIntValue returns 0 when the key is absent, and any other
     * value means unbind. Other types return null without touching the database.
     */
    private static NotifyDetail buildBindDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail bindNotifyDetail = null;

        switch (type) {
            case 4://绑定消息推送
                JSONObject jsonObject = JSONObject.parseObject(content);
                boolean types = true;
                if (jsonObject.getIntValue("disable") != 0) {
                    types = false;
                }
                String msg;
                bindNotifyDetail = new NotifyDetail();
                if (types) {
                    // In the bind branch, customerInfoVo is parsed into a CustomerBean. The bean
                    // and its customerVo have their getters called without null checks, so both
                    // must be present in the JSON.
                    CustomerBean customerBean = JSONObject.parseObject(jsonObject.getString("customerInfoVo"), CustomerBean.class);
                    bindNotifyDetail.setSrcId(customerBean.getId());//客户id

                    bindNotifyDetail.setSrcImage(customerBean.getCustomerVo().getAvatar());
                    // bizInfo holds the nested customerVo serialised back to JSON, not the
                    // original content string.
                    bindNotifyDetail.setBizInfo(JSONObject.toJSONString(customerBean.getCustomerVo()));

                    // Example: the text reads 会员姓名 followed by the display name from CommonUtils,
                    // then a CRLF, then 绑定时间 and gmtCreate formatted by DateUtils.formatBindTime.
                    msg = "会员姓名：" + CommonUtils.getCustomerDisplayName(customerBean.getCustomerVo())
                            + "\r\n绑定时间：" + DateUtils.formatBindTime(gmtCreate);
                } else {
                    // In the unbind branch, isShowDetail is set to 1 and bizInfo keeps the whole
                    // raw content, so the reason and customer fields stay readable later. A
                    // missing customerId becomes 0 through getLongValue.
                    bindNotifyDetail.setIsShowDetail(1);
                    long customerId = jsonObject.getLongValue("customerId");
                    String customerName = jsonObject.getString("customerName");
                    String reason = jsonObject.getString("reason");
                    bindNotifyDetail.setSrcId(customerId);//客户id
                    bindNotifyDetail.setBizInfo(content);

                    msg = "会员姓名：" + customerName
                            + "\r\n取消绑定时间：" + DateUtils.formatBindTime(gmtCreate)
                            + "\r\n取消原因：" + reason;

                }

                bindNotifyDetail.setContent(msg);

                bindNotifyDetail.setDestId(destId); //消息接收者
                bindNotifyDetail.setOwnId(destId);//消息持有者
                bindNotifyDetail.setCreateTime(gmtCreate);
                bindNotifyDetail.setType(type);
                bindNotifyDetail.setCategoryType(1);
                // extra records the branch: "1" for bind and "0" for unbind. getNotifyTitle
                // compares it with equals("1") to choose between the new-binding and
                // cancelled-binding titles.
                bindNotifyDetail.setExtra(types ? "1" : "0");

                bindNotifyDetail.setId(id);
                // saveAsRead sets status 1 before the insert, so the row is stored already marked
                // as read.
                saveAsRead(dbWriter, bindNotifyDetail);
                break;

            default:
                break;
        }
        return bindNotifyDetail;
    }


    /**
     * Builds order rows. Types 5, 6, 24, 25, 33, 34 and 35 share one branch with per-type text,
     * and types 37, 58, 106, 107 and 109 each have their own. Every branch keeps the raw JSON as
     * extra and an order id as bizInfo. Any other type returns null and stores nothing.
     */
    private static NotifyDetail buildOrderDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {

        NotifyDetail orderNotifyDetail = null;
        String tmpContent = "";
        Long orderId = null;
        // Default category for every branch. Only the shared branch can change it, to 17 when
        // buyWay is "0". Types 58 and 37 set their own category directly.
        int categoryType = 2;

        switch (type) {
            case 5:
            case 6:
            case 24:
            case 25:
            case 33:
            case 34:
            case 35:
                orderNotifyDetail = new NotifyDetail();
                JSONObject notifyJO = JSONObject.parseObject(content);
                // getLong returns a boxed Long. If orderId is missing it stays null, and
                // String.valueOf later stores the text "null" as bizInfo.
                orderId = notifyJO.getLong("orderId");
                String customerName;
                String orderCode = notifyJO.getString("code");
                // Example: buyWay "0" stores category 17, which queryCategoryNotifies lists.
                // buyWay "1", or no buyWay key, keeps category 2.
                if (notifyJO.containsKey("buyWay") && notifyJO.getString("buyWay").equals("0")) {
                    categoryType = 17;
                }

                // Type 24 matches none of the branches below, so its stored content stays the
                // empty string it was given at the start.
                if (type == 5) {  //待支付订单
                    customerName = notifyJO.getString("customerName");
                    String notifyTime = DateUtils.formatDateTime(gmtCreate);
                    tmpContent = String.format("订单号：%s\r\n会员姓名：%s\r\n下单时间：%s", orderCode,
                            customerName, notifyTime);

                } else if (type == 33 || type == 25 || type == 34) {  //订单被关闭
                    String name = notifyJO.getString("name");
                    tmpContent = String.format("订单号为 %s 的订单被 %s 主动关闭", orderCode, name);

                } else if (type == 35) {
                    tmpContent = String.format(Locale.getDefault(), "订单号为 %s 的订单因为客户没有付款，已被自动关闭", orderCode);

                } else if (type == 6) {
                    // Codes other than those listed leave the label empty, and that line is
                    // dropped. Example: payType 2 with deliveryType 0 yields the 订单号 line and the
                    // 支付方式 line for 微信支付, followed by any receiver lines that are present.
                    int payType = notifyJO.getIntValue("payType");  //1支付宝 2微信 99现金支付
                    String strPayType = "";
                    if (payType == 1) {
                        strPayType = "支付宝支付";
                    } else if (payType == 2) {
                        strPayType = "微信支付";
                    } else if (payType == 99) {
                        strPayType = "现金支付";
                    }

                    int deliveryType = notifyJO.getIntValue("deliveryType"); //1快递 2到店自提
                    String strDeliveryType = "";
                    if (deliveryType == 1) {
                        strDeliveryType = "快递";
                    } else if (deliveryType == 2) {
                        strDeliveryType = "到店自提";
                    }

                    String receivePersonName = notifyJO.getString("receivePersonName");
                    String receiveMobile = notifyJO.getString("receiveMobile");
                    // The text starts with the order code line. Each later line is appended only
                    // when its value is non-empty, so missing fields leave no blank labels.
                    tmpContent = "订单号：" + orderCode;
                    if (!TextUtils.isEmpty(strPayType)) {
                        tmpContent += "\r\n支付方式：" + strPayType;
                    }
                    if (!TextUtils.isEmpty(strDeliveryType)) {
                        tmpContent += "\r\n物流方式：" + strDeliveryType;
                    }
                    if (!TextUtils.isEmpty(receivePersonName)) {
                        tmpContent += "\r\n收货人：" + receivePersonName;
                    }
                    if (!TextUtils.isEmpty(receiveMobile)) {
                        tmpContent += "\r\n手机号：" + receiveMobile;
                    }
                }
                orderNotifyDetail.setContent(tmpContent);
                orderNotifyDetail.setDestId(destId); //消息接收者
                orderNotifyDetail.setOwnId(destId);//消息持有者
                orderNotifyDetail.setCreateTime(gmtCreate);
                orderNotifyDetail.setType(type);
                orderNotifyDetail.setCategoryType(categoryType);
                orderNotifyDetail.setBizInfo(String.valueOf(orderId));
                orderNotifyDetail.setId(id);
                // The raw JSON is kept as extra in every order branch, so later readers can reach
                // the fields that are not shown in the text.
                orderNotifyDetail.setExtra(content);
                saveAsRead(dbWriter, orderNotifyDetail);
                break;

            case 37: //订单完成通知

                orderNotifyDetail = new NotifyDetail();
                JSONObject jsonObject = JSONObject.parseObject(content);

                // Type 37 reads the code from the orderCode key, whereas the shared branch reads
                // it from code.
                String orderCodeStr = jsonObject.getString("orderCode");
                // Unboxing into long requires orderId here and gmtCreate on the next line. A
                // missing key throws NullPointerException before any row is built.
                long orderIdStr = jsonObject.getLong("orderId");
                String gmtCreateStr = DateUtils.formatDateTime(jsonObject.getLong("gmtCreate")); //完成时间
                String deliveryTypeStr = jsonObject.getString("deliveryType");
                String pickUpTypeStr = jsonObject.getString("pickUpType");
                String pickUpSalesNameStr = "";
                String tmpContentStr;
                // The fifth line, the write-off adviser, is added only when pickUpSalesName is
                // present. Otherwise the four-line layout is used.
                if (jsonObject.containsKey("pickUpSalesName")) {   //核销
                    pickUpSalesNameStr = jsonObject.getString("pickUpSalesName");
                    tmpContentStr = String.format("订单编号：%s\r\n完成时间：%s\r\n商品交付方式：%s\r\n收货方式：%s\r\n核销服务顾问：%s", orderCodeStr, gmtCreateStr, deliveryTypeStr, pickUpTypeStr, pickUpSalesNameStr);

                } else {
                    tmpContentStr = String.format("订单编号：%s\r\n完成时间：%s\r\n商品交付方式：%s\r\n收货方式：%s", orderCodeStr, gmtCreateStr, deliveryTypeStr, pickUpTypeStr);
                }

                orderNotifyDetail.setContent(tmpContentStr);
                orderNotifyDetail.setDestId(destId); //消息接收者
                orderNotifyDetail.setOwnId(destId);//消息持有者
                orderNotifyDetail.setBizInfo(String.valueOf(orderIdStr));
                orderNotifyDetail.setCreateTime(gmtCreate);
                // Category 2 is set as a literal here, so buyWay plays no part for type 37.
                orderNotifyDetail.setCategoryType(2);
                orderNotifyDetail.setType(type);

                orderNotifyDetail.setId(id);
                orderNotifyDetail.setExtra(content);
                saveAsRead(dbWriter, orderNotifyDetail);
                break;
            case 58:
                // Type 58 builds its text from the receiver name, mobile and car-type fields and
                // is stored with category 16. queryAssignNotifies finds these rows by type, not by
                // category.
                JSONObject jo2 = JSONObject.parseObject(content);
                long notifyOrderId = jo2.getLong("orderId");
                String template = "姓名：%s\r\n联系方式：%s\r\n意向车型：%s";
                String contentStr = String.format(template, jo2.getString("receivePersonName"),
                        jo2.getString("receiveMobile"), jo2.getString("carType"));

                orderNotifyDetail = new NotifyDetail();
                orderNotifyDetail.setContent(contentStr);
                orderNotifyDetail.setDestId(destId); //消息接收者
                orderNotifyDetail.setOwnId(destId);//消息持有者
                orderNotifyDetail.setBizInfo(String.valueOf(notifyOrderId));
                orderNotifyDetail.setCreateTime(gmtCreate);
                orderNotifyDetail.setCategoryType(16);
                orderNotifyDetail.setType(type);
                orderNotifyDetail.setId(id);
                orderNotifyDetail.setExtra(content);
                saveAsRead(dbWriter, orderNotifyDetail);
                break;

            case 106:
                JSONObject joVerification = JSONObject.parseObject(content);
                String couponCodeStr = joVerification.getString("couponCode");
                String customerNameStr = joVerification.getString("customerName");
                String payTypeStr = joVerification.getString("payType");
                // The time is read from the chagerOffTime key and rendered by formatChargeOffTime.
                // On the lines below, unboxing orderId into long requires that key to be present.
                String gmtCreateStrValification = DateUtils.formatChargeOffTime(joVerification.getLong("chagerOffTime"));
                String orderCodeStrVerification = joVerification.getString("orderCode");
                long orderIdVerification = joVerification.getLong("orderId");

                String verificationContent = String.format("优惠券号：%s\r\n会员姓名：%s\r\n支付方式：%s\r\n核销时间：%s\r\n订单编号：%s", couponCodeStr, customerNameStr, payTypeStr, gmtCreateStrValification, orderCodeStrVerification);


                orderNotifyDetail = new NotifyDetail();
                orderNotifyDetail.setContent(verificationContent);
                orderNotifyDetail.setDestId(destId); //消息接收者
                orderNotifyDetail.setOwnId(destId);//消息持有者
                orderNotifyDetail.setBizInfo(String.valueOf(orderIdVerification));
                orderNotifyDetail.setCreateTime(gmtCreate);
                orderNotifyDetail.setCategoryType(2);
                orderNotifyDetail.setType(type);
                orderNotifyDetail.setId(id);
                orderNotifyDetail.setExtra(content);
                saveAsRead(dbWriter, orderNotifyDetail);

                break;

            case 107:
                // For type 107 the text opens with a fixed greeting sentence followed by a blank
                // line, made of CRLF plus LF, and then the code and name lines.
                JSONObject evaluationrJO = JSONObject.parseObject(content);
                String evaluationorderCodeStr = evaluationrJO.getString("orderCode");
                String evaCusNameStr = evaluationrJO.getString("customerName");
                long evaluationId = evaluationrJO.getLong("orderId");
                String evaluationContent = String.format("你好，消费者对订单的评价已经完成。\r\n\n订单编号：%s\r\n会员姓名：%s", evaluationorderCodeStr,
                        evaCusNameStr);

                orderNotifyDetail = new NotifyDetail();
                orderNotifyDetail.setContent(evaluationContent);
                orderNotifyDetail.setDestId(destId); //消息接收者
                orderNotifyDetail.setOwnId(destId);//消息持有者
                orderNotifyDetail.setBizInfo(String.valueOf(evaluationId));
                orderNotifyDetail.setCreateTime(gmtCreate);
                orderNotifyDetail.setCategoryType(2);
                orderNotifyDetail.setType(type);
                orderNotifyDetail.setId(id);
                orderNotifyDetail.setExtra(content);
                saveAsRead(dbWriter, orderNotifyDetail);
                break;

            // Type 109 shows only the order code and the close reason. orderId must be present for
            // the unboxing into long.
            case 109:
                JSONObject jsonObject2 = JSONObject.parseObject(content);
                String orderC = jsonObject2.getString("orderCode");
                long orderIcode = jsonObject2.getLong("orderId");
                String closeReason = jsonObject2.getString("closeReason");
                String closeOrderMsg = String.format("订单编号：%s\r\n关闭原因：%s", orderC, closeReason);

                orderNotifyDetail = new NotifyDetail();
                orderNotifyDetail.setContent(closeOrderMsg);
                orderNotifyDetail.setDestId(destId); //消息接收者
                orderNotifyDetail.setOwnId(destId);//消息持有者
                orderNotifyDetail.setBizInfo(String.valueOf(orderIcode));
                orderNotifyDetail.setCreateTime(gmtCreate);
                orderNotifyDetail.setCategoryType(2);
                orderNotifyDetail.setType(type);
                orderNotifyDetail.setId(id);
                orderNotifyDetail.setExtra(content);
                saveAsRead(dbWriter, orderNotifyDetail);
                break;

            default:
                break;
        }

        return orderNotifyDetail;
    }

    /**
     * Builds category-3 rows for promotion creation (36), product shelf changes (7, 8, 39) and
     * coupon receipt (71). Other types return null and store nothing.
     */
    private static NotifyDetail buildPromotionDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail promotionNotifyDetail = null;
        switch (type) {
            case 36:  //活动创建通知

                JSONObject jo = JSONObject.parseObject(content);
                promotionNotifyDetail = new NotifyDetail();
                String title = jo.getString("promotionTile");
                String pType = jo.getString("type");

                String startTime = null;
                String endTime = null;
                // Both times are optional. A missing key leaves the string null instead of
                // formatting a time.
                if (jo.containsKey("startTime")) {
                    startTime = DateUtils.formatDateTime(jo.getLong("startTime"));
                }

                if (jo.containsKey("endTime")) {
                    endTime = DateUtils.formatDateTime(jo.getLong("endTime"));
                }

                String contentStr = "";

                // Only startTime decides the layout. Without it the time line is left out. With a
                // start but no endTime, the range prints the start followed by the text null.
                if (TextUtils.isEmpty(startTime)) {
                    contentStr = String.format("活动标题：%s\r\n活动类型：%s", title, pType);
                } else {
                    contentStr = String.format("活动标题：%s\r\n活动类型：%s\r\n活动时间：%s-%s", title, pType,
                            startTime, endTime);
                }
                promotionNotifyDetail.setContent(contentStr);
                promotionNotifyDetail.setDestId(destId); //消息接收者
                promotionNotifyDetail.setOwnId(destId);//消息持有者
                // extra is a fixed title string. getNotifyTitle returns extra unchanged as the
                // title for type 36.
                promotionNotifyDetail.setExtra("活动创建通知");
                promotionNotifyDetail.setCreateTime(gmtCreate);
                promotionNotifyDetail.setCategoryType(3);
                promotionNotifyDetail.setType(type);
                promotionNotifyDetail.setId(id);
                saveAsRead(dbWriter, promotionNotifyDetail);
                break;

            case 7:   //商品上架
            case 8:   //商品售罄
            case 39:  //商品下架

                JSONObject offJo = JSONObject.parseObject(content);
                String offContent = offJo.getString("msg");

                promotionNotifyDetail = new NotifyDetail();
                // Only type 7 keeps idList as bizInfo. Types 8 and 39 leave bizInfo unset and show
                // the server's msg text as is.
                if (type == 7) {
                    promotionNotifyDetail.setBizInfo(offJo.getString("idList"));
                }
                promotionNotifyDetail.setContent(offContent);
                promotionNotifyDetail.setDestId(destId); //消息接收者
                promotionNotifyDetail.setOwnId(destId);//消息持有者
                promotionNotifyDetail.setCreateTime(gmtCreate);
                promotionNotifyDetail.setType(type);
                // srcId 8 is the same fixed sender id that the service builders set.
                promotionNotifyDetail.setSrcId(8L);
                promotionNotifyDetail.setCategoryType(3);
                long bizInfoLong = 0L;

                if (bizInfoLong != 0L) {
                    promotionNotifyDetail.setBizInfo(String.valueOf(bizInfoLong));
                }
                promotionNotifyDetail.setId(id);
                saveAsRead(dbWriter, promotionNotifyDetail);
                break;

            case 71:   //收到优惠券

                JSONObject couponJo = JSONObject.parseObject(content);
                String couponNameStr = couponJo.getString("couponName");

                BigDecimal couponValueBigDecimal = couponJo.getBigDecimal("couponValue"); //优惠券面值
                BigDecimal orderLimitValueBigDecimal = couponJo.getBigDecimal("orderLimitValue"); //使用金额限制

                String startTimeCoupon = DateUtils.formatCouponDate(couponJo.getLong("startTime"));
                String endTimeCoupon = DateUtils.formatCouponDate(couponJo.getLong("endTime"));
                // %1s and %2s are minimum widths of 1 and 2 characters, not argument indexes. The
                // two dates are still taken in order, and since they are longer than the widths
                // they print unpadded as start - end.
                String validityPeriodStr = String.format("%1s - %2s", startTimeCoupon, endTimeCoupon);
                // getInteger returns a boxed Integer, and unboxing it into int requires
                // grantAmount to be present. Both amounts go through CommonUtils.formatBigDecimal
                // before formatting.
                int grantAmountInt = couponJo.getInteger("grantAmount"); //数量

                String couponContent = String.format(Locale.getDefault(), "优惠券名称：%s\r\n张数：%d\r\n优惠券面值：%s\r\n使用金额限制：%s\r\n有效期：%s",
                        couponNameStr, grantAmountInt, CommonUtils.formatBigDecimal(couponValueBigDecimal),
                        CommonUtils.formatBigDecimal(orderLimitValueBigDecimal), validityPeriodStr);

                promotionNotifyDetail = new NotifyDetail();
                promotionNotifyDetail.setContent(couponContent);
                promotionNotifyDetail.setDestId(destId);        //消息接收者
                promotionNotifyDetail.setOwnId(destId);         //消息持有者
                // bizInfo keeps the full coupon JSON, so every coupon field stays available from
                // the stored row.
                promotionNotifyDetail.setBizInfo(content);
                promotionNotifyDetail.setCreateTime(gmtCreate);
                promotionNotifyDetail.setCategoryType(3);
                promotionNotifyDetail.setType(type);
                promotionNotifyDetail.setId(id);
                saveAsRead(dbWriter, promotionNotifyDetail);
                break;

            default:
                break;
        }
        return promotionNotifyDetail;
    }

    /**
     * Builds the type-19 rating row with category 4. Any other type returns null and stores
     * nothing.
     */
    private static NotifyDetail buildRatingDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail ratingNotifyDetail = null;
        switch (type) {
            case 19:  //客户订单评价

                JSONObject ratingJsonObject = JSONObject.parseObject(content);
                String customerName = ratingJsonObject.getString("customerName");
                Long customerId = ratingJsonObject.getLong("customerId");
                String gmtCreateRating = DateUtils.formatDateTime(ratingJsonObject.getLong("gmtCreate"));
                String tagListJson = ratingJsonObject.getString("tagListJson");

                int listSize = 0;
                // A tag list of length 2 or less, such as "[]", counts as zero without being
                // parsed. Otherwise the count is the size of the parsed array. Example: a list
                // with two objects gives 2 impressions.
                if (!TextUtils.isEmpty(tagListJson) && tagListJson.length() > 2) {
                    JSONArray array = JSONArray.parseArray(tagListJson);
                    if (array != null) {
                        listSize = array.size();
                    }
                }

                // getIntValue returns 0 when stars is missing, so the text then reports zero gems.
                int stars = ratingJsonObject.getIntValue("stars"); //星
                long orderId = ratingJsonObject.getLongValue("orderId");

                String ratingContentStr = String.format(Locale.getDefault(), "客户%s 在 %s 给你进行了一次评价，您收到 %d 颗宝石和 %d 个印象", customerName, gmtCreateRating, stars, listSize);

                ratingNotifyDetail = new NotifyDetail();
                ratingNotifyDetail.setContent(ratingContentStr);

                ratingNotifyDetail.setDestId(destId); //消息接收者
                ratingNotifyDetail.setOwnId(destId);//消息持有者
                ratingNotifyDetail.setCreateTime(gmtCreate);
                ratingNotifyDetail.setType(type);
                ratingNotifyDetail.setCategoryType(4);
                ratingNotifyDetail.setBizInfo(String.valueOf(orderId));

                ratingNotifyDetail.setSrcId(customerId);
                // srcImage holds the customer name string and srcId holds the customer id. bizInfo
                // above holds the order id, which is 0 when missing.
                ratingNotifyDetail.setSrcImage(customerName);
                ratingNotifyDetail.setId(id);
                saveAsRead(dbWriter, ratingNotifyDetail);
                break;

            default:
                break;
        }

        return ratingNotifyDetail;
    }

    /**
     * Builds category-5 appointment rows. Types 22, 23 and 28 to 32 share one branch that keeps
     * the raw JSON as bizInfo and appointmentId as extra. Type 110 has its own branch. Any other
     * type returns null.
     */
    private static NotifyDetail buildAppointmentDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail appointmentNotifyDetail;
        String tmpContent = "";

        switch (type) {
            case 22:    //预约发起通知
            case 23:    //客户取消预约
            case 28:    //预约关闭(商家未响应)
            case 29:    //预约关闭(客户未到店)
            case 30:    //客户到店提醒
            case 31:    //完成预约服务填写
            case 32:    //客户发起的预约申请已自动关闭(原因是商家未及时进行确认。)
                JSONObject jsonObject = JSONObject.parseObject(content);
                if (type == 22) {         //预约发起通知
                    String customerName = jsonObject.getString("customerName");
                    String customerPhone = jsonObject.getString("customerPhone");
                    // Type 22 shows the push time gmtCreate as the time the appointment was made,
                    // and arriveTime from the JSON as the visit time.
                    String gmtCreateStr = DateUtils.formatDateTime(gmtCreate);
                    Long gmtAppointStartTime = jsonObject.getLong("arriveTime");
                    String gmtAppointStartTimeStr = DateUtils.formatDateTime(gmtAppointStartTime);
                    tmpContent = String.format(Locale.getDefault(), "预约人姓名：%s\r\n" +
                            "预约发起时间：%s\r\n" +
                            "预约到店时间：%s\r\n" +
                            "手机号：%s", customerName, gmtCreateStr, gmtAppointStartTimeStr, customerPhone);

                } else if (type == 23) {    //客户取消预约
                    String customerName = jsonObject.getString("customerName");
                    Long gmtAppointStartTime = jsonObject.getLong("arriveTime");
                    String cancelReason = jsonObject.getString("cancelReason");
                    tmpContent = String.format(Locale.getDefault(), "客户 %s 取消了 %s 到店的预约申请，取消原因是 %s", customerName, DateUtils.formatDateTime(gmtAppointStartTime), cancelReason);

                } else if (type == 28) {    //商家未响应
                    String customerName = jsonObject.getString("customerName");
                    Long gmtAppointStartTime = jsonObject.getLong("arriveTime");
                    tmpContent = String.format(Locale.getDefault(), "客户 %s 向你发起的 %s 到店预约申请已被系统自动关闭，原因是你未在24小时内及时进行确认。", customerName, DateUtils.formatDateTime(gmtAppointStartTime));

                } else if (type == 29) {    //客户未到店
                    tmpContent = String.format(Locale.getDefault(), "预约号为 %s 的预约已被系统自动关闭，原因是客户未到店。", jsonObject.getString("appointmentCode"));

                } else if (type == 30) {   //距离客户到店还有2个小时

                    // The two hours is a fixed literal, not computed from arriveTime or the
                    // current time.
                    String leftTime = "2";
                    String appointmentCode = jsonObject.getString("appointmentCode");
                    String operateCustomerName = jsonObject.getString("operateCustomerName");
                    String bookingCustomerName = jsonObject.getString("customerName");
                    String phone = jsonObject.getString("customerPhone");
                    tmpContent = String.format(Locale.getDefault(), "距离预约号为 %s 的客户 %s 到店还有%s个小时，预约人姓名 %s 手机号为 %s，快和Ta联系一下吧！", appointmentCode, operateCustomerName, leftTime, bookingCustomerName, phone);

                } else if (type == 31) {
                    String appointmentCode = jsonObject.getString("appointmentCode");
                    String customerName = jsonObject.getString("customerName");
                    tmpContent = String.format(Locale.getDefault(), "预约号为 %s 的客户 %s 到店已经过去2个小时了，你的服务完成了么？客户体验如何？快去填写预约服务说明吧！", appointmentCode, customerName);
                } else if (type == 32) {
                    String customerName = jsonObject.getString("customerName");
                    Long gmtAppointStartTime = jsonObject.getLong("arriveTime");
                    tmpContent = String.format(Locale.getDefault(), "客户 %s 向你发起的 %s 到店预约申请已被系统自动关闭，原因是你未及时进行确认。", customerName, DateUtils.formatDateTime(gmtAppointStartTime));
                }


                appointmentNotifyDetail = new NotifyDetail();
                appointmentNotifyDetail.setContent(tmpContent);
                appointmentNotifyDetail.setDestId(destId);
                appointmentNotifyDetail.setOwnId(destId);
                appointmentNotifyDetail.setCreateTime(gmtCreate);
                appointmentNotifyDetail.setType(type);
                appointmentNotifyDetail.setCategoryType(5);
                // extra holds appointmentId as a string, or null when the key is missing, because
                // getString returns null for an absent key.
                appointmentNotifyDetail.setExtra(jsonObject.getString("appointmentId"));
                appointmentNotifyDetail.setBizInfo(content);
                appointmentNotifyDetail.setId(id);
                saveAsRead(dbWriter, appointmentNotifyDetail);
                break;

            case 110:
                JSONObject aJo = JSONObject.parseObject(content);
                String customerNameStr = aJo.getString("customerName");
                String closeTypeStr = aJo.getString("closeType");
                String cancelReasonStr = aJo.getString("cancelReason");
                String closeTime = DateUtils.formatDateTime(aJo.getLong("closeTime"));
                // Unboxing appointmentId into long requires the key to be present. The id is then
                // stored both as extra and as bizInfo.
                long appointmentIdLong = aJo.getLong("appointmentId");


                String customerContent = String.format("预约人姓名：%s\r\n关闭方式：%s\r\n关闭原因：%s\r\n关闭时间：%s", customerNameStr, closeTypeStr, cancelReasonStr, closeTime);
                appointmentNotifyDetail = new NotifyDetail();
                appointmentNotifyDetail.setContent(customerContent);
                appointmentNotifyDetail.setDestId(destId); //消息接收者
                appointmentNotifyDetail.setOwnId(destId);//消息持有者
                appointmentNotifyDetail.setExtra(String.valueOf(appointmentIdLong));
                appointmentNotifyDetail.setBizInfo(String.valueOf(appointmentIdLong));
                appointmentNotifyDetail.setCreateTime(gmtCreate);
                appointmentNotifyDetail.setCategoryType(5);

                appointmentNotifyDetail.setType(type);
                appointmentNotifyDetail.setId(id);
                saveAsRead(dbWriter, appointmentNotifyDetail);
                break;

            default:
                appointmentNotifyDetail = null;
                break;
        }

        return appointmentNotifyDetail;
    }

    /**
     * Builds category-6 service rows: permission change (20, 21), pushed text (26), level up (27),
     * PK start or accept (38), PK end (40) and withdrawal (49). Each case parses the content and
     * fills its own fields. Any other type returns null.
     */
    private static NotifyDetail buildServiceDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail serviceNotifyDetail;

        switch (type) {
            // Type 20 falls through to 21. The text is fixed, and nothing from the parsed JSON
            // goes into the row.
            case 20: //操作权限变更通知

            case 21:
                JSONObject powerJO = JSON.parseObject(content);
                serviceNotifyDetail = new NotifyDetail();

                String tmpContent = "你的操作权限已变更";
                serviceNotifyDetail.setContent(tmpContent);
                serviceNotifyDetail.setDestId(destId); //消息接收者
                serviceNotifyDetail.setOwnId(destId); //消息持有者
                serviceNotifyDetail.setCreateTime(gmtCreate);
                serviceNotifyDetail.setType(type);
                serviceNotifyDetail.setCategoryType(6);
                // isShowDetail is set to 1, as in the unbind branch of buildBindDetail. srcId 8 is
                // the fixed sender used across these rows.
                serviceNotifyDetail.setIsShowDetail(1);
                serviceNotifyDetail.setSrcId(8L);//发送者
                serviceNotifyDetail.setId(id);
                saveAsRead(dbWriter, serviceNotifyDetail);
                break;

            case 27:  //等级提升通知
                JSONObject levelJo = JSON.parseObject(content);
                serviceNotifyDetail = new NotifyDetail();
                Integer levelStarsTotal = levelJo.getInteger("starsTotal");
                // newLevel is unboxed into int, so it must be present. starsTotal stays boxed, and
                // Formatter prints a null argument to %d as null.
                int newLevel = levelJo.getInteger("newLevel");
                String levelContent = String.format(Locale.getDefault(), "恭喜你累积获得了 %d 颗宝石，成为了 %s 级别顾问", levelStarsTotal, CommonUtils.getGemName(newLevel));
                serviceNotifyDetail.setContent(levelContent);
                serviceNotifyDetail.setDestId(destId); //消息接收者
                serviceNotifyDetail.setOwnId(destId);//消息持有者
                serviceNotifyDetail.setCreateTime(gmtCreate);
                serviceNotifyDetail.setType(type);
                serviceNotifyDetail.setCategoryType(6);
                serviceNotifyDetail.setSrcId(8L);//发送者
                serviceNotifyDetail.setId(id);
                saveAsRead(dbWriter, serviceNotifyDetail);
                break;

            case 26: //推送消息通知
                serviceNotifyDetail = new NotifyDetail();
                JSONObject pushJO = JSON.parseObject(content);
                String pushContent = "";
                // Text is produced only when the payload's type is 7 and it carries content.
                // Anything else stores an empty content and leaves extra unset.
                if (pushJO != null && !pushJO.isEmpty() && pushJO.containsKey("type")) {
                    Integer notifyType = pushJO.getInteger("type");
                    if (notifyType != null && notifyType == 7 && pushJO.containsKey("content")) {
                        JSONObject normalPush = JSONObject.parseObject(pushJO.getString("content"));
                        if (normalPush != null) {
                            // String.valueOf turns a missing Title into the text "null".
                            // getNotifyTitle returns this extra as the title for type 26.
                            serviceNotifyDetail.setExtra(String.valueOf(normalPush.getString("Title")));
                            pushContent = normalPush.getString("Content");

                            // Text longer than 100 characters is cut to its first 100. Example: a
                            // 130-character body keeps characters 0 to 99. Null and short bodies
                            // pass unchanged.
                            if (!TextUtils.isEmpty(pushContent) && pushContent.length() > 100) {
                                pushContent = pushContent.substring(0, 100);
                            }
                        }
                    }
                }

                serviceNotifyDetail.setContent(pushContent);
                serviceNotifyDetail.setDestId(destId); //消息接收者
                serviceNotifyDetail.setOwnId(destId);//消息持有者
                serviceNotifyDetail.setCreateTime(gmtCreate);
                serviceNotifyDetail.setType(type);
                serviceNotifyDetail.setCategoryType(6);

                serviceNotifyDetail.setBizInfo(content);
                serviceNotifyDetail.setSrcId(8L);  //发送者
                serviceNotifyDetail.setId(id);
                saveAsRead(dbWriter, serviceNotifyDetail);
                break;

            case 38: //pk发起/接受通知
                JSONObject suitJO = JSONObject.parseObject(content);
                // content must be a nested JSON object. Its Content field is shown as the text,
                // and the whole nested object is serialised again into bizInfo.
                JSONObject contentJO = suitJO.getJSONObject("content");
                String suitContent = contentJO.getString("Content");
                // -1 marks a missing Type. getNotifyTitle checks only the last character of extra,
                // so "-1" and "1" both give the PK-started title, and "2" gives the accepted one.
                int typeInPK = -1;
                if (contentJO.containsKey("Type")) {
                    typeInPK = contentJO.getIntValue("Type");
                }
                serviceNotifyDetail = new NotifyDetail();
                serviceNotifyDetail.setContent(suitContent);
                serviceNotifyDetail.setDestId(destId); //消息接收者
                serviceNotifyDetail.setOwnId(destId);//消息持有者
                serviceNotifyDetail.setExtra(String.valueOf(typeInPK));
                serviceNotifyDetail.setBizInfo(contentJO.toJSONString());
                serviceNotifyDetail.setCreateTime(gmtCreate);
                serviceNotifyDetail.setCategoryType(6);
                serviceNotifyDetail.setType(type);
                serviceNotifyDetail.setId(id);
                saveAsRead(dbWriter, serviceNotifyDetail);
                break;

            case 40: //pk结束通知
                JSONObject endSuitJO = JSONObject.parseObject(content);
                String endSuitContent = endSuitJO.getString("content");
                serviceNotifyDetail = new NotifyDetail();
                serviceNotifyDetail.setContent(endSuitContent);
                serviceNotifyDetail.setDestId(destId); //消息接收者
                serviceNotifyDetail.setOwnId(destId);//消息持有者

                // The PK end title is kept in extra. getNotifyTitle uses it and falls back to a
                // fixed text when it is empty.
                serviceNotifyDetail.setExtra(endSuitJO.getString("title"));
                serviceNotifyDetail.setBizInfo(content);
                serviceNotifyDetail.setCreateTime(gmtCreate);
                serviceNotifyDetail.setCategoryType(6);
                serviceNotifyDetail.setType(type);
                serviceNotifyDetail.setId(id);
                saveAsRead(dbWriter, serviceNotifyDetail);
                break;

            case 49:   //发起提现通知
                JSONObject withdrawJo = JSONObject.parseObject(content);
                String withdrawContent = withdrawJo.getString("content");

                serviceNotifyDetail = new NotifyDetail();
                serviceNotifyDetail.setContent(withdrawContent);
                serviceNotifyDetail.setDestId(destId); //消息接收者
                serviceNotifyDetail.setOwnId(destId);//消息持有者

                // bizInfo is the parsed JSON serialised again, not the original content string.
                serviceNotifyDetail.setBizInfo(withdrawJo.toJSONString());
                serviceNotifyDetail.setCreateTime(gmtCreate);
                serviceNotifyDetail.setCategoryType(6);
                serviceNotifyDetail.setType(type);
                serviceNotifyDetail.setId(id);
                saveAsRead(dbWriter, serviceNotifyDetail);
                break;

            default:
                serviceNotifyDetail = null;
                break;
        }

        return serviceNotifyDetail;
    }

    /**
     * Builds the type-14 photo-share row with category 7. The JSON maps directly onto
     * DesignOperation, whose commentType decides the wording.
     */
    private static NotifyDetail buildShareDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail shareNotifyDetail = null;
        String tmpcontent = "";

        switch (type) {
            case 14:
                DesignOperation designOperation = JSONObject.parseObject(content, DesignOperation.class);
                // commentType is tested with contains in the order 1, 2, 3, so a value such as
                // "12" counts as a like. If none of them match, the text stays empty.
                // getNotifyTitle tests the stored extra in the same order.
                if (designOperation.getCommentType().contains("1")) {
                    tmpcontent = String.format(Locale.getDefault(), "%s 在 %s %s了你的晒图", designOperation.getCommentName(),
                            DateUtils.formatDateTime(designOperation.getCommentGmtCreate()), "赞");
                } else if (designOperation.getCommentType().contains("2")) {
                    tmpcontent = String.format(Locale.getDefault(), "%s 在 %s %s了你的晒图", designOperation.getCommentName(),
                            DateUtils.formatDateTime(designOperation.getCommentGmtCreate()), "评论");
                } else if (designOperation.getCommentType().contains("3")) {
                    tmpcontent = String.format(Locale.getDefault(), "%s 在 %s 回复了你的晒图评论", designOperation.getCommentName(),
                            DateUtils.formatDateTime(designOperation.getCommentGmtCreate()));
                }


                shareNotifyDetail = new NotifyDetail();
                shareNotifyDetail.setContent(tmpcontent);
                shareNotifyDetail.setDestId(destId); //消息接收者
                shareNotifyDetail.setOwnId(destId);//消息持有者
                shareNotifyDetail.setCreateTime(gmtCreate);
                shareNotifyDetail.setType(type);
                shareNotifyDetail.setExtra(designOperation.getCommentType());
                shareNotifyDetail.setCategoryType(7);
                // bizInfo holds the shared photo's id as text.
                shareNotifyDetail.setBizInfo(String.valueOf(designOperation.getSharePhotoId()));
                shareNotifyDetail.setId(id);
                saveAsRead(dbWriter, shareNotifyDetail);
                break;
            default:
                break;
        }

        return shareNotifyDetail;
    }

    /**
     * Builds category-8 after-sales rows for types 41 to 48. All eight read the same fields first,
     * then an inner switch picks the sentence. bizInfo holds the after-sales order id.
     */
    private static NotifyDetail buildAfterSalesDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail notifyDetail = null;
        switch (type) {
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
                JSONObject json = JSONObject.parseObject(content);
                String orderCode = json.getString("orderCode");
                String productName = json.getString("productName");
                // refundValue must be present, or setScale throws on null. It is rounded to two
                // places half up: 12.345 becomes 12.35 and 5 becomes 5.00, and it prints that way
                // through %s.
                BigDecimal refundBigDecimal = json.getBigDecimal("refundValue").setScale(2, BigDecimal.ROUND_HALF_UP);

                String remark = json.getString("remark");
                String personName = json.getString("personName");
                Long orderServiceId = json.getLong("orderServiceId");

                String outterContent = "";
                // The inner cases repeat the outer labels one for one. A type added to the outer
                // list without a case here would reach the inner default and keep an empty text.
                switch (type) {
                    case 41:    //客户发起售后申请
                        outterContent = String.format("订单号%s的客户对商品%s发起退款申请，申请退款金额%s元。", orderCode, productName, refundBigDecimal);
                        break;
                    case 42:    //商家同意售后申请
                        outterContent = String.format("订单号%s的客户对商品%s的退款申请由%s同意，需客户根据售后单提示，寄回退货商品并因此让寄回的快递单号。", orderCode, productName, personName);
                        break;
                    case 43:    //售后申请被拒绝
                        outterContent = String.format("订单号%s的客户对商品%s的退款申请由%s拒绝，拒绝原因为%s。", orderCode, productName, personName, remark);
                        break;
                    case 44:    //客户寄回退货商品
                        outterContent = String.format("订单号%s的客户对商品%s的退款申请，客户已寄回退货商品并提交退货快递信息。", orderCode, productName);
                        break;
                    case 45:    //商家驳回至客户
                        outterContent = String.format("订单号%s的客户对商品%s的退款申请由%s驳回，驳回原因为未收到退回的商品，客户可根据售后单提示，重新寄回退货商品并重新填写寄回的快递单号。", orderCode, productName, personName);
                        break;
                    case 46:    //商家退款至客户
                        outterContent = String.format("订单号%s的客户对商品%s发起的退款申请已成功退款，退款约在1~3个工作日退到客户支付账户。", orderCode, productName);
                        break;
                    case 47:    //客户主动关闭
                        outterContent = String.format("订单号%s的客户对商品%s发起的退款申请，已被客户主动关闭。", orderCode, productName);
                        break;
                    case 48:    // 客户10天内未补充售后信息
                        outterContent = String.format("订单号%s的客户对商品%s的退款申请，由于客户未在10天内未补充售后信息，自动关闭。", orderCode, productName);
                        break;
                    default:
                        break;
                }

                notifyDetail = new NotifyDetail();
                notifyDetail.setContent(outterContent);
                notifyDetail.setDestId(destId);
                notifyDetail.setOwnId(destId);
                notifyDetail.setBizInfo(String.valueOf(orderServiceId));
                notifyDetail.setCreateTime(gmtCreate);
                notifyDetail.setCategoryType(8);
                notifyDetail.setType(type);

                notifyDetail.setId(id);
                saveAsRead(dbWriter, notifyDetail);
                break;
            default:
                break;
        }

        return notifyDetail;
    }

    /**
     * Builds category-9 task rows. Types 100 to 104 share one branch that keeps the raw JSON as
     * extra and salesTaskId as bizInfo. Type 105 shows progress. After the switch, a per-user
     * preference flag is written on every call.
     */
    private static NotifyDetail buildTaskDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail taskNotifyDetail = null;

        switch (type) {
            case 100://新建任务推送
            case 101://任务修改推送
            case 102: //任务删除推送
            case 103: //服务顾问完成任务
            case 104: //任务超时
                JSONObject jo = JSONObject.parseObject(content);
                // salesTaskId is unboxed into long, so it must be present for all five types in
                // this branch.
                long taskId = jo.getLong("salesTaskId");
                String outterContent = "";

                // Type 103 has no inner case, so its stored content is the empty string set just
                // above.
                switch (type) {
                    case 100:
                        String title = jo.getString("title");
                        String taskContent = jo.getString("content");
                        long deadLine = jo.getLong("deadLine");

                        // deadLine is in epoch milliseconds. A new SimpleDateFormat formats it
                        // with the device's default time zone and locale in the yyyy-MM-dd
                        // HH:mm:ss pattern.
                        outterContent = String.format("任务标题：%s\r\n" +
                                "任务内容：%s\r\n" +
                                "截止时间：%s\r\n\n" +
                                "快去处理吧~", title, taskContent,
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(deadLine));
                        break;
                    case 101:
                        String newTitle = jo.getString("title");
                        String newunhandleContent = jo.getString("content");
                        String createPerson = jo.getString("assignName");
                        long newDeadLine = jo.getLong("deadLine");

                        // The updated title appears twice: once in the heading sentence and again
                        // on the 任务标题 line.
                        outterContent = String.format("标题为%s的任务内容更新了\r\n\n" +
                                "任务标题：%s\r\n" +
                                "创 建 人：%s\r\n" +
                                "任务内容：%s\r\n" +
                                "截止时间：%s", newTitle, newTitle, createPerson, newunhandleContent,
                                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(newDeadLine));
                        break;

                    case 102:
                        String handledTitle = jo.getString("title");
                        outterContent = String.format("以下任务已被删除，请留意\r\n\n" +
                                "任务标题：%s", handledTitle);
                        break;

                    case 104:
                        String deadTitle = jo.getString("title");
                        outterContent = String.format("%s任务超时", deadTitle);
                        break;
                    default:
                        break;
                }

                taskNotifyDetail = new NotifyDetail();
                taskNotifyDetail.setContent(outterContent);
                taskNotifyDetail.setDestId(destId); //消息接收者
                taskNotifyDetail.setOwnId(destId);//消息持有者
                taskNotifyDetail.setCreateTime(gmtCreate);
                taskNotifyDetail.setType(type);
                taskNotifyDetail.setCategoryType(9);
                taskNotifyDetail.setExtra(content);
                taskNotifyDetail.setBizInfo(String.valueOf(taskId));
                taskNotifyDetail.setId(id);
                saveAsRead(dbWriter, taskNotifyDetail);
                break;

            case 105:   //任务完成百分比
                JSONObject percentJSON = JSONObject.parseObject(content);
                String taskTitle = percentJSON.getString("title");
                int numDone = percentJSON.getInteger("numDone");
                int total = percentJSON.getInteger("total");
                // Example: numDone 3 and total 5 give 完成度：3/5. Both values are unboxed into int,
                // so missing keys throw.
                String percentOuterContent = String.format(Locale.getDefault(), "任务标题：%s\r\n完成度：%d/%d", taskTitle, numDone, total);

                taskNotifyDetail = new NotifyDetail();
                taskNotifyDetail.setContent(percentOuterContent);
                taskNotifyDetail.setDestId(destId); //消息接收者
                taskNotifyDetail.setOwnId(destId);//消息持有者
                // bizInfo holds the task id read from the id key. String.valueOf stores "null" if
                // the key is missing.
                taskNotifyDetail.setBizInfo(String.valueOf(percentJSON.getLong("id")));
                taskNotifyDetail.setCreateTime(gmtCreate);
                taskNotifyDetail.setCategoryType(9);
                taskNotifyDetail.setType(type);
                taskNotifyDetail.setId(id);
                saveAsRead(dbWriter, taskNotifyDetail);
                break;

            default:
                break;
        }
        // This runs after the switch, so it fires even when no row is built. The new_task_index
        // key is stored per destId.
        PreferenceUtils.putUserBoolean(context, "new_task_index", destId, true);

        return taskNotifyDetail;
    }

    /**
     * Builds category-10 customer-action rows. bizInfo holds an id that varies by type: the
     * confirm action id for 60, the order action id for 63, and the order id for 61, 64, 65, 70
     * and 72. Any other type returns null.
     */
    private static NotifyDetail buildCustomerActionDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail customerActionDetail = null;
        String tempContent;

        switch (type) {
            case 60: //待确认订单通知
                JSONObject json1 = JSONObject.parseObject(content);
                // The vo value is taken as text and parsed again into the value class, so it must
                // hold a JSON object.
                String customerActionVoStr = json1.getString("vo");
                CustomerOrderConfirmActionVo customerOrderConfirmActionVo = JSONObject.parseObject(customerActionVoStr,
                        CustomerOrderConfirmActionVo.class);

                String payment1 = CommonUtils.formatBigDecimal(customerOrderConfirmActionVo.getPayment());
                tempContent = String.format("你有一个新的待确认订单，请在3小时内确认，及时确认才能拿到业绩提成哦~\r\n\n" +
                                "订单编号：%s\r\n" +
                                "订单金额：%s\r\n" +
                                "客户姓名：%s", customerOrderConfirmActionVo.getOrderCode(),
                        payment1, customerOrderConfirmActionVo.getCustomerName());

                customerActionDetail = new NotifyDetail();
                customerActionDetail.setContent(tempContent);
                customerActionDetail.setDestId(destId); //消息接收者
                customerActionDetail.setOwnId(destId);//消息持有者
                customerActionDetail.setCreateTime(gmtCreate);
                customerActionDetail.setType(type);
                customerActionDetail.setCategoryType(10);
                customerActionDetail.setBizInfo(String.valueOf(customerOrderConfirmActionVo.getId()));

                customerActionDetail.setId(id);
                saveAsRead(dbWriter, customerActionDetail);
                break;

            case 61:  //抢单通知
                JSONObject json = JSONObject.parseObject(content);
                String customerActionVoStr1 = json.getString("vo");
                CustomerOrderActionVo customerOrderActionVo = JSONObject.parseObject(customerActionVoStr1, CustomerOrderActionVo.class);

                String payment = CommonUtils.formatBigDecimal(customerOrderActionVo.getPayment());
                // The reward is supplier plus platform, for example 3.50 + 1.50 = 5.00, and is
                // then formatted. Both must be non-null, because add is called on the first with
                // the second as argument.
                String reward = CommonUtils.formatBigDecimal(customerOrderActionVo.getRewardSupplier().add(customerOrderActionVo.getRewardPlatform()));
                tempContent = String.format(
                        "小手一抖，奖金拿走，赶快来抢单吧~\r\n\n" +
                                "订单编号：%s\r\n" +
                                "订单金额：%s\r\n" +
                                "抢单奖励：%s\r\n\n" +
                                "点击去抢单吧~", customerOrderActionVo.getOrderCode(), payment, reward);

                customerActionDetail = new NotifyDetail();
                customerActionDetail.setContent(tempContent);
                customerActionDetail.setDestId(destId); //消息接收者
                customerActionDetail.setOwnId(destId);//消息持有者
                customerActionDetail.setCreateTime(gmtCreate);
                customerActionDetail.setType(type);
                customerActionDetail.setCategoryType(10);
                // For type 61, extra keeps the action id while bizInfo keeps the order id.
                customerActionDetail.setExtra(String.valueOf(customerOrderActionVo.getId()));

                customerActionDetail.setBizInfo(String.valueOf(customerOrderActionVo.getOrderId()));

                customerActionDetail.setId(id);
                saveAsRead(dbWriter, customerActionDetail);
                break;

            case 63:  //订单无人抢单，需指派
                JSONObject assignJO = JSONObject.parseObject(content);
                String orderCode = assignJO.getString("orderCode");
                BigDecimal payBigDecimal = assignJO.getBigDecimal("payment");
                // getLongValue returns 0 when orderActionId is missing, so bizInfo would then read
                // "0".
                long orderActionId = assignJO.getLongValue("orderActionId");
                String outterContent = String.format("订单无人抢单，请在24小时内指定一名服务顾问！\r\n\n" +
                        "订单编号：%s\r\n" +
                        "订单金额：%s", orderCode, CommonUtils.formatBigDecimal(payBigDecimal));

                customerActionDetail = new NotifyDetail();
                customerActionDetail.setContent(outterContent);
                customerActionDetail.setDestId(destId); //消息接收者
                customerActionDetail.setOwnId(destId);//消息持有者
                customerActionDetail.setCreateTime(gmtCreate);
                customerActionDetail.setType(type);
                customerActionDetail.setCategoryType(10);
                customerActionDetail.setBizInfo(String.valueOf(orderActionId));
                customerActionDetail.setId(id);
                saveAsRead(dbWriter, customerActionDetail);
                break;

            case 64:  //订单指派通知
                JSONObject assignOrderJO = JSONObject.parseObject(content);
                long orderActionId2 = assignOrderJO.getLongValue("orderActionId");
                String name = assignOrderJO.getString("name");
                String orderCode2 = assignOrderJO.getString("orderCode");
                BigDecimal payment2 = assignOrderJO.getBigDecimal("payment");
                long orderId2 = assignOrderJO.getLong("orderId");
                // Unlike the other cases, payment is passed raw, so %s prints BigDecimal.toString,
                // for example 12.5 instead of the amount formatted by CommonUtils.
                String outterContent2 = String.format("订单编号：%s\r\n" +
                        "订单金额：%s\r\n" +
                        "指  派  者：%s\r\n\n" +
                        "快去联系消费者吧~", orderCode2, payment2, name);

                customerActionDetail = new NotifyDetail();
                customerActionDetail.setContent(outterContent2);
                customerActionDetail.setDestId(destId); //消息接收者
                customerActionDetail.setOwnId(destId);//消息持有者
                customerActionDetail.setCreateTime(gmtCreate);
                customerActionDetail.setType(type);
                customerActionDetail.setCategoryType(10);
                customerActionDetail.setBizInfo(String.valueOf(orderId2));
                customerActionDetail.setId(id);
                saveAsRead(dbWriter, customerActionDetail);
                break;

            case 65:    //分享服务顾问未及时确认订单
                JSONObject CBJo = JSONObject.parseObject(content);
                long orderActionId1 = CBJo.getLongValue("orderActionId");
                String name1 = CBJo.getString("name");
                String orderCode1 = CBJo.getString("orderCode");
                long orderId1 = CBJo.getLongValue("orderId");
                BigDecimal cbPayment = CBJo.getBigDecimal("payment");
                String cbVoContent = String.format("订单编号：%s\r\n" +
                        "订单金额：%s\r\n" +
                        "导        购：%s\r\n\n" +
                        "本单不会进入抢单，快通知他去确认订单哦～", orderCode1, CommonUtils.formatBigDecimal(cbPayment), name1);

                customerActionDetail = new NotifyDetail();
                customerActionDetail.setContent(cbVoContent);
                customerActionDetail.setDestId(destId); //消息接收者
                customerActionDetail.setOwnId(destId);//消息持有者
                customerActionDetail.setCreateTime(gmtCreate);
                customerActionDetail.setType(type);
                customerActionDetail.setCategoryType(10);
                customerActionDetail.setBizInfo(String.valueOf(orderId1));
                customerActionDetail.setId(id);
                saveAsRead(dbWriter, customerActionDetail);
                break;

            case 70:    //订单未及时确认，进入抢单

            // Type 70 falls through to 72. Both read orderId from the nested vo object, which must
            // exist, and only the sentence differs.
            case 72:
                JSONObject json85 = JSONObject.parseObject(content);
                String orderCode85 = json85.getString("orderCode");
                JSONObject voJO = json85.getJSONObject("vo");
                long orderId85 = voJO.getLong("orderId");
                String outterContent85 = "";

                if (type == 70) {
                    outterContent85 = String.format("由于你未能及时确认，订单编号为 %s 的订单进入抢单。", orderCode85);
                } else {
                    outterContent85 = String.format("由于你未能及时确认，订单编号为 %s 的订单业绩尚未归属于你，请尽快确认订单。", orderCode85);
                }

                customerActionDetail = new NotifyDetail();
                customerActionDetail.setContent(outterContent85);
                customerActionDetail.setDestId(destId); //消息接收者
                customerActionDetail.setOwnId(destId);//消息持有者
                customerActionDetail.setCreateTime(gmtCreate);
                customerActionDetail.setType(type);
                customerActionDetail.setCategoryType(10);
                customerActionDetail.setBizInfo(String.valueOf(orderId85));
                customerActionDetail.setId(id);
                saveAsRead(dbWriter, customerActionDetail);
                break;

            default:
                break;
        }

        return customerActionDetail;
    }

    /**
     * Builds the type-69 sign-in statistics row with category 11. Any other type returns null and
     * stores nothing.
     */
    private static NotifyDetail buildSignDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail signDetail = null;

        switch (type) {
            case 69: //签到统计通知
                JSONObject jsonObject1 = JSONObject.parseObject(content);
                Long countSignSales = jsonObject1.getLong("countSignSales");
                Long countSales = jsonObject1.getLong("countSales");
                Long signDate = jsonObject1.getLong("signDate");
                String parttern = "yyyy-MM-dd HH:mm:ss";
                SimpleDateFormat dateFormat = new SimpleDateFormat(parttern);
                // signDate is in epoch milliseconds, formatted in the device's default time zone.
                // A missing key passes null to format, which throws IllegalArgumentException.
                String time = dateFormat.format(signDate);
                // The content parameter is reassigned to the formatted text, so this row keeps no
                // raw JSON, and bizInfo is set to an empty string. The caller's own content
                // variable does not change. Example: 8 of 10 signed gives 完成度：8/10.
                content = String.format(Locale.getDefault(), "日期：%s \r\n完成度：%d/%d", time, countSignSales, countSales);

                signDetail = new NotifyDetail();
                signDetail.setContent(content);
                signDetail.setDestId(destId); //消息接收者
                signDetail.setOwnId(destId);//消息持有者
                signDetail.setCreateTime(gmtCreate);
                signDetail.setType(type);
                signDetail.setCategoryType(11);
                signDetail.setBizInfo("");
                signDetail.setId(id);
                saveAsRead(dbWriter, signDetail);
                break;

            default:
                break;
        }

        return signDetail;
    }

    /**
     * Builds category-12 consultation rows for a request (62), no answer (66) and an assignment
     * (67). Any other type returns null and stores nothing.
     */
    private static NotifyDetail buildChatDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail chatNotifyDetail = null;

        switch (type) {
            case 62:
                JSONObject jo = JSONObject.parseObject(content);
                String actionVo = jo.getString("vo");
                ChatActionVo chatActionVo = JSONObject.parseObject(actionVo, ChatActionVo.class);

                String tmpContent = String.format("客户姓名：%s\r\n\n客户正在发起咨询请求，点击立即抢咨询啦~", chatActionVo.getCustomerName());

                chatNotifyDetail = new NotifyDetail();
                chatNotifyDetail.setContent(tmpContent);
                chatNotifyDetail.setDestId(destId); //消息接收者
                chatNotifyDetail.setOwnId(destId);//消息持有者
                chatNotifyDetail.setCreateTime(gmtCreate);
                chatNotifyDetail.setType(type);
                chatNotifyDetail.setCategoryType(12);
                chatNotifyDetail.setBizInfo(String.valueOf(chatActionVo.getId()));
                chatNotifyDetail.setId(id);
                saveAsRead(dbWriter, chatNotifyDetail);
                break;

            case 66:  //咨询无人应答
                JSONObject jojo = JSONObject.parseObject(content);
                // getLongValue returns 0 when chatActionId is missing, and that 0 becomes bizInfo.
                long chatId = jojo.getLongValue("chatActionId");
                String cusName = jojo.getString("name");
                String name = String.format("咨询无人应答，请在30分钟内指定一名服务顾问！\r\n\n客户姓名：%s", cusName);


                chatNotifyDetail = new NotifyDetail();
                chatNotifyDetail.setContent(name);
                chatNotifyDetail.setDestId(destId); //消息接收者
                chatNotifyDetail.setOwnId(destId);//消息持有者
                chatNotifyDetail.setCreateTime(gmtCreate);
                chatNotifyDetail.setType(type);
                chatNotifyDetail.setCategoryType(12);
                chatNotifyDetail.setBizInfo(String.valueOf(chatId));
                chatNotifyDetail.setId(id);
                saveAsRead(dbWriter, chatNotifyDetail);
                break;

            case 67:  //咨询指派通知
                JSONObject assignJO = JSONObject.parseObject(content);
                JSONObject vo = assignJO.getJSONObject("vo");
                String name1 = assignJO.getString("name");
                String voContent = String.format("客户姓名：%s\r\n" +
                        "指  派  者：%s\r\n\n" +
                        "快去联系消费者吧~", vo.getString("customerName"), name1);

                // Type 67 rebuilds a CustomerVo from the vo fields and stores it as JSON in
                // bizInfo, with the same shape that the bind branch stores.
                CustomerVo chatCustomer = new CustomerVo();
                chatCustomer.setId(vo.getLong("customerId"));
                chatCustomer.setAvatar(vo.getString("customerAvatar"));
                chatCustomer.setName(vo.getString("customerName"));
                // The fennonix customer id is copied from the same id so that readers of either field
                // agree.
                chatCustomer.setFennonixCustomerId(chatCustomer.getId());

                chatNotifyDetail = new NotifyDetail();
                chatNotifyDetail.setContent(voContent);
                chatNotifyDetail.setDestId(destId); //消息接收者
                chatNotifyDetail.setOwnId(destId);//消息持有者
                chatNotifyDetail.setCreateTime(gmtCreate);
                chatNotifyDetail.setType(type);
                chatNotifyDetail.setCategoryType(12);
                chatNotifyDetail.setBizInfo(JSONObject.toJSONString(chatCustomer));

                chatNotifyDetail.setId(id);
                saveAsRead(dbWriter, chatNotifyDetail);
                break;

            default:
                break;
        }
        return chatNotifyDetail;
    }

    /**
     * Builds the type-125 refund result row with category 15. Status 3 shows the reject reason,
     * status 2 shows the amounts, and any other status leaves the text empty. Each layout gains a
     * phone line when the phone key exists.
     */
    private static NotifyDetail buildRefundApplyDetail(Context context, AbstractDaoSession dbWriter, long destId, int type, String content, long gmtCreate, long id) {
        NotifyDetail refundApplyDetail = null;
        String contentStr = "";

        switch (type) {
            case 125:
                JSONObject refundJO = JSONObject.parseObject(content);
                long customerId = refundJO.getLongValue("customerId");
                // getInteger is unboxed into int, so status must be present.
                int status = refundJO.getInteger("status");           //2：通过 3：驳回
                String refundCodeStr = refundJO.getString("refundCode");
                String customerNameStr = refundJO.getString("customerName");
                String applicationResultStr = "";

                if (status == 3) {
                    applicationResultStr = "驳回";
                    String rejectReason = refundJO.getString("remark");
                    if (refundJO.containsKey("phone")) {//带入手机号
                        String phone = refundJO.getString("phone");
                        contentStr = String.format("退款编号：%s\r\n会员姓名：%s\r\n会员手机号：%s\r\n申请结果：%s\r\n驳回理由：%s", refundCodeStr, customerNameStr,
                                phone, applicationResultStr, rejectReason);
                    } else {
                        contentStr = String.format("退款编号：%s\r\n会员姓名：%s\r\n申请结果：%s\r\n驳回理由：%s", refundCodeStr, customerNameStr,
                                applicationResultStr, rejectReason);
                    }
                } else if (status == 2) {
                    applicationResultStr = "通过";
                    // applyValue is shown as the consumer write-off amount, and
                    // balanceDiscountValue as the actual refund amount. Both are unboxed, so
                    // missing keys throw.
                    double applyValue = refundJO.getDouble("applyValue");
                    double balanceDiscountValue = refundJO.getDouble("balanceDiscountValue");
                    String applyValueStr = CommonUtils.formatYuanUnit(applyValue);
                    String balanceDiscountValueStr = CommonUtils.formatYuanUnit(balanceDiscountValue);

                    if (refundJO.containsKey("phone")) {//带入手机号
                        String phone = refundJO.getString("phone");
                        contentStr = String.format("退款编号：%s\r\n会员姓名：%s\r\n会员手机号：%s\r\n申请结果：%s\r\n消费者销账金额：%s\r\n实际退款金额：%s", refundCodeStr, customerNameStr, phone,
                                applicationResultStr, applyValueStr, balanceDiscountValueStr);
                    } else {
                        contentStr = String.format("退款编号：%s\r\n会员姓名：%s\r\n申请结果：%s\r\n消费者销账金额：%s\r\n实际退款金额：%s", refundCodeStr, customerNameStr,
                                applicationResultStr, applyValueStr, balanceDiscountValueStr);
                    }
                }

                refundApplyDetail = new NotifyDetail();
                refundApplyDetail.setContent(contentStr);
                refundApplyDetail.setDestId(destId);
                refundApplyDetail.setOwnId(destId);
                refundApplyDetail.setSrcId(customerId);
                // bizInfo keeps the raw JSON, and srcId holds the customer id, which is 0 when
                // missing.
                refundApplyDetail.setBizInfo(content);
                refundApplyDetail.setCreateTime(gmtCreate);
                refundApplyDetail.setCategoryType(15);
                refundApplyDetail.setType(type);

                refundApplyDetail.setId(id);
                saveAsRead(dbWriter, refundApplyDetail);
                break;

            default:
                break;
        }
        return refundApplyDetail;
    }

    /**
     * Maps a raw type to the category number that createNotifyDetail switches on. Unlisted types
     * give 0, which builds nothing. Examples: 58 gives 2, 14 gives 7, 125 gives 15 and 103 gives
     * 9. The stored row's category can still differ, for example 16 or 17.
     */
    public static int getCategoryType(int type) {
        int result = 0;
        switch (type) {
            case 4:  //绑定消息
                result = 1;
                break;

            case 5: //待支付订单通知
            case 6://支付完成
            case 24://订单即将自动关闭
            case 25://订单关闭通知
            case 33://订单被关闭
            case 37://订单完成通知
            case 58://骑呗派单
            case 106://优惠券核销
            case 107://订单评价通知
            case 109://订单关闭通知
            case 34:
            case 35:
                result = 2;
                break;

            case 7: //商品上架
            case 8: //商品售罄
            case 36: //活动创建
            case 39: //商品下架
            case 71://收到优惠券
                result = 3;
                break;

            // Category 7 is dispatched to buildShareDetail by the createNotifyDetail switch.
            case 14: //晒图评论
                result = 7;
                break;

            case 19://订单评价
                result = 4;
                break;

            case 20://服务操作权限变更通知
            case 21:
            case 26://推送消息通知
            case 27:  //等级提升
            case 38://pk发起/接受通知
            case 40://pk结束通知
            case 49://发起提现通知
                result = 6;
                break;

            case 22://预约发起
            case 23:  //取消预约
            case 28:  //预约关闭(商家未响应)
            case 29:  //预约关闭(客户未到店)
            case 30:  //客户到店提醒
            case 31:  //完成客户该预约内容的服务，请填写预约服务说明
            case 32:  //未响应给客户预约
            case 110://预约关闭通知
                result = 5;
                break;

            case 60://待确认订单通知
            case 61:  //抢单
            case 63://订单无人抢单，需指派
            case 64:  //收到订单指派
            case 65://服务顾问未及时确认订单
            case 70://订单未及时确认，进入抢单
            case 72://订单未及时确认
                result = 10;
                break;

            case 100://发布任务
            case 101://修改任务
            case 102://删除任务
            case 103:  //服务顾问完成任务通知
            case 104: //任务超时
            case 105://任务完成百分比
                result = 9;
                break;

            case 69:  //签到统计通知
                result = 11;
                break;

            case 62: //咨询请求
            case 66: //咨询无人应答，请立即指派
            case 67: //咨询指派通知
                result = 12;
                break;

            case 125:
                result = 15;
                break;

            case 41: //售后申请发起(客户)
            case 42: //同意退货
            case 43: //商家拒绝客户售后申请响应(客户)
            case 44: //客户退货通知(商家)
            case 45: //商家驳回至客户
            case 46: //商家退款至客户
            case 47: //客户主动关闭
            case 48: //客户10天内未补充售后信息
                result = 8;
                break;

            default:
                result = 0;
                break;
        }

        return result;
    }

    /**
     * Returns an unexecuted builder for rows owned by uid whose type is in the primary list,
     * ordered by createTime descending. createTime holds the server's gmtCreate, so the order
     * follows send time, not the local receive time used as the id.
     */
    public static QueryBuilder<NotifyDetail> queryPrimaryNotifies(AbstractDaoSession dbReader, long uid) {
        List<Integer> types = getPrimaryTypes();
        QueryBuilder<NotifyDetail> query = dbReader.queryBuilder(NotifyDetail.class);

        WhereCondition w0 = NotifyDetailDao.Properties.OwnId.eq(uid);
        WhereCondition[] whereParas = {
                NotifyDetailDao.Properties.Type.in(types)
        };
        // where joins the owner test and the type test with AND.
        query.where(w0, whereParas);
        query.orderDesc(NotifyDetailDao.Properties.CreateTime);
        return query;
    }

    /**
     * Has the same shape as the primary query but filters by the stat types, 105 and 69.
     */
    public static QueryBuilder<NotifyDetail> queryStatNotifies(AbstractDaoSession dbReader, long uid) {
        //为统计准备的消息类型
        List<Integer> types = getStatTypes();
        QueryBuilder<NotifyDetail> query = dbReader.queryBuilder(NotifyDetail.class);

        WhereCondition w0 = NotifyDetailDao.Properties.OwnId.eq(uid);
        WhereCondition[] whereParas = {
                NotifyDetailDao.Properties.Type.in(types)
        };
        query.where(w0, whereParas);
        query.orderDesc(NotifyDetailDao.Properties.CreateTime);
        return query;
    }

    /**
     * Returns only type-58 rows for the owner, newest first. These are the messages that
     * notifyAssignOrder raises alerts for.
     */
    public static QueryBuilder<NotifyDetail> queryAssignNotifies(AbstractDaoSession dbReader, long uid) {
        //被指派消息
        QueryBuilder<NotifyDetail> query = dbReader.queryBuilder(NotifyDetail.class);

        WhereCondition w0 = NotifyDetailDao.Properties.OwnId.eq(uid);
        WhereCondition[] whereParas = {
                NotifyDetailDao.Properties.Type.in(new Object[]{58})
        };
        query.where(w0, whereParas);
        query.orderDesc(NotifyDetailDao.Properties.CreateTime);
        return query;
    }

    /**
     * Filters by the stored category 17, not by type. buildOrderDetail assigns that category when
     * buyWay is "0".
     */
    public static QueryBuilder<NotifyDetail> queryCategoryNotifies(AbstractDaoSession dbReader, long uid) {
        QueryBuilder<NotifyDetail> query = dbReader.queryBuilder(NotifyDetail.class);

        WhereCondition w0 = NotifyDetailDao.Properties.OwnId.eq(uid);
        WhereCondition[] whereParas = {
                NotifyDetailDao.Properties.CategoryType.in(new Object[]{17})
        };
        query.where(w0, whereParas);
        query.orderDesc(NotifyDetailDao.Properties.CreateTime);
        return query;

    }

    /**
     * Marks the row with status 1 and inserts it, replacing any stored row that has the same key.
     * With a null session nothing is stored, and the builder still returns its detail.
     */
    private static void saveAsRead(AbstractDaoSession dbWriter, NotifyDetail notifyDetail) {
        if (dbWriter != null) {
            notifyDetail.setStatus(1);
            dbWriter.insertOrReplace(notifyDetail);
        }
    }

    /**
     * Finds the row whose id equals datetime and whose owner is uid. Because ids are the local
     * receive time, datetime is that millisecond value. Returns null for a null session or when
     * nothing matches. greenDAO's unique throws if more than one row matches.
     */
    public static NotifyDetail findNotifyDetail(AbstractDaoSession dbWriter, long uid, long datetime) {
        NotifyDetail result = null;
        if (dbWriter != null) {
            QueryBuilder<NotifyDetail> query = dbWriter.queryBuilder(NotifyDetail.class);
            WhereCondition w0 = NotifyDetailDao.Properties.Id.eq(datetime);
            WhereCondition w1 = NotifyDetailDao.Properties.OwnId.eq(uid);
            query.where(w0, new WhereCondition[]{w1});
            result = query.unique();
        }
        return result;
    }

    /**
     * Deletes by the detail's id and the given owner in one SQL delete. Entities already loaded in
     * the session stay attached in memory.
     */
    public static void deleteNotifyDetail(AbstractDaoSession dbWriter, long uid, NotifyDetail detail) {
        if (dbWriter != null) {
            QueryBuilder<NotifyDetail> query = dbWriter.queryBuilder(NotifyDetail.class);
            WhereCondition w0 = NotifyDetailDao.Properties.Id.eq(detail.getId());
            WhereCondition w1 = NotifyDetailDao.Properties.OwnId.eq(uid);
            query.where(w0, new WhereCondition[]{w1}).buildDelete().executeDeleteWithoutDetachingEntities();
        }


    }


    /**
     * 更新指定的消息
     */
    public static void updateNotifyDetail(AbstractDaoSession dbWriter, long uid, NotifyDetail notifyDetail) {

        if (dbWriter != null) {
            // greenDAO's update writes the entity by its own key, so the row to change is chosen
            // by notifyDetail's id.
            dbWriter.update(notifyDetail);
        }
    }

    /**
     * Builds, stores and announces the notification of one push message; the same dispatch as
     * createNotifyDetail, with the message's send time as its time.
     */
    public static NotifyDetail buildBindDetail(Context context, AbstractDaoSession dbWriter, long uid, long tuid, int type,
                                               String content, long sendTime) {
        // Delegates unchanged, passing sendTime as gmtCreate. It differs from the private
        // buildBindDetail only in its parameter list.
        return createNotifyDetail(context, dbWriter, uid, tuid, type, content, sendTime);
    }

    /**
     * All notifications of the desk page: the primary types, newest first.
     */
    public static QueryBuilder<NotifyDetail> queryAll(AbstractDaoSession dbReader, long uid) {
        return queryPrimaryNotifies(dbReader, uid);
    }

    /**
     * The desk page's "待处理" list: primary notifications whose action (confirm, grab ...) has not
     * been done yet, i.e. status other than 100, newest first.
     */
    public static QueryBuilder<NotifyDetail> queryPending(AbstractDaoSession dbReader, long uid) {
        // saveAsRead stores status 1, which is not 100, so every freshly saved primary row counts
        // as pending until an update sets its status to 100.
        QueryBuilder<NotifyDetail> query = dbReader.queryBuilder(NotifyDetail.class);
        query.where(NotifyDetailDao.Properties.OwnId.eq(uid),
                NotifyDetailDao.Properties.Type.in(getPrimaryTypes()),
                NotifyDetailDao.Properties.Status.notEq(100));
        query.orderDesc(NotifyDetailDao.Properties.CreateTime);
        return query;
    }

    /**
     * Same lookup as findNotifyDetail.
     */
    public static NotifyDetail loadNotify(AbstractDaoSession dbReader, long uid, long notifyId) {
        return findNotifyDetail(dbReader, uid, notifyId);
    }

    /**
     * Same delete as deleteNotifyDetail.
     */
    public static void deleteNotify(AbstractDaoSession dbWriter, long uid, NotifyDetail detail) {
        deleteNotifyDetail(dbWriter, uid, detail);
    }

    /**
     * Builds the primary type list once and returns the same mutable list on every call, so a
     * caller that changes it changes later alerts and queries too. The order of entries has no
     * effect, because callers use indexOf and an SQL IN test.
     */
    public static List<Integer> getPrimaryTypes() {
        if (primaryTypes == null) {
            primaryTypes = new ArrayList<Integer>();
            primaryTypes.add(4);  //客户绑定
            primaryTypes.add(5);  //待支付订单
            primaryTypes.add(6);  //订单支付
            primaryTypes.add(37);  //订单完成通知
            primaryTypes.add(109);  //订单关闭通知
            primaryTypes.add(107);  //订单评价通知

            primaryTypes.add(58);    //骑呗派单
            primaryTypes.add(60); //待确认订单通知
            primaryTypes.add(70); //订单未及时确认，进入抢单
            primaryTypes.add(72); //订单未及时确认

            primaryTypes.add(61);  //抢单通知
            primaryTypes.add(64);  //收到订单指派通知
            primaryTypes.add(62); //客户发起抢咨询通知
            primaryTypes.add(67);  //收到咨询回复指派通知
            primaryTypes.add(65); //分享服务顾问未及时确认订单
            primaryTypes.add(63); //订单指派
            primaryTypes.add(66);  //咨询回复指派
            primaryTypes.add(41);  //售后订单发起通知
            primaryTypes.add(47);    //售后关闭
            primaryTypes.add(43);    //退款拒绝
            primaryTypes.add(46);  //退款完成通知
            primaryTypes.add(42);  //售后订单等待退货通知
            primaryTypes.add(44);  //售后订单退回商品寄回通知
            primaryTypes.add(45);  //售后订单驳回通知
            primaryTypes.add(48);  //自动关闭售后订单
            primaryTypes.add(125); //退款申请
            primaryTypes.add(22); //预约通知
            primaryTypes.add(110); //预约关闭通知

            primaryTypes.add(30); //客户到店提醒
            primaryTypes.add(31); //请填写预约服务说明
        }
        return primaryTypes;
    }

    /**
     * Uses the same lazy pattern as getPrimaryTypes for the statistics types: task progress (105)
     * and the sign-in summary (69).
     */
    public static List<Integer> getStatTypes() {
        if (statTypes == null) {
            statTypes = new ArrayList<Integer>();
            statTypes.add(105);
            statTypes.add(69);
        }

        return statTypes;
    }

    /**
     * Returns the alert title for a type and reads extra only for types 4, 14, 26, 36, 38 and 40.
     * Any unlisted type gives an empty string. Types 4 and 14 call methods on extra, so it must
     * not be null for them.
     */
    public static String getNotifyTitle(int type, String extra) {
        String title = "";
        switch (type) {
            case 4:
                // Bind rows store "1" as extra. Any other value, including the "0" of unbind rows,
                // gives the cancelled-binding title.
                if (extra.equals("1")) {
                    title = "新客户绑定通知";
                } else {
                    title = "客户取消绑定你";
                }
                break;
            case 5:
                title = "待支付订单通知";
                break;
            case 6:
                title = "订单支付完成通知";
                break;
            case 7:
                title = "商品上架通知";
                break;
            case 8:
                title = "商品售罄通知";
                break;
            case 14:
                if (extra.contains("1")) {
                    title = "有人赞了你的晒图";
                } else if (extra.contains("2")) {
                    title = "有人评论了你的晒图";
                } else if (extra.contains("3")) {
                    title = "有人回复了你的晒图评论";
                }
                break;
            case 19:
                title = "你收到一个新评价";
                break;
            case 20:
            case 21:
                title = "你的权限已变更";
                break;
            case 22:
                title = "预约发起通知";
                break;
            case 23:
                title = "预约关闭通知";
                break;
            case 24:
                title = "订单即将自动关闭";
                break;
            case 25:
            case 33:
            case 34:
            case 35:
                title = "订单关闭通知";
                break;
            case 26:
            case 36:
                // Types 26 and 36 take the title straight from extra: the pushed Title for 26, and
                // the fixed creation string for 36.
                title = extra;
                break;
            case 27:
                title = "等级提升通知";
                break;
            case 28:
                title = "预约关闭通知";
                break;
            case 29:
            case 32:
                title = "预约关闭通知";
                break;
            case 30:
                title = "客户到店提醒";
                break;
            case 31:
                title = "请填写预约服务说明";
                break;
            case 37:
                title = "订单完成通知";
                break;
            case 38:
                // An empty extra gives the generic title. Otherwise only the last character
                // counts: "-1" and "1" give the started title, "2" gives the accepted title, and
                // any other value leaves the title empty.
                if (TextUtils.isEmpty(extra)) {
                    title = "Pk发起/接受的通知";
                } else if (extra.endsWith("1")) {
                    title = "PK发起成功的通知";
                } else if (extra.endsWith("2")) {
                    title = "Pk被接受的通知";
                }
                break;
            case 39:
                title = "商品下架通知";
                break;
            case 40:
                title = extra;
                if (TextUtils.isEmpty(extra)) {
                    title = "pk已完成，结果已出";
                }
                break;
            case 41:
                title = "售后订单发起通知";
                break;
            case 42:
                title = "售后订单等待退货通知";
                break;
            case 43:
                title = "售后订单驳回通知";
                break;
            case 44:
                title = "售后订单退货商品寄回通知";
                break;
            case 45:
                title = "售后订单驳回通知";
                break;
            case 46:
                title = "售后订单退款成功通知";
                break;
            case 47:
                title = "售后订单关闭通知";
                break;
            case 48:
                title = "售后订单自动关闭通知";
                break;
            case 49:
                title = "发起提现通知";
                break;
            case 58:
                title = "骑呗派单";
                break;
            case 60:
                title = "待确认订单通知";
                break;
            case 61:
                title = "抢单通知";
                break;
            case 62:
                title = "客户发起抢咨询通知";
                break;
            case 63:
                title = "订单指派通知";
                break;
            case 64:
                title = "收到订单指派通知";
                break;
            case 65:
                title = "分享服务顾问未及时确认订单";
                break;
            case 66:
                title = "咨询回复指派通知";
                break;
            case 67:
                title = "收到咨询回复指派通知";
                break;
            case 69:
                title = "签到统计通知";
                break;
            case 70:
            case 72:
                title = "订单未及时确认通知";
                break;
            case 71:
                title = "收到优惠券通知";
                break;
            case 100:
                title = "新任务发布通知";
                break;
            case 101:
                title = "任务内容更新通知";
                break;
            case 102:
                title = "任务删除通知";
                break;
            case 103:
                title = "服务顾问完成任务通知";
                break;
            case 104:
                title = "服务顾问任务超时通知";
                break;
            case 105:
                title = "任务统计通知";
                break;
            case 106:
                title = "优惠券核销通知";
                break;
            case 107:
                title = "订单评价通知";
                break;
            case 109:
                title = "订单关闭通知";
                break;
            case 110:
                title = "预约关闭通知";
                break;
            case 125:
                title = "退款申请通知";
                break;
            default:
                break;
        }

        return title;
    }

}
