/*
 * Builds the programmes browse screen from four parallel requests: programme filters, two calls to
 * retrieveAllProgram with different sort arguments, and programmes grouped by genre. Once all four
 * arrive, it adds rows through the inherited refreshListRowAdapter in a fixed order. That order is
 * most viewed, then recent upload, then one row for each genre, then the type and nature filter
 * rows. The fetch runs once when the activity is created, while each resume only sends a tracking
 * event. A loading indicator covers the wait, and a failure offers a retry dialog.
 */
package com.qualevel.solrebex.controller.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.app.BrowseSupportFragment;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.abs.AbsProgramListRowsFragment;
import com.qualevel.solrebex.controller.network.viu.APIManagerV2;
import com.qualevel.solrebex.model.solrebex.genre.Nature;
import com.qualevel.solrebex.model.solrebex.genre.ProgrammesGenre;
import com.qualevel.solrebex.model.solrebex.genre.Type;
import com.qualevel.solrebex.model.solrebex.network.FilterDetailResp;
import com.qualevel.solrebex.model.solrebex.network.ProgrammesFiltersResp;
import com.qualevel.solrebex.util.Util;
import com.qualevel.solrebex.util.SolreBexTracker;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func4;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProgrammesFragment extends AbsProgramListRowsFragment implements BrowseSupportFragment.MainFragmentAdapterProvider {

    public static final String TAG = "ProgrammesFragment";

    private static final String CATEGORY_TYPE_FILTER = "type";
    private static final String CATEGORY_NATURE_FILTER = "nature";

    /**
     * Row key for the recent-upload row; it is protected, so subclasses can refer to the same row.
     */
    protected static final String CATEGORY_RECENT_UPLOAD = "recentUpload";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        SolreBexTracker.getInstance(getActivity()).sendAppEventTracker("Programmes", "", "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetches only here, so returning to this screen does not reload the rows.
        fetchProgrammes();
    }

    private void fetchProgrammes() {

        // The offline check comes before unsubscribing and clearing, so an earlier request keeps
        // running and the existing rows stay.
        if (!Util.isOnline(getActivity())) {
            // alert here
            Util.showAlertDialog(getActivity(), getString(R.string.popup__no_network));
            return;
        }

        unSubscribeAll();
        mCompositeSubscription = new CompositeSubscription();

        // Cleared before rebuilding, so the retry path doesn't stack new rows on the old ones.
        mCategoryRowAdapter.clear();
        startLoading();

        // Each source is observed on the main thread, so the combiner below runs there and can
        // touch the adapters. If any source fails, onError runs and no rows are built.
        Subscription subscription = Observable.zip(
                APIManagerV2.getInstance(getActivity()).getSolreBexService().retrieveProgrammesFiltersObservable().onBackpressureBuffer().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),
                APIManagerV2.getInstance(getActivity()).getSolreBexService().retrieveAllProgram("-view_count", 10).onBackpressureBuffer().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),
                APIManagerV2.getInstance(getActivity()).getSolreBexService().retrieveAllProgram("-freshOnAirStartDate", 10).onBackpressureBuffer().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),
                APIManagerV2.getInstance(getActivity()).getSolreBexService().retrieveProgrammesByGenreObservable().onBackpressureBuffer().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),
                new Func4<ProgrammesFiltersResp, FilterDetailResp, FilterDetailResp, List<ProgrammesGenre>, Void>() {
                    @Override
                    public Void call(ProgrammesFiltersResp filtersResp, FilterDetailResp listingResp, FilterDetailResp recentUpdateResp, List<ProgrammesGenre> programmesGenres) {

                        Log.d(TAG, "fetchDataFromApi onCompleted@thread = " + Thread.currentThread().getName());

                        // Each response is checked on its own, so a null response only drops its
                        // own row.
                        if (listingResp != null) {
                            refreshListRowAdapter(AdapterType.PROGRAMME, listingResp.programmes, getString(R.string.program_hot__most_view), "hotProgramme");
                        }

                        if (recentUpdateResp != null) {
                            refreshListRowAdapter(AdapterType.PROGRAMME, recentUpdateResp.programmes, getString(R.string.program__recent_upload), CATEGORY_RECENT_UPLOAD);
                        }


                        if (programmesGenres != null) {
                            for (int i = 0; i < programmesGenres.size(); i++) {
                                ProgrammesGenre programmesGenre = programmesGenres.get(i);
                                // Genres whose programme list is null or empty get no row, and the
                                // genre name serves as both the row title and its key.
                                if (programmesGenre.programmes != null && programmesGenre.programmes.size() > 0) {
                                    refreshListRowAdapter(AdapterType.PROGRAMME, programmesGenre.programmes, programmesGenre.genre.getName(), programmesGenre.genre.getName());
                                }
                            }
                        }

                        // The filter rows are added last, so they appear below all the programme
                        // rows.
                        if (filtersResp != null) {
                            List<Type> typeList = filtersResp.ProgType;
                            List<Nature> natureList = filtersResp.ProgNature;

                            refreshListRowAdapter(AdapterType.FILTER, typeList, getString(R.string.program__type), CATEGORY_TYPE_FILTER);
                            refreshListRowAdapter(AdapterType.FILTER, natureList, getString(R.string.program__nature), CATEGORY_NATURE_FILTER);
                        }
                        return null;
                    }
                }
        ).subscribe(
                new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stops the indicator before the isAdded check, so it is cleared even when
                        // the fragment has been detached.
                        ProgrammesFragment.this.stopLoading();

                        if (!isAdded()) {
                            return;
                        }

                        Log.d("Vincent" , String.valueOf(e.getMessage()));

                        new AlertDialog.Builder(getActivity())
                                .setMessage(ProgrammesFragment.this.getResources().getString(R.string.general_cms_error))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.popup__retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Retry reruns the whole fetch, which clears the rows and
                                        // requests all four sources again.
                                        fetchProgrammes();
                                    }
                                })
                                .setNegativeButton(getString(R.string.popup__cancel), null)
                                .create().show();
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The rows were already added inside the combiner, so only the indicator
                        // needs to be stopped here.
                        ProgrammesFragment.this.stopLoading();
                    }
                }
        );

        mCompositeSubscription.add(subscription);
    }
}
