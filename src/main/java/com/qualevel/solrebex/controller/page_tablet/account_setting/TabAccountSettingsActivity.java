package com.qualevel.solrebex.controller.page_tablet.account_setting;

import android.os.Bundle;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.account_setting.AccountSettingsActivity;
import com.qualevel.solrebex.util.Util;

import roboguice.inject.ContentView;

///tablet
/**
 * Tablet account settings (from TabAccountActivity): all of AccountSettingsActivity, in the tablet
 * layout and a dialog-sized window.
 */
@ContentView(R.layout.activity_tab_account_settings)
public class TabAccountSettingsActivity extends AccountSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout and strings loaded during creation use the
        // chosen language.
        Util.setUserInterfaceLanguage(this);
        super.onCreate(savedInstanceState);

        Util.resizeActivity(getWindowManager(), getWindow());
    }
}
