package com.qualevel.solrebex.controller.abs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.AdapterType;
import com.qualevel.solrebex.controller.page.ProgrammeDetailV2Activity;
import com.qualevel.solrebex.controller.page.SpinnerFragment;
import com.qualevel.solrebex.controller.page.TagDetailActivity;
import com.qualevel.solrebex.controller.page.player.LiveVideoPlaybackActivity;
import com.qualevel.solrebex.model.solrebex.channel.Channel;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.genre.Filter;
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.view.ChannelPresenter;
import com.qualevel.solrebex.view.GeneralEpisodePresenter;
import com.qualevel.solrebex.view.GeneralProgrammePresenter;
import com.qualevel.solrebex.view.HotProgrammePresenter;
import com.qualevel.solrebex.view.ProgrammesFiltersPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

/**
 * Base of the TV pages made of titled rows of programmes (and filters, episodes, channels). The
 * subclass fetches and adds the rows with refreshListRowAdapter; this class keeps one card adapter
 * per row category, shows a spinner while loading and opens what a card stands for when clicked.
 */
public abstract class AbsProgramListRowsFragment extends AbsBrowseFragment {

    protected ArrayObjectAdapter mCategoryRowAdapter;

    /**
     * One card adapter per category key; a refresh clears and refills the same adapter.
     */
    protected Map<String, ArrayObjectAdapter> mCategoryAdapters = new HashMap<>();

    protected CompositeSubscription mCompositeSubscription;

    private SpinnerFragment mSpinnerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListRowPresenter listRowPresenter = new ListRowPresenter();
        listRowPresenter.setShadowEnabled(false);
        mCategoryRowAdapter = new ArrayObjectAdapter(listRowPresenter);
        setAdapter(mCategoryRowAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.dark_grey));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The rows fragment takes a click listener only before its first row view exists, and the
        // rows come later, from the subclass's fetch.
        setOnItemViewClickedListener(new ItemViewClickedListener());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeSpinner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unSubscribeAll();
    }

    protected void unSubscribeAll() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * Shows a spinner over the browse screen (R.id.main_browse_fragment) until stopLoading.
     */
    protected void startLoading() {
        removeSpinner();
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        mSpinnerFragment = new SpinnerFragment();
        fragmentManager.beginTransaction().add(R.id.main_browse_fragment, mSpinnerFragment).commitAllowingStateLoss();
    }

    /**
     * Removes the spinner, if any, and tells the browse screen the page's rows are in, whether
     * the load worked or not.
     */
    protected void stopLoading() {
        removeSpinner();
        notifyDataReady();
    }

    private void removeSpinner() {
        FragmentManager fragmentManager = getFragmentManager();
        if (mSpinnerFragment != null && fragmentManager != null) {
            fragmentManager.beginTransaction().remove(mSpinnerFragment).commitAllowingStateLoss();
        }
        mSpinnerFragment = null;
    }

    /**
     * Appends a row titled title holding items, shown with the cards of adapterType. category
     * keys the row's card adapter, so it must be unique within a page. An empty or null list
     * adds no row.
     */
    protected void refreshListRowAdapter(AdapterType adapterType, List<?> items, String title, String category) {
        if (items == null || items.size() == 0) {
            return;
        }

        ArrayObjectAdapter adapter = mCategoryAdapters.get(category);
        if (adapter == null) {
            adapter = new ArrayObjectAdapter(createPresenter(adapterType));
            mCategoryAdapters.put(category, adapter);
        }

        adapter.clear();
        adapter.addAll(0, items);

        mCategoryRowAdapter.add(new ListRow(new HeaderItem(title), adapter));
    }

    private Presenter createPresenter(AdapterType adapterType) {
        switch (adapterType) {
            case HOT_PROGRAMME:
                return new HotProgrammePresenter(getActivity());
            case EPISODE:
                return new GeneralEpisodePresenter(getActivity());
            case CHANNEL:
                return new ChannelPresenter(getActivity());
            case FILTER:
                return new ProgrammesFiltersPresenter(getActivity());
            case PROGRAMME:
            default:
                return new GeneralProgrammePresenter(getActivity());
        }
    }

    /**
     * The category key of the row whose cards adapter is given, or "" when none matches.
     */
    private String categoryOf(ObjectAdapter adapter) {
        for (Map.Entry<String, ArrayObjectAdapter> entry : mCategoryAdapters.entrySet()) {
            if (entry.getValue() == adapter) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * A programme (or hot programme) opens its details, an episode opens its programme's details
     * focused on it, a filter opens its tag page and a channel plays live. The row's category is
     * passed on as the source, e.g. "/recentUpload".
     */
    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            String source = "/" + ((row instanceof ListRow) ? categoryOf(((ListRow) row).getAdapter()) : "");

            if (item instanceof HotProgramme) {
                item = ((HotProgramme) item).toProgramme();
            }

            if (item instanceof Programme) {
                Intent intent = new Intent(getActivity(), ProgrammeDetailV2Activity.class);
                intent.putExtra(ProgrammeDetailV2Activity.INITIAL_PROGRAMME, (Programme) item);
                intent.putExtra(Constants.SOURCE_KEY, source);
                startActivity(intent);

            } else if (item instanceof Episode) {
                Episode episode = (Episode) item;
                Programme programme = new Programme();
                programme.setSlug(episode.getProgramme_slug());

                Intent intent = new Intent(getActivity(), ProgrammeDetailV2Activity.class);
                intent.putExtra(ProgrammeDetailV2Activity.INITIAL_PROGRAMME, programme);
                intent.putExtra(ProgrammeDetailV2Activity.FOCUSING_EPISODE_SLUG, episode.getSlug());
                intent.putExtra(Constants.SOURCE_KEY, source);
                startActivity(intent);

            } else if (item instanceof Filter) {
                Intent intent = new Intent(getActivity(), TagDetailActivity.class);
                intent.putExtra(TagDetailActivity.FILTER_OBJECT, (Filter) item);
                startActivity(intent);

            } else if (item instanceof Channel) {
                Channel channel = (Channel) item;
                Intent intent = new Intent(getActivity(), LiveVideoPlaybackActivity.class);
                intent.putExtra("channel_slug", channel.getSlug());
                intent.putExtra("default_channel_slug", "99");
                intent.putExtra("require_login", channel.getRequireLogin());
                startActivity(intent);
            }
        }
    }
}
