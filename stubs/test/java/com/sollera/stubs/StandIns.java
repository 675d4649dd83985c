// Starts the stand-ins for the outside servers once per JVM: SolleRa API (api_url, port 18080, and
// staging_api_url, 18081), blog API (18082), S3 upload (18083) and Facebook Graph (in process).
// Tests reach the shared state with state() and reseed it from standin-data.json with reset().
package com.sollera.stubs;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;

public final class StandIns {
    public static final int API_PORT = 18080, STAGING_PORT = 18081, BLOG_PORT = 18082, S3_PORT = 18083;
    /** System property holding the running servers, so that any copy of this class can stop them. */
    private static final String SERVERS = "com.sollera.stubs.servers";
    private static StandInState sState;
    private static List<HttpServer> sServers;

    private StandIns() {}

    /** Starts every stand-in; does nothing when they already run from this copy of the class. */
    public static synchronized void start() {
        Object running = System.getProperties().get(SERVERS);
        if (running != null && running == sServers) return;
        // Each Robolectric sandbox loads its own copy of this class: the copy started last serves.
        if (running != null) for (Object server : (List<?>) running) ((HttpServer) server).stop(0);
        state();
        sServers = new ArrayList<>();
        try {
            sServers.add(serve(API_PORT, new SolleRaApiServer("api", API_PORT)));
            sServers.add(serve(STAGING_PORT, new SolleRaApiServer("staging", STAGING_PORT)));
            sServers.add(serve(BLOG_PORT, new BlogServer("blog", BLOG_PORT)));
            sServers.add(serve(S3_PORT, new S3Server("s3", S3_PORT)));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in servers cannot start", e);
        }
        System.getProperties().put(SERVERS, sServers);
        FacebookGraph.install();
    }

    /** Starts the stand-ins if needed and gives them fresh state seeded from the data file. */
    public static synchronized StandInState reset() {
        sState = load();
        start();
        return sState;
    }

    public static synchronized StandInState state() {
        if (sState == null) sState = load();
        return sState;
    }

    /** What the Facebook login page does on sign-in: a token of the user granting the scopes. */
    public static String issueFacebookToken(String fbUserId, Collection<String> scopes) {
        return state().issueFacebookToken(fbUserId, scopes);
    }

    private static HttpServer serve(int port, StandInServer handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", handler);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in " + handler.mName);
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static StandInState load() {
        try (InputStream in = StandIns.class.getResourceAsStream("/standin-data.json")) {
            return new StandInState(new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
