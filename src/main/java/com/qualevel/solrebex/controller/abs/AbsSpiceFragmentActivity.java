package com.qualevel.solrebex.controller.abs;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.inject.Key;
import com.octo.android.robospice.SpiceManager;
import com.qualevel.solrebex.util.Util;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.inject.ContentView;
import roboguice.util.RoboContext;

/**
 * Base of the app's activities (androidx, so they can host fragments): RoboGuice injection
 * (@ContentView, @InjectView, @InjectExtra, @Inject) and the request managers, running while the
 * activity is started.
 */
public abstract class AbsSpiceFragmentActivity extends FragmentActivity implements RoboContext {
    private final SpiceManagers spiceManagers = new SpiceManagers();
    private final HashMap<Key<?>, Object> scopedObjects = new HashMap<>();
    /** Set before onStart by screens that keep the language they were started with (the players). */
    protected boolean skipLocale = false;

    /**
     * Injects the members, creates the activity, then shows the layout of the nearest @ContentView,
     * whose views are injected as it is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        RoboGuice.getInjector(this).injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
        for (Class<?> c = getClass(); c != AbsSpiceFragmentActivity.class; c = c.getSuperclass()) {
            ContentView contentView = c.getAnnotation(ContentView.class);
            if (contentView != null) {
                setContentView(contentView.value());
                break;
            }
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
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
