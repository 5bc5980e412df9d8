/*
 * A home-screen widget that lists programmes, sends row taps to live viewing, on-demand playback
 * or booking, and refreshes itself on a timer. onUpdate builds each widget's RemoteViews: a title
 * button that opens SplashActivity, and a list whose rows come from ProgramWidgetService and whose
 * taps return here as COLLECTION_VIEW_ACTION broadcasts handled in onReceive.
 * scheduleWidgetUpdateAlarm arms a single alarm to ProgramWidgetUpdateReceiver five minutes ahead;
 * onEnabled and each onUpdate re-arm it, and onDisabled cancels it and drops the cache. A list of
 * EPGWidgetItem is kept in default shared preferences as JSON with a one-hour expiry, and readers
 * get an empty list once it has expired or is blank.
 */
package com.qualevel.solrebex.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.page.SplashActivity;
import com.qualevel.solrebex.controller.page.account_setting.LoginActivity;
import com.qualevel.solrebex.controller.page_tablet.account_setting.TabLoginActivity;
import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.solrebex.epgwidget.EPGWidgetItem;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.Constants;
import com.qualevel.solrebex.util.Util;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of App Widget functionality.
 */
public class ProgramWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "ProgramWidgetProvider";

    /**
     * Action of the broadcast template set on the list; onReceive acts only on intents carrying
     * this action and passes every other intent straight to the superclass.
     */
    public static final String COLLECTION_VIEW_ACTION = "com.qualevel.solrebex.COLLECTION_VIEW_ACTION";
    public static final String COLLECTION_VIEW_EXTRA_POSITION = "com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_POSITION";
    public static final String COLLECTION_VIEW_EXTRA_IS_LIVE = "com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_IS_LIVE";
    public static final String COLLECTION_VIEW_EXTRA_PROG_SLUG = "com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_PROG_SLUG";
    /**
     * Tells onReceive whether the whole row or one of its action buttons was tapped, using the two
     * TYPE values below.
     */
    public static final String COLLECTION_VIEW_EXTRA_TYPE = "com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_TYPE";
    public static final String COLLECTION_VIEW_EXTRA_EPISODE_SLUG = "com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_EPISODE_SLUG";

    public static final int COLLECTION_VIEW_EXTRA_TYPE_WHOLE = 1;
    public static final int COLLECTION_VIEW_EXTRA_TYPE_ACTION = 2;

    /**
     * Codes for which action button was tapped; onReceive reads them from the extra named by the
     * literal string "com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_ACTION".
     */
    public static final int COLLECTION_VIEW_EXTRA_ACTION_BOOKING = 1;
    public static final int COLLECTION_VIEW_EXTRA_ACTION_LIVE = 2;
    public static final int COLLECTION_VIEW_EXTRA_ACTION_VOD = 3;


    /**
     * Runs when the first instance of this widget is placed, so tracking the install and starting
     * the refresh cycle happen once per cycle rather than once per widget.
     */
    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled() called with: context = [" + context + "]");
        super.onEnabled(context);
        Util.sendWidgetEventTracker(context, "onInstallWidget", "", "");

        // Enter relevant functionality for when the first widget is created
        scheduleWidgetUpdateAlarm(context);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled() called with: context = [" + context + "]");
        super.onDisabled(context);
        Util.sendWidgetEventTracker(context, "onRemoveWidget", "", "");

        // Enter relevant functionality for when the last widget is disabled
        Intent intent = new Intent(context, ProgramWidgetUpdateReceiver.class);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0, the same component and the same flag rebuild the PendingIntent that
        // scheduleWidgetUpdateAlarm registered, so cancel matches and removes that pending alarm.
        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmMgr.cancel(alarmPendingIntent);

        // Removes the cached list as well, so a widget added later finds no cache until the list
        // is stored again.
        clearEPGWidgetItemListCache(context);

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() called with: context = [" + context + "], intent = [" + intent + "]");

        if (COLLECTION_VIEW_ACTION.equals(intent.getAction())) {
            int viewIndex = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            int position = intent.getIntExtra(COLLECTION_VIEW_EXTRA_POSITION, -1);
            // A tap with no type extra counts as a whole-row tap.
            int type = intent.getIntExtra(COLLECTION_VIEW_EXTRA_TYPE, COLLECTION_VIEW_EXTRA_TYPE_WHOLE);
            boolean isLive = intent.getBooleanExtra(COLLECTION_VIEW_EXTRA_IS_LIVE, false);
            String programmesSlug = intent.getStringExtra(COLLECTION_VIEW_EXTRA_PROG_SLUG);
            String episodeSlug = intent.getStringExtra(COLLECTION_VIEW_EXTRA_EPISODE_SLUG);
            // Whole-row taps pick live or on-demand from isLive and send no tracker event; only
            // the action-button path below records one.
            if (type == COLLECTION_VIEW_EXTRA_TYPE_WHOLE) {
                if (isLive) {
                    startLiveActivity(context);
                } else {
                    startVodPlaybackActivity(context, programmesSlug, episodeSlug);
                }
            } else {
                // With no action extra the tap is treated as on-demand; a code outside 1 to 3
                // matches no case and does nothing.
                int action = intent.getIntExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_ACTION", COLLECTION_VIEW_EXTRA_ACTION_VOD);
                switch (action) {
                    case COLLECTION_VIEW_EXTRA_ACTION_BOOKING:
                        Util.sendWidgetEventTracker(context, "onClickWidget", "bookmark", programmesSlug);
                        bookOrCancelBooking(context, episodeSlug);
                        break;
                    case COLLECTION_VIEW_EXTRA_ACTION_LIVE:
                        Util.sendWidgetEventTracker(context, "onClickWidget", "live", programmesSlug);
                        startLiveActivity(context);
                        break;
                    case COLLECTION_VIEW_EXTRA_ACTION_VOD:
                        Util.sendWidgetEventTracker(context, "onClickWidget", "vod", programmesSlug);
                        startVodPlaybackActivity(context, programmesSlug, episodeSlug);
                        break;
                }
            }
        }

        // Must still run for every intent, because the superclass turns the system widget
        // broadcasts into the onUpdate, onEnabled and onDisabled calls.
        super.onReceive(context, intent);
    }

    /**
     * A logged-out user is sent to the phone or tablet login screen with the slug under
     * "bookmarkEPGSlug". For a logged-in user the booking is toggled: a slug already booked goes
     * to the delete action, and any other slug goes to the upsert action.
     */
    private void bookOrCancelBooking(Context context, String epgSlug) {
        User user = new User(context);
        if (!user.isLogined()) {
            Intent mIntent;
            if (!Constants.isTablet)
                mIntent = new Intent(context, LoginActivity.class);
            else
                mIntent = new Intent(context, TabLoginActivity.class);
            mIntent.putExtra("path", "Null");
            mIntent.putExtra("bookmarkEPGSlug", epgSlug);
            // NEW_TASK is needed because a broadcast receiver's context is not an Activity, and
            // starting an activity from it without this flag fails.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(mIntent);

        } else {
            // 1. check if the epg slug exist in booking or not
            // 2. if exist cancel booking request
            if (user.bookingIsExist(epgSlug)) {
                EpgBookingRegistrationService.startDeleteAction(context, epgSlug);
            } else { // 3. if not make booking request
                EpgBookingRegistrationService.startUpsertAction(context, epgSlug);
            }
        }
    }

    /**
     * Playback is reached through SplashActivity. The isWidget flag and the Direct source type
     * record that the launch came from the widget.
     */
    private void startVodPlaybackActivity(Context context, String programmesSlug, String episodeSlug) {
        Intent programmeIntent = new Intent();
        programmeIntent.setClass(context, SplashActivity.class);
        programmeIntent.putExtra("programmesSlug", programmesSlug);
        programmeIntent.putExtra("episodeSlug", "Null");
        programmeIntent.putExtra("clipSlug", "Null");
        programmeIntent.putExtra("isWidget", true);
        programmeIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Direct);
        programmeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(programmeIntent);
    }

    private void startLiveActivity(Context context) {
        Intent liveIntent = new Intent();
        liveIntent.setClass(context, SplashActivity.class);
        // Passes the fixed live_channel value shown, so every live tap opens the same channel.
        liveIntent.putExtra("live_channel", "99");
        liveIntent.putExtra("isWidget", true);
        liveIntent.putExtra("PROGRAMDETAIL_SOURCE_KEY", AWSEventsAttribute.SourceType.Direct);
        liveIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(liveIntent);
    }

    /**
     * Each widget id gets its own full RemoteViews; the alarm is then re-armed so the five-minute
     * refresh keeps going as long as updates arrive.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate() called with: context = [" + context + "], appWidgetManager = [" + appWidgetManager + "], appWidgetIds = [" + Arrays.toString(appWidgetIds) + "] @ thread = " + Thread.currentThread().getName());
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }

        // Schedule the next periodic widget refresh
        scheduleWidgetUpdateAlarm(context);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void updateWidget(Context context, int appWidgetId) {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_program);

        // Set title button
        views.setTextViewText(R.id.title_btn, context.getResources().getString(R.string.program_widget__title));
        Intent onClickIntent = new Intent(context, SplashActivity.class);
        onClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every widget one shared PendingIntent,
        // which is enough here because each title button opens the same screen.
        PendingIntent onClickPendingIntent = PendingIntent.getActivity(context, 0, onClickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.title_btn, onClickPendingIntent);

        // Set listView
        // addressed to this provider: an implicit broadcast would not reach it; mutable, as each row fills it in
        final Intent viewIntent = new Intent(context, ProgramWidgetProvider.class);
        viewIntent.setAction(COLLECTION_VIEW_ACTION);
        viewIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Each row's fill-in intent is merged into this template when tapped, adding the slug,
        // type, live and action extras that onReceive reads.
        final PendingIntent viewPendingIntent = PendingIntent.getBroadcast(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setPendingIntentTemplate(R.id.list_view, viewPendingIntent);

        final Intent serviceIntent = new Intent(context, ProgramWidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // When intents are compared, the extras are ignored, so we need to embed the extras
        // into the data so that the extras will not be ignored.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // The empty view is shown in place of the list whenever the adapter supplies no rows.
        views.setEmptyView(R.id.list_view, R.id.list_empty_view);
        // Binds ProgramWidgetService as the list's row source. The data URI set above keeps a
        // separate adapter for each widget id.
        views.setRemoteAdapter(R.id.list_view, serviceIntent);

        // Instruct the widget manager to update the widget
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    /**
     * Cancelling first and then setting leaves at most one pending refresh alarm, because every
     * call builds the same PendingIntent as onDisabled.
     */
    public static void scheduleWidgetUpdateAlarm(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, ProgramWidgetUpdateReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);

        mgr.cancel(pi);

        // Five minutes converts to 300,000 ms, so a call at t = 1,000,000 ms sets the alarm for
        // 1,300,000 ms.
        long nextTriggerAt = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);
        Log.d(TAG, "scheduleWidgetUpdateAlarm: next trigger at " + nextTriggerAt);

        // On Android 12 and later without exact-alarm permission, setExactAndAllowWhileIdle would
        // throw a SecurityException, so an inexact alarm that may still fire during idle is used.
        // From KitKat on, plain set became inexact, which is why setExact is chosen there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !mgr.canScheduleExactAlarms())
            mgr.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerAt, pi); // exact alarms not granted
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTriggerAt, pi);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mgr.setExact(AlarmManager.RTC_WAKEUP, nextTriggerAt, pi);
        else
            mgr.set(AlarmManager.RTC_WAKEUP, nextTriggerAt, pi);
    }

    /**
     * Refreshes every placed instance of this widget. notifyAppWidgetViewDataChanged makes each
     * list adapter reload its rows, and the partial update applies a RemoteViews with no actions
     * to every widget.
     */
    public static void updateWidget(Context context) {
        Log.d(TAG, "updateWidget() called");

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_program);

        ComponentName thisWidget = new ComponentName(context, ProgramWidgetProvider.class);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(thisWidget), R.id.list_view);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
    }

    public static boolean isEPGResponseCacheAvailable(Context context) {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing expiry reads as 0, so an absent cache always counts as unavailable.
        long expTS = sf.getLong("PREF_EPG_WIDGET_RES_CACHE_EXP_TS", 0);

        String data = sf.getString("PREF_EPG_WIDGET_RES_CACHE", "");

        long currTS = System.currentTimeMillis();

        // Both conditions must hold. With expiry 4,600,000 and now 4,599,999 the cache is usable
        // if the JSON is non-empty; at now 4,600,000 it is not.
        return currTS < expTS && !TextUtils.isEmpty(data);
    }

    public static List<EPGWidgetItem> getCachedEPGWidgetItemList(Context context) {
        List<EPGWidgetItem> epgWidgetItemList;
        // The cache is checked before decoding, so an expired entry is ignored even though its
        // JSON is still stored.
        if (isEPGResponseCacheAvailable(context)) {
            Log.d(TAG, "getCachedEPGWidgetItemList: cache available");
            SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);
            String data = sf.getString("PREF_EPG_WIDGET_RES_CACHE", "");

            Log.d(TAG, "cacehed data: " + data);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // otherwise drop, so Gson builds EPGWidgetItem objects rather than maps.
            Type listType = new TypeToken<ArrayList<EPGWidgetItem>>() {
            }.getType();
            epgWidgetItemList = gson.fromJson(data, listType);

        } else {
            Log.d(TAG, "getCachedEPGWidgetItemList: empty list");
            // When the cache is unavailable the caller gets a new empty list, not null.
            epgWidgetItemList = new ArrayList<>();
        }
        return epgWidgetItemList;
    }

    public static void cacheEPGWidgetItemList(Context context, List<EPGWidgetItem> epgWidgetItemList) {
        // every field: the programme's slug and avatar, which the rows read back, carry no @Expose
        Gson gson = new Gson();
        String data = gson.toJson(epgWidgetItemList);

        // 60 × 60 × 1000 = 3,600,000 ms.
        long EXPIRE_INTERVAL = 60 * 60 * 1000; // 60min

        // The expiry is the current wall-clock time plus one hour; storing at 1,000,000 ms gives
        // 4,600,000, the cut-off isEPGResponseCacheAvailable compares against.
        long expTS = new GregorianCalendar().getTime().getTime() + EXPIRE_INTERVAL;
        Log.d(TAG, "cacheEPGWidgetItemList: cache expired at " + expTS);

        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);

        // Both keys go in one edit. commit writes synchronously, so a read made right after this
        // call already sees the new list and expiry.
        sf.edit()
                .putLong("PREF_EPG_WIDGET_RES_CACHE_EXP_TS", expTS)
                .putString("PREF_EPG_WIDGET_RES_CACHE", data)
                .commit();
    }

    public static void clearEPGWidgetItemListCache(Context context) {
        Log.d(TAG, "clearEPGWidgetItemListCache() called");
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(context);

        // Removes both keys together; without the expiry key the cache reads as unavailable even
        // if the data key were somehow left behind.
        sf.edit()
                .remove("PREF_EPG_WIDGET_RES_CACHE_EXP_TS")
                .remove("PREF_EPG_WIDGET_RES_CACHE")
                .commit();
    }
}
