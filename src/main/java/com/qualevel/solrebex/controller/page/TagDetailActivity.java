/*
 * Shows the programmes of one Filter, which is passed in the intent and required, as a four-column
 * leanback grid titled with the filter's name. onCreate sets up the grid fragment around an empty
 * adapter, then starts a network request. The listener fills the adapter, shows the empty message,
 * or offers a retry. The progress and empty views are toggled around each fetch. Clicking a
 * programme opens its details and passes a source path built from the filter's slug.
 */
package com.qualevel.solrebex.controller.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.FocusHighlight;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsSpiceFragmentActivity;
import com.qualevel.solrebex.controller.network.viu.request.FilterDetailRequest;
import com.qualevel.solrebex.model.solrebex.genre.Filter;
import com.qualevel.solrebex.model.solrebex.network.FilterDetailResp;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.SolreBexTracker;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.view.GeneralProgrammePresenter;

/**
 * The programmes of one tag (a genre, type or nature; from a programme's details or a filter
 * tile of the programmes page), as a grid titled with the tag's name. A programme opens its
 * details.
 */
public class TagDetailActivity extends AbsSpiceFragmentActivity {

    /**
     * Intent extra key for the Parcelable Filter. Callers must set it, or onCreate throws.
     */
    public static final String FILTER_OBJECT = "FILTER_OBJECT";

    /**
     * Programmes fill the grid four to a row. For example, ten programmes lay out as rows of 4, 4
     * and 2.
     */
    private static final int NUMBER_OF_COLUMNS = 4;

    /**
     * Non-null once onCreate returns. It is used for the grid title, the request, the resume
     * tracking event and each click's source path.
     */
    private Filter mFilter;
    private ArrayObjectAdapter mProgrammesAdapter;
    private View mProgressBarContainer;
    private TextView mEmptyTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_detail);

        mProgressBarContainer = findViewById(R.id.progress_bar_container);
        mEmptyTextView = (TextView) findViewById(R.id.tag_detail_empty_text);

        // The activity cannot work without a filter, so a missing extra stops it at once with an
        // AssertionError.
        mFilter = getIntent().getParcelableExtra(FILTER_OBJECT);
        if (mFilter == null) {
            throw new AssertionError("A Filter should be passed into TagDetailActivity by intent extra");
        }

        // Created before the grid so the grid can be given it. It stays empty until bindProgrammes
        // fills it.
        mProgrammesAdapter = new ArrayObjectAdapter(new GeneralProgrammePresenter(this));

        // The second argument turns off leanback's focus dimmer, so only the focused card is
        // zoomed.
        VerticalGridPresenter gridPresenter = new VerticalGridPresenter(FocusHighlight.ZOOM_FACTOR_MEDIUM, false);
        gridPresenter.setNumberOfColumns(NUMBER_OF_COLUMNS);
        gridPresenter.setShadowEnabled(false);

        // A new grid each time: the grid keeps neither its adapter nor its listener over a
        // recreation.
        VerticalGridSupportFragment gridFragment = new VerticalGridSupportFragment();
        gridFragment.setTitle(mFilter.getName());
        gridFragment.setGridPresenter(gridPresenter);
        gridFragment.setAdapter(mProgrammesAdapter);
        gridFragment.setOnItemViewClickedListener(new ItemViewClickedListener());
        // replace, not add, so any fragment already in the container is swapped out.
        getSupportFragmentManager().beginTransaction().replace(R.id.tag_detail_grid_container, gridFragment).commit();

        // The first fetch runs only after the grid is in place, since bindProgrammes fills the
        // adapter the grid is bound to.
        fetchProgrammes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, including returns from a programme's details, with the tag's name
        // as its value.
        SolreBexTracker.getInstance(this).sendAppEventTracker("TagDetail", mFilter.getName(), "");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU goes back to the main page, as on the programme details.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // Finishes this activity and the activities below it in the task that share its
            // affinity.
            finishAffinity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void fetchProgrammes() {
        // When offline, only an alert is shown and no request is sent. The progress and empty
        // views keep their previous state, and no retry is offered here.
        if (!Util.isOnline(this)) {
            Util.showAlertDialog(this, getString(R.string.popup__no_network));
            return;
        }

        // Set before every request, including retries from the failure dialog, so a retry hides an
        // empty message shown earlier.
        mProgressBarContainer.setVisibility(View.VISIBLE);
        mEmptyTextView.setVisibility(View.GONE);

        FilterDetailRequest request = new FilterDetailRequest(mFilter);
        getSpiceManager().execute(request, new FilterDetailRequestListener());
    }

    private void bindProgrammes(FilterDetailResp resp) {
        mProgressBarContainer.setVisibility(View.GONE);
        // Cleared before any result is added, so results do not build up in the grid.
        mProgrammesAdapter.clear();

        // A null response, a null list and an empty list are all shown the same way: an empty grid
        // with the empty message.
        if (resp == null || resp.programmes == null || resp.programmes.size() == 0) {
            mEmptyTextView.setVisibility(View.VISIBLE);
            return;
        }
        // Inserting at index 0 of the just-cleared adapter gives the same order as appending.
        mProgrammesAdapter.addAll(0, resp.programmes);
    }

    private class FilterDetailRequestListener implements RequestListener<FilterDetailResp> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The spinner is hidden even when the activity is finishing; only the dialog is
            // skipped.
            mProgressBarContainer.setVisibility(View.GONE);
            // No dialog is built for an activity that is already finishing.
            if (isFinishing()) {
                return;
            }
            new AlertDialog.Builder(TagDetailActivity.this)
                    .setMessage(getString(R.string.general_cms_error))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry goes back through fetchProgrammes, which shows the spinner
                            // again or, when offline, shows the no-network alert.
                            fetchProgrammes();
                        }
                    })
                    .setNegativeButton(getString(R.string.popup__cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the page, since it has nothing to show without the
                            // programmes.
                            finish();
                        }
                    })
                    .create().show();
        }

        @Override
        public void onRequestSuccess(FilterDetailResp filterDetailResp) {
            // The response is handed over unchecked; bindProgrammes handles a null or empty
            // result.
            bindProgrammes(filterDetailResp);
        }
    }

    private final class ItemViewClickedListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only Programme items open details; anything else in the grid is ignored.
            if (item instanceof Programme) {
                Intent intent = new Intent(TagDetailActivity.this, ProgrammeDetailV2Activity.class);
                intent.putExtra(ProgrammeDetailV2Activity.INITIAL_PROGRAMME, (Programme) item);
                // The source is the tag path built from the slug. For example, a slug "drama"
                // gives "/tag/drama".
                intent.putExtra(Constants.SOURCE_KEY, "/tag/" + mFilter.getSlug());
                startActivity(intent);
            }
        }
    }
}
