/*
 * Defines the task menu screen in two parts. The presenter loads privilege menu items, handles one
 * click per menu entry, refreshes read counts on a timer and can cancel its work. The view shows
 * the menus, opens each destination and reports refreshed tasks, deliveries and read counts.
 */
package com.brivinex.eke.activity.workspace;

import android.content.Context;
import android.view.View;

import com.brivinex.eke.activity.model.vo.PrivilegeMenuItem;

import java.util.List;
import java.util.Set;

public class TaskMenuContract {

    public interface TaskMenuPresenter{
        void loadMenus();

        void onRefundClick(View v);

        void onSellerGuideClick(View v);

        void onProductClick(View v);

        void onAppointmentClick(View v);

        void onOrderClick(View v);

        void onAssignClick(View v);

        void onGrabClick(View v);

        void onActivityShareClick(View v);

        void onShipmentClick(View v);

        void refreshReadCounts();

        Set<String> getSalesPermissions();

        void startRefreshTimer();

        /**
         * Looks up a menu item by its code string.
         */
        PrivilegeMenuItem findMenuItem(String code);

        void cancelTasks();
    }

    public interface TaskMenuView{

        Context getContext();

        void openRefundManage();

        void showMenus(List<PrivilegeMenuItem> menuItems);

        /**
         * Takes an Android visibility constant for the seller guide entry.
         */
        void setSellerGuideVisibility(int visibility);

        void openSellerGuide();

        void openProductManage();

        void openAppointment();

        void openOrderManage();

        void openAssignOrders();

        void openGrabOrders();

        void openActivityShare();

        void openShipment();

        void refreshTasks();

        void refreshDeliverOrders();

        void onReadCountsUpdated();
    }
}
