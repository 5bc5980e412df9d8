package com.qualevel.solrebex;

import com.qualevel.solrebex.stubserver.ContentServer;

/**
 * The content API stand-in for the job tests: started once, on a free port, and set as the app's
 * API host (solrebex.api) before any client is made.
 */
public final class TestServer {
    private static ContentServer server;

    private TestServer() {
    }

    public static synchronized ContentServer get() throws java.io.IOException {
        if (server == null) {
            server = ContentServer.start(0);
            System.setProperty("solrebex.api", server.baseUrl());
        }
        return server;
    }
}
