package com.qualevel.solrebex.view.search;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

import com.qualevel.solrebex.model.solrebex.search.group.Result;

import java.util.List;

import roboguice.RoboGuice;

/**
 * Tab strip of search result groups, one tab per group with its name and count. Each tab's tag is
 * its Result, and a selection reports the group's type.
 */
public class SearchTabView extends TabLayout implements TabLayout.OnTabSelectedListener {

    private static String TAG = SearchTabView.class.getSimpleName();
    OnTabSelectedListener mOnTabSelectedListener;

    public SearchTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public SearchTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial(context);
    }

    public SearchTabView(Context context) {
        super(context);
        initial(context);
    }

    private void initial(Context context) {
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    /**
     * Replaces the tabs with the groups given, then selects the first group that has results (the
     * one the screen loads). Building the tabs reports nothing; the final selection is reported,
     * as a reselection when it is the first tab, so a new search reloads the list.
     */
    public void bindModel(List<Result> results) {
        removeOnTabSelectedListener(this);
        removeAllTabs();
        Tab firstWithResults = null;
        for (int i = 0; i < results.size(); i++) {
            Result result = results.get(i);
            SearchTabItemView searchTabItemView = new SearchTabItemView(getContext());
            searchTabItemView.bindModel(result.name, result.c);
            Tab tab = newTab().setCustomView(searchTabItemView).setTag(result);
            addTab(tab);
            if (firstWithResults == null && result.c > 0) {
                firstWithResults = tab;
            }
        }
        addOnTabSelectedListener(this);
        if (firstWithResults != null) {
            firstWithResults.select();
        }
    }

    @Override
    public void onTabSelected(Tab tab) {
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.OnTabSelected(((Result) tab.getTag()).type);
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {

    }

    @Override
    public void onTabReselected(Tab tab) {
        onTabSelected(tab);
    }

    /**
     * Only one listener is kept; a new one replaces the old, and null stops the reports.
     */
    public void OndateSelectedListenerRegister(OnTabSelectedListener onTabSelectedListener) {
        mOnTabSelectedListener = onTabSelectedListener;
    }

    public interface OnTabSelectedListener {
        void OnTabSelected(String type);
    }
}
