/*
 * Shows the home screen list: promotion banners, an event banner and hot programmes, with ad rows
 * mixed in. Loading runs as a chain. onViewCreated starts the banner request; its success stores
 * the banners and starts the hot request; the hot request's success builds a HomeAdapter and wraps
 * it in an AdSectionedRecyclerViewAdapter. Both steps use fixed cache keys, which onResume reuses
 * to reattach listeners or reload when no adapter exists yet. Either failure hides the spinner and
 * offers a retry if offline, or shows an error otherwise.
 */
package com.qualevel.solrebex.controller.page;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.adapter.AdSectionedRecyclerViewAdapter;
import com.qualevel.solrebex.controller.adapter.HomeAdapter;
import com.qualevel.solrebex.controller.network.viu.request.HotRequest;
import com.qualevel.solrebex.controller.network.viu.request.PromotionBannersRequest;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.qualevel.solrebex.model.solrebex.network.HotResp;
import com.qualevel.solrebex.model.solrebex.network.PromotionBannerResp;
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class HomeFragment extends AbsSpiceFragment {

    private static String TAG = "HomeFragment";

    /**
     * No arguments are set; everything shown is fetched after the view exists.
     */
    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        return homeFragment;
    }

    @InjectView(R.id.rv_homefragment)
    RecyclerView mRv_homefragment;

    @InjectView(R.id.rl_homefragment_loading)
    RelativeLayout mRl_homefragment_loading;

    /**
     * These fields are filled in turn: banners and the event from the first response, programmes
     * and the adapter from the second. While adapter is null, onResume treats loading as
     * unfinished.
     */
    List<HotProgramme> mHotProgramme;
    List<PromotionBanner> bannerList;
    PromotionBanner eventBanner;
    HomeAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * The requests are kept as fields so the retry dialogs and onResume can run the same objects
     * again; hotRequest stays null until banners succeed.
     */
    PromotionBannersRequest promotionBannersRequest;
    HotRequest hotRequest;
    LinearLayoutManager linearLayoutManager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRv_homefragment.setHasFixedSize(false);
        linearLayoutManager = new LinearLayoutManager(getContext());
        mRv_homefragment.setLayoutManager(linearLayoutManager);

        // Only the banner request starts here; the hot request waits for it to succeed.
        promotionBannersRequest = new PromotionBannersRequest(getActivity().getResources().getString(R.string.key__home_home), "");
        // The key "promotionBannersRequest" must match the keys in onResume and the retry handler
        // so they all refer to the same request.
        getSolreBexSpiceManager().execute(promotionBannersRequest, "promotionBannersRequest", -1L, new PromotionBannersRequestListener());
    }

    @Override
    public void onResume() {
        super.onResume();

        Util.sendAppEventTracker(getActivity(), "Home", "", "");

        // No adapter and nothing queued to launch means the earlier chain did not complete, for
        // example because the fragment was paused mid-load.
        if (adapter == null && getSolreBexSpiceManager().getRequestToLaunchCount() == 0) {
            // These calls attach fresh listeners to any request still in flight, so its result is
            // delivered to this fragment's current listener.
            getSolreBexSpiceManager().addListenerIfPending(PromotionBannerResp.class, "promotionBannersRequest", new PromotionBannersRequestListener());
            getSolreBexSpiceManager().addListenerIfPending(HotResp.class, "hotRequest", new HotRequestListener());

            // The null checks skip requests never created; hotRequest exists only after a banner
            // success.
            if (promotionBannersRequest != null)
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(promotionBannersRequest, "promotionBannersRequest", -1L, new PromotionBannersRequestListener());
            if (hotRequest != null)
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(hotRequest, "hotRequest", -1L, new HotRequestListener());

        } else {
            // When the adapter already exists, nothing is reloaded; random() is called on it
            // instead.
            if (adapter != null)
                adapter.random();
        }

        Util.showAppReviewReminder(getContext(), getChildFragmentManager());
    }

    private class PromotionBannersRequestListener implements RequestListener<PromotionBannerResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mRl_homefragment_loading.setVisibility(View.GONE);
            // An offline failure offers a retry; an online failure only shows a general error.
            if (!Util.isOnline(getContext())) {
                Util.showRetryAlertDialog(getContext(), getContext().getResources().getString(R.string.popup__no_network)).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mRl_homefragment_loading.setVisibility(View.VISIBLE);
                        // The retry runs the stored request object again under the same key.
                        getSolreBexSpiceManager().execute(promotionBannersRequest, "promotionBannersRequest", -1L, new PromotionBannersRequestListener());
                    }
                }).show();
            } else {
                Util.showAlertDialog(getContext(), getString(R.string.general_cms_error));
            }
        }

        @Override
        public void onRequestSuccess(PromotionBannerResp promotionBannerResp) {
            if (promotionBannerResp != null) {
                // bannerList changes only when banners are present, so an empty list keeps the
                // previous value (null on first load); eventBanner is replaced every time.
                if (promotionBannerResp.banners.size() > 0) {
                    bannerList = promotionBannerResp.banners;
                }
                eventBanner = promotionBannerResp.getEvent();

                // The hot request starts only after banners arrive, so both are ready when the
                // adapter is built.
                hotRequest = new HotRequest();
                getSolreBexSpiceManager().execute(hotRequest, "hotRequest", -1L, new HotRequestListener());
            }
        }
    }

    private class HotRequestListener implements RequestListener<HotResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mRl_homefragment_loading.setVisibility(View.GONE);
            if (!Util.isOnline(getContext())) {
                Util.showRetryAlertDialog(getContext(), getContext().getResources().getString(R.string.popup__no_network)).setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mRl_homefragment_loading.setVisibility(View.VISIBLE);
                        // Re-executes the stored hotRequest; the banner data already held stays as
                        // it was.
                        getSolreBexSpiceManager().execute(hotRequest, "hotRequest", -1L, new HotRequestListener());
                    }
                }).show();
            } else {
                Util.showAlertDialog(getContext(), getString(R.string.general_cms_error));
            }
        }

        @Override
        public void onRequestSuccess(HotResp hotResp) {
            if (hotResp != null) {
                // The spinner is hidden only for a non-empty result, so an empty list leaves it
                // visible.
                if (hotResp.results != null && hotResp.results.size() != 0) {
                    mRl_homefragment_loading.setVisibility(View.GONE);
                    mHotProgramme = hotResp.results;
                }

                // The adapter is built even when mHotProgramme is null, which also stops onResume
                // from reloading.
                adapter = new HomeAdapter(getActivity() , bannerList ,eventBanner,mHotProgramme);

                // max_ad counts the ad sections so far and is also the index of the ad banner each
                // new section uses.
                int max_ad = 0 ;
                List<AdSectionedRecyclerViewAdapter.Section> sections = new ArrayList<AdSectionedRecyclerViewAdapter.Section>();
                if(mHotProgramme != null) {
                    // an ad section after every third programme, starting at position 4
                    for (int i =4; i< mHotProgramme.size() +2 ; i +=3) {
                        // Sections never exceed the number of ad banners. Example: 10 programmes
                        // and 2 banners give i = 4, 7, 10 (all below 12), so sections (4,0) and
                        // (7,1) are added and i = 10 hits the cap. With 2 programmes, 4 < 4 fails
                        // and no ads are added.
                        if (max_ad < hotResp.ad_spec.android.banners.size() ){
                            sections.add(new AdSectionedRecyclerViewAdapter.Section(i, max_ad));
                            max_ad ++;
                        }
                    }
                    // An array of exactly the list's size lets toArray fill it directly.
                    AdSectionedRecyclerViewAdapter.Section[] dummy = new AdSectionedRecyclerViewAdapter.Section[sections.size()];
                    // The RecyclerView gets only this wrapper, which holds the HomeAdapter and the
                    // ad spec. It is attached only when a programme list exists.
                    AdSectionedRecyclerViewAdapter mSectionedAdapter = new AdSectionedRecyclerViewAdapter(getContext(), R.layout.section_ad, adapter, hotResp.ad_spec);
                    mSectionedAdapter.setSections(sections.toArray(dummy));
                    mRv_homefragment.setAdapter(mSectionedAdapter);
                }
            }

        }
    }

}
