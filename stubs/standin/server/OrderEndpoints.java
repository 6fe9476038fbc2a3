/*
 * Stand-in for the backend's order endpoints (OrderHttpAction, https://api.example, and GrabHttpAction): the
 * counter order from cart to payment, payments, order lists and details, shipping, pick-up, dispatching and
 * assigning, grabbing, stored value. A payment through an outside payer (WeChat, Alipay, a card) is billing: it is
 * answered unpaid ("等待用户支付") and only a test's own Store.markPaid call settles it. Cash and the customer's
 * stored balance are booked as the app asks.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import standin.server.BackendServer.Fail;
import standin.server.BackendServer.Request;

import static standin.server.Api.obj;
import static standin.server.Api.session;

final class OrderEndpoints {

    static final int CASH = 99;
    static final int ALIPAY = 1;
    static final int WECHAT = 2;
    static final int BALANCE = 111;

    private OrderEndpoints() {
    }

    static void register(final StandInServers servers) {
        final Store store = servers.store;
        final BackendServer http = servers.http;

        store.onPaid("order", p -> {
            JSONObject order = store.find("orders", "id", p.get("refId"));
            if (order != null && co(order).getIntValue("status") == 1) {
                settle(store, order, "alipay".equals(p.getString("product")) ? ALIPAY : WECHAT);
            }
        });
        store.onPaid("recharge", p -> {
            JSONObject recharge = store.find("recharges", "id", p.get("refId"));
            if (recharge != null && recharge.getIntValue("status") == 0) {
                credit(store, recharge, "alipay".equals(p.getString("product")) ? ALIPAY : WECHAT);
            }
        });

        // ---- counter order ----
        http.on("/prepareOrderFromSales.json", r -> {
            JSONObject s = session(store, r);
            return price(store, s, r, cart(store, s, r.require("shoppingListJson")), false);
        });
        http.on("/createOrderFromSales.json", r -> create(store, session(store, r), r));
        http.on("/createOrderFromCounter.json", r -> create(store, session(store, r), r));
        http.on("/sales/getActivityProductInfoByShoppingCart.json", r -> {
            JSONObject s = session(store, r);
            double payment = Api.requireMoney(r, "payment");
            cart(store, s, r.require("shoppingListJson"));
            JSONArray gifts = new JSONArray();
            for (JSONObject g : store.where("fullGifts", g -> g.getLongValue("storeId") == Api.storeId(s)
                    && payment >= g.getDoubleValue("minPayment"))) {
                gifts.add(obj("fullActivityId", g.get("id"), "stockId", g.get("stockId"), "skuId", g.get("skuId"),
                        "sendCount", g.get("sendCount"), "productName", g.get("productName"), "picUrl", g.get("picUrl")));
            }
            return obj("voList", gifts);
        });
        http.on("/sales/canShowInvoice.json", r -> {
            JSONObject s = session(store, r);
            JSONObject supplier = store.require("suppliers", "id", Api.supplierId(s));
            return obj("showInvoice", supplier.getBooleanValue("invoice"));
        });
        http.on("/sales/getQrcodeByCounter.json", r -> {
            JSONObject s = session(store, r);
            String salesId = r.require("salesId").trim();
            store.require("sales", "id", salesId);
            return obj("qrcode", obj("qrcode_url", servers.baseUrl() + "/qr/sales.png?salesId=" + salesId
                    + "&tempId=" + r.require("tempId").trim() + "&storeId=" + Api.storeId(s)));
        });
        http.on("/insertCustomerOrderRemarkFromSales.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            JSONObject sales = store.find("sales", "id", Api.salesId(s));
            JSONObject remark = obj("gmtCreate", Api.now(), "remarkContent", r.require("remarkContent"),
                    "remarkPersonName", sales == null ? "" : sales.get("name"), "remarkPersonAvatar", sales == null ? "" : sales.get("avatar"));
            order.getJSONArray("orderRemarkList").add(remark);
            return obj("orderId", co(order).get("id"), "remark", Api.copy(remark));
        });

        // ---- payments ----
        for (final String[] qr : new String[][]{{"/wechatQrcodePay.json", "wechat", "order"}, {"/alipayCreateQRcode.json", "alipay", "order"},
                {"/rechargeBalanceWechatQrcodePay.json", "wechat", "recharge"}, {"/rechargeBalanceAlipayCreateQRcode.json", "alipay", "recharge"}}) {
            http.on(qr[0], r -> {
                JSONObject s = session(store, r);
                double amount = payable(store, s, qr[2], r.require("orderId"));
                JSONObject p = store.newPayment(qr[2], r.require("orderId").trim(), qr[1], amount);
                String scheme = qr[1].equals("wechat") ? "weixin://wxpay/bizpayurl?pr=" : "https://qr.alipay.example/";
                return obj("codeUrl", scheme + p.getString("payNo"), "payNo", p.get("payNo"), "payment", amount, "paid", false);
            });
        }
        for (final String[] scan : new String[][]{{"/wechatMicropay.json", "wechat", "order"}, {"/alipayScanPay.json", "alipay", "order"},
                {"/rechargeBalanceWechatMicropay.json", "wechat", "recharge"}, {"/rechargeBalanceAlipayScanPay.json", "alipay", "recharge"}}) {
            http.on(scan[0], r -> {
                JSONObject s = session(store, r);
                double amount = payable(store, s, scan[2], r.require("orderId"));
                r.require("authCode");
                JSONObject p = store.newPayment(scan[2], r.require("orderId").trim(), scan[1], amount);
                p.put("authCode", r.get("authCode"));
                throw new Fail(2, "等待用户支付，支付单号 " + p.getString("payNo"));
            });
        }
        for (final String[] refresh : new String[][]{{"/wechatMicroquery.json", "order"}, {"/alipayQueryTrade.json", "order"},
                {"/rechargeBalanceWechatMicroquery.json", "recharge"}, {"/rechargeBalanceAlipayQueryTrade.json", "recharge"}}) {
            http.on(refresh[0], r -> {
                JSONObject s = session(store, r);
                String id = r.require("orderId").trim();
                boolean paid;
                if (refresh[1].equals("order")) {
                    paid = co(order(store, s, id)).getIntValue("status") != 1 && co(order(store, s, id)).getIntValue("status") != 5;
                } else {
                    paid = recharge(store, s, id).getIntValue("status") == 1;
                }
                if (paid) {
                    return obj("orderId", id, "paid", true);
                }
                JSONObject p = store.latestPayment(refresh[1], id);
                throw p == null ? new Fail(1, "订单未支付") : new Fail(2, "等待用户支付，支付单号 " + p.getString("payNo"));
            });
        }
        http.on("/valueCardScanPay.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            unpaid(order);
            JSONObject customer = store.require("customers", "id", co(order).get("customerId"));
            if (!r.require("authCode").trim().equals(customer.getString("cardCode"))) {
                throw new Fail(3, "储值卡付款码无效");
            }
            double payment = co(order).getDoubleValue("payment");
            if (customer.getDoubleValue("balance") < payment) {
                throw new Fail(3, "储值余额不足");
            }
            customer.put("balance", Api.round(customer.getDoubleValue("balance") - payment));
            balanceLog(store, customer, 2, 0, payment, co(order).getString("code"));
            settle(store, order, BALANCE);
            return obj("orderId", co(order).get("id"), "balance", customer.get("balance"));
        });
        http.on("/payOrderByCash.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            unpaid(order);
            settle(store, order, CASH);
            return obj("orderId", co(order).get("id"), "status", co(order).get("status"));
        });
        http.on("/rechargeBalanceByCash.json", r -> {
            JSONObject s = session(store, r);
            JSONObject recharge = recharge(store, s, r.require("orderId"));
            if (recharge.getIntValue("status") != 0) {
                throw new Fail(1, "充值单已支付");
            }
            credit(store, recharge, CASH);
            return obj("orderId", recharge.get("id"), "balance", store.find("customers", "id", recharge.get("customerId")).get("balance"));
        });
        http.on("/modifyOrderPayment.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            unpaid(order);
            double payment = Api.requireMoney(r, "payment");
            if (payment <= 0) {
                throw new Fail(1, "金额必须大于0");
            }
            co(order).put("payment", payment);
            co(order).put("specialPayment", String.valueOf(payment));
            return obj("orderId", co(order).get("id"), "payment", payment);
        });
        http.on("/closeOrder.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            unpaid(order);
            JSONObject c = co(order);
            c.put("status", 5);
            c.put("closeComment", r.require("closeComment"));
            JSONObject sales = store.find("sales", "id", Api.salesId(s));
            c.put("closePersonName", sales == null ? "" : sales.get("name"));
            c.put("gmtUpdate", Api.now());
            for (Object o : order.getJSONArray("orderItemList")) {
                JSONObject item = (JSONObject) o;
                GoodsEndpoints.give(store, item.get("stockId"), item.get("skuId"), item.getIntValue("shoppingCount"));
            }
            JSONObject coupon = store.find("customerCoupons", "id", c.get("customerCouponId"));
            if (coupon != null && Api.same(coupon.get("orderId"), c.get("id"))) {
                coupon.put("status", 0);
                coupon.remove("orderId");
            }
            JSONObject customer = store.find("customers", "id", c.get("customerId"));
            if (customer != null && c.getIntValue("usedPoint") > 0) {
                customer.put("point", customer.getIntValue("point") + c.getIntValue("usedPoint"));
            }
            return obj("orderId", c.get("id"), "status", 5);
        });

        // ---- order lists and details ----
        http.on("/getOrderListOfSales.json", r -> {
            JSONObject s = session(store, r);
            return orderList(r, filtered(store, r, o -> co(o).getLongValue("salesId") == Api.salesId(s)));
        });
        http.on("/getOrderListOfStore.json", r -> {
            JSONObject s = session(store, r);
            return orderList(r, filtered(store, r, o -> co(o).getLongValue("storeId") == Api.storeId(s)));
        });
        http.on("/getOrderListOfCustomer.json", r -> {
            JSONObject s = session(store, r);
            JSONObject customer = CustomerEndpoints.myCustomer(store, s, r.require("customerId"));
            return orderList(r, filtered(store, r, o -> Api.same(co(o).get("customerId"), customer.get("id"))));
        });
        http.on("/getSalesOrderCountByStatus.json", r -> {
            JSONObject s = session(store, r);
            int unpaid = 0, toShip = 0, shipped = 0;
            for (JSONObject o : store.where("orders", o -> co(o).getLongValue("salesId") == Api.salesId(s))) {
                int st = co(o).getIntValue("status");
                unpaid += st == 1 ? 1 : 0;
                toShip += st == 10 ? 1 : 0;
                shipped += st == 2 ? 1 : 0;
            }
            return obj("status210d1", unpaid, "status34", toShip, "status5", shipped);
        });
        http.on("/getOrderInfo.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            JSONObject shop = store.find("stores", "id", co(order).get("storeId"));
            JSONObject storeBean = shop == null ? null : AccountEndpoints.storeBean(shop);
            return obj("orderVo", vo(order), "performanceStore", storeBean, "handleStore", storeBean);
        });
        http.on("/getQrcodeByOrderId.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            return obj("qrcode", obj("url", servers.baseUrl() + "/h5/order.html?orderId=" + co(order).get("id")
                    + "&code=" + co(order).get("code")));
        });
        http.on("/getHandleOrderOfStore.json", r -> {
            JSONObject s = session(store, r);
            List<Integer> statuses = statuses(r.get("statusStr"));
            String delivery = r.get("deliveryType");
            List<JSONObject> all = store.where("orders", o -> co(o).getLongValue("storeId") == Api.storeId(s)
                    && (statuses.isEmpty() || statuses.contains(co(o).getIntValue("status")))
                    && (delivery == null || delivery.isEmpty() || Api.same(co(o).get("deliveryType"), delivery.trim())));
            return simpleList(store, r, newestFirst(all));
        });
        http.on("/getCommissionOrderOfSales.json", r -> {
            JSONObject s = session(store, r);
            return simpleList(store, r, commission(store, r, o -> co(o).getLongValue("salesId") == Api.salesId(s)));
        });
        http.on("/getCommissionOrderOfStore.json", r -> {
            JSONObject s = session(store, r);
            return simpleList(store, r, commission(store, r, o -> co(o).getLongValue("storeId") == Api.storeId(s)));
        });
        http.on("/showInvoiceDetail.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            JSONObject invoice = store.require("invoices", "id", r.require("invoiceId"));
            if (!Api.same(invoice.get("orderId"), co(order).get("id"))) {
                throw new Fail(1, "发票与订单不符");
            }
            return Api.copy(invoice);
        });
        http.on("/sales/isShowExtOrder.json", r -> {
            JSONObject s = session(store, r);
            return obj("isShow", !store.where("extOrders", e -> e.getLongValue("storeId") == Api.storeId(s)).isEmpty());
        });
        http.on("/sales/getExtOrderList.json", r -> {
            JSONObject s = session(store, r);
            String customerId = r.get("customerId");
            List<JSONObject> all = store.where("extOrders", e -> e.getLongValue("storeId") == Api.storeId(s)
                    && (customerId == null || customerId.isEmpty() || Api.same(e.get("customerId"), customerId)));
            List<JSONObject> page = Api.page(all, r);
            return obj("orderList", Api.array(page), "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/getExtOrderInfo.json", r -> {
            session(store, r);
            return obj("extOrderVo", Api.copy(store.require("extOrders", "id", r.require("extOrderId").trim())));
        });
        http.on("/sales/getInstallmentOrderBySales.json", r -> {
            // the store's orders ("isStore" 1) or the clerk's own, narrowed by status, order time and keyword
            JSONObject s = session(store, r);
            String storeId = r.get("storeId", String.valueOf(Api.storeId(s)));
            boolean wholeStore = "1".equals(r.get("isStore", ""));
            String status = r.get("installmentStatus", "");
            long from = Api.timeParam(r, "startTime", 0);
            long to = Api.timeParam(r, "endTime", Long.MAX_VALUE);
            String words = r.get("fuzzyKeyword", "");
            List<JSONObject> all = store.where("installmentOrders", e -> Api.same(e.get("storeId"), storeId)
                    && (wholeStore || e.getLongValue("salesId") == Api.salesId(s))
                    && (status.isEmpty() || Api.same(e.get("installmentStatus"), status))
                    && e.getLongValue("orderTime") >= from && e.getLongValue("orderTime") <= to
                    && (words.isEmpty() || Api.contains(e.get("receivePersonName"), words) || Api.contains(e.get("receiveMobile"), words)
                    || Api.contains(e.get("orderCode"), words) || Api.contains(e.get("carType"), words)));
            all.sort(Comparator.comparingLong(e -> -e.getLongValue("orderTime")));
            return obj("orderList", Api.array(Api.page(all, r)), "count", all.size());
        });

        http.on("/sales/getInsuranceOrderList.json", r -> {
            JSONObject s = session(store, r);
            // the supplier's insurance orders, narrowed by insurance type ("status"), time and name/phone keyword
            String supplierId = r.get("supplierId", String.valueOf(Api.supplierId(s)));
            String status = r.get("status", "");
            long from = Api.timeParam(r, "startTime", 0);
            long to = Api.timeParam(r, "endTime", Long.MAX_VALUE);
            String words = r.get("fuzzyKeyword", "");
            List<JSONObject> all = store.where("insuranceOrders", e -> Api.same(e.get("supplierId"), supplierId)
                    && (status.isEmpty() || Api.same(e.get("status"), status))
                    && e.getLongValue("gmtCreate") >= from && e.getLongValue("gmtCreate") <= to
                    && (words.isEmpty() || Api.contains(e.get("name"), words) || Api.contains(e.get("phone"), words)));
            all.sort(Comparator.comparingLong(e -> -e.getLongValue("gmtCreate")));
            List<JSONObject> page = Api.page(all, r);
            return obj("insuranceOrderList", Api.array(page), "count", all.size(), "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/getApplicationLimitTest.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> all = store.where("loanLimitTests", e -> e.getLongValue("storeId") == Api.storeId(s));
            List<JSONObject> page = Api.page(all, r);
            return obj("loanLimitTestList", Api.array(page), "count", all.size(), "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/getSupplierCalculatorRecord.json", r -> {
            JSONObject s = session(store, r);
            return obj("recordList", Api.array(store.where("calculatorRecords", e -> e.getLongValue("salesId") == Api.salesId(s))));
        });
        http.on("/sales/saveSupplierCalculatorRecord.json", r -> {
            JSONObject s = session(store, r);
            JSONObject row = new JSONObject(true);
            row.putAll(r.params);
            row.remove("token");
            if (row.isEmpty()) {
                throw new Fail(1, "没有要保存的记录");
            }
            row.put("salesId", Api.salesId(s));
            row.put("gmtCreate", Api.now());
            return obj("id", store.insert("calculatorRecords", "id", row).get("id"));
        });

        // ---- shipping ----
        http.raw("/js/tool/expressage.json", r -> obj("expressList", Api.array(store.table("logistics"))));
        http.on("/expressOrder.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            JSONObject c = co(order);
            if (c.getIntValue("status") != 10) {
                throw new Fail(1, "订单不是待发货状态");
            }
            JSONObject company = store.require("logistics", "id", r.require("expressId").trim());
            c.put("expressCompany", company.getString("text"));
            c.put("expressCode", r.require("expressCode").trim());
            c.put("expressId", company.getString("id"));
            c.put("status", 2);
            c.put("gmtUpdate", Api.now());
            trace(order, "商家已发货，" + company.getString("text") + " 运单号 " + c.getString("expressCode"));
            return obj("orderId", c.get("id"), "status", 2);
        });
        http.on("/sales/getOrderExpressInfoByOrderId.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            if (co(order).getString("expressCode") == null) {
                throw new Fail(1, "订单尚未发货");
            }
            JSONArray data = new JSONArray();
            JSONArray traces = order.getJSONArray("traces");
            for (int i = traces.size() - 1; i >= 0; i--) {
                data.add(Api.copy(traces.getJSONObject(i)));
            }
            return obj("expressInfo", obj("success", true, "data", data));
        });

        // ---- pick-up ----
        http.on("/pickupScan.json", r -> {
            JSONObject s = session(store, r);
            String code = r.require("pickUpCode").trim();
            JSONObject order = null;
            for (JSONObject o : store.where("orders", o -> co(o).getLongValue("storeId") == Api.storeId(s))) {
                if (code.equals("fennonix" + o.getString("pickUpCode")) || code.equals(o.getString("pickUpCode"))) {
                    order = o;
                }
            }
            if (order == null) {
                throw new Fail(10, "提货码无效");
            }
            if (co(order).getIntValue("status") != 2 || co(order).getIntValue("deliveryType") != 2) {
                throw new Fail(10, "该订单不是待自提状态");
            }
            return obj("orderVo", vo(order), "customerOrderId", co(order).get("id"));
        });
        http.on("/pickupOrderById.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("orderId"));
            JSONObject c = co(order);
            if (c.getIntValue("status") != 2 || c.getIntValue("deliveryType") != 2) {
                throw new Fail(10, "该订单不是待自提状态");
            }
            JSONObject sales = store.find("sales", "id", Api.salesId(s));
            c.put("status", 3);
            c.put("pickUpTime", Api.now());
            c.put("pickUpType", 1);
            c.put("pickUpSalesName", sales == null ? "" : sales.get("name"));
            c.put("gmtUpdate", Api.now());
            return obj("customerOrderId", c.get("id"), "orderVo", vo(order));
        });
        http.on("/getOrderListOfCustomerByPhone.json", r -> {
            JSONObject s = session(store, r);
            String phone = r.require("customerPhone").trim();
            JSONObject customer = Api.customerByPhone(store, s, phone);
            if (customer == null) {
                throw new Fail(1, "没有该手机号的顾客");
            }
            final JSONObject found = customer;
            List<Integer> statuses = statuses(r.get("status"));
            List<JSONObject> orders = store.where("orders", o -> Api.same(co(o).get("customerId"), found.get("id"))
                    && co(o).getLongValue("storeId") == Api.storeId(s)
                    && (statuses.isEmpty() || statuses.contains(co(o).getIntValue("status"))));
            JSONArray list = new JSONArray();
            for (JSONObject o : orders) {
                list.add(vo(o));
            }
            JSONObject vo = found.getJSONObject("customerVo");
            return obj("customerInfoVo", obj("name", vo.get("name"), "phone", vo.get("phone"), "point", String.valueOf(found.getIntValue("point")),
                    "pointName", "积分", "vipLevelName", found.get("levelName"), "pointAvailable", true, "vipAvailable", true),
                    "orderList", list);
        });

        // ---- dispatching (store orders given to a clerk) ----
        http.on("/sales/getDispatchOrderByStore.json", r -> {
            JSONObject s = session(store, r);
            String status = r.get("status");
            String keyword = r.get("fuzzyKeyword");
            long from = Api.timeParam(r, "startTime", 0);
            long to = Api.timeParam(r, "endTime", Long.MAX_VALUE);
            List<JSONObject> all = store.where("dispatchOrders", d -> d.getLongValue("storeId") == Api.storeId(s)
                    && (status == null || status.isEmpty() || Api.same(d.get("dispatchStatus"), status.trim()))
                    && (keyword == null || keyword.isEmpty() || Api.contains(d.get("orderCode"), keyword) || Api.contains(d.get("receivePersonName"), keyword))
                    && (from <= 0 || d.getLongValue("applyTime") >= from) && (to <= 0 || d.getLongValue("applyTime") <= to));
            return obj("orderList", Api.array(Api.page(all, r)), "count", all.size());
        });
        http.on("/sales/updateDispatchOrder.json", r -> {
            JSONObject s = session(store, r);
            JSONObject d = dispatch(store, s, r.require("orderId"));
            if (d.getIntValue("dispatchStatus") != 2) {
                throw new Fail(1, "该订单已被接单");
            }
            d.put("dispatchStatus", 3);
            d.put("isDispatch", 0);
            d.put("acceptTime", Api.now());
            return obj("dispatchOrder", Api.copy(d));
        });
        http.on("/sales/updateDispatchOrderSalesBySalesId.json", r -> {
            JSONObject s = session(store, r);
            JSONObject d = dispatch(store, s, r.require("orderId"));
            JSONObject sales = clerkOfStore(store, s, r.require("salesId"));
            if (d.getIntValue("dispatchStatus") != 3) {
                throw new Fail(1, "请先接单");
            }
            d.put("isDispatch", 1);
            d.put("dispatchTime", Api.now());
            d.put("appointSalesname", sales.get("name"));
            d.put("appointSalesphone", sales.get("phone"));
            d.put("salesId", sales.get("id"));
            JSONObject order = store.find("orders", "id", d.get("orderId"));
            if (order != null) {
                co(order).put("salesId", sales.getLongValue("id"));
                order.put("sales", Api.copy(sales));
            }
            String by = store.require("sales", "id", Api.salesId(s)).getString("name");   // type 64 as NotifyDetailFactory reads it
            push(servers, sales.getLongValue("id"), 64, obj("orderActionId", d.get("id"), "name", by, "orderId", d.get("orderId"),
                    "orderCode", d.get("orderCode"), "payment", order == null ? d.get("totalPrice") : co(order).get("payment")));
            return obj("dispatchOrder", Api.copy(d));
        });
        http.on("/selectDispatchOrderById.json", r -> {
            JSONObject s = session(store, r);
            return obj("dispatchOrder", Api.copy(dispatch(store, s, r.require("dispatchOrderId"))));
        });
        http.on("/sales/assignList.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> all = store.where("assignments", a -> a.getLongValue("storeId") == Api.storeId(s) && a.getIntValue("status") == 2);
            List<JSONObject> page = Api.page(all, r);
            return obj("assignList", Api.array(page), "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/orderAssign.json", r -> assign(servers, session(store, r), r, 1));
        http.on("/sales/chatAssign.json", r -> assign(servers, session(store, r), r, 2));

        // ---- grabbing ----
        http.on("/sales/getRobOrderActionList.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> all = open(store.where("robActions", a -> a.getLongValue("storeId") == Api.storeId(s)));
            List<JSONObject> page = Api.page(all, r);
            return obj("robActionList", Api.array(page), "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/getChatActionList.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> all = open(store.where("chatActions", a -> a.getLongValue("storeId") == Api.storeId(s)));
            List<JSONObject> page = Api.page(all, r);
            return obj("chatActionList", Api.array(page), "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/robOrderAction.json", r -> {
            JSONObject s = session(store, r);
            JSONObject a = grab(store, s, "robActions", r.require("id"));
            JSONObject order = store.find("orders", "id", a.get("orderId"));
            if (order != null) {
                co(order).put("salesId", Api.salesId(s));
                order.put("sales", Api.copy(store.find("sales", "id", Api.salesId(s))));
            }
            JSONObject customer = order == null ? null : store.find("customers", "id", co(order).get("customerId"));
            return obj("customer", customer == null ? null : Api.copy(customer.getJSONObject("customerVo")), "orderId", a.get("orderId"));
        });
        http.on("/sales/robChatAction.json", r -> {
            JSONObject s = session(store, r);
            JSONObject a = grab(store, s, "chatActions", r.require("id"));
            JSONObject customer = store.require("customers", "id", a.get("customerId"));
            customer.put("salesId", Api.salesId(s));
            customer.put("bindTime", Api.now());
            return obj("customer", Api.copy(customer.getJSONObject("customerVo")));
        });
        http.on("/sales/getOrderConfirmList.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> all = store.where("orders", o -> co(o).getLongValue("storeId") == Api.storeId(s)
                    && co(o).getLongValue("salesId") == 0 && co(o).getIntValue("status") == 10);
            List<JSONObject> page = Api.page(all, r);
            JSONArray list = new JSONArray();
            for (JSONObject o : page) {
                JSONObject c = co(o);
                JSONObject vo = o.getJSONObject("customer");
                JSONArray items = o.getJSONArray("orderItemList");
                list.add(obj("id", c.get("id"), "orderCode", c.get("code"), "customerName", vo == null ? "" : vo.get("name"),
                        "customerAvatar", vo == null ? "" : vo.get("avatar"), "payment", String.format("%.2f", c.getDoubleValue("payment")),
                        "orderItemCount", items.size(), "orderItemPicUrl", items.isEmpty() ? "" : items.getJSONObject(0).get("productPicUrl"),
                        "gmtCreate", c.get("gmtCreate"), "expireSecond", 0));
            }
            return obj("orderList", list, "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/confirmOrder.json", r -> {
            JSONObject s = session(store, r);
            JSONObject order = order(store, s, r.require("id"));
            if (co(order).getLongValue("salesId") != 0) {
                throw new Fail(11, "订单已被其他服务顾问确认");
            }
            co(order).put("salesId", Api.salesId(s));
            order.put("sales", Api.copy(store.find("sales", "id", Api.salesId(s))));
            return obj("orderId", co(order).get("id"));
        });

        // ---- stored value ----
        http.on("/sales/getValueCardPromotionConfig.json", r -> {
            JSONObject s = session(store, r);
            if (!Api.same(r.require("supplierId"), Api.supplierId(s))) {
                throw new Fail(1, "商家不匹配");
            }
            JSONObject card = store.require("suppliers", "id", Api.supplierId(s)).getJSONObject("valueCard");
            return card == null ? obj("status", "0") : Api.copy(card);
        });
        http.on("/sales/createBalanceLog.json", r -> {
            JSONObject s = session(store, r);
            JSONObject customer = CustomerEndpoints.myCustomer(store, s, r.require("customerId"));
            JSONObject sales = store.require("sales", "id", r.require("salesId").trim());
            double amount = Api.requireMoney(r, "amount");
            if (amount <= 0) {
                throw new Fail(1, "充值金额必须大于0");
            }
            JSONObject recharge = store.insert("recharges", "id", obj("customerId", customer.get("id"), "salesId", sales.get("id"),
                    "storeId", Api.storeId(s), "supplierId", Api.supplierId(s), "amount", amount, "status", 0, "gmtCreate", Api.now()));
            return obj("orderId", recharge.get("id"), "amount", amount);
        });
        http.on("/sales/getCustomerBalanceSumInfo.json", r -> {
            JSONObject s = session(store, r);
            JSONObject customer = CustomerEndpoints.myCustomer(store, s, r.require("customerId"));
            List<JSONObject> logs = new ArrayList<>(store.where("balanceLogs", l -> Api.same(l.get("customerId"), customer.get("id"))));
            logs.sort(Comparator.comparingLong(l -> -l.getLongValue("gmtCreate")));
            double in = 0, out = 0;
            for (JSONObject l : logs) {
                in += l.getDoubleValue("inAmount");
                out += l.getDoubleValue("outAmount");
            }
            JSONArray list = new JSONArray();
            for (JSONObject l : Api.page(logs, r)) {
                list.add(obj("customerBalanceLog", obj("action", l.get("action"), "externalInternal", 0, "gmtCreate", l.get("gmtCreate"),
                        "inAmount", l.get("inAmount"), "outAmount", l.get("outAmount"), "tradeCode", l.get("tradeCode")),
                        "balanceLogRewardVo", obj("pointValue", 0, "balanceValue", 0)));
            }
            JSONObject result = obj("customerBalanceSumVo", obj("balance", customer.getDoubleValue("balance"), "realPay", Api.round(in),
                    "orderPay", Api.round(out), "reward", 0, "refundValue", 0),
                    "balanceLogRewardVoList", list, "all", r.getInt("index", 0) + list.size() >= logs.size());
            List<JSONObject> refunds = store.where("balanceRefunds", x -> Api.same(x.get("customerId"), customer.get("id")));
            if (!refunds.isEmpty()) {
                JSONObject last = refunds.get(refunds.size() - 1);
                result.put("applyValue", last.get("applyValue"));
                result.put("status", last.get("status"));
                result.put("remark", last.get("remark"));
            }
            return result;
        });
        http.on("/sales/applyCustomerBalanceRefund.json", r -> {
            JSONObject s = session(store, r);
            JSONObject customer = CustomerEndpoints.myCustomer(store, s, r.require("customerId"));
            double apply = Api.requireMoney(r, "applyValue");
            double refund = Api.requireMoney(r, "refundValue");
            if (apply <= 0 || apply > customer.getDoubleValue("balance")) {
                throw new Fail(3, "退款金额超出余额");
            }
            if (refund > apply) {
                throw new Fail(3, "实退金额不能大于申请金额");
            }
            customer.put("balance", Api.round(customer.getDoubleValue("balance") - apply));
            JSONObject row = store.insert("balanceRefunds", "id", obj("customerId", customer.get("id"), "applyValue", apply,
                    "refundValue", refund, "refundWay", r.require("refundWay"), "refundAccount", r.get("refundAccount"),
                    "status", 1, "salesId", Api.salesId(s), "gmtCreate", Api.now()));
            balanceLog(store, customer, 3, 0, apply, "R" + row.get("id"));
            return obj("id", row.get("id"), "balance", customer.get("balance"));
        });
    }

    // ---- orders ----

    static JSONObject co(JSONObject order) {
        return order.getJSONObject("customerOrder");
    }

    /** An order of the caller's supplier; an unknown id is the error answer. */
    static JSONObject order(Store store, JSONObject s, String id) throws Fail {
        JSONObject order = store.require("orders", "id", id.trim());
        if (co(order).getLongValue("supplierId") != Api.supplierId(s)) {
            throw new Fail(1, "不是本商家的订单");
        }
        return order;
    }

    static JSONObject vo(JSONObject order) {
        JSONObject vo = Api.copy(order);
        vo.remove("traces");
        return vo;
    }

    private static void unpaid(JSONObject order) throws Fail {
        int status = co(order).getIntValue("status");
        if (status == 5) {
            throw new Fail(1, "订单已关闭");
        }
        if (status != 1) {
            throw new Fail(2, "订单已支付");
        }
    }

    private static List<JSONObject> newestFirst(List<JSONObject> orders) {
        orders.sort(Comparator.comparingLong(o -> -co(o).getLongValue("gmtCreate")));
        return orders;
    }

    private static List<Integer> statuses(String text) {
        List<Integer> list = new ArrayList<>();
        if (text != null) {
            for (String s : text.split("[_,]")) {
                if (!s.trim().isEmpty()) {
                    list.add(Integer.parseInt(s.trim()));
                }
            }
        }
        return list;
    }

    private static List<JSONObject> filtered(Store store, Request r, java.util.function.Predicate<JSONObject> scope) {
        List<Integer> statuses = statuses(r.get("status"));
        long from = Api.timeParam(r, "payTimeFrom", 0);
        long to = Api.timeParam(r, "payTimeTo", 0);
        String fuzzy = r.get("fuzzyCode");
        return newestFirst(store.where("orders", o -> {
            JSONObject c = co(o);
            JSONObject vo = o.getJSONObject("customer");
            return scope.test(o) && (statuses.isEmpty() || statuses.contains(c.getIntValue("status")))
                    && (from <= 0 || c.getLongValue("paidAt") >= from) && (to <= 0 || c.getLongValue("paidAt") <= to)
                    && (fuzzy == null || fuzzy.trim().isEmpty() || Api.contains(c.get("code"), fuzzy.trim())
                    || vo != null && (Api.contains(vo.get("name"), fuzzy.trim()) || Api.contains(vo.get("phone"), fuzzy.trim())));
        }));
    }

    private static JSONObject orderList(Request r, List<JSONObject> all) {
        List<JSONObject> page = Api.page(all, r);
        JSONArray list = new JSONArray();
        for (JSONObject o : page) {
            list.add(vo(o));
        }
        return obj("orderList", list, "all", r.getInt("index", 0) + page.size() >= all.size(), "count", all.size());
    }

    /** Paid orders in the range, by kind: 1 all, 0 the micro shop's, 2 the others. */
    private static List<JSONObject> commission(Store store, Request r, java.util.function.Predicate<JSONObject> scope) {
        long from = Api.timeParam(r, "startTime", 0);
        long to = Api.timeParam(r, "endTime", 0);
        int kind = r.getInt("iskind", 1);
        return newestFirst(store.where("orders", o -> {
            JSONObject c = co(o);
            String channel = o.getString("channel");
            return scope.test(o) && Stats.isPaid(c) && (from <= 0 || c.getLongValue("paidAt") >= from)
                    && (to <= 0 || c.getLongValue("paidAt") <= to)
                    && (kind == 1 || kind == 0 && "micro".equals(channel) || kind == 2 && !"micro".equals(channel));
        }));
    }

    private static JSONObject simpleList(Store store, Request r, List<JSONObject> all) {
        JSONArray list = new JSONArray();
        for (JSONObject o : Api.page(all, r)) {
            JSONObject shop = store.find("stores", "id", co(o).get("storeId"));
            list.add(obj("customer", Api.copy(o.getJSONObject("customer")), "customerOrder", Api.copy(co(o)),
                    "customerOrderPayList", Api.copy(o).getJSONArray("customerOrderPayList"), "invoiceId", o.get("invoiceId"),
                    "orderItemList", Api.copy(o).getJSONArray("orderItemList"),
                    "handleStore", shop == null ? null : AccountEndpoints.storeBean(shop)));
        }
        return obj("customerOrders", list, "count", all.size());
    }

    /** The cart lines: stockId, skuId, shoppingCount, changePrice (the clerk's price) of goods of the caller's store. */
    private static List<JSONObject> cart(Store store, JSONObject s, String json) throws Fail {
        JSONArray lines;
        try {
            lines = com.alibaba.fastjson.JSON.parseArray(json);
        } catch (RuntimeException e) {
            throw new Fail(1, "参数错误: shoppingListJson");
        }
        if (lines == null || lines.isEmpty()) {
            throw new Fail(1, "购物车是空的");
        }
        List<JSONObject> cart = new ArrayList<>();
        for (Object o : lines) {
            JSONObject line = (JSONObject) o;
            JSONObject g = GoodsEndpoints.stock(store, s, line.getString("stockId"));
            JSONObject sku = GoodsEndpoints.sku(g, line.get("skuId"));
            int count = line.getIntValue("shoppingCount");
            if (count <= 0) {
                throw new Fail(1, "数量错误");
            }
            if (sku.getIntValue("skuCount") < count) {
                throw new Fail(9, g.getString("productName") + " 库存不足");
            }
            double price = line.getDoubleValue("changePrice") > 0 ? line.getDoubleValue("changePrice") : sku.getDoubleValue("skuPrice");
            cart.add(obj("stock", g, "sku", sku, "count", count, "price", Api.round(price)));
        }
        return cart;
    }

    /** Total, coupon, promotion and points of a cart for the request's customer; what PREPARE_ORDER answers. */
    private static JSONObject price(Store store, JSONObject s, Request r, List<JSONObject> cart, boolean forCreate) throws Fail {
        double total = 0;
        for (JSONObject line : cart) {
            total += line.getDoubleValue("price") * line.getIntValue("count");
        }
        total = Api.round(total);
        String customerId = r.get("customerId");
        JSONObject customer = customerId == null || customerId.trim().isEmpty() || "0".equals(customerId.trim())
                ? null : CustomerEndpoints.myCustomer(store, s, customerId);
        double couponValue = 0;
        JSONObject coupon = null;
        String couponId = r.get("customerCouponId");
        if (couponId != null && !couponId.trim().isEmpty() && !"0".equals(couponId.trim()) && !"-1".equals(couponId.trim())) {
            if (customer == null) {
                throw new Fail(1, "使用优惠券需要选择顾客");
            }
            coupon = MarketingEndpoints.usableCoupon(store, customer, couponId.trim());
            couponValue = MarketingEndpoints.couponValue(store, coupon, total);
        }
        double promotion = 0;
        String promotionId = r.get("discountPromotionId");
        if (promotionId != null && !promotionId.trim().isEmpty() && !"0".equals(promotionId.trim())) {
            JSONObject p = store.require("discountPromotions", "id", promotionId.trim());
            promotion = Math.min(p.getDoubleValue("discountPrice"), total);
        }
        double due = Math.max(0, Api.round(total - couponValue - promotion));
        int canUsePoint = customer == null ? 0 : Math.min(customer.getIntValue("point"), (int) Math.floor(due * 100));
        int usePoint = 0;
        if ("true".equals(r.get("usePoint")) && customer != null) {
            String asked = r.get("deductionPoint");
            usePoint = asked == null || asked.trim().isEmpty() || "-1".equals(asked.trim()) ? canUsePoint
                    : Math.min(canUsePoint, Math.max(0, Integer.parseInt(asked.trim())));
        }
        double pointMoney = Api.round(usePoint / 100.0);
        double payment = Math.max(0, Api.round(due - pointMoney));
        JSONObject result = obj("totalPrice", total, "payment", payment, "couponValue", couponValue, "discountValue", promotion,
                "pointDeduction", canUsePoint > 0, "canUsePoint", canUsePoint, "deductionPoint", usePoint,
                "deductionMoney", pointMoney);
        if (forCreate) {
            result.put("customer", customer);
            result.put("coupon", coupon);
        }
        return result;
    }

    private static JSONObject create(Store store, JSONObject s, Request r) throws Fail {
        List<JSONObject> cart = cart(store, s, r.require("shoppingListJson"));
        JSONObject priced = price(store, s, r, cart, true);
        JSONObject customer = priced.getJSONObject("customer");
        if (customer == null) {
            throw new Fail(1, "缺少参数: customerId");
        }
        JSONObject sales = store.require("sales", "id", r.get("salesId") == null ? String.valueOf(Api.salesId(s)) : r.get("salesId").trim());
        int payType = r.getInt("payType", CASH);
        int deliveryType = r.getInt("deliveryType", 2);
        JSONArray items = new JSONArray();
        for (JSONObject line : cart) {
            JSONObject g = line.getJSONObject("stock");
            JSONObject sku = line.getJSONObject("sku");
            int count = line.getIntValue("count");
            GoodsEndpoints.take(g, sku, count);
            double price = line.getDoubleValue("price");
            items.add(obj("id", store.newId(), "stockId", g.get("id"), "skuId", sku.get("skuId"), "productId", g.get("productId"),
                    "productName", g.get("productName"), "productPicUrl", g.get("productPicUrl"), "color", sku.get("color"),
                    "size", sku.get("size"), "norms1Name", "颜色", "norms1Value", sku.get("color"), "norms2Name", "尺码",
                    "norms2Value", sku.get("size"), "price", price, "skuPrice", price, "shoppingCount", count,
                    "allPrice", Api.round(price * count), "totalPrice", Api.round(price * count), "payment", Api.round(price * count),
                    "categoryId", g.get("categoryId"), "brandId", g.get("brandId"), "brandName", GoodsEndpoints.brandName(store, g)));
        }
        long id = store.newId();
        JSONObject c = obj("id", id, "code", "SO" + id, "subject", items.getJSONObject(0).getString("productName")
                + (items.size() > 1 ? " 等" + items.size() + "件" : ""), "status", 1, "customerId", customer.getLongValue("id"),
                "storeId", Api.storeId(s), "supplierId", Api.supplierId(s), "salesId", sales.getLongValue("id"),
                "payment", priced.getDoubleValue("payment"), "totalPrice", priced.getDoubleValue("totalPrice"),
                "couponValue", priced.getDoubleValue("couponValue"), "discountValue", priced.getDoubleValue("discountValue"),
                "totalDetuct", priced.getDoubleValue("deductionMoney"), "usedPoint", priced.getIntValue("deductionPoint"),
                "payType", payType, "payPassive", r.getInt("payPassive", 0), "deliveryType", deliveryType, "buyWay", 0,
                "orderType", 0, "gmtCreate", Api.now(), "gmtUpdate", Api.now(), "postFee", 0,
                "discountPromotionId", r.get("discountPromotionId") == null || r.get("discountPromotionId").isEmpty() ? null
                        : Integer.valueOf(r.get("discountPromotionId").trim()),
                "remark", r.get("order_remark"));
        JSONObject coupon = priced.getJSONObject("coupon");
        if (coupon != null) {
            JSONObject stored = store.find("customerCoupons", "id", coupon.get("id"));
            stored.put("status", 1);
            stored.put("orderId", id);
            c.put("customerCouponId", stored.getString("id"));
            c.put("couponName", MarketingEndpoints.couponOf(store, stored).get("couponName"));
        }
        if (priced.getIntValue("deductionPoint") > 0) {
            customer.put("point", customer.getIntValue("point") - priced.getIntValue("deductionPoint"));
        }
        JSONObject order = obj("id", id, "customerOrder", c, "customer", Api.copy(customer.getJSONObject("customerVo")),
                "sales", Api.copy(sales), "orderItemList", items, "customerOrderPayList", new JSONArray(),
                "orderRemarkList", new JSONArray(), "coupon", coupon == null ? null : MarketingEndpoints.couponOf(store, coupon),
                "channel", "counter", "traces", new JSONArray());
        if (r.get("invoiceJson") != null && !r.get("invoiceJson").trim().isEmpty()) {
            JSONObject invoice = Api.json(r, "invoiceJson");
            invoice.put("orderId", id);
            invoice.put("invoiceStatus", 1);   // requested, to be issued (CheckInvoiceActivity: 1)
            store.insert("invoices", "id", invoice);
            order.put("invoiceId", invoice.get("id"));
        }
        store.insert("orders", null, order);
        trace(order, "订单已创建");
        return obj("orderId", id, "orderCode", c.get("code"), "payment", c.get("payment"));
    }

    /** An order becomes paid: waiting for shipment (express) or for pick-up at the store, with its pick-up code. */
    static void settle(Store store, JSONObject order, int payType) {
        JSONObject c = co(order);
        long now = Api.now();
        c.put("status", c.getIntValue("deliveryType") == 1 ? 10 : 2);
        c.put("payType", payType);
        c.put("paidAt", now);
        c.put("payTime", String.valueOf(now));   // the app reads it as epoch milliseconds
        c.put("gmtUpdate", now);
        order.getJSONArray("customerOrderPayList").add(obj("payPhase", 1, "payTime", now, "payType", payType, "payment", c.get("payment")));
        if (c.getIntValue("deliveryType") != 1) {
            order.put("pickUpCode", String.valueOf(100000 + (c.getLongValue("id") * 7919) % 900000));
        }
        JSONObject customer = store.find("customers", "id", c.get("customerId"));
        if (customer != null) {
            customer.put("point", customer.getIntValue("point") + (int) Math.floor(c.getDoubleValue("payment")));
            customer.put("lastActiveTime", now);
        }
        trace(order, "订单已支付");
    }

    private static void trace(JSONObject order, String text) {
        JSONArray traces = order.getJSONArray("traces");
        if (traces == null) {
            traces = new JSONArray();
            order.put("traces", traces);
        }
        traces.add(obj("time", Api.time(Api.now()), "context", text));
    }

    /** What an outside payment for an order or a top-up is for; a paid or closed one is the error answer. */
    private static double payable(Store store, JSONObject s, String kind, String id) throws Fail {
        if (kind.equals("order")) {
            JSONObject order = order(store, s, id);
            unpaid(order);
            return co(order).getDoubleValue("payment");
        }
        JSONObject recharge = recharge(store, s, id);
        if (recharge.getIntValue("status") != 0) {
            throw new Fail(2, "充值单已支付");
        }
        return recharge.getDoubleValue("amount");
    }

    private static JSONObject recharge(Store store, JSONObject s, String id) throws Fail {
        JSONObject recharge = store.require("recharges", "id", id.trim());
        if (recharge.getLongValue("supplierId") != Api.supplierId(s)) {
            throw new Fail(1, "不是本商家的充值单");
        }
        return recharge;
    }

    private static void credit(Store store, JSONObject recharge, int payType) {
        JSONObject customer = store.find("customers", "id", recharge.get("customerId"));
        recharge.put("status", 1);
        recharge.put("payType", payType);
        recharge.put("paidAt", Api.now());
        if (customer != null) {
            customer.put("balance", Api.round(customer.getDoubleValue("balance") + recharge.getDoubleValue("amount")));
            balanceLog(store, customer, 1, recharge.getDoubleValue("amount"), 0, "C" + recharge.get("id"));
        }
    }

    static void balanceLog(Store store, JSONObject customer, int action, double in, double out, String code) {
        store.insert("balanceLogs", "id", obj("customerId", customer.get("id"), "action", action, "inAmount", in,
                "outAmount", out, "tradeCode", code, "gmtCreate", Api.now()));
    }

    // ---- dispatching, assigning and grabbing ----

    private static JSONObject dispatch(Store store, JSONObject s, String id) throws Fail {
        JSONObject d = store.require("dispatchOrders", "id", id.trim());
        if (d.getLongValue("storeId") != Api.storeId(s)) {
            throw new Fail(1, "不是本店的派单");
        }
        return d;
    }

    static JSONObject clerkOfStore(Store store, JSONObject s, String salesId) throws Fail {
        JSONObject ss = store.find("storeSales", "salesId", salesId.trim());
        if (ss == null || ss.getLongValue("storeId") != Api.storeId(s) || ss.getIntValue("disable") == 1) {
            throw new Fail(1, "不是本店的服务顾问");
        }
        return store.require("sales", "id", salesId.trim());
    }

    private static JSONObject assign(StandInServers servers, JSONObject s, Request r, int type) throws Fail {
        Store store = servers.store;
        JSONObject a = store.require("assignments", "id", r.require("id").trim());
        if (a.getLongValue("storeId") != Api.storeId(s) || a.getIntValue("type") != type) {
            throw new Fail(1, "不存在: id=" + a.get("id"));
        }
        if (a.getIntValue("status") != 2) {   // AsignOrderActivity: 2 waits to be assigned
            throw new Fail(11, "已分配");
        }
        JSONObject sales = clerkOfStore(store, s, r.require("salesId"));
        a.put("status", 3);
        a.put("salesId", sales.get("id"));
        String by = store.require("sales", "id", Api.salesId(s)).getString("name");
        JSONObject notice;   // to the clerk, as NotifyDetailFactory reads 64 and 67
        if (type == 1) {
            JSONObject order = store.find("orders", "id", a.get("orderId"));
            if (order != null) {
                co(order).put("salesId", sales.getLongValue("id"));
                order.put("sales", Api.copy(sales));
            }
            notice = obj("orderActionId", a.get("id"), "name", by, "orderId", a.get("orderId"),
                    "orderCode", order == null ? null : co(order).get("code"), "payment", order == null ? null : co(order).get("payment"));
        } else {
            JSONObject customer = store.find("customers", "id", a.get("customerId"));
            if (customer != null) {
                customer.put("salesId", sales.getLongValue("id"));
                customer.put("bindTime", Api.now());
            }
            JSONObject vo = customer == null ? new JSONObject() : customer.getJSONObject("customerVo");
            notice = obj("name", by, "vo", obj("customerId", a.get("customerId"), "customerName", vo.get("name"), "customerAvatar", vo.get("avatar")));
        }
        push(servers, sales.getLongValue("id"), type == 1 ? 64 : 67, notice);
        return obj("id", a.get("id"), "salesId", sales.get("id"));
    }

    private static List<JSONObject> open(List<JSONObject> actions) {
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject a : actions) {
            if (a.getIntValue("status") == 0) {
                open.add(a);
            }
        }
        return open;
    }

    private static JSONObject grab(Store store, JSONObject s, String table, String id) throws Fail {
        JSONObject a = store.require(table, "id", id.trim());
        if (a.getLongValue("storeId") != Api.storeId(s)) {
            throw new Fail(1, "不存在: id=" + id);
        }
        if (a.getIntValue("status") != 0) {
            throw new Fail(11, "手慢了，已被其他服务顾问抢走");
        }
        a.put("status", 1);
        a.put("salesId", Api.salesId(s));
        return a;
    }

    /** A content message (IM type 14) to a clerk, as the app's notification feed reads it. */
    static boolean notify(StandInServers servers, long salesId, int contentType, String title, String text, Object refId) {
        return push(servers, salesId, contentType, obj("title", title, "content", text, "id", refId, "time", Api.now()));
    }

    /** A content message of the type, with the content as the app reads that type. */
    static boolean push(StandInServers servers, long salesId, int contentType, JSONObject content) {
        JSONObject frame = obj("type", 14, "contentType", contentType, "content", content.toJSONString(), "from", 0, "to", salesId,
                "fromRole", 0, "toRole", 2, "sendTime", Api.now());
        return CustomerEndpoints.push(servers, salesId, frame);
    }

    static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
