/*
 * Supplies the rows of an app widget's collection view, listing at most three programme schedule
 * items. On each refresh, onDataSetChanged takes items from the cache kept by
 * ProgramWidgetProvider or, on a miss, from the remote API. It drops items that cannot be shown
 * and stores the first three, which getCount and getViewAt then read. Each row gets a thumbnail
 * loaded synchronously through Glide, title and tagline text, and a live, upcoming or on-demand
 * state. The state area gets its own fill-in intent, separate from the one on the rest of the row.
 * onCreate must run before getViewAt, because it builds the time formatter used for upcoming
 * items.
 */
package com.qualevel.solrebex.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.controller.network.viu.SolreBexAPIInterface;
import com.qualevel.solrebex.model.solrebex.epgwidget.EPGWidgetItem;
import com.qualevel.solrebex.model.solrebex.network.EPGWidgetResp;
import com.qualevel.solrebex.model.solrebex.user.User;
import com.qualevel.solrebex.util.ApiUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class ProgramWidgetRemoteViewFactory implements RemoteViewsService.RemoteViewsFactory {
  private static final String TAG = "ProgramWidgetRemoteView";

  private static final int MAX_EPG_LIST_SIZE = 3;

  private int mWidgetId;
  private Context mContext;
  private List<EPGWidgetItem> mEPGWidgetItems;
  private SimpleDateFormat mTimeFormat;

  public ProgramWidgetRemoteViewFactory(Context context, Intent intent) {
    Log.d(TAG, "ProgramWidgetRemoteViewFactory() called with: context = [" + context + "], intent = [" + intent + "]");
    mContext = context;
    // Falls back to INVALID_APPWIDGET_ID when the binding intent carries no widget id.
    mWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
  }

  @Override
  public void onCreate() {
    Log.d(TAG, "onCreate() called @ thread = " + Thread.currentThread().getName());
    // The pattern comes from a string resource, while Locale.ENGLISH fixes the month and day names
    // whatever the device locale is.
    mTimeFormat = new SimpleDateFormat(mContext.getResources().getString(R.string.prog_detail__next_episode_time), Locale.ENGLISH);
  }

  @Override
  public void onDataSetChanged() {
    Log.d(TAG, "onDataSetChanged: @ thread = " + Thread.currentThread().getName());
    // The host calls this off the main thread and waits for it, so the blocking network call
    // inside is allowed here.
    List<EPGWidgetItem> list = retrieveDataFromRemoteServerOrLocalCache(mContext);
    list = filterEPGItems(list);
    // The list is replaced in one assignment; before the first refresh it is null, which getCount
    // reports as zero rows.
    mEPGWidgetItems = limitEPGItems(list);
  }

  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy() called @ thread = " + Thread.currentThread().getName());
  }

  @Override
  public int getCount() {
    Log.d(TAG, "getCount() called @ thread = " + Thread.currentThread().getName());
    return (mEPGWidgetItems == null) ? 0 : mEPGWidgetItems.size();
  }

  @Override
  public RemoteViews getViewAt(int position) {
    Log.d(TAG, "getViewAt() called with: position = [" + position + "] @ thread = " + Thread.currentThread().getName());

    // Relies on position being below getCount; item.programme and item.videoMeta are non-null
    // because filterEPGItems dropped any item missing them.
    EPGWidgetItem item = mEPGWidgetItems.get(position);
    User user = new User(mContext);

    Intent wholeItemFillInIntent = new Intent();
    wholeItemFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_TYPE", ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_TYPE_WHOLE);
    wholeItemFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_POSITION", position);
    wholeItemFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_PROG_SLUG", item.programme.getSlug());
    wholeItemFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_EPISODE_SLUG", item.slug);

    Intent actionFillInIntent = new Intent();
    actionFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_TYPE", ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_TYPE_ACTION);
    actionFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_POSITION", position);
    actionFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_PROG_SLUG", item.programme.getSlug());
    actionFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_EPISODE_SLUG", item.slug);

    RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.item_appwidget_program);

    // load bitmap
    Bitmap thumbnailBitmap = null;
    try {
      String url = item.programme.getAvatar();
      // Prefers the video's own thumbnail URL and falls back to the programme avatar when the
      // thumbnail or its URL is null.
      if (item.videoMeta.photoThumbnail != null && item.videoMeta.photoThumbnail.url != null) {
        url = item.videoMeta.photoThumbnail.url;
      }
      // get() blocks until Glide has decoded a bitmap center-cropped to the thumbnail dimensions;
      // on interruption or a failed load the bitmap stays null and the placeholder drawable is
      // shown instead.
      thumbnailBitmap = Glide.with(mContext.getApplicationContext())
        .asBitmap()
        .load(url)
        .centerCrop()
        .submit(mContext.getResources().getDimensionPixelSize(R.dimen.program_widget_thumbnail_width),
          mContext.getResources().getDimensionPixelSize(R.dimen.program_widget_thumbnail_height))
        .get();
    } catch (InterruptedException | ExecutionException e) {
      Log.e(TAG, "getViewAt: ", e);
    }
    if (thumbnailBitmap != null) {
      rv.setImageViewBitmap(R.id.thumbnail, thumbnailBitmap);
    } else {
      rv.setImageViewResource(R.id.thumbnail, R.drawable.placeholder_article_list);
    }

    // prog title and episode number
    String titleText = item.program_title;
    // Only a positive episode number adds the suffix, e.g. episodeNo 12 gives the title followed
    // by " | " and the resource text formatted with "12"; 0 leaves the bare title.
    if (item.episodeNo > 0) {
      titleText += " | " + mContext.getResources().getString(R.string.program_hot__episodeno, Integer.toString(item.episodeNo));
    }
    rv.setTextViewText(R.id.program_name_and_episode, titleText);

    // tag line
    String tagLineText = item.videoMeta.tagline;
    // Both a null and an empty tagline fall back to the episode title.
    if (tagLineText == null || tagLineText.equals("")) {
      tagLineText = item.episode_title;
    }
    rv.setTextViewText(R.id.tag_line, tagLineText);

    // state text
    String stateText = "";
    long currentTimeInMillis = System.currentTimeMillis();
    // Start is inclusive and end exclusive: with start=1000 and end=2000, now=1000 is live,
    // now=999 is upcoming, and now=2000 falls to the on-demand branch.
    if (item.start <= currentTimeInMillis && item.end > currentTimeInMillis) {
      // live
      stateText = mContext.getResources().getString(R.string.program_widget__state_live);
      rv.setImageViewResource(R.id.state_icon, R.drawable.ic_epgwidget_live);

      wholeItemFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_IS_LIVE", true);
      actionFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_ACTION", ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_ACTION_LIVE);
    } else if (item.start > currentTimeInMillis) {
      // upcoming
      stateText = mTimeFormat.format(new Date(item.start));


      // The icon shows whether the current user already holds a booking for this episode slug, so
      // it reflects booking changes only after the row is rebuilt.
      if (user.bookingIsExist(item.slug)) {
        Log.d(TAG, "getViewAt: booking " + item.slug + " exist - " + item.videoMeta.tagline);
        rv.setImageViewResource(R.id.state_icon, R.drawable.ic_epgwidget_booking_on);
      } else {
        Log.d(TAG, "getViewAt: booking " + item.slug + " not exist - " + item.videoMeta.tagline);
        rv.setImageViewResource(R.id.state_icon, R.drawable.ic_epgwidget_booking);
      }

      wholeItemFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_IS_LIVE", false);
      actionFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_ACTION", ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_ACTION_BOOKING);
    } else {
      // VOD
      stateText = mContext.getResources().getString(R.string.program_widget__state_vod);
      // Reached for any item whose end has passed; filterEPGItems only lets such items through
      // when they have a video.
      rv.setImageViewResource(R.id.state_icon, R.drawable.ic_epgwidget_play);

      wholeItemFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_IS_LIVE", false);
      actionFillInIntent.putExtra("com.qualevel.solrebex.COLLECTION_VIEW_EXTRA_ACTION", ProgramWidgetProvider.COLLECTION_VIEW_EXTRA_ACTION_VOD);
    }
    rv.setTextViewText(R.id.state_text, stateText);


    // The state container gets the action fill-in. Type 2 marks it as the action button, while
    // type 1 on the other row views marks a whole-row tap.
    rv.setOnClickFillInIntent(R.id.state_container, actionFillInIntent);
    // The whole-item fill-in is set on the thumbnail, title and tagline views one by one, so a tap
    // on any of them carries the whole-row extras. These extras merge into the pending-intent
    // template registered for the collection.
    rv.setOnClickFillInIntent(R.id.thumbnail, wholeItemFillInIntent);
    rv.setOnClickFillInIntent(R.id.program_name_and_episode, wholeItemFillInIntent);
    rv.setOnClickFillInIntent(R.id.tag_line, wholeItemFillInIntent);

    return rv;
  }

  @Override
  public RemoteViews getLoadingView() {
    // Returning null makes the host show its default loading view.
    return null;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public long getItemId(int position) {
    // Row ids are simply positions.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  private List<EPGWidgetItem> retrieveDataFromRemoteServerOrLocalCache(Context context) {
    List<EPGWidgetItem> list;
    // On a miss the fetched list is shuffled once and then cached, so later cache hits reuse the
    // same order until the cache lapses.
    if (ProgramWidgetProvider.isEPGResponseCacheAvailable(context)) {
      Log.d(TAG, "retrieveDataFromRemoteServerOrLocalCache: cache hit");
      list = ProgramWidgetProvider.getCachedEPGWidgetItemList(context);
    } else {
      Log.d(TAG, "retrieveDataFromRemoteServerOrLocalCache: cache miss");
      SolreBexAPIInterface api = ApiUtil.createSolreBexApi(context.getApplicationContext());
      try {
        EPGWidgetResp epgWidgetResp = api.retreiveEPGWidget();
        list = epgWidgetResp.epgs;
        Collections.shuffle(list);
        ProgramWidgetProvider.cacheEPGWidgetItemList(context, list);
      } catch (Exception e) {
        Log.e(TAG, "retrieveDataFromRemoteServerOrLocalCache: ", e);
        list = new ArrayList<>();
      }
    }
    return list;
  }

  private List<EPGWidgetItem> filterEPGItems(List<EPGWidgetItem> _EPGWidgetItemList) {
    List<EPGWidgetItem> _filteredList = new ArrayList<>();

    long timeNow = System.currentTimeMillis();
    for (EPGWidgetItem item : _EPGWidgetItemList) {
      // Keeps items that have not ended yet (end >= now) or that have a video, and that also have
      // the programme and videoMeta objects getViewAt dereferences. For example, an ended item
      // without a video is dropped.
      if ((item.end >= timeNow || item.video != null) && item.programme != null && item.videoMeta != null) {
        _filteredList.add(item);
      }
    }

    return _filteredList;
  }

  private List<EPGWidgetItem> limitEPGItems(List<EPGWidgetItem> _epgs) {
    // The list is copied first, so the caller's list is never changed; for 5 items, subList keeps
    // indexes 0 to 2.
    List<EPGWidgetItem> epgs = new ArrayList<>(_epgs);
    if (epgs.size() > MAX_EPG_LIST_SIZE) {
      epgs = epgs.subList(0, MAX_EPG_LIST_SIZE);
    }
    return epgs;
  }
}
