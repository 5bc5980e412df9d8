/*
 * Drives the TV build of the app end to end under Robolectric against the content server from
 * TestServer, signed in as user u1 before each test. setUp clears the cached UserInfo singleton,
 * then stores the user id and a token the server issued, so every launch starts logged in. startOn
 * launches through AppDriver, waits for the main activity's rows and selects a header row by
 * index. row polls a rows page until the row with a given title appears and returns its items.
 * post writes records to the server under the same token, so it must run before startOn for the
 * mine page to read them on its first load.
 */
package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.IndexFragment;
import com.qualevel.solrebex.controller.page.LoginFragment;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.ProgrammeDetailV2Activity;
import com.qualevel.solrebex.controller.page.other.WebActivity;
import com.qualevel.solrebex.model.solrebex.user.Chase;
import com.qualevel.solrebex.model.solrebex.user.History;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.stubserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a TV: my records shows the user's watch history and favourites from the server,
 * and a favourite opens its programme; the settings entries open their page, log out and switch the
 * language.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvRecordsSettingsTest {
    /**
     * Positions of the mine and settings entries in the header list of IndexFragment; both tests
     * select by these indices, so a change in the header order moves them.
     */
    private static final int MINE = 3, SETTINGS = 4;
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private AppDriver driver;
    /**
     * Access token issued in setUp; post sends it so the records land on the same user the app is
     * signed in as.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // the cached user outlives a test otherwise
        ReflectionHelpers.setStaticField(UserInfo.class, "INSTANCE", null);
        UserInfo user = UserInfo.getInstance(app);
        user.setUserId("u1");
        // The first entry of the issued tokens is used as the access token, and it is set before
        // commit so the stored user is complete.
        token = server.issueTokens("u1")[0];
        user.setAccessToken(token);
        // The user is persisted here, before startOn launches any activity.
        user.commit();
    }

    /** Starts the TV and shows the page of the given header row. */
    private Fragment startOn(int header) {
        driver = new AppDriver();
        driver.startLauncher(8);
        // The header is only selected after a MainActivity shows row_content; before that, index()
        // could cast the wrong activity or find no fragment.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity && driver.shows("row_content"), 30));
        // selects the header row as the D-pad does (TvHomeTest goes down the headers by D-pad)
        index().setSelectedPosition(header);
        driver.waitFor(1);
        // The main fragment is read after waitFor(1) so the page swap caused by the selection has
        // happened; callers cast it to the page type they expect, such as RowsSupportFragment for
        // mine.
        return index().getMainFragment();
    }

    private IndexFragment index() {
        // Takes the first fragment of the main activity's fragment manager as the index, which
        // holds only while driver.current() is a MainActivity.
        return (IndexFragment) ((MainActivity) driver.current()).getSupportFragmentManager().getFragments().get(0);
    }

    /** What the cards of the page's row so titled stand for, once the row is in. */
    private List<Object> row(RowsSupportFragment page, String title) {
        List<Object> items = new ArrayList<>();
        // The items are copied inside the wait condition, in the same pass that finds the row; if
        // no row of that title appears in time, the assertion fails. Every row on the page is cast
        // to ListRow, so another row type would throw.
        assertTrue(driver.waitUntil(() -> {
            for (int i = 0; i < page.getAdapter().size(); i++) {
                ListRow row = (ListRow) page.getAdapter().get(i);
                if (title.equals(row.getHeaderItem().getName())) {
                    for (int j = 0; j < row.getAdapter().size(); j++) items.add(row.getAdapter().get(j));
                    return true;
                }
            }
            return false;
        }, 30));
        return items;
    }

    /** Records on the server, as the phone or the player would, a watch and a chase of user u1. */
    private void post(String path, String form) throws Exception {
        // Builds /production/me/<path>/1/n1 under the server's base URL; for example, path
        // watch/city-lights-e2 posts to .../production/me/watch/city-lights-e2/1/n1.
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/production/me/" + path + "/1/n1").openConnection();
        http.setRequestMethod("POST");
        http.setRequestProperty("Authorization", "Bearer " + token);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // setDoOutput lets getOutputStream be opened for the form body, which is written as UTF-8
        // bytes.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply; anything but 200 fails the
        // test before the app starts.
        assertEquals(200, http.getResponseCode());
    }

    @Test
    public void myRecordsShowTheServersHistoryAndFavouritesAndAFavouriteOpensItsProgramme() throws Exception {
        // last_watch_on is the current time in milliseconds, which makes this the user's newest
        // watch.
        post("watch/city-lights-e2", "last_stop_at=20&last_watch_on=" + System.currentTimeMillis());
        post("chase/ocean-deep", "notify_before_start=true");
        RowsSupportFragment page = (RowsSupportFragment) startOn(MINE);

        // the newest watch comes first; the favourites are the server's chases
        assertEquals("city-lights-e2", ((History) row(page, "Watch history").get(0)).video.getSlug());
        Set<String> favourites = new HashSet<>();
        for (Object chase : row(page, "Favourites")) favourites.add(((Chase) chase).programme.getSlug());
        // Compares with every chase the server holds for u1, not only the one posted here, so the
        // row must list exactly the server's set.
        assertEquals(server.chases("u1").keySet(), favourites);

        int row = 0;
        while (!"Favourites".equals(((ListRow) page.getAdapter().get(row)).getHeaderItem().getName())) row++;
        // Selecting without animation lets the row's view holder and its card views exist after
        // the short wait.
        page.setSelectedPosition(row, false);
        driver.waitFor(1);
        ViewGroup cards = ((ListRowPresenter.ViewHolder) page.getRowViewHolder(row)).getGridView();
        boolean clicked = false;
        // Only cards already laid out as children of the grid are searched, so the ocean-deep card
        // must be among them; the loop ends at the first matching card whose performClick reports
        // a handled click.
        for (int i = 0; i < cards.getChildCount() && !clicked; i++) {
            // the card view inside any wrapper the row adds
            ItemBridgeAdapter.ViewHolder card = (ItemBridgeAdapter.ViewHolder) ((BaseGridView) cards).getChildViewHolder(cards.getChildAt(i));
            clicked = "ocean-deep".equals(((Chase) card.getItem()).programme.getSlug()) && card.getViewHolder().view.performClick();
        }
        assertTrue("a card of the favourite", clicked);
        // Passes only when the detail activity is in front, lists Ep 1 and its title view reads
        // Ocean Deep, the programme of the clicked chase.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof ProgrammeDetailV2Activity && driver.shows("Ep 1")
                && "Ocean Deep".contentEquals(((TextView) driver.find("activity_programme_detail_tv_title")).getText()), 30));
    }

    @Test
    public void settingsOpenTheirPageLogOutAndSwitchTheLanguage() {
        startOn(SETTINGS);
        assertTrue(driver.waitUntil(() -> driver.shows("FAQ") && driver.shows("Log out"), 30));

        driver.click("FAQ");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof WebActivity, 30));
        // The FAQ page is checked through the Robolectric WebView shadow's last loaded URL,
        // server.baseUrl() plus /web/faq, not through anything rendered.
        assertEquals(server.baseUrl() + "/web/faq", shadowOf((WebView) driver.find("wv_web")).getLastLoadedUrl());
        // Returns to the settings page for the logout step.
        driver.back();

        driver.click("Log out");
        // Confirms the logout dialog; afterwards the Log in entry must show and the stored user
        // must no longer count as logged in.
        driver.click("OK");
        assertTrue(driver.waitUntil(() -> driver.shows("Log in"), 30));
        assertFalse(UserInfo.getInstance(app).isLogined());
        // the mine row is the sign-in page again
        index().setSelectedPosition(MINE);
        driver.waitFor(1);
        assertTrue(index().getMainFragment() instanceof LoginFragment);

        // The settings page is selected again after logout to reach the language entries.
        index().setSelectedPosition(SETTINGS);
        assertTrue(driver.waitUntil(() -> driver.shows("中文"), 30));
        driver.click("中文");
        // Passes once a MainActivity shows the settings header and the all-programmes label in
        // Chinese, which proves the switch took effect on the main screen.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity && driver.shows("設定") && driver.shows("全部節目"), 30));
    }
}
