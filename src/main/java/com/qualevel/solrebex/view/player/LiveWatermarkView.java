/*
 * Shows a watermark over live playback on a repeating cycle: within a slate's start–end window it
 * appears for 15 seconds at the start of every 10-minute period. The image comes from a URL stored
 * in preferences; the slate only supplies the timing. Two main-looper handlers drive the cycle:
 * the display runnable shows the image and queues the next display, and the dismiss runnable hides
 * it. updateWatermark restarts scheduling from the current time, and onDestroy must be the last
 * call because it nulls the handlers that the other methods use.
 */
package com.qualevel.solrebex.view.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.qualevel.solrebex.R;
import com.qualevel.solrebex.model.solrebex.live.Slates;
import com.qualevel.solrebex.util.Util;

public class LiveWatermarkView extends AppCompatImageView {
    /**
     * Length of each appearance in milliseconds.
     */
    private static long watermarkDisplayDuration = 15000;
    /**
     * Cycle period: appearances begin at start, start + 10 min, start + 20 min, and so on.
     */
    private static long watermarkHideInterval = 10 * 60 * 1000;

    private Handler mDismissHandler;
    private Runnable mDismissRunnable;

    private Handler mDisplayHandler;
    private Runnable mDisplayRunnable;

    /**
     * Source of the start and end dates; null means nothing is scheduled and the view stays
     * hidden.
     */
    Slates watermark = null;
    private String watermarkUrl = "";

    public LiveWatermarkView(Context context) {
        super(context);
        init();
    }

    public LiveWatermarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveWatermarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all constructors. The runnables are bound to the main looper, so visibility
     * changes run on the UI thread. The view starts hidden, and the image is loaded once from the
     * preference URL, which defaults to empty.
     */
    private void init() {
        mDisplayHandler = new Handler(Looper.getMainLooper());
        mDisplayRunnable =  new Runnable() {
            @Override
            public void run() {
                displayWatermark();
            }
        };

        mDismissHandler = new Handler(Looper.getMainLooper());
        mDismissRunnable = new Runnable() {
            @Override
            public void run() {
                dismissWatermark();
            }
        };

        setVisibility(View.GONE);

        setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        watermarkUrl = Util.getPreference(getContext(), getContext().getString(R.string.key__livewatermark), "");

        Glide.with(getContext()).load(watermarkUrl).into(this);
    }

    public void updateWatermark(Slates slate) {
        watermark = slate;
        reloadWatermark();
    }

    /**
     * Runs at each cycle boundary. Pending callbacks are cleared first so that at most one display
     * and one dismiss stay queued. It then queues the next boundary if one remains, shows the
     * image, and queues the hide.
     */
    private void displayWatermark() {
        mDisplayHandler.removeCallbacks(mDisplayRunnable);
        mDismissHandler.removeCallbacks(mDismissRunnable);

        Log.d("LiveWatermark", "displayWatermark");

        long nextDelay = getNextWatermarkDelay();

        Log.d("LiveWatermark", "displayWatermark next delay " + nextDelay);


        if (nextDelay >= 0) {
            mDisplayHandler.postDelayed(mDisplayRunnable, nextDelay);
        }

        setVisibility(View.VISIBLE);
        mDismissHandler.postDelayed(mDismissRunnable, watermarkDisplayDuration);
    }

    private void dismissWatermark() {
        Log.d("LiveWatermark", "dismissWatermark");
        setVisibility(View.GONE);
    }

    /**
     * Everything is cancelled before initialCheckWatermark runs, so a dismiss that it queues for
     * an appearance already under way is not removed. The next boundary is then queued.
     */
    private void reloadWatermark() {
        Log.d("LiveWatermark", "reloadWatermark");
        mDismissHandler.removeCallbacks(mDismissRunnable);
        mDisplayHandler.removeCallbacks(mDisplayRunnable);
        setVisibility(View.GONE);
        initialCheckWatermark();
        if (watermark == null) {
            setVisibility(View.GONE);
        } else {
            // Show/hide watermark by interval
            long nextDelay = getNextWatermarkDelay();

            Log.d("LiveWatermark", "reloadWatermark next delay " + nextDelay / 1000);


            if (nextDelay >= 0) {
                mDisplayHandler.removeCallbacks(mDisplayRunnable);
                mDisplayHandler.postDelayed(mDisplayRunnable, nextDelay);
            }
        }
    }

    private void initialCheckWatermark() {
        if (watermark != null) {
            long start = Slates.getTimestamp(watermark.getStartDate());
            long end = Slates.getTimestamp(watermark.getEndDate());
            long now = System.currentTimeMillis();

            Log.d("LiveWatermark", "initialCheckWatermark now: " + now + " start: " + start + " end:" + end);

            if (now >= start && now < end) {
                // Example: start at 0 and now at 600 005 ms gives check = 5. That is below 15 000,
                // so the image shows at once and hides after 14 995 ms.
                long check = (now - start) % watermarkHideInterval;
                Log.d("LiveWatermark", "initialCheckWatermark check: " + check);
                if (check < watermarkDisplayDuration) {
                    setVisibility(View.VISIBLE);
                    long delay = watermarkDisplayDuration - check;

                    Log.d("LiveWatermark", "initialCheckWatermark delay: " + delay);
                    mDismissHandler.postDelayed(mDismissRunnable, delay);
                }
            }
        }
    }

    /**
     * Returns the milliseconds until the next appearance, or -1 if none remains or there is no
     * slate. Before start, the wait is start − now. Inside the window, now − start = 605 000 gives
     * 600 000 − 5 000 = 595 000 ms.
     */
    private long getNextWatermarkDelay() {
        if (watermark != null) {
            long start = Slates.getTimestamp(watermark.getStartDate());
            long end = Slates.getTimestamp(watermark.getEndDate());
            long now = System.currentTimeMillis();

            Log.d("LiveWatermark", "getNextWatermarkDelay now: " + now + " start: " + start + " end:" + end);

            if (now >= end) {
                return -1;
            } else if (start > now) {
                return start - now;
            } else if (now >= start && now < end) {
                long delay = watermarkHideInterval - (now - start) % watermarkHideInterval;
                long nextTime = now + delay;
                // An appearance that would begin at or after end is never scheduled.
                if (nextTime >= end) return -1;
                if (delay == 0) return watermarkHideInterval;

                return delay;
            }
        }
        return -1;
    }

    /**
     * Cancels both pending callbacks before releasing the handlers and runnables, so no queued run
     * fires after teardown.
     */
    public void onDestroy() {
        mDismissHandler.removeCallbacks(mDismissRunnable);
        mDisplayHandler.removeCallbacks(mDisplayRunnable);
        mDismissHandler = null;
        mDismissRunnable = null;
        mDisplayHandler = null;
        mDisplayRunnable = null;
    }

}
