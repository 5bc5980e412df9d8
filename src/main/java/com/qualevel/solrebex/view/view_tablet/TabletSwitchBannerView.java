/*
 * Shows promotion banners in a ViewPager with an icon indicator and moves one page forward every
 * two seconds. onBindView supplies the activity and the banner list, and the first bind with a
 * non-null list builds the adapter, picks a random start page and starts the timer. One Runnable
 * on the Handler moves to the next page and reposts itself. Window attach and scroll-state changes
 * remove it before reposting, which keeps a single chain on those paths, and detaching stops it.
 */
package com.qualevel.solrebex.view.view_tablet;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.adapter.SlideImageAdapter;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.viewpagerindicator.IconPageIndicator;

import java.util.List;
import java.util.Random;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class TabletSwitchBannerView extends LinearLayout {

    @InjectView(R.id.pager)
    ViewPager pager;

    @InjectView(R.id.titles)
    IconPageIndicator titles;

    Activity mActivity;

    List<PromotionBanner> bannerList;

    SlideImageAdapter imagePagerAdapter;

    /**
     * Index of the page the timer moves on from; onPageSelected and the runnable keep it in step.
     */
    private int current_position;

    Handler handler = new Handler();

    public TabletSwitchBannerView(Context context) {
        super(context);
        init(context);
    }

    public TabletSwitchBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TabletSwitchBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(21)
    public TabletSwitchBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_tablet_home_switch_banner, this);

        // init injector
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With no adapter there are no banners, so the timer is not started.
        if (imagePagerAdapter != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so it does not keep posting once the view is detached.
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    public void onBindView(final Activity mActivity, List<PromotionBanner> bannerList) {
        this.mActivity = mActivity;
        this.bannerList = bannerList;
        setupViewPager();
        setVisibility(VISIBLE);
    }

    private void setupViewPager() {
        current_position = 0;
        // Later binds skip this block, so the adapter and list from the first bind stay in use;
        // only current_position is reset.
        if (imagePagerAdapter == null && bannerList != null) {
            imagePagerAdapter = new SlideImageAdapter(mActivity, bannerList);
            pager.setAdapter(imagePagerAdapter);
            titles.setViewPager(pager);

            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    current_position = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Each scroll state change, whether from a swipe or from the runnable's own
                    // setCurrentItem, restarts the two-second countdown from that moment.
                    if (handler != null && runnable != null) {
                        handler.removeCallbacks(runnable);
                    }

                    handler.postDelayed(runnable, 2000);
                }
            });

            Random rand = new Random();
            int randInt = 0;

            // nextInt(size) gives a start from 0 to size - 1. With one banner the start is 0.
            if (bannerList.size() > 1) {
                randInt = rand.nextInt(bannerList.size());
            }

            // Jumps without animation; when randInt is not 0, onPageSelected sets current_position
            // to it, and when it is 0 the value is already 0.
            pager.setCurrentItem(randInt, false);
            handler.postDelayed(runnable, 2000);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Wraps at the end, so with 3 banners the pages go 0, 1, 2, 0.
            current_position++;
            if (current_position == bannerList.size()) {
                current_position = 0;
            }
            pager.setCurrentItem(current_position);
            handler.postDelayed(runnable, 2000);
        }
    };
}
