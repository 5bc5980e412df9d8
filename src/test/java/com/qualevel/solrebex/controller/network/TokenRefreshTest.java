/*
 * Checks how the API client handles an expired access token, using the shared content server from
 * TestServer. u1's tokens are stored in UserInfo and then expired on the server, and
 * retrieveFollowUps is called with the old token: the call must succeed and both stored tokens
 * must change. After a second expiry, with the stored refresh token replaced by "revoked", the
 * call must throw and leave u1 signed out.
 */
package com.qualevel.solrebex.controller.network;

import android.content.Context;

import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.stubserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The API client's answer to a 401: one refresh with the stored refresh token, then the call again
 * with the new token; a failed refresh signs the user out and fails the call.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @Test
    public void anExpiredTokenIsRefreshedAndAFailedRefreshSignsOut() throws Exception {
        ContentServer server = TestServer.get();
        Context context = RuntimeEnvironment.getApplication();
        // issueTokens gives the access token at index 0 and the refresh token at index 1.
        String[] tokens = server.issueTokens("u1");
        UserInfo user = UserInfo.getInstance(context);
        user.setUserId("u1");
        user.setAccessToken(tokens[0]);
        user.setRefreshToken(tokens[1]);
        user.commit();
        // The tokens are committed first and expired afterwards, so the first call goes out with a
        // token the server has just expired.
        server.expireTokens();

        // A non-null followUps shows the call went through. The two asserts below show the refresh
        // replaced both stored tokens.
        assertNotNull(APIManagerV2.getInstance(context).getSolreBexService().retrieveFollowUps("Bearer " + tokens[0]).followUps);
        assertNotEquals(tokens[0], user.getAccessToken());
        assertNotEquals(tokens[1], user.getRefreshToken());

        server.expireTokens();
        // The refresh token is replaced only after this second expiry, so the next call has to
        // refresh and cannot.
        user.setRefreshToken("revoked");
        try {
            APIManagerV2.getInstance(context).getSolreBexService().retrieveFollowUps("Bearer " + user.getAccessToken());
            fail("a failed refresh fails the call");
        } catch (Exception expected) {
            assertNull(user.getAccessToken());
            assertFalse(user.isLogined());
        }
    }
}
