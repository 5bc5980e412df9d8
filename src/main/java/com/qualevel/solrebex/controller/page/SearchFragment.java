/*
 * Supplies results to the leanback search screen. Typed text is trimmed and stored as the current
 * query, and a main-thread handler runs the search 500 ms after the last change; a submitted query
 * cancels that wait and searches at once. Each search sends a SearchRequest through the
 * SearchActivity's spice manager. A reply is used only while its query still equals the current
 * one, and it then replaces the single row of results. Empty results are reported to
 * SearchActivity, and clicking an episode card starts ProgrammeDetailV2Activity for that episode.
 */
package com.qualevel.solrebex.controller.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.leanback.app.SearchSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.network.viu.request.SearchRequest;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.network.SearchResp;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.SolreBexTracker;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.GeneralEpisodePresenter;

import java.util.List;

/**
 * The TV search screen, in SearchActivity: typed or spoken keywords search the episodes, shown as
 * one row of episode cards. An episode opens its programme's details focused on it. Started with
 * SearchActivity.IS_SEARCH and a SEARCH_QUERY (an actor's name), it searches that at once.
 */
public class SearchFragment extends SearchSupportFragment implements SearchSupportFragment.SearchResultProvider {

    private static final String TAG = "SearchFragment";

    /** Typing waits this long before it searches, so each key press does not send a request */
    private static final long SEARCH_DELAY_MS = 500;

    /**
     * Handed to the search screen through getResultsAdapter. It holds at most one row, because
     * bindResults clears it before adding a row.
     */
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Tied to the main looper, so the delayed search runs on the UI thread, where the adapter is
     * changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The latest trimmed query. Replies to any other text are dropped. It starts empty.
     */
    private String mQuery = "";

    private final Runnable mDelayedSearch = new Runnable() {
        @Override
        public void run() {
            // Reads mQuery when it runs, not when it was posted, so it always searches the newest
            // text.
            search(mQuery);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setSearchResultProvider(this);
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Intent intent = getActivity().getIntent();
        String query = intent.getStringExtra(SearchActivity.SEARCH_QUERY);
        // Runs only on first creation, so a recreated fragment does not search again. The true
        // argument submits the query, as if the user had entered it.
        if (savedInstanceState == null && intent.getBooleanExtra(SearchActivity.IS_SEARCH, false) && !TextUtils.isEmpty(query)) {
            setSearchQuery(query, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SolreBexTracker.getInstance(getActivity()).sendAppEventTracker("Search", "", "");
    }

    @Override
    public void onDestroy() {
        // A pending delayed search is removed so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacks(mDelayedSearch);
        super.onDestroy();
    }

    @Override
    public ObjectAdapter getResultsAdapter() {
        return mRowsAdapter;
    }

    @Override
    public boolean onQueryTextChange(String newQuery) {
        // Trimmed, so " news " and "news" count as the same query when stale replies are checked.
        mQuery = newQuery.trim();
        mHandler.removeCallbacks(mDelayedSearch);
        // Each key press pushes the search back. Typing "c", "ca" and "cat" less than 500 ms apart
        // sends one request, for "cat", 500 ms after the last key.
        mHandler.postDelayed(mDelayedSearch, SEARCH_DELAY_MS);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mQuery = query.trim();
        // The pending delayed search is cancelled, so a submit does not send the same query a
        // second time.
        mHandler.removeCallbacks(mDelayedSearch);
        search(mQuery);
        return true;
    }

    private void search(final String query) {
        // Blank text clears the results and turns the empty message off, since nothing was
        // searched.
        if (TextUtils.isEmpty(query)) {
            mRowsAdapter.clear();
            setEmpty(false);
            return;
        }

        // Offline, only an alert is shown, and the current results stay on screen.
        if (!Util.isOnline(getActivity())) {
            Util.showAlertDialog(getActivity(), getString(R.string.popup__no_network));
            return;
        }

        SolreBexTracker.getInstance(getActivity()).sendAppEventTracker("onSearch", query, "");
        SearchRequest request = new SearchRequest(query);
        ((SearchActivity) getActivity()).getSpiceManager().execute(request, new RequestListener<SearchResp>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failure for an outdated query is ignored. For the current query, the old
                // results are cleared and an error alert is shown.
                if (!isAdded() || !query.equals(mQuery)) {
                    return;
                }
                mRowsAdapter.clear();
                Util.showAlertDialog(getActivity(), getString(R.string.general_cms_error));
            }

            @Override
            public void onRequestSuccess(SearchResp searchResp) {
                // A reply to an older query than the one typed now is dropped.
                if (!isAdded() || !query.equals(mQuery)) {
                    return;
                }
                // A reply with no result is treated the same as a reply with no episodes, which
                // shows the empty state.
                List<Episode> episodes = (searchResp != null && searchResp.result != null) ? searchResp.result.episodes : null;
                bindResults(episodes);
            }
        });
    }

    private void bindResults(List<Episode> episodes) {
        // The old row is always removed first, so a new search never adds a second row.
        mRowsAdapter.clear();

        if (episodes == null || episodes.size() == 0) {
            setEmpty(true);
            return;
        }
        setEmpty(false);

        ArrayObjectAdapter episodesAdapter = new ArrayObjectAdapter(new GeneralEpisodePresenter(getActivity()));
        // All episodes go into one new card adapter, in the order the server returned them.
        episodesAdapter.addAll(0, episodes);
        mRowsAdapter.add(new ListRow(new HeaderItem(getString(R.string.search__episodes)), episodesAdapter));
    }

    private void setEmpty(boolean isEmpty) {
        // Only SearchActivity can show the empty message; under any other host this does nothing.
        if (getActivity() instanceof SearchActivity) {
            ((SearchActivity) getActivity()).setEmpty(isEmpty);
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only episode cards respond to clicks; any other item is ignored.
            if (item instanceof Episode) {
                Episode episode = (Episode) item;
                // The details screen gets a Programme that carries only the episode's programme
                // slug, plus the slug of the episode to focus on.
                Programme programme = new Programme();
                programme.setSlug(episode.getProgramme_slug());

                Intent intent = new Intent(getActivity(), ProgrammeDetailV2Activity.class);
                intent.putExtra(ProgrammeDetailV2Activity.INITIAL_PROGRAMME, programme);
                intent.putExtra(ProgrammeDetailV2Activity.FOCUSING_EPISODE_SLUG, episode.getSlug());
                // Marks search as the source of the opened details.
                intent.putExtra(Constants.SOURCE_KEY, "/search");
                startActivity(intent);
            }
        }
    }
}
