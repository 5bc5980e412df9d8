/*
 * Opens the programme page in several ways on a TV: a card of the home's hot programmes row, a
 * content URI, the intent stored in a home-screen channel card that the channel job inserts, and a
 * picked global-search suggestion. Apart from the card click, each path goes through open(), which
 * resolves the intent with the package manager, launches the activity it names, and waits until
 * ProgrammeDetailV2Activity shows "Ep 1" and the expected title. setUp clears the cached UserInfo,
 * so a test starts logged out unless it writes u1's token and commits it before start(). The
 * channel test runs the job service itself and reads the rows it inserted from Robolectric's
 * record of content-resolver inserts.
 */
package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.app.SearchManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.AdultStepActivity;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.ProgrammeDetailV2Activity;
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.service.JobSchedulerService;
import com.qualevel.solrebex.stubserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a TV: a card opens the programme page with its episodes, and the
 * favourite button chases it; an adult episode asks for the birthday; the home-screen channel job fills the channel with cards that open
 * their programme; a global-search suggestion opens its programme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvProgrammeTest {
    /**
     * XML namespace of the android: attributes read from the searchable configuration.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final Application app = RuntimeEnvironment.getApplication();
    private ContentServer server;
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        // the cached user outlives a test otherwise
        ReflectionHelpers.setStaticField(UserInfo.class, "INSTANCE", null);
    }

    private void start() {
        driver = new AppDriver();
        driver.startLauncher(8);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity && driver.shows("row_content"), 30));
    }

    /** Moves down to the hot programmes row (after the served rows), clicks its first card and waits for its programme page. */
    private HotProgramme openFirstCard() {
        VerticalGridView rows = (VerticalGridView) driver.find("container_list");
        // The last position in container_list is taken to be the hot programmes row, which comes
        // after the served rows.
        rows.setSelectedPosition(rows.getAdapter().getItemCount() - 1);
        assertTrue(driver.waitUntil(() -> hotRow() != null, 10));
        // The card is looked up by adapter position 0 in the row found by hotRow().
        ItemBridgeAdapter.ViewHolder card = (ItemBridgeAdapter.ViewHolder) hotRow().findViewHolderForAdapterPosition(0);
        card.getViewHolder().view.performClick();
        assertTrue(driver.waitUntil(() -> driver.current() instanceof ProgrammeDetailV2Activity && driver.shows("Ep 1"), 20));
        // The card's item is read after the click and returned, so callers can compare its title
        // or slug with the page that opened.
        return (HotProgramme) card.getItem();
    }

    private HorizontalGridView hotRow() {
        ArrayList<View> rows = new ArrayList<>();
        // findViewsWithText in content-description mode collects every view whose description
        // contains "Hot programmes", ignoring case; isShown then drops the ones that are not
        // visible.
        driver.current().getWindow().getDecorView().findViewsWithText(rows, "Hot programmes", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View row : rows) if (row instanceof HorizontalGridView && row.isShown()) return (HorizontalGridView) row;
        return null;
    }

    private String title() {
        return ((TextView) driver.find("activity_programme_detail_tv_title")).getText().toString();
    }

    /** Opens the programme page as the system starts an activity for the intent, and waits for the title. */
    private void open(Intent intent, String title) {
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity for " + intent, target);
        // Copies the intent and makes it explicit with the resolved class, keeping its action,
        // data and extras, much as the system does when it starts the matched activity.
        driver.launch(new Intent(intent).setClassName(target.activityInfo.packageName, target.activityInfo.name));
        // The title must match exactly, not just appear somewhere, so opening the wrong programme
        // fails.
        assertTrue(driver.waitUntil(() -> driver.current() instanceof ProgrammeDetailV2Activity
                && driver.shows("Ep 1") && title.equals(title()), 20));
    }

    @Test
    public void aCardOpensTheProgrammeWithItsEpisodesAndThePageSettles() {
        start();
        assertEquals(openFirstCard().getTitle(), title());
        // the next step runs: the D-pad moves down the episodes and the page goes idle
        ListView episodes = (ListView) driver.find("activity_programme_detail_list_view");
        // The first episode is selected when the page opens, and one DPAD_DOWN moves the selection
        // to index 1.
        assertEquals(0, episodes.getSelectedItemPosition());
        driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, episodes.getSelectedItemPosition());
        // An idle main looper means no main-thread work is still queued after the move.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void theFavouriteButtonChasesTheProgramme() {
        UserInfo user = UserInfo.getInstance(app);
        user.setUserId("u1");
        user.setAccessToken(server.issueTokens("u1")[0]);
        // commit() writes the user before start(), so the launched app sees u1 as signed in.
        user.commit();
        start();
        String slug = openFirstCard().getSlug();
        driver.click("Add to favourites");
        // Waits for both the server's record for u1, keyed by slug, and the button's changed
        // label.
        assertTrue(driver.waitUntil(() -> server.chases("u1").containsKey(slug) && driver.shows("Remove from favourites"), 20));
    }

    @Test
    public void anAdultEpisodeAsksASignedInUserWithNoBirthdayForIt() {
        UserInfo user = UserInfo.getInstance(app);
        user.setUserId("u1");
        user.setAccessToken(server.issueTokens("u1")[0]);
        user.commit();
        start();
        // Opens the adult programme straight from its content URI instead of browsing to it.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.qualevel.solrebex.provider/programme/after-dark")), "After Dark");
        // Center clicks the first episode, which has focus when the page opens; the signed-in user
        // has no birthday set.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);  // on the focused first episode
        assertTrue(driver.waitUntil(() -> driver.current() instanceof AdultStepActivity, 20));
    }

    @Test
    public void theChannelJobFillsTheChannelAndACardOpensItsProgramme() throws Exception {
        start();
        JobInfo job = null;
        // Keeps the last pending job whose service class is JobSchedulerService; the start of the
        // app must have scheduled it as periodic.
        for (JobInfo pending : ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            if (pending.getService().getClassName().equals(JobSchedulerService.class.getName())) job = pending;
        }
        assertNotNull("the start schedules the channel job", job);
        assertTrue(job.isPeriodic());

        // run as the system would: the job service, started with the job's parameters
        JobSchedulerService service = Robolectric.buildService(JobSchedulerService.class).create().get();
        // Only the job id and extras are filled in; every other argument is null, false or 0.
        JobParameters parameters = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        // Under the JobService contract, true from onStartJob means the work goes on after the
        // call returns, so the test then waits for jobFinished through the shadow.
        assertTrue(service.onStartJob(parameters));
        assertTrue(driver.waitUntil(() -> shadowOf(service).getIsJobFinished(), 20));

        List<ContentValues> cards = new ArrayList<>();
        // Keeps only the insert statements made to PreviewPrograms, in the order they were made.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(app.getContentResolver()).getInsertStatements()) {
            if (insert.getUri().equals(TvContract.PreviewPrograms.CONTENT_URI)) cards.add(insert.getContentValues());
        }
        assertTrue(cards.size() > 1);
        // Uses the second card, so the job must insert at least two.
        ContentValues card = cards.get(1);
        // The card's intent URI is parsed with URI_INTENT_SCHEME, the form the system launcher
        // uses to rebuild the intent.
        Intent intent = Intent.parseUri(card.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI), Intent.URI_INTENT_SCHEME);
        open(intent, card.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
    }

    @Test
    public void aSearchSuggestionOpensItsProgramme() throws Exception {
        // the searchable activity the system finds, and its searchable configuration
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName());
        // Exactly one activity of this package may handle ACTION_SEARCH, and its meta-data must
        // point to the searchable XML.
        List<ResolveInfo> searchables = app.getPackageManager().queryIntentActivities(search, PackageManager.GET_META_DATA);
        assertEquals(1, searchables.size());
        ActivityInfo activity = searchables.get(0).activityInfo;
        XmlResourceParser xml = app.getResources().getXml(activity.metaData.getInt("android.app.searchable"));
        // Advances the parser to the first start tag, which must be the searchable root element.
        while (xml.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("searchable", xml.getName());
        assertEquals("true", xml.getAttributeValue(ANDROID, "includeInGlobalSearch"));

        // Search on the server is turned on only for this query, and finally turns it off again
        // even if the query throws.
        server.setTvSearch(true);
        Cursor rows;
        try {
            Uri query = new Uri.Builder().scheme("content").authority(xml.getAttributeValue(ANDROID, "searchSuggestAuthority"))
                    .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath("Tram").appendQueryParameter("limit", "10").build();
            rows = app.getContentResolver().query(query, null, xml.getAttributeValue(ANDROID, "searchSuggestSelection"), new String[]{"Tram"}, null);
        } finally {
            server.setTvSearch(false);
        }
        // The first suggestion row gives the title to wait for and the id appended to the intent
        // data.
        assertTrue(rows.moveToFirst());
        String title = rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1));
        String id = rows.getString(rows.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));

        // a picked row: the searchable's action and data with the row's id appended, to the searchable activity
        Intent picked = new Intent(xml.getAttributeValue(ANDROID, "searchSuggestIntentAction"))
                .setData(Uri.parse(xml.getAttributeValue(ANDROID, "searchSuggestIntentData") + "/" + Uri.encode(id)))
                .setComponent(new ComponentName(activity.packageName, activity.name));
        // This test skips start(), so a driver is created here for open() to use.
        driver = new AppDriver();
        open(picked, title);
        // "The Last Tram" must appear on the opened page.
        driver.find("The Last Tram");
    }
}
