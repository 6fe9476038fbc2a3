/*
 * Stand-in for the backend's goods endpoints (GoodsHttpAction): the store's goods with their SKUs and stock
 * counts, categories and brands, search by name, scan by bar code, adding and editing goods, changing a stock
 * count. Orders (OrderEndpoints) lower the counts through take()/give().
 */
package standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import standin.server.BackendServer.Fail;
import standin.server.BackendServer.Request;

import static standin.server.Api.obj;
import static standin.server.Api.session;

final class GoodsEndpoints {

    private GoodsEndpoints() {
    }

    static void register(final StandInServers servers) {
        final Store store = servers.store;
        BackendServer http = servers.http;

        http.on("/getStockListForSales.json", r -> {
            JSONObject s = session(store, r);
            String name = r.get("productName");
            List<String> categoryIds = Api.ids(r.get("categoryIds"));
            int type = r.getInt("stockType", 0);
            List<JSONObject> all = store.where("stocks", g -> g.getLongValue("storeId") == Api.storeId(s)
                    && (type == 3 ? g.getIntValue("off") == 1 : g.getIntValue("off") == 0)
                    && (name == null || name.trim().isEmpty() || Api.contains(g.get("productName"), name.trim()))
                    && (categoryIds.isEmpty() || categoryIds.contains(g.getString("categoryId"))));
            if ("off_time".equals(r.get("orderName")) || type == 2) {
                all.sort(Comparator.comparingLong(g -> -g.getLongValue("listedTime")));
            }
            List<JSONObject> page = Api.page(all, r);
            JSONArray list = new JSONArray();
            for (JSONObject g : page) {
                list.add(pack(store, g));
            }
            return obj("stockList", list, "all", r.getInt("index", 0) + page.size() >= all.size(), "count", all.size());
        });
        http.on("/getStockInfo.json", r -> {
            JSONObject s = session(store, r);
            return obj("stockVo", pack(store, stock(store, s, r.require("stockId"))));
        });
        http.on("/getStockInfoList.json", r -> {
            JSONObject s = session(store, r);
            JSONArray list = new JSONArray();
            for (String id : Api.ids(r.require("stockIdList"))) {
                JSONObject g = stock(store, s, id);
                JSONObject p = pack(store, g);
                p.put("product", obj("id", g.get("productId"), "name", g.get("productName"), "categoryId", g.get("categoryId"),
                        "brandId", g.get("brandId")));
                list.add(p);
            }
            return obj("nowTime", Api.now(), "stockVoList", list);
        });
        http.on("/getStockIdByShapeCodeAndStoreId.json", r -> {
            JSONObject s = session(store, r);
            String code = r.require("sharpCode").trim();
            String storeId = r.get("storeId") == null ? String.valueOf(Api.storeId(s)) : r.get("storeId").trim();
            for (JSONObject g : store.where("stocks", g -> Api.same(g.get("storeId"), storeId))) {
                for (Object o : g.getJSONArray("skus")) {
                    JSONObject sku = (JSONObject) o;
                    if (code.equals(sku.getString("shapeCode"))) {
                        return obj("stockId", g.get("id"), "stockSkuId", sku.get("skuId"));
                    }
                }
            }
            throw new Fail(8, "没有找到该商品");
        });
        http.on("/getStockListByFirstNameForSales.json", r -> {
            JSONObject s = session(store, r);
            String name = r.get("fuzzyName", "");
            // the models grouped by their name's first letter (StockListVo: name, list of Stock); other names under OTHER
            java.util.Map<String, JSONArray> groups = new java.util.TreeMap<>();
            for (JSONObject g : store.where("stocks", g -> g.getLongValue("storeId") == Api.storeId(s) && Api.contains(g.get("productName"), name))) {
                char first = Character.toUpperCase(g.getString("productName").charAt(0));
                groups.computeIfAbsent(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "OTHER", k -> new JSONArray()).add(stockBean(g));
            }
            JSONArray list = new JSONArray();
            groups.forEach((letter, stocks) -> list.add(obj("name", letter, "list", stocks)));
            return obj("stockList", list);
        });
        http.on("/sales/getPriceChangeDetail.json", r -> {
            JSONObject s = session(store, r);
            JSONObject g = stock(store, s, r.require("stockId"));
            return obj("resultMap", obj("minPrice", minPrice(g), "maxPrice", maxPrice(g), "tagPrice", g.get("tagPrice")));
        });
        http.on("/updateSkuCountByStockSku.json", r -> {
            JSONObject s = session(store, r);
            JSONObject g = stock(store, s, r.require("stockId"));
            JSONObject sku = sku(g, r.require("skuId"));
            long count = r.requireLong("skuCount");
            if (count < 0) {
                throw new Fail(1, "库存不能小于0");
            }
            sku.put("skuCount", count);
            return obj("stockId", g.get("id"), "skuId", sku.get("skuId"), "skuCount", count);
        });

        // ---- categories and brands ----
        http.on("/getCategoryFamilyListAndBrandListByStoreId.json", r -> {
            JSONObject s = session(store, r);
            String storeId = r.get("storeId") == null ? String.valueOf(Api.storeId(s)) : r.require("storeId").trim();
            List<JSONObject> goods = store.where("stocks", g -> Api.same(g.get("storeId"), storeId) && g.getIntValue("off") == 0);
            JSONArray families = new JSONArray();
            for (JSONObject f : store.table("categoryFamilies")) {
                JSONArray categories = new JSONArray();
                int count = 0;
                for (JSONObject c : store.where("categories", c -> Api.same(c.get("familyId"), f.get("id")))) {
                    categories.add(obj("id", c.get("id"), "category", Api.copy(c)));
                    for (JSONObject g : goods) {
                        if (Api.same(g.get("categoryId"), c.get("id"))) {
                            count++;
                        }
                    }
                }
                families.add(obj("id", f.get("id"), "categoryFamily", Api.copy(f), "categoryVoList", categories, "count", count));
            }
            return obj("categoryFamilyList", families, "brandList", Api.array(store.table("brands")));
        });
        http.on("/getCategoryFamilyListByStoreId.json", r -> {
            JSONObject s = session(store, r);
            String storeId = r.require("storeId").trim();
            JSONArray families = new JSONArray();
            for (JSONObject f : store.table("categoryFamilies")) {
                JSONArray categories = new JSONArray();
                for (JSONObject c : store.where("categories", c -> Api.same(c.get("familyId"), f.get("id")))) {
                    boolean used = !store.where("stocks", g -> Api.same(g.get("storeId"), storeId) && Api.same(g.get("categoryId"), c.get("id"))).isEmpty();
                    if (used) {
                        categories.add(obj("id", c.get("id"), "category", Api.copy(c)));
                    }
                }
                if (!categories.isEmpty()) {
                    families.add(obj("id", f.get("id"), "categoryFamily", Api.copy(f), "categoryVoList", categories));
                }
            }
            return obj("categoryFamilyList", families);
        });
        http.on("/getAllCategoryFamily.json", r -> {
            session(store, r);
            return obj("categoryFamilyList", Api.array(store.table("categoryFamilies")));
        });
        http.on("/getCategoryListByFamilyId.json", r -> {
            session(store, r);
            String familyId = r.require("familyId").trim();
            store.require("categoryFamilies", "id", familyId);
            return obj("categoryList", Api.array(store.where("categories", c -> Api.same(c.get("familyId"), familyId))));
        });
        http.on("/getCategoryById.json", r -> {
            session(store, r);
            return obj("category", Api.copy(store.require("categories", "id", r.require("categoryId").trim())));
        });
        http.on("/getDefaultNormsByCategoryId.json", r -> {
            session(store, r);
            JSONObject c = store.require("categories", "id", r.require("categoryId").trim());
            JSONArray norms = new JSONArray();
            for (JSONObject n : store.table("norms")) {
                JSONArray of = n.getJSONArray("familyIds");
                if (of == null || Api.has(of, c.get("familyId"))) {
                    norms.add(obj("id", n.get("id"), "normsName", n.get("normsName")));
                }
            }
            return obj("productNormsList", norms);
        });

        // ---- adding and editing goods ----
        http.on("/createStoreStock.json", r -> {
            JSONObject s = session(store, r);
            JSONObject g = new JSONObject(true);
            g.put("storeId", Api.storeId(s));
            g.put("supplierId", Api.supplierId(s));
            g.put("productId", store.newId());
            g.put("off", 0);
            g.put("gmtCreate", Api.now());
            g.put("listedTime", Api.now());
            fill(store, g, r);
            store.insert("stocks", "id", g);
            return obj("storeStock", pack(store, g), "stockId", g.get("id"));
        });
        http.on("/updateStoreStock.json", r -> {
            JSONObject s = session(store, r);
            JSONObject g = stock(store, s, r.require("stockId"));
            fill(store, g, r);
            return obj("storeStock", pack(store, g));
        });
        http.on("/updateSupplierStockPic.json", r -> {
            JSONObject s = session(store, r);
            JSONObject g = stock(store, s, r.require("stockId"));
            g.put("productPicUrl", r.require("productPicUrl"));
            if (r.get("previewJson") != null) {
                g.put("previewJson", r.get("previewJson"));
            }
            g.put("gmtUpdate", Api.now());
            return obj("storeStock", pack(store, g));
        });
        http.on("/deleteStoreStock.json", r -> {
            JSONObject s = session(store, r);
            JSONObject g = stock(store, s, r.require("stockId"));
            store.table("stocks").remove(g);
            return obj("stockId", g.get("id"));
        });
    }

    private static void fill(Store store, JSONObject g, Request r) throws Fail {
        g.put("productName", r.require("productName").trim());
        double tagPrice = Api.requireMoney(r, "tagPrice");
        g.put("tagPrice", tagPrice);
        g.put("marketPrice", tagPrice);
        JSONObject category = store.require("categories", "id", r.require("categoryId").trim());
        g.put("categoryId", category.getLongValue("id"));
        g.put("brandId", r.getInt("brandId", 0));
        g.put("norms1Id", r.get("norms1Id"));
        g.put("norms2Id", r.get("norms2Id"));
        g.put("productPicUrl", r.get("productPicUrl") == null ? "" : r.get("productPicUrl"));
        g.put("previewJson", r.get("previewJson") == null ? "" : r.get("previewJson"));
        g.put("gmtUpdate", Api.now());
        JSONArray sent = Api.jsonArray(r, "stockSkuListJson");
        if (sent.isEmpty()) {
            throw new Fail(1, "缺少参数: stockSkuListJson");
        }
        JSONArray old = g.getJSONArray("skus");
        JSONArray skus = new JSONArray();
        for (Object o : sent) {
            JSONObject in = (JSONObject) o;
            JSONObject sku = null;
            if (old != null) {
                for (Object p : old) {
                    JSONObject prev = (JSONObject) p;
                    if (Api.same(prev.get("color"), in.get("color")) && Api.same(prev.get("size"), in.get("size"))) {
                        sku = prev;
                    }
                }
            }
            if (sku == null) {
                sku = obj("skuId", store.newId());
            }
            sku.put("color", in.getString("color"));
            sku.put("size", in.getString("size"));
            sku.put("skuPrice", in.getDoubleValue("skuPrice"));
            sku.put("skuCount", in.getIntValue("skuCount"));
            sku.put("shapeCode", in.getString("storeShapeCode"));
            skus.add(sku);
        }
        g.put("skus", skus);
    }

    // ---- stock rows and their answer shapes ----

    /** A goods row of the caller's store; an unknown id is the error answer. */
    static JSONObject stock(Store store, JSONObject session, String id) throws Fail {
        JSONObject g = store.require("stocks", "id", id.trim());
        if (g.getLongValue("supplierId") != Api.supplierId(session)) {
            throw new Fail(1, "不是本商家的商品");
        }
        return g;
    }

    static JSONObject sku(JSONObject g, Object skuId) throws Fail {
        for (Object o : g.getJSONArray("skus")) {
            if (Api.same(((JSONObject) o).get("skuId"), String.valueOf(skuId).trim())) {
                return (JSONObject) o;
            }
        }
        throw new Fail(1, "不存在: skuId=" + skuId);
    }

    /** Takes sold pieces from a SKU's stock; not enough stock is the error answer. */
    static void take(JSONObject g, JSONObject sku, int count) throws Fail {
        if (count <= 0) {
            throw new Fail(1, "数量错误");
        }
        if (sku.getIntValue("skuCount") < count) {
            throw new Fail(9, g.getString("productName") + " 库存不足");
        }
        sku.put("skuCount", sku.getIntValue("skuCount") - count);
        g.put("shoppingCount", g.getIntValue("shoppingCount") + count);
    }

    /** Puts pieces back (a closed order). */
    static void give(Store store, Object stockId, Object skuId, int count) {
        JSONObject g = store.find("stocks", "id", stockId);
        if (g == null) {
            return;
        }
        for (Object o : g.getJSONArray("skus")) {
            JSONObject sku = (JSONObject) o;
            if (Api.same(sku.get("skuId"), skuId)) {
                sku.put("skuCount", sku.getIntValue("skuCount") + count);
                g.put("shoppingCount", Math.max(0, g.getIntValue("shoppingCount") - count));
            }
        }
    }

    static double minPrice(JSONObject g) {
        double min = Double.MAX_VALUE;
        for (Object o : g.getJSONArray("skus")) {
            min = Math.min(min, ((JSONObject) o).getDoubleValue("skuPrice"));
        }
        return min == Double.MAX_VALUE ? g.getDoubleValue("tagPrice") : min;
    }

    static double maxPrice(JSONObject g) {
        double max = 0;
        for (Object o : g.getJSONArray("skus")) {
            max = Math.max(max, ((JSONObject) o).getDoubleValue("skuPrice"));
        }
        return max;
    }

    static String brandName(Store store, JSONObject g) {
        JSONObject brand = store.find("brands", "id", g.get("brandId"));
        return brand == null ? "" : brand.getString("brandName");
    }

    static JSONObject stockBean(JSONObject g) {
        int count = 0;
        for (Object o : g.getJSONArray("skus")) {
            count += ((JSONObject) o).getIntValue("skuCount");
        }
        return obj("id", g.get("id"), "type", 1, "shoppingCount", g.getIntValue("shoppingCount"), "off", g.getIntValue("off"),
                "offTime", g.getLongValue("offTime"), "categoryId", g.get("categoryId"), "supplierId", g.get("supplierId"),
                "productName", g.get("productName"), "productNick", g.get("productName"), "productId", g.get("productId"),
                "ownerId", g.get("storeId"), "marketPrice", g.getDoubleValue("marketPrice"), "tagPrice", g.getDoubleValue("tagPrice"),
                "count", count, "productPicUrl", g.get("productPicUrl"), "gmtCreate", g.getLongValue("gmtCreate"),
                "gmtUpdate", g.getLongValue("gmtUpdate"), "listedTime", g.getLongValue("listedTime"), "status", 1, "stockType", 1);
    }

    /** What ProductSkuListPack reads. */
    static JSONObject pack(Store store, JSONObject g) {
        List<JSONObject> skus = new ArrayList<>();
        int total = 0;
        for (Object o : g.getJSONArray("skus")) {
            JSONObject sku = (JSONObject) o;
            total += sku.getIntValue("skuCount");
            skus.add(obj("stockSku", obj("skuId", sku.get("skuId"), "skuCount", sku.getIntValue("skuCount"),
                    "skuPrice", sku.getDoubleValue("skuPrice"), "stockId", g.get("id")),
                    "productSku", obj("id", sku.get("skuId"), "productId", g.get("productId"), "color", sku.get("color"),
                            "size", sku.get("size"), "shapeCode", sku.get("shapeCode"), "storeShapeCode", sku.get("shapeCode"))));
        }
        JSONObject supplier = store.find("suppliers", "id", g.get("supplierId"));
        return obj("stock", stockBean(g), "stockSkuVoList", Api.array(skus), "nativeStockSkuVoList", Api.array(skus),
                "productSupplier", obj("id", g.get("productId"), "productId", g.get("productId"), "supplierId", g.get("supplierId"),
                        "name", g.get("productName"), "picUrl", g.get("productPicUrl"), "previewJson", g.get("previewJson"),
                        "description", g.get("description"), "norms1Id", g.get("norms1Id"), "norms2Id", g.get("norms2Id"),
                        "supplyStoreId", g.get("storeId"), "supplyType", 1),
                "supplier", obj("id", g.get("supplierId"), "companyName", supplier == null ? "" : supplier.get("name"),
                        "useStoreStock", supplier == null || !supplier.containsKey("useStoreStock") ? 1 : supplier.get("useStoreStock"),
                        "deliveryStockType", supplier == null ? 0 : supplier.getIntValue("deliveryStockType"),
                        "pickupStockType", supplier == null ? 0 : supplier.getIntValue("pickupStockType")),
                "minSkuPrice", minPrice(g), "maxSkuPrice", maxPrice(g), "stockTotalSkuCount", total,
                "off", g.getIntValue("off") == 1, "brandName", brandName(store, g), "productDiscount", "");
    }
}
