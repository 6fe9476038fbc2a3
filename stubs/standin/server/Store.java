/*
 * The in-memory data of the backend stand-in (BackendServer): tables of JSON objects, seeded from seed.json,
 * changed by the requests the app sends. Nothing is written to disk.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.HashMap;
import java.util.Scanner;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class Store {

    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private long nextId = 100000;
    private final Map<String, Consumer<JSONObject>> paidHandlers = new HashMap<>();

    /** A store filled from the seed file that ships beside this class. */
    public static Store seeded() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("seed.json not found beside " + Store.class.getName());
            }
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            return new Store(JSON.parseObject(text, Feature.OrderedField));
        }
    }

    public Store(JSONObject seed) {
        for (String table : seed.keySet()) {
            List<JSONObject> rows = new ArrayList<>();
            JSONArray array = seed.getJSONArray(table);
            for (int i = 0; i < array.size(); i++) {
                rows.add(array.getJSONObject(i));
            }
            tables.put(table, rows);
        }
    }

    public List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    public List<JSONObject> where(String table, Predicate<JSONObject> filter) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (filter.test(row)) {
                found.add(row);
            }
        }
        return found;
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public JSONObject find(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            Object v = row.get(field);
            if (v != null && value != null && String.valueOf(v).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** Like find, but an unknown id is the error answer the app's handlers check for. */
    public JSONObject require(String table, String field, Object value) throws BackendServer.Fail {
        JSONObject row = find(table, field, value);
        if (row == null) {
            throw new BackendServer.Fail(1, "不存在: " + field + "=" + value);
        }
        return row;
    }

    /** Adds a row, giving it a fresh numeric id under idField when it has none. */
    public JSONObject insert(String table, String idField, JSONObject row) {
        if (idField != null && row.get(idField) == null) {
            row.put(idField, newId());
        }
        table(table).add(row);
        return row;
    }

    public long newId() {
        return ++nextId;
    }

    // ---- outside payments (billing) ----

    /** What an endpoint does once an outside payment of the kind is marked paid (the order, top-up or product). */
    void onPaid(String kind, Consumer<JSONObject> handler) {
        paidHandlers.put(kind, handler);
    }

    /** A payment through an outside payer (WeChat, Alipay, card, product purchase): it starts, and stays, unpaid. */
    JSONObject newPayment(String kind, Object refId, String product, double amount) {
        JSONObject payment = new JSONObject(true);
        payment.put("payNo", "P" + newId());
        payment.put("kind", kind);
        payment.put("refId", refId);
        payment.put("product", product);
        payment.put("amount", amount);
        payment.put("paid", false);
        payment.put("gmtCreate", System.currentTimeMillis());
        return insert("payments", null, payment);
    }

    /** The newest payment of the kind for the referenced row, or null. */
    JSONObject latestPayment(String kind, Object refId) {
        JSONObject latest = null;
        for (JSONObject p : table("payments")) {
            if (kind.equals(p.getString("kind")) && String.valueOf(refId).equals(p.getString("refId"))) {
                latest = p;
            }
        }
        return latest;
    }

    /**
     * TEST ONLY: marks an outside payment paid, as the payer's notice would. Nothing in the stand-in calls this;
     * a test calls it with the payment number an answer carried ("payNo"). Returns false for an unknown or
     * already paid number.
     */
    public synchronized boolean markPaid(String payNo) {
        JSONObject payment = find("payments", "payNo", payNo);
        if (payment == null || payment.getBooleanValue("paid")) {
            return false;
        }
        payment.put("paid", true);
        payment.put("paidTime", System.currentTimeMillis());
        Consumer<JSONObject> handler = paidHandlers.get(payment.getString("kind"));
        if (handler != null) {
            handler.accept(payment);
        }
        return true;
    }

    /**
     * TEST ONLY: marks the newest unpaid outside payment of a kind ("order": an order id, "recharge": a top-up id,
     * "product": a supplier id) paid.
     */
    public synchronized boolean markPaid(String kind, Object refId) {
        JSONObject payment = latestPayment(kind, refId);
        return payment != null && markPaid(payment.getString("payNo"));
    }

    /** TEST ONLY: the verification code the stand-in last "sent" to a phone, or null. */
    public synchronized String lastVerifyCode(String phone) {
        String code = null;
        for (JSONObject c : table("verifyCodes")) {
            if (phone.equals(c.getString("phone"))) {
                code = c.getString("code");
            }
        }
        return code;
    }
}
