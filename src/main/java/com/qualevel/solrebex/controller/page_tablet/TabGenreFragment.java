/*
 * Tablet screen with a tab strip and one RecyclerView whose adapter is swapped per tab: tab 0
 * lists all programmes, tab 1 the most viewed, and one tab per genre fetched from the server.
 * onViewCreated calls startUpdate, which requests the genre list; its success calls init, which
 * rebuilds the tabs and selects tab 1, and each tab selection then fires its own request. Each
 * success listener checks the selected tab position before installing its adapter, so a response
 * for a tab no longer shown is not installed. The request fields and adapters are shared state
 * that onResume reads to reattach listeners and reissue requests whose results never arrived.
 */
package com.qualevel.solrebex.controller.page_tablet;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.adapter.GenresAdapter;
import com.qualevel.solrebex.controller.adapter.HotAdapter;
import com.qualevel.solrebex.controller.network.viu.request.GenreRequest;
import com.qualevel.solrebex.controller.network.viu.request.GenresRequest;
import com.qualevel.solrebex.controller.network.viu.request.HotRequest;
import com.qualevel.solrebex.controller.network.viu.request.ProgrammesRequest;
import com.qualevel.solrebex.model.solrebex.network.GenreResp;
import com.qualevel.solrebex.model.solrebex.network.GenresResp;
import com.qualevel.solrebex.model.solrebex.network.HotResp;
import com.qualevel.solrebex.model.solrebex.network.ProgrammesResp;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.view_tablet.TabCustomView;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.HashMap;

import roboguice.inject.InjectView;

public class TabGenreFragment extends AbsSpiceFragment {
    private static String TAG = "TabGenreFragment";

    /**
     * Set by newInstance, then overwritten in onViewCreated; used as the adapter context.
     */
    Activity mActivity;
    /**
     * Shared by tab 0 and the genre tabs; onResume treats null as "no programme or genre list
     * shown yet".
     */
    GenresAdapter genresAdapter;
    /**
     * Stays null when a hot response has empty or null results, so onResume keeps retrying the hot
     * request in that case.
     */
    HotAdapter hotAdapter;

    /**
     * Request fields are kept so onResume and the retry dialogs can execute the same request
     * again; each is null until its tab or step first issues it.
     */
    GenreRequest genreRequest;
    ProgrammesRequest programmesRequest;
    HotRequest hotRequest;
    GenresRequest genresRequest;
    /**
     * Maps tab position to genre slug, starting at 2; rebuilt on every init call.
     */
    HashMap<Integer, String> genresHashMap;
    String selectedGenreSlug;


    /**
     * Scratch reference reused while building each tab; after init it holds the last tab view
     * built.
     */
    TabCustomView tabCustomView;


    /**
     * Overlay shown when a request starts and hidden by the listeners on success or failure.
     */
    @InjectView(R.id.rl_tabgenrefragment_loading)
    RelativeLayout mRl_tabgenrefragment_loading;
    @InjectView(R.id.sliding_tabs)
    TabLayout tabLayout;
    @InjectView(R.id.rv_tabgenrefragment)
    RecyclerView mRv_tabgenrefragment;

    /**
     * The activity is stored in a plain field rather than an arguments bundle, so onViewCreated
     * fetches it again from the host.
     */
    public static TabGenreFragment newInstance(final Activity activity) {
        final TabGenreFragment tabGenreFragment = new TabGenreFragment();
        tabGenreFragment.mActivity = activity;
        return tabGenreFragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_genre, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The framework recreates fragments through the no-argument constructor, which leaves this
        // field unset, so it is refreshed from the host here.
        mActivity = getActivity();
        mRv_tabgenrefragment.setHasFixedSize(false);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRv_tabgenrefragment.setLayoutManager(linearLayoutManager);
        // Runs on every view creation, so coming back to a recreated view refetches genres and
        // rebuilds all tabs.
        startUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only acts when the manager has no requests waiting to launch; listeners are attached by
        // cache key so results of requests still in flight reach this fragment.
        if (getSolreBexSpiceManager().getRequestToLaunchCount() == 0) {
            getSolreBexSpiceManager().addListenerIfPending(ProgrammesResp.class, "programmesRequest", new ProgrammesRequestListener());
            getSolreBexSpiceManager().addListenerIfPending(HotResp.class, "hotRequest", new HotRequestListener());
            getSolreBexSpiceManager().addListenerIfPending(GenresResp.class, "genresRequest", new GenresRequestListener());
            getSolreBexSpiceManager().addListenerIfPending(GenreResp.class, "genreRequest", new GenreRequestListener());


            // The hot request was issued but no non-empty hot list was installed.
            if (hotAdapter == null && hotRequest != null) {
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(hotRequest, "hotRequest",
                        -1L, new HotRequestListener());
            }
            // No tabs means the genre list never arrived, since init always adds at least the two
            // fixed tabs.
            if (tabLayout.getTabCount() <= 0 && genresRequest != null) {
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(genresRequest, "genresRequest",
                        -1L, new GenresRequestListener());
            }
            // Reissued only once the hot list has loaded and either no genre or programme list has
            // been shown yet, or a genre tab is still waiting for its list.
            if (hotAdapter != null && genreRequest != null && (genresAdapter == null
                    || (tabLayout.getSelectedTabPosition() >= 2 && mRl_tabgenrefragment_loading.getVisibility() == View.VISIBLE))) {
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(genreRequest, "genreRequest",
                        -1L, new GenreRequestListener());
            }
            // Runs whichever tab is selected; if tab 1 is showing, the programmes listener ignores
            // the result because it only installs on tab 0.
            if (hotAdapter != null && genresAdapter == null && programmesRequest != null) {
                getSolreBexSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(programmesRequest, "programmesRequest",
                        -1L, new ProgrammesRequestListener());
            }
        }
    }

    /**
     * The overlay stays visible after the genre list loads, because init selects tab 1 and the hot
     * listener is what hides it.
     */
    private void startUpdate() {
        mRl_tabgenrefragment_loading.setVisibility(View.VISIBLE);
        genresRequest = new GenresRequest();
        getSolreBexSpiceManager().execute(genresRequest, "genresRequest", -1L, new GenresRequestListener());
    }


    /**
     * Example: genres Drama and Comedy give tabs 0 all programmes, 1 most viewed, 2 Drama, 3
     * Comedy, and a map of 2 and 3 to their slugs.
     */
    public void init(final GenresResp _response) {
        genresHashMap = new HashMap<>();
        // Clearing first keeps repeated genre responses, from onResume or a retry, from appending
        // duplicate tabs.
        tabLayout.removeAllTabs();
        tabCustomView = new TabCustomView(getContext());
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabCustomView));
        tabCustomView.setTabText(getContext().getResources().getString(R.string.genre__all_programme));
        // Indicator is made 5 wider than the measured tab text.
        tabCustomView.setIndicatorWidth(tabCustomView.getTextViewWidth() + 5);
        tabCustomView = new TabCustomView(getContext());
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabCustomView));
        tabCustomView.setTabText(getContext().getResources().getString(R.string.program_hot__most_view));
        tabCustomView.setIndicatorWidth(tabCustomView.getTextViewWidth() + 5);

        // Genre tabs follow the two fixed tabs, so their positions start at 2
        if (_response.genres != null && _response.genres.size() > 0) {
            for (int i = 0; i < _response.genres.size(); i++) {
                tabCustomView = new TabCustomView(getContext());
                tabLayout.addTab(tabLayout.newTab());
                // With two fixed tabs ahead, i + 2 is the tab just added in the line above.
                tabLayout.getTabAt(i + 2).setCustomView(tabCustomView);
                tabCustomView.setTabText(_response.genres.get(i).getName());
                genresHashMap.put(i + 2, _response.genres.get(i).getSlug());
                tabCustomView.setIndicatorWidth(tabCustomView.getTextViewWidth() + 5);
            }
        }
        // setOnTabSelectedListener replaces any listener from an earlier init, so only one set of
        // handlers is active.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                tab.getCustomView().setSelected(true);
                // Shown for every selection; the matching response listener hides it.
                mRl_tabgenrefragment_loading.setVisibility(View.VISIBLE);
                if (tab.getPosition() == 0) {
                    programmesRequest = new ProgrammesRequest(Util.getCurrentLanguage(getActivity()));
                    getSolreBexSpiceManager().execute(programmesRequest, "programmesRequest", -1L, new ProgrammesRequestListener());
                } else if (tab.getPosition() == 1) {
                    hotRequest = new HotRequest();
                    getSolreBexSpiceManager().execute(hotRequest, "hotRequest", -1L, new HotRequestListener());
                } else {
                    // Positions of 2 and above were all filled in the map by the loop above, so
                    // the slug matches the tab text.
                    selectedGenreSlug = genresHashMap.get(tab.getPosition());
                    genreRequest = new GenreRequest(selectedGenreSlug);
                    getSolreBexSpiceManager().execute(genreRequest, "genreRequest", -1L, new GenreRequestListener());
                }
            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {
                tab.getCustomView().setSelected(false);
            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });
        // Selecting tab 1 goes through the listener above, so the hot request is what loads the
        // first visible list.
        tabLayout.getTabAt(1).select();
    }

    /**
     * Backs the genre tabs; the retry dialog reuses the stored request, so it refetches the genre
     * that was last selected.
     */
    private class GenreRequestListener implements RequestListener<GenreResp> {
        @Override
        public void onRequestFailure(final SpiceException _spiceException) {
            _spiceException.printStackTrace();
            mRl_tabgenrefragment_loading.setVisibility(View.GONE);
            // Offline gives a retry dialog; a server error while online only shows a plain alert
            // with no retry.
            if (!Util.isOnline(getContext())) {
                Util.showRetryAlertDialog(getContext(), getActivity().getResources().getString(R.string.popup__no_network))
                        .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (genreRequest != null) {
                                    getSolreBexSpiceManager().execute(genreRequest, "genreRequest", -1L, new GenreRequestListener());
                                }
                            }
                        }).show();
            } else {
                Util.showAlertDialog(getContext(), getString(R.string.general_cms_error));
            }
        }

        @Override
        public void onRequestSuccess(final GenreResp _response) {
            // Any genre tab counts; if a tab below 2 is selected, the overlay is left visible,
            // which the onResume check relies on.
            if (_response != null && tabLayout.getSelectedTabPosition() >= 2) {
                genresAdapter = new GenresAdapter(mActivity, _response.genre.programmes);
                mRv_tabgenrefragment.setAdapter(genresAdapter);
                mRl_tabgenrefragment_loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the tab list itself; its success is the only path into init.
     */
    private class GenresRequestListener implements RequestListener<GenresResp> {
        @Override
        public void onRequestFailure(final SpiceException _spiceException) {
            _spiceException.printStackTrace();
            // In the offline branch the overlay is left visible while the retry dialog is shown.
            if (!Util.isOnline(getContext())) {
                Util.showRetryAlertDialog(getContext(), getActivity().getResources().getString(R.string.popup__no_network))
                        .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (genresRequest != null) {
                                    getSolreBexSpiceManager().execute(genresRequest, "genresRequest", -1L, new GenresRequestListener());
                                }
                            }
                        }).show();
            } else {
                // The online error branch hides the overlay and shows it again only when the user
                // taps retry.
                mRl_tabgenrefragment_loading.setVisibility(View.GONE);
                Util.showRetryAlertDialog(getContext(), getString(R.string.general_cms_error))
                        .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (genresRequest != null) {
                                    mRl_tabgenrefragment_loading.setVisibility(View.VISIBLE);
                                    getSolreBexSpiceManager().execute(genresRequest, "genresRequest", -1L, new GenresRequestListener());
                                }
                            }
                        }).show();
            }
        }

        @Override
        public void onRequestSuccess(final GenresResp _response) {
            if (_response != null) {
                init(_response);
            }
        }
    }

    /**
     * Backs tab 0; both failure cases end in a retry dialog, unlike the hot and genre listeners.
     */
    private class ProgrammesRequestListener implements RequestListener<ProgrammesResp> {
        @Override
        public void onRequestFailure(final SpiceException _spiceException) {
            _spiceException.printStackTrace();
            mRl_tabgenrefragment_loading.setVisibility(View.GONE);
            if (!Util.isOnline(getActivity())) {
                retry(getActivity().getResources().getString(R.string.popup__no_network));
            } else {
                retry(getActivity().getResources().getString(R.string.general_cms_error));
            }
        }

        /**
         * Shows the overlay again before re-executing the stored programmes request with a fresh
         * listener.
         */
        private void retry(String message) {
            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            mRl_tabgenrefragment_loading.setVisibility(View.VISIBLE);
                            getSolreBexSpiceManager().execute(programmesRequest, "programmesRequest", -1L, new ProgrammesRequestListener());
                        }
                    }).show();
        }

        @Override
        public void onRequestSuccess(final ProgrammesResp _response) {
            // Installs only while tab 0 is selected; the adapter type is shared with the genre
            // tabs.
            if (_response != null && tabLayout.getSelectedTabPosition() == 0) {
                genresAdapter = new GenresAdapter(mActivity, _response.programmes);
                mRv_tabgenrefragment.setAdapter(genresAdapter);
                mRl_tabgenrefragment_loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Backs tab 1, the tab selected after every init.
     */
    private class HotRequestListener implements RequestListener<HotResp> {
        @Override
        public void onRequestFailure(final SpiceException _spiceException) {
            _spiceException.printStackTrace();
            mRl_tabgenrefragment_loading.setVisibility(View.GONE);
            if (!Util.isOnline(getContext())) {
                Util.showRetryAlertDialog(getContext(), getActivity().getResources().getString(R.string.popup__no_network))
                        .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                if (hotRequest != null) {
                                    getSolreBexSpiceManager().execute(hotRequest, "hotRequest", -1L, new HotRequestListener());
                                }
                            }
                        }).show();
            } else {
                Util.showAlertDialog(getContext(), getString(R.string.general_cms_error));
            }
        }

        @Override
        public void onRequestSuccess(final HotResp _response) {
            // Empty or null results keep whatever adapter was installed before and leave
            // hotAdapter null.
            if (_response != null && tabLayout.getSelectedTabPosition() == 1) {
                if (_response.results != null && _response.results.size() != 0) {
                    hotAdapter = new HotAdapter(mActivity, _response.results);
                    mRv_tabgenrefragment.setAdapter(hotAdapter);
                }
            }
            // Hidden regardless of the selected tab or result, so a late hot response can clear
            // the overlay of another tab's pending load.
            mRl_tabgenrefragment_loading.setVisibility(View.GONE);
        }
    }
}
