package com.qualevel.solrebex.util;

import android.content.Context;

import com.qualevel.solrebex.model.custom.AWSEventsAttribute;
import com.qualevel.solrebex.model.custom.AWSEventsMetrics;

/**
 * The playback analytics of the phone and tablet screens (AWS Mobile Analytics by its names). No
 * analytics service is bound here, so it records nothing: the session calls and the events go to
 * the debug log only.
 */
public class AWSAnalyticsHelper {
    private static final String TAG = "AWSAnalyticsHelper";

    public enum AWSEventType {
        PlayerLoad,
        VideoImpression,
        VideoPlay,
        VideoPause,
        VideoBuffer,
        VideoSeek,
        VideoComplete,
        VideoEngagement
    }

    private static AWSAnalyticsHelper instance;

    public static synchronized AWSAnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AWSAnalyticsHelper();
        }
        return instance;
    }

    private AWSAnalyticsHelper() {
    }

    /**
     * Called by the screens that play video, once per screen.
     */
    public void createAnalytics(Context context) {
        Util.Log(TAG, "createAnalytics " + context.getClass().getSimpleName());
    }

    public void analyticsOnPause() {
        Util.Log(TAG, "session pause");
    }

    public void analyticsOnResume() {
        Util.Log(TAG, "session resume");
    }

    /**
     * metrics may be null: only the engagement events carry them.
     */
    public void awsTrackEvent(AWSEventType eventType, AWSEventsAttribute attribute, AWSEventsMetrics metrics) {
        Util.Log(TAG, eventType + " " + (attribute == null ? "" : attribute.destination)
                + (metrics == null ? "" : " offset " + metrics.offset + "/" + metrics.video_duration + " viewed " + metrics.video_seconds_viewed + " " + metrics.status));
    }
}
