/*
 * Stand-in for the backend's content endpoints and in-app web pages: shared designs (ShowDesginAction), the
 * store's marketing activities and discount applications (GET_STORE_ACTIVITY and the marketing-discount ones of
 * OrderHttpAction), and plain HTML pages the app opens in its web views (order, clerk and boss task, merchant
 * registration, data and index centre, feedback, Yeepay stand-in pages). The pages use the app's JavaScript bridge
 * (WebViewJavascriptBridge.callHandler; the feedback page the prompt() calls its activity reads).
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
        // the clerk's task (TaskWebViewFragment): its submitTaskUrl asks for a photo proof when the task wants one and
        // hands back the path of this page, which the app puts behind its own host and opens once the task is done
        http.html("/sales/guideTaskDetail.htm", r -> {
            JSONObject s = session(store, r);
            JSONObject st = PerformanceEndpoints.salesTask(store, s, r.require("salesTaskId"));
            JSONObject t = store.require("tasks", "id", st.get("taskId"));
            boolean done = st.getIntValue("status") == 1;
            return page(t.getString("title"), "<p>" + t.getString("content") + "</p><p>截止：" + Api.time(t.getLongValue("endTime"))
                    + "</p><p>" + (done ? "已完成" : "未完成") + "</p>" + (done ? button("做其他任务", "doOtherTaskUrl", obj())
                    : button(t.getBooleanValue("uploadPic") ? "拍照提交" : "提交任务", "submitTaskUrl", obj("taskId", t.getString("id"),
                    "salesTaskId", st.getString("id"), "uploadPic", t.getBooleanValue("uploadPic"),
                    "callbackUrl", "/sales/guideTaskDetail.htm?salesTaskId=" + st.get("id") + "&token=" + r.get("token")))));
        });
        // the boss's (or a store manager's, loginRole=5 with storeId) task: who has done it, and its edit form
        http.html("/sales/taskDetail.htm", r -> {
            JSONObject s = session(store, r);
            JSONObject t = PerformanceEndpoints.task(store, s, r.require("taskId"));
            String storeId = r.get("storeId");
            StringBuilder clerks = new StringBuilder("<h4>执行情况</h4>");
            for (JSONObject st : store.where("salesTasks", x -> Api.same(x.get("taskId"), t.get("id")))) {
                JSONObject ss = store.find("storeSales", "salesId", st.get("salesId"));
                JSONObject sales = store.find("sales", "id", st.get("salesId"));
                if (sales != null && (storeId == null || ss != null && Api.same(ss.get("storeId"), storeId.trim()))) {
                    clerks.append("<p>").append(sales.getString("name")).append("：")
                            .append(st.getIntValue("status") == 1 ? "已完成" : "未完成").append("</p>");
                }
            }
            return page(t.getString("title"), "<p>" + t.getString("content") + "</p><p>截止：" + Api.time(t.getLongValue("endTime"))
                    + "</p>" + clerks + button("编辑任务", "editTaskUrl", obj("taskId", t.getString("id"))));
        });
        // the boss's index centre (mall5/appshare.html#/data): the page's script opens the route of its address
        // (appshare/<route>.htm with the route's query, which carries the token)
        http.html("/mall5/appshare.html", r -> page("加载中", "", "var h=location.hash.replace(/^#\\/?/,''),i=h.indexOf('?');"
                + "location.replace('appshare/'+(i<0?h:h.substring(0,i))+'.htm'+(i<0?location.search:h.substring(i)));"));
        http.html("/mall5/appshare/data.htm", r -> {
            JSONObject s = session(store, r);
            String quotaId = r.get("quotaId");
            StringBuilder body = new StringBuilder();
            for (JSONObject q : store.where("quotas", q -> !q.getBooleanValue("forVisit") && (quotaId == null || Api.same(q.get("id"), quotaId.trim())))) {
                JSONObject shop = store.find("stores", "id", q.get("storeId"));
                if (shop == null || shop.getLongValue("supplierId") != Api.supplierId(s)) {
                    continue;
                }
                JSONObject bean = PerformanceEndpoints.quotaBean(store, q, 0);
                body.append("<h4>").append(shop.getString("name")).append(" ").append(q.getString("quotaName")).append("</h4><p>")
                        .append(Api.day(q.getLongValue("beginTime"))).append(" 至 ").append(Api.day(q.getLongValue("endTime"))).append("</p>");
                for (Object o : bean.getJSONArray("itemVoList")) {
                    JSONObject item = (JSONObject) o;
                    body.append("<p>").append(item.getString("quotaItemName")).append("：").append(item.get("complete"))
                            .append(" / ").append(item.get("objective")).append("</p>");
                }
            }
            return page("指标中心", (body.length() == 0 ? "<p>暂无指标</p>" : body.toString()) + button("刷新", "dataRefresh", obj()));
        });
        // settings → feedback (WebViewForFeedbackActivity, which reads the page's prompt() calls): pictures are added
        // through the app's takePic (it uploads them and calls page.showPic with each key), the feedback is saved and
        // the page closes through returnSales
        http.html("/sales/salesFeedback.htm", r -> {
            session(store, r);
            return page("意见反馈", "<p><textarea id=\"content\" placeholder=\"请写下您的意见或建议\"></textarea></p><p id=\"pics\"></p>"
                    + "<p><button onclick='hybrid(\"takePic\")'>添加图片</button></p><p><button onclick='submit()'>提交</button></p>",
                    FORM_SCRIPT + "var pics=[];var page={showPic:function(key){pics.push(key);"
                    + "document.getElementById('pics').textContent='已添加'+pics.length+'张图片';}};"
                    + "function hybrid(name){prompt(JSON.stringify({name:name,param:'{}'}));}"
                    + "function submit(){post('/sales/saveSalesFeedback.json','token=" + r.get("token")
                    + "&content='+encodeURIComponent(val('content'))+'&pics='+encodeURIComponent(JSON.stringify(pics)),function(){hybrid('returnSales');});}");
        });
        http.on("/sales/saveSalesFeedback.json", r -> {
            JSONObject s = session(store, r);
            List<String> pics = Api.ids(r.get("pics"));
            for (String key : pics) {
                store.require("uploads", "key", key);
            }
            JSONObject feedback = store.insert("feedbacks", "id", obj("salesId", Api.salesId(s), "content", r.require("content").trim(),
                    "pics", Api.array(pics), "gmtCreate", Api.now()));
            return obj("id", feedback.get("id"));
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
        // Unlike the external Yeepay page it replaces, this page never reaches a payment service.
        // Whatever is typed as the card number goes back unchecked as bindId. Every other action
        // completes at once with the requestNo it came with.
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
        // a merchant's registration (the sign-in screen's 注册, or a merchant's invitation): the SMS code, then the new
        // merchant and its boss account; its 去登录 hands back to the sign-in through appLogin
        http.html("/mall5/supplier.html", r -> page("商家注册", field("companyName", "商家名称") + field("name", "联系人") + field("phone", "手机号")
                + "<p><button onclick='post(\"/user/getVerifyCode.json\",fields(\"phone\"),function(){say(\"验证码已发送\");})'>获取验证码</button></p>"
                + field("verifyCode", "验证码") + field("password", "登录密码")
                + "<input id=\"inviteCode\" type=\"hidden\" value=\"" + r.get("inviteCode", "") + "\">"
                + "<input id=\"type\" type=\"hidden\" value=\"" + r.get("type", "") + "\">"
                + "<p><button onclick='post(\"/mall5/registerSupplier.json\",fields(\"companyName\",\"name\",\"phone\",\"verifyCode\",\"password\","
                + "\"inviteCode\",\"type\"),function(){document.getElementById(\"done\").style.display=\"block\";})'>注册</button></p>"
                + "<div id=\"done\" style=\"display:none\"><p>注册成功</p>" + button("去登录", "appLogin", obj()) + "</div>", FORM_SCRIPT));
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

    /** A design with its praises (the latest first, with the customer who gave each) and comments counted. */
    private static JSONObject designVo(Store store, JSONObject d) {
        List<JSONObject> praises = store.where("designPraises", p -> Api.same(p.get("sharePhotoId"), d.get("id")));
        JSONArray recent = new JSONArray();
        for (int i = praises.size() - 1; i >= 0; i--) {
            JSONObject customer = store.find("customers", "id", praises.get(i).get("commentCustomerId"));
            recent.add(obj("sharePhotoComment", Api.copy(praises.get(i)),
                    "customer", customer == null ? null : Api.copy(customer.getJSONObject("customerVo"))));
        }
        return obj("sharePhoto", sharePhoto(d), "sales", Api.copy(store.find("sales", "id", d.get("salesId"))),
                "allPraiseCount", praises.size(), "recentPraiseList", recent,
                "allCommentCount", store.where("designComments", c -> Api.same(c.get("sharePhotoId"), d.get("id"))).size());
    }

    /** What a page's form does: reads its fields, posts them to the stand-in, shows the error answer or goes on. */
    private static final String FORM_SCRIPT = "function val(id){return document.getElementById(id).value;}"
            + "function fields(){return Array.prototype.map.call(arguments,function(n){return n+'='+encodeURIComponent(val(n));}).join('&');}"
            + "function say(text){document.getElementById('msg').textContent=text;}"
            + "function post(path,form,done){var x=new XMLHttpRequest();x.open('POST',path);"
            + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
            + "x.onload=function(){var a=JSON.parse(x.responseText);if(a.status==='0'){done(a.result);}else{say(a.errmsg);}};x.send(form);}";

    static String page(String title, String body) {
        return page(title, body, "");
    }

    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "<p id=\"msg\"></p>"
                + "<script>function bridge(name,data){if(window.WebViewJavascriptBridge){"
                + "WebViewJavascriptBridge.callHandler(name,data,function(){});}}" + script + "</script></body></html>";
    }

    private static String field(String id, String hint) {
        return "<p><input id=\"" + id + "\" placeholder=\"" + hint + "\"" + ("password".equals(id) ? " type=\"password\"" : "") + "></p>";
    }

    private static String button(String text, String handler, JSONObject data) {
        return "<p><button onclick='bridge(\"" + handler + "\"," + data.toJSONString().replace("'", "&#39;") + ")'>" + text + "</button></p>";
    }
}
