package com.qualevel.solrebex.model;

import com.google.gson.Gson;
import com.qualevel.solrebex.model.solrebex.article.Article;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * An article about a broadcast is live while its EPG slot runs, upcoming before it, and after it
 * a replay or "coming soon" depending on whether its episode is out.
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
        assertEquals(Article.Type.LIVE, status(now - hour, now + hour, false, false));
        assertEquals(Article.Type.FUTURE, status(now + hour, now + 2 * hour, true, true));
        assertEquals(Article.Type.REPLAY, status(now - 2 * hour, now - hour, true, true));
        assertEquals(Article.Type.COMMINGSOON, status(now - 2 * hour, now - hour, true, false));
        assertEquals(Article.Type.NOTHING, status(now - 2 * hour, now - hour, false, true));
    }
}
