/*
 * Fills the app's home-screen preview channel with cards, replacing whatever cards it held before.
 * Each display call first goes through clearChannel, which either creates the channel or empties
 * the one already made, and then inserts one card per list entry through addProgram. The list
 * position sets each card's weight. The channel id is the only state kept between calls, and it
 * lives in the default shared preferences, so every instance and later launches reuse the same
 * channel. Below Android 8, or when the channel cannot be created, no card is added.
 */
package com.qualevel.solrebex.controller;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.contentprovider.SolreBexContract;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.program.HotProgramme;
import com.qualevel.solrebex.model.solrebex.user.History;

import java.util.List;

/**
 * The app's channel on the Android TV home screen: a preview channel whose programmes are the hot
 * list for a signed-out user and the follow-ups for a signed-in one. Each card opens the
 * programme's page (content URI whose last segment is the programme slug).
 */
public class HomeScreenChannelHelper {
    /**
     * Key of the stored channel id; -1 (the default when it is absent) means no channel has been
     * made yet.
     */
    private static final String PREF_CHANNEL_ID = "PREF_HOME_SCREEN_CHANNEL_ID";
    private final Context context;

    public HomeScreenChannelHelper(Context context) {
        this.context = context;
    }

    /**
     * The list must not be null; an empty list still clears the channel and leaves it with no
     * cards.
     */
    public void displayHotProgrammes(List<HotProgramme> programmes) {
        long channelId = clearChannel();
        // A negative id means there is no channel to fill, either from an old Android version or
        // from a failed insert.
        if (channelId < 0) return;
        for (int i = 0; i < programmes.size(); i++) {
            HotProgramme programme = programmes.get(i);
            addProgram(channelId, i, programme.getTitle(), programme.getLandscapeImage(), programme.getSlug());
        }
    }

    public void displayFollowUps(List<History> followUps) {
        long channelId = clearChannel();
        if (channelId < 0) return;
        for (int i = 0; i < followUps.size(); i++) {
            // Each History must carry a non-null video; the episode's avatar becomes the card's
            // poster art.
            Episode episode = followUps.get(i).video;
            addProgram(channelId, i, episode.getProgram_title(), episode.getAvatar(), episode.getProgramme_slug());
        }
    }

    /**
     * The channel's id with its programmes removed, made on first use; -1 below Android 8, which
     * has no preview channels.
     */
    private long clearChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return -1;
        long channelId = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREF_CHANNEL_ID, -1);
        if (channelId < 0) {
            ContentValues values = new ContentValues();
            values.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
            values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, context.getString(R.string.app_name));
            // The channel's link is this package's leanback launch intent as an intent: URI, or
            // null when the package declares no leanback launcher.
            values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, context.getPackageManager()
                    .getLeanbackLaunchIntentForPackage(context.getPackageName()) != null
                    ? context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName()).toUri(Intent.URI_INTENT_SCHEME) : null);
            Uri channelUri = context.getContentResolver().insert(TvContract.Channels.CONTENT_URI, values);
            // Nothing is stored when the insert fails, so the next display call tries to create
            // the channel again.
            if (channelUri == null) return -1;
            channelId = ContentUris.parseId(channelUri);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(PREF_CHANNEL_ID, channelId).apply();
            // Asked only when the channel is first made; a channel found in preferences is not
            // asked again.
            TvContract.requestChannelBrowsable(context, channelId);
        } else {
            // Every preview program of the channel is deleted, so each display replaces the cards
            // rather than adding to them.
            context.getContentResolver().delete(TvContract.PreviewPrograms.CONTENT_URI,
                    TvContract.PreviewPrograms.COLUMN_CHANNEL_ID + "=?", new String[]{String.valueOf(channelId)});
        }
        return channelId;
    }

    private void addProgram(long channelId, int weight, String title, String image, String slug) {
        // Card target: the base content URI, then the programme path segment, then the slug.
        Intent intent = new Intent(Intent.ACTION_VIEW, SolreBexContract.BASE_CONTENT_URI.buildUpon()
                .appendPath(SolreBexContract.PATH_PROGRAMME).appendPath(slug).build());
        ContentValues values = new ContentValues();
        values.put(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
        values.put(TvContract.PreviewPrograms.COLUMN_TYPE, TvContract.PreviewPrograms.TYPE_TV_SERIES);
        values.put(TvContract.PreviewPrograms.COLUMN_TITLE, title);
        values.put(TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI, image);
        // Negated so earlier entries rank higher: index 0 gets weight 0 and index 2 gets -2, and a
        // larger weight marks a more relevant program.
        values.put(TvContract.PreviewPrograms.COLUMN_WEIGHT, -weight);
        values.put(TvContract.PreviewPrograms.COLUMN_INTENT_URI, intent.toUri(Intent.URI_INTENT_SCHEME));
        context.getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, values);
    }
}
