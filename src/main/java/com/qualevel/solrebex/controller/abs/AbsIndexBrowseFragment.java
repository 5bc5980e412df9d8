package com.qualevel.solrebex.controller.abs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.app.BrowseSupportFragment;

import com.qualevel.solrebex.R;

/**
 * Base of the TV browse screen: leanback's browse fragment, whose header rows pick the page shown
 * beside them. Its pages are its child fragments, and they add their overlays (spinner, empty
 * text) through their fragment manager to R.id.main_browse_fragment, so the browse screen's own
 * root carries that id, whether the host declares it with that id or adds it to a container of
 * that id.
 */
public abstract class AbsIndexBrowseFragment extends BrowseSupportFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setId(R.id.main_browse_fragment);
        return view;
    }
}
