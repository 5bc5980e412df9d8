/*
 * Tablet programme-details page built on AbsProgramDetailFragment. newInstance writes the slugs
 * and source type straight into inherited fields. onCreateView wires the player, info view, tabs,
 * list and ad views, borrows the host's option view when hosted in TabMainActivity, and requests
 * the programme. Once the base class passes the loaded programme to init, the bottom sponsor
 * banner is requested. onAdLoadedAction then hides or scales that banner. Landscape orientation is
 * requested on fullscreen changes, in init and on configuration changes. Login opens
 * TabLoginActivity after first leaving fullscreen.
 */
package com.qualevel.solrebex.controller.page_tablet.program_details;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.adapter.ProgramDetailsAdapter;
import com.qualevel.solrebex.controller.page.program_details.AbsProgramDetailFragment;
import com.qualevel.solrebex.controller.page_tablet.TabMainActivity;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabLoginActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.ad.AdManager;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.DisableScrollView;
import com.qualevel.solrebex.view.player.PlayerControlView;
import com.qualevel.solrebex.view.program.ProgramInfoView2;

/**
 * tablet
 */
public class TabProgramDetailsFragment extends AbsProgramDetailFragment {

    private static String TAG = "TabProgramDetailsFragment";

    DisableScrollView dsv_ads;

    LinearLayout ll_ad_container;


    /**
     * Values go into inherited fields directly rather than into an arguments Bundle.
     */
    public static TabProgramDetailsFragment newInstance(String programeSlug, String episodeSlug, String clipSlug, AWSEventsAttribute.SourceType sourceType) {

        TabProgramDetailsFragment tabProgramDetailsFragment = new TabProgramDetailsFragment();
        tabProgramDetailsFragment.sourceType = sourceType;
        tabProgramDetailsFragment.mProgrammesSlug = programeSlug;
        tabProgramDetailsFragment.mEpisodeSlug = episodeSlug;
        tabProgramDetailsFragment.mClipSlug = clipSlug;

        return tabProgramDetailsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tabprogramdetails, container, false);


        rl_playerView_container = (RelativeLayout) rootView.findViewById(R.id.rl_tabprogramdetail_playerView_container);

        playerControlView = (PlayerControlView) rootView.findViewById(R.id.tabprogramdetail_controlview);

        // Called only after the player container and control view fields have been assigned from
        // this layout.
        createPlayerView();

        view_programInfo = (ProgramInfoView2) rootView.findViewById(R.id.v_tabprogramdetails_progInfo);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabprogramdetail_tabView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_tabprogramdetails);


        ll_ad_container = (LinearLayout) rootView.findViewById(R.id.ll_ad_container);

        dsv_ads = (DisableScrollView) rootView.findViewById(R.id.dsv_ads);


        // The shared option view is taken from the host only when the host is TabMainActivity;
        // otherwise this method leaves mPlayerOptionView untouched.
        if (getActivity() instanceof TabMainActivity) {

            mPlayerOptionView = ((TabMainActivity) getActivity()).mPov_tabmain;

            mPlayerOptionView.landscapeLayout(getContext());

            // Registers this fragment to receive clicks on the borrowed option view's items.
            mPlayerOptionView.OnOptionItemClickListenerRegister(this);

        }

        // The programme request starts as soon as the views are found, before the view is
        // returned.
        requestProgram();

        return rootView;

    }


    @Override
    protected RecyclerView.Adapter setAdAdapter(int tabPosition, ProgramDetailsAdapter pdAdapter) {
        // The adapter is returned unchanged, so on tablet no ads are added to the list; the banner
        // goes to ll_ad_container instead.
        return pdAdapter;
    }

    /**
     * tablet
     */
    @Override
    public void onFullscreen(Boolean isEnterFullscreen) {

        super.onFullscreen(isEnterFullscreen);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }


    @Override
    protected void onAdLoadedAction(LinearLayout adContainer, PublisherAdView adView) {
        // An ad whose size is 1 by 1 hides the container. Any other size shows the container and
        // hands dsv_ads, ll_ad_container and the ad to AdManager.scaleTabletBottomAd.
        if (adView.getAdSize().getWidth() == 1 && adView.getAdSize().getHeight() == 1) {
            adContainer.setVisibility(View.GONE);
        } else {

            adContainer.setVisibility(View.VISIBLE);

            AdManager.scaleTabletBottomAd(dsv_ads, ll_ad_container, adView, getContext());
        }
    }

    @Override
    protected void init(Programme programme) {
        super.init(programme);

        // Landscape is requested again each time a programme is bound.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        // Loads the tablet bottom-banner spec into ll_ad_container; its result later arrives in
        // onAdLoadedAction.
        setSponsorAd(ll_ad_container, adspec.tablet.bottomBanner);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.Log("Vincent", "onConfigurationChanged");

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }


    @Override
    protected void openLoginPage() {
        // Fullscreen is toggled off only when it is active, so the login screen never opens over a
        // fullscreen player.
        if(playerView.getFullScreen()) playerView.toggleFullScreen();

        Intent intent = new Intent(getActivity(), TabLoginActivity.class);
        getActivity().startActivity(intent);

    }
}
