/*
 * Gives EventBus a ready-made table from each subscriber class to its handler methods, so
 * registering an instance of a listed class needs no reflective scan of that class. The static
 * initializer builds one SimpleSubscriberInfo per class and passes it to putIndex, which stores it
 * in a shared HashMap keyed by that class. getSubscriberInfo then answers EventBus lookups from
 * the map. Most entries list one onReceiveHttpResponseEvent handler for HttpResponseEventMessage
 * on the posting thread. A few add chat or scene handlers, two services take responses
 * asynchronously, and GuideAppLike handles request, notify and TCP messages. Each listed name and
 * type must match a declared method, because SimpleSubscriberInfo resolves them by reflection when
 * EventBus registers an instance.
 */
package com.brivinex.eke.activity;

import com.brivinex.eke.activity.chat.ChatParsedHolder;
import com.brivinex.eke.activity.chat.ChatParsedWrapper;
import com.fennonix.lib.manager.mq.HttpRequestEventMessage;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.InterHttpEventMessage;
import com.fennonix.lib.manager.mq.InterNotifyEventMessage;
import com.fennonix.lib.manager.mq.InterTcpEventMessage;
import com.fennonix.lib.manager.mq.SceneEventMessage;
import com.fennonix.lib.manager.mq.TcpRequestEventMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/** Subscriber methods of each subscriber class, looked up by EventBus instead of scanning by reflection. */
public class EventBusSubscriberIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the exact subscriber Class, so a lookup for a subclass or superclass of a listed
     * class misses. It is written only from the static initializer through putIndex and afterwards
     * only read by getSubscriberInfo. Being static, it is shared by every instance of this index,
     * so creating several instances adds no cost and they all give the same answers.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // The map has to exist before the first putIndex call below, because putIndex writes into
        // it directly. If this assignment came after any putIndex, that call would hit a null
        // field, throw NullPointerException and fail initialization of the whole class, and every
        // later use of the class would then fail with NoClassDefFoundError.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each entry pairs a subscriber class with the handlers EventBus should bind for it. The
        // class literal is the map key, true is the superclass-check flag passed in every entry,
        // and each SubscriberMethodInfo gives a method name and the single event type that method
        // takes. With only a name and a type, the library defaults apply: ThreadMode.POSTING,
        // priority 0, not sticky. So onReceiveHttpResponseEvent here runs on whichever thread
        // posted the HttpResponseEventMessage.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.AccountManager.ApplyWithdrawFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // A class literal loads the named class but does not run its static initializer, so
        // building this table starts none of the listed screens or services. It does mean that
        // renaming, moving or deleting a listed class stops this file from compiling until its
        // entry is changed to match.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.AccountManager.MyBankCardFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // The index routes only by event type. While an instance of this fragment is registered,
        // every HttpResponseEventMessage posted on the bus reaches its handler, and also reaches
        // every other registered class listed here with the same type. Telling one request's
        // response from another cannot happen in this table; it is left to each handler.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.DepositManage.DepositFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Listing a class does not subscribe it. EventBus reads this index only when an instance
        // is passed to register, and delivery to that instance stops once it is unregistered. If
        // this activity is never registered, its entry simply goes unused.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.userInformation.PerformanceRankListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // SimpleSubscriberInfo resolves each handler by looking for a declared method with this
        // exact name and this exact parameter type. If ExtOrderDetailFragment renamed
        // onReceiveHttpResponseEvent or changed its parameter, registering an instance would throw
        // an EventBusException. It would not quietly fall back to scanning the class.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.ExtOrderDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // When GoodsMultiShareEditFragment is registered, EventBus takes its handler from this
        // entry, then moves to the superclass and calls getSubscriberInfo again. A superclass that
        // is not listed gets null, and EventBus then scans that one class by reflection for
        // annotated methods. The walk ends when it reaches platform classes.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.GoodsMultiShareEditFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // ThreadMode.ASYNC makes EventBus hand each HttpResponseEventMessage to a thread from its
        // own executor, never the posting thread and never the main thread. The post call returns
        // at once, the handler may block without holding up the poster, and two responses posted
        // close together can run this handler at the same time on different threads.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.service.MateUpdateService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class, ThreadMode.ASYNC),
        }));

        // Duplicate keys replace earlier entries. If a second putIndex named
        // GoodsEditOrAddFragment, HashMap.put would keep only the later info, and the handlers
        // listed only in the first would no longer be bound through the index.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.GoodsEditOrAddFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // No entry sets a priority, so every HttpResponseEventMessage handler listed here has the
        // default priority 0. This table therefore decides nothing about which of the many
        // registered classes sees a response first.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.CouponListOfPhoneFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Not sticky. A StockCountFragment registered after a response was posted does not get
        // that response replayed. It only receives responses posted while it is registered.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.StockCountFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Under ThreadMode.POSTING, a response posted from a worker thread runs
        // SalesListActivity's handler on that same worker thread. Any view change made from the
        // handler then has to be moved to the main thread by the handler itself; this entry does
        // not do it.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SalesListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // POSTING handlers are called synchronously inside post. A slow onReceiveHttpResponseEvent
        // here delays the code that posted the response and every subscriber delivered after this
        // one.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ChatSendPerformanceActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Under EventBus default settings, an exception thrown from this handler is caught and
        // logged by the bus, and a SubscriberExceptionEvent is posted. The remaining subscribers
        // still receive the same response.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.BossTasksActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // EventBus by default also delivers subclasses of a subscribed event type. If a subtype of
        // HttpResponseEventMessage were posted, it would reach this handler too, because the entry
        // names the base type.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SalesInfoActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // If this entry were removed, registering RefundMoneyActivity would fall back to scanning
        // the class by reflection, which finds only @Subscribe-annotated methods. A class whose
        // handler lacks that annotation would then yield no methods, and register would throw an
        // EventBusException.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.RefundMoneyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // EventBus caches the handler list it builds for each subscriber class. This entry is
        // turned into SubscriberMethod objects on the first registration of
        // ActivityRecordFragment, and later registrations of that class reuse the cached list.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.ActivityApplication.ActivityRecordFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // The event type must be the declared parameter type exactly. Listing a supertype or
        // subtype of the real parameter would make the reflective lookup fail when
        // CouponListActivity registers.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CouponListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Registering the same MarketCenterFragment instance twice without unregistering makes
        // EventBus throw an EventBusException. The bus checks subscriptions per instance, and this
        // entry does not change that.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.HomePages.MarketCenter.MarketCenterFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Two live instances of EditScheduleActivity that are both registered form two separate
        // subscriptions. A single posted response is delivered to each instance once.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.manage.EditScheduleActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CustomerCouponListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // EventBus keeps a strong reference to each registered instance until unregister is called
        // for it. An entry here only describes methods; it does not change how long the bus holds
        // the fragment.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.GoodsCategorySelectFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.manage.ShopSalesActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.manage.SalesScheduleActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.target.TargetStoreDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.target.FilterClientListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Example: registering one SignInManagerActivity yields exactly one subscription from this
        // entry, the pair of onReceiveHttpResponseEvent and HttpResponseEventMessage at POSTING.
        // Superclass lookups may add more subscriptions.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SignInManagerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.BossShopListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.ActivityApplication.ActivityReleaseFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.tasks.SaleTaskPictureUploadFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.MateDetialActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.AccountBalanceActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.ActivityApplication.ActivityApplicationFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.BossSettingsFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.FillShipGoodsFormActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Main tab screens use the same single-handler shape as the detail screens. If a tab
        // activity and a fragment it shows are both registered, one posted response reaches both
        // handlers, each on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.BossMainTabActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.WaitForGrabOrderListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SaleMainTabActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.manage.TransferFansActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.VehicleTypeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.AccountManager.WithDrawRecordFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CustomerLabelGroupCreateActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.HomePage.MessageNotify.MessageNotifyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.tasks.BossTaskCenterFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.InviteSaleQRCodeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.target.DivideNumberTargetForSalesFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.OpenCardFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ConfirmBillingOrderActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.manage.ClassTemplateActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // QuickBillingWithGoods and QuickBillingNoGoods further down are separate keys.
        // Registering one binds only its own handler; changing one entry leaves the other
        // untouched.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.QuickBillingWithGoods.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.AllCategoryListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.StockListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.DefaultPaymentMethodActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.tasks.BossTaskSelectSaleFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.client.ClientSiftFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.ShareDesign.PushDesignFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.TargetActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.SalesDeskFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.activityApplication.ActivityReleaseDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.StoreSelectorActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.OrderSearchFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.NewOrderManagerFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.CouponWriteByPhoneFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.GoodsListCategorySelectFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.target.ClientVistFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.HomePage.UserCenter.SalesNewCenterActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.tasks.BossTaskRepeatTimeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Two SubscriberMethodInfo items under one class become two subscriptions, one per event
        // type. A posted ChatParsedHolder reaches onReceiveGroupChatEventMessage, and an
        // HttpResponseEventMessage reaches onReceiveHttpResponseEvent. The group-chat handler has
        // no thread mode here, so it runs on the posting thread. MemberChatRecordFragment, further
        // down, receives the same event type on MAIN.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.MateChatListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveGroupChatEventMessage", ChatParsedHolder.class),
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.InviteCustomerQrCodeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.OrdersActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.TopLevelGoodsCategoryFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CustomerLabelGroupListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.business.UserAccountControlActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.WebViewActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.MemberListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.InstallmentOrderDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.business.SalesStoreControlActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CustomerLabelGroupActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.MemberLabelFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.HomePages.SalesPage.PerformanceRankListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.ExtensionApp.ExpressOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.QuickBillingNoGoods.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ConfirmVerifyCouponActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.StoreCategoryListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.ExtOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.target.ActivityListOfTargetFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // ThreadMode.MAIN delivers SceneEventMessage on the Android main thread. The call is
        // direct when the event is posted from the main thread; otherwise the event is queued to
        // the main thread and post returns first. onEvent can therefore update views, while the
        // response handler beside it still runs on the posting thread.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.HomePages.MyOrders.FullOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SceneEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.OrderAssignDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.EasyWebViewActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.tasks.TaskWebViewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.HomePages.MyOrders.OrderAssignFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.grab.GrabOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.ConfirmOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // The single-chat handler takes ChatParsedWrapper, not ChatParsedHolder. A
        // ChatParsedHolder post reaches the group-chat handlers listed elsewhere, not this one,
        // unless one of the two types extends the other.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ChatCustomerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveSingleChatEventMessage", ChatParsedWrapper.class),
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CustomerSearchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.OrderAssignActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.VehicleDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // This is the same pairing as the order-list fragments: scene events on the main thread,
        // responses on the posting thread. Both handlers are on one instance, so if they share
        // fields, the two can reach those fields from different threads.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.PerformanceOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SceneEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ZxingCaptureActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.client.ManualSelectClientFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CustomerExtraActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CustomerListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CustomerDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.activityApplication.ActivityRecordDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CouponListOfOrderActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.SalesReportDataFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.HomePage.MarketCenterActivity.MemberLabelActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.GoodsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.UpdateUserInfoActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CouponDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.SaleDiscountFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.business.TrialOrderControlActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Five handlers, each for a different event type, give five subscriptions when
        // GuideAppLike registers. A posted InterTcpEventMessage reaches onMessagePushReceived
        // only, and a TcpRequestEventMessage reaches onTcpRequestReceived only.
        // onHttpResponseReceived takes InterHttpEventMessage, so this class does not receive the
        // HttpResponseEventMessage posts that the screens handle.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.app.GuideAppLike.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onInterNotify", InterNotifyEventMessage.class),
            new SubscriberMethodInfo("onHttpRequestReceived", HttpRequestEventMessage.class),
            new SubscriberMethodInfo("onHttpResponseReceived", InterHttpEventMessage.class),
            new SubscriberMethodInfo("onTcpRequestReceived", TcpRequestEventMessage.class),
            new SubscriberMethodInfo("onMessagePushReceived", InterTcpEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.PickUpGoods.PickGoodsDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.client.GroupLabelSelectFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CouponWriteActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.SimpleGoodsListViewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SetLinkTagActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.InviteRegisterFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ShipGoodsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.QuickReplyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // This service uses ASYNC like MateUpdateService. Each response runs on a bus executor
        // thread, and PushCoreService's handler below does not.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.service.CustomerUpdateService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.salesManage.SalesScheduleFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.StoreCardFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.manage.ManageSalesActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.StoreMemberReturnFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.InstallmentOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.SalesMemberReturnFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // The response handler is listed before onEvent here, the reverse of the other two-handler
        // entries. Each handler takes a different event type, so array order does not change which
        // method a post reaches.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ConfirmOrderSelectCustomerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
            new SubscriberMethodInfo("onEvent", SceneEventMessage.class, ThreadMode.MAIN),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.business.OneMultiControlActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SelectLogisticsCompanyActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.MoreCustomerChatActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.StoreInfoActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.AsignOrderSelectorActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SettingActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.CouponListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CustomerLabelActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.manage.ManageTemplateActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.business.RecoveryAccountControlActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.WechatPaymentActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.TrialOrder.ContactInfoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.CloseOrderMemoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ShareActivityActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Unlike the two ASYNC services, PushCoreService has no thread mode. Its handler runs on
        // whatever thread posts the response, and it blocks that post until it returns.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.service.PushCoreService.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.ActivityApplication.DiscountRecordFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.GoodsDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SelectVehicleActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.MainCenterFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.ShareDesign.DesignDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.StoreMemberFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.tasks.BossTaskListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ExpressStatusActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.InviteRegisterShareFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.StockModifyCountFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.salesManage.SalesListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SelectDefaultGuideActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SaleTasksActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.ExtensionApp.ExtensionCenterFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.goods.GoodsListViewFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.SalesTargetFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.StoreTargetFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.PerformaceDataActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.business.ShareDesignControlActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.grab.GrabConsultFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.tasks.SaleTaskCenterFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.MemberActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.target.AddMainTargetFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.orders.HistoryOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.OrderDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.business.PickUpGoodsControlActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.AsignOrderActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // This is the MAIN-thread scene handler again. A SceneEventMessage posted from a
        // background thread is queued, so onEvent runs after post returns. A response posted on
        // the main thread, by contrast, runs the response handler before post returns.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.OrderManagerContentFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SceneEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.tasks.SaleOverTimeTaskListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.business.GroupNoticeControlActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.BossWorkSpaceFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.EditTextActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.target.ClientVistTargetAddTimeFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SettingFragmentActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.OrderMemoFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.OrderListActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.SalesCouponListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.FittingRoomActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.activityApplication.ActivityApplicationActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.ShareDesign.DesignListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.manage.SalesDataFilterActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.TrialOrder.SelectVersionFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // Here the group-chat handler is pinned to ThreadMode.MAIN. A ChatParsedHolder posted from
        // a worker reaches MateChatListActivity on that worker thread but reaches this fragment
        // later on the main thread.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.MemberChatRecordFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveGroupChatEventMessage", ChatParsedHolder.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SelectSendCustomerActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.GrabPerformanceActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SalesCommentActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.AccountManager.MyAccountFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.client.ClientSiftResultFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // ExtOrderDetailActivity and the ExtOrderDetailFragment entry earlier are separate keys.
        // Each class needs its own entry, and registering one binds nothing for the other.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ExtOrderDetailActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.CheckInvoiceActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.PickUpGoodsActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // MicroShopFragment and PeripheryOrderFragment below repeat the scene-plus-response shape
        // of FullOrderFragment. Any change to the thread mode of onEvent has to be made per entry,
        // since each entry carries its own copy.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.HomePages.MyOrders.MicroShopFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SceneEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.HomePages.MyOrders.PeripheryOrderFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onEvent", SceneEventMessage.class, ThreadMode.MAIN),
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.tasks.BossAddOrEditTaskFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.OrderDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.SplashActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.ShareMaterielActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.VerifyCouponInputActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.HomePages.MyOrders.InstallmentOrderListFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.HomePage.MyOrderActivity.CloseOrderMemoActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.OrderSearchActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.controller.userInformation.MyPerformanceActivity.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.AccountManager.WithDrawRecordDetailFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

        // This is the last entry. The map is complete before any lookup, because class
        // initialization finishes before an instance of this index can exist and before
        // getSubscriberInfo can be called on it.
        putIndex(new SimpleSubscriberInfo(com.brivinex.eke.activity.view.fragment.HomePages.DeskPage.DeskPageFragment.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onReceiveHttpResponseEvent", HttpResponseEventMessage.class),
        }));

    }

    /**
     * Keys each info by the class it reports itself, so the key and the value cannot disagree. A
     * repeated class silently replaces the earlier info. A null info would throw
     * NullPointerException here and abort initialization of the class.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * EventBus calls this for the class of each object passed to register and for each superclass
     * it walks up to. Only an exact Class match is found. A subclass of a listed class, any class
     * not listed, or a null argument gets null, because the map holds no such key.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Example: SplashActivity.class finds the entry built above and returns it. Object.class
        // finds nothing, and get returns null.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus that this class is not indexed, and it scans that one class by
            // reflection instead. Both branches return exactly what get produced, so the result is
            // the same as returning the map lookup directly.
            return null;
        }
    }
}
