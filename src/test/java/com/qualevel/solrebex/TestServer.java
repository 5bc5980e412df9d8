package com.qualevel.solrebex;

import android.content.res.Configuration;

import com.qualevel.solrebex.stubserver.ContentServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The content API stand-in for the job tests: started once, on a free port, and set as the app's
 * API host (solrebex.api) before any client is made; its search answers in the shape of the device
 * that runs.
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
        // The phone and TV searches send the same request: answer in the shape of the device this runs
        int uiMode = RuntimeEnvironment.getApplication().getResources().getConfiguration().uiMode;
        server.setTvSearch((uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION);
        return server;
    }

    /** A part of the running stand-in's data set (a field of its catalog), for a test that changes it and puts it back. */
    public static Object catalogPart(String name) throws ReflectiveOperationException {
        Field catalog = ContentServer.class.getDeclaredField("catalog");
        catalog.setAccessible(true);
        Object data = catalog.get(server);
        Field part = data.getClass().getDeclaredField(name);
        part.setAccessible(true);
        return part.get(data);
    }
}
