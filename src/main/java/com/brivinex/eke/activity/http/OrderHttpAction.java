/*
 * Maps the order, payment, coupon, pickup, dispatch, marketing and performance calls of the sales
 * client to server endpoints through HttpAction. Each constant stores a relative path, a numeric
 * method code and a session flag. The getters pass these values to whatever consumes HttpAction.
 * getUrl appends the path to one shared base, and getRetryCount reports zero for every constant.
 * Every constant passes false as the session flag. Every constant passes 1 as the method code,
 * except GET_LOGISTIC_LIST, which passes 0 and is the only path under /js/tool/.
 */
package com.brivinex.eke.activity.http;

import com.fennonix.lib.manager.http.HttpAction;

public enum OrderHttpAction implements HttpAction {

    /**
     * The arguments are path, method code and session flag, in that order. The path must begin
     * with a slash because getUrl adds no separator.
     */
    ORDER_OF_SALES("/getOrderListOfSales.json", 1, false),

    ORDER_OF_STORE("/getOrderListOfStore.json", 1, false),

    ORDER_OF_CUSTOMER("/getOrderListOfCustomer.json", 1, false),

    CLOSE_ORDER("/closeOrder.json", 1, false),

    MODIFY_ORDER_PAYMENT("/modifyOrderPayment.json", 1, false),

    ADD_ORDER_MEMO("/insertCustomerOrderRemarkFromSales.json", 1, false),

    QRCODE_BY_ID("/getQrcodeByOrderId.json", 1, false),
    GET_ORDER_INFO("/getOrderInfo.json", 1, false),

    /**
     * Each payment constant from here to the cash pair has a RECHARGE_BALANCE_ twin on the next
     * line with its own rechargeBalance path. BALANCE_SCAN_PAY is the one exception and has no
     * twin.
     */
    WECHAT_PAY_QRCODE("/wechatQrcodePay.json", 1, false),
    RECHARGE_BALANCE_WECHAT_PAY_QRCODE("/rechargeBalanceWechatQrcodePay.json", 1, false),

    ALIPAY_PAY_QRCODE("/alipayCreateQRcode.json", 1, false),
    RECHARGE_BALANCE_ALIPAY_PAY_QRCODE("/rechargeBalanceAlipayCreateQRcode.json", 1, false),

    WECHAT_SCAN_PAY("/wechatMicropay.json", 1, false),
    RECHARGE_BALANCE_WECHAT_SCAN_PAY("/rechargeBalanceWechatMicropay.json", 1, false),

    ALIPAY_SCAN_PAY("/alipayScanPay.json", 1, false),
    RECHARGE_BALANCE_ALIPAY_SCAN_PAY("/rechargeBalanceAlipayScanPay.json", 1, false),

    BALANCE_SCAN_PAY("/valueCardScanPay.json", 1, false),

    /**
     * The status queries mirror the scan-pay constants above, with one per channel and per
     * variant, each on a distinct path.
     */
    WECHAT_REFRESH_PAYMENT_STATUS("/wechatMicroquery.json", 1, false),
    RECHARGE_BALANCE_WECHAT_REFRESH_PAYMENT_STATUS("/rechargeBalanceWechatMicroquery.json", 1, false),

    ALIPAY_REFRESH_PAYMENT_STATUS("/alipayQueryTrade.json", 1, false),
    RECHARGE_BALANCE_ALIPAY_REFRESH_PAYMENT_STATUS("/rechargeBalanceAlipayQueryTrade.json", 1, false),

    PAY_ORDER_BY_CASH("/payOrderByCash.json", 1, false),
    RECHARGE_BALANCE_PAY_ORDER_BY_CASH("/rechargeBalanceByCash.json", 1, false),

    ADD_TRY_CLOTHING("/insertCustomerFittingRoomList.json", 1, false),
    TEMP_FITTING_ROOM("/getQrcodeByTempFittingRoomId.json", 1, false),

    CREATE_ORDER_SALES("/createOrderFromSales.json", 1, false),

    PREPARE_ORDER("/prepareOrderFromSales.json", 1, false),
    /**
     * The /sales/ prefix is part of the stored string. Moving an endpoint between the root and
     * /sales/ therefore means editing the whole path.
     */
    GET_GIFTS_INFO("/sales/getActivityProductInfoByShoppingCart.json", 1, false),
    GET_COUPON("/getAvailableCouponFromSales.json", 1, false),

    /**
     * 优惠券列表
     */
    GET_COUPON_LIST("/getAvailableCouponOfSales.json", 1, false),
    /**
     * 获取客户优惠券
     */
    GET_CUSTOMER_COUPON("/queryCustomerCouponByCustomerId.json", 1, false),
    /**
     * 该订单是否能显示邀请函
     */
    HAS_SHOW_INVOICE("/sales/canShowInvoice.json", 1, false),
    /**
     * 该柜台开启权限是否可以显示二维码
     */
    GET_SALES_QR("/sales/getQrcodeByCounter.json", 1, false),
    /**
     * 显示邀请函
     */
    SHOW_INVOICE_DETAIL("/showInvoiceDetail.json", 1, false),

    /**
     * 扫描提货券获取客户信息，订单列表
     */
    PICK_UP_SCAN("/pickupScan.json", 1, false),
    /**
     * 确认提货
     */
    PICK_UP_ORDER("/pickupOrderById.json", 1, false),
    /**
     * 获取物流商列表
     */
    GET_LOGISTIC_LIST("/js/tool/expressage.json", 0, false),
    /**
     * 电子面单发货
     */
    SHIP_GOODS("/expressOrder.json", 1, false),
    /**
     * 获取导购订单状态
     */
    SALES_ORDER_COUNT_BY_STATUS("/getSalesOrderCountByStatus.json", 1, false),
    /**
     * 校验卖赠券
     */
    GET_COUPON_BY_BAR_CODE("/getCouponByBarCode.json", 1, false),
    /**
     * 导购核销前获取订单信息
     */
    PREPARE_WRITE_OFF_ORDER_FROM_SALES("/prepareWriteOffOrderFromSales.json", 1, false),
    /**
     * 导购核销
     */
    CREATE_WRITE_OFF_ORDER_FROM_SALES("/createWriteOffOrderFromSales.json", 1, false),

    /**
     * This constant resolves to the same URL as COUNT_DISCOUNT_PROMOTION_BY_SALE, so requests
     * built from either one reach one endpoint. valueOf still treats them as distinct names.
     */
    COUNT_countDiscountPromotionBySale("/countDiscountPromotionBySale.json", 1, false),

    GET_AVAILABLE_COUPON_OF_SALES_BY_SKU("/getAvailableCouponOfSalesBySku.json", 1, false),

    GET_AVAILABLE_COUPON_OF_CUSTOMER_BY_SKU("/getAvailableCouponOfCustomerBySku.json", 1, false),

    COUNT_DISCOUNT_PROMOTION_BY_SALE("/countDiscountPromotionBySale.json", 1, false),

    CREATE_ORDER_FROM_COUNTER("/createOrderFromCounter.json", 1, false),

    GRANT_COUPON_TO_CUSTOMER("/grantCouponToCustomer.json", 1, false),

    /**
     * Its path lacks the /sales/ prefix that GET_SALES_QR uses for the same file name, so the two
     * constants reach different URLs.
     */
    GET_QR_CODE_BY_COUNTER("/getQrcodeByCounter.json", 1, false),
    /**
     * 得到订单抢单信息
     */
    GET_ORDER_CONFIRM_LIST("/sales/getOrderConfirmList.json", 1, false),
    /**
     * 抢单
     */
    GRAB_CONFIRM_ORDER("/sales/confirmOrder.json", 1, false),
    /**
     * 得到被指派的服务单
     */
    GET_ASIGN_ORDER_LIST("/sales/assignList.json", 1, false),
    /**
     * 指派服务单
     */
    ASIGN_ORDER("/sales/orderAssign.json", 1, false),
    /**
     * 指派消息
     */
    ASIGN_CHAT("/sales/chatAssign.json", 1, false),


    QUERY_EXPRESS_INFO("/sales/getOrderExpressInfoByOrderId.json", 1, false),

    QUERY_CUSTOMER_INFO_AND_COUPON_PHONE("/queryCustomerInfoAndCouponByPhone.json", 1, false),

    GET_ORDER_LIST_OF_CUSTOMER_BY_PHONE("/getOrderListOfCustomerByPhone.json", 1, false),

    IS_SHOW_EXT_ORDER("/sales/isShowExtOrder.json", 1, false),

    GET_EXT_ORDER_LIST("/sales/getExtOrderList.json", 1, false),
    /**
     * 获取导购的佣金收入列表
     */
    GET_COMMISSION_ORDER_OF_SALES("/getCommissionOrderOfSales.json", 1, false),

    GET_COMMISSION_ORDER_OF_STORE("/getCommissionOrderOfStore.json", 1, false),

    GET_HANDLE_ORDER_OF_STORE ("/getHandleOrderOfStore.json",1,false),
    /**外部订单详情*/
    GET_EXT_ORDER_INFO("/sales/getExtOrderInfo.json",1,false),
    /**获取储值卡信息*/
    GET_DEPOSIT_INFO ("/sales/getValueCardPromotionConfig.json",1,false),
    /**储值接口*/
    POST_DEPOSIT_INFO ("/sales/createBalanceLog.json",1,false),
    /**银行卡明细*/
    GET_CUSTOMER_BALANCE_SUM_INFO ("/sales/getCustomerBalanceSumInfo.json",1,false),
    /**申请银行卡退款*/
    APPLY_CUSTOMER_BALANCE_REFUND ("/sales/applyCustomerBalanceRefund.json",1,false),
    /**获取营销列表*/
    ACTIVITY_MARKETING_DISCOUNT_LIST ("/sales/MarketingDiscountList.json",1,false),
    ACTIVITY_UPDATE_MARKETING_DISCOUNT ("/sales/updateMarketingDiscount.json",1,false),
    ACTIVITY_UPDATE_MARKETING_RELEASE ("/sales/updateMarketingDiscountBydiscountVehicleSuplieprId.json",1,false),
    /**获取导购的分期订单列表*/
    GET_INSTALLMENT_ORDER_LIST_BY_SALES ("/sales/getInstallmentOrderBySales.json",1,false),
    /**获取门店派单记录*/
    GET_DISPATCH_ORDER_BY_STORE ("/sales/getDispatchOrderByStore.json",1,false),
    /**接单*/
    ACCEPT_ORDER_IN_ASSIGN ("/sales/updateDispatchOrder.json",1,false),
    /**分配给导购*/
    ASSIGN_ORDER_TO_SALES ("/sales/updateDispatchOrderSalesBySalesId.json",1,false),
    /**根据ID获取派单详情*/
    ASSIGN_SELECT_DISPATCH_ORDER ("/selectDispatchOrderById.json",1,false),
    /**添加营销活动*/
    POST_MARKETING_DISCOUNT ("/sales/createMarketingDiscount.json",1,false),
    /**获取个人业绩统计*/
    GET_SALES_PERFORMANCE ("/sales/getSalesPerformance.json",1,false),
    /**获取客户业绩统计*/
    GET_CUSTOMER_PERFORMANCE ("/sales/getCustomerPerformance.json",1,false),
    /**获取导购排行*/
    GET_SALES_PERFORMANCE_RANK ("/sales/getSalesPerformanceRank.json",1,false),

    GET_INCREASED_CUSTOMER_RANK("/sales/getIncreasedCustomerRank.json",1,false),
    /**保险订单列表*/
    GET_INSURANCE_ORDER("/sales/getInsuranceOrderList.json",1,false),
    /**保存商户计算器记录*/
    SAVE_SUPPLIER_CALCULATOR_RECORD("/sales/saveSupplierCalculatorRecord.json",1,false),
    /**商户计算器记录列表*/
    GET_SUPPLIER_CALCULATOR_RECORD("/sales/getSupplierCalculatorRecord.json",1,false)
    ;

    /**
     * Every constant shares this base. It has no trailing slash, so each path supplies the leading
     * one.
     */
    private static final String BASE_URL = "https://api.example";

    /**
     * Set once by the constructor and afterwards read only by getUrl.
     */
    private String mValue;
    /**
     * Reported unchanged by isSessionRequest.
     */
    private boolean mIsSessionRequest;
    /**
     * Reported unchanged by getHttpMethod.
     */
    private int mHttpMethod;

    /**
     * The parameter order differs from the field declaration order. The assignments match by name,
     * so the order of the three statements has no effect.
     */
    OrderHttpAction(String value, int httpMethod, boolean isSessionRequest) {
        mValue = value;
        mIsSessionRequest = isSessionRequest;
        mHttpMethod = httpMethod;
    }

    @Override
    public int getHttpMethod() {
        return mHttpMethod;
    }

    @Override
    public boolean isSessionRequest() {
        return mIsSessionRequest;
    }

    @Override
    public int getRetryCount() {
        // Fixed at zero, because no field holds a retry count for each endpoint.
        return 0;
    }

    @Override
    public String getUrl() {
        // Plain concatenation: for CLOSE_ORDER the result is the base followed by
        // /closeOrder.json. Nothing is encoded or cached, so each call builds a fresh string.
        return BASE_URL + mValue;
    }
}
