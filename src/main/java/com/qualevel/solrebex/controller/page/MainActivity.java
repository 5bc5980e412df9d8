package com.qualevel.solrebex.controller.page;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.inject.Inject;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.SolreBexApplication;
import com.qualevel.solrebex.controller.abs.AbsSlidingMenuActionBarActivity;
import com.qualevel.solrebex.controller.network.viu.request.ChannelsRequest;
import com.qualevel.solrebex.controller.page.live.LiveFragment;
import com.qualevel.solrebex.controller.page.program.ProgramFragment;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.model.solrebex.channel.LiveEvent;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;

/**
 * The home screen. On a phone: the sliding menu's pages in R.id.container, home first, and the
 * router for the extras the splash, the widget and deep links pass (live_channel, programmesSlug,
 * episodeSlug, clipSlug, PROGRAMDETAIL_SOURCE_KEY); otherwise the tutorial once, then the splash
 * ad. On a television (layout-television): the browse screen, IndexFragment in
 * R.id.main_browse_fragment, with the toolbar hidden.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends AbsSlidingMenuActionBarActivity {
    private static String TAG = MainActivity.class.getSimpleName();

    @InjectExtra(optional = true, value = "adid")
    String adid;
    @InjectExtra(optional = true, value = "splash")
    String splash;
    @InjectExtra(optional = true, value = "size")
    String size;

    @Inject
    SharedPreferences sharedPreferences;

    private boolean isPaused = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTelevision()) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_browse_fragment, new IndexFragment())
                        .commit();
            }
            return;
        }

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showMenuPage(0, R.string.menu__home, HomeFragment.newInstance());
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        }

        router(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!isTelevision())
            router(intent);
    }

    /**
     * Priority order: live_channel, then programmesSlug, then home with the splash ad. Push opens
     * are tracked for each branch.
     */
    private void router(Intent intent) {
        String programmesSlug = intent.getStringExtra("programmesSlug");
        String live_channel = intent.getStringExtra("live_channel");
        String episodeSlug = intent.getStringExtra("episodeSlug");
        String clipSlug = intent.getStringExtra("clipSlug");
        boolean isFromPush = intent.getBooleanExtra("isPromotionPush", false);
        long timeLong = Util.getCurrentTimeInLong();
        if (live_channel != null) {
            if (isFromPush)
                Util.sendAppEventTracker(this, "onOpenNotification", "Live", live_channel, timeLong);
            switchToLiveFragment();
        } else if (programmesSlug != null) {
            if (isFromPush) {
                if (episodeSlug != null && !episodeSlug.equals("Null"))
                    Util.sendAppEventTracker(this, "onOpenNotification", "Video", episodeSlug, timeLong);
                else
                    Util.sendAppEventTracker(this, "onOpenNotification", "Program", programmesSlug, timeLong);
            }
            // The details open over home; missing slugs travel as the "Null" marker.
            Intent intentToDetails = new Intent(this, ProgramDetailsActivity.class);
            intentToDetails.putExtra("programmesSlug", programmesSlug);
            intentToDetails.putExtra("episodeSlug", episodeSlug == null ? "Null" : episodeSlug);
            intentToDetails.putExtra("clipSlug", clipSlug == null ? "Null" : clipSlug);
            intentToDetails.putExtra("PROGRAMDETAIL_SOURCE_KEY", intent.getSerializableExtra("PROGRAMDETAIL_SOURCE_KEY"));
            startActivity(intentToDetails);
        } else {
            displaySplashAd();
            if (isFromPush)
                Util.sendAppEventTracker(this, "onOpenNotification", "Home", "Home", timeLong);
        }
    }

    /**
     * Programmes page, as the menu's item 1 ("more" under the home list).
     */
    public void switchToGenreFragment() {
        showMenuPage(1, R.string.menu__programme, ProgramFragment.newInstance());
    }

    /**
     * Live page on channel 99, as the menu's item 2 (the EPG's live header, a live_channel link).
     */
    public void switchToLiveFragment() {
        Fragment fragment = LiveFragment.newInstance();
        ((LiveFragment) fragment).mFromLiveEvent = null;
        ((SolreBexApplication) getApplication()).setLiveEventVisited(true);
        toggleActionBarLiveDot(false);
        showMenuPage(2, R.string.menu__live, fragment);
        slidingMenuView.updateUI();
    }

    /**
     * Rebinds the menu's user header and rows, e.g. after a new profile photo.
     */
    public void refreshMenu() {
        slidingMenuView.updateUI();
    }

    /**
     * Shows a page of the menu without opening the menu: the title, the marked row and the
     * toolbar icons as a tap on that row sets them.
     */
    private void showMenuPage(int position, int titleId, Fragment fragment) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        iv_acc_settings.setVisibility(View.GONE);
        iv_search.setVisibility(View.VISIBLE);
        selectedItem = position;
        slidingMenuView.onBindView(selectedItem);
        tv_title.setText(getString(titleId));
        mFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Starts this screen afresh, so its pages are built again for the current sign-in state.
     */
    public void restartActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        if (!isTelevision()) {
            // The header follows sign-ins and sign-outs made on other screens.
            slidingMenuView.updateUI();
            refreshActionBarLiveDot();
            getSpiceManager().execute(new ChannelsRequest(), "channelsRequest", 5000L, new ChannelsRequestListener());
        }
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Signed out in the account settings: back to home, the menu without the profile.
        if (requestCode == Util.getAccountLogoutRequestCode() && resultCode == Util.getAccountLogoutRequestCode()) {
            showMenuPage(0, R.string.menu__home, HomeFragment.newInstance());
        }
    }

    private boolean isTelevision() {
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private class ChannelsRequestListener implements RequestListener<ChannelsResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(TAG, "onRequestFailure: ", spiceException);
        }

        /**
         * Keeps the application's live events current; an unvisited event shows the toolbar dot
         * and the menu's live title.
         */
        @Override
        public void onRequestSuccess(ChannelsResp channelsResp) {
            if (channelsResp == null)
                return;
            SolreBexApplication application = (SolreBexApplication) getApplication();
            LiveEvent currentLiveEvent = application.getLiveEvent();
            LiveEvent liveEvent = LiveEvent.checkHasLiveEvent(channelsResp);
            if (currentLiveEvent == null || !currentLiveEvent.equals(liveEvent))
                application.setLiveEvent(liveEvent);
            application.setLiveEvents(LiveEvent.getRawLiveEvents(channelsResp));

            refreshActionBarLiveDot();
            slidingMenuView.updateUI();
        }
    }

    /**
     * The splash ad over home, as the tablet shows it. The size extra is "WxH", so "320x480" gives
     * AdSize(320, 480); a missing size, "Null", or one without an 'x' falls back to 320x480. The
     * ad layer stays hidden unless the ad loads.
     */
    public void displaySplashAd() {
        // Looked up here rather than injected: the television layout has no ad layer.
        final RelativeLayout mRl_main_ads = (RelativeLayout) findViewById(R.id.rl_main_ads);
        final RelativeLayout mRl_main_ads_container = (RelativeLayout) findViewById(R.id.rl_main_ads_container);
        final RelativeLayout mRl_main_ads_larger = (RelativeLayout) findViewById(R.id.rl_main_ads_larger);
        RelativeLayout mRl_main_ads_close = (RelativeLayout) findViewById(R.id.rl_main_ads_close);

        mRl_main_ads_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRl_main_ads.setVisibility(View.GONE);
            }
        });

        final PublisherAdView publisherAdView = new PublisherAdView(this);

        // A fresh correlator per splash ad.
        Correlator correlator = new Correlator();
        correlator.reset();
        publisherAdView.setCorrelator(correlator);

        if (size != null && !size.equals("Null")) {
            String[] s = size.split("x");
            if (s.length >= 2) {
                publisherAdView.setAdSizes(new AdSize(Integer.parseInt(s[0]), Integer.parseInt(s[1])));
            } else {
                publisherAdView.setAdSizes(new AdSize(320, 480));
            }
        } else {
            publisherAdView.setAdSizes(new AdSize(320, 480));
        }

        // The ad unit id is the adid extra followed by the splash extra.
        publisherAdView.setAdUnitId(adid + splash);

        publisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                try {
                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int screenwidth;
                    int screenhight;
                    // In landscape, the status bar height is taken from the usable height.
                    if (size.x < size.y) {
                        screenwidth = size.x;
                        screenhight = size.y;
                    } else {
                        screenwidth = size.x;
                        screenhight = size.y - Util.getStatusBarHeight(MainActivity.this);
                    }

                    // Portrait scales to the width, landscape to the height.
                    float ratio;
                    if (screenwidth < screenhight)
                        ratio = (float) screenwidth / (float) publisherAdView.getAdSize().getWidthInPixels(MainActivity.this);
                    else
                        ratio = (float) screenhight / (float) publisherAdView.getAdSize().getHeightInPixels(MainActivity.this);

                    // In portrait the ad fills the width and its height is scaled; the larger
                    // container is then moved, centred, into the ads container.
                    if (screenwidth < screenhight) {
                        ViewGroup.LayoutParams lp = publisherAdView.getLayoutParams();
                        lp.width = screenwidth;
                        lp.height = (int) ((float) publisherAdView.getAdSize().getHeightInPixels(MainActivity.this) * ratio);
                        publisherAdView.setLayoutParams(lp);
                        publisherAdView.setScaleX(ratio);
                        publisherAdView.setScaleY(ratio);

                        // A view can have only one parent, so it is detached before addView.
                        if (mRl_main_ads_larger.getParent() != null)
                            ((ViewGroup) mRl_main_ads_larger.getParent()).removeView(mRl_main_ads_larger);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mRl_main_ads_larger.setLayoutParams(layoutParams);
                        mRl_main_ads_container.addView(mRl_main_ads_larger);
                    } else {
                        mRl_main_ads_larger.setScaleX(ratio);
                        mRl_main_ads_larger.setScaleY(ratio);
                    }

                    // The ad layer becomes visible only after sizing succeeds.
                    mRl_main_ads.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        publisherAdView.loadAd(request);

        // The ad view is added after loadAd, and onAdLoaded sizes it.
        mRl_main_ads_larger.addView(publisherAdView);
    }
}
