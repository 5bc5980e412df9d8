/*
 * Checks signing in from a phone's LoginActivity and from a TV's code screen, then reads the
 * result both from the app's saved user and from the server. The @Before step marks the tutorial
 * seen and launches the app, so every test begins at the splash. me() calls the server's /me
 * endpoints: GET returns the profile, and any other method goes to the path for this device's
 * slug. The phone test sends DELETE there before signing in.
 */
package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.MyRecordFragment;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Signing in on a phone through the stand-in's sign-in page in the WebView, and on a
 * TV with the code it shows, confirmed as from a phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        TestServer.get();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TUTORIAL", "true").commit();
        driver = new AppDriver();
        // Launching in @Before happens after a method's @Config is applied, so the TV test starts
        // with its television qualifiers.
        driver.startLauncher(6);
    }

    private void openSignInPage() {
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity, 30));
        driver.click("iv_menu_toggle");
        // The menu entry is found by its text, "Log in".
        driver.click("Log in");
        assertTrue(driver.current() instanceof LoginActivity);
    }

    private static String deviceSlug() {
        // Builds the slug the test expects the app to register for this device, from Build.BRAND
        // and the driver's ANDROID_ID.
        return "android-" + Build.BRAND + "_" + AppDriver.ANDROID_ID;
    }

    private static JsonObject me(String method) throws Exception {
        // GET reads the profile at /me/0/0; any other method targets /me/using/<slug>/0/0.
        String path = method.equals("GET") ? "/me/0/0" : "/me/using/" + deviceSlug() + "/0/0";
        HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.get().baseUrl() + "/production" + path).openConnection();
        connection.setRequestMethod(method);
        // getInputStream throws an IOException on an HTTP error status, so a refused call fails
        // the test there.
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void signingInOnThePageLogsTheUserInAndTheDeviceIsTheirs() throws Exception {
        // Removing this device first means the slug found at the end was added by this sign-in.
        me("DELETE");
        openSignInPage();
        driver.webLogin("u1", "secret");
        assertTrue(driver.screen(), driver.waitUntil(() -> driver.current() instanceof MainActivity, 30));
        // A new User reads what the app saved, so this checks the stored state and not the screen.
        User user = new User(app);
        assertTrue(user.isLogined());
        assertEquals("u1", user.userId);
        assertTrue(me("GET").getAsJsonObject("result").getAsJsonArray("devices").toString().contains(deviceSlug()));
        // the menu it was opened from shows the user
        driver.find(user.first);
    }

    @Test
    public void aWrongPasswordKeepsTheForm() throws Exception {
        openSignInPage();
        String page = driver.webLogin("u1", "wrong");
        // webLogin returns the page text, which is also the failure message.
        assertTrue(page, page.contains("Wrong user or password"));
        // Two seconds pass, so the checks below see that the failed attempt did not move on from
        // the form.
        driver.waitFor(2);
        assertTrue(driver.current() instanceof LoginActivity);
        driver.find("sv_login");
        assertFalse(new User(app).isLogined());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    public void aTvSignsInWithTheCodeItShows() throws Exception {
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity && driver.shows("row_content"), 30));
        // Three steps down are expected to bring the row that shows login_tv_code into focus.
        for (int i = 0; i < 3; i++) driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(driver.screen(), driver.waitUntil(() -> driver.shows("login_tv_code"), 30));
        // tvLogin confirms the shown code as from a phone and returns the page text, which must
        // match exactly.
        assertEquals("TV sign in Your TV is signed in.", driver.tvLogin("u1", "secret"));
        // The TV path is checked through the UserInfo singleton, polled because the login arrives
        // asynchronously.
        assertTrue(driver.screen(), driver.waitUntil(() -> UserInfo.getInstance(app).isLogined(), 30));
        assertEquals("u1", UserInfo.getInstance(app).getUserId());
        // the "mine" row turns into the user's records
        assertTrue(driver.screen(), driver.waitUntil(() -> TvHomeTest.page(driver) instanceof MyRecordFragment, 30));
    }
}
