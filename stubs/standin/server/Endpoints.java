/*
 * The endpoints of the backend stand-in, by the paths of the app's HttpAction enums.
 */
package standin.server;

public final class Endpoints {

    private Endpoints() {
    }

    static void register(StandInServers servers) {
    }
}
