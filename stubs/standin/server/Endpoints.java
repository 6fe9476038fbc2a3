/*
 * The endpoints of the backend stand-in (BackendServer), by the paths of the app's HttpAction enums; each area's
 * file registers its own: AccountEndpoints (UserHttpAction: start, log-in, registration, trial, profiles, desk),
 * CustomerEndpoints (customers, labels, chat, colleagues), GoodsEndpoints, OrderEndpoints (counter order,
 * payments, order lists, shipping, pick-up, dispatching, grabbing, stored value), MarketingEndpoints (coupons,
 * promotions, QR codes), PerformanceEndpoints (performance, targets, tasks), ManageEndpoints (staff, schedules,
 * attendance, wallet), ContentEndpoints (designs, activities, web pages).
 */
package standin.server;

public final class Endpoints {

    private Endpoints() {
    }

    static void register(StandInServers servers) {
        AccountEndpoints.register(servers);
        CustomerEndpoints.register(servers);
        GoodsEndpoints.register(servers);
        OrderEndpoints.register(servers);
        MarketingEndpoints.register(servers);
        PerformanceEndpoints.register(servers);
        ManageEndpoints.register(servers);
        ContentEndpoints.register(servers);
    }
}
