/*
 * The endpoints of the backend stand-in (BackendServer), by the paths of the app's HttpAction enums; each area's
 * file registers its own.
 */
package standin.server;

public final class Endpoints {

    private Endpoints() {
    }

    static void register(StandInServers servers) {
        AccountEndpoints.register(servers);
        CustomerEndpoints.register(servers);
    }
}
