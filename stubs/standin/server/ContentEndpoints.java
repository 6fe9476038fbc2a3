/*
 * Stand-in for the backend's content endpoints and in-app web pages: shared designs (ShowDesginAction), the
 * store's marketing activities and discount applications (GET_STORE_ACTIVITY and the marketing-discount ones of
 * OrderHttpAction), and plain HTML pages the app opens in its web views (order, task, registration, data centre,
 * Yeepay stand-in pages). The pages use the app's JavaScript bridge (WebViewJavascriptBridge.callHandler).
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import standin.server.BackendServer.Fail;
import standin.server.BackendServer.Request;

import static standin.server.Api.obj;
import static standin.server.Api.session;

final class ContentEndpoints {

    private ContentEndpoints() {
    }

    static void register(final StandInServers servers) {
        final Store store = servers.store;
        BackendServer http = servers.http;

        // ---- shared designs ----
        http.on("/getMyselfSharePhotoList.json", r -> {
            JSONObject s = session(store, r);
            String salesId = r.get("salesId") == null ? String.valueOf(Api.salesId(s)) : r.get("salesId").trim();
            List<JSONObject> all = store.where("designs", d -> Api.same(d.get("salesId"), salesId));
            java.util.Collections.reverse(all);
            List<JSONObject> page = Api.page(all, r);
            JSONArray list = new JSONArray();
            for (JSONObject d : page) {
                list.add(designVo(store, d));
            }
            return obj("sharePhotoVoList", list, "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/getCustomerPraiseSharePhotoList.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> all = store.where("designs", d -> d.getLongValue("salesId") == Api.salesId(s) && d.getIntValue("praiseCount") > 0);
            return obj("sharePhotoVoList", Api.array(Api.page(all, r)), "count", all.size(), "all", true);
        });
        http.on("/insertSharePhoto.json", r -> {
            JSONObject s = session(store, r);
            JSONArray pics = Api.jsonArray(r, "picArray");
            if (pics.isEmpty()) {
                throw new Fail(1, "请至少上传一张图片");
            }
            JSONArray products = Api.jsonArray(r, "productArray");
            for (Object p : products) {
                Object stockId = p instanceof JSONObject ? ((JSONObject) p).get("stockId") : p;
                GoodsEndpoints.stock(store, s, String.valueOf(stockId));
            }
            JSONObject first = pics.get(0) instanceof JSONObject ? pics.getJSONObject(0) : obj("url", pics.getString(0));
            JSONObject d = store.insert("designs", "id", obj("salesId", Api.salesId(s), "accountId", Api.salesId(s),
                    "content", r.require("content"), "picArray", pics.toJSONString(), "productArray", products.toJSONString(),
                    "totalPrice", Api.money(r.get("totalPrice")), "photoUrl", first.toJSONString(),
                    "shareLimitDelivery", r.getInt("shareLimitDelivery", 0), "gmtCreate", Api.now(), "gmtUpdate", Api.now(),
                    "praiseCount", 0));
            return obj("sharePhoto", sharePhoto(d));
        });
        http.on("/deleteSharePhoto.json", r -> {
            JSONObject s = session(store, r);
            JSONObject d = design(store, s, r.require("sharePhotoId"));
            if (d.getLongValue("salesId") != Api.salesId(s)) {
                throw new Fail(1, "只能删除自己的晒图");
            }
            store.table("designs").remove(d);
            return obj("sharePhotoId", d.get("id"));
        });
        http.on("/getSharePhotoInfo.json", r -> {
            JSONObject s = session(store, r);
            JSONObject d = design(store, s, r.require("sharePhotoId"));
            JSONArray stocks = new JSONArray();
            for (Object p : JSON.parseArray(d.getString("productArray"))) {
                Object stockId = p instanceof JSONObject ? ((JSONObject) p).get("stockId") : p;
                JSONObject g = store.find("stocks", "id", stockId);
                if (g != null) {
                    stocks.add(GoodsEndpoints.pack(store, g));
                }
            }
            return obj("sharePhotoVo", designVo(store, d), "nowTime", Api.now(), "stockVoList", stocks);
        });
        http.on("/getHotTagsForSharePhote.json", r -> {
            JSONObject s = session(store, r);
            java.util.Set<String> tags = new java.util.LinkedHashSet<>();
            for (JSONObject c : store.table("categories")) {
                tags.add(c.getString("name"));
            }
            for (JSONObject b : store.table("brands")) {
                tags.add(b.getString("brandName"));
            }
            return obj("hotTags", Api.array(tags));
        });

        // ---- store activities and discount applications ----
        http.on("/sales/getStoreActivity.json", r -> {
            JSONObject s = session(store, r);
            String storeId = r.get("storeId") == null ? String.valueOf(Api.storeId(s)) : r.get("storeId").trim();
            JSONArray list = new JSONArray();
            for (JSONObject a : store.where("activities", a -> Api.same(a.get("storeId"), storeId) && a.getLongValue("endTime") >= Api.now())) {
                JSONObject vo = Api.copy(a);
                vo.put("url", servers.baseUrl() + "/h5/activity.html?id=" + a.get("id") + "&salesId=" + Api.salesId(s));
                list.add(vo);
            }
            return obj("list", list);
        });
        http.on("/sales/createMarketingDiscount.json", r -> {
            JSONObject s = session(store, r);
            JSONObject vo = Api.json(r, "marketingDiscountVoStr");
            JSONObject md = vo.getJSONObject("marketingDiscount");
            if (md == null || md.getString("discountName") == null || md.getString("discountName").trim().isEmpty()) {
                throw new Fail(1, "请填写活动名称");
            }
            JSONObject shop = store.require("stores", "id", Api.storeId(s));
            md.put("storeId", String.valueOf(Api.storeId(s)));
            md.put("storeName", shop.get("name"));
            md.put("suplieprId", Api.supplierId(s));
            md.put("discountRecordType", 0);
            md.put("isRidingRelease", 0);
            md.put("discountNnewdate", Api.now());
            JSONObject row = store.insert("marketingDiscounts", "id", obj("marketingDiscount", md,
                    "discountVehicleTypeList", vo.getJSONArray("discountVehicleTypeList") == null ? new JSONArray() : vo.getJSONArray("discountVehicleTypeList"),
                    "stockList", new JSONArray()));
            md.put("id", row.get("id"));
            return obj("discountId", row.get("id"));
        });
        http.on("/sales/MarketingDiscountList.json", r -> {
            JSONObject s = session(store, r);
            String riding = r.get("isRidingRelease");
            String type = r.get("discountType");
            long from = Api.timeParam(r, "discountStartTime", 0);
            long to = Api.timeParam(r, "discountEndTime", 0);
            List<JSONObject> all = store.where("marketingDiscounts", x -> {
                JSONObject md = x.getJSONObject("marketingDiscount");
                boolean released = md.getIntValue("isRidingRelease") == 1;
                return (released ? md.getLongValue("suplieprId") == Api.supplierId(s) : Api.same(md.get("storeId"), Api.storeId(s)))
                        && (riding == null || riding.isEmpty() || Api.same(md.getIntValue("isRidingRelease"), riding.trim()))
                        && (type == null || type.isEmpty() || Api.same(md.getIntValue("discountType"), type.trim()))
                        && (from <= 0 || md.getLongValue("discountEndTime") >= from) && (to <= 0 || md.getLongValue("discountStartTime") <= to);
            });
            return obj("marketingDiscountVoList", Api.array(Api.page(all, r)), "count", all.size());
        });
        http.on("/sales/updateMarketingDiscount.json", r -> {
            JSONObject s = session(store, r);
            JSONObject row = store.require("marketingDiscounts", "id", r.require("discountId").trim());
            JSONObject md = row.getJSONObject("marketingDiscount");
            if (!Api.same(md.get("storeId"), Api.storeId(s))) {
                throw new Fail(1, "不是本店的活动");
            }
            md.put("discountRecordType", r.getInt("discountRecordType", 1));
            return obj("discountId", row.get("id"), "discountRecordType", md.get("discountRecordType"));
        });
        http.on("/sales/updateMarketingDiscountBydiscountVehicleSuplieprId.json", r -> {
            JSONObject s = session(store, r);
            JSONObject row = store.require("marketingDiscounts", "id", r.require("discountId").trim());
            JSONObject md = row.getJSONObject("marketingDiscount");
            if (md.getLongValue("suplieprId") != Api.supplierId(s)) {
                throw new Fail(1, "不是本商家的活动");
            }
            String storeId = String.valueOf(Api.storeId(s));
            List<String> attend = Api.ids(md.getString("attendActivityStoreId"));
            attend.remove(storeId);
            if ("1".equals(r.require("isParticipateActivities").trim())) {
                attend.add(storeId);
            }
            md.put("attendActivityStoreId", String.join(",", attend));
            return obj("discountId", row.get("id"), "attend", attend.contains(storeId));
        });

        // ---- in-app web pages ----
        http.html("/h5/order.html", r -> {
            JSONObject order = store.require("orders", "id", r.require("orderId").trim());
            JSONObject c = order.getJSONObject("customerOrder");
            return page("订单 " + c.getString("code"), "<p>金额：￥" + String.format("%.2f", c.getDoubleValue("payment")) + "</p>"
                    + "<p>状态：" + c.getIntValue("status") + "</p>"
                    + button("查看订单详情", "gotoOrderDetail", obj("orderId", c.getString("id"))));
        });
        http.html("/h5/activity.html", r -> {
            JSONObject a = store.require("activities", "id", r.require("id").trim());
            return page(a.getString("title"), "<p>" + a.getString("descs") + "</p>"
                    + button("分享活动", "hrefToShareActivity", obj("id", a.getString("id")))
                    + button("联系会员", "hrefToConnectCutomer", obj()));
        });
        http.html("/h5/task.html", r -> {
            JSONObject st = store.require("salesTasks", "id", r.require("salesTaskId").trim());
            JSONObject t = store.require("tasks", "id", st.get("taskId"));
            return page(t.getString("title"), "<p>" + t.getString("content") + "</p><p>" + (st.getIntValue("status") == 1 ? "已完成" : "未完成") + "</p>"
                    + button("提交任务", "submitTaskUrl", obj("taskId", t.getString("id"), "salesTaskId", st.getString("id"),
                    "callbackUrl", servers.baseUrl() + "/h5/task.html?salesTaskId=" + st.get("id"))));
        });
        http.html("/sales/dataOverview.htm", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> paid = store.where("orders", o -> OrderEndpoints.co(o).getLongValue("supplierId") == Api.supplierId(s)
                    && Stats.isPaid(OrderEndpoints.co(o)));
            double sum = 0;
            for (JSONObject o : paid) {
                sum += OrderEndpoints.co(o).getDoubleValue("payment");
            }
            StringBuilder recent = new StringBuilder("<h4>最近成交</h4>");
            for (int i = paid.size() - 1; i >= 0 && i >= paid.size() - 5; i--) {
                JSONObject c = OrderEndpoints.co(paid.get(i));
                recent.append("<p>").append(c.getString("code")).append(" ￥").append(String.format("%.2f", c.getDoubleValue("payment")))
                        .append("</p>").append(button("查看订单详情", "gotoOrderDetail", obj("orderId", c.getString("id"))));
            }
            return page("数据中心", "<p>累计成交：￥" + String.format("%.2f", sum) + "（" + paid.size() + "单）</p>"
                    + "<p>会员数：" + store.where("customers", c -> c.getLongValue("supplierId") == Api.supplierId(s)).size() + "</p>"
                    + recent + button("刷新", "dataRefresh", obj()));
        });
        http.html("/h5/yeepay.html", r -> {
            String action = r.require("action");
            String requestNo = r.get("requestNo") == null ? "" : r.get("requestNo");
            String type = "withdraw".equals(action) ? "withdrawQuery" : action;
            String done = servers.baseUrl() + "/sales/yeepayH5Completion.html";
            // binding a card: the completion carries the bound card's id, which the app hands to yeepayBindCardCallBack
            return page("易宝支付（替身页面）", "<p>此页面代替易宝的外部页面，不发生任何资金往来。</p>" + ("bindCard".equals(action)
                    ? "<form action=\"" + done + "\"><input type=\"hidden\" name=\"type\" value=\"bindCard\"><input type=\"hidden\" "
                    + "name=\"requestNo\" value=\"" + requestNo + "\"><p>银行卡号 <input name=\"bindId\"></p><button>完成</button></form>"
                    : "<p><a href=\"" + done + "?type=" + type + "&requestNo=" + requestNo + "\">完成</a></p>"));
        });
        http.html("/sales/yeepayH5Completion.html", r -> page("完成", "<p>" + r.require("type") + "</p>"));
        http.html("/mall5/supplier.html", r -> page("商家注册", "<p>请在 App 内完成注册。</p>" + button("返回登录", "appLogin", obj())));
    }

    private static JSONObject design(Store store, JSONObject s, String id) throws Fail {
        JSONObject d = store.require("designs", "id", id.trim());
        JSONObject ss = store.find("storeSales", "salesId", d.get("salesId"));
        if (ss == null || ss.getLongValue("supplierId") != Api.supplierId(s)) {
            throw new Fail(1, "不存在: sharePhotoId=" + id);
        }
        return d;
    }

    private static JSONObject sharePhoto(JSONObject d) {
        JSONObject photo = Api.copy(d);
        photo.put("picArrayList", JSON.parseArray(d.getString("picArray")));
        JSONArray products = new JSONArray();
        for (Object p : JSON.parseArray(d.getString("productArray"))) {
            products.add(p instanceof JSONObject ? p : obj("stockId", p));
        }
        photo.put("productArrayList", products);
        return photo;
    }

    private static JSONObject designVo(Store store, JSONObject d) {
        return obj("sharePhoto", sharePhoto(d), "sales", Api.copy(store.find("sales", "id", d.get("salesId"))),
                "allPraiseCount", d.getIntValue("praiseCount"), "allCommentCount", 0, "recentPraiseList", new JSONArray());
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body
                + "<script>function bridge(name,data){if(window.WebViewJavascriptBridge){"
                + "WebViewJavascriptBridge.callHandler(name,data,function(){});}}</script></body></html>";
    }

    private static String button(String text, String handler, JSONObject data) {
        return "<p><button onclick='bridge(\"" + handler + "\"," + data.toJSONString().replace("'", "&#39;") + ")'>" + text + "</button></p>";
    }
}
