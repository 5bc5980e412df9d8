/*
 * Runs the current four-slide tutorial: it builds the slides from resources named by slide number,
 * shows them in a ViewPager with a page indicator, and shows the skip button only on the last
 * page. Tapping skip records that the tutorial was seen in the injected shared preferences and
 * closes the screen.
 */
package com.qualevel.solrebex.controller.page.tutorial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.inject.Inject;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.adapter.TutorialAdapter;
import com.qualevel.solrebex.model.custom.TutorialItem;
import com.qualevel.solrebex.view.tutorial.TutorialPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.ContentView;

public class TutorialActivity extends RoboActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    List<TutorialItem> tutorialItemList;
    TutorialAdapter adapter;
    ViewPager pager;


    TutorialPagerIndicator view_pager_indicator;
    TextView tv_skip;

    @Inject
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A subclass's @ContentView layout (the tablet one) is already set by RoboActivity.
        if (getClass().getAnnotation(ContentView.class) == null)
            setContentView(R.layout.activity_tutorial2);
        // The views are looked up by hand after the layout is set, so these ids must exist in
        // whichever layout was used.
        pager = (ViewPager) findViewById(R.id.pager);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        view_pager_indicator = (TutorialPagerIndicator) findViewById(R.id.view_pager_indicator);

        tutorialItemList = new ArrayList<TutorialItem>();
        // i runs from 1 to 4, giving four slides, one fewer than the older tutorial.
        for (int i = 1; i < 5; i++) {
            TutorialItem tutorialItem = new TutorialItem();

            int res_title = getResources().getIdentifier("tutorial__slide"  + i + "_title", "string", getApplicationContext().getPackageName());
            int res_desc= getResources().getIdentifier("tutorial__slide" + i, "string", getApplicationContext().getPackageName());
            int res_small_text = getResources().getIdentifier("tutorial__slide"  + i + "_small_text", "string", getApplicationContext().getPackageName());

            // Text is resolved to strings now, unlike the older tutorial's ids. A missing string
            // name gives id 0, and getString then throws Resources.NotFoundException.
            tutorialItem.title = getString(res_title);
            tutorialItem.gifImage = getResources().getIdentifier("tut" + i, "raw", getApplicationContext().getPackageName());
            tutorialItem.description = getString(res_desc);
            tutorialItem.smalltext = getString(res_small_text);

            tutorialItemList.add(tutorialItem);
        }

        Log.v("devlog", "pager: " + pager);
        Log.v("devlog", "tv_skip: " + tv_skip);

        // Skip starts hidden only if the layout says so; onPageSelected is not called for the
        // first page on creation.
        tv_skip.setOnClickListener(this);
        adapter = new TutorialAdapter(this, tutorialItemList);
        pager.setAdapter(adapter);
        view_pager_indicator.setViewPager(pager);
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The last page is derived from the list size, so four slides make position 3 the one that
        // shows skip.
        if (position == tutorialItemList.size() - 1)
            tv_skip.setVisibility(View.VISIBLE);
        else
            tv_skip.setVisibility(View.GONE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_skip) {
            // Writes "true" as a string under "PREF_TUTORIAL". commit saves synchronously, so the
            // value is stored before finish closes the screen.
            sharedPreferences.edit().putString("PREF_TUTORIAL", "true").commit();
            finish();
        }
    }
}
