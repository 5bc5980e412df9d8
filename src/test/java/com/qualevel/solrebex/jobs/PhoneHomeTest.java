package com.qualevel.solrebex.jobs;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.adapter.AdSectionedRecyclerViewAdapter;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.other.WebActivity;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The phone home: the home list of banners and hot programmes, the
 * programmes by genre, the banners' targets, the in-list and splash ads and the live dot, against
 * the content API stand-in. A tall phone screen, so the home's rows are all laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class PhoneHomeTest {
    private static final List<String> HOT = Arrays.asList("City Lights", "Star Quiz Night", "Family Table", "Harbour Kitchen");

    private AppDriver driver;

    @Before
    public void start() throws Exception {
        TestServer.get();
        // the tutorial was seen (PushLinkTest has the first start)
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("PREF_TUTORIAL", "true").commit();
        driver = new AppDriver();
    }

    private void home() {
        driver.startLauncher(8);
        until("tv_programitemview_name");
        assertEquals("Home", ((TextView) driver.find("tv_title")).getText().toString());
    }

    // Browse home

    @Test
    public void homeListsHomeBannersThenHotProgrammesByViews() {
        home();
        // the pager lays out the pages beside the current one: collect them as it turns
        List<String> taglines = new ArrayList<>();
        driver.waitUntil(() -> {
            for (String t : driver.texts("tv_banner_tagline")) if (!taglines.contains(t)) taglines.add(t);
            return taglines.size() >= 3;
        }, 10);
        assertEquals(3, taglines.size());
        assertTrue(taglines.containsAll(Arrays.asList("Watch City Lights", "Win tickets", "Five trails for spring")));
        assertEquals(HOT, driver.texts("tv_programitemview_name"));
    }

    @Test
    public void webBannerOpensWebPageWithItsUrl() throws Exception {
        home();
        assertTrue(driver.waitUntil(() -> driver.shows("Win tickets"), 10));
        driver.click("Win tickets");
        assertTrue(driver.current() instanceof WebActivity);
        assertEquals(TestServer.get().baseUrl() + "/web/promo", driver.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void programmeBannerOpensThatProgrammeFromServer() {
        home();
        assertTrue(driver.waitUntil(() -> driver.shows("Watch City Lights"), 10));
        driver.click("Watch City Lights");
        until("tv_program_name");
        driver.waitUntil(() -> !((TextView) driver.find("tv_program_name")).getText().toString().isEmpty(), 10);
        assertTrue(driver.current() instanceof ProgramDetailsActivity);
        assertEquals("city-lights", driver.current().getIntent().getStringExtra("programmesSlug"));
        // the title comes only from the server's programme reply
        assertEquals("City Lights", ((TextView) driver.find("tv_program_name")).getText().toString());
    }

    @Test
    public void failedAdSlotLeavesListIntact() throws Exception {
        home();
        RecyclerView list = (RecyclerView) driver.find("rv_homefragment");
        // the data set has no ad tags: give the home's own list an ad slot with one, as HomeFragment builds it
        Fragment home = ((MainActivity) driver.current()).getFragment();
        java.lang.reflect.Field field = home.getClass().getDeclaredField("adapter");
        field.setAccessible(true);
        AdSpec adSpec = new Gson().fromJson("{ad_id: '/99/', android: {banners: [{code: 'home_list', size: '320x50'}]}}", AdSpec.class);
        AdSectionedRecyclerViewAdapter sectioned = new AdSectionedRecyclerViewAdapter(driver.current(), R.layout.section_ad,
                (RecyclerView.Adapter) field.get(home), adSpec);
        sectioned.setSections(new AdSectionedRecyclerViewAdapter.Section[]{new AdSectionedRecyclerViewAdapter.Section(4, 0)});
        ShadowLog.clear();
        list.setAdapter(sectioned);
        driver.waitFor(1);
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("/99/home_list): 3 No fill"));
        assertEquals(HOT, driver.texts("tv_programitemview_name"));
        assertEquals(0, ((ViewGroup) driver.find("ll_ad")).getChildCount());
    }

    // Programmes by genre

    @Test
    public void menuProgrammesThenGenreListsThatGenre() {
        home();
        driver.click("iv_menu_toggle");
        driver.click("Programmes");
        loaded();
        assertEquals("Programmes", ((TextView) driver.find("tv_title")).getText().toString());
        // all programmes, in the data set's order
        assertTrue(driver.screen(), String.join(",", driver.texts("tv_programitemview_name")).startsWith("Harbour Kitchen,City Lights,Mountain Trails"));
        driver.click("Drama");
        loaded();
        assertEquals(Arrays.asList("City Lights", "Family Table"), driver.texts("tv_programitemview_name"));
        // another genre gets its own reply, not the cached one of the first
        driver.click("News");
        loaded();
        assertEquals(Arrays.asList("Evening News", "Market Watch"), driver.texts("tv_programitemview_name"));
    }

    // The menu's live dot

    @Test
    public void liveDotShowsServerLiveEventUntilVisited() {
        home();
        // channel 96 is on the server besides the default 99: a live event
        assertTrue(driver.find("custom_toolbar").findViewById(R.id.live_dot).isShown());
        driver.click("iv_menu_toggle");
        assertEquals("Solre 96", ((TextView) driver.find("live_programme_title")).getText().toString());
        driver.click("Live");
        driver.waitFor(6);
        assertFalse(driver.find("custom_toolbar").findViewById(R.id.live_dot).isShown());
    }

    // The splash ad on a phone

    @Test
    public void splashAdExtrasAskForThatUnitAndSizeAndLayerStaysHiddenOnNoFill() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("splash", "phone_splash").putExtra("size", "300x250").putExtra("adid", "/99/");
        com.qualevel.solrebex.util.Constants.isTablet = false; // as the splash sets it on a phone
        ShadowLog.clear();
        driver.launch(intent);
        driver.waitFor(2);
        ViewGroup larger = (ViewGroup) driver.current().findViewById(R.id.rl_main_ads_larger);
        com.google.android.gms.ads.AdSize size = ((com.google.android.gms.ads.BaseAdView) larger.getChildAt(0)).getAdSize();
        assertEquals(300, size.getWidth());
        assertEquals(250, size.getHeight());
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains("(/99/phone_splash): 3 No fill"));
        assertFalse(driver.current().findViewById(R.id.rl_main_ads).isShown());
    }

    /** Waits (up to a minute) until the programme list's loader is gone: replies take real time. */
    private void loaded() {
        for (int i = 0; i < 60 && driver.current().findViewById(R.id.rl_programfragment_loading).isShown(); i++) driver.waitFor(1);
    }

    /** Waits (up to a minute) until a view with that id shows a text. */
    private void until(String idName) {
        for (int i = 0; i < 60 && (driver.current() == null || driver.current().isFinishing() || driver.texts(idName).stream().allMatch(String::isEmpty)); i++) driver.waitFor(1);
    }
}
