/*
 * Tablet settings screen whose window is resized through Util.resizeActivity and which hosts
 * SettingsFragment in its container on first creation; its back button finishes it.
 */
package com.qualevel.solrebex.controller.page_tablet.account_setting;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;
import com.qualevel.solrebex.controller.page.setting.SettingsFragment;
import com.qualevel.solrebex.util.Util;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_tab_settings)
public class TabSettingsActivity extends AbsSpiceFragmentActivity implements View.OnClickListener {

    @InjectView(R.id.rl_tabsettings_back)
    RelativeLayout mRl_tabsettings_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the base setup already runs with the chosen interface
        // language.
        Util.setUserInterfaceLanguage(this);
        super.onCreate(savedInstanceState);

        // Window sizing is left to Util.resizeActivity and happens once the base class has set up
        // the activity.
        Util.resizeActivity(getWindowManager(), getWindow());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // A non-null state means SettingsFragment is restored by the fragment manager, so it is
        // only added on first creation.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            SettingsFragment settingsFragment = SettingsFragment.newInstance();
            ft.add(R.id.container, settingsFragment);

            ft.commit();
        }

        mRl_tabsettings_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back control is handled; clicks from any other id fall through and do nothing.
        switch (view.getId()){
            case R.id.rl_tabsettings_back:
                finish();
                break;

        }
    }
}
