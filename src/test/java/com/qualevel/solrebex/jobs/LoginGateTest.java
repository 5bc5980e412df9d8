package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.SplashActivity;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabLoginActivity;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.stubserver.ContentServer;
import com.qualevel.solrebex.widget.ProgramWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.URL;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login gate. A guest's tap opens the sign-in page; once signed in, the page
 * that opened it acts for the user, and a reminder the widget asked for is booked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class LoginGateTest {
    private static final String TABLET = "sw800dp-w1280dp-h800dp-xlarge-land";
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        server = TestServer.get();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TUTORIAL", "true").commit();
        driver = new AppDriver();
        driver.startLauncher(6);
        // the splash has saved the version reply's sign-in paths once it hands over to home
        assertTrue(driver.waitUntil(() -> driver.current() != null && !(driver.current() instanceof SplashActivity), 30));
    }

    /** Signs in as u1 on the sign-in page that shows, as the start command's weblogin step does. */
    private void signIn() throws Exception {
        assertTrue(driver.waitUntil(() -> driver.current() instanceof LoginActivity
                && shadowOf((WebView) driver.current().findViewById(R.id.webview)).getLastLoadedUrl() != null, 30));
        driver.webLogin("u1", "secret");
        assertTrue(driver.waitUntil(() -> !(driver.current() instanceof LoginActivity), 30));
    }

    /** A guest taps a programme's bookmark, signs in, comes back and taps it again. */
    private void chaseAfterSignIn(Class<?> page, String slug, String title) throws Exception {
        driver.launch(new Intent(app, page).putExtra("programmesSlug", slug));
        assertTrue(driver.waitUntil(() -> driver.shows(title), 30));
        driver.click("iv_bookmark");
        signIn();
        if (!(driver.current() instanceof ProgramDetailsActivity)) driver.back();  // a tablet shows the account first
        driver.click("iv_bookmark");
        driver.click("tv_addedtofavorite_ok");
        assertTrue(driver.waitUntil(() -> server.chases("u1").containsKey(slug), 30));
    }

    // A chase behind the gate on a phone
    @Test
    public void phoneBookmarkAfterSignInChases() throws Exception {
        chaseAfterSignIn(ProgramDetailsActivity.class, "little-explorers", "Little Explorers");
    }

    // ... and on a tablet, whose sign-in page leads to the account page
    @Test
    @Config(qualifiers = TABLET)
    public void tabletBookmarkAfterSignInChases() throws Exception {
        chaseAfterSignIn(TabMainActivity.class, "star-quiz", "Star Quiz Night");
    }

    // The TV Guide's bell after signing in from it books the reminder
    @Test
    public void epgBellAfterSignInBooks() throws Exception {
        driver.click("iv_menu_toggle");
        driver.click("TV Guide");
        assertTrue(driver.waitUntil(() -> driver.shows("ll_liveitemview_notification"), 30));
        driver.click("ll_liveitemview_notification");
        signIn();
        View bell = driver.find("ll_liveitemview_notification");
        while (!(bell.getTag() instanceof EPG)) bell = (View) bell.getParent();
        String slug = ((EPG) bell.getTag()).getSlug();
        driver.click("ll_liveitemview_notification");
        assertTrue(driver.waitUntil(() -> server.bookings("u1").contains(slug), 30));
    }

    // A reminder asked for from the widget on a tablet while logged out is booked at sign-in
    @Test
    @Config(qualifiers = TABLET)
    public void tabletWidgetReminderIsBookedAfterSignIn() throws Exception {
        JsonArray epgs = JsonParser.parseReader(new InputStreamReader(new URL(server.baseUrl() + "/production/epgwidget").openStream(), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("epgs");
        String slug = epgs.get(epgs.size() - 1).getAsJsonObject().get("slug").getAsString();
        new ProgramWidgetProvider().onReceive(app, new Intent(ProgramWidgetProvider.COLLECTION_VIEW_ACTION)
                .putExtra(ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_TYPE, ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_TYPE_ACTION)
                .putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_ACTION", ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_ACTION_BOOKING)
                .putExtra(ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_EPISODE_SLUG, slug));
        assertTrue(driver.waitUntil(() -> driver.current() instanceof TabLoginActivity, 10));
        signIn();
        assertTrue(driver.waitUntil(() -> server.bookings("u1").contains(slug), 30));
    }
}
