/*
 * Stand-in for the backend's management and wallet endpoints (SalesManageHttpAction, SignInHttpAction,
 * AccountHttpAction): the store's staff (adding, editing, dismissing a clerk and handing over their customers),
 * shift templates and monthly schedules, online statistics, attendance records, and the clerk's wallet (income
 * log, withdrawals that lower the balance, bank cards). The Yeepay pages the wallet opens are outside payers:
 * their redirect pages are the stand-in's own, and nothing there moves money.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import standin.server.BackendServer.Fail;
import standin.server.BackendServer.Request;

import static standin.server.Api.obj;
import static standin.server.Api.session;

final class ManageEndpoints {

    private ManageEndpoints() {
    }

    static void register(final StandInServers servers) {
        final Store store = servers.store;
        BackendServer http = servers.http;

        // ---- shift templates and schedules ----
        http.on("/sales/getSalesWorkPattern.json", r -> {
            JSONObject s = session(store, r);
            return obj("salesWorkPatternList", Api.array(store.where("workPatterns", p -> p.getLongValue("storeId") == Api.storeId(s))));
        });
        http.on("/sales/addSalesWorkPattern.json", r -> {
            JSONObject s = session(store, r);
            JSONObject p = store.insert("workPatterns", "id", obj("storeId", Api.storeId(s), "name", r.require("name").trim(),
                    "startTime", time(r, "startTime"), "endTime", time(r, "endTime")));
            return obj("id", p.get("id"), "salesWorkPattern", Api.copy(p));
        });
        http.on("/sales/updateSalesWorkPattern.json", r -> {
            JSONObject s = session(store, r);
            JSONObject p = pattern(store, s, r.require("id"));
            p.put("name", r.require("name").trim());
            p.put("startTime", time(r, "startTime"));
            p.put("endTime", time(r, "endTime"));
            return obj("id", p.get("id"), "salesWorkPattern", Api.copy(p));
        });
        http.on("/sales/deleteSalesWorkPattern.json", r -> {
            JSONObject s = session(store, r);
            JSONObject p = pattern(store, s, r.require("id"));
            store.table("workPatterns").remove(p);
            return obj("id", p.get("id"));
        });
        http.on("/sales/getSalesWorkList.json", r -> {
            JSONObject s = session(store, r);
            String thisMonth = new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date(Api.now()));
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.add(java.util.Calendar.MONTH, 1);
            String nextMonth = new java.text.SimpleDateFormat("yyyyMM").format(c.getTime());
            JSONArray list = new JSONArray();
            for (JSONObject ss : clerks(store, s)) {
                JSONObject sales = store.find("sales", "id", ss.get("salesId"));
                JSONObject account = store.find("accounts", "salesId", ss.get("salesId"));
                list.add(obj("salesId", ss.get("salesId"), "salesName", sales.get("name"), "salesRealName", sales.get("realName"),
                        "avatar", sales.get("avatar"), "onLine", account != null && servers.im.isOnline(account.getString("account")),
                        "rightMonthWork", work(store, ss.getLongValue("salesId"), thisMonth) != null,
                        "nextMonthWork", work(store, ss.getLongValue("salesId"), nextMonth) != null));
            }
            return obj("salesWorkList", list);
        });
        http.on("/sales/getSalesWork.json", r -> {
            JSONObject s = session(store, r);
            JSONObject sales = OrderEndpoints.clerkOfStore(store, s, r.require("salesId"));
            String month = r.require("statDate").trim();
            JSONObject work = work(store, sales.getLongValue("id"), month);
            JSONObject shop = store.find("stores", "id", Api.storeId(s));
            return obj("salesWork", obj("salesId", sales.get("id"), "salesName", sales.get("name"), "avatar", sales.get("avatar"),
                    "storeName", shop == null ? "" : shop.get("name"), "statDate", Integer.parseInt(month),
                    "salesWorkDetail", work == null ? "" : work.get("dayArrage"),
                    "salesWorkPattern", Api.array(store.where("workPatterns", p -> p.getLongValue("storeId") == Api.storeId(s)))));
        });
        http.on("/sales/updateSalesWork.json", r -> {
            JSONObject s = session(store, r);
            JSONObject sales = OrderEndpoints.clerkOfStore(store, s, r.require("salesId"));
            String month = r.require("statDate").trim();
            String days = r.require("dayArrage");
            JSONObject work = work(store, sales.getLongValue("id"), month);
            if (work == null) {
                work = store.insert("salesWorks", "id", obj("salesId", sales.get("id"), "storeId", Api.storeId(s), "statDate", month));
            }
            work.put("dayArrage", days);
            return obj("salesId", sales.get("id"), "statDate", month);
        });
        http.on("/sales/getStoreWorkDayCountList.json", r -> {
            JSONObject s = session(store, r);
            long from = Api.timeParam(r, "startDate", -1);
            long to = Api.timeParam(r, "endDate", -1);
            if (from < 0 || to < 0) {
                throw new Fail(1, "缺少参数: startDate/endDate");
            }
            JSONArray list = new JSONArray();
            int allMinutes = 0;
            int realOnline = 0;
            for (JSONObject ss : clerks(store, s)) {
                JSONObject sales = store.find("sales", "id", ss.get("salesId"));
                JSONObject account = store.find("accounts", "salesId", ss.get("salesId"));
                // the clerk's time on the IM link; the app's end date is the day after the range
                int minutes = account == null ? 0 : servers.im.onlineMinutes(account.getString("account"), from, to);
                boolean online = account != null && servers.im.isOnline(account.getString("account"));
                realOnline += online ? 1 : 0;
                allMinutes += minutes;
                list.add(obj("saleId", ss.get("salesId"), "salesName", sales.get("name"), "salesRealName", sales.get("realName"),
                        "avatar", sales.get("avatar"), "allOnlineMinute", minutes, "onLine", online));
            }
            return obj("storeWorkDayCountLog", obj("id", Api.storeId(s), "allOnlineCount", list.size(), "realOnlineCount", realOnline,
                    "allOnlineMinute", allMinutes, "salesWorkDayCountVoList", list));
        });

        // ---- staff ----
        http.on("/sales/addSales.json", r -> {
            JSONObject s = session(store, r);
            String phone = r.require("mobile").trim();
            if (!phone.matches("1\\d{10}")) {
                throw new Fail(1, "手机号格式错误");
            }
            JSONObject account = store.find("accounts", "account", phone);
            JSONObject sales;
            int returnCode = 0;
            if (account != null && account.get("salesId") != null) {
                JSONObject ss = store.find("storeSales", "salesId", account.get("salesId"));
                if (ss != null && ss.getLongValue("storeId") == Api.storeId(s) && ss.getIntValue("disable") == 0) {
                    throw new Fail(15, "该服务顾问已在本店");
                }
                String code = r.get("verifyCode");
                if (code == null || code.trim().isEmpty()) {
                    return obj("returnCode", 2);
                }
                if (!code.trim().equals(store.lastVerifyCode(phone))) {
                    throw new Fail(5, "验证码错误");
                }
                store.table("verifyCodes").removeIf(c -> phone.equals(c.getString("phone")));
                sales = store.require("sales", "id", account.get("salesId"));
                returnCode = 3;
            } else if (account != null) {
                throw new Fail(15, "该手机号已是其他角色账号");
            } else {
                sales = store.insert("sales", "id", obj("phone", phone, "avatar", "", "gender", "", "birthday", "", "idCard", "",
                        "gmtCreate", Api.now()));
                JSONArray roles = new JSONArray();
                roles.add(2);
                store.insert("accounts", null, obj("account", phone, "password", phone.substring(5), "roles", roles, "salesId", sales.get("id")));
            }
            sales.put("name", r.require("name").trim());
            sales.put("realName", r.require("realName").trim());
            JSONObject ss = store.find("storeSales", "salesId", sales.get("id"));
            if (ss == null) {
                ss = store.insert("storeSales", "id", obj("salesId", sales.get("id"), "permission", 1, "employeeId", 0));
            }
            ss.put("storeId", Api.storeId(s));
            ss.put("supplierId", Api.supplierId(s));
            ss.put("position", r.getInt("position", 1));
            ss.put("disable", 0);
            return obj("returnCode", returnCode, "salesId", sales.get("id"));
        });
        http.on("/sales/updateSales.json", r -> {
            JSONObject s = session(store, r);
            JSONObject sales = OrderEndpoints.clerkOfStore(store, s, r.require("salesId"));
            for (String f : new String[]{"realName", "name", "phone"}) {
                if (r.get(f) != null && !r.get(f).trim().isEmpty()) {
                    sales.put(f, r.get(f).trim());
                }
            }
            if (r.get("position") != null) {
                store.find("storeSales", "salesId", sales.get("id")).put("position", r.getInt("position", 1));
            }
            return obj("returnCode", 0, "salesId", sales.get("id"));
        });
        http.on("/sales/getSales.json", r -> {
            JSONObject s = session(store, r);
            JSONObject sales = OrderEndpoints.clerkOfStore(store, s, r.require("salesId"));
            return obj("sales", Api.copy(sales), "storeSales", Api.copy(store.find("storeSales", "salesId", sales.get("id"))));
        });
        http.on("/sales/countBindCustomer.json", r -> {
            JSONObject s = session(store, r);
            JSONObject sales = OrderEndpoints.clerkOfStore(store, s, r.require("salesId"));
            return obj("count", Stats.customers(store, sales.getLongValue("id"), 0).size(), "salesId", sales.get("id"));
        });
        http.on("/sales/dimissionSales.json", r -> {
            JSONObject s = session(store, r);
            JSONObject sales = OrderEndpoints.clerkOfStore(store, s, r.require("salesId"));
            if (sales.getLongValue("id") == Api.salesId(s)) {
                throw new Fail(1, "不能让自己离职");
            }
            if (!Stats.customers(store, sales.getLongValue("id"), 0).isEmpty()) {
                throw new Fail(16, "请先转移该服务顾问的会员");
            }
            store.find("storeSales", "salesId", sales.get("id")).put("disable", 1);
            JSONObject account = store.find("accounts", "salesId", sales.get("id"));
            if (account != null) {
                store.table("sessions").removeIf(x -> account.getString("account").equals(x.getString("account")));
            }
            return obj("salesId", sales.get("id"));
        });
        http.on("/sales/getBindCustomerList.json", r -> {
            JSONObject s = session(store, r);
            JSONObject sales = OrderEndpoints.clerkOfStore(store, s, r.require("salesId"));
            List<JSONObject> all = Stats.customers(store, sales.getLongValue("id"), 0);
            List<JSONObject> page = Api.page(all, r);
            JSONArray list = new JSONArray();
            for (JSONObject c : page) {
                List<JSONObject> orders = store.where("orders", o -> Api.same(OrderEndpoints.co(o).get("customerId"), c.get("id"))
                        && Stats.isPaid(OrderEndpoints.co(o)));
                double paid = 0;
                for (JSONObject o : orders) {
                    paid += OrderEndpoints.co(o).getDoubleValue("payment");
                }
                list.add(obj("id", c.get("id"), "customerVo", Api.copy(c.getJSONObject("customerVo")), "orderPayment", Api.round(paid),
                        "orderCount", orders.size(), "praiseCount", 0, "gmtCreate", c.get("bindTime"), "lastActiveTime", c.get("lastActiveTime"),
                        "hasCard", c.getBooleanValue("hasCard"), "comment", ""));
            }
            return obj("customerInfoVoList", list, "all", r.getInt("index", 0) + page.size() >= all.size(), "count", all.size());
        });
        http.on("/sales/shareCustomerOfSales.json", r -> {
            JSONObject s = session(store, r);
            JSONObject from = OrderEndpoints.clerkOfStore(store, s, r.require("salesId"));
            JSONObject to = OrderEndpoints.clerkOfStore(store, s, r.require("toSalesId"));
            int type = r.getInt("type", 0);
            List<JSONObject> moved = new ArrayList<>();
            if (type == 1 || r.get("customerIds") == null || r.get("customerIds").trim().isEmpty()) {
                moved.addAll(Stats.customers(store, from.getLongValue("id"), 0));
            } else {
                for (String id : r.get("customerIds").split("[_,]")) {
                    JSONObject c = store.require("customers", "id", id.trim());
                    if (c.getLongValue("salesId") != from.getLongValue("id")) {
                        throw new Fail(1, "顾客不属于该服务顾问");
                    }
                    moved.add(c);
                }
            }
            for (JSONObject c : moved) {
                JSONArray hist = c.getJSONArray("historySalesIds");
                if (hist == null) {
                    hist = new JSONArray();
                    c.put("historySalesIds", hist);
                }
                hist.add(from.getLongValue("id"));
                c.put("salesId", to.getLongValue("id"));
                c.put("bindTime", Api.now());
            }
            return obj("count", moved.size(), "toSalesId", to.get("id"));
        });
        http.on("/sales/getSaleVoList.json", r -> {
            JSONObject s = session(store, r);
            JSONArray list = new JSONArray();
            for (JSONObject ss : clerks(store, s)) {
                JSONObject sales = store.find("sales", "id", ss.get("salesId"));
                list.add(obj("salesId", ss.get("salesId"), "salesName", sales.get("name")));
            }
            return obj("salesVoList", list, "count", list.size());
        });

        // ---- attendance ----
        http.on("/boss/getStoreList.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> all = store.where("stores", x -> x.getLongValue("supplierId") == Api.supplierId(s));
            List<JSONObject> page = Api.page(all, r);
            JSONArray list = new JSONArray();
            for (JSONObject x : page) {
                list.add(obj("storeId", x.get("id"), "storeName", x.get("name")));
            }
            return obj("storeVoList", list, "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/boss/getSupplierOrStoreSalesSignList.json", r -> {
            JSONObject s = session(store, r);
            long day = Api.startOfDay(Api.timeParam(r, "searchDate", Api.now()), 0);
            String storeId = r.get("storeId");
            boolean allStores = storeId == null || storeId.trim().isEmpty() || "0".equals(storeId.trim()) || "-1".equals(storeId.trim());
            List<JSONObject> clerks = store.where("storeSales", x -> x.getLongValue("supplierId") == Api.supplierId(s) && x.getIntValue("disable") == 0
                    && (allStores || Api.same(x.get("storeId"), storeId.trim())));
            List<JSONObject> signs = new ArrayList<>();
            for (JSONObject sign : store.where("salesSigns", x -> Api.startOfDay(x.getLongValue("gmtCreate"), 0) == day)) {
                for (JSONObject ss : clerks) {
                    if (Api.same(ss.get("salesId"), sign.get("salesId"))) {
                        signs.add(sign);
                    }
                }
            }
            List<JSONObject> page = Api.page(signs, r);
            JSONArray list = new JSONArray();
            for (JSONObject sign : page) {
                JSONObject sales = store.find("sales", "id", sign.get("salesId"));
                JSONObject ss = store.find("storeSales", "salesId", sign.get("salesId"));
                JSONObject shop = store.find("stores", "id", ss.get("storeId"));
                list.add(obj("salesName", sales.get("name"), "avatar", sales.get("avatar"), "storeName", shop.get("name"),
                        "address", sign.get("address"), "gmtCreate", sign.get("gmtCreate"), "signDate", Integer.parseInt(Api.day(day).replace("-", ""))));
            }
            JSONObject result = obj("salesSignList", list, "all", r.getInt("index", 0) + page.size() >= signs.size(),
                    "conntSignSales", signs.size(), "countSales", clerks.size(), "searchDate", day);
            if (!allStores) {
                result.put("storeName", store.require("stores", "id", storeId.trim()).get("name"));
            }
            return result;
        });
        http.on("/salesSign.json", r -> {
            JSONObject s = session(store, r);
            long today = Api.startOfDay(Api.now(), 0);
            if (!store.where("salesSigns", x -> x.getLongValue("salesId") == Api.salesId(s) && x.getLongValue("gmtCreate") >= today).isEmpty()) {
                throw new Fail(17, "今天已签到");
            }
            JSONObject sign = store.insert("salesSigns", "id", obj("salesId", Api.salesId(s), "address", r.get("address"), "gmtCreate", Api.now()));
            return obj("id", sign.get("id"));
        });
        http.on("/checkTodaySalesSign.json", r -> {
            JSONObject s = session(store, r);
            long today = Api.startOfDay(Api.now(), 0);
            return obj("signed", !store.where("salesSigns", x -> x.getLongValue("salesId") == Api.salesId(s) && x.getLongValue("gmtCreate") >= today).isEmpty());
        });

        // ---- wallet ----
        http.on("/sales/yeepayAccountCenter.json", r -> {
            JSONObject w = wallet(store, session(store, r));
            return obj("vo", obj("hasAuth", w.getBooleanValue("hasAuth"), "frozenAmount", w.getDoubleValue("frozen"),
                    "balanceTotal", w.getDoubleValue("balance"), "frozenDays", w.getIntValue("frozenDays")));
        });
        http.on("/sales/salesWalletDetailList.json", r -> {
            JSONObject s = session(store, r);
            long from = Api.timeParam(r, "gmtCreateStart", 0);
            long to = Api.timeParam(r, "gmtCreateEnd", Long.MAX_VALUE);
            List<JSONObject> all = store.where("walletDetails", d -> d.getLongValue("salesId") == Api.salesId(s)
                    && d.getLongValue("gmtCreate") >= from && d.getLongValue("gmtCreate") <= to);
            List<JSONObject> page = Api.page(all, r);
            JSONArray list = new JSONArray();
            for (JSONObject d : page) {
                list.add(obj("orderCode", d.get("orderCode"), "salesWalletDetail", obj("cashflowType", d.get("cashflowType"),
                        "money", d.get("money"), "orderId", d.get("orderId"), "salesId", d.get("salesId"), "gmtCreate", d.get("gmtCreate"))));
            }
            return obj("detailVoList", list, "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/getCanWithdrawAmount.json", r -> {
            JSONObject w = wallet(store, session(store, r));
            return obj("canWithdrawAmount", w.getDoubleValue("balance"), "frozenAmount", w.getDoubleValue("frozen"));
        });
        http.on("/sales/applyYeepaySalesWithdraw.json", r -> {
            JSONObject s = session(store, r);
            JSONObject w = wallet(store, s);
            double amount = Api.requireMoney(r, "amount");
            if (amount <= 0) {
                throw new Fail(1, "提现金额必须大于0");
            }
            if (amount > w.getDoubleValue("balance")) {
                throw new Fail(18, "可提现余额不足");
            }
            w.put("balance", Api.round(w.getDoubleValue("balance") - amount));
            w.put("frozen", Api.round(w.getDoubleValue("frozen") + amount));
            JSONObject row = store.insert("withdrawals", "id", obj("salesId", Api.salesId(s), "amount", amount, "status", 1,
                    "gmtCreate", Api.now()));
            row.put("followCode", "W" + row.get("id"));
            return obj("id", row.get("id"), "balance", w.get("balance"));
        });
        http.on("/sales/getSalesWithdrawLogList.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> all = withdrawals(store, s, r, -1);
            double sum = 0;
            for (JSONObject x : all) {
                sum += x.getDoubleValue("amount");
            }
            List<JSONObject> page = Api.page(all, r);
            JSONArray list = new JSONArray();
            for (JSONObject x : page) {
                list.add(obj("amount", x.get("amount"), "gmtCreate", x.get("gmtCreate")));
            }
            return obj("voList", list, "all", r.getInt("index", 0) + page.size() >= all.size(), "countAmount", String.format("%.2f", sum));
        });
        http.on("/sales/getSalesWithdrawList.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> all = withdrawals(store, s, r, r.getInt("status", -1));
            List<JSONObject> page = Api.page(all, r);
            JSONArray list = new JSONArray();
            for (JSONObject x : page) {
                list.add(obj("amount", x.get("amount"), "followCode", x.get("followCode"), "gmtCreate", x.get("gmtCreate")));
            }
            return obj("voList", list, "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/getBindCardList.json", r -> {
            JSONObject w = wallet(store, session(store, r));
            return obj("bindCardList", w.getJSONArray("cards") == null ? new JSONArray() : Api.copy(w).getJSONArray("cards"));
        });
        http.on("/sales/yeepayAuth.json", r -> {
            JSONObject s = session(store, r);
            return obj("redirectUrl", servers.baseUrl() + "/h5/yeepay.html?action=auth&salesId=" + Api.salesId(s));
        });
        http.on("/sales/withdrawFromYeepay.json", r -> yeepayPage(servers, store, session(store, r), "withdraw"));
        http.on("/sales/querySalesWithdraw.json", r -> {
            JSONObject s = session(store, r);
            JSONObject req = yeepay(store, s, r.require("requestNo"));
            return obj("requestNo", req.get("requestNo"), "done", req.getBooleanValue("done"));
        });
        http.on("/sales/yeepayBindCard.json", r -> yeepayPage(servers, store, session(store, r), "bindCard"));
        http.on("/sales/yeepayBindCardCallBack.json", r -> {
            JSONObject s = session(store, r);
            JSONObject req = yeepay(store, s, r.require("requestNo"));
            String bindId = r.require("bindId").trim();
            JSONObject w = wallet(store, s);
            JSONArray cards = w.getJSONArray("cards");
            if (cards == null) {
                cards = new JSONArray();
                w.put("cards", cards);
            }
            String tail = bindId.length() > 4 ? bindId.substring(bindId.length() - 4) : bindId;
            cards.add(obj("bankCode", "BANK", "bankName", "银行卡", "cardNo", "**** **** **** " + tail, "bindId", bindId));
            req.put("done", true);
            return obj("requestNo", req.get("requestNo"), "cardCount", cards.size());
        });
    }

    private static List<JSONObject> clerks(Store store, JSONObject s) {
        return store.where("storeSales", x -> x.getLongValue("storeId") == Api.storeId(s) && x.getIntValue("disable") == 0);
    }

    private static String time(Request r, String name) throws Fail {
        String v = r.require(name).trim();
        if (!v.matches("([01]\\d|2[0-3])[0-5]\\d")) {   // HHmm, as the app sends and reads it
            throw new Fail(1, "参数错误: " + name);
        }
        return v;
    }

    private static JSONObject pattern(Store store, JSONObject s, String id) throws Fail {
        JSONObject p = store.require("workPatterns", "id", id.trim());
        if (p.getLongValue("storeId") != Api.storeId(s)) {
            throw new Fail(1, "不是本店的班次");
        }
        return p;
    }

    private static JSONObject work(Store store, long salesId, String month) {
        for (JSONObject w : store.where("salesWorks", x -> x.getLongValue("salesId") == salesId && month.equals(x.getString("statDate")))) {
            return w;
        }
        return null;
    }

    /** The clerk's wallet row (an empty one is opened on first use). */
    private static JSONObject wallet(Store store, JSONObject s) {
        JSONObject w = store.find("wallets", "salesId", Api.salesId(s));
        if (w == null) {
            w = store.insert("wallets", null, obj("salesId", Api.salesId(s), "balance", 0.0, "frozen", 0.0, "hasAuth", false,
                    "frozenDays", 7, "cards", new JSONArray()));
        }
        return w;
    }

    /** A new request of the clerk's to the Yeepay page (withdraw, bind a card): its page and its number. */
    private static JSONObject yeepayPage(StandInServers servers, Store store, JSONObject s, String action) {
        JSONObject req = store.insert("yeepayRequests", "requestNo", obj("salesId", Api.salesId(s), "action", action, "done", false));
        return obj("redirectUrl", servers.baseUrl() + "/h5/yeepay.html?action=" + action + "&requestNo=" + req.get("requestNo"),
                "requestNo", req.get("requestNo"));
    }

    private static JSONObject yeepay(Store store, JSONObject s, String requestNo) throws Fail {
        JSONObject req = store.require("yeepayRequests", "requestNo", requestNo.trim());
        if (req.getLongValue("salesId") != Api.salesId(s)) {
            throw new Fail(1, "不存在: requestNo=" + requestNo);
        }
        return req;
    }

    private static List<JSONObject> withdrawals(Store store, JSONObject s, Request r, int status) {
        long from = Api.timeParam(r, "gmtCreateStart", 0);
        long to = Api.timeParam(r, "gmtCreateEnd", Long.MAX_VALUE);
        return store.where("withdrawals", x -> x.getLongValue("salesId") == Api.salesId(s) && (status < 0 || x.getIntValue("status") == status)
                && x.getLongValue("gmtCreate") >= from && x.getLongValue("gmtCreate") <= to);
    }
}
