package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.controller.page.read_tv.ArticleDetailsActivity;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.stubserver.ContentServer;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.widget.EpgBookingRegistrationService;
import com.qualevel.solrebex.widget.ProgramWidgetProvider;
import com.qualevel.solrebex.widget.ProgramWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logged in as u1: an article's page opened from a banner target, booking its
 * reminder; the home-screen widget's rows from the server, booking from a row, and a row's tap
 * opening its programme.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;

    @Before
    public void logIn() throws Exception {
        server = TestServer.get();
        User saved = new User(app);
        saved.userId = "u1";
        saved.commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TUTORIAL", "true").commit();
    }

    private JsonObject get(String path) throws Exception {
        try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + "/production" + path).openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    // A banner's article target opens the article; its booking button books the reminder
    @Test
    public void articleFromABannerTargetShowsItsProgrammeAndBooksItsReminder() throws Exception {
        AppDriver driver = new AppDriver();
        driver.startLauncher(6);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity, 30));
        JsonObject epg = get("/articles/a1").getAsJsonObject("article").getAsJsonObject("epg");

        driver.current().startActivity(Util.redirection(driver.current(), null, "/articles/a1", AWSEventsAttribute.SourceType.Home));
        assertTrue(driver.waitUntil(() -> driver.current() instanceof ArticleDetailsActivity
                && driver.shows(epg.get("program_title").getAsString()), 30));
        driver.click("rl_articledetails_booking");
        String slug = epg.get("slug").getAsString();
        assertTrue(driver.waitUntil(() -> server.bookings("u1").contains(slug), 30));
        assertTrue(driver.find("iv_articledetails_booking").isSelected());
    }

    // The widget's rows are the server's programmes; a row's booking button books it
    @Test
    public void widgetRowsComeFromTheServerAndABookingTapBooks() throws Exception {
        AppDriver driver = new AppDriver();
        Map<String, String> titles = new HashMap<>();
        for (JsonElement e : get("/epgwidget").getAsJsonArray("epgs")) {
            JsonObject item = e.getAsJsonObject();
            int episode = item.get("episodeNo").getAsInt();
            titles.put(item.get("slug").getAsString(), item.get("program_title").getAsString() + (episode > 0 ? " | Ep " + episode : ""));
        }

        RemoteViewsService.RemoteViewsFactory factory = factory();
        Intent tap = null;
        // the rows are three of the server's, shuffled; refreshed (as when the cached list expires) until one is upcoming
        for (int refresh = 0; tap == null && refresh < 20; refresh++) {
            CompletableFuture<RemoteViews[]> rows = rows(driver, factory);
            assertEquals(3, rows.get().length);
            for (RemoteViews row : rows.get()) {
                View view = row.apply(app, new FrameLayout(app));
                Intent fillIn = fillIn(row, R.id.state_container);
                String slug = fillIn.getStringExtra(ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_EPISODE_SLUG);
                assertEquals(titles.get(slug), ((TextView) view.findViewById(R.id.program_name_and_episode)).getText().toString());
                if (fillIn.getIntExtra(ACTION, 0) == ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_ACTION_BOOKING) tap = fillIn;
            }
        }
        assertNotNull(tap);

        // the tap: the list's template intent (as the provider sets it) filled in by the row, to the provider
        Intent broadcast = new Intent(app, ProgramWidgetProvider.class).setAction(ProgramWidgetProvider.COLLECTION_VIEW_ACTION)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        broadcast.fillIn(tap, 0);
        new ProgramWidgetProvider().onReceive(app, broadcast);
        Intent booking = shadowOf(app).getNextStartedService();
        assertEquals(EpgBookingRegistrationService.class.getName(), booking.getComponent().getClassName());
        Robolectric.buildService(EpgBookingRegistrationService.class, booking).create().startCommand(0, 1);
        String slug = tap.getStringExtra(ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_EPISODE_SLUG);
        assertTrue(driver.waitUntil(() -> server.bookings("u1").contains(slug), 30));
        assertTrue(driver.waitUntil(() -> new User(app).bookingIsExist(slug), 30));
    }

    // A tap on a row's title (not its state button) opens that row's programme page
    @Test
    public void aTapOnAWidgetRowOpensItsProgrammePage() throws Exception {
        AppDriver driver = new AppDriver();
        RemoteViewsService.RemoteViewsFactory factory = factory();
        CompletableFuture<RemoteViews[]> rows = rows(driver, factory);
        // of three rows one at most is on air
        Intent tap = null;
        for (RemoteViews row : rows.get()) {
            Intent fillIn = fillIn(row, R.id.program_name_and_episode);
            if (!fillIn.getBooleanExtra(ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_IS_LIVE, true)) tap = fillIn;
        }
        assertNotNull(tap);

        Intent broadcast = new Intent(app, ProgramWidgetProvider.class).setAction(ProgramWidgetProvider.COLLECTION_VIEW_ACTION)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
        broadcast.fillIn(tap, 0);
        new ProgramWidgetProvider().onReceive(app, broadcast);
        // the page itself may open under a resume prompt, as earlier tests leave history
        String slug = tap.getStringExtra(ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_PROG_SLUG);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof ProgramDetailsActivity
                && slug.equals(driver.current().getIntent().getStringExtra("programmesSlug")), 30));
    }

    private static final String ACTION = "com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_ACTION";

    /** The launcher's widget host: the list service's factory. */
    private RemoteViewsService.RemoteViewsFactory factory() {
        RemoteViewsService service = Robolectric.buildService(ProgramWidgetService.class).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent(app, ProgramWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        factory.onCreate();
        return factory;
    }

    /** The rows, asked off the main thread (as a host does) once the cached list is dropped. */
    private CompletableFuture<RemoteViews[]> rows(AppDriver driver, RemoteViewsService.RemoteViewsFactory factory) {
        ProgramWidgetProvider.clearEPGWidgetItemListCache(app);
        CompletableFuture<RemoteViews[]> rows = CompletableFuture.supplyAsync(() -> {
            factory.onDataSetChanged();
            RemoteViews[] out = new RemoteViews[factory.getCount()];
            for (int i = 0; i < out.length; i++) out[i] = factory.getViewAt(i);
            return out;
        });
        assertTrue(driver.waitUntil(rows::isDone, 60));
        return rows;
    }

    /** The fill-in intent a row sets on one of its views (what a host hands the list's template on a tap). */
    private static Intent fillIn(RemoteViews row, int viewId) throws Exception {
        for (Object action : (List<?>) field(RemoteViews.class, "mActions").get(row)) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse") && field(action.getClass(), "mViewId").getInt(action) == viewId) {
                Object response = field(action.getClass(), "mResponse").get(action);
                return (Intent) field(response.getClass(), "mFillIntent").get(response);
            }
        }
        throw new AssertionError("no click on view " + viewId);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException notHere) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
