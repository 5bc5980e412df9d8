/*
 * Tests VodRequest against a fresh MockWebServer for each test. Its /vod URL reaches the request
 * through a VersionVideo parsed from JSON and handed to the NowCheckoutConfig singleton. enableDRM
 * decides both the request body (productId with format HLS, or contentType Vod with no format) and
 * how the reply is read (the HLS adaptive list, or a plain asset array plus drmToken). An empty
 * stream list or an HTTP 500 must come out as an error whose cause carries the message.
 */
package com.qualevel.solrebex.controller.network.now;

import com.google.gson.Gson;
import com.qualevel.solrebex.controller.network.now.request.VodRequest;
import com.qualevel.solrebex.model.now.network.VideoResp;
import com.qualevel.solrebex.model.solrebex.version.VersionVideo;
import com.qualevel.solrebex.util.NowCheckoutConfig;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The version reply's video block decides where a VOD stream is asked for, in which form, and how
 * the reply is read.
 */
@RunWith(RobolectricTestRunner.class)
public class VodRequestTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // NowCheckoutConfig.instance outlives the test, so it is reset to a non-DRM block and the
        // next test does not start with DRM on.
        NowCheckoutConfig.instance.config(video(false));
    }

    private VersionVideo video(boolean drm) {
        // The null check keeps the VOD URL empty if this is called while no server is set.
        return new Gson().fromJson("{\"getVodURL\":\"" + (server == null ? "" : server.url("/vod")) + "\",\"getLiveURL\":\"x\","
                + "\"wrapperWVURL\":\"w\",\"enableDRM\":" + drm + "}", VersionVideo.class);
    }

    private VideoResp request() {
        // toBlocking().value() waits for the single result and throws on error. The error test
        // reads the cause of that RuntimeException.
        return new VodRequest(RuntimeEnvironment.getApplication(), "P1").request().toBlocking().value();
    }

    @Test
    public void plainAndDrmStreamsAreAskedForAndReadEachTheirWay() throws Exception {
        NowCheckoutConfig.instance.config(video(false));
        server.enqueue(new MockResponse().setBody("{\"asset\":{\"hls\":{\"adaptive\":[\"http://h/p1.m3u8\"]}},\"responseCode\":\"SUCCESS\"}"));
        VideoResp plain = request();
        assertEquals("http://h/p1.m3u8", plain.streamUrl());
        // A non-DRM reply has no drmToken, and drmToken() gives "" for it, not null.
        assertEquals("", plain.drmToken());
        // takeRequest returns the queued requests in arrival order, so this is the body of the
        // plain request just made.
        String body = server.takeRequest().getBody().readUtf8();
        assertTrue(body, body.contains("\"productId\":\"P1\"") && body.contains("\"format\":\"HLS\""));

        NowCheckoutConfig.instance.config(null);
        // config(null) must be accepted, and the flag must still read false as set by the earlier
        // block.
        assertFalse("no video block keeps the config", NowCheckoutConfig.instance.getEnableDrm());

        NowCheckoutConfig.instance.config(video(true));
        server.enqueue(new MockResponse().setBody("{\"asset\":[\"http://h/p1.mpd\"],\"drmToken\":\"T\",\"responseCode\":\"SUCCESS\"}"));
        VideoResp drm = request();
        assertEquals("http://h/p1.mpd", drm.streamUrl());
        assertEquals("T", drm.drmToken());
        body = server.takeRequest().getBody().readUtf8();
        // The DRM body must name contentType Vod and carry no format key at all.
        assertTrue(body, body.contains("\"contentType\":\"Vod\"") && !body.contains("format"));
    }

    @Test
    public void anEmptyStreamOrAFailedCallIsAnError() {
        NowCheckoutConfig.instance.config(video(false));
        // Two replies are queued for the loop's two rounds. First, an empty adaptive list with
        // responseCode GEO must give "Request Video Fail". Then a 500 whose body "down" must show
        // up in the cause.
        server.enqueue(new MockResponse().setBody("{\"asset\":{\"hls\":{\"adaptive\":[]}},\"responseCode\":\"GEO\"}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("down"));
        for (String expected : new String[]{"Request Video Fail", "down"}) {
            try {
                request();
                fail("expected an error");
            } catch (RuntimeException e) {
                assertTrue(String.valueOf(e.getCause()), String.valueOf(e.getCause()).contains(expected));
            }
        }
    }
}
