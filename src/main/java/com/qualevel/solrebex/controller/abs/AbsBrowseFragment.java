package com.qualevel.solrebex.controller.abs;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.RowsSupportFragment;

/**
 * Base of the TV pages made of rows of cards. Leanback's rows fragment already gives the browse
 * screen the page adapter it asks its pages for (getMainFragmentAdapter).
 */
public abstract class AbsBrowseFragment extends RowsSupportFragment {

    /**
     * Tells the browse screen showing this page that the page's rows are in; the screen holds its
     * entrance transition, headers included, until its first page says so. Outside a browse
     * screen this does nothing.
     */
    protected void notifyDataReady() {
        BrowseSupportFragment.MainFragmentAdapter adapter = getMainFragmentAdapter();
        if (adapter.getFragmentHost() != null) {
            adapter.getFragmentHost().notifyDataReady(adapter);
        }
    }
}
