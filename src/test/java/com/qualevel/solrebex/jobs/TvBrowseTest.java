package com.qualevel.solrebex.jobs;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.IndexFragment;
import com.qualevel.solrebex.controller.page.LoginActivity;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.ProgrammeDetailV2Activity;
import com.qualevel.solrebex.controller.page.TagDetailActivity;
import com.qualevel.solrebex.controller.page.player.LiveVideoPlaybackActivity;
import com.qualevel.solrebex.model.solrebex.genre.Filter;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * On a TV: the programmes page's filter row opens a tag page of that tag's
 * programmes, and a programme's own tag does the same; a live channel plays its stream, and a
 * login-only channel asks a logged-out user to sign in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvBrowseTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // the cached user outlives a test otherwise
        ReflectionHelpers.setStaticField(UserInfo.class, "INSTANCE", null);
    }

    /** Starts the TV and shows the page of the given header row. */
    private Fragment startOn(int header) {
        driver = new AppDriver();
        driver.startLauncher(8);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity && driver.shows("row_content"), 30));
        // selects the header row as the D-pad does (TvHomeTest goes down the headers by D-pad)
        IndexFragment index = (IndexFragment) ((MainActivity) driver.current()).getSupportFragmentManager().getFragments().get(0);
        index.setSelectedPosition(header);
        driver.waitFor(1);
        return index.getMainFragment();
    }

    /** The card views of a grid of cards (inside any wrapper the row adds), and what each stands for. */
    private static List<Object> items(ViewGroup grid, List<View> views) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ItemBridgeAdapter.ViewHolder card = (ItemBridgeAdapter.ViewHolder) ((BaseGridView) grid).getChildViewHolder(grid.getChildAt(i));
            views.add(card.getViewHolder().view);
            items.add(card.getItem());
        }
        return items;
    }

    private void clickCard(ViewGroup grid, Predicate<Object> which) {
        List<View> views = new ArrayList<>();
        List<Object> items = items(grid, views);
        for (int i = 0; i < items.size(); i++) {
            if (which.test(items.get(i))) {
                views.get(i).performClick();
                driver.waitFor(1);
                return;
            }
        }
        throw new AssertionError("no such card in " + items);
    }

    /** The programmes the tag page lists, once it lists them, by title. */
    private TreeSet<String> tagPage(String tag) {
        boolean ok = driver.waitUntil(() -> driver.current() instanceof TagDetailActivity && driver.shows(tag)
                && ((ViewGroup) driver.find("browse_grid")).getChildCount() > 0, 30);
        assertTrue(driver.screen(), ok);
        TreeSet<String> titles = new TreeSet<>();
        for (Object item : items((ViewGroup) driver.find("browse_grid"), new ArrayList<>())) titles.add(((Programme) item).getTitle());
        return titles;
    }

    private static Predicate<Object> titled(String title) {
        return item -> item instanceof Programme && title.equals(((Programme) item).getTitle());
    }

    private static int row(RowsSupportFragment page, String title) {
        for (int i = 0; i < page.getAdapter().size(); i++) {
            if (title.equals(((ListRow) page.getAdapter().get(i)).getHeaderItem().getName())) return i;
        }
        return -1;
    }

    @Test
    public void aFilterTileAndAProgrammesTagEachListThatTagsProgrammes() {
        RowsSupportFragment page = (RowsSupportFragment) startOn(1);
        assertTrue(driver.waitUntil(() -> row(page, "Types") > 0, 30));
        int types = row(page, "Types");
        // the D-pad moving down to the row
        page.setSelectedPosition(types, false);
        driver.waitFor(1);
        ViewGroup tiles = ((ListRowPresenter.ViewHolder) page.getRowViewHolder(types)).getGridView();
        clickCard(tiles, item -> "Special".equals(((Filter) item).getName()));
        assertEquals(new TreeSet<>(Arrays.asList("Ocean Deep", "Star Quiz Night")), tagPage("Special"));

        // a card of the tag page opens its programme, whose genre tag lists that genre's programmes
        clickCard((ViewGroup) driver.find("browse_grid"), titled("Ocean Deep"));
        assertTrue(driver.waitUntil(() -> driver.current() instanceof ProgrammeDetailV2Activity && driver.shows("Documentary"), 30));
        driver.click("Documentary");
        assertEquals(new TreeSet<>(Arrays.asList("Mountain Trails", "Ocean Deep")), tagPage("Documentary"));
    }

    private String stream() {
        ViewGroup container = (ViewGroup) driver.find("rl_jwplayer_container");
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof JWPlayerView) {
                JWPlayerView player = (JWPlayerView) container.getChildAt(i);
                return player.getState() == PlayerState.PLAYING ? player.getPlaylist().get(0).getFile() : "";
            }
        }
        return "";
    }

    @Test
    public void aChannelPlaysItsStream() {
        startOn(2);
        assertTrue(driver.waitUntil(() -> driver.shows("Solre 99"), 30));
        driver.click("Solre 99");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof LiveVideoPlaybackActivity && stream().endsWith("/live/ch99.m3u8"), 30));
    }

    @Test
    public void aLoginOnlyChannelAsksALoggedOutUserToSignIn() {
        startOn(2);
        assertTrue(driver.waitUntil(() -> driver.shows("Solre News"), 30));
        driver.click("Solre News");
        assertTrue(driver.waitUntil(() -> driver.current() instanceof LoginActivity, 30));
    }
}
