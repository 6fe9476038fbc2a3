/*
 * Stand-in for the backend's marketing endpoints: coupons (the clerk's stock, granting one to a customer, the
 * coupons an order may use, writing a coupon off once and not twice), discount promotions, the store's marketing
 * activities and applications, shared designs (ShowDesginAction) and the invitation/extension QR codes.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import standin.server.BackendServer.Fail;
import standin.server.BackendServer.Request;

import static standin.server.Api.obj;
import static standin.server.Api.session;

final class MarketingEndpoints {

    private MarketingEndpoints() {
    }

    static void register(final StandInServers servers) {
        final Store store = servers.store;
        BackendServer http = servers.http;

        // ---- coupons ----
        http.on("/getAvailableCouponOfSales.json", r -> {
            JSONObject s = session(store, r);
            JSONArray list = new JSONArray();
            for (JSONObject sc : store.where("salesCoupons", sc -> sc.getLongValue("salesId") == Api.salesId(s))) {
                list.add(salesCouponVo(store, sc));
            }
            return obj("salesCouponVoList", list);
        });
        http.on("/getAvailableCouponOfSalesBySku.json", r -> {
            JSONObject s = session(store, r);
            double payment = Api.requireMoney(r, "payment");
            String salesId = r.get("salesId") == null ? String.valueOf(Api.salesId(s)) : r.get("salesId").trim();
            JSONArray list = new JSONArray();
            for (JSONObject sc : store.where("salesCoupons", sc -> Api.same(sc.get("salesId"), salesId) && sc.getIntValue("amount") > 0)) {
                JSONObject coupon = couponOf(store, sc);
                if (valid(coupon) && payment >= coupon.getDoubleValue("orderLimitValue")) {
                    list.add(salesCouponVo(store, sc));
                }
            }
            return obj("availableList", list);
        });
        http.on("/getAvailableCouponOfCustomerBySku.json", r -> {
            JSONObject s = session(store, r);
            JSONObject customer = CustomerEndpoints.myCustomer(store, s, r.require("customerId"));
            double payment = Api.requireMoney(r, "payment");
            JSONArray available = new JSONArray();
            JSONArray unavailable = new JSONArray();
            for (JSONObject cc : store.where("customerCoupons", cc -> Api.same(cc.get("customerId"), customer.get("id")))) {
                JSONObject coupon = couponOf(store, cc);
                JSONObject model = obj("customerCouponId", cc.get("id"), "couponPromotionId", cc.getIntValue("couponPromotionId"),
                        "orderId", cc.getIntValue("orderId"), "coupon", coupon, "couponStatus", cc.getIntValue("status"));
                if (cc.getIntValue("status") == 0 && valid(coupon) && payment >= coupon.getDoubleValue("orderLimitValue")) {
                    available.add(model);
                } else {
                    unavailable.add(model);
                }
            }
            return obj("availableList", available, "unavailableList", unavailable);
        });
        http.on("/grantCouponToCustomer.json", r -> {
            JSONObject s = session(store, r);
            JSONObject customer = CustomerEndpoints.myCustomer(store, s, r.require("customerId"));
            JSONObject sc = store.require("salesCoupons", "id", r.require("salesCouponId").trim());
            if (sc.getLongValue("salesId") != Api.salesId(s)) {
                throw new Fail(1, "不是你的优惠券");
            }
            if (sc.getIntValue("amount") <= 0) {
                throw new Fail(12, "优惠券已发完");
            }
            sc.put("amount", sc.getIntValue("amount") - 1);
            JSONObject cc = grant(store, customer, sc.getLongValue("couponId"), sc.getIntValue("couponPromotionId"));
            return obj("customerCouponId", cc.get("id"), "barCode", cc.get("barCode"));
        });
        // a coupon card sent to a customer in a chat (content type 10, MessageBuilder.couponMessage) grants the
        // customer one coupon of the clerk's stock, as the grant endpoint does
        final BackendServer.Endpoint sendMsg = http.endpoint("/sendMsg.json");
        http.on("/sendMsg.json", r -> {
            if ("10".equals(r.get("contentType")) && "3".equals(r.get("toRole"))) {
                JSONObject s = session(store, r);
                JSONObject customer = CustomerEndpoints.myCustomer(store, s, r.require("to"));
                JSONObject content = Api.json(r, "content").getJSONObject("content");
                JSONObject sc = store.require("salesCoupons", "id", content == null ? null : content.get("salesCouponId"));
                if (sc.getLongValue("salesId") != Api.salesId(s)) {
                    throw new Fail(1, "不是你的优惠券");
                }
                if (sc.getIntValue("amount") <= 0) {
                    throw new Fail(12, "优惠券已发完");
                }
                sc.put("amount", sc.getIntValue("amount") - 1);
                grant(store, customer, sc.getLongValue("couponId"), sc.getIntValue("couponPromotionId"));
            }
            return sendMsg.handle(r);
        });
        http.on("/getCouponByBarCode.json", r -> {
            JSONObject s = session(store, r);
            JSONObject cc = store.find("customerCoupons", "barCode", r.require("barCode").trim());
            if (cc == null) {
                throw new Fail(13, "优惠券不存在");
            }
            JSONObject customer = CustomerEndpoints.myCustomer(store, s, cc.getString("customerId"));
            if (cc.getIntValue("status") != 0) {
                throw new Fail(13, "优惠券已使用");
            }
            if (!valid(couponOf(store, cc))) {
                throw new Fail(13, "优惠券不在有效期内");
            }
            return obj("customerCouponVo", obj("customerCouponId", cc.get("id"), "customerId", customer.get("id"), "amount", 1,
                    "couponPromotionId", cc.getIntValue("couponPromotionId"), "coupon", couponOf(store, cc)));
        });
        http.on("/queryCustomerInfoAndCouponByPhone.json", r -> {
            JSONObject s = session(store, r);
            String phone = r.require("phone").trim();
            JSONObject customer = Api.customerByPhone(store, s, phone);
            if (customer == null) {
                throw new Fail(1, "没有该手机号的顾客");
            }
            final JSONObject found = customer;
            List<JSONObject> all = store.where("customerCoupons", cc -> Api.same(cc.get("customerId"), found.get("id"))
                    && cc.getIntValue("status") == 0);
            List<JSONObject> page = Api.page(all, r);
            JSONArray coupons = new JSONArray();
            for (JSONObject cc : page) {
                coupons.add(obj("customerCoupon", obj("id", cc.get("id"), "barCode", cc.get("barCode"), "couponCode", cc.get("couponCode")),
                        "coupon", couponOf(store, cc)));
            }
            JSONObject vo = found.getJSONObject("customerVo");
            return obj("customerInfo", obj("id", found.get("id"), "name", vo.get("name"), "phone", vo.get("phone"),
                    "point", found.getIntValue("point"), "vipLevelName", found.get("levelName"), "pointName", "积分",
                    "pointAvailable", true, "vipAvailable", true, "couponPromotionVoList", coupons),
                    "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/prepareWriteOffOrderFromSales.json", r -> {
            JSONObject s = session(store, r);
            JSONObject customer = CustomerEndpoints.myCustomer(store, s, r.require("customerId"));
            JSONObject cc = usableCoupon(store, customer, r.require("customerCouponId").trim());
            double special = Api.requireMoney(r, "specialPayment");
            double value = couponValue(store, cc, special);
            return obj("couponUseFlag", value > 0 || couponOf(store, cc).getIntValue("couponType") == 2,
                    "payment", Math.max(0, Api.round(special - value)), "couponValue", value);
        });
        http.on("/createWriteOffOrderFromSales.json", r -> {
            JSONObject s = session(store, r);
            JSONObject customer = CustomerEndpoints.myCustomer(store, s, r.require("customerId"));
            JSONObject cc = usableCoupon(store, customer, r.require("customerCouponId").trim());
            JSONObject sales = store.require("sales", "id", r.get("salesId") == null ? String.valueOf(Api.salesId(s)) : r.get("salesId").trim());
            double special = Api.requireMoney(r, "specialPayment");
            double value = couponValue(store, cc, special);
            double payment = Math.max(0, Api.round(special - value));
            JSONObject coupon = couponOf(store, cc);
            long id = store.newId();
            JSONObject co = obj("id", id, "code", "WO" + id, "subject", "核销 " + coupon.getString("couponName"), "status", 1,
                    "customerId", customer.getLongValue("id"), "storeId", Api.storeId(s), "supplierId", Api.supplierId(s),
                    "salesId", sales.getLongValue("id"), "payment", payment, "totalPrice", special, "couponValue", value,
                    "couponName", coupon.get("couponName"), "customerCouponId", cc.getString("id"), "specialPayment", String.valueOf(special),
                    "payType", r.getInt("payType", OrderEndpoints.CASH), "payPassive", r.getInt("payPassive", 0), "deliveryType", 2,
                    "orderType", 0, "gmtCreate", Api.now(), "gmtUpdate", Api.now());
            JSONObject order = obj("id", id, "customerOrder", co, "customer", Api.copy(customer.getJSONObject("customerVo")),
                    "sales", Api.copy(sales), "orderItemList", new JSONArray(), "customerOrderPayList", new JSONArray(),
                    "orderRemarkList", new JSONArray(), "coupon", coupon, "channel", "counter", "traces", new JSONArray());
            cc.put("status", 1);
            cc.put("orderId", id);
            cc.put("writeOffTime", Api.now());
            cc.put("writeOffSalesId", sales.get("id"));
            store.insert("orders", null, order);
            if (payment == 0) {
                OrderEndpoints.settle(store, order, OrderEndpoints.CASH);
                co.put("status", 3);
            }
            return obj("orderId", id, "payment", payment);
        });
        http.on("/countDiscountPromotionBySale.json", r -> {
            JSONObject s = session(store, r);
            double payment = Api.requireMoney(r, "payment");
            JSONArray list = new JSONArray();
            for (JSONObject p : store.where("discountPromotions", p -> p.getLongValue("storeId") == Api.storeId(s)
                    && p.getLongValue("startTime") <= Api.now() && p.getLongValue("endTime") >= Api.now()
                    && payment >= p.getDoubleValue("minPayment"))) {
                list.add(obj("id", p.get("id"), "promotionName", p.get("promotionName"), "discountPrice", p.get("discountPrice"),
                        "startTime", p.get("startTime"), "endTime", p.get("endTime")));
            }
            return obj("discountPromotionVoList", list);
        });

        // ---- invitations and QR codes ----
        http.on("/sales/getExtensionQrCode.json", r -> {
            JSONObject s = session(store, r);
            String url = servers.baseUrl() + "/qr/extension.png?salesId=" + Api.salesId(s);
            return obj("promotionCodeUrlAndroid", url + "&os=android", "promotionCodeUrlIos", url + "&os=ios");
        });
        // the extension code: the clerk's invitation page (below) as a QR image
        http.file("/qr/extension.png", "image/png", r -> {
            JSONObject sales = store.require("sales", "id", r.require("salesId").trim());
            return qrCode(servers.baseUrl() + "/sales/qrCodeOfSales.htm?sale=" + sales.get("id") + "&os=" + r.get("os", "android"));
        });
        // the clerk's invitation page (the desk's 邀请客户 and what the extension code opens): the clerk, the store
        // and the code
        http.html("/sales/qrCodeOfSales.htm", r -> {
            JSONObject sales = store.require("sales", "id", r.require("sale").trim());
            JSONObject ss = store.require("storeSales", "salesId", sales.get("id"));
            JSONObject shop = store.require("stores", "id", ss.get("storeId"));
            return ContentEndpoints.page("邀请您成为会员", "<p>" + shop.getString("name") + " 导购 " + sales.getString("name") + "</p>"
                    + "<p><img src=\"/qr/extension.png?salesId=" + sales.get("id") + "&os=" + r.get("os", "android")
                    + "\" width=\"240\" height=\"240\"></p><p>扫码关注，享受专属服务</p>");
        });
        http.on("/sales/getSupplierInviteCode.json", r -> {
            JSONObject s = session(store, r);
            JSONObject supplier = store.require("suppliers", "id", Api.supplierId(s));
            String code = supplier.getString("inviteCode");
            if (code == null) {
                code = "INV" + supplier.getString("id") + Api.salesId(s);
                supplier.put("inviteCode", code);
            }
            final String invite = code;
            String register = servers.baseUrl() + "/mall5/supplier.html?inviteCode=" + code;
            try {
                return obj("inviteCode", code, "benefitUrl", servers.baseUrl() + "/h5/inviteBenefit.html?code=" + code,
                        "inviteFriendUrl", java.net.URLEncoder.encode(register + "&type=friend", "UTF-8"),
                        "inviteAgentUrl", java.net.URLEncoder.encode(register + "&type=agent", "UTF-8"),
                        "registerCount", store.where("suppliers", x -> invite.equals(x.getString("invitedBy")) && !"agent".equals(x.getString("inviteType"))).size(),
                        "agentCount", store.where("suppliers", x -> invite.equals(x.getString("invitedBy")) && "agent".equals(x.getString("inviteType"))).size());
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        });
        // the store's quick-order QR image: the one the store uploaded (ExpressOrderFragment reads "url")
        http.on("/sales/getExpressOrderQrCode.json", r -> {
            JSONObject s = session(store, r);
            JSONObject shop = store.require("stores", "id", Api.storeId(s));
            return obj("url", shop.getString("quickOrderQrUrl"));
        });
        http.on("/sales/updateStoreQuickOrderQrCode.json", r -> {
            JSONObject s = session(store, r);
            JSONObject shop = store.require("stores", "id", Api.storeId(s));
            shop.put("quickOrderQrUrl", r.require("codeUrl").trim());
            return obj("url", shop.getString("quickOrderQrUrl"));
        });
    }

    /** The text as a QR code PNG. */
    private static byte[] qrCode(String text) {
        com.google.zxing.common.BitMatrix matrix;
        try {
            matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 240, 240);
        } catch (com.google.zxing.WriterException e) {
            throw new IllegalStateException(e);
        }
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(matrix.getWidth(), matrix.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return Api.png(image);
    }

    // ---- coupon rows ----

    static JSONObject couponOf(Store store, JSONObject row) {
        JSONObject coupon = store.find("coupons", "id", row.get("couponId"));
        return coupon == null ? null : Api.copy(coupon);
    }

    private static boolean valid(JSONObject coupon) {
        long now = Api.now();
        return coupon != null && (coupon.getLongValue("startTime") == 0 || coupon.getLongValue("startTime") <= now)
                && (coupon.getLongValue("endTime") == 0 || coupon.getLongValue("endTime") >= now);
    }

    /** The customer's coupon, if it can still be used: once written off it is the error answer. */
    static JSONObject usableCoupon(Store store, JSONObject customer, String customerCouponId) throws Fail {
        JSONObject cc = store.require("customerCoupons", "id", customerCouponId);
        if (!Api.same(cc.get("customerId"), customer.get("id"))) {
            throw new Fail(13, "不是该顾客的优惠券");
        }
        if (cc.getIntValue("status") != 0) {
            throw new Fail(13, "优惠券已使用");
        }
        if (!valid(couponOf(store, cc))) {
            throw new Fail(13, "优惠券不在有效期内");
        }
        return cc;
    }

    /** What a coupon takes off an amount: full-reduction (0) above its limit, cash (1), gift (2) nothing. */
    static double couponValue(Store store, JSONObject cc, double amount) throws Fail {
        JSONObject coupon = couponOf(store, cc);
        int type = coupon.getIntValue("couponType");
        if (type == 0 && amount < coupon.getDoubleValue("orderLimitValue")) {
            throw new Fail(13, "未达到优惠券使用门槛");
        }
        return type == 2 ? 0 : Math.min(amount, coupon.getDoubleValue("couponValue"));
    }

    static JSONObject grant(Store store, JSONObject customer, long couponId, int promotionId) {
        long id = store.newId();
        return store.insert("customerCoupons", null, obj("id", id, "couponId", couponId, "customerId", customer.getLongValue("id"),
                "couponPromotionId", promotionId, "barCode", "C" + id, "couponCode", String.valueOf(id), "status", 0,
                "gmtCreate", Api.now()));
    }

    private static JSONObject salesCouponVo(Store store, JSONObject sc) {
        return obj("salesCouponId", sc.get("id"), "amount", sc.getIntValue("amount"), "couponPromotionId", sc.getIntValue("couponPromotionId"),
                "coupon", couponOf(store, sc));
    }
}
