/*
 * Holds one StubServer for the whole JVM and shares it across test classes. Every call to start
 * re-points the app's base URL at it. This repairs any test that moved the URL elsewhere.
 */
package com.drabedex.android.guli;

import com.drabedex.android.guli.proguard.AppConfig;
import com.drabedex.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

/** Starts the replacement server once per JVM and points the app's base-URL setting at it. */
public final class TestServer {
    /**
     * Created on the first start call and then kept; both accessors go through the synchronized
     * start.
     */
    private static StubServer server;

    private TestServer() {
    }

    /** Starts the server (once), sets the app's base URL to it and returns that URL. */
    public static synchronized String start() {
        if (server == null) {
            server = new StubServer();
            try {
                server.start(8080); // the port of the default base-URL setting, which the bundled seed's media URLs use
            } catch (IllegalStateException taken) {
                server = new StubServer();
                server.start(0);
            }
        }
        String url = server.baseUrl();
        // Written on every call, not only the first, so a URL a previous test changed is restored.
        AppConfig.setBaseUrl(RuntimeEnvironment.getApplication(), url);
        return url;
    }

    /** The running server, for a test's own calls (mark paid, make a redeem code, ...). */
    public static StubServer server() {
        // Guarantees a running server and a reset base URL before handing it out.
        start();
        return server;
    }
}
