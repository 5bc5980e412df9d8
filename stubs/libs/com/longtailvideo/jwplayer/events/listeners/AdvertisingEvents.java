// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.AdCompleteEvent;
import com.longtailvideo.jwplayer.events.AdErrorEvent;
import com.longtailvideo.jwplayer.events.AdImpressionEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdTimeEvent;

/** Two styles with no-op defaults, as in VideoPlayerEvents. The String first argument is the ad tag. */
public interface AdvertisingEvents {

    interface OnAdPlayListener {
        default void onAdPlay(AdPlayEvent event) {}
        default void onAdPlay(String tag, PlayerState oldState) {}
    }

    interface OnAdImpressionListener {
        default void onAdImpression(AdImpressionEvent event) {}
        default void onAdImpression(String tag, String client, String position) {}
    }

    interface OnAdErrorListener {
        default void onAdError(AdErrorEvent event) {}
        default void onAdError(String tag, String message) {}
    }

    interface OnAdCompleteListener {
        default void onAdComplete(AdCompleteEvent event) {}
        default void onAdComplete(String tag) {}
    }

    interface OnAdTimeListener {
        default void onAdTime(AdTimeEvent event) {}
        default void onAdTime(String tag, long positionMs, long durationMs, int sequence) {}
    }

    interface OnAdClickListener {
        void onAdClick(String tag);
    }

    interface OnAdPauseListener {
        void onAdPause(String tag, PlayerState oldState);
    }

    interface OnAdSkippedListener {
        void onAdSkipped(String tag);
    }

    interface OnAdRequestListener {
        void onAdRequest(String tag, String position);
    }
}
