/*
 * Starts the stand-ins for the servers the app talks to (see BackendServer and ImServer) on this machine.
 * `main` runs them until the process is stopped; tests and the start command call start() directly.
 */
package standin.server;

import java.io.IOException;

public class StandInServers {

    public final Store store;
    public final BackendServer http;
    public final ImServer im;

    private StandInServers(Store store, BackendServer http, ImServer im) {
        this.store = store;
        this.http = http;
        this.im = im;
    }

    /** Both servers on the given ports (0: any free port), with a freshly seeded store. */
    public static StandInServers start(int httpPort, int imPort) throws IOException, InterruptedException {
        Store store = Store.seeded();
        BackendServer http = new BackendServer(store);
        ImServer im = new ImServer(token -> {
            synchronized (store) {
                com.alibaba.fastjson.JSONObject session = store.find("sessions", "token", token);
                return session == null ? null : session.getString("account");
            }
        });
        im.start(imPort);
        StandInServers servers = new StandInServers(store, http, im);
        Endpoints.register(servers);
        http.start(httpPort);
        return servers;
    }

    /** The address the app's server setting points at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.port();
    }

    public void stop() {
        http.stop();
        im.stop();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int imPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        StandInServers servers = start(httpPort, imPort);
        System.out.println("backend stand-in: " + servers.baseUrl() + "  IM stand-in: 127.0.0.1:" + servers.im.port());
        Thread.currentThread().join();
    }
}
