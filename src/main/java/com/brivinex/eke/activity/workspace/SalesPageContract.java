/*
 * Defines the sales workspace screen as a view with one open method per destination page plus
 * display and refresh hooks. It pairs this with a presenter that receives the matching clicks,
 * loads sales data, exposes privilege keys and builds token-carrying links.
 */
package com.brivinex.eke.activity.workspace;

import android.content.Context;
import android.view.View;

import com.brivinex.eke.activity.model.vo.SalesBean;

import java.util.Set;

public class SalesPageContract {

    public interface SalesPageView {

        void showSales(SalesBean salesBean);

        void openSalesPage();

        void openGoodsPage();

        void openOrderPage();

        void openAssignPage();

        void openShipmentPage();

        void openRefundPage();

        void openCouponPage();

        void openActivityPage();

        void openQrCodePage();

        void refreshUi();

        /**
         * Lets the presenter read stored sales data and privilege menus through Android APIs
         * without holding its own Context.
         */
        Context getContext();
    }

    public interface SalesPagePresenter {

        void onSalesClick(View view);

        void onGoodsClick(View view);

        void onOrderClick(View view);

        void onAssignClick(View view);

        void onShipmentClick(View view);

        void onRefundClick(View view);

        void onQrCodeClick(View view);

        void onCouponClick(View view);

        void onActivityClick(View view);

        void onSalesLoaded(SalesBean salesBean);

        void loadSalesData();

        Set<String> getKnownKeys();

        String buildUrl(String url, SalesBean salesBean, String token);
    }
}
