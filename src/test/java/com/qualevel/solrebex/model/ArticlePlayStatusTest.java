/*
 * Builds articles tied to an EPG slot from JSON with Gson and checks the play status getPlayStatus
 * gives for the slot times against the current time, the willReleaseVOD flag and whether an
 * episode is attached. status() writes start and end as epoch milliseconds and leaves the episode
 * object out entirely when withEpisode is false. The second test sends such an article through a
 * Parcel and checks the status and the thumbnail URL read back.
 */
package com.qualevel.solrebex.model;

import android.os.Parcel;

import com.google.gson.Gson;
import com.qualevel.solrebex.model.solrebex.article.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * An article about a broadcast is live while its EPG slot runs, upcoming before it, and after it
 * a replay or "coming soon" depending on whether its episode is out; handed to another screen in a
 * Parcel, it keeps that status.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePlayStatusTest {

    private static Article.Type status(long start, long end, boolean willReleaseVod, boolean withEpisode) {
        String json = "{\"associateTo\":\"epg\",\"willReleaseVOD\":" + willReleaseVod
                + ",\"epg\":{\"slug\":\"e1\",\"start\":" + start + ",\"end\":" + end + "}"
                + (withEpisode ? ",\"episode\":{\"slug\":\"ep1\"}" : "") + "}";
        return new Gson().fromJson(json, Article.class).getPlayStatus();
    }

    @Test
    public void epgSlotDecidesTheStatus() {
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        // A slot from an hour ago to an hour ahead counts as live, here with both flags off.
        assertEquals(Article.Type.LIVE, status(now - hour, now + hour, false, false));
        assertEquals(Article.Type.FUTURE, status(now + hour, now + 2 * hour, true, true));
        // For a slot that ended an hour ago, REPLAY needs a VOD to come and the episode; without
        // the episode it is COMMINGSOON, and with no VOD to come it is NOTHING even when the
        // episode is there.
        assertEquals(Article.Type.REPLAY, status(now - 2 * hour, now - hour, true, true));
        assertEquals(Article.Type.COMMINGSOON, status(now - 2 * hour, now - hour, true, false));
        assertEquals(Article.Type.NOTHING, status(now - 2 * hour, now - hour, false, true));
    }

    @Test
    public void theStatusAndThumbnailSurviveAParcel() {
        long now = System.currentTimeMillis();
        // The slot ended an hour ago, with a VOD to come and an episode attached, so REPLAY is
        // expected after the round trip.
        String json = "{\"associateTo\":\"epg\",\"willReleaseVOD\":true,\"thumbnail\":{\"url\":\"http://img/a1.png\"},"
                + "\"epg\":{\"slug\":\"e1\",\"start\":" + (now - 7200_000L) + ",\"end\":" + (now - 3600_000L) + "},"
                + "\"episode\":{\"slug\":\"ep1\"}}";
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(new Gson().fromJson(json, Article.class), 0);
        parcel.setDataPosition(0);
        Article copy = parcel.readParcelable(Article.class.getClassLoader());

        assertEquals(Article.Type.REPLAY, copy.getPlayStatus());
        assertEquals("http://img/a1.png", copy.getThumbnail().getUrl());
    }
}
