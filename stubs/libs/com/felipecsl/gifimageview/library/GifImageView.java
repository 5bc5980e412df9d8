// Stand-in for GifImageView (com.felipecsl.gifimageview.library, which no registry here serves): a small working one.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a GIF given as bytes, decoded with the platform decoder (Movie). startAnimation() renders
 * the current frame into the shown bitmap on a main-looper tick and invalidates; stopAnimation()
 * keeps the frame it reached. Bytes Movie cannot read show as a still image (BitmapFactory).
 */
@SuppressWarnings("deprecation")
public class GifImageView extends ImageView {
    private static final long TICK_MS = 20;

    /**
     * The frame tick runs on the main looper here, whereas the library's GifImageView decodes with
     * its own GifDecoder and animates on a background thread it starts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            drawFrame(SystemClock.uptimeMillis() - startedAt);
            invalidate();
            handler.postDelayed(this, TICK_MS);
        }
    };
    private Movie movie;
    private Bitmap frame;
    private boolean animating;
    private long startedAt;
    private long position;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBytes(byte[] bytes) {
        movie = bytes == null ? null : Movie.decodeByteArray(bytes, 0, bytes.length);
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
            position = 0;
            startedAt = SystemClock.uptimeMillis();
            drawFrame(0);
            setImageBitmap(frame);
        } else {
            movie = null;
            frame = null;
            setImageBitmap(bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        schedule();
    }

    public void startAnimation() {
        if (animating) return;
        animating = true;
        startedAt = SystemClock.uptimeMillis() - position;
        schedule();
    }

    public void stopAnimation() {
        if (!animating) return;
        animating = false;
        position = SystemClock.uptimeMillis() - startedAt;
        handler.removeCallbacks(tick);
    }

    public boolean isAnimating() {
        return animating;
    }

    private void schedule() {
        handler.removeCallbacks(tick);
        if (animating && movie != null && movie.duration() > 0 && isAttachedToWindow()) {
            handler.post(tick);
        }
    }

    private void drawFrame(long time) {
        if (movie == null) return;
        int duration = movie.duration();
        movie.setTime(duration > 0 ? (int) (time % duration) : 0);
        frame.eraseColor(0);
        movie.draw(new Canvas(frame), 0, 0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
