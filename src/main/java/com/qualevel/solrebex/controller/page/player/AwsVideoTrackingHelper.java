package com.qualevel.solrebex.controller.page.player;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.qualevel.solrebex.model.tracker.VideoTracker;
import com.qualevel.solrebex.util.Constants;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The video analytics session of one player activity: started on creation, paused and resumed
 * with the activity, ended by destory(). Each event is the VideoTracker's fields as attributes
 * (texts) and metrics (numbers), stamped with the session id and the session's playing time.
 * No analytics service is built into the app, so the events are only logged.
 */
public class AwsVideoTrackingHelper {
    private static final String TAG = "AwsVideoTrackingHelper";

    private String sessionId;
    private long sessionStartedAt;
    private long sessionResumedAt;
    private long sessionActiveMillis;
    private boolean isPaused = false;

    public AwsVideoTrackingHelper(Context context) {
        this.sessionId = UUID.randomUUID().toString();
        this.sessionStartedAt = System.currentTimeMillis();
        this.sessionResumedAt = SystemClock.elapsedRealtime();
    }

    public void resumeAwsSession() {
        if (sessionId == null || !isPaused) {
            return;
        }
        isPaused = false;
        sessionResumedAt = SystemClock.elapsedRealtime();
    }

    public void pasueAwsSession() {
        if (sessionId == null || isPaused) {
            return;
        }
        isPaused = true;
        sessionActiveMillis += SystemClock.elapsedRealtime() - sessionResumedAt;
    }

    public void sendAwsTrackingEvent(String eventType, VideoTracker videoTracker) {
        if (sessionId == null || videoTracker == null) {
            return;
        }
        Map<String, String> attributes = new HashMap<>();
        attributes.put("session_id", sessionId);
        attributes.put("user", videoTracker.user);
        attributes.put("source", videoTracker.source);
        attributes.put("destination", videoTracker.destination);
        attributes.put("genre_id", videoTracker.genre_id);
        attributes.put("serie_id", videoTracker.serie_id);
        attributes.put("video_id", videoTracker.video_id);
        attributes.put("episode_title", videoTracker.episode_title);
        attributes.put("onair_datetime", videoTracker.onair_datetime);
        attributes.put("video_type", videoTracker.video_type);
        attributes.put("from_position", videoTracker.from_position);
        attributes.put("seeked_position", videoTracker.seeked_position);

        Map<String, Double> metrics = new HashMap<>();
        metrics.put("video_duration", videoTracker.video_duration);
        metrics.put("video_seconds_viewed", videoTracker.video_seconds_viewed);
        metrics.put("offset", videoTracker.offset);
        metrics.put("interval", videoTracker.interval);
        metrics.put("status", videoTracker.status);
        metrics.put("session_duration", (double) getSessionDurationMillis() / 1000);

        if (Constants.isDebuging) {
            Log.d(TAG, eventType + " attributes=" + attributes + " metrics=" + metrics);
        }
    }

    /**
     * Time the session has been running, less the time it was paused.
     */
    private long getSessionDurationMillis() {
        return sessionActiveMillis + (isPaused ? 0 : SystemClock.elapsedRealtime() - sessionResumedAt);
    }

    public void destory() {
        if (sessionId == null) {
            return;
        }
        pasueAwsSession();
        if (Constants.isDebuging) {
            Log.d(TAG, "session " + sessionId + " started at " + sessionStartedAt + " ended after " + sessionActiveMillis + " ms");
        }
        sessionId = null;
    }
}
