package com.qualevel.solrebex.controller.page.live;

import android.os.Bundle;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;
import com.qualevel.solrebex.util.Util;

import roboguice.inject.ContentView;

/**
 * The live page on its own, for screens outside the home (an article about a show on air).
 */
@ContentView(R.layout.activity_live)
public class LiveActivity extends AbsSpiceFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout and strings use the chosen language.
        Util.setUserInterfaceLanguage(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // a recreated activity gets its fragment back from the fragment manager
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, LiveFragment.newInstance())
                    .commit();
        }
    }
}
