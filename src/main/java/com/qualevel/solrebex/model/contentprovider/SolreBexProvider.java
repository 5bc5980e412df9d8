package com.qualevel.solrebex.model.contentprovider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import androidx.annotation.Nullable;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.network.viu.ViuTVAPIInterface;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.network.SearchResp;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.OkHttpUtil;

import retrofit.RestAdapter;

/**
 * Read-only search suggestion provider: each query calls the remote API on the calling thread and
 * returns the results in a MatrixCursor.
 */
public class SolreBexProvider extends ContentProvider {
    private static final String TAG = "SolreBexProvider";

    // UriMatcher stuff
    private static final int PROGRAMME_SEARCH = 1;
    /**
     * Built once when the class loads and shared by query() and getType().
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();

    private ContentResolver mContentResolver;

    /*
     * Always return true, indicating that the
     * provider loaded correctly.
     */
    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate() called");

        // Gets a handle to the content resolver object for the current context
        mContentResolver = getContext().getContentResolver();
        return true;
    }

    /**
     * Query implementation.
     * <p>
     * The keyword to be searched is taken from the first element of {@code selectionArgs},
     * and the optional result limit from the {@code limit} query parameter of the {@code Uri}.
     *
     * @param uri           The search suggestion {@code Uri}.
     * @param projection    The projection parameter is ignored.
     * @param selection     The selection parameter is ignored.
     * @param selectionArgs The first element is the search keyword.
     * @param sortOrder     The sortOrder parameter is ignored.
     * @return A Cursor with the episode search suggestions, formatted according to
     * {@link SearchManager} column definitions.
     */
    @Override
    public @Nullable
    Cursor query(Uri uri, String[] projection, String selection,
                 String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query() called with: uri = [" + uri + "], projection = [" + projection + "], selection = [" + selection + "], selectionArgs = [" + selectionArgs + "], sortOrder = [" + sortOrder + "]");

        Cursor cursor;
        switch (sUriMatcher.match(uri)) {
            case PROGRAMME_SEARCH:
                // Stays 0 when the limit parameter is missing or not an integer.
                int limit = 0;
                // An empty keyword is searched when selectionArgs is null or empty.
                String keyword = "";
                if (selectionArgs != null && selectionArgs.length > 0) {
                    keyword = selectionArgs[0];
                }

                // This is null when the parameter is absent; parseInt(null) then throws
                // NumberFormatException, which the catch absorbs.
                String queryLimit = uri.getQueryParameter("limit");
                try {
                    limit = Integer.parseInt(queryLimit);
                } catch (NumberFormatException ignored) {
                }
                cursor = getEpisodeSearchSuggestions(keyword, limit);
                break;
            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Registers the cursor for change notifications on the query URI.
        cursor.setNotificationUri(mContentResolver, uri);
        return cursor;
    }

    /**
     * Returns the mime type string for a {@code Uri}.
     *
     * @param uri The {@code Uri} to get the mime type for.
     * @return the programme list mime type.
     */
    @Override
    public @Nullable
    String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case PROGRAMME_SEARCH:
                return SolreBexContract.SearchEntry.CONTENT_TYPE;
            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * The provider is query-only, so every write operation throws.
     */
    @Override
    public @Nullable
    Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unsupported operation");
    }

    /**
     * Build and return a {@link UriMatcher} that
     * will match a number of {@code Uri} variants.
     * Template to search for:
     * content://com.qualevel.solrebex.provider/search_suggest_query/{query_text_to_search}?limit={limit_recent_return_size}
     *
     * @return the prepared {@link UriMatcher}.
     */
    static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = SolreBexContract.CONTENT_AUTHORITY;
        // A URI with one trailing segment also matches, but query() still takes the keyword from
        // selectionArgs, not from the path.
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY, PROGRAMME_SEARCH);
        matcher.addURI(authority, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", PROGRAMME_SEARCH);
        return matcher;
    }

    /**
     * Retrieves search results from the API in a MatrixCursor.
     *
     * @param keyword
     * @param limit
     * @return Cursor matrixCursor
     */
    private Cursor getEpisodeSearchSuggestions(String keyword, int limit) {
        Log.d(TAG, "getEpisodeSearchSuggestions() called with: keyword = [" + keyword + "], limit = [" + limit + "]");

        final String searchResultProjection[] = {
                BaseColumns._ID,
                SolreBexContract.SearchEntry.COLUMN_DURATION,
                SolreBexContract.SearchEntry.COLUMN_TEXT_1,
                SolreBexContract.SearchEntry.COLUMN_TEXT_2,
                SolreBexContract.SearchEntry.COLUMN_CARD_IMAGE,
                SolreBexContract.SearchEntry.COLUMN_CONTENT_TYPE,
                SolreBexContract.SearchEntry.COLUMN_PRODUCTION_YEAR,
                SolreBexContract.SearchEntry.COLUMN_INTENT_DATA_ID
        };

        // A new REST adapter and client are built on every query.
        RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                .setEndpoint(Constants.getAPIEndpoints() + Constants.getAPIPath());
        ViuTVAPIInterface solrebexApiClient = OkHttpUtil.createRestAdapterBuilder(getContext(), restAdapterBuilder, true)
                .build()
                .create(ViuTVAPIInterface.class);

        MatrixCursor matrixCursor = new MatrixCursor(searchResultProjection);

        // Blocking network call; if it throws or returns no result, an empty cursor is returned.
        SearchResp searchResp;
        try {
            searchResp = solrebexApiClient.retrieveSearch(keyword);
        } catch (RuntimeException e) {
            Log.w(TAG, "retrieveSearch() failed", e);
            return matrixCursor;
        }
        if (searchResp == null || searchResp.result == null || searchResp.result.episodes == null) {
            return matrixCursor;
        }

        // One row per returned episode, in API order, up to limit rows when limit is positive.
        for (Episode episode : searchResp.result.episodes) {
            if (limit > 0 && matrixCursor.getCount() >= limit) {
                break;
            }
            // Values must follow searchResultProjection's column order; reordering one means
            // reordering the other.
            matrixCursor.addRow(new Object[]{
                    episode.getProductId(), // _ID
                    episode.getDuration() * 1000L, // COLUMN_DURATION
                    episode.getProgram_title(), // COLUMN_TEXT_1
                    String.format(getContext().getString(R.string.program_hot__episodeno_name),
                            Integer.toString(episode.getEpisodeNum()),
                            episode.getEpisodeNameU3()), // COLUMN_TEXT_2
                    episode.getAvatar(), // COLUMN_CARD_IMAGE
                    "video/mp4", // COLUMN_CONTENT_TYPE
                    episode.getEpisodeOnAirYear(), // COLUMN_PRODUCTION_YEAR
                    episode.getProgramme_slug() // COLUMN_INTENT_DATA_ID, appended to the searchable intent data
            });
        }
        return matrixCursor;
    }
}
