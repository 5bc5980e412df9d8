/*
 * Sends analytics to two Google Analytics trackers (app and video) and to Firebase Analytics
 * through one shared instance. App events go to the app tracker and Firebase, and most also record
 * a page view named after the category. Stream events go to the video tracker and Firebase, tagged
 * with a device label. setTrackerUserId applies one user id to all three back ends.
 */
package com.qualevel.solrebex.util;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SolreBexTracker {

	private Context context;
	private static SolreBexTracker INSTANCE;

	Tracker mAppTracker, mVideoTracker;
	FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Not synchronized. The context from the first call is kept for every later call, whatever
	 * context later callers pass.
	 */
	public static SolreBexTracker getInstance(Context context) {
		if (INSTANCE == null) { INSTANCE = new SolreBexTracker(context); }
		return INSTANCE;
	}

	private SolreBexTracker(Context context) {
		this.context = context;
		mAppTracker = GoogleAnalytics.getInstance(context).newTracker("YOUR_APP_TRACKING_ID");
		mVideoTracker = GoogleAnalytics.getInstance(context).newTracker("YOUR_VIDEO_TRACKING_ID");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	public void sendAppPageTracker(String key) {
		mAppTracker.setScreenName(key);
		mAppTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * category must have at least two characters, or substring below throws
	 * StringIndexOutOfBoundsException. Firebase receives the category as the event name, with
	 * action and label as parameters.
	 */
	public void sendAppEventTracker(String category, String action, String label) {
		mAppTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());

		Bundle eventPayload = new Bundle();
		eventPayload.putString("action", action);
		eventPayload.putString("label", label);
		mFirebaseAnalytics.logEvent(category, eventPayload);

		// categories starting with "on" get no page view
		if (!category.substring(0, 2).equals("on")) {
			// For example, "onPlay" records only the event, while "Home" also sends a screen view
			// named "Home".
			sendAppPageTracker(category);
		}
	}

	public void sendStreamEventTracker(String category, String action, String label) {
		String DeviceTag;
		// The label is "nowTV" when Build.MODEL starts with "BCM", and "Android" otherwise. It
		// goes into custom dimension 1 and into the Firebase "platform" user property.
		if (Constants.isForNowOne()) {
			DeviceTag = "nowTV";
		} else {
			DeviceTag = "Android";
		}
		mVideoTracker.send(
				new HitBuilders.EventBuilder()
						.setCategory(category).setAction(action)
						.setLabel(label).setCustomDimension(1, DeviceTag)
						.build()
		);

		Bundle eventPayload = new Bundle();
		eventPayload.putString("action", action);
		eventPayload.putString("label", label);

		// The user property is set before the event so that the event carries it.
		mFirebaseAnalytics.setUserProperty("platform", DeviceTag);
		mFirebaseAnalytics.logEvent(category, eventPayload);
	}

	public void setTrackerUserId(String user_id) {
		// A null id is sent as an empty string to all three back ends, replacing any previous id.
		if (user_id == null) {
			mAppTracker.set("&uid", "");
			mVideoTracker.set("&uid", "");
			mFirebaseAnalytics.setUserId("");
		} else {
			mAppTracker.set("&uid", user_id);
			mVideoTracker.set("&uid", user_id);
			mFirebaseAnalytics.setUserId(user_id);
		}
	}



}
