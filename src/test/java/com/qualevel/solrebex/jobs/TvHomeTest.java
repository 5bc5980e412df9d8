/*
 * Walks down the TV home's header rows with DPAD_DOWN key events and checks, after each step, that
 * the browse screen shows the page class expected for that row. The pages array gives the expected
 * order from the first header to the last, so its order must follow the app's headers. page()
 * reads the current page through the IndexFragment in main_browse_fragment. On the live channels
 * row the test also enters the cards to start a channel, and it returns to the headers before
 * moving on. After the loop the selection rests on the Settings row, whose first card is then
 * pressed.
 */
package com.qualevel.solrebex.jobs;

import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.HomeBrowseFragment;
import com.qualevel.solrebex.controller.page.IndexFragment;
import com.qualevel.solrebex.controller.page.LiveChannelsFragment;
import com.qualevel.solrebex.controller.page.LoginFragment;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.controller.page.ProgrammesFragment;
import com.qualevel.solrebex.controller.page.SettingsFragment;
import com.qualevel.solrebex.controller.page.player.LiveVideoPlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/**
 * The TV home: its rows, reached with the remote's D-pad, and their cards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class TvHomeTest {

    /** The page the browse screen shows for the selected row. */
    static Fragment page(AppDriver driver) {
        // Returns null rather than failing a cast while another activity, such as the player, is
        // in front, so waitUntil simply keeps polling.
        if (!(driver.current() instanceof MainActivity)) return null;
        Fragment index = ((FragmentActivity) driver.current()).getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        // Null as well when the fragment in main_browse_fragment is not an IndexFragment.
        return index instanceof IndexFragment ? ((IndexFragment) index).getMainFragment() : null;
    }

    @Test
    public void eachRowOpensByDpadAndACardOpensItsScreen() throws Exception {
        TestServer.get();
        AppDriver driver = new AppDriver();
        driver.startLauncher(8);
        // Index 0 is the row selected when the app starts; each later entry is one DPAD_DOWN
        // further.
        Class<?>[] pages = {HomeBrowseFragment.class, ProgrammesFragment.class, LiveChannelsFragment.class, LoginFragment.class, SettingsFragment.class};
        for (int row = 0; row < pages.length; row++) {
            // No key press for the first row, since it is already selected at start.
            if (row > 0) driver.key(KeyEvent.KEYCODE_DPAD_DOWN);
            Class<?> shown = pages[row];
            // shown is copied into a local so that the lambda can capture it.
            assertTrue(driver.screen(), driver.waitUntil(() -> shown.isInstance(page(driver)), 30));
            if (shown == LiveChannelsFragment.class) {
                // a channel's card plays it
                assertTrue(driver.screen(), driver.waitUntil(() -> driver.shows("textview_channel_cell_name"), 30));
                // Right moves focus from the header into the channel cards, and center clicks the
                // focused card.
                driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
                driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
                // Checked at once, with no wait: the key press has to start the player before key
                // returns.
                assertTrue(driver.screen(), driver.current() instanceof LiveVideoPlaybackActivity);
                driver.back();
                // Left returns focus to the headers, so the loop's next DPAD_DOWN moves along the
                // headers again rather than staying among the cards.
                driver.key(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        }
        // the Settings row's first card, Log in, goes to the row with the sign-in code
        driver.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The loop ends with the selection on Settings, so right and center press its first card.
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(driver.screen(), page(driver) instanceof LoginFragment);
    }
}
