/*
 * Runs an older five-slide tutorial in a ViewPager with a page indicator. onCreate builds the
 * slides from resource ids looked up by slide number and hands them to OldTutorialAdapter.
 * Selecting a page starts that page's animation and shows the skip button only on the last slide.
 * Skip and Back both go through closeActivity, which clears the first-run flag and finishes.
 */
package com.qualevel.solrebex.controller.page.tutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceActivity;
import com.qualevel.solrebex.controller.adapter.OldTutorialAdapter;
import com.qualevel.solrebex.model.custom.OldTutorialItem;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.tutorial.OldTutorialItemView;
import com.qualevel.solrebex.view.tutorial.TutorialPagerIndicator;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(value = R.layout.activity_tutorial)
public class OldTutorialActivity extends AbsSpiceActivity implements
    View.OnClickListener, ViewPager.OnPageChangeListener
{
  private static String TAG = "TutorialActivity";
  OldTutorialAdapter mOldTutorialAdapter;
  List<OldTutorialItem> mOldTutorialItemList;

  @InjectView(R.id.viewpager)
  ViewPager viewpager;
  @InjectView(R.id.view_pager_indicator)
  TutorialPagerIndicator view_pager_indicator;

  @InjectView(R.id.tv_skip)
  TextView tv_skip;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    mOldTutorialItemList = new ArrayList<OldTutorialItem>();

    // i runs from 1 to 5, giving five slides. For slide 3 the names are "tutorial__slide3_title",
    // "tutorial__slide3", "tutorial__slide3_small_text" and raw "tut3". The item stores ids, not
    // text, and a missing name yields id 0.
    for (int i = 1; i < 6; i++)
    {
      OldTutorialItem oldTutorialItem = new OldTutorialItem();

      oldTutorialItem.title = getResources().getIdentifier("tutorial__slide"
                                                               + i + "_title",
                                                           "string",
                                                           getApplicationContext().getPackageName());
      oldTutorialItem.resourcesid = getResources().getIdentifier("tut" + i,
                                                                 "raw",
                                                                 getApplicationContext().getPackageName());
      oldTutorialItem.description = getResources().getIdentifier("tutorial__slide"
                                                                     + i,
                                                                 "string",
                                                                 getApplicationContext().getPackageName());
      oldTutorialItem.smalltext = getResources().getIdentifier("tutorial__slide"
                                                                   + i
                                                                   + "_small_text",
                                                               "string",
                                                               getApplicationContext().getPackageName());

      mOldTutorialItemList.add(oldTutorialItem);

    }

    mOldTutorialAdapter = new OldTutorialAdapter(this, mOldTutorialItemList);
    // The adapter is attached before the indicator so the indicator can bind to a pager that
    // already has pages.
    viewpager.setAdapter(mOldTutorialAdapter);
    view_pager_indicator.setViewPager(viewpager);
    viewpager.addOnPageChangeListener(this);
    tv_skip.setOnClickListener(this);

  }

  public void onClick(View view)
  {
    switch (view.getId())
    {
    case R.id.tv_skip:
      closeActivity();
      break;
    }
  }

  private void closeActivity()
  {
    // The flag is rewritten only while it reads true, and it is stored as the false string, not as
    // a boolean.
    if (Util.getBoolean(this,
                        getResources().getString(R.string.sp__first_run)))
    {
      Util.savePreference(this,
                          getResources().getString(R.string.sp__first_run),
                          getResources().getString(R.string.sp__false));
    }

    finish();
  }

  public void onPageScrolled(int position, float positionOffset,
                             int positionOffsetPixels)
  {

  }

  public void onPageSelected(int position)
  {
    // Relies on the adapter tagging each page view with its position as a string, for example "2"
    // for the third slide.
    OldTutorialItemView oldTutorialItemView = (OldTutorialItemView) viewpager.findViewWithTag(""
        + position);
    oldTutorialItemView.startAnimation();

    // Index 4 is the last of the five slides built in onCreate, so changing the slide count
    // requires changing this number too.
    if (position == 4)
    {
      tv_skip.setVisibility(View.VISIBLE);
    }
    else
    {
      tv_skip.setVisibility(View.GONE);
    }
  }

  public void onPageScrollStateChanged(int state)
  {

  }

  /**
   * Back goes through the same path as Skip, so leaving either way clears the first-run flag.
   */
  @Override
  public void onBackPressed()
  {
    closeActivity();
  }
}
