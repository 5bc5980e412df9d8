/*
 * Builds the top-level Leanback browse screen: a header column of five page rows whose content
 * fragments are created on selection by a factory keyed on each header's id. The fourth row opens
 * either the login page or the user's records page, depending on the login state. That state is
 * cached when the rows are built and checked again on each resume, so the rows are rebuilt after a
 * login or logout. Headers use a custom presenter that dims unfocused items. The search button
 * opens a separate search screen unless a build flag turns it off.
 */
package com.qualevel.solrebex.controller.page;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsIndexBrowseFragment;
import com.qualevel.solrebex.model.solrebex.user.UserInfo;
import com.qualevel.solrebex.util.Constants;

public class IndexFragment extends AbsIndexBrowseFragment {
    /**
     * Header ids. PageRowFragmentFactory compares a row's header id against these to pick its
     * fragment, so every id used in createRows needs a matching branch there or selecting that row
     * throws.
     */
    private static final long HOME_BROWSE = 0;
    private static final long PROGRAMMES = 1;
    private static final long LIVE = 2;
    private static final long LOGIN = 3;
    private static final long MINE = 4;
    private static final long SETTING = 5;

    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Shared user singleton, read for the current login state.
     */
    UserInfo mUser = null;
    /**
     * Login state at the last rows build; onResume compares it with the live state to decide
     * whether the rows must be rebuilt.
     */
    boolean cachedIsLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUser = UserInfo.getInstance(getActivity());
        cachedIsLogin = mUser.isLogined();


        // Registering the factory for PageRow makes the browse fragment ask it for a content
        // fragment whenever a header row is selected.
        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory());
        setHeaderPresenterSelector(new HeaderItemPresenterSelector());
        // Keeps the content area at full size instead of scaling it while the headers are shown.
        enableMainFragmentScaling(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupUIElements();

        setupSearchButton();

        // Rows are loaded after prepareEntranceTransition (called in setupUIElements) and before
        // the transition is started; the first row, home, is then selected.
        reloadRows();

        startEntranceTransition();

        setSelectedPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        getHeadersSupportFragment().getVerticalGridView().setWindowAlignment(BaseGridView.WINDOW_ALIGN_HIGH_EDGE);

        // Only a change since the last build triggers a rebuild. For example, a login finished in
        // another screen flips isLogined from false to true, and the fourth row switches from
        // LOGIN to MINE.
        if(cachedIsLogin != mUser.isLogined()) {
            reloadRows();
        }
    }

    /**
     * Rebuilds every row with a fresh adapter rather than editing the old one. The cached login
     * state is refreshed first, so a later resume does not rebuild again.
     */
    public void reloadRows() {
        cachedIsLogin = mUser.isLogined();

        if (mRowsAdapter != null) {
            mRowsAdapter.clear();
        }

        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mRowsAdapter);

        createRows();
    }

    public void navToMine() {
        reloadRows();
        // Position 3 is the fourth row added by createRows (home 0, programmes 1, live 2), which
        // is the mine or login row.
        setSelectedPosition(3);
    }

    private void setupUIElements() {
        setBadgeDrawable(getActivity().getResources().getDrawable(R.drawable.solrebex_logo_white));
        setTitle(getString(R.string.browse_title)); // Badge, when set, takes precedent
        // over title
        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);

        // set headers background color
        setBrandColor(getResources().getColor(R.color.colorPrimary));

        // set search icon color
        setSearchAffordanceColor(getResources().getColor(R.color.white));

        prepareEntranceTransition();
    }

    private void setupSearchButton() {
        // When this flag is set, the search button gets no click listener and the visibility
        // pinning below is skipped.
        if (Constants.isForNowOne()) {
            setOnSearchClickedListener(null);
            return;
        }

        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        // keep the search button at its initial visibility whenever layout changes it
        final View searchAffordanceView = getTitleViewAdapter().getSearchAffordanceView();
        // The visibility at setup time is stored as a boxed Integer in the view's tag. The layout
        // listener compares against it and restores it whenever a layout pass has changed it.
        searchAffordanceView.setTag(searchAffordanceView.getVisibility());
        searchAffordanceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int vis = searchAffordanceView.getVisibility();
                if ((Integer)searchAffordanceView.getTag() != vis) {
                    searchAffordanceView.setVisibility((Integer)searchAffordanceView.getTag());
                }
            }
        });
    }

    /**
     * Adds the rows in a fixed order that navToMine relies on. The fourth row always carries the
     * same label, but its id, and so the page the factory opens, depends on the login state at
     * build time.
     */
    private void createRows() {
        HeaderItem homeItem = new HeaderItem(HOME_BROWSE, getString(R.string.index_home));
        PageRow pageRow = new PageRow(homeItem);
        mRowsAdapter.add(pageRow);

        HeaderItem programItem = new HeaderItem(PROGRAMMES, getString(R.string.index_all_programme));
        pageRow = new PageRow(programItem);
        mRowsAdapter.add(pageRow);

        HeaderItem liveItem = new HeaderItem(LIVE, getString(R.string.index_live));
        pageRow = new PageRow(liveItem);
        mRowsAdapter.add(pageRow);

        if(mUser.isLogined()) {
            HeaderItem mineItem = new HeaderItem(MINE, getString(R.string.index_mine));
            pageRow = new PageRow(mineItem);
            mRowsAdapter.add(pageRow);
        } else {
            HeaderItem mineItem = new HeaderItem(LOGIN, getString(R.string.index_mine));
            pageRow = new PageRow(mineItem);
            mRowsAdapter.add(pageRow);
        }

        HeaderItem settingItem = new HeaderItem(SETTING, getString(R.string.index_settings));
        pageRow = new PageRow(settingItem);
        mRowsAdapter.add(pageRow);
    }

    /**
     * Returns a new fragment instance for a row, chosen by its header id: LOGIN gives the login
     * page and MINE the records page. An id with no branch throws IllegalArgumentException.
     */
    private static class PageRowFragmentFactory extends BrowseSupportFragment.FragmentFactory {

        @Override
        public Fragment createFragment(Object row) {
            Row pageRow = (Row) row;
            if (pageRow.getHeaderItem().getId() == HOME_BROWSE) {
                return new HomeBrowseFragment();
            } else if (pageRow.getHeaderItem().getId() == PROGRAMMES) {
                return new ProgrammesFragment();
            } else if (pageRow.getHeaderItem().getId() == LIVE) {
                return new LiveChannelsFragment();
            } else if (pageRow.getHeaderItem().getId() == LOGIN) {
                return new LoginFragment();
            } else if (pageRow.getHeaderItem().getId() == MINE) {
                return new MyRecordFragment();
            } else if (pageRow.getHeaderItem().getId() == SETTING) {
                return new SettingsFragment();
            } else {
                throw new IllegalArgumentException(String.format("Invalid row %s", row));
            }
        }
    }

    private static class HeaderItemPresenter extends RowHeaderPresenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_header_item, null);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            // Items are cast to PageRow, as createRows only adds PageRow instances.
            PageRow pageRow = (PageRow) item;
            HeaderItem headerItem = pageRow.getHeaderItem();

            View view = viewHolder.view;
            TextView headerLabel = (TextView) view.findViewById(R.id.header_label);

            headerLabel.setText(headerItem.getName());

            // apply style to different item
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    TextView label = (TextView)view.findViewById(R.id.header_label);
                    view.setScaleY(1f);
                    view.setScaleX(1f);
                    if(hasFocus) {
                        view.setAlpha(1f);
                        label.setTypeface(null, Typeface.BOLD);
                    } else {
                        view.setAlpha(0.5f);
                        label.setTypeface(null, Typeface.NORMAL);
                    }
                }
            });
            // Every bound header starts dimmed; the focus listener raises its opacity once it
            // takes focus.
            view.setAlpha(0.5f);
        }

    }

    private static class HeaderItemPresenterSelector extends PresenterSelector {
        @Override
        public Presenter getPresenter(Object item) {
            // Every header gets the same presenter type, with a new instance returned per call.
            return new HeaderItemPresenter();
        }
    }
}
