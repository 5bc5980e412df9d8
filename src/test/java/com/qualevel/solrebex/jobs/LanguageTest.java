/*
 * Checks the language switch on a phone. After home shows in English, Settings → Chinese must show
 * the home title, menu entries and Settings page in Chinese, and Settings → English must bring the
 * English texts back. Screen text is checked against literal strings through AppDriver.
 */
package com.qualevel.solrebex.jobs;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.qualevel.solrebex.AppDriver;
import com.qualevel.solrebex.TestServer;
import com.qualevel.solrebex.controller.page.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The language choice: Settings → 中文 restarts the phone home in Traditional Chinese (values-zh-rHK),
 * Settings → English brings the English texts back.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private static String title(AppDriver driver) {
        return ((TextView) driver.find("tv_title")).getText().toString();
    }

    @Test
    public void chineseInSettingsShowsHomeMenuAndSettingsInChineseAndEnglishShowsEnglishAgain() throws Exception {
        // Called only for its side effect: the server is running and solrebex.api is set before
        // the app builds a client.
        TestServer.get();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("PREF_TUTORIAL", "true").commit();
        AppDriver driver = new AppDriver();
        driver.startLauncher(8);
        assertTrue(driver.waitUntil(() -> driver.current() instanceof MainActivity && driver.shows("Most viewed"), 30));
        driver.click("iv_menu_toggle");
        driver.click("Settings");

        driver.click("ll_settings_chinese");
        // The home label is waited for because choosing the language brings home back, as the
        // asserted "首頁" title shows.
        assertTrue(driver.waitUntil(() -> driver.shows("最多觀看"), 30));
        assertEquals("首頁", title(driver));
        driver.click("iv_menu_toggle");
        driver.find("登入");
        driver.find("節目");
        driver.find("節目表");
        driver.click("設定");
        // The title check confirms the Settings page is open, so ll_settings_english can be
        // clicked below.
        assertEquals("設定", title(driver));
        driver.find("語言");
        driver.find("使用流動數據播放");

        driver.click("ll_settings_english");
        // Back in English, home shows "Most viewed" again, and the menu shows English entries.
        assertTrue(driver.waitUntil(() -> driver.shows("Most viewed"), 30));
        assertEquals("Home", title(driver));
        driver.click("iv_menu_toggle");
        driver.find("Log in");
        driver.find("TV Guide");
    }
}
