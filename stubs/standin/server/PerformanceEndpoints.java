/*
 * Stand-in for the backend's performance, target and task endpoints (the performance ones of OrderHttpAction and
 * UserHttpAction, TargetHttpAction, TaskHttpAction): sales figures and rankings summed from the orders and
 * customers the stand-in holds, ratings, store targets split per clerk with their progress (computed from orders
 * or from the clerks' reports), return-visit targets, tasks created by the boss and completed by the clerks.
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

final class PerformanceEndpoints {

    private static final long DAY = 86400000L;

    private PerformanceEndpoints() {
    }

    static void register(final StandInServers servers) {
        final Store store = servers.store;
        BackendServer http = servers.http;

        // ---- performance ----
        http.on("/sales/getSalesPerformance.json", r -> performance(store, session(store, r), r, false));
        http.on("/sales/getCustomerPerformance.json", r -> performance(store, session(store, r), r, true));
        http.on("/sales/getSalesPerformanceRank.json", r -> rank(store, session(store, r), r, false));
        http.on("/sales/getIncreasedCustomerRank.json", r -> rank(store, session(store, r), r, true));
        http.on("/sales/getSalesAvgAppraise.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> list = store.where("appraisals", a -> a.getLongValue("salesId") == Api.salesId(s));
            double sum = 0;
            for (JSONObject a : list) {
                sum += a.getDoubleValue("score");
            }
            return obj("avgAppraise", list.isEmpty() ? 0 : Api.round(sum / list.size()), "count", list.size());
        });
        http.on("/sales/getSalesTag.json", r -> {
            JSONObject s = session(store, r);
            java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (JSONObject a : store.where("appraisals", a -> a.getLongValue("salesId") == Api.salesId(s))) {
                for (Object t : a.getJSONArray("tags")) {
                    counts.put(String.valueOf(t), counts.containsKey(String.valueOf(t)) ? counts.get(String.valueOf(t)) + 1 : 1);
                }
            }
            JSONArray list = new JSONArray();
            int i = 1;
            for (java.util.Map.Entry<String, Integer> e : counts.entrySet()) {
                list.add(obj("id", i++, "tag", e.getKey(), "count", e.getValue()));
            }
            return obj("salesTagCountList", list);
        });
        http.on("/sales/getSalesTodayInfo.json", r -> {
            JSONObject s = session(store, r);
            return todayInfo(store, Api.salesId(s), 0);
        });
        http.on("/sales/getStoreSalesTodayInfo.json", r -> {
            JSONObject s = session(store, r);
            return todayInfo(store, 0, Api.storeId(s));
        });

        // ---- targets ----
        http.on("/sales/getStoreQuotaSetting.json", r -> {
            session(store, r);
            return obj("storeQuotaSettingList", Api.array(store.table("quotaSettings")));
        });
        http.on("/sales/createStoreQuota.json", r -> {
            JSONObject s = session(store, r);
            long begin = Api.timeParam(r, "beginTime", -1);
            long end = Api.timeParam(r, "endTime", -1);
            if (begin < 0 || end < 0 || end < begin) {
                throw new Fail(1, "目标时间错误");
            }
            JSONArray groups = Api.jsonArray(r, "itemArray");
            if (groups.isEmpty()) {
                throw new Fail(1, "缺少参数: itemArray");
            }
            JSONArray items = new JSONArray();
            for (Object o : groups) {
                JSONObject group = (JSONObject) o;
                JSONObject setting = store.require("quotaSettings", "settingCode", group.getString("settingCode"));
                JSONArray shares = shares(store, s,
                        group.getJSONArray("quotaSales") == null ? new JSONArray() : group.getJSONArray("quotaSales"));
                double objective = objective(shares);
                items.add(obj("id", store.newId(), "quotaSettingId", setting.get("id"), "settingCode", setting.get("settingCode"),
                        "quotaItemName", group.getString("itemName") == null ? setting.getString("settingName") : group.getString("itemName"),
                        "objective", Api.round(objective), "sales", shares));
            }
            JSONObject quota = store.insert("quotas", "id", obj("storeId", Api.storeId(s), "quotaName", r.require("quotaName"),
                    "beginTime", begin, "endTime", end, "items", items, "whiteBoard", r.get("whiteBoard"), "gmtCreate", Api.now()));
            return obj("storeQuotaId", quota.get("id"));
        });
        http.on("/sales/deleteStoreQuota.json", r -> {
            JSONObject s = session(store, r);
            JSONObject quota = quota(store, s, r.require("storeQuotaId"));
            store.table("quotas").remove(quota);
            store.table("quotaReports").removeIf(x -> Api.same(x.get("quotaId"), quota.get("id")));
            return obj("storeQuotaId", quota.get("id"));
        });
        http.on("/sales/getStoreQuotaByStore.json", r -> {
            JSONObject s = session(store, r);
            boolean visit = "1".equals(r.get("forVisit"));
            List<JSONObject> all = store.where("quotas", q -> q.getLongValue("storeId") == Api.storeId(s) && q.getBooleanValue("forVisit") == visit);
            List<JSONObject> page = Api.page(all, r);
            JSONArray storeList = new JSONArray();
            JSONArray salesList = new JSONArray();
            for (JSONObject q : page) {
                storeList.add(quotaBean(store, q, 0));
                salesList.add(quotaBean(store, q, Api.salesId(s)));
            }
            return obj("StoreQuotaVoList", storeList, "saleseQuotaVoList", salesList,
                    "storeQuotaSettingList", Api.array(store.table("quotaSettings")), "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/getStoreQuotaBySales.json", r -> {
            JSONObject s = session(store, r);
            boolean visit = "1".equals(r.get("forVisit"));
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject q : store.where("quotas", q -> q.getLongValue("storeId") == Api.storeId(s) && q.getBooleanValue("forVisit") == visit)) {
                if (share(q, Api.salesId(s)) != null) {
                    all.add(q);
                }
            }
            List<JSONObject> page = Api.page(all, r);
            JSONArray list = new JSONArray();
            for (JSONObject q : page) {
                list.add(quotaBean(store, q, Api.salesId(s)));
            }
            return obj("saleseQuotaVoList", list, "storeQuotaSettingList", Api.array(store.table("quotaSettings")),
                    "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/sales/reAssignObjective.json", r -> {
            JSONObject s = session(store, r);
            String itemId = r.require("quotaItemId").trim();
            JSONObject item = null;
            for (JSONObject q : store.where("quotas", q -> q.getLongValue("storeId") == Api.storeId(s))) {
                for (Object o : q.getJSONArray("items")) {
                    if (Api.same(((JSONObject) o).get("id"), itemId)) {
                        item = (JSONObject) o;
                    }
                }
            }
            if (item == null) {
                throw new Fail(1, "不存在: quotaItemId=" + itemId);
            }
            JSONArray shares = shares(store, s, Api.jsonArray(r, "quotaSales"));
            double objective = objective(shares);
            if (shares.isEmpty()) {
                throw new Fail(1, "缺少参数: quotaSales");
            }
            item.put("sales", shares);
            item.put("objective", Api.round(objective));
            return obj("quotaItemId", item.get("id"), "objective", item.get("objective"));
        });
        http.on("/sales/getReportQuotaSetting.json", r -> {
            JSONObject s = session(store, r);
            JSONObject quota = quota(store, s, r.require("quotaId"));
            long day = Api.startOfDay(Api.timeParam(r, "finishTime", Api.now()), 0);
            JSONArray settings = new JSONArray();
            for (Object o : quota.getJSONArray("items")) {
                JSONObject setting = store.find("quotaSettings", "id", ((JSONObject) o).get("quotaSettingId"));
                if (setting != null) {
                    settings.add(Api.copy(setting));
                }
            }
            return obj("quotaSettingList", settings, "salesItemList", Api.array(store.where("quotaReports", x ->
                    Api.same(x.get("quotaId"), quota.get("id")) && x.getLongValue("salesId") == Api.salesId(s) && x.getLongValue("finishTime") == day)));
        });
        http.on("/sales/reportStoreQuota.json", r -> {
            JSONObject s = session(store, r);
            JSONObject quota = quota(store, s, r.require("quotaId"));
            long day = Api.startOfDay(Api.timeParam(r, "finishTime", Api.now()), 0);
            int n = 0;
            for (Object o : Api.jsonArray(r, "settingFinish")) {
                JSONObject f = (JSONObject) o;
                JSONObject setting = store.require("quotaSettings", "settingCode", f.getString("settingCode"));
                if (setting.getIntValue("manual") != 1) {
                    throw new Fail(1, setting.getString("settingName") + " 由订单自动统计，不能上报");
                }
                store.table("quotaReports").removeIf(x -> Api.same(x.get("quotaId"), quota.get("id")) && x.getLongValue("salesId") == Api.salesId(s)
                        && x.getLongValue("finishTime") == day && Api.same(x.get("quotaSettingId"), setting.get("id")));
                store.insert("quotaReports", "id", obj("quotaId", quota.get("id"), "quotaSettingId", setting.get("id"),
                        "salesId", Api.salesId(s), "finish", f.getDoubleValue("finish"), "finishTime", day, "status", 1, "gmtCreate", Api.now()));
                n++;
            }
            if (n == 0) {
                throw new Fail(1, "缺少参数: settingFinish");
            }
            return obj("quotaId", quota.get("id"), "count", n);
        });
        http.on("/sales/getQuotaListForDaily.json", r -> {
            JSONObject s = session(store, r);
            JSONObject quota = quota(store, s, r.require("quotaId"));
            long day = Api.startOfDay(Api.timeParam(r, "dailyTime", Api.now()), 0);
            JSONArray list = new JSONArray();
            for (Object o : quota.getJSONArray("items")) {
                JSONObject item = (JSONObject) o;
                JSONObject setting = store.find("quotaSettings", "id", item.get("quotaSettingId"));
                list.add(obj("id", item.get("id"), "quotaId", quota.get("id"), "quotaSettingId", item.get("quotaSettingId"),
                        "complete", complete(store, quota, item, 0, day, day + DAY), "dailyTime", day, "itemName", item.get("quotaItemName"),
                        "unit", setting == null ? "" : setting.get("unit"), "type", setting == null ? 0 : setting.getIntValue("type"),
                        "scale", setting == null ? 0 : setting.getIntValue("scale")));
            }
            return obj("quotaItemDailyList", list);
        });
        http.on("/allPromotionListForQuota.json", r -> {
            JSONObject s = session(store, r);
            return obj("list", Api.array(store.where("activities", a -> a.getLongValue("storeId") == Api.storeId(s)
                    && a.getLongValue("endTime") >= Api.now())));
        });
        http.on("/sales/getCustomerFollowSalesCount.json", r -> {
            JSONObject s = session(store, r);
            JSONObject filter = Api.json(r, "filter");
            JSONArray list = new JSONArray();
            int all = 0;
            for (JSONObject ss : store.where("storeSales", x -> x.getLongValue("storeId") == Api.storeId(s) && x.getIntValue("disable") == 0)) {
                JSONObject sales = store.find("sales", "id", ss.get("salesId"));
                int count = followers(store, ss.getLongValue("salesId"), filter);
                all += count;
                list.add(obj("sales", Api.copy(sales), "count", count));
            }
            return obj("followCountList", list, "allCount", all);
        });
        http.on("/sales/createVisitStoreQuota.json", r -> visitQuota(store, session(store, r), r, "visit"));
        http.on("/sales/createPromotionStoreQuota.json", r -> visitQuota(store, session(store, r), r, "promotion"));

        // ---- tasks ----
        http.on("/boss/createBossTask.json", r -> {
            JSONObject s = session(store, r);
            long endTime = Api.timeParam(r, "endTime", -1);
            if (endTime < 0) {
                throw new Fail(1, "缺少参数: endTime");
            }
            List<Long> targets = new ArrayList<>();
            String stores = r.get("storeIdStr");
            for (JSONObject ss : store.where("storeSales", x -> x.getLongValue("supplierId") == Api.supplierId(s) && x.getIntValue("disable") == 0)) {
                boolean chosen = "all".equals(stores) || stores != null && java.util.Arrays.asList(stores.split("_")).contains(ss.getString("storeId"));
                if (chosen) {
                    targets.add(ss.getLongValue("salesId"));
                }
            }
            if (r.get("salesIdStr") != null) {
                for (String id : r.get("salesIdStr").split("_")) {
                    if (!id.trim().isEmpty()) {
                        JSONObject ss = store.find("storeSales", "salesId", id.trim());
                        if (ss == null || ss.getLongValue("supplierId") != Api.supplierId(s)) {
                            throw new Fail(1, "不存在: salesId=" + id);
                        }
                        if (!targets.contains(ss.getLongValue("salesId"))) {
                            targets.add(ss.getLongValue("salesId"));
                        }
                    }
                }
            }
            if (targets.isEmpty()) {
                throw new Fail(1, "请选择执行人");
            }
            long id = store.newId();
            JSONObject task = store.insert("tasks", null, obj("id", id, "taskCode", "T" + id, "supplierId", Api.supplierId(s),
                    "creatorRole", s.getIntValue("loginRole"), "creatorId", Api.salesId(s), "title", r.require("title"),
                    "content", r.require("content"), "picUrl", r.get("picUrl"), "uploadPic", "true".equals(r.get("uploadPic")),
                    "repeat", "true".equals(r.get("repeat")), "repeatTime", r.get("repeatTime"), "endTime", endTime,
                    "endHour", r.getInt("endHour", 0), "endMinute", r.getInt("endMinute", 0), "actorName", r.get("actorName"),
                    "storeIdStr", stores, "salesIdStr", r.get("salesIdStr"), "gmtCreate", Api.now()));
            for (long salesId : targets) {
                JSONObject st = store.insert("salesTasks", "id", obj("taskId", id, "salesId", salesId, "status", 0, "isNew", true));
                OrderEndpoints.notify(servers, salesId, 100, "新任务", task.getString("title"), st.get("id"));
            }
            return obj("taskId", id, "salesCount", targets.size());
        });
        // the boss's pickers of a task's stores and clerks (BossTaskSelectSaleFragment), with the optional name filter
        BackendServer.Endpoint bossStores = r -> {
            JSONObject s = session(store, r);
            String name = r.get("salesName");
            JSONArray list = new JSONArray();
            for (JSONObject shop : store.where("stores", x -> x.getLongValue("supplierId") == Api.supplierId(s))) {
                int clerks = storeClerks(store, shop.getLongValue("id"), name).size();
                if (name == null || name.trim().isEmpty() || clerks > 0) {
                    JSONObject vo = Api.copy(shop);
                    vo.put("salesCount", clerks);
                    list.add(vo);
                }
            }
            return obj("storeList", list);
        };
        http.on("/boss/getBossStoreList.json", bossStores);
        http.on("/boss/getBossStoreListBySalesName.json", bossStores);
        BackendServer.Endpoint storeSales = r -> {
            JSONObject s = session(store, r);
            JSONObject shop = store.require("stores", "id", r.require("storeId").trim());
            if (shop.getLongValue("supplierId") != Api.supplierId(s)) {
                throw new Fail(1, "不是本商家的门店");
            }
            JSONArray list = new JSONArray();
            for (JSONObject sales : storeClerks(store, shop.getLongValue("id"), r.get("salesName"))) {
                list.add(obj("salesId", sales.get("id"), "salesName", sales.get("name")));
            }
            return obj("salesList", list);
        };
        http.on("/boss/salesListOfStore.json", storeSales);
        http.on("/boss/salesListOfStoreAndSalesName.json", storeSales);
        http.on("/boss/updateTask.json", r -> {
            JSONObject s = session(store, r);
            JSONObject task = task(store, s, r.require("taskId"));
            task.put("title", r.require("title"));
            task.put("content", r.require("content"));
            if (r.get("picUrl") != null) {
                task.put("picUrl", r.get("picUrl"));
            }
            return obj("taskId", task.get("id"));
        });
        http.on("/boss/getManageTaskInfo.json", r -> {
            JSONObject s = session(store, r);
            JSONObject task = task(store, s, r.require("taskId"));
            return obj("taskInfo", obj("title", task.get("title"), "content", task.get("content"), "picUrl", task.get("picUrl"),
                    "uploadPic", task.getBooleanValue("uploadPic"), "taskRepeat", task.getBooleanValue("repeat"),
                    "repeatTime", task.get("repeatTime"), "endTime", task.get("endTime"), "deadLine", task.get("endTime"),
                    "endHour", task.get("endHour"), "endMinute", task.get("endMinute"), "actorName", task.get("actorName"),
                    "storeIdStr", task.get("storeIdStr"), "salesIdStr", task.get("salesIdStr")));
        });
        http.on("/boss/queryTaskListOfBoss.json", r -> bossTasks(store, session(store, r), r, null));
        http.on("/sales/queryTaskListOfBoss.json", r -> bossTasks(store, session(store, r), r, r.require("storeId")));
        http.on("/sales/queryTaskListOfSales.json", r -> salesTasks(store, session(store, r), r, false));
        http.on("/sales/getOvertimeTaskList.json", r -> salesTasks(store, session(store, r), r, true));
        http.on("/sales/completeTask.json", r -> {
            JSONObject s = session(store, r);
            JSONObject st = salesTask(store, s, r.require("salesTaskId"));
            if (st.getIntValue("status") == 1) {
                throw new Fail(14, "任务已完成");
            }
            JSONObject task = store.require("tasks", "id", st.get("taskId"));
            if (task.getBooleanValue("uploadPic") && (r.get("picUrl") == null || r.get("picUrl").trim().isEmpty())) {
                throw new Fail(1, "请上传照片");
            }
            st.put("status", 1);
            st.put("picUrl", r.get("picUrl"));
            st.put("completeTime", Api.now());
            return obj("salesTaskId", st.get("id"), "status", 1);
        });
        http.on("/sales/getFlashsaleForCustomer.json", r -> {
            JSONObject s = session(store, r);
            JSONObject g = GoodsEndpoints.stock(store, s, r.require("stockId"));
            return obj("flashsaleVo", obj("flashsaleStock", obj("productName", g.get("productName"), "productPicUrl", g.get("productPicUrl"),
                    "stockId", g.get("id"), "price", GoodsEndpoints.minPrice(g))));
        });
    }

    // ---- performance ----

    private static JSONObject performance(Store store, JSONObject s, Request r, boolean customers) throws Fail {
        long from = Api.timeParam(r, "startTime", -1);
        long to = Api.timeParam(r, "endTime", -1);
        if (from < 0 || to < 0) {
            throw new Fail(1, "缺少参数: startTime/endTime");
        }
        long salesId = Api.salesId(s);
        List<JSONObject> orders = Stats.paidOrders(store, salesId, 0, from, to + 1);
        double all = 0;
        double member = 0;
        int pieces = 0;
        for (JSONObject o : orders) {
            double p = o.getJSONObject("customerOrder").getDoubleValue("payment");
            all += p;
            member += o.getJSONObject("customerOrder").getLongValue("customerId") != 0 ? p : 0;
            for (Object i : o.getJSONArray("orderItemList")) {
                pieces += ((JSONObject) i).getIntValue("shoppingCount");
            }
        }
        JSONArray chart = new JSONArray();
        for (long day = Api.startOfDay(from, 0); day <= to && chart.size() < 62; day += DAY) {
            chart.add(obj("date", Api.day(day), "payment", Stats.paymentSum(store, salesId, 0, day, day + DAY),
                    "count", customers ? Stats.newCustomers(store, salesId, 0, day, day + DAY) : Stats.paidOrders(store, salesId, 0, day, day + DAY).size()));
        }
        List<JSONObject> ranked = ranking(store, s, from, to + 1, customers);
        int self = 0;
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getLongValue("salesId") == salesId) {
                self = i + 1;
            }
        }
        return obj("allPayment", Api.round(all), "memberPayment", Api.round(member), "nonmember", Api.round(all - member),
                "orderCount", orders.size(), "pricePerCount", orders.isEmpty() ? 0 : Api.round(all / orders.size()),
                "shoppingCount", pieces, "increasedCount", Stats.newCustomers(store, salesId, 0, from, to + 1),
                "paymentRate", all == 0 ? "0%" : Math.round(member * 100 / all) + "%",
                "relatedRate", orders.isEmpty() ? "0" : String.format("%.2f", pieces / (double) orders.size()),
                "selfRank", self, "salesCount", ranked.size(), "list", chart);
    }

    /** The store's clerks ordered by paid amount (or by new customers), each with salesId, payment, count. */
    private static List<JSONObject> ranking(Store store, JSONObject s, long from, long to, boolean customers) {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject shop = store.find("stores", "id", Api.storeId(s));
        for (JSONObject ss : store.where("storeSales", x -> x.getLongValue("storeId") == Api.storeId(s) && x.getIntValue("disable") == 0)) {
            JSONObject sales = store.find("sales", "id", ss.get("salesId"));
            long id = ss.getLongValue("salesId");
            rows.add(obj("salesId", id, "salesName", sales == null ? "" : sales.get("name"), "pic", sales == null ? "" : sales.get("avatar"),
                    "storename", shop == null ? "" : shop.get("name"), "payment", Stats.paymentSum(store, id, 0, from, to),
                    "count", customers ? Stats.newCustomers(store, id, 0, from, to) : Stats.paidOrders(store, id, 0, from, to).size()));
        }
        rows.sort((a, b) -> customers ? Integer.compare(b.getIntValue("count"), a.getIntValue("count"))
                : Double.compare(b.getDoubleValue("payment"), a.getDoubleValue("payment")));
        return rows;
    }

    private static JSONObject rank(Store store, JSONObject s, Request r, boolean customers) throws Fail {
        long from = Api.timeParam(r, "startTime", -1);
        long to = Api.timeParam(r, "endTime", -1);
        if (from < 0 || to < 0) {
            throw new Fail(1, "缺少参数: startTime/endTime");
        }
        List<JSONObject> ranked = ranking(store, s, from, to + 1, customers);
        int self = 0;
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getLongValue("salesId") == Api.salesId(s)) {
                self = i + 1;
            }
        }
        List<JSONObject> page = Api.page(ranked, r);
        return obj("rankList", Api.array(page), "selfRank", self, "salesCount", ranked.size(),
                "firstPayment", ranked.isEmpty() ? 0 : ranked.get(0).get("payment"), "firstCount", ranked.isEmpty() ? 0 : ranked.get(0).get("count"),
                "all", r.getInt("index", 0) + page.size() >= ranked.size());
    }

    private static JSONObject todayInfo(Store store, long salesId, long storeId) {
        long now = Api.now();
        long today = Api.startOfDay(now, 0);
        long week = Api.startOfDay(now, -6);
        long month = Api.startOfDay(now, -29);
        JSONArray payments = new JSONArray();
        JSONArray added = new JSONArray();
        for (int i = 6; i >= 0; i--) {
            long day = Api.startOfDay(now, -i);
            payments.add(obj("statDate", day, "payment", Stats.paymentSum(store, salesId, storeId, day, day + DAY)));
            added.add(obj("statDate", day, "addCustomerCount", Stats.newCustomers(store, salesId, storeId, day, day + DAY)));
        }
        int productCount = 0;
        for (JSONObject o : Stats.paidOrders(store, salesId, storeId, 0, Long.MAX_VALUE)) {
            productCount += o.getJSONArray("orderItemList").size();
        }
        return obj("todayOrderCount", Stats.paidOrders(store, salesId, storeId, today, Long.MAX_VALUE).size(),
                "todayOrderPayment", Stats.paymentSum(store, salesId, storeId, today, Long.MAX_VALUE), "todayOrderDeduct", 0,
                "weekOrderCount", Stats.paidOrders(store, salesId, storeId, week, Long.MAX_VALUE).size(),
                "weekOrderPayment", Stats.paymentSum(store, salesId, storeId, week, Long.MAX_VALUE),
                "monthOrderCount", Stats.paidOrders(store, salesId, storeId, month, Long.MAX_VALUE).size(),
                "monthOrderPayment", Stats.paymentSum(store, salesId, storeId, month, Long.MAX_VALUE),
                "totalOrderCount", Stats.paidOrders(store, salesId, storeId, 0, Long.MAX_VALUE).size(),
                "totalOrderPayment", Stats.paymentSum(store, salesId, storeId, 0, Long.MAX_VALUE), "totalOrderDeduct", 0,
                "customerCount", Stats.customers(store, salesId, storeId).size(),
                "customerCountToday", Stats.newCustomers(store, salesId, storeId, today, Long.MAX_VALUE),
                "customerCountWeek", Stats.newCustomers(store, salesId, storeId, week, Long.MAX_VALUE),
                "weekCustomerAddCount", Stats.newCustomers(store, salesId, storeId, week, Long.MAX_VALUE),
                "customerCountMonth", Stats.newCustomers(store, salesId, storeId, month, Long.MAX_VALUE),
                "productCount", productCount, "paymentMapListByDay", payments, "countAddCustomerListByDay", added);
    }

    // ---- targets ----

    private static JSONObject quota(Store store, JSONObject s, String id) throws Fail {
        JSONObject quota = store.require("quotas", "id", id.trim());
        if (quota.getLongValue("storeId") != Api.storeId(s)) {
            throw new Fail(1, "不是本店的目标");
        }
        return quota;
    }

    private static JSONObject share(JSONObject quota, long salesId) {
        for (Object o : quota.getJSONArray("items")) {
            for (Object q : ((JSONObject) o).getJSONArray("sales")) {
                if (((JSONObject) q).getLongValue("salesId") == salesId) {
                    return (JSONObject) q;
                }
            }
        }
        return null;
    }

    /** An item's progress for a clerk (salesId != 0) or for all the item's clerks, in [from, to). */
    private static double complete(Store store, JSONObject quota, JSONObject item, long salesId, long from, long to) {
        JSONObject setting = store.find("quotaSettings", "id", item.get("quotaSettingId"));
        List<Long> clerks = new ArrayList<>();
        for (Object q : item.getJSONArray("sales")) {
            long id = ((JSONObject) q).getLongValue("salesId");
            if (salesId == 0 || id == salesId) {
                clerks.add(id);
            }
        }
        double sum = 0;
        String code = setting == null ? "" : setting.getString("settingCode");
        for (long id : clerks) {
            if ("payment".equals(code)) {
                sum += Stats.paymentSum(store, id, 0, from, to);
            } else if ("orderCount".equals(code)) {
                sum += Stats.paidOrders(store, id, 0, from, to).size();
            } else if ("newCustomer".equals(code)) {
                sum += Stats.newCustomers(store, id, 0, from, to);
            } else {
                for (JSONObject x : store.where("quotaReports", x -> Api.same(x.get("quotaId"), quota.get("id")) && x.getLongValue("salesId") == id
                        && Api.same(x.get("quotaSettingId"), item.get("quotaSettingId")) && x.getLongValue("finishTime") >= from && x.getLongValue("finishTime") < to)) {
                    sum += x.getDoubleValue("finish");
                }
            }
        }
        return Api.round(sum);
    }

    /** What QuotaBean reads: the store's items (salesId 0) or one clerk's share of each. */
    static JSONObject quotaBean(Store store, JSONObject quota, long salesId) {
        long from = quota.getLongValue("beginTime");
        long to = quota.getLongValue("endTime") + DAY;
        JSONArray items = new JSONArray();
        for (Object o : quota.getJSONArray("items")) {
            JSONObject item = (JSONObject) o;
            double objective = item.getDoubleValue("objective");
            if (salesId != 0) {
                objective = 0;
                for (Object q : item.getJSONArray("sales")) {
                    if (((JSONObject) q).getLongValue("salesId") == salesId) {
                        objective = ((JSONObject) q).getDoubleValue("objective");
                    }
                }
            }
            double complete = complete(store, quota, item, salesId, from, to);
            long daysLeft = Math.max(0, (quota.getLongValue("endTime") - Api.startOfDay(Api.now(), 0)) / DAY + 1);
            items.add(obj("id", item.get("id"), "quotaId", quota.get("id"), "quotaSettingId", item.get("quotaSettingId"),
                    "quotaItemName", item.get("quotaItemName"), "objective", objective, "complete", complete, "surplus", (int) daysLeft));
        }
        return obj("id", quota.get("id"), "quotaName", quota.get("quotaName"), "beginTime", quota.get("beginTime"),
                "endTime", quota.get("endTime"), "itemVoList", items);
    }

    /** The per-clerk objectives a request sends, each clerk checked to be of the session's store. */
    private static JSONArray shares(Store store, JSONObject s, JSONArray quotaSales) throws Fail {
        JSONArray shares = new JSONArray();
        for (Object o : quotaSales) {
            JSONObject share = (JSONObject) o;
            OrderEndpoints.clerkOfStore(store, s, share.getString("salesId"));
            shares.add(obj("salesId", share.getLongValue("salesId"), "objective", share.getDoubleValue("objective")));
        }
        return shares;
    }

    private static double objective(JSONArray shares) {
        double objective = 0;
        for (Object o : shares) {
            objective += ((JSONObject) o).getDoubleValue("objective");
        }
        return objective;
    }

    private static JSONObject visitQuota(Store store, JSONObject s, Request r, String kind) throws Fail {
        JSONObject setting = store.require("quotaSettings", "settingCode", "visit");
        JSONArray shares = shares(store, s, Api.jsonArray(r, "quotaSales"));
        double objective = objective(shares);
        if (shares.isEmpty()) {
            JSONObject filter = Api.json(r, "filter");
            for (JSONObject ss : store.where("storeSales", x -> x.getLongValue("storeId") == Api.storeId(s) && x.getIntValue("disable") == 0)) {
                int n = followers(store, ss.getLongValue("salesId"), filter);
                shares.add(obj("salesId", ss.get("salesId"), "objective", n));
                objective += n;
            }
        }
        JSONArray items = new JSONArray();
        items.add(obj("id", store.newId(), "quotaSettingId", setting.get("id"), "settingCode", "visit",
                "quotaItemName", setting.get("settingName"), "objective", objective, "sales", shares));
        long begin = Api.timeParam(r, "beginTime", Api.startOfDay(Api.now(), 0));
        long end = Api.timeParam(r, "endTime", begin + 6 * DAY);
        String promotionId = r.get("promotionId") != null ? r.get("promotionId") : r.get("referId");
        JSONObject activity = promotionId == null ? null : store.find("activities", "id", promotionId.trim());
        String name = r.get("quotaName") != null ? r.get("quotaName")
                : activity != null ? activity.getString("title") + "活动通知" : "visit".equals(kind) ? "会员回访" : "活动通知";
        JSONObject quota = store.insert("quotas", "id", obj("storeId", Api.storeId(s), "quotaName", name, "beginTime", begin,
                "endTime", end, "items", items, "forVisit", true, "kind", kind, "filter", r.get("filter"), "promotionId", promotionId,
                "mode", r.get("mode"), "gmtCreate", Api.now()));
        return obj("storeQuotaId", quota.get("id"));
    }

    /** How many of the clerk's customers the filter picks. */
    private static int followers(Store store, long salesId, JSONObject filter) {
        int count = 0;
        for (JSONObject c : Stats.customers(store, salesId, 0)) {
            count += CustomerEndpoints.matches(c, filter) ? 1 : 0;
        }
        return count;
    }

    // ---- tasks ----

    static JSONObject task(Store store, JSONObject s, String id) throws Fail {
        JSONObject task = store.require("tasks", "id", id.trim());
        if (task.getLongValue("supplierId") != Api.supplierId(s)) {
            throw new Fail(1, "不是本商家的任务");
        }
        return task;
    }

    /** A task as the clerk of the session has it (a salesTasks row), the clerk's own only. */
    static JSONObject salesTask(Store store, JSONObject s, String id) throws Fail {
        JSONObject st = store.require("salesTasks", "id", id.trim());
        if (st.getLongValue("salesId") != Api.salesId(s)) {
            throw new Fail(1, "不是你的任务");
        }
        return st;
    }

    /** The active clerks of a store whose name holds the words (all when none). */
    private static List<JSONObject> storeClerks(Store store, long storeId, String words) {
        List<JSONObject> clerks = new ArrayList<>();
        for (JSONObject ss : store.where("storeSales", x -> x.getLongValue("storeId") == storeId && x.getIntValue("disable") == 0)) {
            JSONObject sales = store.find("sales", "id", ss.get("salesId"));
            if (sales != null && (words == null || words.trim().isEmpty() || Api.contains(sales.get("name"), words.trim()))) {
                clerks.add(sales);
            }
        }
        return clerks;
    }

    /** 1 in progress, 2 completed by everyone, 3 overdue with some clerk not done. */
    private static int taskStatus(Store store, JSONObject task) {
        boolean allDone = true;
        for (JSONObject st : store.where("salesTasks", x -> Api.same(x.get("taskId"), task.get("id")))) {
            allDone &= st.getIntValue("status") == 1;
        }
        return allDone ? 2 : task.getLongValue("endTime") < Api.now() ? 3 : 1;
    }

    private static JSONObject bossTasks(Store store, JSONObject s, Request r, String storeId) throws Fail {
        int status = r.getInt("status", 0);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject t : store.where("tasks", t -> t.getLongValue("supplierId") == Api.supplierId(s))) {
            if (storeId != null && !store.where("salesTasks", x -> Api.same(x.get("taskId"), t.get("id"))
                    && store.find("storeSales", "salesId", x.get("salesId")) != null
                    && Api.same(store.find("storeSales", "salesId", x.get("salesId")).get("storeId"), storeId.trim())).isEmpty()
                    || storeId == null) {
                if (status == 0 || taskStatus(store, t) == status) {
                    all.add(t);
                }
            }
        }
        List<JSONObject> page = Api.page(all, r);
        JSONArray list = new JSONArray();
        for (JSONObject t : page) {
            list.add(obj("taskId", t.get("id"), "taskCode", t.get("taskCode"), "title", t.get("title"), "content", t.get("content"),
                    "deadline", t.get("endTime"), "status", taskStatus(store, t)));
        }
        return obj("taskVoList", list, "all", r.getInt("index", 0) + page.size() >= all.size(), "count", all.size());
    }

    private static JSONObject salesTasks(Store store, JSONObject s, Request r, boolean overtime) {
        List<JSONObject> all = new ArrayList<>();
        int overtimeCount = 0;
        for (JSONObject st : store.where("salesTasks", x -> x.getLongValue("salesId") == Api.salesId(s))) {
            JSONObject t = store.find("tasks", "id", st.get("taskId"));
            boolean late = t != null && st.getIntValue("status") == 0 && t.getLongValue("endTime") < Api.now();
            overtimeCount += late ? 1 : 0;
            if (t != null && (overtime ? late : !late)) {
                all.add(st);
            }
        }
        List<JSONObject> page = Api.page(all, r);
        JSONArray list = new JSONArray();
        for (JSONObject st : page) {
            JSONObject t = store.find("tasks", "id", st.get("taskId"));
            list.add(obj("salesTaskId", st.get("id"), "taskId", t.get("id"), "taskCode", t.get("taskCode"), "title", t.get("title"),
                    "content", t.get("content"), "deadline", t.get("endTime"), "status", st.getIntValue("status"),
                    "salesTaskNew", st.getBooleanValue("isNew")));
            st.put("isNew", false);
        }
        return obj("taskVoList", list, "countOvertimeTask", overtimeCount, "all", r.getInt("index", 0) + page.size() >= all.size());
    }
}
