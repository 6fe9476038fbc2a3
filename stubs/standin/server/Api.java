/*
 * Small helpers shared by the endpoint files of the backend stand-in (BackendServer): the caller's session from
 * its token, paging by index/length, building JSON answers, times and amounts, pictures as PNG.
 */
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.server.BackendServer.Fail;
import standin.server.BackendServer.Request;

final class Api {

    private Api() {
    }

    /** The session the request's token opened; an unknown or missing token is the 401 answer (token expired). */
    static JSONObject session(Store store, Request r) throws Fail {
        String token = r.get("token");
        JSONObject session = token == null ? null : store.find("sessions", "token", token);
        if (session == null) {
            throw new Fail(401, "登录已过期，请重新登录");
        }
        return session;
    }

    static long salesId(JSONObject session) {
        return session.getLongValue("salesId");
    }

    static long storeId(JSONObject session) {
        return session.getLongValue("storeId");
    }

    static long supplierId(JSONObject session) {
        return session.getLongValue("supplierId");
    }

    /** The supplier's customer with this phone (the last one stored), or null. */
    static JSONObject customerByPhone(Store store, JSONObject session, String phone) {
        JSONObject found = null;
        for (JSONObject c : store.where("customers", c -> c.getLongValue("supplierId") == supplierId(session))) {
            if (phone.equals(c.getJSONObject("customerVo").getString("phone"))) {
                found = c;
            }
        }
        return found;
    }

    /** A JSON object from name/value pairs, in order. */
    static JSONObject obj(Object... pairs) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            o.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return o;
    }

    static JSONArray array(Collection<?> rows) {
        JSONArray a = new JSONArray();
        a.addAll(rows);
        return a;
    }

    /** Deep copy of a row, so an answer never shares objects with the store. */
    static JSONObject copy(JSONObject row) {
        return row == null ? null : JSON.parseObject(row.toJSONString());
    }

    /** The rows of one page: "index" is the offset of the first row, "length" the page size (all when absent). */
    static <T> List<T> page(List<T> rows, Request r) {
        int index = Math.max(0, r.getInt("index", 0));
        int length = r.getInt("length", r.getInt("size", Integer.MAX_VALUE));
        List<T> page = new ArrayList<>();
        for (int i = index; i < rows.size() && page.size() < length; i++) {
            page.add(rows.get(i));
        }
        return page;
    }

    /** A JSON object parameter (the app sends nested filters as JSON text); empty when absent. */
    static JSONObject json(Request r, String name) throws Fail {
        String text = r.get(name);
        if (text == null || text.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            throw new Fail(1, "参数错误: " + name);
        }
    }

    static JSONArray jsonArray(Request r, String name) throws Fail {
        String text = r.get(name);
        if (text == null || text.trim().isEmpty()) {
            return new JSONArray();
        }
        try {
            return JSON.parseArray(text);
        } catch (RuntimeException e) {
            throw new Fail(1, "参数错误: " + name);
        }
    }

    /** Ids sent as "1,2,3", as "1_2_3" (the stock lists) or as a JSON array. */
    static List<String> ids(String text) {
        List<String> ids = new ArrayList<>();
        if (text == null) {
            return ids;
        }
        String t = text.trim();
        if (t.startsWith("[")) {
            for (Object o : JSON.parseArray(t)) {
                ids.add(String.valueOf(o instanceof JSONObject ? ((JSONObject) o).get("id") : o));
            }
        } else {
            for (String s : t.split("[,_]")) {
                if (!s.trim().isEmpty()) {
                    ids.add(s.trim());
                }
            }
        }
        return ids;
    }

    static double money(Object value) {
        if (value == null) {
            return 0;
        }
        try {
            return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double value) {
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static double requireMoney(Request r, String name) throws Fail {
        try {
            return new BigDecimal(r.require(name).trim()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        } catch (NumberFormatException e) {
            throw new Fail(1, "参数错误: " + name);
        }
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    static long startOfDay(long millis, int plusDays) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c.getTimeInMillis();
    }

    /** A time parameter sent as milliseconds, as "yyyy-MM-dd[ HH:mm[:ss]]" or as "yyyyMMdd"; the fallback when absent. */
    static long timeParam(Request r, String name, long fallback) {
        String v = r.get(name);
        if (v == null || v.trim().isEmpty()) {
            return fallback;
        }
        v = v.trim();
        try {
            if (v.length() != 8) {   // eight digits are a day (yyyyMMdd), not milliseconds
                return Long.parseLong(v);
            }
        } catch (NumberFormatException ignored) {
            // not milliseconds
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy-MM", "yyyyMMdd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(v).getTime();
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        return fallback;
    }

    static boolean contains(Object field, String words) {
        return field != null && words != null && String.valueOf(field).contains(words);
    }

    /** Whether a JSON array holds the id, whatever number type either side has. */
    static boolean has(com.alibaba.fastjson.JSONArray array, Object id) {
        if (array == null) {
            return false;
        }
        for (Object o : array) {
            if (same(o, id)) {
                return true;
            }
        }
        return false;
    }

    /** The picture as PNG bytes (the images the stand-in serves). */
    static byte[] png(java.awt.image.BufferedImage picture) {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(picture, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }

    static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }
}
