package com.yc.qiyeneiwai;

import backend.BackendServer;

/**
 * The back-end stand-in for the tests: one server on a free loopback port for the whole test run (the
 * app's HTTP client reads the setting once), with the setting that points the app at it.
 */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer get() {
        if (server == null) {
            try {
                server = BackendServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("qiyeneiwai.server", "http://127.0.0.1:" + server.port() + "/");
        }
        return server;
    }
}
