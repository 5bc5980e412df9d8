package com.qualevel.solrebex.controller.network;

import android.content.Context;

import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The API client's answer to a 401: one refresh with the stored refresh token, then the call again
 * with the new token; a failed refresh signs the user out and fails the call.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @Test
    public void anExpiredTokenIsRefreshedAndAFailedRefreshSignsOut() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        System.setProperty("solrebex.api", server.url("/").toString().replaceAll("/$", ""));
        Context context = RuntimeEnvironment.getApplication();
        UserInfo user = UserInfo.getInstance(context);
        user.setUserId("u1");
        user.setAccessToken("old");
        user.setRefreshToken("r1");
        user.commit();

        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"new\",\"token_type\":\"bearer\",\"refresh_token\":\"r2\"}"));
        server.enqueue(new MockResponse().setBody("{\"followUps\":[]}"));
        assertEquals(0, APIManagerV2.getInstance(context).getSolreBexService().retrieveFollowUps("Bearer old").followUps.size());

        assertEquals("Bearer old", server.takeRequest().getHeader("Authorization"));
        RecordedRequest refresh = server.takeRequest();
        assertEquals("/production/auth-server/oauth/token", refresh.getPath());
        String form = refresh.getBody().readUtf8();
        assertTrue(form, form.contains("refresh_token=r1") && form.contains("grant_type=refresh_token"));
        assertEquals("Bearer new", server.takeRequest().getHeader("Authorization"));
        assertEquals("r2", user.getRefreshToken());

        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setResponseCode(400));
        try {
            APIManagerV2.getInstance(context).getSolreBexService().retrieveFollowUps("Bearer new");
            fail("a failed refresh fails the call");
        } catch (Exception expected) {
            assertNull(user.getAccessToken());
            assertTrue(!user.isLogined());
        }
        server.shutdown();
    }
}
