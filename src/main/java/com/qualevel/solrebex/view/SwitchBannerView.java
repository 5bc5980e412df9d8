/*
 * Shows a row of promotion banners that page by themselves, plus an optional single event banner
 * image above or beside them. The constructors inflate the layout and inject the views. onBindView
 * stores the activity and list, shows or hides the event image, then sets up the pager. The pager
 * is set up once: adapter, indicator, page listener, a random start page, and a Handler loop that
 * moves one page every 2000 ms. Paging by the user restarts the 2-second wait. Attaching to and
 * detaching from the window restart and stop that loop.
 */
package com.qualevel.solrebex.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.adapter.SlideImageAdapter;
import com.qualevel.solrebex.controller.page.MainActivity;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Util;
import com.viewpagerindicator.IconPageIndicator;

import java.util.List;
import java.util.Random;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class SwitchBannerView extends LinearLayout {

    private static String TAG = SwitchBannerView.class.getSimpleName();
    List<PromotionBanner> bannerList;

    @InjectView(R.id.pager)
    ViewPager pager;

    @InjectView(R.id.titles)
    IconPageIndicator titles;

    @InjectView(R.id.switch_banner_event_banner)
    ImageView switch_banner_event_banner;

    SlideImageAdapter imagePagerAdapter;

    // handler for the timer update
    Handler handler = new Handler();
    /**
     * Page the auto-advance steps from. onPageSelected keeps it equal to the page shown, so after
     * a swipe the loop continues from the swiped-to page.
     */
    private int current_position;
    Activity mActivity;
    User user;

    // runnable for the timer update
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            current_position++;
            // Wraps to the first page: with 3 banners the loop shows 0, 1, 2, 0, and so on.
            if (current_position >= bannerList.size()) {
                current_position = 0;
            }
            pager.setCurrentItem(current_position);
            // Reposts itself, so one post becomes a repeating loop until removeCallbacks stops it.
            handler.postDelayed(runnable, 2000);

        }
    };

    public SwitchBannerView(MainActivity _context) {
        super(_context);
        init(_context);
    }

    public SwitchBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchBannerView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.view_home_switch_banner, this);
        // Runs after inflate so the @InjectView ids can be found among the inflated children.
        RoboGuice.getInjector(getContext()).injectMembers(this);
        RoboGuice.getInjector(getContext()).injectViewMembers(this);
        user = new User(context);
    }

    public void onBindView(final Activity activity, List<PromotionBanner> _bannerList, final PromotionBanner eventBanner) {
        mActivity = activity;
        bannerList = _bannerList;
        // With no event banner, the image is GONE and takes no space in the layout.
        if (eventBanner != null) {
            switch_banner_event_banner.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(eventBanner.getImage().getApp_phone().getUrl())
                    .placeholder(R.drawable.placeholder_program)
                    .fitCenter()
                    .dontAnimate()
                    .error(R.drawable.placeholder_program)
                    .into(switch_banner_event_banner);
            switch_banner_event_banner.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target URL is built with the user each time the image is clicked, not
                    // once at bind time.
                    mActivity.startActivity(Util.directToWebActivity(mActivity, "", eventBanner.getTargetWithUserId(user, getContext())));
                }
            });
        } else {

            switch_banner_event_banner.setVisibility(View.GONE);
        }
        setupViewPager();

    }


    private void setupViewPager() {
        // Reset on every bind, even when the adapter already exists and the block below is
        // skipped.
        current_position = 0;
        // Only the first bind with a non-null list builds the adapter, the indicator and the
        // listener. Later binds skip all of it, so no second listener or second timer loop is
        // added here.
        if (imagePagerAdapter == null && bannerList != null) {
            imagePagerAdapter = new SlideImageAdapter(mActivity, bannerList);
            pager.setAdapter(imagePagerAdapter);
            titles.setViewPager(pager);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    current_position = position;

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Any scroll state change, whether dragging, settling or idle, cancels the
                    // pending step and starts a new 2-second wait. Auto-advance therefore resumes
                    // 2 s after the user's last touch.
                    if (handler != null && runnable != null) {
                        handler.removeCallbacks(runnable);
                    }
                    handler.postDelayed(runnable, (2000));

                }
            });

            // The listener is already added, so the jump to a random page also updates
            // current_position through onPageSelected.
            random();
            handler.postDelayed(runnable, 2000);
        }
    }

    public void random() {

        try {
            Random rand = new Random();
            // On an empty list, nextInt throws. The catch below then leaves the pager on its first
            // page.
            int randInt = rand.nextInt(bannerList.size());
            pager.setCurrentItem(randInt, false);
        } catch (Exception e) {
            //do nthing
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Skipped until setupViewPager has run. Removing first keeps a reattach from running two
        // loops at once.
        if (imagePagerAdapter != null) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 2000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop while the view is off the window.
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

}
