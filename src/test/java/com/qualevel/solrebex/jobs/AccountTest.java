/*
 * Job tests on a phone-sized screen (w360dp-h1400dp), logged in as u1: the account page's history
 * and favourites, account settings and logout, and the settings' web links. Each test first saves
 * u1, marks PREF_TUTORIAL, launches the app and waits for home. Server state is set up with
 * send(), which posts forms to the /production API without a token. It is read back through me()
 * and the server's own maps. TestServer keeps one server for all tests, so any test that changes
 * u1's data puts it back in a finally block.
 */
package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.account_setting.AccountSettingsActivity;
import com.qualevel.solrebex.controller.page.other.WebActivity;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.stubserver.ContentServer;
import com.qualevel.solrebex.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a phone, logged in as u1: the account page's history and favourites, the
 * account settings (name, password, a switch, log out) and the app settings' web links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class AccountTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        server = TestServer.get();
        User saved = new User(app);
        saved.userId = "u1";
        saved.commit();
        // Written before startLauncher so the value is already stored when the app starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TUTORIAL", "true").commit();
        driver = new AppDriver();
        driver.startLauncher(6);
        // Tests begin only once MainActivity is current and home shows "Most viewed".
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity && driver.shows("Most viewed"), 30));
    }

    /** Opens the account page from the menu's user header. */
    private void accountPage() {
        // The menu must be open before its user header, tv_userview_name, can be clicked.
        driver.click("iv_menu_toggle");
        driver.click("tv_userview_name");
        // Waiting for the history label confirms the account page is up. driver.screen() is the
        // failure message.
        assertTrue(driver.screen(), driver.waitUntil(() -> driver.shows(app.getString(R.string.account__history)), 30));
    }

    // History and favourites the server has since the start; removing a favourite
    @Test
    public void accountPageListsTheServersHistoryAndFavouritesAndRemovesAFavourite() throws Exception {
        long now = System.currentTimeMillis();
        // The watch is stamped with the current time, so it is the newest entry. The history's top
        // row then shows its episode name, "Night Session".
        send("POST", "/me/watch/street-beats-e2/0/0", "last_watch_on=" + now + "&last_stop_at=30");
        send("POST", "/me/chase/market-watch/0/0", "notify_before_start=true");
        accountPage();
        assertEquals("Night Session", text("tv_episodes_name"));  // newest first

        driver.click(app.getString(R.string.account__favorites));
        assertTrue(driver.screen(), driver.waitUntil(() -> driver.shows("Market Watch"), 30));
        View row = driver.find("Market Watch");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.ll_remove).performClick();
        // Both the server's favourites for u1 and the screen must lose the title.
        assertTrue(driver.waitUntil(() -> !server.chases("u1").containsKey("market-watch") && !driver.shows("Market Watch"), 30));
    }

    // Two favourites removed one after the other, before the first reply comes
    @Test
    public void twoFavouritesRemovedBeforeTheFirstReplyAreBothGone() throws Exception {
        // Snapshots u1's favourites with their notify flags so the finally block can restore them.
        // All of them are then deleted, so the list holds exactly the three added next.
        Map<String, Boolean> before = server.chases("u1");
        for (String slug : before.keySet()) send("DELETE", "/me/chase/" + slug + "/0/0", "");
        Map<String, String> slugs = new LinkedHashMap<>();
        slugs.put("City Lights", "city-lights");
        slugs.put("Family Table", "family-table");
        slugs.put("After Dark", "after-dark");
        for (String slug : slugs.values()) send("POST", "/me/chase/" + slug + "/0/0", "notify_before_start=false");
        try {
            accountPage();
            driver.click(app.getString(R.string.account__favorites));
            assertTrue(driver.screen(), driver.waitUntil(() -> driver.texts("tv_programitemview_name").size() == 3, 30));

            View row = driver.find("City Lights");
            while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
            RecyclerView list = (RecyclerView) row.getParent();
            // Rows are taken by adapter position 0 and 1, not by title, so the test works whatever
            // order the list shows. Example: shown as Family Table, City Lights, After Dark, kept
            // ends as {After Dark=after-dark}.
            View first = list.findViewHolderForAdapterPosition(0).itemView, second = list.findViewHolderForAdapterPosition(1).itemView;
            Map<String, String> kept = new LinkedHashMap<>(slugs);
            kept.remove(((TextView) first.findViewById(R.id.tv_programitemview_name)).getText().toString());
            kept.remove(((TextView) second.findViewById(R.id.tv_programitemview_name)).getText().toString());
            assertEquals(1, kept.size());
            // The two clicks run back to back with no wait, so the second removal starts before
            // the first reply arrives.
            first.findViewById(R.id.ll_remove).performClick();
            second.findViewById(R.id.ll_remove).performClick();

            List<String> keptTitle = new ArrayList<>(kept.keySet());
            // Both must match exactly: the screen lists only the kept title, and the server's
            // slugs equal the kept slug.
            boolean done = driver.waitUntil(() -> driver.texts("tv_programitemview_name").equals(keptTitle)
                    && server.chases("u1").keySet().equals(new HashSet<>(kept.values())), 30);
            assertTrue("list " + driver.texts("tv_programitemview_name") + ", server " + server.chases("u1").keySet(), done);
        } finally {
            // The three added slugs are deleted first, then each saved favourite is posted back
            // with its own notify flag.
            for (String slug : slugs.values()) send("DELETE", "/me/chase/" + slug + "/0/0", "");
            for (Map.Entry<String, Boolean> chase : before.entrySet()) {
                send("POST", "/me/chase/" + chase.getKey() + "/0/0", "notify_before_start=" + chase.getValue());
            }
        }
    }

    // Each change on the account settings page reaches the server
    @Test
    public void accountSettingsChangesReachTheServerAndLogOutLeavesTheAccount() throws Exception {
        // The device key is built from Build.BRAND and Util.getDeviceId and registered through
        // /me/using, so the profile lists it before logout.
        String device = "android-" + Build.BRAND + "_" + Util.getDeviceId(app);
        send("POST", "/me/using/" + device + "/0/0", "");
        accountPage();
        driver.click("iv_acc_settings");
        assertTrue(driver.current() instanceof AccountSettingsActivity);
        try {
            driver.type("et_display_name", "Mei Tester");
            driver.click("btn_save_name");
            assertTrue(driver.waitUntil(() -> driver.shows(app.getString(R.string.account_setting__username_success)), 30));
            // The new display name is stored as the profile's name.first.
            assertEquals("Mei Tester", me().getAsJsonObject("name").get("first").getAsString());
            driver.back();

            driver.type("et_current_pw", "secret");
            driver.type("et_new_pw", "secret2");
            driver.type("et_retype_pw", "secret2");
            driver.click("btn_save_pw");
            assertTrue(driver.waitUntil(() -> driver.shows(app.getString(R.string.account_settings__success_change_pw_dialog_msg)), 30));
            // A password grant with the new password must get 200, which shows the change reached
            // the server.
            assertEquals(200, send("POST", "/auth-server/token", "grant_type=password&username=u1&password=secret2"));
            driver.back();

            // The server's edm value is read before the click, so the test holds whichever way the
            // switch starts.
            boolean edm = me().get("edm").getAsBoolean();
            driver.click("switch_edm");
            assertTrue(((Switch) driver.find("switch_edm")).isChecked() != edm);
            // The switch flips on screen at once, while the server's value is waited for.
            assertTrue(driver.waitUntil(() -> me().get("edm").getAsBoolean() != edm, 30));
        } finally {
            // Runs even when an assert fails. The password goes back first, with secret2 as the
            // old password, then the name.
            send("POST", "/me/password/0/0", "old_password=secret2&password=secret&password_confirm=secret");
            send("POST", "/me/name/0/0", "name=Mei");
        }

        assertTrue(me().getAsJsonArray("devices").toString().contains(device));
        driver.click("btn_logout");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity, 30));
        assertFalse(me().getAsJsonArray("devices").toString().contains(device));
        // A new User reads what is stored, so this checks the logout reached storage and not only
        // an in-memory copy.
        assertFalse(new User(app).isLogined());
        driver.click("iv_menu_toggle");
        driver.find("Log in");
    }

    // The app settings' links open their pages at the addresses the version reply gave
    @Test
    public void settingsLinksOpenTheirWebPages() throws Exception {
        driver.click("iv_menu_toggle");
        driver.click("Settings");
        // Each pair is a string resource name and the path its page must load under /web/.
        String[][] links = {{"setting__t_and_c", "terms"}, {"setting__privacy", "pp"}, {"setting__faq", "faq"}, {"setting__contactus", "contact"}};
        for (String[] link : links) {
            // The title is looked up by resource name, so it is whatever text the app shows for
            // that link.
            String title = app.getString(app.getResources().getIdentifier(link[0], "string", app.getPackageName()));
            driver.click(title);
            assertTrue(driver.current() instanceof WebActivity);
            assertEquals(title, text("tv_web_title"));
            // The WebView's last loaded URL must be the server's base URL plus /web/ and the
            // pair's path.
            assertEquals(server.baseUrl() + "/web/" + link[1], shadowOf((WebView) driver.find("wv_web")).getLastLoadedUrl());
            driver.back();
            assertTrue(driver.current() instanceof MainActivity);
        }
    }

    private String text(String id) {
        return ((TextView) driver.find(id)).getText().toString();
    }

    /** u1's profile as the server has it. */
    private JsonObject me() {
        // Reads /production/me/0/0 without a token and returns only the reply's "result" object.
        try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + "/production/me/0/0").openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("result");
        } catch (java.io.IOException e) {
            // IOException is rethrown as AssertionError, so me() needs no throws clause and can be
            // called inside the waitUntil lambdas.
            throw new AssertionError(e);
        }
    }

    /** Sends a form to the API as u1 (no token acts for u1); returns the status. */
    private int send(String method, String path, String form) throws Exception {
        // "/production" is prefixed here, so callers pass only the API path, such as
        // /me/chase/<slug>/0/0.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/production" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form is written as a body even for DELETE and for an empty form.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // getResponseCode sends the request and returns its status. The reply body is not read.
        return c.getResponseCode();
    }
}
