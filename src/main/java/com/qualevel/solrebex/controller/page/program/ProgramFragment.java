/*
 * Shows a programme list split into genre tabs, with ad sections placed between items. When the
 * view is created it requests the genre list, and a successful reply calls init. init builds an
 * All tab plus one tab per genre, maps each genre name to its slug, starts the all-programmes load
 * and installs the tab listener. Selecting a tab starts either the all-programmes request or a
 * single-genre request, and each reply reaches the RecyclerView through setAdAdapter. All three
 * listeners share the loading overlay and selectedGenreId, and on failure each offers a dialog
 * that repeats its own request.
 */
package com.qualevel.solrebex.controller.page.program;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragment;
import com.qualevel.solrebex.controller.adapter.AdSectionedRecyclerViewAdapter;
import com.qualevel.solrebex.controller.adapter.AdSectionedRecyclerViewAdapter.Section;
import com.qualevel.solrebex.controller.adapter.GenresAdapter;
import com.qualevel.solrebex.controller.network.viu.request.GenreRequest;
import com.qualevel.solrebex.controller.network.viu.request.GenresRequest;
import com.qualevel.solrebex.controller.network.viu.request.ProgrammesRequest;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.network.GenreResp;
import com.qualevel.solrebex.model.solrebex.network.GenresResp;
import com.qualevel.solrebex.model.solrebex.network.ProgrammesResp;
import com.qualevel.solrebex.model.solrebex.program.Programmes;
import com.qualevel.solrebex.util.Util;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import roboguice.inject.InjectView;

public class ProgramFragment extends AbsSpiceFragment {
    private static String TAG = "ProgramFragment";
    @InjectView(R.id.rl_programfragment_loading) RelativeLayout mRl_programfragment_loading;
    @InjectView(R.id.tl_programfragment) TabLayout mTl_programfragment;
    @InjectView(R.id.rv_programfragment) RecyclerView mRv_programfragment;

    /**
     * Filled in init from the genre reply and read when a tab is selected, using the tab's text as
     * the key; if two genres share a name, the slug added last wins.
     */
    HashMap<String,String> genresHashMap; // {name, slug}
    /**
     * Slug of the genre tab chosen most recently; the genre retry dialog reads it when tapped, so
     * a retry follows the tab selected at that moment.
     */
    String selectedGenreId;

    public static ProgramFragment newInstance() {
        ProgramFragment programFragment = new ProgramFragment();
        return programFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the chosen interface language is in place before the rest
        // of the fragment's creation.
        Util.setUserInterfaceLanguage(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_program,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The overlay stays visible until a programme reply arrives or a request fails; each
        // failure path hides it before showing the retry dialog.
        mRl_programfragment_loading.setVisibility(View.VISIBLE);
        GenresRequest genresRequest = new GenresRequest();
        // The fixed cache key "genresRequest" and ALWAYS_RETURNED let RoboSpice serve a cached
        // genre list of any age instead of fetching again.
        getSolreBexSpiceManager().execute(genresRequest,"genresRequest", DurationInMillis.ALWAYS_RETURNED, new GenresRequestListener());

        mRv_programfragment.setHasFixedSize(false);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        // The layout manager is set here, right after the request is started; the adapter is
        // attached later from a listener callback through setAdAdapter.
        mRv_programfragment.setLayoutManager(llm);
    }

    /**
     * Receives the genre reply from GenresRequestListener; when the reply is null nothing is added
     * and the loading overlay stays visible.
     */
    public void init(final GenresResp genresResp){
        if (genresResp != null) {
            genresHashMap = new HashMap<>();
            // TabLayout selects the first tab added, before the listener below is installed.
            // onTabSelected therefore never fires for "All" here, and the first load is started
            // after the loop instead.
            mTl_programfragment.addTab(mTl_programfragment.newTab().setText(getString(R.string.genre__all_programme)));// show "全部節目"/"All Programmes" as the first tab
            for (int i = 0; i < genresResp.genres.size(); i++) {
                mTl_programfragment.addTab(mTl_programfragment.newTab().setText(genresResp.genres.get(i).getName()));
                genresHashMap.put(genresResp.genres.get(i).getName(),genresResp.genres.get(i).getSlug());
            }
            // Starts the "All" load once, whether or not any genre exists.
            Util.sendAppEventTracker(getActivity(),"Genres","All","");
            ProgrammesRequest programmesRequest = new ProgrammesRequest(Util.getCurrentLanguage(getActivity()));
            getSolreBexSpiceManager().execute(programmesRequest, "programmesRequest", DurationInMillis.ALWAYS_RETURNED, new ProgrammesRequestListener());
            mTl_programfragment.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The custom view is inflated without a parent and shows the selected tab in
                    // bold with mixed case; onTabUnselected removes it, so only the current tab
                    // carries it.
                    final View v = LayoutInflater.from(getContext()).inflate(R.layout.selected_tab_item, null);
                    TextView tv_selected_tab_title = (TextView)v.findViewById(R.id.tv_selected_tab_title);
                    tv_selected_tab_title.setAllCaps(false);
                    tv_selected_tab_title.setSelected(true);
                    tab.setCustomView(v);
                    // Tab 0 is the All tab, so tab position p maps to genres index p - 1; for
                    // example, tab 3 shows genres.get(2).
                    if (tab.getPosition() > 0 ) {
                        Util.sendAppEventTracker(getActivity(),"Genres",genresResp.genres.get(tab.getPosition() -1).getSlug(),"");
                        tv_selected_tab_title.setText(genresResp.genres.get(tab.getPosition() -1).getName());
                    } else {
                        Util.sendAppEventTracker(getActivity(), "Genres", "All", "");
                        tv_selected_tab_title.setText(getString(R.string.genre__all_programme));
                    }
                    tv_selected_tab_title.setTypeface(Typeface.DEFAULT_BOLD);
                    mRl_programfragment_loading.setVisibility(View.VISIBLE); //show loading

                    if (tab.getPosition() > 0) {    // a single genre
                        // Works because init set each tab's text to the genre name and used that
                        // same name as the map key.
                        selectedGenreId = genresHashMap.get(tab.getText());
                        GenreRequest genreRequest = new GenreRequest(selectedGenreId);
                        // The cache key includes the slug, so each genre is cached separately and
                        // never served from another genre's entry.
                        getSolreBexSpiceManager().execute(genreRequest, "genreRequest" + selectedGenreId, DurationInMillis.ALWAYS_RETURNED, new GenreRequestListener());
                    } else {    // all programmes // call programmes API
                        ProgrammesRequest programmesRequest = new ProgrammesRequest(Util.getCurrentLanguage(getActivity()));
                        getSolreBexSpiceManager().execute(programmesRequest, "programmesRequest", DurationInMillis.ALWAYS_RETURNED, new ProgrammesRequestListener());
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.setCustomView(null);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    private class GenresRequestListener implements RequestListener<GenresResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // The overlay is hidden first so the retry dialog is not drawn over a spinner; the
            // message depends on whether the device is online.
            mRl_programfragment_loading.setVisibility(View.GONE);
            if (!Util.isOnline(getActivity())) {
                retry(getActivity().getResources().getString(R.string.popup__no_network));
            } else {
                retry(getActivity().getResources().getString(R.string.general_cms_error));
            }
        }

        /**
         * Tapping Retry shows the overlay again and repeats the genre list request with a new
         * listener, so success still leads to init.
         */
        private void retry(final String message) {
            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRl_programfragment_loading.setVisibility(View.VISIBLE);
                            GenresRequest genresRequest = new GenresRequest();
                            getSolreBexSpiceManager().execute(genresRequest,"genresRequest",DurationInMillis.ALWAYS_RETURNED, new GenresRequestListener());
                        }
                    })
                    .show();
        }

        @Override
        public void onRequestSuccess(GenresResp genresResp) {
            // init adds tabs each time it runs, so every successful genre reply appends another
            // full set of tabs.
            init(genresResp);
        }
    }

    private class ProgrammesRequestListener implements RequestListener<ProgrammesResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mRl_programfragment_loading.setVisibility(View.GONE);
            if (!Util.isOnline(getActivity())) {
                retry(getActivity().getResources().getString(R.string.popup__no_network));
            } else {
                retry(getActivity().getResources().getString(R.string.general_cms_error));
            }
        }

        /**
         * Retries the all-programmes request in the current interface language under the same
         * cache key as the first load.
         */
        private void retry(final String message) {
            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRl_programfragment_loading.setVisibility(View.VISIBLE);
                            ProgrammesRequest programmesRequest = new ProgrammesRequest(Util.getCurrentLanguage(getActivity()));
                            getSolreBexSpiceManager().execute(programmesRequest,"programmesRequest",DurationInMillis.ALWAYS_RETURNED, new ProgrammesRequestListener());
                        }
                    })
                    .show();
        }

        @Override
        public void onRequestSuccess(ProgrammesResp programmesResp) {
            // A late reply after another tab was chosen is dropped.
            if (mTl_programfragment.getSelectedTabPosition() != 0) return;
            mRl_programfragment_loading.setVisibility(View.GONE);
            // The adapter is built from the same list passed to setAdAdapter, which uses the
            // list's size to decide where ad sections go.
            GenresAdapter adapter = new GenresAdapter(getActivity(), programmesResp.programmes);
            setAdAdapter(programmesResp.programmes,programmesResp.ad_spec, adapter);
        }
    }

    private class GenreRequestListener implements RequestListener<GenreResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mRl_programfragment_loading.setVisibility(View.GONE);
            if (!Util.isOnline(getActivity())) {
                retry(getActivity().getResources().getString(R.string.popup__no_network));
            } else {
                retry(getActivity().getResources().getString(R.string.general_cms_error));
            }
        }

        private void retry(final String message) {
            Util.showRetryAlertDialog(getContext(), message)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mRl_programfragment_loading.setVisibility(View.VISIBLE);
                            // Uses selectedGenreId as it is when Retry is tapped, not as it was
                            // when the request failed.
                            GenreRequest genreRequest = new GenreRequest(selectedGenreId);
                            getSolreBexSpiceManager().execute(genreRequest,"genreRequest" + selectedGenreId,DurationInMillis.ALWAYS_RETURNED, new GenreRequestListener());
                        }
                    })
                    .show();
        }

        @Override
        public void onRequestSuccess(GenreResp genreResp) {
            // Counterpart to the check in ProgrammesRequestListener: a genre reply that arrives
            // after the All tab is selected again is dropped.
            if (mTl_programfragment.getSelectedTabPosition() == 0) return;
            mRl_programfragment_loading.setVisibility(View.GONE);
            GenresAdapter adapter = new GenresAdapter(getActivity(),genreResp.genre.programmes);
            setAdAdapter(genreResp.genre.programmes,genreResp.ad_spec, adapter);
        }
    }

    /**
     * Wraps the programme adapter in AdSectionedRecyclerViewAdapter when the reply carries an ad
     * spec, and otherwise attaches the adapter directly; the adapter is replaced on every reply.
     */
    public void setAdAdapter(List<Programmes> programmesList, AdSpec adSpec, RecyclerView.Adapter adapter){
        if (adSpec != null) {
            // insert an ad section after every third programme, starting at position 2
            List<Section> sections = new ArrayList<>();
            // Example: 10 programmes give candidate positions 2, 5 and 8. Each takes the next
            // index from 0 while that index is below banners.size(). Fewer than 2 programmes
            // give no sections.
            for (int i = 2, max_ad = 0; i <= programmesList.size(); i += 3) {
                // Each section uses one banner index, so the number of sections never exceeds the
                // number of Android banners; with adSpec present, banners must not be null.
                if (max_ad < adSpec.android.banners.size()) {
                    sections.add(new Section(i, max_ad));
                    max_ad++;
                }
            }
            // Passing a correctly sized array makes toArray return a Section[]; when the list is
            // empty, the adapter gets a zero-length array.
            Section[] dummy = new Section[sections.size()];
            AdSectionedRecyclerViewAdapter mSectionedAdapter = new AdSectionedRecyclerViewAdapter(getContext(), R.layout.section_ad, adapter, adSpec);
            mSectionedAdapter.setSections(sections.toArray(dummy));
            mRv_programfragment.setAdapter(mSectionedAdapter);
        } else {
            mRv_programfragment.setAdapter(adapter);
        }
    }
}
