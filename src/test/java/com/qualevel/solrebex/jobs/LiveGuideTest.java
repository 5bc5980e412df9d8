package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.custom.EpgDate;
import com.qualevel.solrebex.view.epg.EpgTabView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * On a phone: the live page plays the live event's channel (96) and, picked from the
 * channel menu, channel 99, each from its own stream; the TV Guide shows the chosen channel's
 * schedule from the chosen date.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveGuideTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        TestServer.get();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TUTORIAL", "true").commit();
        driver = new AppDriver();
        driver.startLauncher(6);
        // home has its replies in (its live dot among them) before the menu is used
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity && driver.shows("Most viewed"), 30));
        driver.waitRealTime(1);
    }

    private void menu(String entry) {
        driver.click("iv_menu_toggle");
        driver.click(entry);
    }

    private String playing() {
        JWPlayerView player = (JWPlayerView) driver.find("jwp_playerview_player");
        return player.getPlaylist() == null || player.getPlaylist().isEmpty() ? "" : player.getPlaylist().get(0).getFile();
    }

    // The menu's Live plays the live event on channel 96; the channel menu switches to 99, which plays its own stream
    @Test
    public void liveChannelPlaysItsStreamAndAnotherChannelPlaysItsOwn() throws Exception {
        menu("Live");
        assertTrue(driver.screen(), driver.waitUntil(() -> playing().endsWith("/live/ch96.m3u8"), 30));
        assertEquals("Solre 96", text("tv_epgheaderview_title"));
        driver.click("ll_epgheaderview_live");
        driver.click("tv_channel_title");  // the menu lists channel 99 first, under what it has on air
        assertTrue(driver.screen(), driver.waitUntil(() -> playing().endsWith("/live/ch99.m3u8"), 30));
        JsonObject now;
        try (InputStreamReader in = new InputStreamReader(new URL(TestServer.get().baseUrl() + "/production/channels/99").openStream(), "UTF-8")) {
            now = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("channel").getAsJsonObject("currentEPG");
        }
        assertEquals(now.get("program_title").getAsString(), text("tv_epgheaderview_title"));
    }

    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    // The channel switch shows channel 96's schedule; a date tab scrolls to that day
    @Test
    public void tvGuideShowsTheChosenChannelsScheduleFromTheChosenDate() throws Exception {
        menu("TV Guide");
        assertTrue(driver.waitUntil(() -> driver.shows("tv_liveitemview_title"), 30));
        driver.click("channel_96_btn");
        Map<Long, String> ch96 = titles("96");
        assertTrue(driver.screen(), driver.waitUntil(() -> {
            EPG first = firstRow();
            return first != null && first.getSlug().startsWith("96-");
        }, 30));

        EpgTabView tabs = (EpgTabView) driver.find("etv_epg");
        TabLayout.Tab last = tabs.getTabAt(tabs.getTabCount() - 1);
        EpgDate day = (EpgDate) last.getTag();
        driver.click(day.date);
        assertTrue(driver.screen(), driver.waitUntil(() -> firstRow() != null && firstRow().getStart() >= day.startTime, 30));
        EPG first = firstRow();
        assertTrue(first.getStart() <= day.endTime);
        assertEquals(ch96.get(first.getStart()), first.getProgram_title());
        assertEquals(first.getProgram_title(), ((TextView) firstRowView().findViewById(R.id.tv_liveitemview_title)).getText().toString());
    }

    /** The first fully shown schedule row, or null. */
    private View firstRowView() {
        RecyclerView list = (RecyclerView) driver.current().findViewById(R.id.rv_epg);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        int position = layout.findFirstCompletelyVisibleItemPosition();
        return position < 0 ? null : layout.findViewByPosition(position);
    }

    /** The programme of the first fully shown schedule row, or null. */
    private EPG firstRow() {
        View row = firstRowView();
        return row != null && row.getTag() instanceof EPG ? (EPG) row.getTag() : null;
    }

    /** The server's schedule of a channel: start time to programme title. */
    private static Map<Long, String> titles(String channel) throws Exception {
        JsonArray epgs;
        try (InputStreamReader in = new InputStreamReader(new URL(TestServer.get().baseUrl() + "/production/epgs/" + channel).openStream(), "UTF-8")) {
            epgs = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("epgs");
        }
        Map<Long, String> out = new HashMap<>();
        for (JsonElement e : epgs) {
            JsonObject epg = e.getAsJsonObject();
            out.put(epg.get("start").getAsLong(), epg.get("program_title").getAsString());
        }
        return out;
    }
}
