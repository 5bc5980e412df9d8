/*
 * Drives the app under Robolectric in a landscape television configuration and checks the home
 * rows and the search screen by reading the screen as text. Each test goes through start(), which
 * brings up the shared content server before the launcher so the app's requests have something to
 * reach, then waits for MainActivity and its row_content. showsRow tests for a row's quoted title
 * in the dump that driver.screen() returns. Lower rows are checked only after the selection of
 * container_list has been moved to them.
 */
package com.qualevel.solrebex.jobs;

import androidx.leanback.widget.VerticalGridView;

import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * The TV home (HomeBrowseFragment) shows the stand-in's home rows before the hot programmes; the
 * TV search lists the stand-in's matching episodes, and the app's empty result for no match.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvHomeRowsTest {

    /**
     * Getting the server first matters: the launcher's requests begin as soon as it starts.
     */
    private AppDriver start() throws Exception {
        TestServer.get();
        AppDriver driver = new AppDriver();
        driver.startLauncher(8);
        // Fails the test unless the main screen and its rows appear within the limit of 30 given
        // to waitUntil.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity && driver.shows("row_content"), 30));
        return driver;
    }

    private static boolean showsRow(AppDriver driver, String title) {
        // Matches the exact dump format of a view id, the view class and the quoted title, so a
        // change to the format of screen() breaks every row check here.
        return driver.screen().contains("row_content HorizontalGridView \"" + title + "\"");
    }

    @Test
    public void homeShowsTheServedRowsThenTheHotProgrammes() throws Exception {
        AppDriver driver = start();
        assertTrue(driver.screen(), showsRow(driver, "Live channels") && showsRow(driver, "New episodes"));
        // The result is not kept; the call is here only for its lookup of this episode card among
        // the served rows.
        driver.find("Ep 4 Lantern Street");
        // further down, as the D-pad would move the selection
        VerticalGridView rows = (VerticalGridView) driver.find("container_list");
        // Positions are indices in container_list: with this server's data, "For the family" is
        // checked at 3 and "Hot programmes" at 4.
        rows.setSelectedPosition(3);
        assertTrue(driver.screen(), driver.waitUntil(() -> showsRow(driver, "For the family"), 5));
        rows.setSelectedPosition(4);
        assertTrue(driver.screen(), driver.waitUntil(() -> showsRow(driver, "Hot programmes"), 5));
    }

    @Test
    public void searchListsTheMatchingEpisodesOrTheEmptyResult() throws Exception {
        AppDriver driver = start();
        driver.click("search_orb");
        // Checked at once, with no wait, so clicking the orb has to open SearchActivity before
        // click returns.
        assertTrue(driver.current() instanceof SearchActivity);
        driver.type("lb_search_text_editor", "Lights");
        assertTrue(driver.screen(), driver.waitUntil(() -> driver.shows("Ep 1 The Last Tram"), 10));
        // The second query goes into the same editor, and the check then waits for empty_textView.
        driver.type("lb_search_text_editor", "nothing like this");
        assertTrue(driver.screen(), driver.waitUntil(() -> driver.shows("empty_textView"), 10));
    }
}
