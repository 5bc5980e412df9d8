/*
 * Defines the shared constants for the content provider: its authority, its base URI, the
 * programme path, and the column names and MIME type used for search entries.
 */
package com.qualevel.solrebex.model.contentprovider;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class SolreBexContract {
    // The authority for the content provider
    public static final String CONTENT_AUTHORITY = "com.qualevel.solrebex.provider";

    // The content URI for the top-level authority
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Path segment joined into the SearchEntry MIME type after the authority, giving
     * vnd.android.cursor.dir/com.qualevel.solrebex.provider.programme.
     */
    public static final String PATH_PROGRAMME = "programme";

    /**
     * Column constants reuse SearchManager suggestion column names, so a cursor built with them
     * matches the platform's search suggestion layout; _ID comes from BaseColumns.
     */
    public interface SearchEntry extends BaseColumns {
        // MIME type for lists of programmes.
        String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "." + PATH_PROGRAMME;

        String COLUMN_DURATION = SearchManager.SUGGEST_COLUMN_DURATION;
        String COLUMN_TEXT_1 = SearchManager.SUGGEST_COLUMN_TEXT_1;
        String COLUMN_TEXT_2 = SearchManager.SUGGEST_COLUMN_TEXT_2;
        String COLUMN_CONTENT_TYPE = SearchManager.SUGGEST_COLUMN_CONTENT_TYPE;
        String COLUMN_PRODUCTION_YEAR = SearchManager.SUGGEST_COLUMN_PRODUCTION_YEAR;
        String COLUMN_CARD_IMAGE = SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE;
        String COLUMN_INTENT_DATA_ID = SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID;
    }
}
