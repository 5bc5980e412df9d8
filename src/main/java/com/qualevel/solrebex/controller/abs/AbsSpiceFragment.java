package com.qualevel.solrebex.controller.abs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;

import java.lang.reflect.Field;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * Base of the page fragments (androidx): @Inject members on create, @InjectView members from the
 * fragment's own view once it exists, and the request managers, running while it is started.
 */
public abstract class AbsSpiceFragment extends Fragment {
    private final SpiceManagers spiceManagers = new SpiceManagers();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // RoboGuice finds views only for support and platform fragments, so the views are looked
        // up here, in this fragment's own view.
        for (Class<?> c = getClass(); c != AbsSpiceFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(this, view.findViewById(injectView.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public void onStart() {
        spiceManagers.start(getActivity());
        super.onStart();
    }

    @Override
    public void onStop() {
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
