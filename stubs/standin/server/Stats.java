/*
 * Figures of the backend stand-in (BackendServer) summed from its own data: paid orders and their amounts, bound
 * and new customers, by clerk or by store and time range. Desk, personal centre, performance and ranking
 * answers are computed here, never stored.
 */
package standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

final class Stats {

    private Stats() {
    }

    /** Paid: waiting for shipment (10), shipped or waiting for pick-up (2), completed (3, 4). */
    static boolean isPaid(JSONObject customerOrder) {
        int status = customerOrder.getIntValue("status");
        return status == 10 || status == 2 || status == 3 || status == 4;
    }

    /** Paid orders of a clerk (salesId != 0) or a store (storeId != 0), paid in [from, to). */
    static List<JSONObject> paidOrders(Store store, long salesId, long storeId, long from, long to) {
        return store.where("orders", o -> {
            JSONObject co = o.getJSONObject("customerOrder");
            long paidAt = co.getLongValue("paidAt");
            return isPaid(co) && paidAt >= from && paidAt < to
                    && (salesId == 0 || co.getLongValue("salesId") == salesId)
                    && (storeId == 0 || co.getLongValue("storeId") == storeId);
        });
    }

    static double paymentSum(Store store, long salesId, long storeId, long from, long to) {
        double sum = 0;
        for (JSONObject o : paidOrders(store, salesId, storeId, from, to)) {
            sum += o.getJSONObject("customerOrder").getDoubleValue("payment");
        }
        return Api.round(sum);
    }

    static String payment(Store store, long salesId, long storeId, long from, long to) {
        return String.format("%.2f", paymentSum(store, salesId, storeId, from, to));
    }

    /** Customers bound to a clerk (salesId != 0) or to a store (storeId != 0). */
    static List<JSONObject> customers(Store store, long salesId, long storeId) {
        return store.where("customers", c -> (salesId == 0 || c.getLongValue("salesId") == salesId)
                && (storeId == 0 || c.getLongValue("storeId") == storeId));
    }

    static int newCustomers(Store store, long salesId, long storeId, long from, long to) {
        int n = 0;
        for (JSONObject c : customers(store, salesId, storeId)) {
            long t = c.getLongValue("bindTime");
            if (t >= from && t < to) {
                n++;
            }
        }
        return n;
    }
}
