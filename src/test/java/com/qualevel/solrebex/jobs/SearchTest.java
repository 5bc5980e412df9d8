/*
 * Checks search on a phone and on a tablet by driving the UI and comparing it with what the same
 * server returns over HTTP. Each search() starts from home, picks the search button by the
 * R.bool.isTab resource, types the keyword and fires IME_ACTION_SEARCH. Expected lists come from
 * the /production search endpoints through get(), so the assertions follow the server's data
 * rather than fixed strings. articlesTabOpensAnArticle is shared by the phone and tablet tests and
 * takes the details activity class each one expects.
 */
package com.qualevel.solrebex.jobs;

import android.app.Application;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.read_tv.ArticleDetailsActivity;
import com.qualevel.solrebex.controller.page.search.SearchActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.controller.page_tablet.read_tv.TabArticleDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Search on a phone and a tablet. A keyword fills one tab a result group with its count
 * and lists the first group with results; the Articles tab lists the matching articles and a tap
 * opens one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SearchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept; every later URL is built again from TestServer.get().
        TestServer.get();
        // Marks the tutorial as seen so the launch goes straight home. commit() writes
        // synchronously, so the value is in place before the app starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREF_TUTORIAL", "true").commit();
        driver = new AppDriver();
    }

    private static JsonObject get(String path) throws Exception {
        // Reads the whole body under baseUrl + "/production" + path as UTF-8 and expects a JSON
        // object; try-with-resources closes the stream even when parsing fails.
        try (InputStreamReader in = new InputStreamReader(new URL(TestServer.get().baseUrl() + "/production" + path).openStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** From home, opens the search and searches the keyword as the keyboard's search key does. */
    private void search(String keyword) {
        driver.startLauncher(6);
        // The resource value follows the active qualifiers, so the tablet test's sw800dp
        // configuration takes the tablet path.
        boolean tablet = app.getResources().getBoolean(R.bool.isTab);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity || driver.current() instanceof TabMainActivity, 30));
        driver.click(tablet ? "rl_tabmain_search" : "iv_search");
        assertTrue(driver.current() instanceof SearchActivity);
        // After typing, onEditorAction with IME_ACTION_SEARCH delivers the same action the
        // keyboard's search key would.
        driver.type("ed_searchtoobarview", keyword);
        ((EditText) driver.find("ed_searchtoobarview")).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private boolean listed(String idName, List<String> expected) {
        // List equality needs the same texts, in the same order and the same count.
        return driver.texts(idName).equals(expected);
    }

    @Test
    public void aKeywordFillsTheTabCountsAndTheFirstList() throws Exception {
        search("city");
        List<String> tabs = new ArrayList<>();
        for (JsonElement group : get("/search/city").getAsJsonArray("result"))
            tabs.add(group.getAsJsonObject().get("name").getAsString() + " " + group.getAsJsonObject().get("c").getAsInt());
        List<String> programmes = new ArrayList<>();
        for (JsonElement p : get("/Programme/search/city").getAsJsonArray("result"))
            programmes.add(p.getAsJsonObject().get("title").getAsString());
        // Waiting for the programme list first makes sure the tab row is filled before its labels
        // are read below.
        assertTrue(driver.screen(), driver.waitUntil(() -> listed("tv_programitemview_name", programmes), 30));
        List<String> shown = new ArrayList<>();
        List<String> names = driver.texts("tv_searhrabitemview_name"), counts = driver.texts("tv_searhrabitemview_count");
        // Names and counts are paired by position; counts.get(i) throws if fewer counts than names
        // are shown.
        for (int i = 0; i < names.size(); i++) shown.add(names.get(i) + " " + counts.get(i));
        assertEquals(tabs, shown);
    }

    @Test
    public void aKeywordWithNoMatchShowsTheEmptyText() {
        search("zzqx");
        // The empty placeholder is formatted with the keyword, exactly as it is expected on
        // screen.
        String empty = String.format(app.getString(R.string.search__empty_placeholder_an), "zzqx");
        assertTrue(driver.screen(), driver.waitUntil(() -> driver.shows(empty), 30));
    }

    private void articlesTabOpensAnArticle(Class<?> details) throws Exception {
        search("city");
        // The tab counts must appear before the Articles tab is tapped by its label text.
        assertTrue(driver.waitUntil(() -> driver.shows("tv_searhrabitemview_count"), 30));
        List<String> titles = new ArrayList<>();
        for (JsonElement a : get("/Article/search/city").getAsJsonArray("result"))
            titles.add(a.getAsJsonObject().get("title").getAsString());
        // The keyword must match exactly two articles; the tap below opens the second one, at
        // index 1.
        assertEquals(2, titles.size());
        driver.click(app.getString(R.string.general__articles));
        assertTrue(driver.screen(), driver.waitUntil(() -> listed("tv_articleitemview_title", titles), 30));

        driver.click(titles.get(1));
        assertTrue(details.isInstance(driver.current()));
        // the tablet's page shows the article's title; the phone's keeps it (for sharing) once loaded
        assertTrue(driver.screen(), driver.waitUntil(() -> driver.shows(titles.get(1))
                || titles.get(1).equals(((ArticleDetailsActivity) driver.current()).articleTitle), 30));
    }

    @Test
    public void theArticlesTabListsTheMatchingArticlesAndATapOpensOne() throws Exception {
        // Runs under the class's phone qualifiers, so the phone's details activity is expected.
        articlesTabOpensAnArticle(ArticleDetailsActivity.class);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land")
    public void onATabletTheArticlesTabListsThemAndATapOpensOne() throws Exception {
        // The method's @Config replaces the class's qualifiers, so the same steps run on a tablet
        // layout.
        articlesTabOpensAnArticle(TabArticleDetailsActivity.class);
    }
}
