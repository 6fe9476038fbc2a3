/*
 * Shows a paged list of orders for a chosen date range and sends each row's buttons to payment,
 * logistics, shipping-form, invoice, order-detail or customer-chat screens. A radio group picks
 * yesterday, today, the last 7 or the last 30 days, and a two-step wheel dialog picks a custom
 * range of at most 63 calendar days. Each choice sets dateRangeType, dateScope and
 * startTime/endTime, then calls loadOrders. Order pages from onReceiveHttpResponseEvent go through
 * CountedJsonListTask to OrderHandler, which appends or replaces rows, advances pageIndex and
 * turns auto-load on or off. A page that arrives while the fragment is hidden is held in
 * pendingMessage and replayed from setUserVisibleHint; closing an order reloads page 0 of the
 * current range.
 */
package com.brivinex.eke.activity.view.fragment.HomePages.MyOrders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.OrderListAdapter2;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.controller.ChatCustomerActivity;
import com.brivinex.eke.activity.controller.CheckInvoiceActivity;
import com.brivinex.eke.activity.controller.ExpressStatusActivity;
import com.brivinex.eke.activity.controller.FillShipGoodsFormActivity;
import com.brivinex.eke.activity.controller.HomePage.MyOrderActivity.CloseOrderMemoActivity;
import com.brivinex.eke.activity.controller.OrderDetailActivity;
import com.brivinex.eke.activity.controller.WechatPaymentActivity;
import com.brivinex.eke.activity.db.dao.CustomerBean;
import com.brivinex.eke.activity.http.OrderHttpAction;
import com.brivinex.eke.activity.http.UserHttpAction;
import com.brivinex.eke.activity.model.vo.CustomerOrder;
import com.brivinex.eke.activity.model.vo.CustomerVo;
import com.brivinex.eke.activity.model.vo.SimpleOrderListVo;
import com.brivinex.eke.activity.model.vo.WheelDateVo;
import com.brivinex.eke.activity.service.task.CountedJsonListTask;
import com.brivinex.eke.activity.view.widget.slidedate.WheelDatePicker;
import com.fennonix.lib.manager.common.utils.AndroidUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.DateUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;
import com.fennonix.lib.manager.mq.SceneEventMessage;
import com.fennonix.lib.manager.view.fragment.BaseHttpEventDispatchMultiFragment;
import com.cyvemex.activity.R;
import com.ycdyng.refreshnestedlayout.RefreshNestedRecyclerViewLayout;
import com.ycdyng.refreshnestedlayout.kernel.RefreshNestedLayout;
import com.ycdyng.refreshnestedlayout.widget.a.l;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc 我的全部订单
 */
public class FullOrderFragment extends BaseHttpEventDispatchMultiFragment<GuideAppLike> implements OrderListAdapter2.OrderActionListener {

    /**
     * Intent Extra 键定义
     */
    private static final String STATUS_KEY = "status";
    private static final String DELIVERY_TYPE_KEY = "deliveryType";
    /**
     * 请求码字段
     */
    private final static int REQUEST_NONE_CODE = 1;
    private final static int REQUEST_ALT_CODE = 2;
    private final static int PAGE_SIZE_LIMIT = 100;
    private static final String ACTIVATED_POSITION_KEY = "activated_position";
    /**
     * Customer id that isSelfOrder matches; orders for this customer open the payment page or the
     * order detail from the row buttons instead of a customer chat.
     */
    private static final Long SELF_CUSTOMER_ID = 8L;

    private RadioButton yesterdayRadio;
    private RadioButton todayRadio;
    private RadioButton sevenDayRadio;
    private RadioButton monthRadio;
    private RadioButton customTimeRadio;
    private RefreshNestedRecyclerViewLayout refreshLayout;
    private WheelDateVo startDate;
    private WheelDateVo endDate;
    private Dialog dateDialog;
    private boolean selectingStart;
    /**
     * Id of the order last sent to the close/memo screen by onRightMenuClick; onEvent only reacts
     * to a SceneEventMessage whose msgId equals it.
     */
    private long closingOrderId;
    /**
     * Created in setUpViews and null before that, which is why setUserVisibleHint checks it before
     * replaying a stashed page.
     */
    private OrderHandler messageHandler;
    /**
     * 适配器对象，订单列表
     */
    private l<OrderListAdapter2> wrapperAdapter;
    private OrderListAdapter2 ordersAdapter;
    private List<SimpleOrderListVo> orders;
    /**
     * Set only on OrderHandler's hidden-fragment path: 1 when the stashed page plus the loaded
     * orders reach msg.arg1, otherwise 0.
     */
    private int hasMoreFlag;
    private boolean pickingDate;
    /**
     * 调后端服务的加载数据的对话框
     */
    private MaterialDialog loadingDialog;
    /**
     * 聊天预设文本
     */
    private String presetText;
    /**
     * 缓存所有的鉴权项
     */
    private Set<String> operationSet;
    /**
     * 页面不可见时暂存的订单数据
     */
    private List<SimpleOrderListVo> pendingOrders;
    /**
     * Copy of the last order-page message that arrived while the fragment was hidden; a newer one
     * overwrites it, and setUserVisibleHint sends it again and clears it.
     */
    private Message pendingMessage;
    /**
     * 当前的业绩项目类型
     */
    private int ordersViewType;
    /**
     * 用以等待加载客户信息的客户位置
     */
    private int pendingCustomerPosition = -1;
    /*当前页号*/
    private int pageIndex = 0;
    private RadioGroup filterRadioGroup;
    private int lastCheckedIndex = -1;
    private long pendingTime;
    //构造获取全部订单的所需参数
    private String dateScope;
    /**
     * Epoch milliseconds of a custom range's bounds; 0 means loadOrders leaves that bound out of
     * the request, and every preset range resets both to 0.
     */
    private long startTime = 0;
    private long endTime = 0;
    private int dateRangeType = 2; //记录当前订单显示范围类型，0=用户选中时间跨度，1=昨天,2=今天,7=最近7天,30=最近30天
    /**
     * Read from the "selectStoreTupe" preference on each loadOrders call; 1 selects the store
     * order endpoint, and any other value selects the sales endpoint.
     */
    private int storeMode = 0;



    public FullOrderFragment() {
        operationSet = new HashSet<>();
        // Scope "-1" pairs with dateRangeType 2, so when setUpViews checks the today radio the
        // listener sees no change, and the first load comes from setUpViews itself.
        dateScope = "-1";  //默认显示今日订单数据
    }

    public static FullOrderFragment newInstance() {
        return new FullOrderFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page stashed by OrderHandler while the fragment was hidden is posted again now and
        // goes through the visible path. The handler check covers calls that arrive before
        // setUpViews has created it.
        if (isVisibleToUser && pendingMessage != null && messageHandler != null) {
            Message message = pendingMessage;
            pendingMessage = null;
            messageHandler.sendMessage(message);
        }
    }

    public void reloadOrders() {
        // Starts again from the first page but keeps the current dateScope and time bounds, so a
        // custom range stays in force.
        pageIndex = 0;
        loadOrders(dateScope, startTime, endTime);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_performance_order;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        filterRadioGroup = (RadioGroup) findView(R.id.rg_filter_condition);
        yesterdayRadio = (RadioButton) findView(R.id.rb_yesterday_order);
        todayRadio = (RadioButton) findView(R.id.rb_today_order);
        sevenDayRadio = (RadioButton) findView(R.id.rb_sevenDay_order);
        monthRadio = (RadioButton) findView(R.id.rb_month_order);
        customTimeRadio = (RadioButton) findView(R.id.rb_customTime_order);
        refreshLayout = (RefreshNestedRecyclerViewLayout) findView(R.id.refresh_nested_layout);

        // 初始化订单列表
        orders = new ArrayList<>();
        ordersAdapter = new OrderListAdapter2(context, orders);
        ordersAdapter.setViewMode(1);
        ordersAdapter.setOrderActionListener(this);
        wrapperAdapter = new l<>(ordersAdapter);
        refreshLayout.setAdapter(wrapperAdapter);

        Intent intent = activity.getIntent();
        if (intent != null && intent.getExtras() != null
                && intent.getExtras().containsKey("orders_view_type")) {
            // ordersViewType stays 0 when the hosting activity's intent has no "orders_view_type"
            // extra.
            ordersViewType = intent.getExtras().getInt("orders_view_type");
        }
    }

    @Override
    protected void setUpViews() {
        // 创建Handler对象
        messageHandler = new OrderHandler(this);
        // 获得页面需要显示的内容
        operationSet.clear();
        // The set is cleared first, so a repeated setUpViews call leaves no stale privileges;
        // onMiddleMenuClick checks it for "new_deliver_goods".
        PrivilegeHelper.applyUserPrivileges(context, operationSet);
        //时间范围单选组监听
        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_yesterday_order: //点击昨日
                        // Each preset case reloads only when the range actually changes, so
                        // re-checking the current radio, as the date dialog's dismiss listener
                        // does, fetches nothing. A change resets to page 0 and zeroes the custom
                        // bounds, so only dateScope is sent.
                        if (dateRangeType != 1) {
                            dateRangeType = 1;
                            pageIndex = 0;
                            dateScope = "-2";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);
                        }
                        break;
                    case R.id.rb_today_order: //点击今日
                        if (dateRangeType != 2) {
                            dateRangeType = 2;
                            pageIndex = 0;
                            dateScope = "-1";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);
                        }
                        break;
                    case R.id.rb_sevenDay_order: //点击7天
                        if (dateRangeType != 7) {
                            dateRangeType = 7;
                            pageIndex = 0;
                            dateScope = "-7";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);
                        }
                        break;
                    case R.id.rb_month_order: //点击30天
                        if (dateRangeType != 30) {
                            dateRangeType = 30;
                            pageIndex = 0;
                            dateScope = "-30";
                            endTime = 0;
                            startTime = 0;
                            loadOrders(dateScope, startTime, endTime);
                        }
                        break;
                }
            }
        });
        //下拉刷新
        refreshLayout.setOnRefreshListener(new RefreshNestedLayout.b() {
            @Override
            public void a() {
                // A pull refresh re-fetches the current range from page 0 through
                // refreshOrdersByScope, custom range included.
                pageIndex = 0;
                refreshOrdersByScope();
            }
        });
        //上拉加载
        refreshLayout.setOnAutoLoadListener(new RefreshNestedLayout.a() {
            @Override
            public void a() {
                // Auto-load keeps the current pageIndex so the next page of the current range is
                // fetched; the custom range (type 0) reuses its stored start and end times.
                switch (dateRangeType) {
                    case 0: //用户选择
                        dateScope = "";
                        loadOrders(dateScope, startTime, endTime);
                        break;
                    case 1: //昨天
                        dateScope = "-2";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);
                        break;
                    case 2: //今天
                        dateScope = "-1";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);
                        break;
                    case 7: //最近7天
                        dateScope = "-7";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);
                        break;
                    case 30: //最近30天
                        dateScope = "-30";
                        endTime = 0;
                        startTime = 0;
                        loadOrders(dateScope, startTime, endTime);
                        break;
                }
            }
        });
        // Checking today fires the listener, but dateRangeType is already 2, so nothing loads
        // here.
        todayRadio.setChecked(true);
        //点击选择时间
        customTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageIndex is reset when the dialog opens, before any range is confirmed or
                // cancelled.
                pageIndex = 0;
                showDateRangeDialog();
            }
        });
        //首次加载数据
        pageIndex = 0;
        // Only dateScope "-1" is sent here, because both times are still 0 and loadOrders leaves
        // zero bounds out.
        loadOrders(dateScope, endTime, startTime);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        // Out-of-range positions are ignored. Unlike openOrderDetail, the id goes in as a
        // Serializable string and no "type" extra is set.
        if (position < orders.size() && position >= 0) {
            SimpleOrderListVo reservedData = orders.get(position);
            //传递参数
            Bundle bundle = new Bundle();
            bundle.putSerializable("order_id_key",
                    String.valueOf(reservedData.getCustomerOrder().getId()));

            Intent nextIntent = new Intent(context, OrderDetailActivity.class);
            nextIntent.putExtras(bundle);
            context.startActivity(nextIntent);
        }
    }

    /**
     * 刷新列表左侧按钮点击，提醒付款
     */
    @Override
    public void onLeftMenuClick(View v, int position) {
        // Actions branch on the order's status code. For status 1 the payment page opens for the
        // self customer or when buyWay is 1; otherwise a chat opens with the pay-reminder text
        // preset.
        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        int status = customerOrder.getStatus();
        if (1 == status) {
            if (isSelfOrder(customerOrder)) {
                //跳转微信付款方式页面
                Intent intent = new Intent(context, WechatPaymentActivity.class);
                intent.putExtra("order_id_key", customerOrder.getId());
                // The payment goes through CommonUtils.formatBigDecimal, is turned into a string
                // and is parsed back into a double for the extra.
                intent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatBigDecimal(customerOrder.getPayment()))));
                intent.putExtra("order_payment_type", customerOrder.getPayType());
                intent.putExtra("order_default_payment_method", customerOrder.getPayPassive());
                startActivity(intent);
            } else {
                if (1 == customerOrder.getBuyWay()) {
                    //跳转微信付款方式页面
                    Intent intent = new Intent(context, WechatPaymentActivity.class);
                    intent.putExtra("order_id_key", customerOrder.getId());
                    intent.putExtra("order_payment", Double.parseDouble(String.valueOf(CommonUtils.formatBigDecimal(customerOrder.getPayment()))));
                    intent.putExtra("order_payment_type", customerOrder.getPayType());
                    intent.putExtra("order_default_payment_method", customerOrder.getPayPassive());
                    startActivity(intent);
                } else {
                    /*跳转聊天页面*/
                    presetText = getString(R.string.notify_pay_hint);
                    openCustomerChat(position);
                }
            }

        } else if (2 == status) {
            // Delivery type 1 opens the express-status screen with the order and its pay list; any
            // other type opens a chat with no preset text.
            if (customerOrder.getDeliveryType() == 1) {
                // 查看物流
                Intent intent = new Intent(context, ExpressStatusActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", customerOrder);
                bundle.putSerializable("pay_type_info", (Serializable) orders.get(position).getCustomerOrderPayList());
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                //联系客户
                presetText = "";
                openCustomerChat(position);
            }
        } else if (3 == status
                || 4 == status
                || 5 == status) {
            /*打开订单详情或对应客户的聊天页面*/
            if (isSelfOrder(customerOrder)) {
                openOrderDetail(position);
            } else {
                presetText = "";
                openCustomerChat(position);
            }
        } else if (10 == status && position < orders.size() && position >= 0) {
            // 联系客户
            presetText = "";
            // Status 10 on the left button always opens a chat with no preset text, once the
            // position is in range.
            openCustomerChat(position);
        }
    }

    @Override
    public void onMiddleMenuClick(View v, int position) {
        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        int status = customerOrder.getStatus();
        if (2 == status) {
            // 待发货
            if (customerOrder.getDeliveryType() != null) {
                // 发货
                if (customerOrder.getDeliveryType() == 1
                        || customerOrder.getDeliveryType() == 2) {
                    if (customerOrder.getDeliveryType() == 1) {
                        // 物流
                        presetText = "";
                        openCustomerChat(position);
                    } else if (customerOrder.getDeliveryType() == 2) {
                        // 自提
                        openOrderDetail(position);
                    }
                }
            }
        } else if (10 == status) {
            if (position >= orders.size() || position < 0) {
                return;
            }
            // Only users holding the "new_deliver_goods" privilege get the shipping form for
            // status 10; others see the order detail.
            if (operationSet.contains("new_deliver_goods")) {
                SimpleOrderListVo order = orders.get(position);
                Intent intent = new Intent(context, FillShipGoodsFormActivity.class);
                intent.putExtra("order_id_key", order.getCustomerOrder().getId());
                context.startActivity(intent);
            } else {
                openOrderDetail(position);
            }
        } else {
            // Every status other than 2 and 10 opens the order detail from the middle button.
            openOrderDetail(position);
        }
    }

    @Override
    public void onRightMenuClick(View v, int position) {
        if (1 == orders.get(position).getCustomerOrder().getStatus()) {
            /*打开页面：关闭/备注*/
            // 用这里的closingOrderId变量记忆当前关闭的订单
            Long orderId = orders.get(position).getCustomerOrder().getId();
            // Remembered so that onEvent can match a close result to this order. Request code
            // 12238 is the same value that onActivityResult and onEvent test.
            closingOrderId = orderId;
            Intent intent = new Intent(context, CloseOrderMemoActivity.class);
            intent.putExtra("order_id_key", orderId);
            startActivityForResult(intent, 12238);
        } else {
            openOrderDetail(position);
        }
    }

    @Override
    public void onAvatarClick(View v, final int position) {

    }

    @Override
    public void onInvoiceClick(View view, final int position) {
        SimpleOrderListVo order = orders.get(position);
        CustomerOrder customerOrder = orders.get(position).getCustomerOrder();
        // Rows without an invoice id do nothing when their invoice button is clicked.
        if (order.getInvoiceId() != null) {
            //跳转查看发票页面
            Intent intent = new Intent(context, CheckInvoiceActivity.class);
            intent.putExtra("order_id_key", customerOrder.getId());
            intent.putExtra("invoice_id_key", order.getInvoiceId());
            startActivity(intent);
        }
    }

    /**
     * 该函数由EventBus调用，用于接收关闭订单页面
     * 关闭订单后的刷新工作
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(SceneEventMessage messageEvent) {
        // Reacts only to event type 12238 for the order last sent to the close screen; actionEnum
        // is read as an Integer and compared with RESULT_OK.
        if (messageEvent.eventType == 12238
                && messageEvent.msgId == closingOrderId
                && ((Integer) messageEvent.actionEnum) == Activity.RESULT_OK) {
            //根据范围刷新订单列表
            pageIndex = 0;
            // Same reload as onActivityResult: page 0 of whatever range is currently selected.
            refreshOrdersByScope();
        }
    }

    /**
     * 处理固定订单类别列表刷新
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the close/memo screen, request 12238, reloads; any other result
        // leaves the list as it is.
        if (requestCode == 12238
                && resultCode == Activity.RESULT_OK) {
            pageIndex = 0;
            refreshOrdersByScope();
        }
    }

    /**
     * 根据指定时长刷新订单
     */
    public void refreshOrdersByScope() {
        // Rebuilds the request from dateRangeType. Presets 1, 2, 7 and 30 map to dateScope "-2",
        // "-1", "-7" and "-30" with zero bounds, while 0 sends an empty scope plus the stored
        // start and end times. Any other value loads nothing. Callers reset pageIndex first when
        // they want page 0; auto-load runs the same switch without resetting it, so it fetches the
        // next page.
        switch (dateRangeType) {
            case 0:  //用户选择
                dateScope = "";
                loadOrders(dateScope, startTime, endTime);
                break;
            case 1:  //昨天
                dateScope = "-2";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
            case 2: //今天
                dateScope = "-1";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
            case 7: //最近7天
                dateScope = "-7";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
            case 30: //最近30天
                dateScope = "-30";
                endTime = 0;
                startTime = 0;
                loadOrders(dateScope, startTime, endTime);
                break;
        }
    }

    /**
     * The parameters shadow the fields of the same names; callers pass the field values, or values
     * the date dialog has just stored into them.
     */
    public void loadOrders(String dateScope, long startTime, long endTime) {
        // Each call opens a new loading dialog, and onReceiveHttpResponseEvent hides it when any
        // response arrives.
        showLoading();
        storeMode = PreferenceUtils.getIntPref(context, "selectStoreTupe");
        // The offset is pageIndex times the page size of 18: page 0 starts at 0, page 1 at 18 and
        // page 2 at 36.
        int index = pageIndex * 18;
        /*组装参数*/
        Map<String, String> request = new HashMap<>();
        request.put("token", app.getToken());
        // An empty scope, a zero start and a zero end are all left out, so a preset sends only
        // dateScope and a custom range sends only startTime and endTime.
        if (!TextUtils.isEmpty(dateScope)) {
            request.put("dateScope", dateScope);
        }
        if (startTime != 0) {
            request.put("startTime", String.valueOf(startTime));
        }
        if (endTime != 0) {
            request.put("endTime", String.valueOf(endTime));
        }
        request.put("iskind", "1");
        // 每页请求18条数据
        request.put("index", String.valueOf(index));
        request.put("length", String.valueOf(18));
        // The endpoint depends on the stored store mode, and both responses are handled the same
        // way by handleOrdersResponse.
        if (storeMode == 1) {
            sendHttpRequest(request, OrderHttpAction.GET_COMMISSION_ORDER_OF_STORE);
        } else {
            sendHttpRequest(request, OrderHttpAction.GET_COMMISSION_ORDER_OF_SALES);
        }
    }


    private boolean isSelfOrder(CustomerOrder customerOrder) {
        final Long id = customerOrder.getCustomerId();
        // Compares with equals on the boxed Long, so a null customer id gives false.
        return SELF_CUSTOMER_ID.equals(id);
    }

    /**
     * 打开刷新订单列表中对应的订单详情
     */
    private void openOrderDetail(int position) {
        // Out-of-range positions are ignored. The id goes in as a plain string together with
        // "type" 1.
        if (position < orders.size() && position >= 0) {
            SimpleOrderListVo reservedData = orders.get(position);
            Intent nextIntent = new Intent(context, OrderDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putString("order_id_key",
                    String.valueOf(reservedData.getCustomerOrder().getId()));
            nextIntent.putExtras(bundle);
            context.startActivity(nextIntent);
        }
    }

    /**
     * 打开聊天的客户页面
     */
    private void openCustomerChat(int position) {
        CustomerVo customerVo = orders.get(position).getCustomer();
        // Orders without a customer object open nothing.
        if (customerVo != null) {
            // A customer without an id is fetched first and the chat opens from the response
            // handler; an order with no customer id of its own has no one to fetch, so no chat opens.
            if (customerVo.getId() == null) {
                Long customerId = orders.get(position).getCustomerOrder().getCustomerId();
                if (customerId == null) {
                    return;
                }
                // The position is remembered so the customer-detail response can fill in the id
                // and call this method again for the same row.
                pendingCustomerPosition = position;
                loadCustomerDetail(customerId);
            } else {
                Intent nextIntent = new Intent(context, ChatCustomerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("customer_info", customerVo);
                // The current presetText travels with the customer into the chat screen: the
                // pay-reminder text or an empty string.
                bundle.putString("preset_text", presetText);
                nextIntent.putExtras(bundle);
                startActivity(nextIntent);
            }
        }
    }

    /**
     * 添加正在加载对话框，供统一调用
     */
    public void showLoading() {
        // The dialog is indeterminate and is kept in loadingDialog so that hideLoading can dismiss
        // it.
        loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();
    }

    /**
     * 隐藏正在加载对话框
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            // The reference is cleared after dismissal, so a second hideLoading does nothing;
            // every response triggers one.
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 加载客户详情的方法
     *
     * @param id 当前客户的id
     */
    private void loadCustomerDetail(long id) {
        // Builds the same loading dialog as showLoading, stored in the same field, so the
        // response's hideLoading closes it.
        loadingDialog = new MaterialDialog.Builder(context)
                .content(R.string.loading_data)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .build();
        loadingDialog.show();
        // 加载客户详情
        Map<String, String> request = new HashMap<String, String>();
        request.put("token", app.getToken());
        String customerIds = String.valueOf(id);
        // The single id is sent as the "customerIds" value in decimal form.
        request.put("customerIds", customerIds);
        sendHttpRequest(request, UserHttpAction.GET_CUSTOMER_DETAIL);
    }

    /**
     * 接收事件响应
     */
    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage messageEvent) {
        // The dialog is hidden for every response, including ones the superclass consumes.
        hideLoading();
        // The superclass gets the first chance; only when it returns false is the event dispatched
        // by action here.
        if (!super.onReceiveHttpResponseEvent(messageEvent)) {
            if (OrderHttpAction.GET_COMMISSION_ORDER_OF_STORE.equals(messageEvent.actionEnum)) {
                handleOrdersResponse(messageEvent);
            } else if (OrderHttpAction.GET_COMMISSION_ORDER_OF_SALES.equals(messageEvent.actionEnum)) {
                handleOrdersResponse(messageEvent);
            } else if (UserHttpAction.GET_CUSTOMER_DETAIL.equals(messageEvent.actionEnum)) {
                // Failed or non-zero results get no handling beyond the dialog closing above, so
                // no chat opens.
                if (messageEvent.eventType == EventStatusEnum.FAIL.ordinal()) {
                    //请求失败
                } else if (messageEvent.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    // 返回错误码
                } else if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    String responseStr = (String) messageEvent.obj;
                    JSONObject jsonObject = JSONObject.parseObject(responseStr);
                    if (jsonObject != null && !jsonObject.isEmpty()
                            && jsonObject.containsKey("customerInfoList")) {
                        // Only the first entry of customerInfoList is used. Its id is written into
                        // the customer at pendingCustomerPosition, so the repeated
                        // openCustomerChat call takes the known-id branch.
                        String listStr = jsonObject.getString("customerInfoList");
                        List<CustomerBean> customers = JSONArray.parseArray(listStr, CustomerBean.class);
                        if (customers != null && customers.size() > 0) {
                            CustomerVo customerVo = orders.get(pendingCustomerPosition).getCustomer();
                            customerVo.setId(customers.get(0).getId());
                            orders.get(pendingCustomerPosition).setCustomer(customerVo);
                            openCustomerChat(pendingCustomerPosition);
                        }
                    }
                }
            }
        }
        // Always reports the event as handled, whichever branch ran.
        return true;
    }

    private void handleOrdersResponse(HttpResponseEventMessage messageEvent) {
        // A successful body goes to CountedJsonListTask, which reads the "customerOrders" list as
        // SimpleOrderListVo. The task gets the handler and 1, the message code OrderHandler treats
        // as an order page.
        if (messageEvent.eventType == EventStatusEnum.SUCCESS.ordinal()) {
            String responseStr = (String) messageEvent.obj;
            CountedJsonListTask task =
                    new CountedJsonListTask<>(messageHandler, 1,
                            "customerOrders", SimpleOrderListVo.class);
            task.execute(new String[]{responseStr});
        } else {
            // Any other result shows a toast and still sends code 1 with no list, so a visible
            // fragment ends its loading state. On page 0 the list is emptied, on a later page it
            // is kept, and auto-load is turned off.
            CommonUtils.showHttpResponseToast(context, messageEvent);
            Message message = messageHandler.obtainMessage(1);
            messageHandler.sendMessage(message);
        }
    }

    private void showDateRangeDialog() {
        // The dialog always opens on the start-date step; selectingStart decides whether the two
        // buttons act on the start or the end.
        selectingStart = true;
        final Context context = getContext();
        dateDialog = new Dialog(context, R.style.pop_window_dialog);
        View view = View.inflate(context, R.layout.year_month_day_and_title_layout, null);
        View pickerView = view.findViewById(R.id.timer_picker);
        final WheelDatePicker picker = new WheelDatePicker(pickerView, false);
        picker.textSize = AndroidUtils.getScreenHeight(context);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The first opening seeds startDate with today. Later openings put the wheels at the
        // stored start date, passing its day plus one.
        if (startDate == null) {
            startDate = new WheelDateVo();
            startDate.setYear(year);
            startDate.setMonth(month);
            startDate.setDay(day);
        } else {
            year = startDate.getYear();
            month = startDate.getMonth();
            day = startDate.getDay() + 1;
        }
        picker.setStartYear(calendar.get(Calendar.YEAR));
        picker.setDate(year, month, day);
        final TextView title = (TextView) view.findViewById(R.id.title_tv);
        final TextView toNext = (TextView) view.findViewById(R.id.right_tv);
        final TextView toPre = (TextView) view.findViewById(R.id.left_tv);
        toPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back from the end step restores the start labels and moves the wheels to
                // startDate; a year before the picker's minimum year clamps to the first item. On
                // the start step this button closes the dialog.
                if (!selectingStart) {
                    toPre.setText(R.string.cancel);
                    title.setText(R.string.begin_date_select_hint);
                    toNext.setText(R.string.next);
                    int start = startDate.getYear() - picker.getMinYear();
                    start = start < 0 ? 0 : start;
                    picker.getYearWheel().setCurrentItem(start);
                    picker.getMonthWheel().setCurrentItem(startDate.getMonth());
                    picker.getDayWheel().setCurrentItem(startDate.getDay(), true);
                    selectingStart = true;
                } else if (selectingStart) {
                    //如果此时选择开始时间，则关闭滚轮选择对话框
                    dateDialog.dismiss();
                }
            }
        });
        toNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectingStart) {
                    // The wheels hold indexes: the year item counts from the picker's minimum
                    // year, and the month and day items start at zero, as the +1 when building
                    // date strings shows.
                    int year = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    int month = picker.getMonthWheel().getCurrentItem();
                    int day = picker.getDayWheel().getCurrentItem();
                    // startDate is stored before validation, so a rejected start is still where
                    // the wheels return to later.
                    startDate.setYear(year);
                    startDate.setMonth(month);
                    startDate.setDay(day);
                    // 判断所选的起始日期是不是晚于今天
                    if (year >= calendar.get(Calendar.YEAR)
                            && (year != calendar.get(Calendar.YEAR)
                            || month >= calendar.get(Calendar.MONTH)
                            && (month != calendar.get(Calendar.MONTH)
                            || day > calendar.get(Calendar.DATE) - 1))) {
                        ToastUtils.showToast(context, "开始时间不能大于今天!");
                        return;
                    }
                    // Switches to the end step. The wheels move to a stored end date only when its
                    // year lies past the picker's minimum year, that is when end > 0.
                    toPre.setText(R.string.previous);
                    title.setText(R.string.end_date_select_hint);
                    toNext.setText(R.string.done);
                    if (endDate != null) {
                        int end = endDate.getYear() - picker.getMinYear();
                        end = end < 0 ? 0 : end;
                        if (end > 0) {
                            picker.getYearWheel().setCurrentItem(end);
                            picker.getMonthWheel().setCurrentItem(endDate.getMonth());
                            picker.getDayWheel().setCurrentItem(endDate.getDay(), true);
                        }
                    }
                } else {
                    //判断起始时间和结束时间
                    int startYear;
                    int startMonth;
                    int startDay;
                    int endYear;
                    int endMonth;
                    int endDay;
                    endYear = picker.getMinYear() + picker.getYearWheel().getCurrentItem();
                    endMonth = picker.getMonthWheel().getCurrentItem();
                    endDay = picker.getDayWheel().getCurrentItem();
                    startYear = startDate.getYear();
                    startMonth = startDate.getMonth();
                    startDay = startDate.getDay();
                    // An end before the start, compared by year, then month, then day index, is
                    // refused and keeps the dialog on the end step.
                    if (endYear < startYear) {
                        ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                        return;
                    } else if (endYear == startYear) {
                        if (endMonth < startMonth) {
                            ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                            return;
                        } else if (endMonth == startMonth) {
                            if (endDay < startDay) {
                                ToastUtils.showToast(context, "结束时间不能早于开始时间!");
                                return;
                            }
                        }
                    }
                    //结束时间不能大于今天
                    if (endYear >= calendar.get(Calendar.YEAR)
                            && (endYear != calendar.get(Calendar.YEAR)
                            || endMonth >= calendar.get(Calendar.MONTH)
                            && (endMonth != calendar.get(Calendar.MONTH)
                            || endDay > calendar.get(Calendar.DATE) - 1))) {
                        // The same after-today test used for the start is applied to the end date.
                        ToastUtils.showToast(context, "结束时间不能大于今天!");
                        return;
                    }

                    // endDate is non-null here because showDateRangeDialog creates it before
                    // showing the dialog.
                    endDate.setYear(endYear);
                    endDate.setMonth(endMonth);
                    endDate.setDay(endDay);
                    //开始调用刷新订单业务
                    String inputEndDate;
                    String inputStartDate;
                    // Indexes become calendar numbers with no zero padding, matching the
                    // "yyyy-M-d" pattern below; month index 2 and day index 4 give "-3-5" at the
                    // end of the string.
                    endMonth = endMonth + 1;
                    inputEndDate = "" + endYear + "-" + endMonth + "-" + (endDay + 1);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
                    SimpleDateFormat times = new SimpleDateFormat("HH:mm:ss");
                    String todayDate = sdf.format(new Date(System.currentTimeMillis()));
                    String newTime = times.format(new Date(System.currentTimeMillis()));
                    startMonth = startMonth + 1;
                    inputStartDate = "" + startYear + "-" + startMonth + "-" + (startDay + 1);
                    long startTime = 0, endTime = 0;
                    try {
                        startTime = DateUtils.parseTimeMillis(inputStartDate + " 00:00:00");
                        //如果结束时间等于今天，则传给服务器的时间就是当前时间
                        if (inputEndDate.equals(todayDate)) {
                            endTime = DateUtils.parseTimeMillis(inputEndDate + " " + newTime);
                        } else {
                            endTime = DateUtils.parseTimeMillis(inputEndDate + " 23:59:59");
                        }

                    } catch (ParseException e) {
                        // On a parse failure the unparsed bound stays 0, which loadOrders then
                        // leaves out of the request.
                        e.printStackTrace();
                    }
                    // Whole days between the bounds, truncated. Day 1 00:00:00 to day 63 23:59:59
                    // gives 62 and passes, while ending on day 64 gives 63 and is refused, so at
                    // most 63 calendar days are allowed.
                    int days = (int) ((endTime - startTime) / (1000 * 60 * 60 * 24));
                    if (days > 62) {
                        ToastUtils.showToast(context, "请缩短时间跨度在2个月以内");
                        return;
                    }

                    // The locals shadow the fields, hence the qualified assignments. Type 0 makes
                    // later refreshes and auto-loads reuse these bounds with an empty scope.
                    dateRangeType = 0;
                    FullOrderFragment.this.startTime = startTime;
                    FullOrderFragment.this.endTime = endTime;
                    FullOrderFragment.this.dateScope = "";
                    loadOrders(FullOrderFragment.this.dateScope,
                            startTime,
                            endTime);
                    // Dismissing runs the dismiss listener, which keeps the custom radio checked
                    // now that dateRangeType is 0.
                    dateDialog.dismiss();
                }
                // Reached after a valid start step, moving on to the end, and after a successful
                // finish; the early returns on failed checks leave selectingStart as it was.
                selectingStart = false;
            }
        });

        dateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                //如果选择时间未成功则显示唤起选择时间时的选择状态
                switch (dateRangeType) {
                    // After a cancel, dateRangeType is unchanged, so re-checking its radio does
                    // not trigger a reload; a confirmed custom range keeps the custom radio
                    // checked.
                    case 0:  //用户选择
                        customTimeRadio.setChecked(true);
                        break;
                    case 1:  //昨天
                        yesterdayRadio.setChecked(true);
                        break;
                    case 2: //今天
                        todayRadio.setChecked(true);
                        break;
                    case 7: //最近7天
                        sevenDayRadio.setChecked(true);
                        break;
                    case 30: //最近30天
                        monthRadio.setChecked(true);
                        break;
                }
            }
        });
        toNext.setText(R.string.next);
        title.setText(R.string.begin_date_select_hint);
        // endDate must exist before the end step reads it or stores into it.
        if (endDate == null) {
            endDate = new WheelDateVo();
        }
        dateDialog.setContentView(view);
        Window window = dateDialog.getWindow();
        window.setWindowAnimations(R.style.window_animation);
        // The dialog window spans the full screen width and is anchored to the bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = AndroidUtils.getScreenWidth(context);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        dateDialog.show();
    }

    /**
     * 订单消息处理类，弱引用持有Fragment
     */
    private static class OrderHandler extends Handler {
        /**
         * The reference is weak, so queued messages do not keep the fragment alive; once the
         * fragment is collected, its messages are dropped.
         */
        protected WeakReference<FullOrderFragment> fragmentRef;

        /**
         * @param fragment 以弱引用持有的Fragment
         */
        public OrderHandler(FullOrderFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 声明对象，拿取弱引用实例
            FullOrderFragment fragment = fragmentRef.get();
            // Fragment已回收或视图未初始化时不处理
            if (fragment == null || fragment.refreshLayout == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // 更新用户订单
                    boolean hasMore = false;
                    // msg.obj is the parsed page, or null from the failure path; msg.arg1 is
                    // compared with the loaded count to decide whether more pages exist.
                    List<SimpleOrderListVo> newOrders = (List<SimpleOrderListVo>) msg.obj;
                    // While the fragment is not visible the new page is only stashed in
                    // pendingOrders and pendingMessage, and the list, pageIndex and refresh state
                    // are left untouched until it becomes visible.
                    if (!fragment.getUserVisibleHint()) {
                        fragment.pendingOrders = newOrders;
                        // Message.obtain(msg) copies the message, since the original is recycled
                        // once handleMessage returns.
                        fragment.pendingMessage = Message.obtain(msg);
                        if (newOrders != null && fragment.orders != null) {
                            fragment.hasMoreFlag =
                                    newOrders.size() + fragment.orders.size() >= msg.arg1 ? 1 : 0;
                        }
                    } else {
                        fragment.pendingOrders = null;
                        if (newOrders != null && newOrders.size() > 0) {
                            // Page 0 replaces the list and later pages append to it; pageIndex
                            // advances only for non-empty pages.
                            if (fragment.pageIndex == 0) {
                                fragment.orders.clear();
                                fragment.orders.addAll(newOrders);
                                fragment.wrapperAdapter.p();
                            } else {
                                fragment.orders.addAll(newOrders);
                                // Inserted range starts at the first new row's index in orders;
                                // e.g. 18 old plus 18 new gives start 18, length 18.
                                fragment.wrapperAdapter.a(fragment.orders.size() - newOrders.size(), newOrders.size());
                            }
                            fragment.pageIndex++;
                            if (fragment.orders != null) {
                                // More pages remain while fewer than arg1 orders are loaded. With
                                // arg1 at 40, two pages (36 orders) leave hasMore true, and a
                                // third page of 4 makes it false.
                                hasMore = fragment.orders.size() < msg.arg1;
                            }
                        } else {
                            // An empty or missing page clears the list only when on page 0;
                            // hasMore stays false, so auto-load is switched off.
                            if (fragment.pageIndex == 0) {
                                fragment.orders.clear();
                                fragment.wrapperAdapter.p();
                            }
                        }
                        // h receives true once three or more orders are loaded, and false below
                        // that.
                        if (fragment.orders.size() >= 3) {
                            fragment.wrapperAdapter.h(true);
                        } else {
                            fragment.wrapperAdapter.h(false);
                        }
                        //设置是否可以触发
                        fragment.refreshLayout.setAutoLoadUsable(hasMore);
                        //结束当前的加载状态
                        if (fragment.refreshLayout.g()) {
                            // hasMore is passed to b, c or a, depending on which of g and i
                            // reports true.
                            fragment.refreshLayout.b(hasMore);
                        } else if (fragment.refreshLayout.i()) {
                            fragment.refreshLayout.c(hasMore);
                        } else {
                            fragment.refreshLayout.a(hasMore);
                        }
                    }
                    break;
                case 2:
                    // Replaces the first order whose id equals that of msg.obj, then stops; the
                    // ids are compared with equals on boxed values.
                    SimpleOrderListVo updatedOrder = (SimpleOrderListVo) msg.obj;
                    for (int i = 0, size = fragment.orders.size(); i < size; i++) {
                        SimpleOrderListVo order = fragment.orders.get(i);
                        if (order.getCustomerOrder().getId().equals(updatedOrder.getCustomerOrder().getId())) {
                            fragment.orders.set(i, updatedOrder);
                            fragment.wrapperAdapter.p();
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
