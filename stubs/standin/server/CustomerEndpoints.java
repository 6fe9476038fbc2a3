/*
 * Stand-in for the backend's customer, label, chat and colleague endpoints (CustomerHttpAction, LabelHttpAction,
 * MessageHttpAction, MateHttpAction, BossHttpAction and the customer ones of UserHttpAction): customer lists,
 * search and filters, labels set on customers, messages to customers (kept in their conversation), to colleagues
 * and to store groups (also pushed through the IM stand-in to the connected clerks), mass messages, colleagues and
 * the group notice.
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.server.BackendServer.Fail;
import standin.server.BackendServer.Request;

import static standin.server.Api.obj;
import static standin.server.Api.session;

final class CustomerEndpoints {

    private CustomerEndpoints() {
    }

    static void register(final StandInServers servers) {
        final Store store = servers.store;
        BackendServer http = servers.http;

        // ---- customer lists ----
        http.on("/sales/getCustomerListByFilterSales.json", r -> {
            JSONObject s = session(store, r);
            JSONObject filter = Api.json(r, "filter");
            boolean allStore = "1".equals(filter.getString("allStore"));
            return list(r, store.where("customers", c -> (allStore ? inStore(c, s) : mine(c, s)) && matches(c, filter)), null);
        });
        http.on("/sales/getCustomerListByFilterAllStore.json", r -> {
            JSONObject s = session(store, r);
            JSONObject filter = Api.json(r, "filter");
            return list(r, store.where("customers", c -> inStore(c, s) && matches(c, filter)), null);
        });
        http.on("/sales/getCustomerListByFilterSupplier.json", r -> {
            JSONObject s = session(store, r);
            JSONObject filter = Api.json(r, "filter");
            return list(r, store.where("customers", c -> c.getLongValue("supplierId") == Api.supplierId(s) && matches(c, filter)), null);
        });
        http.on("/sales/getCustomerListByFilterSalesAndTagName.json", r -> {
            JSONObject s = session(store, r);
            JSONObject filter = Api.json(r, "filter");
            String tag = r.require("tagName");
            boolean allStore = "1".equals(filter.getString("allStore"));
            return list(r, store.where("customers", c -> (allStore ? inStore(c, s) : mine(c, s)) && matches(c, filter)), tag);
        });
        http.on("/sales/getCustomerListBySales.json", r -> {
            JSONObject s = session(store, r);
            JSONObject filter = Api.json(r, "filter");
            String status = r.require("status").trim();
            if (!status.equals("0") && !status.equals("1")) {
                throw new Fail(1, "参数错误: status");
            }
            long salesId = Api.salesId(s);
            return list(r, store.where("customers", c -> matches(c, filter) && (status.equals("1")
                    ? c.getLongValue("salesId") == salesId
                    : c.getLongValue("salesId") != salesId && c.getJSONArray("historySalesIds") != null
                    && Api.has(c.getJSONArray("historySalesIds"), salesId))), null);
        });
        http.on("/sales/getCustomerDetail.json", r -> {
            JSONObject s = session(store, r);
            JSONArray found = new JSONArray();
            for (String id : Api.ids(r.require("customerIds"))) {
                JSONObject c = store.require("customers", "id", id);
                if (c.getLongValue("supplierId") == Api.supplierId(s)) {
                    found.add(customerBean(c, null));
                }
            }
            return obj("customerInfoList", found);
        });
        http.on("/sales/getCustomerExtProperty.json", r -> {
            JSONObject s = session(store, r);
            JSONObject c = myCustomer(store, s, r.require("customerId"));
            JSONObject values = c.getJSONObject("extra") == null ? new JSONObject() : c.getJSONObject("extra");
            JSONArray list = new JSONArray();
            for (JSONObject p : store.where("customerProperties", p -> p.getLongValue("supplierId") == Api.supplierId(s))) {
                JSONObject vo = Api.copy(p);
                vo.put("propertyValueSet", values.getString(p.getString("propertyName")));
                list.add(vo);
            }
            return list;
        });
        http.on("/sales/updateExtPropertyValue.json", r -> {
            JSONObject s = session(store, r);
            JSONObject c = myCustomer(store, s, r.require("customerId"));
            JSONObject data = Api.json(r, "customerData");
            JSONObject extra = c.getJSONObject("extra") == null ? new JSONObject() : c.getJSONObject("extra");
            for (JSONObject p : store.where("customerProperties", p -> p.getLongValue("supplierId") == Api.supplierId(s))) {
                String name = p.getString("propertyName");
                if (data.containsKey(name)) {
                    if (p.getIntValue("salesEditable") == 0) {
                        throw new Fail(1, name + " 不可修改");
                    }
                    extra.put(name, data.getString(name));
                }
            }
            c.put("extra", extra);
            return obj("customerId", c.get("id"));
        });
        http.on("/sales/getCustomerProperyList.json", r -> {
            JSONObject s = session(store, r);
            return obj("configCustomerProperties", Api.array(store.where("customerProperties", p -> p.getLongValue("supplierId") == Api.supplierId(s))));
        });
        http.on("/sales/getCardForCustomer.json", r -> {
            JSONObject s = session(store, r);
            JSONObject data = Api.json(r, "customerData");
            for (JSONObject p : store.where("customerProperties", p -> p.getLongValue("supplierId") == Api.supplierId(s))) {
                String v = data.getString(p.getString("propertyName"));
                if (p.getIntValue("required") == 1 && (v == null || v.trim().isEmpty())) {
                    throw new Fail(1, "请填写" + p.getString("propertyName"));
                }
            }
            String phone = data.getString("手机号");
            if (phone == null || !phone.trim().matches("1\\d{10}")) {
                throw new Fail(1, "请填写正确的手机号");
            }
            JSONObject c = Api.customerByPhone(store, s, phone.trim());
            if (c == null) {
                long id = store.newId();
                c = store.insert("customers", null, obj("id", id, "salesId", Api.salesId(s), "storeId", Api.storeId(s),
                        "supplierId", Api.supplierId(s), "bindTime", Api.now(), "historySalesIds", new JSONArray(), "tags", new JSONArray(),
                        "levelName", "普通会员", "point", 0, "unit", "", "balance", 0.0, "lastActiveTime", Api.now(), "subscribe", 0,
                        "customerVo", obj("id", id, "name", data.getString("姓名"), "realName", data.getString("姓名"), "nameComment", "",
                                "phone", phone.trim(), "avatar", "", "gender", "", "relBind", true, "relateId", 0, "fennonixCustomerId", id)));
            } else if (c.getBooleanValue("hasCard")) {
                throw new Fail(19, "该顾客已开卡");
            }
            c.put("hasCard", true);
            c.put("cardCode", "VC" + c.get("id"));
            c.put("extra", data);
            return obj("customerId", c.get("id"), "cardCode", c.get("cardCode"));
        });
        http.on("/sales/getCustomerFilterParamV5.json", r -> filterParam(store, session(store, r)));
        http.on("/sales/getSimpleCustomerFilterParam.json", r -> filterParam(store, session(store, r)));

        // ---- labels ----
        http.on("/getCustomerTagCount.json", r -> {
            JSONObject s = session(store, r);
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (JSONObject tag : store.where("salesTags", t -> t.getLongValue("salesId") == Api.salesId(s))) {
                counts.put(tag.getString("name"), 0);
            }
            for (JSONObject c : store.where("customers", c -> mine(c, s))) {
                for (String tag : tags(c)) {
                    counts.put(tag, counts.containsKey(tag) ? counts.get(tag) + 1 : 1);
                }
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, Integer> e : counts.entrySet()) {
                list.add(obj("name", e.getKey(), "count", e.getValue()));
            }
            return obj("tagCount", list);
        });
        http.on("/getSalesTags.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> own = store.where("salesTags", t -> t.getLongValue("salesId") == Api.salesId(s));
            List<JSONObject> page = Api.page(own, r);
            JSONArray tags = new JSONArray();
            for (JSONObject t : page) {
                tags.add(obj("id", t.get("id"), "name", t.get("name"), "salesId", t.get("salesId"), "able", true));
            }
            return obj("tagSortVoList", Api.array(store.table("tagSorts")), "tags", tags,
                    "all", r.getInt("index", 0) + page.size() >= own.size());
        });
        http.on("/getTagsByStoreSales.json", r -> {
            JSONObject s = session(store, r);
            Set<String> names = new LinkedHashSet<>();
            for (JSONObject t : store.where("salesTags", t -> t.getLongValue("storeId") == Api.storeId(s))) {
                names.add(t.getString("name"));
            }
            for (JSONObject c : store.where("customers", c -> inStore(c, s))) {
                names.addAll(tags(c));
            }
            return obj("tags", Api.array(names));
        });
        http.on("/addSalesTag.json", r -> {
            JSONObject s = session(store, r);
            String name = r.require("name").trim();
            if (!store.where("salesTags", t -> t.getLongValue("salesId") == Api.salesId(s) && name.equals(t.getString("name"))).isEmpty()) {
                throw new Fail(6, "标签已存在");
            }
            JSONObject tag = store.insert("salesTags", "id", obj("name", name, "salesId", Api.salesId(s), "storeId", Api.storeId(s)));
            return obj("tag", obj("id", tag.get("id"), "name", name, "salesId", tag.get("salesId"), "able", true));
        });
        http.on("/removeSalesTag.json", r -> {
            JSONObject s = session(store, r);
            JSONObject tag = store.require("salesTags", "id", r.require("tagId"));
            if (tag.getLongValue("salesId") != Api.salesId(s)) {
                throw new Fail(1, "不能删除别人的标签");
            }
            store.table("salesTags").remove(tag);
            return obj("tagId", tag.get("id"));
        });
        http.on("/addTagOfCustomer.json", r -> {
            JSONObject s = session(store, r);
            JSONObject c = myCustomer(store, s, r.require("customerId"));
            String name = tagName(store, r);
            JSONArray tags = tagArray(c);
            if (!tags.contains(name)) {
                tags.add(name);
            }
            return obj("customerId", c.get("id"), "tags", Api.copy(c).getJSONArray("tags"));
        });
        http.on("/removeTagOfCustomer.json", r -> {
            JSONObject s = session(store, r);
            JSONObject c = myCustomer(store, s, r.require("customerId"));
            String name = tagName(store, r);
            if (!tagArray(c).remove(name)) {
                throw new Fail(1, "顾客没有该标签");
            }
            return obj("customerId", c.get("id"), "tags", Api.copy(c).getJSONArray("tags"));
        });
        http.on("/addCustomerTagByCuntomer.json", r -> {
            JSONObject s = session(store, r);
            String name = r.require("name").trim();
            int added = 0;
            for (String id : Api.ids(r.require("json"))) {
                JSONArray tags = tagArray(myCustomer(store, s, id));
                if (!tags.contains(name)) {
                    tags.add(name);
                    added++;
                }
            }
            return obj("name", name, "count", added);
        });
        http.on("/removeCustomerTagByAllCustomer.json", r -> {
            JSONObject s = session(store, r);
            String name = r.require("name").trim();
            int removed = 0;
            for (JSONObject c : store.where("customers", c -> mine(c, s))) {
                if (tagArray(c).remove(name)) {
                    removed++;
                }
            }
            store.table("salesTags").removeIf(t -> t.getLongValue("salesId") == Api.salesId(s) && name.equals(t.getString("name")));
            return obj("name", name, "count", removed);
        });
        http.on("/getCustomersByTag.json", r -> {
            JSONObject s = session(store, r);
            String name = r.require("name").trim();
            List<JSONObject> all = store.where("customers", c -> mine(c, s) && tags(c).contains(name));
            List<JSONObject> page = Api.page(all, r);
            JSONArray list = new JSONArray();
            for (JSONObject c : page) {
                list.add(customerBean(c, null));
            }
            return obj("customerInfoVoList", list, "all", r.getInt("index", 0) + page.size() >= all.size(), "count", all.size());
        });

        // ---- messages ----
        http.on("/sendMsg.json", r -> {
            JSONObject s = session(store, r);
            int toRole = Integer.parseInt(r.require("toRole").trim());
            String to = r.require("to");
            if (toRole == 3) {
                myCustomer(store, s, to);
            } else if (toRole == 2) {
                store.require("sales", "id", to);
            } else {
                throw new Fail(1, "参数错误: toRole");
            }
            JSONObject log = chatLog(store, s, 13, r, Long.parseLong(to.trim()), toRole, null);
            if (toRole == 2) {
                push(servers, Long.parseLong(to.trim()), log);
            }
            return obj("chatlog", Api.copy(log));
        });
        http.on("/sendGroupMsg.json", r -> {
            JSONObject s = session(store, r);
            JSONObject group = store.require("msgGroups", "id", r.require("groupId"));
            JSONArray members = group.getJSONArray("members");
            if (!Api.has(members, Api.salesId(s))) {
                throw new Fail(1, "不在该群中");
            }
            JSONObject log = chatLog(store, s, 12, r, 0, 2, group.getLongValue("id"));
            for (Object member : members) {
                long id = ((Number) member).longValue();
                if (id != Api.salesId(s)) {
                    JSONObject frame = Api.copy(log);
                    frame.put("to", id);
                    push(servers, id, frame);
                }
            }
            return obj("chatlog", Api.copy(log));
        });
        http.on("/getChatLog.json", r -> {
            JSONObject s = session(store, r);
            String with = r.get("customerId") != null ? r.get("customerId") : r.require("to");
            long me = Api.salesId(s);
            List<JSONObject> logs = store.where("chatLogs", l -> l.getIntValue("type") == 13
                    && ((l.getLongValue("from") == me && Api.same(l.get("to"), with.trim()))
                    || (Api.same(l.get("from"), with.trim()) && l.getLongValue("to") == me)));
            return obj("chatLogList", Api.array(Api.page(logs, r)), "all", true);
        });
        http.on("/getGroupChatLog.json", r -> {
            JSONObject s = session(store, r);
            String groupId = r.require("groupId");
            store.require("msgGroups", "id", groupId);
            return obj("chatLogList", Api.array(Api.page(store.where("chatLogs", l -> l.getIntValue("type") == 12
                    && Api.same(l.get("groupId"), groupId)), r)), "all", true);
        });
        http.on("/selectBatchSendMsg.json", r -> {
            JSONObject s = session(store, r);
            List<String> exclude = Api.ids(r.get("excludeIdList"));
            List<JSONObject> targets = new ArrayList<>();
            if ("1".equals(r.get("selectAll"))) {
                for (JSONObject c : store.where("customers", c -> mine(c, s))) {
                    if (!exclude.contains(c.getString("id"))) {
                        targets.add(c);
                    }
                }
            } else {
                for (String id : Api.ids(r.require("customerIdList"))) {
                    if (!exclude.contains(id)) {
                        targets.add(myCustomer(store, s, id));
                    }
                }
            }
            return batch(store, s, r, targets, null);
        });
        http.on("/filterBatchSendMsg.json", r -> {
            JSONObject s = session(store, r);
            JSONObject filter = Api.json(r, "filter");
            if (filter.isEmpty()) {
                throw new Fail(1, "缺少参数: filter");
            }
            boolean allStore = "1".equals(filter.getString("allStore"));
            return batch(store, s, r, store.where("customers", c -> (allStore ? inStore(c, s) : mine(c, s)) && matches(c, filter)), null);
        });
        http.on("/batchSendMsgByTagName.json", r -> {
            JSONObject s = session(store, r);
            String tag = r.require("tagName").trim();
            return batch(store, s, r, store.where("customers", c -> mine(c, s) && tags(c).contains(tag)), tag);
        });
        http.on("/getReplayPhrase.json", r -> {
            JSONObject s = session(store, r);
            return obj("replayPhraseList", Api.array(store.where("phrases", p -> p.getLongValue("supplierId") == Api.supplierId(s)
                    && (p.getLongValue("salesId") == 0 || p.getLongValue("salesId") == Api.salesId(s)))));
        });

        // ---- colleagues and groups ----
        http.on("/getSalesListOfStore.json", r -> {
            JSONObject s = session(store, r);
            String storeId = r.get("storeId") != null ? r.get("storeId") : String.valueOf(Api.storeId(s));
            JSONObject shop = store.require("stores", "id", storeId.trim());
            if (shop.getLongValue("supplierId") != Api.supplierId(s)) {
                throw new Fail(1, "不能查看其他商家的门店");
            }
            List<JSONObject> sales = new ArrayList<>();
            for (JSONObject ss : store.where("storeSales", x -> Api.same(x.get("storeId"), storeId.trim()) && x.getIntValue("disable") == 0)) {
                JSONObject row = store.find("sales", "id", ss.get("salesId"));
                if (row != null) {
                    sales.add(Api.copy(row));
                }
            }
            List<JSONObject> page = Api.page(sales, r);
            return obj("salesList", Api.array(page), "all", r.getInt("index", 0) + page.size() >= sales.size(),
                    "count", sales.size());
        });
        http.on("/getWorkmateList.json", r -> {
            JSONObject s = session(store, r);
            List<JSONObject> mates = new ArrayList<>();
            for (JSONObject ss : store.where("storeSales", x -> x.getLongValue("storeId") == Api.storeId(s)
                    && x.getLongValue("salesId") != Api.salesId(s))) {
                JSONObject row = store.find("sales", "id", ss.get("salesId"));
                if (row != null) {
                    mates.add(Api.copy(row));
                }
            }
            return obj("mateList", Api.array(mates));
        });
        http.on("/getSalesDetailInfo.json", r -> {
            JSONObject s = session(store, r);
            JSONObject sales = store.require("sales", "id", r.require("salesId"));
            JSONObject ss = store.find("storeSales", "salesId", sales.get("id"));
            JSONObject shop = ss == null ? null : store.find("stores", "id", ss.get("storeId"));
            if (ss == null || ss.getLongValue("supplierId") != Api.supplierId(s)) {
                throw new Fail(1, "不是同事");
            }
            return obj("sales", Api.copy(sales), "storeSales", Api.copy(ss), "store", shop == null ? null : AccountEndpoints.storeBean(shop),
                    "orderVolume", Stats.paymentSum(store, sales.getLongValue("id"), 0, 0, Long.MAX_VALUE),
                    "sharePhotoCount", store.where("designs", d -> Api.same(d.get("salesId"), sales.get("id"))).size(),
                    "praiseOtherCount", 0);
        });
        http.on("/getMsgGroupList.json", r -> {
            JSONObject s = session(store, r);
            return obj("msgGroupList", Api.array(store.where("msgGroups", g -> g.getJSONArray("members") != null
                    && Api.has(g.getJSONArray("members"), Api.salesId(s)))));
        });
        http.on("/getMsgGroupMemberList.json", r -> {
            session(store, r);
            JSONObject group = store.require("msgGroups", "id", r.require("groupId"));
            return obj("groupMemberList", members(store, group), "all", true);
        });
        http.on("/getMsgGroupMemberInfoList.json", r -> {
            JSONObject s = session(store, r);
            JSONArray all = new JSONArray();
            for (JSONObject g : store.where("msgGroups", g -> g.getJSONArray("members") != null
                    && Api.has(g.getJSONArray("members"), Api.salesId(s)))) {
                all.addAll(members(store, g));
            }
            List<Object> page = Api.page(all, r);
            return obj("groupVersion", store.table("msgGroups").size() * 1000L + all.size(), "groupMemberList", Api.array(page),
                    "all", r.getInt("index", 0) + page.size() >= all.size());
        });
        http.on("/getMsgGroupMemberInfo.json", r -> {
            session(store, r);
            JSONObject group = store.require("msgGroups", "id", r.require("groupId"));
            String memberId = r.require("memberId").trim();
            for (Object m : members(store, group)) {
                JSONObject member = (JSONObject) m;
                if (memberId.equals(member.getString("memberId"))) {
                    JSONObject result = Api.copy(member);
                    result.put("result", Api.copy(member));
                    return result;
                }
            }
            throw new Fail(1, "不存在: memberId=" + memberId);
        });
        http.on("/changeGroupAlert.json", r -> {
            JSONObject s = session(store, r);
            JSONObject group = store.require("msgGroups", "id", r.require("groupId"));
            JSONObject alerts = group.getJSONObject("alerts");
            if (alerts == null) {
                alerts = new JSONObject();
                group.put("alerts", alerts);
            }
            alerts.put(String.valueOf(Api.salesId(s)), r.getInt("alert", r.getInt("status", 1)));
            return obj("groupId", group.get("id"), "alert", alerts.get(String.valueOf(Api.salesId(s))));
        });
        http.on("/boss/publishGroupNotice.json", r -> {
            JSONObject s = session(store, r);
            JSONObject group = store.require("msgGroups", "id", r.require("groupId"));
            JSONObject notice = store.insert("groupNotices", "id", obj("groupId", group.getLongValue("id"),
                    "content", r.require("noticeContent"), "creatorId", Api.salesId(s),
                    "roleId", r.getInt("accountRole", s.getIntValue("loginRole")), "updateCreate", Api.now()));
            return obj("groupNotice", Api.copy(notice));
        });
        http.on("/getLastGroupNotice.json", r -> {
            session(store, r);
            String groupId = r.require("groupId");
            List<JSONObject> notices = store.where("groupNotices", n -> Api.same(n.get("groupId"), groupId));
            return notices.isEmpty() ? new JSONObject() : obj("groupNotice", Api.copy(notices.get(notices.size() - 1)));
        });
    }

    // ---- customers ----

    static boolean mine(JSONObject c, JSONObject session) {
        return c.getLongValue("salesId") == Api.salesId(session) && c.getLongValue("salesId") != 0;
    }

    static boolean inStore(JSONObject c, JSONObject session) {
        return c.getLongValue("storeId") == Api.storeId(session);
    }

    /** A customer of the caller's supplier; an unknown id is the error answer. */
    static JSONObject myCustomer(Store store, JSONObject session, String id) throws Fail {
        JSONObject c = store.require("customers", "id", id.trim());
        if (c.getLongValue("supplierId") != Api.supplierId(session)) {
            throw new Fail(1, "不是本商家的顾客");
        }
        return c;
    }

    static List<String> tags(JSONObject c) {
        List<String> tags = new ArrayList<>();
        JSONArray array = c.getJSONArray("tags");
        if (array != null) {
            for (Object t : array) {
                tags.add(String.valueOf(t));
            }
        }
        return tags;
    }

    private static JSONArray tagArray(JSONObject c) {
        JSONArray tags = c.getJSONArray("tags");
        if (tags == null) {
            tags = new JSONArray();
            c.put("tags", tags);
        }
        return tags;
    }

    private static String tagName(Store store, Request r) throws Fail {
        if (r.get("tagName") != null && !r.get("tagName").trim().isEmpty()) {
            return r.get("tagName").trim();
        }
        String tagId = r.require("tagId").trim();
        JSONObject own = store.find("salesTags", "id", tagId);
        if (own != null) {
            return own.getString("name");
        }
        for (JSONObject sort : store.table("tagSorts")) {
            for (Object o : sort.getJSONArray("tagVolist")) {
                if (Api.same(((JSONObject) o).get("id"), tagId)) {
                    return ((JSONObject) o).getString("name");
                }
            }
        }
        throw new Fail(1, "不存在: tagId=" + tagId);
    }

    /** What CustomerBean (and CustomerBeanWithTag) read. */
    static JSONObject customerBean(JSONObject c, String tag) {
        JSONObject bean = obj("id", c.get("id"), "customerVo", Api.copy(c.getJSONObject("customerVo")),
                "hasCard", c.getBooleanValue("hasCard"), "levelName", c.getString("levelName"), "point", c.getIntValue("point"),
                "unit", c.getString("unit"), "lastActiveTime", c.getLongValue("lastActiveTime"),
                "subscribe", c.getIntValue("subscribe"), "tagCount", tags(c).size());
        if (tag != null) {
            bean.put("hasThisTag", tags(c).contains(tag));
        }
        return bean;
    }

    private static JSONObject list(Request r, List<JSONObject> all, String tag) {
        List<JSONObject> page = Api.page(all, r);
        JSONArray list = new JSONArray();
        for (JSONObject c : page) {
            list.add(customerBean(c, tag));
        }
        return obj("list", list, "all", r.getInt("index", 0) + page.size() >= all.size(), "count", all.size());
    }

    /** The filter fields the stand-in's filter form offers (see filterParam), plus keywords and isBind. */
    static boolean matches(JSONObject c, JSONObject filter) {
        JSONObject vo = c.getJSONObject("customerVo");
        String keywords = filter.getString("keywords");
        if (keywords != null && !keywords.trim().isEmpty()) {
            String k = keywords.trim();
            if (!Api.contains(vo.get("name"), k) && !Api.contains(vo.get("realName"), k)
                    && !Api.contains(vo.get("nameComment"), k) && !Api.contains(vo.get("phone"), k)) {
                return false;
            }
        }
        String isBind = filter.getString("isBind");
        if ("是".equals(isBind) && c.getLongValue("salesId") == 0 || "否".equals(isBind) && c.getLongValue("salesId") != 0) {
            return false;
        }
        String gender = filter.getString("gender");
        if (gender != null && !gender.isEmpty() && !ANY.equals(gender) && !gender.equals(genderText(vo.getString("gender"))) && !gender.equals(vo.getString("gender"))) {
            return false;
        }
        if (!anyOf(filter.getString("levelName"), c.getString("levelName"))) {
            return false;
        }
        String tagOptions = filter.getString("tags");
        if (tagOptions != null && !tagOptions.isEmpty()) {
            boolean any = false;
            for (String t : tagOptions.split("_")) {
                any |= tags(c).contains(t);
            }
            if (!any) {
                return false;
            }
        }
        String salesId = filter.getString("salesId");
        if (salesId != null && !salesId.isEmpty() && !Api.same(c.get("salesId"), salesId)) {
            return false;
        }
        String card = filter.getString("hasCard");
        return card == null || card.isEmpty() || ANY.equals(card) || ("是".equals(card) || "1".equals(card)) == c.getBooleanValue("hasCard");
    }

    /** The option of a single-choice filter condition that sets no condition. */
    static final String ANY = "不限";

    private static boolean anyOf(String options, String value) {
        if (options == null || options.isEmpty()) {
            return true;
        }
        for (String o : options.split("_")) {
            if (o.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String genderText(String gender) {
        return "1".equals(gender) ? "男" : "2".equals(gender) ? "女" : "未知";
    }

    /** The filter form, built from the store's customers (levels) and the clerk's store. */
    private static JSONObject filterParam(Store store, JSONObject s) {
        Set<String> levels = new LinkedHashSet<>();
        for (JSONObject c : store.where("customers", c -> c.getLongValue("supplierId") == Api.supplierId(s))) {
            if (c.getString("levelName") != null) {
                levels.add(c.getString("levelName"));
            }
        }
        JSONArray items = new JSONArray();
        // a single-choice condition starts with its "no condition" option (the form selects the first one)
        items.add(item("性别", "gender", 0, Api.array(java.util.Arrays.asList(ANY, "男", "女", "未知"))));
        items.add(item("会员等级", "levelName", 1, Api.array(levels)));
        items.add(item("是否开卡", "hasCard", 0, Api.array(java.util.Arrays.asList(ANY, "是", "否"))));
        items.add(item("标签", "tags", 1, new JSONArray()));
        JSONArray groups = new JSONArray();
        groups.add(obj("group", "基本信息", "list", items));
        return obj("param", obj("version", String.valueOf(levels.size() * 10 + items.size()), "groups", groups));
    }

    private static JSONObject item(String name, String field, int multi, JSONArray options) {
        return obj("name", name, "field", field, "multi", multi, "inputType", "text", "options", options, "range", 0, "unit", "");
    }

    // ---- chat ----

    private static JSONObject chatLog(Store store, JSONObject s, int type, Request r, long to, int toRole, Long groupId) throws Fail {
        JSONObject log = store.insert("chatLogs", "id", obj("type", type, "contentType", Integer.parseInt(r.require("contentType").trim()),
                "content", r.require("content"), "from", Api.salesId(s), "to", to, "fromRole", r.getInt("fromRole", 2),
                "toRole", toRole, "sendTime", Api.now(), "state", 0, "status", 0));
        log.put("msgId", log.get("id"));
        if (groupId != null) {
            log.put("groupId", groupId);
        }
        return log;
    }

    /** Pushes a chat frame (the ChatInfo fields at the frame's top, as PushCoreService reads them) to a clerk. */
    static boolean push(StandInServers servers, long salesId, JSONObject frame) {
        JSONObject account = servers.store.find("accounts", "salesId", salesId);
        return account != null && servers.im.deliverFrame(account.getString("account"), frame);
    }

    private static JSONObject batch(Store store, JSONObject s, Request r, List<JSONObject> targets, String tag) throws Fail {
        if (targets.isEmpty()) {
            throw new Fail(7, "没有可发送的顾客");
        }
        for (JSONObject c : targets) {
            chatLog(store, s, 13, r, c.getLongValue("id"), 3, null);
        }
        JSONObject log = chatLog(store, s, 88, r, 0, 3, null);
        log.put("labelName", tag);
        log.put("count", targets.size());
        return obj("chatlog", Api.copy(log), "count", targets.size());
    }

    private static JSONArray members(Store store, JSONObject group) {
        JSONArray list = new JSONArray();
        JSONObject shop = store.find("stores", "id", group.get("storeId"));
        for (Object m : group.getJSONArray("members")) {
            JSONObject sales = store.find("sales", "id", m);
            if (sales != null) {
                list.add(obj("id", group.getLongValue("id") * 100000 + sales.getLongValue("id"), "groupId", group.get("id"),
                        "memberId", sales.get("id"), "roleId", 2, "name", sales.get("name"), "avatar", sales.get("avatar"),
                        "storeName", shop == null ? "" : shop.get("name"), "jianPin", "", "quanPin", ""));
            }
        }
        return list;
    }
}
