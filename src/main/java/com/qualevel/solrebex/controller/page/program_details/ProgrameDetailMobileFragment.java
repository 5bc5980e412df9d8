/*
 * Phone layout of the programme detail screen. onCreateView inflates the mobile layout and stores
 * its views in fields inherited from AbsProgramDetailFragment. onViewCreated then builds the
 * player, wires the option view and back button, issues a promotion banner request and calls
 * requestProgram. init places the sponsor ad, and setAdAdapter wraps the details adapter so banner
 * ads sit every three rows. Orientation changes move the player between full screen and inline,
 * and the banner listener fills ll_eventBanner with clickable banners that open a web page.
 */
package com.qualevel.solrebex.controller.page.program_details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.adapter.AdSectionedRecyclerViewAdapter;
import com.qualevel.solrebex.controller.adapter.ProgramDetailsAdapter;
import com.qualevel.solrebex.controller.network.viu.request.PromotionBannersRequest;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.controller.page.other.WebActivity;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.qualevel.solrebex.model.solrebex.network.PromotionBannerResp;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.player.PlayerControlView;
import com.qualevel.solrebex.view.player.PlayerOptionView;
import com.qualevel.solrebex.view.program.EventBannerView2;
import com.qualevel.solrebex.view.program.ProgramInfoView2;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class ProgrameDetailMobileFragment extends AbsProgramDetailFragment {

    //UI
    ImageView backBtn;
    /**
     * ll_sponsorAd receives the sponsor ad in init; ll_eventBanner receives promotion banners, and
     * only while it has no children yet.
     */
    LinearLayout ll_sponsorAd,ll_eventBanner;



    public ProgrameDetailMobileFragment(){

    }

    /**
     * The returned fragment carries no arguments; mProgrammesSlug, which onViewCreated sends with
     * the banner request, is not set here.
     */
    public static ProgrameDetailMobileFragment newInstance() {
        ProgrameDetailMobileFragment programeDetailMobileFragment = new ProgrameDetailMobileFragment();
        return programeDetailMobileFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_program_detail_mobile, container, false);

        // Most of these assignments fill inherited fields that the base class works with later, so
        // each id must resolve to the cast type or the cast throws.
        rl_playerView_container = (RelativeLayout) rootView.findViewById(R.id.rl_playerView_container);
        playerControlView = (PlayerControlView)rootView.findViewById(R.id.programdetail_playercontrol);
        view_programInfo = (ProgramInfoView2) rootView.findViewById(R.id.view_programInfo);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        ll_eventBanner = (LinearLayout) rootView.findViewById(R.id.ll_eventBanner);
        ll_sponsorAd = (LinearLayout) rootView.findViewById(R.id.ll_sponsorAd);
        mPlayerOptionView = (PlayerOptionView) rootView.findViewById(R.id.programdetail_option_view);
        backBtn = (ImageView) rootView.findViewById(R.id.iv_program_detail_back);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated and after onCreateView has stored the player container,
        // so the player can be built into it.
        createPlayerView();
        mPlayerOptionView.OnOptionItemClickListenerRegister(this);
        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                getActivity().onBackPressed();
            }
        });

        // The cache key "promotionBannersRequest" and duration -1L are repeated unchanged in the
        // retry path, so a retry issues an identical request.
        PromotionBannersRequest promotionBannersRequest = new PromotionBannersRequest(getString(R.string.key__home_programme), mProgrammesSlug);
        getSolreBexSpiceManager().execute(promotionBannersRequest, "promotionBannersRequest", -1L, new PromotionBannersRequestListener());

        // Issued after the banner request with no ordering between them, so banners may appear
        // before or after the programme data.
        requestProgram();

    }



    @Override
    protected void init(Programme prog){
        super.init(prog);
        // Runs after super.init so the sponsor ad is built from the adspec state the base setup
        // has left for prog.
        setSponsorAd(ll_sponsorAd, adspec.android.sponsor);
    }

    @Override
    protected void openLoginPage(){
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // The extra is the literal four-letter string "Null", not a null value.
        intent.putExtra("path", "Null");
        getContext().startActivity(intent);
    }

    @Override
    protected void playVideo(String videoUrl){
        super.playVideo(videoUrl);
        // Unlocks sensor rotation once playback starts; the resulting configuration changes are
        // handled in onConfigurationChanged.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }


    //-----------------------------------------------------------------------------------------------------
    //setting Layout

    @Override
    protected RecyclerView.Adapter setAdAdapter(int tabPosition, ProgramDetailsAdapter pdAdapter) {
        List<AdSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        // Ad placement follows the tab currently selected in tabLayout; the tabPosition argument
        // is not read.
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                //cell在列表中的位置      广告在列表中的位置
                //        4                      0
                //        7                      1
                //        10                     2
                for (int i = 4, ad_index = 0; i<=pdAdapter.getItemCount(); i=i+3) {
                    // On the first tab ads go at positions 4, 7, 10 and so on, one banner each.
                    // With 10 items and 2 banners: i=4 gives (4,0), i=7 gives (7,1), and at i=10
                    // ad_index is 2, so nothing is added. The bound i<=itemCount also allows an ad
                    // right after the last row.
                    if (ad_index < adspec.android.banners.size()) {
                        sections.add(new AdSectionedRecyclerViewAdapter.Section(i, ad_index));
                        ad_index++;
                    }
                }
                break;
            default:
                // Other tabs start one row earlier, at 3, 6, 9 and so on. With zero items or no
                // banners, the section list stays empty.
                for (int i = 3, ad_index = 0; i<=pdAdapter.getItemCount(); i=i+3) {
                    if (ad_index < adspec.android.banners.size()) {
                        sections.add(new AdSectionedRecyclerViewAdapter.Section(i, ad_index));
                        ad_index++;
                    }
                }
                break;
        }

        // Sized exactly so that toArray fills this array instead of allocating a new one.
        AdSectionedRecyclerViewAdapter.Section[] section = new AdSectionedRecyclerViewAdapter.Section[sections.size()];
        AdSectionedRecyclerViewAdapter adSectionAdapter = new AdSectionedRecyclerViewAdapter(getContext(),
                R.layout.section_ad, pdAdapter,adspec);
        adSectionAdapter.setSections(sections.toArray(section));
        return adSectionAdapter;
    }





    //-----------------------------------------------------------------------------------------------------
    //player orientation Setting

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The interface language is reapplied before the superclass handles the new configuration.
        Util.Log("Vincent","onConfigurationChanged");
        Util.setUserInterfaceLanguage(getContext());
        super.onConfigurationChanged(newConfig);
        // Orientation is only honoured when a player exists and shows no error view. Otherwise the
        // screen is forced back to portrait.
        if(playerView != null && !playerView.checkIsErrorViewPresented()) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The option view is hidden and its layout rebuilt for the new orientation.
                // Landscape puts the player in full screen; portrait takes it out.
                mPlayerOptionView.setVisibility(View.GONE);
                mPlayerOptionView.landscapeLayout(getContext());
                playerView.setFullScreen(true);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mPlayerOptionView.setVisibility(View.GONE);
                mPlayerOptionView.portraitLayout(getContext());
                playerView.setFullScreen(false);
            }
        }else if (getActivity()!= null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onFullscreen(Boolean isEnterFullscreen) {
        super.onFullscreen(isEnterFullscreen);
        // The Handler binds to the looper of the calling thread. The runnable re-enables sensor
        // rotation three seconds after the full-screen toggle, and the null check covers the
        // fragment detaching during that delay.
        Handler handler = new Handler();
        Runnable runnable = new Runnable(){
            @Override
            public void run() {
                // call the sensor
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }
        };
        handler.postDelayed(runnable, 3000);
    }

    @Override
    protected void onAdLoadedAction(LinearLayout adContainer, PublisherAdView adView) {
        // Stretches the ad to the screen width while keeping its aspect. Example: a 1080 px screen
        // and an ad 960 px wide give ratio 1.125; a 150 px high ad gets params of 1080 by 168. The
        // content is then scaled by the same ratio.
        adContainer.addView(adView);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenwidth = size.x;
        float ratio = (float) screenwidth/adView.getAdSize().getWidthInPixels(getContext());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenwidth, (int)(adView.getAdSize().getHeightInPixels(getContext())*ratio));
        adView.setLayoutParams(lp);
        adView.setScaleX(ratio);
        adView.setScaleY(ratio);
    }







    /**
     * Reports banner load failures with a retry dialog and, on success, turns each banner into an
     * EventBannerView2 inside ll_eventBanner.
     */
    private class PromotionBannersRequestListener implements RequestListener<PromotionBannerResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // The dialog text depends on connectivity: a no-network message when offline, a
            // generic CMS error otherwise.
            if (!Util.isOnline(getContext())) {
                retry(getString(R.string.popup__no_network));
            } else {
                retry(getString(R.string.general_cms_error));
            }
        }

        private void retry(String message) {
            // Retry sends the same request with a fresh listener, so every further failure opens
            // another dialog.
            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PromotionBannersRequest promotionBannersRequest = new PromotionBannersRequest(getString(R.string.key__home_programme), mProgrammesSlug);
                            getSolreBexSpiceManager().execute(promotionBannersRequest, "promotionBannersRequest", -1L, new PromotionBannersRequestListener());
                        }
                    }).show();
        }

        @Override
        public void onRequestSuccess(final PromotionBannerResp promotionBannerResp) {
            Log.v("manman", "promotResp: " + promotionBannerResp);
            // The child-count guard stops a second successful response from adding the banners
            // again. An empty banner list leaves the container's visibility unchanged.
            if (promotionBannerResp.banners.size() > 0 && ll_eventBanner.getChildCount() == 0) {
                ll_eventBanner.setVisibility(View.VISIBLE);
                for(int i=0;i<promotionBannerResp.banners.size();i++) {
                    final PromotionBanner promotionBanner = promotionBannerResp.banners.get(i);
                    EventBannerView2 view_eventBanner = new EventBannerView2(getContext());
                    view_eventBanner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    // The image is bound only when both the image and its phone variant exist.
                    // Without them the view is still added and still clickable.
                    if (promotionBanner.getImage() != null && promotionBanner.getImage().getApp_phone() != null)
                        view_eventBanner.bindModel(promotionBanner.getImage().getApp_phone().getUrl());

                    view_eventBanner.setEventBannerClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tracking event with the slug and target is sent before WebActivity
                            // opens the banner's target with an empty title.
                            Util.sendAppEventTracker(getActivity(), "onClickPromotionBanner", mProgrammesSlug, promotionBanner.getTarget());
                            Intent intent = new Intent(getContext(), WebActivity.class);
                            intent.putExtra("title", "");
                            intent.putExtra("url", promotionBanner.getTarget());
                            getContext().startActivity(intent);
                        }
                    });
                    ll_eventBanner.addView(view_eventBanner);
                }
            }
        }
    }

}
