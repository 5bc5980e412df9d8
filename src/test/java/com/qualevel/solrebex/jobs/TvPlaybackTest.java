/*
 * Plays videos in VideoPlaybackActivity, launched straight from an intent, against the content
 * server, with user u1 signed in by tokens that the server itself issues. setUp signs the user in
 * and then starts the launcher, waiting for MainActivity before any test plays a video. A test
 * fetches a programme with programme(), opens it with play(), then polls the JW player view
 * through player() and playingPast(), and the control fragment through controls(). stoppedAt reads
 * back what the server recorded as u1's last watch position for a video.
 */
package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PlaybackControlsRow;

import com.google.gson.Gson;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.player.VideoPlaybackActivity;
import com.qualevel.solrebex.controller.page.player.VideoPlaybackControlFragment;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.network.ProgrammeResp;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.stubserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * TV playback (VideoPlaybackActivity), opened with the intent the programme page builds: the watch
 * position is saved and a replay resumes there; a pre-roll plays before the programme and the
 * controls come back after it; the quality button opens its menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvPlaybackTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // Index 0 of the issued tokens is used as the access token and index 1 as the refresh
        // token.
        server = TestServer.get();
        String[] tokens = server.issueTokens("u1");
        UserInfo user = UserInfo.getInstance(app);
        user.setUserId("u1");
        user.setAccessToken(tokens[0]);
        user.setRefreshToken(tokens[1]);
        // the start: the version reply gives the video host
        driver = new AppDriver();
        driver.startLauncher(8);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity, 30));
    }

    private ProgrammeResp programme(String slug) throws Exception {
        // Reads the programme's JSON from the server's /production/programmes/ path for the slug
        // and parses it with Gson as UTF-8; try-with-resources closes the stream even when parsing
        // fails.
        try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + "/production/programmes/" + slug).openStream(), "UTF-8")) {
            return new Gson().fromJson(in, ProgrammeResp.class);
        }
    }

    /** Opens the player as ProgrammeDetailV2Activity.playVideo does, with the saved position when there is one. */
    private VideoPlaybackActivity play(Programme programme, Episode episode, long savedAt) {
        // The extra keys must match the ones the activity reads; a renamed key would leave the
        // player without that input.
        Intent intent = new Intent(app, VideoPlaybackActivity.class);
        intent.putExtra("Episode", episode);
        intent.putExtra("IS_CLIP_ONLY", false);
        intent.putExtra("Program_trailer", programme.getAvailableTrailer());
        intent.putExtra("Episode_list", new ArrayList<>(programme.getEpisodes()));
        intent.putExtra("AD_SPEC_KEY", programme.getAdSpec());
        // The position is sent only when it is above zero. For example, savedAt 12 adds
        // LAST_WATCH_POSITION 12 with source "/watched", while savedAt 0 sends no position and the
        // source "/programmes".
        if (savedAt > 0) intent.putExtra("LAST_WATCH_POSITION", savedAt);
        intent.putExtra("SOURCE_KEY", savedAt > 0 ? "/watched" : "/programmes");
        intent.putExtra("GENRE_ID_KEY", programme.getGenresStr());
        return (VideoPlaybackActivity) driver.launch(intent);
    }

    private JWPlayerView player() {
        android.view.ViewGroup container = (android.view.ViewGroup) driver.current().findViewById(R.id.rl_jwplayer_container);
        // Null until the player view has been added to the container; the first child is taken to
        // be the JWPlayerView.
        return container.getChildCount() > 0 ? (JWPlayerView) container.getChildAt(0) : null;
    }

    private boolean playingPast(double seconds) {
        // Looks the player up again on each call. playingPast(0) is true as soon as the player is
        // PLAYING at any position.
        return player() != null && player().getState() == PlayerState.PLAYING && player().getPosition() >= seconds;
    }

    private VideoPlaybackControlFragment controls() {
        return (VideoPlaybackControlFragment) ((FragmentActivity) driver.current()).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_video_playback_control);
    }

    private long stoppedAt(String video) {
        // Returns -1 when the server has no record, so a check such as "at least 8" keeps waiting
        // until a save arrives.
        long[] watch = server.lastWatch("u1", video);
        return watch == null ? -1 : watch[0];
    }

    // A clip has no pre-roll: the position is saved on leaving, and a replay starts there.
    @Test
    public void playbackSavesThePositionAndAReplayResumesThere() throws Exception {
        Programme programme = programme("ocean-deep").programme;
        Episode clip = programme.getClips().get(0);
        play(programme, clip, 0);
        assertTrue(driver.waitUntil(() -> playingPast(8), 30));
        // Leaving the player with back is what makes the app send the position to the server.
        driver.back();
        assertTrue(driver.waitUntil(() -> stoppedAt(clip.getSlug()) >= 8, 10));
        long saved = stoppedAt(clip.getSlug());

        // Replays from the saved position, taking the "/watched" source branch of play().
        play(programme, clip, saved);
        assertTrue(driver.waitUntil(() -> playingPast(0), 10));
        // Passes if playback started at or after the saved position, not at 0.
        assertTrue("replay at " + player().getPosition() + ", saved " + saved, player().getPosition() >= saved);
    }

    // An episode plays the programme's pre-roll first: the controls hide during it and come back
    // with the programme; the quality button then opens its menu.
    @Test
    public void thePrerollPlaysThenTheProgrammeWithTheControlsBack() throws Exception {
        ProgrammeResp reply = programme("street-beats");
        // The check below relies on exactly one Android TV pre-roll in this programme's ad spec.
        assertEquals(1, reply.programme.getAdSpec().androidtv.prerolls.size());
        play(reply.programme, reply.programme.getEpisodes().get(0), 0);
        // the ad: no loading spinner, no controls, the programme held at 0:00
        assertTrue(driver.waitUntil(() -> player() != null && !driver.shows("progressBar_jwplayer_loading"), 10));
        driver.waitFor(1);
        // While the ad runs, the controls are hidden and the programme's position is still 0.
        assertTrue(controls().isHidden() && player().getPosition() == 0);
        // Position past 1 with visible controls shows that the programme itself is now playing
        // after the ad.
        assertTrue(driver.waitUntil(() -> playingPast(1) && !controls().isHidden() && controls().getView().isShown(), 10));

        // Searches the secondary actions of the first controls row; if more than one matches, the
        // last HighQualityAction found is kept.
        ObjectAdapter actions = ((PlaybackControlsRow) controls().getAdapter().get(0)).getSecondaryActionsAdapter();
        PlaybackControlsRow.HighQualityAction quality = null;
        for (int i = 0; i < actions.size(); i++)
            if (actions.get(i) instanceof PlaybackControlsRow.HighQualityAction) quality = (PlaybackControlsRow.HighQualityAction) actions.get(i);
        assertNotNull("quality button", quality);
        // Calls the click handler directly instead of focusing the button by key.
        controls().onActionClicked(quality);
        driver.waitFor(0.5);
        // Finding the "720p" entry is the sign that the quality menu opened.
        driver.find("720p");
    }
}
