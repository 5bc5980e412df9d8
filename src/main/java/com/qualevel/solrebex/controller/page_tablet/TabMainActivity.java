/*
 * Runs the tablet home screen: a left genre panel, a right panel that switches between banner,
 * live and program-detail fragments, a top bar of navigation buttons, a rotating live-title strip
 * and a splash ad. forward() replaces the right fragment and starts margin animations that slide
 * the left panel out or shift the right one. isSliderCollapsed and isRightFragmentShiftable record
 * that layout state, and the slider button, back() and forward() all read it. Spice-manager
 * requests fetch the channel "99" guide, re-requested when the current programme ends, and the
 * channel list, polled on an interval; their results feed the title strip, which cycles every five
 * seconds while resumed. Launch intents go through router(), and results from search, EPG and
 * account screens return through onActivityResult.
 */
package com.qualevel.solrebex.controller.page_tablet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.Correlator;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.inject.Inject;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.SolreBexApplication;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;
import com.qualevel.solrebex.controller.network.viu.request.ChannelRequest;
import com.qualevel.solrebex.controller.network.viu.request.ChannelsRequest;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabAccountActivity;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabLoginActivity;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabSettingsActivity;
import com.qualevel.solrebex.controller.page_tablet.epg.TabEpgActivity;
import com.qualevel.solrebex.controller.page_tablet.live.TabLiveFragment;
import com.qualevel.solrebex.controller.page_tablet.program_details.TabProgramDetailsFragment;
import com.qualevel.solrebex.controller.page_tablet.search.TabSearchActivity;
import com.qualevel.solrebex.controller.page_tablet.tutorial.TabTutorialActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.channel.LiveEvent;
import com.qualevel.solrebex.model.solrebex.network.ChannelResp;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.AWSAnalyticsHelper;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.player.PlayerOptionView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_tab_main)
public class TabMainActivity extends AbsSpiceFragmentActivity implements View.OnClickListener {
    /**
     * Used only to tag the log line written when the channel-list request fails.
     */
    private static String TAG = TabMainActivity.class.getSimpleName();
    public static final int ARTICLE_DETAIL_RESULT_CODE = 9990;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    static final int INTENT_EPG = 1235;
    static final int INTENT_LOGIN = 3548;

    /**
     * currentEPGRowIndex is the next position in the application's live-event list for the title
     * strip to show, wrapping to 0 past the end. The two sizes are read once in onCreate: the
     * slide distance of every panel animation, and the slider button's left margin when the panel
     * is expanded.
     */
    private int currentEPGRowIndex = 0, left_right_fragment_width, slide_control_left_margin;
    private boolean mCurrentLiveShowingEpg = true;
    /**
     * Event whose title the strip shows now; tapping the live button opens it unless its type is
     * 2.
     */
    private LiveEvent currentShowingLiveEvent;

    /**
     * Optional launch extras: size is parsed as "WxH" for the splash ad, and adid followed by
     * splash forms its ad unit id.
     */
    @InjectExtra(optional = true, value = "adid")
    String adid;
    @InjectExtra(optional = true, value = "splash")
    String splash;
    @InjectExtra(optional = true, value = "size")
    String size;

    @InjectView(R.id.right_container)
    FrameLayout right_container;
    @InjectView(R.id.left_container)
    FrameLayout left_container;
    @InjectView(R.id.rl_slide_control)
    RelativeLayout mRl_slide_control;
    @InjectView(R.id.iv_slider_control)
    ImageView mIv_slider_control;

    @InjectView(R.id.rl_tabmain)
    public RelativeLayout rl_tabmain;
    @InjectView(R.id.rl_back)
    RelativeLayout rl_back;
    @InjectView(R.id.ll_tabmain_live)
    LinearLayout mLl_tabmain_live;
    @InjectView(R.id.rl_tabmain_search)
    RelativeLayout mRl_tabmain_search;
    @InjectView(R.id.rl_tabmain_epg)
    RelativeLayout mRl_tabmain_epg;
    @InjectView(R.id.rl_tabmain_login)
    RelativeLayout mRl_tabmain_login;
    @InjectView(R.id.rl_tabmain_settings)
    RelativeLayout rl_tabmain_settings;
    @InjectView(R.id.rl_tabmain_ads)
    RelativeLayout mRl_tabmain_ads;
    @InjectView(R.id.rl_tabmain_ads_container)
    RelativeLayout mRl_tabmain_ads_container;
    @InjectView(R.id.rl_tabmain_ads_larger)
    RelativeLayout mRl_tabmain_ads_larger;
    @InjectView(R.id.rl_tabmain_ads_close)
    RelativeLayout mRl_tabmain_ads_close;
    /**
     * Created by displaySplashAd and destroyed in onDestroy.
     */
    PublisherAdView mSplashAdView;
    @InjectView(R.id.ll_tabmain_liveinfo)
    LinearLayout mLl_tabmain_liveinfo;
    @InjectView(R.id.pb_tabmain_liveloading)
    ProgressBar mPb_tabmain_liveloading;
    @InjectView(R.id.iv_tabmian_liveicon)
    ImageView mIv_tabmain_liveicon;
    @InjectView(R.id.tv_tabmain_livesponsor)
    TextView mTv_tabmain_livesponsor;
    @InjectView(R.id.tv_tabmain_livename)
    TextView mTv_tabmain_livename;
    @InjectView(R.id.ll_tabmain_toolbar)
    public LinearLayout mLl_tabmain_toolbar;
    @InjectView(R.id.pov_tabmain)
    public PlayerOptionView mPov_tabmain;
    @InjectView(R.id.rl_tabmain_fullscreen)
    public RelativeLayout mRl_tabmain_fullscreen;

    private Animation mLiveTitleFadeInAnimation;
    private Animation mLiveTitleFadeOutAnimation;
    /**
     * Last channel "99" request, kept so onResume can read its cached result again under the same
     * cache key.
     */
    ChannelRequest channelRequest99;

    @Inject
    SharedPreferences sharedPreferences;

    private String currentEPGChannelSlug;

    // Case: When requesting 99 EPG, 99 EPG is updated.
    private String mCh99CurrentLiveEpgSponsor;
    /**
     * Sponsor and title of the channel "99" programme airing now, set by ChannelRequestListener
     * and reused by the title strip when there are no live events or the shown event has type 2.
     */
    private String mCh99CurrentLiveEpgTitle;

    // Live
    private Runnable mRefreshLiveRunnable;
    /**
     * Both are null while not scheduled; onPause and onDestroy cancel and null them so refreshLive
     * and scheduleChangeText build fresh ones.
     */
    private Runnable mSwitchLiveTitleRunnable;

    User user;
    String programmesSlug;
    String live_channel;
    String episodeSlug;
    /**
     * Turns true when the collapse animation ends and false when the expand animation ends, so
     * during the 300 ms slide it still holds the previous state.
     */
    private Boolean isSliderCollapsed = false;
    /**
     * Copy of the isExpandable flag from the last forward() call; when true, toggling the slider
     * also shifts the right container.
     */
    private Boolean isRightFragmentShiftable = false;
    /**
     * Set only when entering fullscreen collapsed the drawer, so leaving fullscreen reopens it
     * only in that case.
     */
    private Boolean shouldResumeDrawer = false;
    private List<NavigationItem> navigationStack = new ArrayList<NavigationItem>();

    /**
     * Starts true so scheduleChangeText does nothing until onResume clears it.
     */
    private Boolean isPaused = true;

    /**
     * mRunnable re-sends the channel "99" request; ChannelRequestListener posts it for the end of
     * the programme airing now.
     */
    Handler mChannelHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            sendChannelRequest();
        }
    };
    /**
     * End time in milliseconds of the programme airing now, -1 until one is found.
     */
    long mChannelRefreshTime = -1;

    /**
     * Set for an OK result from the EPG screen; onPostResume opens the live fragment and clears
     * it, because fragment commits are allowed there, whereas in onActivityResult the activity
     * state may still be saved.
     */
    private boolean mReturningWithResult = false;

    /**
     * Pairs a right-panel fragment with the shiftable flag it was shown with.
     */
    class NavigationItem {
        Fragment rightFragment;
        Boolean isShiftable;

        NavigationItem(Fragment right, Boolean isExpandable){
            this.isShiftable = isExpandable;
            this.rightFragment = right;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super.onCreate inflates the @ContentView layout and injects the views, so the view
        // fields read below are usable only after this call.
        super.onCreate(savedInstanceState);
        // Recreated in onResume as well, so the login check in onClick sees the state current at
        // resume.
        user = new User(this);

        Util.setUserInterfaceLanguage(this);

        // AWS
        AWSAnalyticsHelper.getInstance().createAnalytics(this);

        // get the width of left/right fragment
        left_right_fragment_width = left_container.getLayoutParams().width;
        // get the left margin of slider
        slide_control_left_margin = ((RelativeLayout.LayoutParams) mRl_slide_control.getLayoutParams()).leftMargin;

        mRl_tabmain_search.setOnClickListener(this);
        mRl_tabmain_epg.setOnClickListener(this);
        mRl_tabmain_login.setOnClickListener(this);
        mLl_tabmain_live.setOnClickListener(this);
        rl_tabmain_settings.setOnClickListener(this);
        rl_back.setOnClickListener(this);

        // CH99 EPG
        mLiveTitleFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.live_title_fade_in);
        mLiveTitleFadeInAnimation.setAnimationListener(new LiveTitleFadeInAnimationListener());
        mLiveTitleFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.live_title_fade_out);
        mLiveTitleFadeOutAnimation.setAnimationListener(new LiveTitleFadeOutAnimationListener());

        // collapse / expand slider
        slideControlAction();

        // Shows the spinner and starts the channel "99" request; its listener fills the title
        // strip and schedules the next refresh. The banner is committed in initFragment before
        // router runs, so a router redirect replaces it; router is skipped on recreation so
        // redirects and the splash ad are not repeated.
        sendChannelRequest();

        // init the left/right fragment container
        initFragment();

        // the router
        if (savedInstanceState == null)
            router(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        router(intent);
    }

    /**
     * Picks the screen from the intent in this order: live_channel first, then programmesSlug,
     * else the home screen. For example, an intent carrying both live_channel and programmesSlug
     * opens live. isPromotionPush changes only the analytics event sent, not where navigation
     * goes.
     */
    private void router(Intent intent) {

        programmesSlug = intent.getStringExtra("programmesSlug");
        live_channel = intent.getStringExtra("live_channel");
        episodeSlug = intent.getStringExtra("episodeSlug");
        Boolean isFromPush = intent.getBooleanExtra("isPromotionPush", false);
        long timeLong = Util.getCurrentTimeInLong();
        if (live_channel != null) {
            if (isFromPush)
                Util.sendAppEventTracker(this, "onOpenNotification", "Live", "99",
                        timeLong);
            // true makes forward() collapse the left panel so the player gets the full width.
            redirectLiveFragment(true, null);
        } else if (programmesSlug != null) {
            if (isFromPush) {
                //Video Type
                if (episodeSlug != null && !episodeSlug.equals("Null"))
                    Util.sendAppEventTracker(this, "onOpenNotification", "Video",
                            (episodeSlug == null) ? "" : episodeSlug,
                            timeLong);
                else
                    Util.sendAppEventTracker(this, "onOpenNotification", "Program",
                            programmesSlug,
                            timeLong);
            }
            // A missing episode slug and the clip slug are passed as the string "Null", the value
            // the rest of this class treats as absent.
            redirectToTabProgrammesFragment(programmesSlug, (episodeSlug == null) ? "Null" : episodeSlug, "Null", (AWSEventsAttribute.SourceType) intent.getSerializableExtra("PROGRAMDETAIL_SOURCE_KEY"));
        } else {
            // When PREF_TUTORIAL is unset, getString returns the default "", so the tutorial opens
            // instead of the splash ad.
            if (sharedPreferences.getString("PREF_TUTORIAL", "").isEmpty()) {
                Intent mIntent = new Intent();
                mIntent.setClass(this, TabTutorialActivity.class);
                startActivity(mIntent);
            } else {
                displaySplashAd();
            }
            if (isFromPush) {
                Util.sendAppEventTracker(this, "onOpenNotification", "Home", "Home",
                        timeLong);
            }
        }
    }

    @Override
    public void onClick(View view) {
        Fragment fragment;
        switch (view.getId()) {
            case R.id.rl_back:
                fragment = getLastFragment();
                // A program-details fragment can hold back navigation until getIsSaveToDestroy
                // reports true; any other fragment returns at once.
                if (fragment instanceof TabProgramDetailsFragment) {

                    if (((TabProgramDetailsFragment) fragment).getIsSaveToDestroy() == true) {
                        back();
                    }
                } else {
                    back();
                }

                break;
            case R.id.ll_tabmain_live:
                // A type-2 event is passed as null, so the live fragment opens with just
                // live_channel.
                if (currentShowingLiveEvent != null && currentShowingLiveEvent.type != 2)
                    redirectLiveFragment(false, currentShowingLiveEvent);
                else
                    redirectLiveFragment(false, null);
                break;
            case R.id.rl_tabmain_search:
                Intent i = new Intent(this, TabSearchActivity.class);
                startActivityForResult(i, Util.getTabSearchProgrammesRequestCode());
                break;
            case R.id.rl_tabmain_epg:
                i = new Intent(this, TabEpgActivity.class);
                startActivityForResult(i, INTENT_EPG);
                break;
            case R.id.rl_tabmain_settings:
                i = new Intent(this, TabSettingsActivity.class);
                startActivity(i);
                break;
            case R.id.rl_tabmain_login:
                // A logged-out user gets the login screen with no result; a logged-in user gets
                // the account screen under INTENT_LOGIN, whose OK result opens program details.
                if (!user.isLogined()) {
                    i = new Intent(this, TabLoginActivity.class);
                    startActivity(i);
                } else {
                    i = new Intent(this, TabAccountActivity.class);
                    startActivityForResult(i, INTENT_LOGIN);
                }
                break;
        }
    }

    private Fragment getLastFragment() {
        // The right fragment is the one forward() commits under the tag "right"; a commit runs
        // later, so this can return null or an older fragment until the transaction has executed.
        return getSupportFragmentManager().findFragmentByTag("right");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Consumes the flag set for an OK EPG result and clears it, so the live fragment opens
        // once per result.
        if (mReturningWithResult) {
            redirectLiveFragment(false, null);
        }
        mReturningWithResult = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        user = new User(this);
        // AWS
        AWSAnalyticsHelper.getInstance().analyticsOnResume();
        isPaused = false;
        // check if should show the app review dialog
        Util.showAppReviewReminder(this, getSupportFragmentManager());
        // When the spice manager has nothing queued, this reattaches a listener to a pending
        // "channelRequest99" request and, if a request object exists, reads its result from cache
        // or reloads it when expired.
        if (getSpiceManager().getRequestToLaunchCount() == 0) {
            getSpiceManager().addListenerIfPending(ChannelResp.class, "channelRequest99", new ChannelRequestListener());
            if (channelRequest99 != null)
                getSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(channelRequest99, "channelRequest99", -1L, new ChannelRequestListener());
        }
        // CH99 EPG
        getSpiceManager().execute(new ChannelsRequest(), "channelsRequest", 5000L, new ChannelsRequestListener());
        mShouldPlayTitleTextFadeOutAnim = false;
        // Restarts the channel-list polling and the title rotation that onPause cancelled.
        refreshLive();
        scheduleChangeText();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AWSAnalyticsHelper.getInstance().analyticsOnPause();
        // CH99 EPG
        isPaused = true;
        // Removing and nulling the runnables stops both loops while paused; mChannelHandler keeps
        // its programme-end refresh until onDestroy.
        if (mRefreshLiveRunnable != null) {
            mRefreshLiveHandler.removeCallbacks(mRefreshLiveRunnable);
            mRefreshLiveRunnable = null;
        }
        if (mSwitchLiveTitleRunnable != null) {
            mSwitchLiveTitleHandler.removeCallbacks(mSwitchLiveTitleRunnable);
            mSwitchLiveTitleRunnable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSplashAdView != null) {
            mSplashAdView.destroy();
        }
        mChannelHandler.removeCallbacks(mRunnable);
        if (mRefreshLiveRunnable != null) {
            mRefreshLiveHandler.removeCallbacks(mRefreshLiveRunnable);
            mRefreshLiveRunnable = null;
        }
        if (mSwitchLiveTitleRunnable != null) {
            mSwitchLiveTitleHandler.removeCallbacks(mSwitchLiveTitleRunnable);
            mSwitchLiveTitleRunnable = null;
        }
    }

    /**
     * The runnable requests the channel list and then calls refreshLive again, so polling repeats
     * at the delay from Util.nextFireInterval until onPause removes it. The same runnable object
     * is reused across reposts.
     */
    private void refreshLive() {
        if (mRefreshLiveRunnable == null) {
            mRefreshLiveRunnable = new Runnable() {
                @Override
                public void run() {
                    getSpiceManager().execute(new ChannelsRequest(), "channelsRequest", 5000L, new ChannelsRequestListener());
                    refreshLive();
                }
            };
        }
        Util.nextFireInterval();
        mRefreshLiveHandler.postDelayed(mRefreshLiveRunnable, Util.nextFireInterval());
    }

    /**
     * Created on the main thread with the activity, so its posts run on the UI thread and may
     * touch views.
     */
    private final Handler mRefreshLiveHandler = new Handler();

    /**
     * The first call after a pause builds the runnable and switches the title at once, then every
     * 5 s. For example, a resume at t=0 switches at 0, 5 and 10 s.
     */
    private void scheduleChangeText() {
        // Do not schedule the title switching while the activity is paused.
        if (isPaused)
            return;

        if (mSwitchLiveTitleRunnable == null) {
            mSwitchLiveTitleRunnable = new Runnable() {
                @Override
                public void run() {
                    // Checked again at run time, since a post can fire after onPause set the flag.
                    if (isPaused)
                        return;

                    switchEPGRoll();
                    mSwitchLiveTitleHandler.postDelayed(mSwitchLiveTitleRunnable, 5 * 1000);
                }
            };
            switchEPGRoll();
        }
        mSwitchLiveTitleHandler.postDelayed(mSwitchLiveTitleRunnable, 5 * 1000);
    }

    private final Handler mSwitchLiveTitleHandler = new Handler();

    private void switchEPGRoll() {
        // The fade-out starts only when a new event was picked; its end listener swaps the text
        // and fades back in, so the change happens while the strip is hidden.
        if (changeEpgLiveObj())
            mLl_tabmain_liveinfo.startAnimation(mLiveTitleFadeOutAnimation);
    }

    /**
     * Returns true only when a new event was chosen for the fade cycle. An empty list writes the
     * channel "99" text directly, with no animation, and returns false. A single list entry while
     * a type-2 event is shown changes nothing. Otherwise the index wraps and advances: with 3
     * events and index 3, it resets to 0, event 0 is chosen and the index becomes 1.
     */
    private boolean changeEpgLiveObj() {
        SolreBexApplication application = (SolreBexApplication) getApplication();

        List<LiveEvent> events = application.getLiveEvents();
        if (currentEPGChannelSlug == null)
            currentEPGChannelSlug = "99";

        if (events.size() == 0) {
            fillLiveTitleViews(mCh99CurrentLiveEpgSponsor, mCh99CurrentLiveEpgTitle, R.drawable.ic_ch99);
        } else if (events.size() == 1 && currentShowingLiveEvent != null && currentShowingLiveEvent.type == 2) {
        } else {
            if (currentEPGRowIndex >= events.size())
                currentEPGRowIndex = 0;
            if (events.size() > 0)
                currentShowingLiveEvent = events.get(currentEPGRowIndex);
            currentEPGRowIndex++;
            return true;
        }
        return false;
    }

    private boolean mShouldPlayTitleTextFadeOutAnim = false;

    /**
     * Set the listener for the live title fading in/out animations.
     */
    private class LiveTitleFadeInAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }
    }

    /**
     * Drives the second half of the fade: once the strip has faded out, the new text is filled in
     * and faded in.
     */
    private class LiveTitleFadeOutAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            changeEpgRollText();
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }
    }

    /**
     * Text and icon depend on the event type: type 2 shows the stored channel "99" sponsor and
     * title, types 0 and 1 show the event's own title with no sponsor, each with its own icon. The
     * fade-in runs afterwards.
     */
    private void changeEpgRollText() {
        if (currentShowingLiveEvent == null)
            fillLiveTitleViews(null, null, 0);

        if (currentShowingLiveEvent.type == 2)
            fillLiveTitleViews(mCh99CurrentLiveEpgSponsor, mCh99CurrentLiveEpgTitle, R.drawable.ic_ch99);
        else if (currentShowingLiveEvent.type == 0)
            fillLiveTitleViews(null, currentShowingLiveEvent.title, R.drawable.ic_live);
        else if (currentShowingLiveEvent.type == 1)
            fillLiveTitleViews(null, currentShowingLiveEvent.title, R.drawable.ic_facebook);

        mLl_tabmain_liveinfo.startAnimation(mLiveTitleFadeInAnimation);
    }

    /**
     * A null or "Null" sponsor hides the sponsor line and lets the title use 2 lines; with a
     * sponsor, each gets 1 line. The strip is made visible in both cases.
     */
    private void fillLiveTitleViews(String sponsor, String title, int iconRes) {
        if ("Null".equals(sponsor) || sponsor == null) {
            mTv_tabmain_livesponsor.setVisibility(View.GONE);
            mTv_tabmain_livename.setMaxLines(2);
        } else {
            mTv_tabmain_livesponsor.setText(sponsor);
            mTv_tabmain_livesponsor.setVisibility(View.VISIBLE);
            mTv_tabmain_livename.setMaxLines(1);
        }
        mTv_tabmain_livename.setText(title);
        mLl_tabmain_liveinfo.setVisibility(View.VISIBLE);
        mIv_tabmain_liveicon.setImageResource(iconRes);
    }

    /**
     * Builds the live fragment from live_channel of the last routed intent. forward() sets
     * isRightFragmentShiftable to isExpandable, and the expandable branch here sets it back to
     * false so later slider taps leave the right container in place.
     */
    public void redirectLiveFragment(boolean isExpandable, LiveEvent liveEvent) {
        TabLiveFragment tabLiveFragment = TabLiveFragment.newInstance(this, live_channel, liveEvent);
        forward(tabLiveFragment, isExpandable);
        if (isExpandable) {
            isRightFragmentShiftable = false;
            mIv_slider_control.setImageDrawable(getResources().getDrawable(R.drawable.slider_open));
        }
    }

    /**
     * Simulates slider taps. Entering fullscreen with the drawer open collapses it and remembers
     * that; leaving fullscreen reopens it only if this method collapsed it.
     */
    public void playerFullscreenHideDrawer(boolean fullscreen) {
        if (fullscreen) {
            if (!isSliderCollapsed) {
                mRl_slide_control.performClick();
                shouldResumeDrawer = true;
            }
        } else {
            if (shouldResumeDrawer) {
                mRl_slide_control.performClick();
                shouldResumeDrawer = false;
            }
        }
    }

    /**
     * Each tap toggles the left panel: expand when collapsed, collapse otherwise, shifting the
     * right container too when it is shiftable. While a program-details fragment is shown, the
     * toggle runs only if it reports getIsSaveToDestroy true.
     */
    private void slideControlAction() {
        mRl_slide_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = getLastFragment();
                if (fragment instanceof TabProgramDetailsFragment) {

                    if (((TabProgramDetailsFragment) fragment).getIsSaveToDestroy() == true) {
                        // Stops any slide still running before the opposite one starts.
                        left_container.clearAnimation();
                        right_container.clearAnimation();

                        if (isSliderCollapsed) {
                            expandLeftFragment();
                            mIv_slider_control.setImageDrawable(getResources().getDrawable(R.drawable.slider_close));
                            if (isRightFragmentShiftable) {
                                rightFragmentShiftRight();
                            }
                        } else {
                            collapseLeftFragment();
                            if (isRightFragmentShiftable) {
                                rightFragmentShiftLeft();
                            }
                            mIv_slider_control.setImageDrawable(getResources().getDrawable(R.drawable.slider_open));
                        }
                    }
                } else {

                    left_container.clearAnimation();
                    right_container.clearAnimation();

                    if (isSliderCollapsed) {
                        expandLeftFragment();
                        mIv_slider_control.setImageDrawable(getResources().getDrawable(R.drawable.slider_close));
                        if (isRightFragmentShiftable) {
                            rightFragmentShiftRight();
                        }
                    } else {
                        collapseLeftFragment();
                        if (isRightFragmentShiftable) {
                            rightFragmentShiftLeft();
                        }
                        mIv_slider_control.setImageDrawable(getResources().getDrawable(R.drawable.slider_open));
                    }
                }

            }
        });
    }

    /**
     * Only changes the slider icon; the panel state is left as it is.
     */
    public void setSliderClose() {
        mIv_slider_control.setImageDrawable(getResources().getDrawable(R.drawable.slider_open));
    }

    /**
     * Puts the genre list in the left container and the banner on the right through forward(),
     * which also updates the top bar. It runs again for a request-code 333 result.
     */
    private void initFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        TabGenreFragment tabGenreFragment = TabGenreFragment.newInstance(this);
        fragmentTransaction.replace(R.id.left_container, tabGenreFragment, "tGenreFragment");
        fragmentTransaction.commit();
        TabBannerReadTVFragment tabBannerReadTVFragment = TabBannerReadTVFragment.newInstance();
        forward(tabBannerReadTVFragment, false);
    }


    /**
     * Returns the right panel to the banner and re-expands a collapsed left panel.
     * isSliderCollapsed turns false only when the expand animation ends, so the forward() call
     * below still sees it true and starts no right-container shift.
     */
    private void back() {
        left_container.clearAnimation();
        right_container.clearAnimation();

        if (isSliderCollapsed) {
            mIv_slider_control.setImageDrawable(getResources().getDrawable(R.drawable.slider_close));
            expandLeftFragment();
        }

        TabBannerReadTVFragment tabBannerReadTVFragment = TabBannerReadTVFragment.newInstance();
        forward(tabBannerReadTVFragment, false);
        Util.showAppReviewReminder(this, getSupportFragmentManager());
    }

    /**
     * Replaces the right fragment under the "right" tag. An expandable fragment collapses an open
     * left panel and shifts the right container; a non-expandable one shifts it only while the
     * left panel is open. The shift animates rightMargin from minus the panel width up to 0: with
     * a 320 px width, from -320 to 0 over 300 ms. The banner's reset runs before the commit, and
     * the top bar follows the new fragment.
     */
    public void forward(Fragment right, Boolean isExpandable) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.right_container, right, "right");

        if (isExpandable) {
            if (!isSliderCollapsed)
                collapseLeftFragment();
            rightFragmentShiftLeft();
        } else if (!isExpandable) {
            if (!isSliderCollapsed)
                rightFragmentShiftLeft();
        }

        if (right instanceof TabBannerReadTVFragment) {
            ((TabBannerReadTVFragment) right).reset();
        }

        fragmentTransaction.commit();
        isRightFragmentShiftable = isExpandable;

        updateTopBar(right);
    }

    /**
     * The banner shows the live button and hides back; any other fragment shows back and hides
     * live.
     */
    private void updateTopBar(Fragment fragment) {
        if (fragment instanceof TabBannerReadTVFragment) {
            rl_back.setVisibility(View.GONE);
            mLl_tabmain_live.setVisibility(View.VISIBLE);
        } else {
            rl_back.setVisibility(View.VISIBLE);
            mLl_tabmain_live.setVisibility(View.GONE);
        }
    }

    /**
     * Moves leftMargin from 0 to minus the panel width: with 320 px, it is -160 at
     * interpolatedTime 0.5 and -320 at the end. The container is not clickable while it moves; at
     * the end the collapsed flag is set and the slider button moves to a -13 dp margin.
     */
    private void collapseLeftFragment() {
        Animation collapseAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams leftparams = (RelativeLayout.LayoutParams) left_container.getLayoutParams();
                float newLeftMargin = 0f - left_right_fragment_width * interpolatedTime;
                leftparams.leftMargin = Math.round(newLeftMargin);
                left_container.setLayoutParams(leftparams);
            }
        };

        collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                left_container.setClickable(true);
                isSliderCollapsed = true;
                // set slider control to the right of left container
                RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) mRl_slide_control.getLayoutParams();
                controlParams.leftMargin = Util.getDP(getResources(), -13);
                mRl_slide_control.setLayoutParams(controlParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        left_container.setClickable(false);
        collapseAnimation.setDuration(300);
        left_container.startAnimation(collapseAnimation);
    }

    // left fragment is already collapsed
    private void rightFragmentShiftRight() {
        // Moves the right container's rightMargin from 0 to minus the panel width over 300 ms,
        // starting from 0 whatever the current margin is.
        Animation collpaseRightAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) right_container.getLayoutParams();
                float newRightMargin = 0f - left_right_fragment_width * interpolatedTime;
                rightParams.rightMargin = Math.round(newRightMargin);
                right_container.setLayoutParams(rightParams);
            }
        };
        collpaseRightAnimation.setDuration(300);
        right_container.startAnimation(collpaseRightAnimation);
    }

    /**
     * Moves leftMargin from minus the panel width back to 0. The slider button gets its original
     * margin when the animation starts, and the collapsed flag clears only at the end.
     */
    private void expandLeftFragment() {
        Animation expandAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams leftparams = (RelativeLayout.LayoutParams) left_container.getLayoutParams();
                float newLeftMargin = -left_right_fragment_width + left_right_fragment_width * interpolatedTime;
                leftparams.leftMargin = Math.round(newLeftMargin);
                left_container.setLayoutParams(leftparams);
            }
        };
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // set slider control to the right of left container
                RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams) mRl_slide_control.getLayoutParams();
                controlParams.leftMargin = slide_control_left_margin;
                mRl_slide_control.setLayoutParams(controlParams);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                left_container.setClickable(true);
                isSliderCollapsed = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        expandAnimation.setDuration(300);

        left_container.setClickable(false);

        left_container.startAnimation(expandAnimation);
    }

    /**
     * Moves rightMargin from minus the panel width to 0 over 300 ms, starting from that value
     * whatever the current margin is.
     */
    private void rightFragmentShiftLeft() {
        Animation expandRightAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) right_container.getLayoutParams();
                float newRightMargin = -left_right_fragment_width + left_right_fragment_width * interpolatedTime;
                rightParams.rightMargin = Math.round(newRightMargin);
                right_container.setLayoutParams(rightParams);
            }
        };
        expandRightAnimation.setDuration(300);
        right_container.startAnimation(expandRightAnimation);
    }

    /**
     * Channel99
     */
    public void sendChannelRequest() {
        // The title strip stays hidden and the spinner shown until the listener responds. The
        // "channelRequest99" key is the one onResume uses to reattach.
        mLl_tabmain_liveinfo.setVisibility(View.GONE);
        mPb_tabmain_liveloading.setVisibility(View.VISIBLE);
        channelRequest99 = new ChannelRequest("99");
        getSpiceManager().execute(channelRequest99, "channelRequest99", -1L, new ChannelRequestListener());
    }

    @Override
    public void onBackPressed() {

        // A program-details fragment blocks back until it is safe to destroy, live returns to the
        // banner, and any other fragment, such as the banner, asks whether to leave the app.
        Fragment fragment = getLastFragment();
        Util.Log("Jordan", "onBackPressed " + fragment);
        if (fragment instanceof TabProgramDetailsFragment) {
            if (((TabProgramDetailsFragment) fragment).getIsSaveToDestroy() == true) {
                back();
            }
        } else if (fragment instanceof TabLiveFragment) {

            back();
        } else {
            Util.showLeaveDialog(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String programmesSlug, episodeSlug, clipSlug;
        switch (requestCode) {
            // Request and result code 331 carry program, episode and clip slugs for the details
            // screen; request code 333 rebuilds the starting fragments.
            case 331:
                switch (resultCode) {
                    case 331:
                        programmesSlug = intent.getStringExtra("programmesSlug");
                        episodeSlug = intent.getStringExtra("episodeSlug");
                        clipSlug = intent.getStringExtra("clipSlug");
                        redirectToTabProgrammesFragment(programmesSlug, episodeSlug, clipSlug, (AWSEventsAttribute.SourceType) intent.getSerializableExtra("PROGRAMDETAIL_SOURCE_KEY"));
                        break;
                }
                break;
            case 333:
                initFragment();
                break;
            case INTENT_EPG:
                if (resultCode == Activity.RESULT_OK) {
                    // Only flags the result; the live fragment is opened in onPostResume.
                    mReturningWithResult = true;
                }
                break;
            case INTENT_LOGIN:
                if (resultCode == Activity.RESULT_OK) {
                    // The clip slug is the "Null" marker, and the details fragment is expandable,
                    // so the left panel collapses.
                    TabProgramDetailsFragment tabProgramDetailsFragment = TabProgramDetailsFragment.newInstance(
                            intent.getStringExtra("programmesSlug"),
                            intent.getStringExtra("episodeSlug"),
                            "Null", (AWSEventsAttribute.SourceType) intent.getSerializableExtra("PROGRAMDETAIL_SOURCE_KEY"));
                    forward(tabProgramDetailsFragment, true);
                }
                break;
        }
    }

    // AWS
    public void redirectToTabProgrammesFragment(String programmesSlug, String episodeSlug, String clipSlug, AWSEventsAttribute.SourceType sourceType) {
        // Opened as expandable, so forward() collapses the left panel; setSliderClose keeps the
        // icon in step.
        TabProgramDetailsFragment tabProgramDetailsFragment = TabProgramDetailsFragment.newInstance(programmesSlug, episodeSlug, clipSlug, sourceType);
        forward(tabProgramDetailsFragment, true);
        setSliderClose();
    }

    /**
     * Handles the channel "99" guide. On failure it hides the spinner and live button, then offers
     * a retry dialog that re-sends the request when offline, or a general error dialog otherwise.
     */
    private class ChannelRequestListener implements RequestListener<ChannelResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mPb_tabmain_liveloading.setVisibility(View.GONE);
            mLl_tabmain_live.setVisibility(View.GONE);
            if (!Util.isOnline(TabMainActivity.this))
                Util.showRetryAlertDialog(TabMainActivity.this, getResources().getString(R.string.popup__no_network))
                        .setPositiveButton(TabMainActivity.this.getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendChannelRequest();
                            }
                        }).show();
            else
                Util.showAlertDialog(TabMainActivity.this, TabMainActivity.this.getString(R.string.general_cms_error));
        }

        @Override
        public void onRequestSuccess(ChannelResp channelResp) {
            if (channelResp != null) {
                mPb_tabmain_liveloading.setVisibility(View.GONE);

                // A missing channel or empty guide hides the live button and schedules no refresh.
                if (channelResp.channel == null || channelResp.channel.getEpgs() == null || channelResp.channel.getEpgs().size() <= 0) {
                    mLl_tabmain_live.setVisibility(View.GONE);
                    return;
                }

                Calendar startCalendar = Calendar.getInstance();
                Calendar endCalendar = Calendar.getInstance();
                endCalendar.add(Calendar.HOUR, 12);
                for (int i = 0; i < channelResp.channel.getEpgs().size(); i++) {
                    EPG epg = channelResp.channel.getEpgs().get(i);
                    // The first entry with start <= now <= end is the programme airing now. For
                    // channel "99" its sponsor and title go to the strip, and mRunnable is
                    // rescheduled for its end through Util.getTimeDifferent, replacing any earlier
                    // post. If no entry covers now, nothing is scheduled.
                    if (epg.getStart() <= startCalendar.getTimeInMillis() && epg.getEnd() >= startCalendar.getTimeInMillis()) { // It's current playing
                        if ("99".equals(channelResp.channel.getSlug())) {
                            mCh99CurrentLiveEpgSponsor = epg.getSponsor();
                            mCh99CurrentLiveEpgTitle = epg.getProgram_title();
                            mLl_tabmain_liveinfo.setVisibility(View.VISIBLE);
                            fillLiveTitleViews(mCh99CurrentLiveEpgSponsor, mCh99CurrentLiveEpgTitle, R.drawable.ic_ch99);
                        }
                        Calendar current = Calendar.getInstance();
                        current.setTimeInMillis(epg.getStart());
                        current.setTimeInMillis(epg.getEnd());
                        mChannelRefreshTime = epg.getEnd();
                        if (mChannelHandler != null && mRunnable != null)
                            mChannelHandler.removeCallbacks(mRunnable);
                        mChannelHandler.postDelayed(mRunnable, Util.getTimeDifferent(mChannelRefreshTime));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Failures are only logged; the next poll from refreshLive tries again.
     */
    private class ChannelsRequestListener implements RequestListener<ChannelsResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(TAG, "onRequestFailure: ", spiceException);
        }

        @Override
        public void onRequestSuccess(ChannelsResp channelsResp) {
            // Update the live events kept in the application
            SolreBexApplication application = (SolreBexApplication) getApplication();
            LiveEvent currentLiveEvent = application.getLiveEvent();
            // The single live event is replaced only when it differs from the stored one. The full
            // list always replaces the stored list that changeEpgLiveObj cycles through, and a
            // live fragment on screen gets the fresh response.
            LiveEvent liveEvent = LiveEvent.checkHasLiveEvent(channelsResp);

            // if the current customized previous values are not equal to the new updated values
            if (currentLiveEvent == null || !currentLiveEvent.equals(liveEvent))
                application.setLiveEvent(liveEvent);

            application.setLiveEvents(LiveEvent.getRawLiveEvents(channelsResp));

            Fragment fragment = getLastFragment();
            if (fragment instanceof TabLiveFragment) {
                ((TabLiveFragment) fragment).refreshLiveChannels(channelsResp);
            }
        }
    }

    public void displaySplashAd() {
        // Sizes the splash from the size extra, else 1024x768; the returned view is kept so
        // onDestroy can destroy it.
        mSplashAdView = displaySplashAd(this, mRl_tabmain_ads, mRl_tabmain_ads_container, mRl_tabmain_ads_larger, mRl_tabmain_ads_close,
                size, adid, splash, new AdSize(1024, 768));
    }

    /**
     * Shows the splash ad in the given ad layer of the home screen (the tablet's here, the phone's
     * in MainActivity), sized from the size extra, else from fallbackSize. The screen destroys the
     * returned ad view with itself.
     */
    public static PublisherAdView displaySplashAd(final Activity activity, final RelativeLayout mRl_tabmain_ads,
                                       final RelativeLayout mRl_tabmain_ads_container, final RelativeLayout mRl_tabmain_ads_larger,
                                       RelativeLayout mRl_tabmain_ads_close, String size, String adid, String splash, AdSize fallbackSize) {
        // AD
        mRl_tabmain_ads_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRl_tabmain_ads.setVisibility(View.GONE);
            }
        });


        // The close button hides the whole ad layer and leaves the ad view in place.
        final PublisherAdView publisherAdView = new PublisherAdView(activity);

        Correlator correlator = new Correlator();
        correlator.reset();
        publisherAdView.setCorrelator(correlator);

        // Parses "WxH": "728x90" gives AdSize(728, 90); a value with no "x" gives a single part
        // and the fallback size. A part that is not an integer makes Integer.parseInt throw.
        if (size != null && !size.equals("Null")) {
            String[] s = size.split("x");
            if (s.length >= 2) {
                publisherAdView.setAdSizes(new AdSize(Integer.parseInt(s[0]), Integer.parseInt(s[1])));
            } else {
                publisherAdView.setAdSizes(fallbackSize);
            }
        } else {
            publisherAdView.setAdSizes(fallbackSize);
        }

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
                    WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int screenwidth;
                    int screenhight;
                    if (size.x < size.y) {
                        screenwidth = size.x;
                        screenhight = size.y;
                    } else {
                        screenwidth = size.x;
                        screenhight = size.y - Util.getStatusBarHeight(activity);
                    }

                    float ratio;
                    if (screenwidth < screenhight)
                        ratio = (float) screenwidth / (float) publisherAdView.getAdSize().getWidthInPixels(activity);
                    else
                        ratio = (float) screenhight / (float) publisherAdView.getAdSize().getHeightInPixels(activity);


                    // Portrait: a phone fits the ad to the screen width and scales the height, a
                    // tablet fits the height and scales the width; the larger container is then
                    // moved into the ads container and centred.
                    if (screenwidth < screenhight) {
                        ViewGroup.LayoutParams lp = publisherAdView.getLayoutParams();
                        if(!Constants.isTablet) {
                            lp.width = screenwidth;
                            lp.height = (int) ((float) publisherAdView.getAdSize().getHeightInPixels(activity) * ratio);
                        } else {
                            lp.width = (int) ((float) publisherAdView.getAdSize().getWidthInPixels(activity) * ratio);
                            lp.height = screenhight;
                        }
                        publisherAdView.setLayoutParams(lp);
                        publisherAdView.setScaleX(ratio);
                        publisherAdView.setScaleY(ratio);

                        // A view can have only one parent, and addView throws if it already has
                        // one, so it is detached first.
                        if (mRl_tabmain_ads_larger.getParent() != null)
                            ((ViewGroup) mRl_tabmain_ads_larger.getParent()).removeView(mRl_tabmain_ads_larger);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mRl_tabmain_ads_larger.setLayoutParams(layoutParams);
                        mRl_tabmain_ads_container.addView(mRl_tabmain_ads_larger);
                    } else {
                        // Landscape: only the larger container is scaled by the ratio, and its
                        // existing layout params are set again.
                        mRl_tabmain_ads_larger.setScaleX(ratio);
                        mRl_tabmain_ads_larger.setScaleY(ratio);
                        ViewGroup.LayoutParams lp = mRl_tabmain_ads_larger.getLayoutParams();
                        mRl_tabmain_ads_larger.setLayoutParams(lp);
                    }

                    // The ad layer appears only after sizing succeeds; any exception is printed
                    // and the layer stays as it was.
                    mRl_tabmain_ads.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        publisherAdView.loadAd(request);

        // The ad view sits inside the larger container, which the portrait branch moves, and is
        // returned so the calling screen can destroy it.
        mRl_tabmain_ads_larger.addView(publisherAdView);
        return publisherAdView;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
