/*
 * Loads the tablet home tab in two chained steps and shows the result as a two-column grid with a
 * bottom ad. onViewCreated shows the loading overlay and runs the promotion banners request. When
 * it succeeds, the banner list and event banner are stored and the topics request starts. When
 * topics arrive, the fragment stores the ad spec, tries the bottom ad, hides the overlay and
 * builds the adapter from the stored banners plus the topics. onResume reattaches listeners to
 * requests still in flight and reloads stored requests from cache, and failures show a retry
 * dialog when offline or a general error otherwise.
 */
package com.qualevel.solrebex.controller.page_tablet;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.adapter.TabTopicsAdapter;
import com.qualevel.solrebex.controller.network.viu.request.PromotionBannersRequest;
import com.qualevel.solrebex.controller.network.viu.request.TopicsRequest;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.ad.AdManager;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.home.PromotionBanner;
import com.qualevel.solrebex.model.solrebex.network.PromotionBannerResp;
import com.qualevel.solrebex.model.solrebex.network.TopicsResp;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.DisableScrollView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

import roboguice.inject.InjectView;

public class TabBannerReadTVFragment extends AbsSpiceFragment {
    private static String TAG = "TabBannerReadTVFragment";
    @InjectView(R.id.rv)
    RecyclerView rv;
    @InjectView(R.id.sv_placeholder)
    NestedScrollView sv_placeholder;
    @InjectView(R.id.tv_article_placeholder)
    TextView tv_article_placeholder;
    @InjectView(R.id.rl_tabbannerreadtvfragment_loading)
    RelativeLayout mRl_tabbannerreadtvfragment_loading;
    @InjectView(R.id.ll_rv_loading)
    LinearLayout ll_rv_loading;
    /**
     * Set only by a banner response with at least one banner, so it stays null if every banner
     * response so far was empty, and null is then passed to the adapter.
     */
    List<PromotionBanner> mPromotionBannerList;
    PromotionBanner eventBanner;

    /**
     * Both requests are kept so retry dialogs and onResume can run the same object again;
     * topicsRequest stays null until the banners succeed or reset is called.
     */
    PromotionBannersRequest promotionBannersRequest;
    TopicsRequest topicsRequest;

    private GridLayoutManager lLayout;
    /**
     * Scroll position restored only when a new adapter is attached; the float offset is cut to an
     * int there, so 12.8f becomes 12.
     */
    public int mStatePos = 0;
    public float mStateOffset = 0;

    @InjectView(R.id.dsv_ads)
    DisableScrollView dsv_ads;
    @InjectView(R.id.ll_ad_container)
    LinearLayout ll_ad_container;
    AdSpec adspec;
    /**
     * Stops setBottomAd from building a second ad view while one is pending; onResume clears it
     * before trying again.
     */
    boolean isAlreadyRequestAd = false;

    public static TabBannerReadTVFragment newInstance() {
        return new TabBannerReadTVFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabbannerreadtv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rv.setHasFixedSize(false);
        // Two spans per row; the same manager is handed to the adapter later.
        lLayout = new GridLayoutManager(getContext(), 2);
        rv.setLayoutManager(lLayout);

        mRl_tabbannerreadtvfragment_loading.setVisibility(View.VISIBLE);
        promotionBannersRequest = new PromotionBannersRequest("home", "");
        // The cache key string must match the one used in onResume, or addListenerIfPending and
        // the cache lookup will not find this request.
        getSolreBexSpiceManager().execute(promotionBannersRequest, "promotionBannersRequest", -1L, new PromotionBannersRequestListener());
    }


    private void setBottomAd() {
        // All four conditions must hold: a spec with a tablet section, an empty container and no
        // request already made. On the first onResume the spec is usually still null, so the ad is
        // really requested from the topics success.
        if (adspec != null && adspec.tablet != null && ll_ad_container.getChildCount() == 0 && !isAlreadyRequestAd) {
            isAlreadyRequestAd = true;
            dsv_ads.isAdAlreadyScaled = false;
            final PublisherAdView adView = AdManager.getAdView(adspec.getAd_id(), adspec.tablet.bottomBanner, getContext());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failed ad gets a 0x0 size and its container is hidden, so it takes no
                    // space.
                    adView.setAdSizes(new AdSize(0, 0));
                    ll_ad_container.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    try {
                        // A 1x1 ad has no visible creative, so the container stays hidden
                        if (adView.getAdSize().getWidth() == 1 && adView.getAdSize().getHeight() == 1) {
                            ll_ad_container.setVisibility(View.GONE);
                        } else {
                            ll_ad_container.setVisibility(View.VISIBLE);
                            AdManager.scaleTabletBottomAd(dsv_ads, ll_ad_container, adView, getContext());
                        }
                    } catch (Exception ex) {
                        // Any error while reading the size or scaling hides the container instead
                        // of leaving a broken ad on screen.
                        ll_ad_container.setVisibility(View.GONE);
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * A fresh topics request lets the next onResume reload topics from cache even before the
     * banners have succeeded again.
     */
    public void reset() {
        topicsRequest = new TopicsRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        Util.sendAppEventTracker(getActivity(), "Home", "", "");

        // Runs only when no request is waiting to launch. Pending requests under the same keys get
        // new listeners, and each stored request is then read from cache or the network. Because
        // banner success always starts a new topics request, a resume can load topics twice.
        if (getSolreBexSpiceManager().getRequestToLaunchCount() == 0) {
            getSolreBexSpiceManager().addListenerIfPending(PromotionBannerResp.class, "promotionBannersRequest", new PromotionBannersRequestListener());
            getSolreBexSpiceManager().addListenerIfPending(TopicsResp.class, "topicsRequest", new TopicsRequestListener());
            if (promotionBannersRequest != null) {
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(promotionBannersRequest, "promotionBannersRequest", -1L, new PromotionBannersRequestListener());
            }
            if (topicsRequest != null) {
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(topicsRequest, "topicsRequest", -1L, new TopicsRequestListener());
            }
        }
        // Cleared on every resume, so an ad is requested again only when the container is still
        // empty.
        isAlreadyRequestAd = false;
        setBottomAd();
    }

    private class PromotionBannersRequestListener implements RequestListener<PromotionBannerResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // Being offline gets a retry dialog that runs the same stored request with a new
            // listener; a failure while online only shows the general error.
            if (!Util.isOnline(getContext()))
            {
                Util.showRetryAlertDialog(getContext(), getActivity().getResources().getString(R.string.popup__no_network))
                        .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getSolreBexSpiceManager().execute(promotionBannersRequest, "promotionBannersRequest", -1L, new PromotionBannersRequestListener());
                            }
                        }).show();
            }
            else
                Util.showAlertDialog(getContext(), getString(R.string.general_cms_error));
        }

        @Override
        public void onRequestSuccess(PromotionBannerResp promotionBannerResp) {
            // The topics request is chained after the banners, because the adapter is built from
            // the stored banner list and event banner. An empty banner list keeps the stored one.
            if (promotionBannerResp.banners.size() > 0) {
                mPromotionBannerList = promotionBannerResp.banners;
            }
            // Overwritten on every success, including with whatever getEvent returns when there is
            // no event.
            eventBanner = promotionBannerResp.getEvent();

            // Topics start only after the banners are stored, because the adapter needs both.
            topicsRequest = new TopicsRequest();
            getSolreBexSpiceManager().execute(topicsRequest, "topicsRequest", -1L, new TopicsRequestListener());
        }
    }


    private class TopicsRequestListener implements RequestListener<TopicsResp> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();

            if (!Util.isOnline(getContext())){
                Util.showRetryAlertDialog(getContext(), getActivity().getResources().getString(R.string.popup__no_network))
                        .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Reuses the stored topicsRequest, which is set by the time a
                                // topics failure can happen.
                                getSolreBexSpiceManager().execute(topicsRequest, "topicsRequest", -1L, new TopicsRequestListener());
                            }
                        }).show();
            }
            else
                Util.showAlertDialog(getContext(), getString(R.string.general_cms_error));
        }

        @Override
        public void onRequestSuccess(TopicsResp topicsResp) {
            // A null response leaves the loading overlay visible and changes nothing.
            if (topicsResp != null) {
                adspec = topicsResp.ad_spec;
                setBottomAd();

                mRl_tabbannerreadtvfragment_loading.setVisibility(View.GONE);

                // A null or empty topics list shows the placeholder scroll view instead of the
                // grid; the row loading view is hidden in both branches.
                if (topicsResp.topics != null && topicsResp.topics.size() > 0) {
                    ll_rv_loading.setVisibility(View.GONE);
                    // Item clicks assume the host activity is a TabMainActivity. An episode passes
                    // its programme slug and its own slug, and a programme passes its slug with
                    // the literal "Null" for the other two values.
                    final TabTopicsAdapter adapter = new TabTopicsAdapter(getActivity(), mPromotionBannerList, eventBanner, topicsResp.topics, new TabTopicsAdapter.OnItemClickListener() {
                        @Override
                        public void onClickTopicVideoItem(Episode episode) {
                            ((TabMainActivity) getActivity()).redirectToTabProgrammesFragment(episode.getProgramme_slug(), episode.getSlug(), "Null", AWSEventsAttribute.SourceType.Home);
                        }

                        @Override
                        public void onClickTopicProgrammeItem(Programme programme) {
                            ((TabMainActivity) getActivity()).redirectToTabProgrammesFragment(programme.getSlug(), "Null", "Null", AWSEventsAttribute.SourceType.Home);
                        }

                    });
                    rv.setLayoutManager(lLayout);
                    // The grid and the adapter share one layout manager instance.
                    adapter.setLayoutManager(lLayout);
                    rv.setAdapter(adapter);

                    ll_rv_loading.setVisibility(View.GONE);
                    // Restores the saved position after the adapter is set; with the defaults 0
                    // and 0 the grid starts at the top.
                    lLayout.scrollToPositionWithOffset(mStatePos, (int) mStateOffset);
                }
                else {
                    ll_rv_loading.setVisibility(View.GONE);
                    sv_placeholder.setVisibility(View.VISIBLE);
                }
            }
        }
    }


}
