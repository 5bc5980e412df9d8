package com.qualevel.solrebex.controller.page;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.inject.Inject;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.SolreBexApplication;
import com.qualevel.solrebex.controller.abs.AbsSlidingMenuActionBarActivity;
import com.qualevel.solrebex.controller.network.viu.request.ChannelsRequest;
import com.qualevel.solrebex.controller.page.live.LiveFragment;
import com.qualevel.solrebex.controller.page.program.ProgramFragment;
import com.qualevel.solrebex.controller.page.program_details.ProgramDetailsActivity;
import com.qualevel.solrebex.controller.page.tutorial.TutorialActivity;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.model.solrebex.channel.LiveEvent;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;
import com.qualevel.solrebex.service.JobSchedulerService;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;

import java.util.concurrent.TimeUnit;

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
    private static final int HOME_SCREEN_CHANNEL_JOB_ID = 1;

    @InjectExtra(optional = true, value = "adid")
    String adid;
    @InjectExtra(optional = true, value = "splash")
    String splash;
    @InjectExtra(optional = true, value = "size")
    String size;

    @Inject
    SharedPreferences sharedPreferences;

    private boolean isPaused = true;
    private PublisherAdView mSplashAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTelevision()) {
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_browse_fragment, new IndexFragment())
                        .commit();
            }
            // The home-screen channel is refreshed periodically, whenever there is a network.
            ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(HOME_SCREEN_CHANNEL_JOB_ID,
                    new ComponentName(this, JobSchedulerService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(TimeUnit.MINUTES.toMillis(15))
                    .build());
            return;
        }

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            showMenuPage(0, R.string.menu__home, HomeFragment.newInstance());
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        }

        if (savedInstanceState == null)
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
     * Priority order: live_channel, then programmesSlug, then home with the tutorial while
     * PREF_TUTORIAL is empty, otherwise the splash ad. Push opens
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
            if (intent.getSerializableExtra("PROGRAMDETAIL_SOURCE_KEY") != null)
                intentToDetails.putExtra("PROGRAMDETAIL_SOURCE_KEY", intent.getSerializableExtra("PROGRAMDETAIL_SOURCE_KEY"));
            startActivity(intentToDetails);
        } else {
            if (sharedPreferences.getString("PREF_TUTORIAL", "").isEmpty())
                startActivity(new Intent(this, TutorialActivity.class));
            else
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
    protected void onDestroy() {
        if (mSplashAdView != null) {
            mSplashAdView.destroy();
        }
        super.onDestroy();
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
        mSplashAdView = TabMainActivity.displaySplashAd(this, (RelativeLayout) findViewById(R.id.rl_main_ads),
                (RelativeLayout) findViewById(R.id.rl_main_ads_container), (RelativeLayout) findViewById(R.id.rl_main_ads_larger),
                (RelativeLayout) findViewById(R.id.rl_main_ads_close), size, adid, splash, new AdSize(320, 480));
    }
}
