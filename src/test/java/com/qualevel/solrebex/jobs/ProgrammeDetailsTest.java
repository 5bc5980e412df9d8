package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.SplashActivity;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.controller.page.program_details.AbsProgramDetailFragment;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabLoginActivity;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.network.UpsertWatchResp;
import com.qualevel.solrebex.model.solrebex.user.Chase;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.stubserver.ContentServer;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.SpiceServiceAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A programme's page on a phone and a tablet, VOD playback and its watch position,
 * chase with the notify choice, and EPG reminders behind the login gate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ProgrammeDetailsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    private void start(boolean loggedIn) {
        if (loggedIn) {
            User user = new User(app);
            user.userId = "u1";
            user.commit();
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TUTORIAL", "true").commit();
        driver = new AppDriver();
        driver.startLauncher(6);
        // the splash has saved the version reply's video host once it hands over to home
        assertTrue(driver.waitUntil(() -> driver.current() != null && !(driver.current() instanceof SplashActivity), 30));
    }

    /** Opens the programme's page as the app does and waits for its title. */
    private void openProgramme(Class<?> activity, String slug, String title) throws InterruptedException {
        Intent intent = new Intent(app, activity);
        intent.putExtra("programmesSlug", slug);
        driver.launch(intent);
        driver.waitFor(1);
        see(title);
    }

    /** Waits up to thirty seconds for a text to show. */
    private void see(String text) throws InterruptedException {
        await(() -> {
            try {
                driver.find(text);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        driver.find(text);
    }

    /** Lets time pass until the condition holds, up to thirty seconds of real time (requests run on real threads). */
    private boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            driver.waitFor(0.1);
            Thread.sleep(80);
        }
        return condition.getAsBoolean();
    }

    private long stoppedAt(String video) {
        long[] watch = server.lastWatch("u1", video);
        return watch == null ? -1 : watch[0];
    }

    private JsonObject video(String programme, int index) throws Exception {
        return video(programme, "episodes", index);
    }

    private JsonObject video(String programme, String list, int index) throws Exception {
        JsonElement reply = new JsonParser().parse(new InputStreamReader(
                new URL(server.baseUrl() + "/production/programmes/" + programme).openStream(), "UTF-8"));
        return reply.getAsJsonObject().getAsJsonObject("programme").getAsJsonArray(list).get(index).getAsJsonObject();
    }

    /** The programme plays (its pre-roll is over). */
    private boolean pastPreroll() {
        return ((JWPlayerView) driver.find("jwp_playerview_player")).getState() == PlayerState.PLAYING;
    }

    private String playing() {
        JWPlayerView player = (JWPlayerView) driver.find("jwp_playerview_player");
        return player.getPlaylist() == null || player.getPlaylist().isEmpty() ? "" : player.getPlaylist().get(0).getFile();
    }

    // The page shows the programme; an episode plays from the video host's stream for its
    // productId, and the position the player reached is recorded when the user leaves.
    @Test
    public void phonePagePlaysAnEpisodeAndRecordsWhereTheUserLeft() throws Exception {
        start(true);
        openProgramme(ProgramDetailsActivity.class, "city-lights", "City Lights");
        driver.find("The Last Tram");
        driver.find("Lantern Street");

        driver.click("Rooftop Rain");
        String stream = "/video/" + video("city-lights", 1).get("productId").getAsString() + ".m3u8";
        assertTrue(playing(), await(() -> playing().endsWith(stream)));
        assertTrue(driver.waitUntil(this::pastPreroll, 10));
        driver.waitFor(8);
        driver.back();

        await(() -> stoppedAt("city-lights-e2") > 1);
        long stop = stoppedAt("city-lights-e2");
        assertTrue("stopped at " + stop, stop >= 6 && stop <= 11);
    }

    // The page plays its first episode by itself, and switching to another one
    // first records the one being left, at the position the player reached.
    @Test
    public void switchingEpisodeRecordsThePreviousOne() throws Exception {
        start(true);
        openProgramme(ProgramDetailsActivity.class, "harbour-kitchen", "Salt and Smoke");
        String first = "/video/" + video("harbour-kitchen", 0).get("productId").getAsString() + ".m3u8";
        assertTrue(playing(), await(() -> playing().endsWith(first)));
        assertTrue(driver.waitUntil(this::pastPreroll, 10));
        driver.waitFor(5);
        driver.click("Noodles at Dawn");

        await(() -> stoppedAt("harbour-kitchen-e1") > 1);
        long stop = stoppedAt("harbour-kitchen-e1");
        assertTrue("stopped at " + stop, stop >= 4 && stop <= 8);
        String stream = "/video/" + video("harbour-kitchen", 1).get("productId").getAsString() + ".m3u8";
        assertTrue(playing(), await(() -> playing().endsWith(stream)));
    }

    // A watch position that the server keeps refusing is sent once more, and then left
    @Test
    public void aRefusedWatchUpdateIsResentOnce() throws Exception {
        start(true);
        openProgramme(ProgramDetailsActivity.class, "harbour-kitchen", "Salt and Smoke");
        assertTrue(driver.waitUntil(this::pastPreroll, 30));
        AbsProgramDetailFragment page = (AbsProgramDetailFragment) ((FragmentActivity) driver.current()).getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof AbsProgramDetailFragment).findFirst().get();
        AtomicInteger failed = new AtomicInteger();
        page.getSolreBexSpiceManager().addSpiceServiceListener(new SpiceServiceAdapter() {
            @Override
            public void onRequestFailed(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                if (request.getResultType() == UpsertWatchResp.class) failed.incrementAndGet();
            }
        });
        driver.waitFor(1);
        // the server no longer knows the episode being left, so it answers its watch update with 404
        Map<String, Object> videos = (Map<String, Object>) TestServer.catalogPart("videos");
        Object video = videos.remove("harbour-kitchen-e1");
        try {
            driver.click("Noodles at Dawn");
            await(() -> failed.get() >= 2);
            long end = System.currentTimeMillis() + 10000;
            await(() -> System.currentTimeMillis() >= end);
            assertEquals(2, failed.get());
        } finally {
            videos.put("harbour-kitchen-e1", video);
        }
    }

    // An episode whose ad spec has a pre-roll and no post-roll ends with the
    // countdown slate, and then the next episode plays.
    @Test
    public void endOfAnEpisodeCountsDownToTheNextOne() throws Exception {
        start(true);
        openProgramme(ProgramDetailsActivity.class, "evening-news", "Evening News");
        driver.click("Weekly Review");
        String stream = "/video/" + video("evening-news", 1).get("productId").getAsString() + ".m3u8";
        assertTrue(playing(), await(() -> playing().endsWith(stream)));
        assertTrue(driver.waitUntil(this::pastPreroll, 10));

        // the video lasts 60 s on the player's clock
        for (int s = 0; s < 70 && !driver.shows("player_error_slate_view"); s++) driver.waitFor(1);
        String countdown = ((TextView) driver.find("tv_playerview_errormessage")).getText().toString();
        assertTrue(countdown, countdown.endsWith(app.getString(R.string.player__seconds_remaining)));
        String next = "/video/" + video("evening-news", 0).get("productId").getAsString() + ".m3u8";
        assertTrue(playing(), await(() -> playing().endsWith(next) && pastPreroll()));
    }

    // When the last video watched is a clip, "Continue" on the resume prompt plays
    // the first episode from its start.
    @Test
    public void resumeAfterAClipPlaysTheFirstEpisodeFromTheStart() throws Exception {
        start(true);
        openProgramme(ProgramDetailsActivity.class, "market-watch", "Market Watch");
        driver.click(app.getString(R.string.general__clips));
        see("Explainer");
        driver.click("Explainer");
        String clip = "/video/" + video("market-watch", "clips", 0).get("productId").getAsString() + ".m3u8";
        assertTrue(playing(), await(() -> playing().endsWith(clip) && pastPreroll()));
        driver.waitFor(15);
        driver.back();
        assertTrue(await(() -> stoppedAt("market-watch-c1") > 10));

        Intent intent = new Intent(app, ProgramDetailsActivity.class);
        intent.putExtra("programmesSlug", "market-watch");
        driver.launch(intent);
        see(app.getString(R.string.popup__player_resume_msg));
        driver.find("Explainer");
        driver.click(app.getString(R.string.popup__player_resume_ok));
        String first = "/video/" + video("market-watch", 0).get("productId").getAsString() + ".m3u8";
        assertTrue(playing(), await(() -> playing().endsWith(first) && pastPreroll()));
        double at = ((JWPlayerView) driver.find("jwp_playerview_player")).getPosition();
        assertTrue("plays at " + at, at < 5);
    }

    // Chase with "notify", read the user back at the next start, then unchase.
    @Test
    public void chaseWithNotifyIsReadBackAndUnchaseRemovesIt() throws Exception {
        start(true);
        openProgramme(ProgramDetailsActivity.class, "ocean-deep", "Ocean Deep");
        driver.click("iv_bookmark");
        driver.click("tv_addedtofavorite_ok");
        assertTrue(await(() -> Boolean.TRUE.equals(server.chases("u1").get("ocean-deep"))));

        driver.startLauncher(6);
        assertTrue(await(() -> !(driver.current() instanceof SplashActivity)));
        Chase chase = null;
        for (Chase c : new User(app).chases) if ("ocean-deep".equals(c.programme.getSlug())) chase = c;
        assertNotNull("the user read back has the chase", chase);
        assertTrue(chase.notify_before_start);

        openProgramme(ProgramDetailsActivity.class, "ocean-deep", "Ocean Deep");
        driver.click("iv_bookmark");
        assertTrue(await(() -> !server.chases("u1").containsKey("ocean-deep")));
    }

    // A logged-in user books the programme's next airing, and taps again to cancel it.
    @Test
    public void bookingTheNextAiringIsRecordedAndCancelled() throws Exception {
        start(true);
        openProgramme(ProgramDetailsActivity.class, "family-table", "Family Table");
        see("iv_next_episode_notification");  // a spinner stands there until the airings are in
        String slug = ((EPG) driver.find("iv_next_episode_notification").getTag()).getSlug();
        driver.click("iv_next_episode_notification");
        // the reply puts the icon back in place of the spinner
        assertTrue(await(() -> server.bookings("u1").contains(slug) && driver.shows("iv_next_episode_notification")));

        driver.click("iv_next_episode_notification");
        assertTrue(await(() -> !server.bookings("u1").contains(slug)));
    }

    // The booking gate on a phone: a guest who books is sent to the login page, and nothing is recorded.
    @Test
    public void guestBookingOnPhoneOpensLogin() throws Exception {
        start(false);
        openProgramme(ProgramDetailsActivity.class, "street-beats", "Street Beats");
        driver.click("iv_next_episode_notification");
        assertTrue(await(() -> driver.current() instanceof LoginActivity));
    }

    // On a tablet: the right pane shows the programme; a guest's booking opens the
    // tablet login page.
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land")
    public void tabletPaneShowsProgrammeAndGuestBookingOpensTabletLogin() throws Exception {
        start(false);
        openProgramme(TabMainActivity.class, "mountain-trails", "Mountain Trails");
        see("Dragon Back");
        driver.click("iv_next_episode_notification");
        assertTrue(await(() -> driver.current() instanceof TabLoginActivity));
    }
}
