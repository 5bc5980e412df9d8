package com.qualevel.solrebex.controller.abs;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.qualevel.solrebex.util.Util;

import roboguice.RoboGuice;

/**
 * Base of the app's activities (androidx, so they can host fragments): RoboGuice injection
 * (@ContentView, @InjectView, @InjectExtra, @Inject) and the request managers, running while the
 * activity is started.
 */
public abstract class AbsSpiceFragmentActivity extends FragmentActivity {
    private final SpiceManagers spiceManagers = new SpiceManagers();
    /** Set before onStart by screens that keep the language they were started with (the players). */
    protected boolean skipLocale = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        RoboGuice.getInjector(this).injectViewMembers(this);
    }

    @Override
    protected void onStart() {
        if (!skipLocale) {
            Util.setUserInterfaceLanguage(this);
        }
        spiceManagers.start(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        spiceManagers.stop();
        super.onStop();
    }

    public SpiceManager getSolreBexSpiceManager() {
        return spiceManagers.solreBex;
    }

    public SpiceManager getSpiceManager() {
        return spiceManagers.solreBex;
    }

    public SpiceManager getNowSpiceManager() {
        return spiceManagers.now;
    }
}
