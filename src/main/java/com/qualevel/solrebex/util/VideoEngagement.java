package com.qualevel.solrebex.util;

import android.os.Handler;
import android.os.Looper;

import com.qualevel.solrebex.model.custom.AWSEventsMetrics;
import com.qualevel.solrebex.view.player.PlayerView;

import java.lang.ref.WeakReference;

/**
 * Engagement tracking of one video: while started it counts the seconds the player spends playing
 * and, every INTERVAL_SEC seconds, reports them with the position, duration and state.
 */
public class VideoEngagement {
    private static final int INTERVAL_SEC = 30;

    // Held weakly, like the player strategies do, so the tracker does not keep the view alive
    private final WeakReference<PlayerView> playerViewRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };
    private boolean started = false;
    private int secondsViewed = 0;
    private int secondsInInterval = 0;

    public VideoEngagement(PlayerView playerView) {
        playerViewRef = new WeakReference<>(playerView);
    }

    /**
     * Starting twice keeps one ticker.
     */
    public void start() {
        if (started) return;
        started = true;
        handler.postDelayed(tick, 1000);
    }

    /**
     * Pauses the count; the seconds of the current interval are kept for the next start.
     */
    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void destroy() {
        stop();
        playerViewRef.clear();
    }

    private void onTick() {
        PlayerView playerView = playerViewRef.get();
        if (!started || playerView == null) {
            stop();
            return;
        }
        if (playerView.getVideoState() == AWSEventsMetrics.VideoState.Play) {
            secondsViewed++;
        }
        secondsInInterval++;
        if (secondsInInterval >= INTERVAL_SEC) {
            AWSEventsMetrics metrics = new AWSEventsMetrics(playerView.getPlayerDuration(), secondsViewed,
                    playerView.getPlayerCurrentOffset(), INTERVAL_SEC, playerView.getVideoState());
            AWSAnalyticsHelper.getInstance().awsTrackEvent(AWSAnalyticsHelper.AWSEventType.VideoEngagement,
                    playerView.getAWSEventsAttr(), metrics);
            secondsViewed = 0;
            secondsInInterval = 0;
        }
        handler.postDelayed(tick, 1000);
    }
}
