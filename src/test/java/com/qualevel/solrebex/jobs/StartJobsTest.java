/*
 * Launches the app under Robolectric and checks where the start leads: phone, tablet and TV homes,
 * the update dialog when the server refuses the installed version, the Retry dialog when the
 * server is unreachable, the silent login of a saved user and each sliding-menu page. The @Before
 * step marks the tutorial seen. start() makes sure the server is up, then launches through a fresh
 * AppDriver. Tests that change global state, such as the package's versionName or the solrebex.api
 * system property, set it before starting; the server-down test puts the property back in a
 * finally block.
 */
package com.qualevel.solrebex.jobs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.SplashActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.stubserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the splash checks the version (and silently logs a saved user in), then lands on the
 * phone's sliding-menu home, the tablet home or the TV browse screen; the phone menu's pages.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** The tutorial was seen: the first start's tutorial is PushLinkTest's. */
    @Before
    public void tutorialSeen() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TUTORIAL", "true").commit();
    }

    private AppDriver start(double seconds) throws Exception {
        // Called so the server is ready before the app sends its first request.
        TestServer.get();
        AppDriver driver = new AppDriver();
        driver.startLauncher(seconds);
        return driver;
    }

    private static AlertDialog retryDialog() {
        // Scans every dialog Robolectric recorded as shown and returns the first one still showing
        // whose positive button reads "Retry", or null if none is found.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && "Retry".contentEquals(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).getText()))
                return (AlertDialog) dialog;
        }
        return null;
    }

    private static String title(AppDriver driver) {
        return ((TextView) driver.find("tv_title")).getText().toString();
    }

    // ---- where the start lands ----

    @Test
    public void phoneHoldsTheSplashFiveSecondsThenShowsTheSlidingMenuHome() throws Exception {
        // Passing 4 to startLauncher leaves the splash still current, which the next line checks
        // before waiting for MainActivity.
        AppDriver driver = start(4);
        assertTrue(driver.current() instanceof SplashActivity);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity, 30));
        assertEquals("Home", title(driver));
        assertTrue(driver.waitUntil(() -> driver.shows("Most viewed"), 30));
        // Opening the menu must show lv_slidingmenu with a "Log in" entry, since no user is saved.
        driver.click("iv_menu_toggle");
        driver.find("lv_slidingmenu");
        driver.find("Log in");
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land")
    public void tabletLandsOnTheTabletHome() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TUTORIAL", "true").commit();
        AppDriver driver = start(8);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof TabMainActivity, 30));
        assertTrue(driver.waitUntil(() -> driver.shows("Weekend picks"), 30));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void televisionLandsOnTheBrowseRows() throws Exception {
        AppDriver driver = start(8);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity && driver.shows("row_content"), 30));
        // The first row's content description must be "Live channels"; each header below is then
        // looked up by its text.
        assertEquals("Live channels", driver.find("row_content").getContentDescription().toString());
        driver.find("main_image");
        for (String header : new String[]{"Home", "All programmes", "Live", "My SolreBex", "Settings"}) driver.find(header);
    }

    // ---- the version check ----

    @Test
    public void anInstalledVersionTheServerNoLongerAllowsAsksForAnUpdateAndStays() throws Exception {
        // Sets the installed versionName that Robolectric reports to "2.0.0", which the test
        // expects the server's version check to refuse.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
        AppDriver driver = start(10);
        assertTrue(driver.current() instanceof SplashActivity);
        assertTrue(driver.waitUntil(() -> driver.dialog() != null, 30));
        AlertDialog dialog = (AlertDialog) driver.dialog();
        assertEquals(app.getString(R.string.dialog_need_update), shadowOf(dialog).getTitle().toString());
        // Ten more seconds pass with the dialog up, and the splash must still be current: the
        // refusal stops the start.
        driver.waitFor(10);
        assertTrue(driver.current() instanceof SplashActivity);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the button's click handling, so the activity it starts is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The recorded intent must be a VIEW of baseUrl + "/web/download".
        assertEquals(TestServer.get().baseUrl() + "/web/download", download.getDataString());
    }

    @Test
    public void aSavedUserBackFromTheStoreStillMeetsTheUpdateDialog() throws Exception {
        User saved = new User(app);
        saved.userId = "u1";
        // Saving a user makes the splash also try the silent login alongside the version check.
        saved.commit();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0.0";
        AppDriver driver = start(10);
        assertTrue(driver.waitUntil(() -> driver.dialog() != null, 30));
        AlertDialog dialog = (AlertDialog) driver.dialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        driver.leaveAndReturn();
        // back on top, the splash hands the login and version replies to its listeners again
        assertTrue(driver.waitUntil(() -> !(driver.current() instanceof SplashActivity)
                || (driver.dialog() != null && driver.dialog() != dialog), 30));
        // The wait above ends either when the splash is left or when a different dialog instance
        // shows. These lines require the second case: still on the splash, with a fresh update
        // dialog.
        assertTrue(driver.screen(), driver.current() instanceof SplashActivity);
        assertEquals(app.getString(R.string.dialog_need_update), shadowOf((AlertDialog) driver.dialog()).getTitle().toString());
        // Over ten more seconds the splash must never be left.
        assertFalse(driver.waitUntil(() -> !(driver.current() instanceof SplashActivity), 10));
    }

    @Test
    public void withTheServerDownTheSplashOffersRetryAndGoesOnOnceItIsBack() throws Exception {
        TestServer.get();
        // A server is started only to learn a free port, and the app's API base is pointed at it
        // through solrebex.api. It is then stopped, so the app's requests find nothing listening
        // there.
        ContentServer down = ContentServer.start(0), back = null;
        int port = down.port();
        System.setProperty("solrebex.api", down.baseUrl());
        down.stop();
        try {
            AppDriver driver = new AppDriver();
            driver.startLauncher(8);
            // the request service tries four times, 2.5 s apart in real time, before it fails
            AlertDialog retry = null;
            // Polls once a second for up to 100 seconds; the assignment in the condition ends the
            // loop as soon as the dialog appears, and retry stays null if it never does.
            for (int i = 0; i < 100 && (retry = retryDialog()) == null; i++) driver.waitFor(1);
            assertTrue(driver.current() instanceof SplashActivity);
            assertNotNull(retry);
            assertEquals(app.getString(R.string.general_cms_error), shadowOf(retry).getMessage().toString());
            // Restarting on the same port keeps the solrebex.api value valid, so Retry reaches a
            // live server.
            back = ContentServer.start(port);
            retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(driver.screen(), driver.waitUntil(() -> driver.current() instanceof MainActivity, 30));
            assertEquals("Home", title(driver));
        } finally {
            // The first server was already stopped. Resetting the property to the shared server's
            // URL keeps later tests from pointing at this port.
            if (back != null) back.stop();
            System.setProperty("solrebex.api", TestServer.get().baseUrl());
        }
    }

    // ---- a saved user is logged in silently ----

    @Test
    public void aSavedUserIsLoggedInSilentlyAndGetsTheServersProfile() throws Exception {
        User saved = new User(app);
        saved.userId = "u1";
        saved.commit();
        AppDriver driver = start(8);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity, 30));

        JsonObject profile;
        // The profile is read from the server after the start, so the names compared below are the
        // server's and not the ones saved before launch.
        try (InputStreamReader in = new InputStreamReader(new URL(TestServer.get().baseUrl() + "/production/me/0/0").openStream(), "UTF-8")) {
            profile = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("result");
        }
        String name = profile.getAsJsonObject("name").get("first").getAsString();
        User user = new User(app);
        // After the silent login, the saved user holds the server's first name and email.
        assertEquals(name, user.first);
        assertEquals("u1@example.com", user.email);
        driver.click("iv_menu_toggle");
        driver.find(name);
    }

    // ---- the phone's sliding menu ----

    @Test
    public void eachMenuEntryOpensItsPage() throws Exception {
        AppDriver driver = start(8);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity, 30));
        // Each pair holds a menu label and a text or view id that must appear on its page. Ending
        // with Home leaves the app where the loop began.
        String[][] pages = {{"Programmes", "All Programmes"}, {"Live", "lhv_live_current"}, {"TV Guide", "etv_epg"},
                {"Settings", "Language"}, {"Home", "Most viewed"}};
        for (String[] page : pages) {
            driver.click("iv_menu_toggle");
            driver.click(page[0]);
            // After each menu tap, the top bar's title must equal the label that was tapped.
            assertEquals(page[0], title(driver));
            assertTrue(page[1], driver.waitUntil(() -> driver.shows(page[1]), 30));
        }
    }
}
