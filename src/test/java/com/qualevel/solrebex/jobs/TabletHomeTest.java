package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.program_details.AbsProgramDetailFragment;
import com.qualevel.solrebex.controller.page_tablet.TabBannerReadTVFragment;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.controller.page_tablet.program_details.TabProgramDetailsFragment;
import com.qualevel.solrebex.controller.page_tablet.tutorial.TabTutorialActivity;
import com.qualevel.solrebex.stubserver.ContentServer;
import com.qualevel.solrebex.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tablet home: both panes, genre and programme
 * routing, the channel 99 ticker, the first-run tutorial, the leave dialog and the review prompt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land")
public class TabletHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    private AppDriver start(boolean tutorialSeen, int plays) {
        if (tutorialSeen) PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TUTORIAL", "true").commit();
        for (int i = 0; i < plays; i++) Util.incrementAppReviewCount(app);
        AppDriver driver = new AppDriver();
        driver.startLauncher(8);
        // the splash routes to the tutorial, or to home, which is ready once both panes and the ticker are filled
        waitUntil(driver, () -> driver.current() instanceof TabTutorialActivity || (driver.current() instanceof TabMainActivity
                && driver.screen().contains("Weekend picks") && driver.screen().contains("Drama")
                && ((TextView) driver.current().findViewById(R.id.tv_tabmain_livename)).length() > 0));
        return driver;
    }

    /** Lets time pass until the condition holds (requests run on background threads), 30 s at most. */
    private static void waitUntil(AppDriver driver, BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) driver.waitFor(0.5);
    }

    /** The genre pane's rows of that name (the top bar's ticker shows the same name while it is on air). */
    private static ArrayList<View> genreRows(AppDriver driver, String name) {
        ArrayList<View> rows = new ArrayList<>();
        driver.current().findViewById(R.id.left_container).findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
        rows.removeIf(row -> !row.isShown());
        return rows;
    }

    private static Fragment rightPane(AppDriver driver) {
        return ((FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.right_container);
    }

    private static String text(AppDriver driver, String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    // Home fills both panes from the data set; a genre lists its programmes, a programme opens its details

    @Test
    public void homeFillsBothPanesFromTheDataSet() {
        AppDriver driver = start(true, 0);
        assertTrue(driver.current() instanceof TabMainActivity);
        driver.find("Drama");
        driver.find("Kids");
        driver.find("Weekend picks");
        String screen = driver.screen();
        assertTrue(screen, screen.contains("Watch City Lights") || screen.contains("Win tickets"));
        assertTrue(rightPane(driver) instanceof TabBannerReadTVFragment);
    }

    // With no home banners the right pane still loads its topics
    @Test
    public void homeWithoutBannersStillShowsTheTopics() throws Exception {
        List<?> banners = (List<?>) TestServer.catalogPart("banners");
        List<Object> saved = new ArrayList<>(banners);
        banners.clear();
        try {
            AppDriver driver = start(true, 0);
            driver.find("Weekend picks");
            assertFalse(driver.shows("rl_tabbannerreadtvfragment_loading"));
        } finally {
            ((List<Object>) banners).addAll(saved);
        }
    }

    @Test
    public void genreListsItsProgrammesAndAProgrammeOpensItsDetails() throws Exception {
        AppDriver driver = start(true, 0);
        driver.click("Drama");
        waitUntil(driver, () -> !genreRows(driver, "City Lights").isEmpty() && !driver.screen().contains("Harbour Kitchen"));
        driver.find("City Lights");
        driver.find("Family Table");
        String screen = driver.screen();
        assertFalse(screen, screen.contains("Harbour Kitchen"));

        View row = genreRows(driver, "Family Table").get(0);
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        waitUntil(driver, () -> rightPane(driver) instanceof TabProgramDetailsFragment);
        Fragment right = rightPane(driver);
        assertTrue(String.valueOf(right), right instanceof TabProgramDetailsFragment);
        Field slug = AbsProgramDetailFragment.class.getDeclaredField("mProgrammesSlug");
        slug.setAccessible(true);
        assertEquals("family-table", slug.get(right));

        // back from the details returns to the home pane, not the leave dialog
        driver.back();
        assertTrue(rightPane(driver) instanceof TabBannerReadTVFragment);
        assertNull(driver.dialog());
    }

    // The top bar's ticker shows what channel 99 has on air now

    @Test
    public void tickerShowsTheProgrammeOnAirOnChannel99() throws Exception {
        AppDriver driver = start(true, 0);
        JsonObject now;
        try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + "/production/channels/99").openStream(), "UTF-8")) {
            now = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("channel").getAsJsonObject("currentEPG");
        }
        // the ticker rolls through channel 99's programme and the live events
        String title = now.get("program_title").getAsString();
        waitUntil(driver, () -> title.equals(text(driver, "tv_tabmain_livename")));
        assertEquals(title, text(driver, "tv_tabmain_livename"));
    }

    // The tutorial on the first start only

    @Test
    public void firstStartShowsTheTutorialAndTheSecondDoesNot() {
        AppDriver driver = start(false, 0);
        assertTrue(driver.current() instanceof TabTutorialActivity);
        ((ViewPager) driver.find("pager")).setCurrentItem(3, false);
        driver.waitFor(0.5);
        driver.click("tv_skip");
        assertTrue(driver.current() instanceof TabMainActivity);
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_TUTORIAL", ""));

        AppDriver again = start(false, 0);
        assertTrue(again.current() instanceof TabMainActivity);
    }

    // 1.3: back on home asks before leaving

    @Test
    public void backOnHomeAsksBeforeLeaving() {
        AppDriver driver = start(true, 0);
        driver.back();
        assertNotNull(driver.dialog());
        driver.find(app.getString(R.string.popup__leave_msg));
        driver.click(app.getString(R.string.popup__cancel));
        assertTrue(driver.current() instanceof TabMainActivity);
        driver.back();
        driver.click(app.getString(R.string.popup__OK));
        assertNull(driver.current());
    }

    // The review prompt after enough plays; sending it posts the review

    @Test
    public void reviewPromptAfterFivePlaysPostsTheReview() {
        AppDriver driver = start(true, 5);
        driver.find(app.getString(R.string.review__title));
        View root = driver.dialog().getWindow().getDecorView();
        find(root, RatingBar.class).setRating(4);
        String comment = "tablet review " + System.nanoTime();
        find(root, EditText.class).setText(comment);
        driver.click(app.getString(R.string.review__send));
        String thanks = app.getString(R.string.review__thanks);
        waitUntil(driver, () -> thanks.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(thanks, ShadowToast.getTextOfLatestToast());

        JsonObject sent = null;
        for (JsonObject review : server.reviews()) if (review.has("comment") && comment.equals(review.get("comment").getAsString())) sent = review;
        assertNotNull(server.reviews().toString(), sent);
        assertEquals(4, sent.get("rating").getAsInt());

        // once sent it is not asked again, however many plays follow
        for (int i = 0; i < 5; i++) Util.incrementAppReviewCount(app);
        reenterHome(driver);
        assertNull(driver.dialog());
    }

    @Test
    public void reviewPromptWaitsForFivePlaysAndLaterPutsItOff() {
        AppDriver driver = start(true, 4);
        assertNull(driver.dialog());
        Util.incrementAppReviewCount(app);
        reenterHome(driver);
        driver.find(app.getString(R.string.review__title));
        int before = server.reviews().size();
        driver.click(app.getString(R.string.review__later));
        assertNull(driver.dialog());
        assertEquals(before, server.reviews().size());

        // "Later" starts the count again: four more plays do not bring it back
        for (int i = 0; i < 4; i++) Util.incrementAppReviewCount(app);
        reenterHome(driver);
        assertNull(driver.dialog());
    }

    /** Opens the settings from the top bar and comes back, which resumes home. */
    private static void reenterHome(AppDriver driver) {
        driver.click("rl_tabmain_settings");
        driver.back();
        assertTrue(driver.current() instanceof TabMainActivity);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
