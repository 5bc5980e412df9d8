/*
 * Drives the app under Robolectric on a phone-sized screen through entry points other than a plain
 * start: the first launch, a push message, a refreshed push token and a web link. setUp gives
 * every test a fresh AppDriver and keeps the ContentServer from TestServer.get(). The push tests
 * hand a RemoteMessage straight to PushMessagingService, then launch the Intent saved in the
 * posted notification's PendingIntent, as a tap would. The token test runs
 * RegistrationIntentService's handler on its own thread and then looks for the stored token among
 * the server's devices.
 */
package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.SplashActivity;
import com.qualevel.solrebex.controller.page.other.PushMessagingService;
import com.qualevel.solrebex.controller.page.other.RegistrationIntentService;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.controller.page.tutorial.TutorialActivity;
import com.qualevel.solrebex.stubserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a phone: the first start's tutorial, a push message's notification opening a
 * programme or the live page, a new push token registered again, and a web link opening a programme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PushLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // Kept so the token test can read the devices the app registered with this server.
        server = TestServer.get();
        driver = new AppDriver();
    }

    private String title() {
        // Reads the top bar's title text, which the tests use to tell which top-level page is
        // showing.
        return ((TextView) driver.find("tv_title")).getText().toString();
    }

    private boolean programmePage(String name) {
        // The && chain stops at the first false test, so the name's text is only read once the
        // page is a ProgramDetailsActivity and tv_program_name is shown; the name must match
        // exactly.
        return driver.current() instanceof ProgramDetailsActivity && driver.shows("tv_program_name")
                && name.contentEquals(((TextView) driver.find("tv_program_name")).getText());
    }

    @Test
    public void firstStartShowsTheTutorialThenHomeAndTheNextStartDoesNot() {
        // Unlike the other classes' setUp, nothing here sets PREF_TUTORIAL, so this launch is a
        // first start and should route to TutorialActivity.
        driver.startLauncher(6);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof TutorialActivity, 30));
        ((ViewPager) driver.find("pager")).setCurrentItem(3, false);
        driver.waitFor(0.5);
        driver.click("tv_skip");
        assertTrue(driver.current() instanceof MainActivity);
        assertEquals("Home", title());

        // A second driver in the same test shares the preferences the first run wrote, so this
        // launch should skip the tutorial and reach home's "Most viewed" content.
        AppDriver again = new AppDriver();
        again.startLauncher(6);
        assertTrue(again.waitUntil(() -> again.current() instanceof MainActivity && again.shows("Most viewed"), 30));
        assertTrue(again.current() instanceof MainActivity);
    }

    /** Hands the message to the app's messaging service and opens the notification it posts. */
    private void openNotificationOf(Map<String, String> data) {
        // Builds the service through its create() lifecycle step and calls onMessageReceived
        // directly, so no messaging library delivery is involved.
        Robolectric.buildService(PushMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must be posted, and its title extra must equal the message's
        // "title" value.
        assertEquals(1, posted.size());
        assertEquals(data.get("title"), String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // getSavedIntent returns the Intent wrapped by the notification's contentIntent, and
        // launching it stands in for the user's tap.
        driver.launch(shadowOf(posted.get(0).contentIntent).getSavedIntent());
    }

    @Test
    public void aMessageWithAProgrammeOpensThatProgrammesPage() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "New on City Lights");
        data.put("isPromotionPush", "true");
        // With isPromotionPush set, the slug city-lights is expected to open the programme page
        // named "City Lights".
        data.put("programmesSlug", "city-lights");
        openNotificationOf(data);
        assertTrue(driver.screen(), driver.waitUntil(() -> programmePage("City Lights"), 30));
    }

    @Test
    public void aMessageWithALiveChannelOpensTheLivePage() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "On air now");
        data.put("live_channel", "99");
        openNotificationOf(data);
        assertTrue(driver.waitUntil(() -> driver.shows("lhv_live_current"), 30));
        // Once lhv_live_current is shown, the top bar must read "Live".
        assertEquals("Live", title());
    }

    @Test
    public void aNewTokenRegistersTheDeviceAgain() throws Exception {
        Robolectric.buildService(PushMessagingService.class).create().get().onNewToken("new-token");
        // Robolectric records the started service instead of running it, so the next started
        // service is the intent onNewToken produced.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // handled off the main thread, as an intent service's worker does (the token is awaited)
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get();
        // onHandleIntent is not public, so it is reached by reflection after the service is
        // created with the recorded intent.
        Method handle = RegistrationIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                // Any failure inside the handler arrives wrapped in InvocationTargetException, a
                // ReflectiveOperationException, and is rethrown on the worker thread. It does not
                // reach the test directly; the test then fails at the token check below.
                handle.invoke(service, started);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // join() waits for the handler to finish before the preferences are read.
        worker.join();
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("PREF_GCM_REG_TOKEN", null);
        boolean sent = false;
        // The OR keeps sent true once any registered device's push_token equals the stored token;
        // a null token throws here.
        for (Map<String, String> device : server.devices()) sent |= token.equals(device.get("push_token"));
        assertTrue(server.devices().toString(), sent);
    }

    @Test
    public void aLinkOnTheWebHostOpensThatProgrammesPage() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.streamco.example/programmes/family-table"));
        // Asks the package manager which activity the manifest maps the https link to; it must be
        // SplashActivity.
        ResolveInfo resolved = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), resolved.activityInfo.name);
        // The link is made explicit with the resolved class before launching, and the wait allows
        // 40 seconds because the route passes through the splash.
        driver.launch(link.setClassName(app, resolved.activityInfo.name));
        assertTrue(driver.screen(), driver.waitUntil(() -> programmePage("Family Table"), 40));
    }
}
