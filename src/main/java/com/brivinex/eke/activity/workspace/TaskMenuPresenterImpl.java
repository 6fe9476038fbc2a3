package com.brivinex.eke.activity.workspace;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.common.util.PrivilegeHelper;
import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskMenuPresenterImpl implements TaskMenuContract.TaskMenuPresenter {

    private static final int CORE_POOL_SIZE = 1;
    private static final long REFRESH_INTERVAL = 5;
    private List<PrivilegeMenuItem> menuItems = new ArrayList<>();
    private Set<String> permissions = new HashSet<String>();
    private TaskMenuContract.TaskMenuView view;
    private GuideAppLike app;
    private SalesBean salesBean;

    private ScheduledExecutorService executor;
    private Future refreshTask;
    private Future deliverOrderTask;

    public TaskMenuPresenterImpl(@NonNull TaskMenuContract.TaskMenuView view, GuideAppLike app) {
        this.view = view;
        this.app = app;
    }

    @Override
    public void loadMenus() {
        permissions.clear();
        menuItems.clear();
        Context context = view.getContext();
        List<PrivilegeMenuItem> menus = PrivilegeHelper.getPrivilegeMenus(context);
        PrivilegeHelper.applyPrivilegeCodes(menus, permissions);
        menuItems.addAll(PrivilegeHelper.filterMenusByField(menus, PrivilegeHelper.FIELD_CASHIER_PRIVILEGE));
        view.showMenus(menuItems);

        startDeliverOrderSearch();

        if (salesBean == null) {
            salesBean = CommonUtils.getSalesBean(context);
        }

        //管理员与供应商一致时才可能显示新手引导
        if (salesBean != null && salesBean.getSales().getAdmin() != 0 &&
                salesBean.getSales().getAdmin() == salesBean.getStoreSales().getSupplierId()) {
            boolean hide = PreferenceUtils.getBoolean(context, "hide_new_seller_guide_" + app.getSalesId(), false);
            view.setSellerGuideVisibility(!hide ? View.VISIBLE : View.GONE);
        } else {
            view.setSellerGuideVisibility(View.GONE);
        }
    }

    @Override
    public void onRefundClick(View v) {
        view.openRefundManage();
    }

    @Override
    public void onSellerGuideClick(View v) {
        view.openSellerGuide();
    }

    @Override
    public void onProductClick(View v) {
        view.openProductManage();
    }

    @Override
    public void onAppointmentClick(View v) {
        view.openAppointment();
    }

    @Override
    public void onOrderClick(View v) {
        view.openOrderManage();
    }

    @Override
    public void onAssignClick(View v) {
        view.openAssignOrders();
    }

    @Override
    public void onGrabClick(View v) {
        view.openGrabOrders();
    }

    @Override
    public void onActivityShareClick(View v) {
        view.openActivityShare();
    }

    @Override
    public void onShipmentClick(View v) {
        view.openShipment();
    }

    @Override
    public void refreshReadCounts() {
        Context context = view.getContext();
        boolean refundIndex = PreferenceUtils.getSalesBoolean(context, "new_refund_index", app.getSalesId());
        boolean productIndex = PreferenceUtils.getSalesBoolean(context, "new_goods_index", app.getSalesId());
        boolean orderIndex = PreferenceUtils.getSalesBoolean(context, "new_order_index", app.getSalesId());
        boolean appointIndex = PreferenceUtils.getSalesBoolean(context, "new_book_index", app.getSalesId());
        boolean assignIndex = PreferenceUtils.getSalesBoolean(context, "new_assign_index", app.getSalesId());
        boolean grabIndex = PreferenceUtils.getSalesBoolean(context, "new_grab_index", app.getSalesId());
        boolean shipmentIndex = PreferenceUtils.getSalesBoolean(context, "new_shipment_index", app.getSalesId());
        boolean activityIndex = PreferenceUtils.getSalesBoolean(context, "new_activity_index", app.getSalesId());
        boolean couponIndex = PreferenceUtils.getSalesBoolean(context, "new_coupon_index", app.getSalesId());
        boolean activityCouponIndex = activityIndex || couponIndex;

        PrivilegeMenuItem refundItem = findMenuItem("p_new_refund_manage");
        if (refundItem != null) {
            if (refundIndex) {
                refundItem.noReadno = -1;
            } else {
                refundItem.noReadno = 0;
            }
        }

        PrivilegeMenuItem productItem = findMenuItem("p_new_product_manage");
        if (productItem != null) {
            if (productIndex) {
                productItem.noReadno = -1;
            } else {
                productItem.noReadno = 0;
            }
        }

        PrivilegeMenuItem orderItem = findMenuItem("p_new_order_manage");
        if (orderItem != null) {
            if (orderIndex) {
                orderItem.noReadno = -1;
            } else {
                orderItem.noReadno = 0;
            }
        }

        PrivilegeMenuItem appointmentItem = findMenuItem("p_new_appointment");
        if (appointmentItem != null) {
            if (appointIndex) {
                appointmentItem.noReadno = -1;
            } else {
                appointmentItem.noReadno = 0;
            }
        }

        PrivilegeMenuItem assignItem = findMenuItem("p_assign_orders");
        if (assignItem != null) {
            if (assignIndex) {
                assignItem.noReadno = -1;
            } else {
                assignItem.noReadno = 0;
            }
        }

        PrivilegeMenuItem activityCouponItem = findMenuItem("p_new_activity_share");
        if (activityCouponItem != null) {
            if (activityCouponIndex) {
                activityCouponItem.noReadno = -1;
            } else {
                activityCouponItem.noReadno = 0;
            }
        }

        PrivilegeMenuItem grabItem = findMenuItem("p_quick_bind_order");
        if (grabItem != null) {
            if (grabIndex) {
                grabItem.noReadno = -1;
            } else {
                grabItem.noReadno = 0;
            }
        }

        PrivilegeMenuItem shipmentItem = findMenuItem("new_deliver_goods");
        if (shipmentItem != null) {
            if (shipmentIndex) {
                shipmentItem.noReadno = -1;
            } else {
                shipmentItem.noReadno = 0;
            }
        }

        this.view.onReadCountsUpdated();

    }

    @Override
    public Set<String> getSalesPermissions() {
        if (permissions.isEmpty()) {
            PrivilegeHelper.applyPrivilegeCodes(PrivilegeHelper.getPrivilegeMenus(this.view.getContext()), permissions);
        }
        return permissions;
    }

    @Override
    public void startRefreshTimer() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE);
        }

        if (refreshTask == null || refreshTask.isCancelled()) {
            refreshTask = executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("refresh_tasks_views");
                    view.refreshTasks();
                }
            }, 1, REFRESH_INTERVAL, TimeUnit.SECONDS);
        }
    }

    @Override
    public PrivilegeMenuItem findMenuItem(String code) {
        PrivilegeMenuItem result = null;
        for (int i = 0, size = menuItems.size(); i < size; i++) {
            PrivilegeMenuItem menuItem = menuItems.get(i);
            if (code.equals(menuItem.code)) {
                result = menuItem;
                break;
            }
        }
        return result;
    }

    private void startDeliverOrderSearch() {
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE);
        }
        if (permissions.contains("new_deliver_goods") &&
                (deliverOrderTask == null || deliverOrderTask.isCancelled())) {
            deliverOrderTask = executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("search_deliver_order");
                    view.refreshDeliverOrders();
                }
            }, 1, 300, TimeUnit.SECONDS);
        }
    }

    @Override
    public void cancelTasks() {
        if (executor != null) {
            try {
                executor.shutdown();
                executor.awaitTermination(REFRESH_INTERVAL, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (!executor.isTerminated()) {
                    LogUtils.d("SaleWorkSpaceFragment", "cancel all tasks.");
                }
                executor.shutdownNow();
            }
        }

        executor = null;
        deliverOrderTask = null;
    }
}
