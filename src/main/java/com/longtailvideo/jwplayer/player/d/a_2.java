/*
 * Builds the video render views inside a JWPlayerView and hands their Surface to the player bridge
 * e. a(boolean) posts to handler c the creation of an AspectRatioFrameLayout that holds render
 * view g (d.a.c when the settings ask for a texture view, else d.a.b) and a black cover view. The
 * new layout is inserted just after the last AspectRatioFrameLayout already in the player view.
 * Latch f, created by a(boolean) and released by a(), holds back the surface callback m. Later
 * calls fit the layout to the video size and stretching mode, toggle the cover and reveal a lazily
 * hidden layout.
 */
package com.longtailvideo.jwplayer.player.d;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.VideoSize;
import com.jwplayer.pub.view.JWPlayerView;
import com.longtailvideo.jwplayer.f.l;
import com.longtailvideo.jwplayer.player.c_2;
import com.longtailvideo.jwplayer.player.d.a.a;
import com.longtailvideo.jwplayer.player.h;

import java.util.concurrent.CountDownLatch;

public class a_2 implements c_2.b {

  protected final Handler c;
  protected final Context a;
  protected final JWPlayerView b;
  protected final l d;

  protected AspectRatioFrameLayout h;
  private View l;
  protected a g;
  /**
   * Set by the subclass while the surface is detached; a(boolean) builds nothing while it is true.
   */
  protected boolean i;
  /**
   * Value the subclass saves from e.b(0); -1 means nothing is saved.
   */
  protected int j = -1;
  protected h e;

  CountDownLatch f;
  /**
   * True once e() has shown the layout, so a lazy build no longer hides it.
   */
  boolean k = false;
  /**
   * Registered on each render view through g.a(m).
   */
  private final c m = new c() {

    @Override
    public void a() {
      // Blocks the calling thread until a() counts the latch down, then passes the render surface
      // to the bridge; with no latch yet, no surface is passed here.
      try {
        if (a_2.this.f != null) {
          a_2.this.f.await();
          if (null != a_2.this.e) {
            a_2.this.e.a(a_2.this.g.a());
          }
        }

      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    @Override
    public void b() {
      if (a_2.this.e != null) {
        a_2.this.e.a((Surface) null);
      }
    }
  };

  public a_2(Context context, JWPlayerView playerView, Handler handler, l settings) {
    this.a = context;
    this.b = playerView;
    this.c = handler;
    this.d = settings;
  }

  @Override
  public final void a(boolean lazy) {
    // A fresh latch on every call, so the surface callback waits for the next a() even when the
    // views already exist.
    f = new CountDownLatch(1);

    if (g == null && !i) {
      final boolean useTextureView = d.a_3.useTextureView();

      // View work runs later on the handler's thread, so g and h stay null until this posted task
      // runs.
      c.post(() -> {
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layout.gravity = Gravity.CENTER;

        h = new AspectRatioFrameLayout(a);
        h.setLayoutParams(layout);
        g = useTextureView
            ? new com.longtailvideo.jwplayer.player.d.a.c(a)
            : new com.longtailvideo.jwplayer.player.d.a.b(a);
        g.b().setLayoutParams(layout);
        g.a(m);
        l = new View(a);
        l.setBackgroundColor(Color.BLACK);
        l.setLayoutParams(layout);
        h.addView(g.b());
        h.addView(l);

        int viewIndex = -1;
        // Keeps the index of the last AspectRatioFrameLayout child; with children [X, layout, Y]
        // that is 1, so the new layout goes at 2, and with none it goes at 0.
        for (int i = 0; i < b.getChildCount(); i++) {
          if (b.getChildAt(i) instanceof AspectRatioFrameLayout) {
            viewIndex = i;
          }
        }
        // A lazy build stays hidden until e() is called.
        if (lazy && !k) {
          h.setVisibility(View.GONE);
        }

        b.addView(h, viewIndex + 1);
      });
    }
  }

  @Override
  public final void a() {
    f.countDown();
  }

  @Override
  public final void b() {
    if (null != g) {
      Surface surface = g.a();
      // Only a valid surface is handed to the bridge.
      if (surface.isValid()) {
        e.a(surface);
      }
    }
  }

  @Override
  public final void a(h playerBridge) {
    this.e = playerBridge;
  }

  @Override
  public final void e() {
    k = true;
    if (h != null) {
      h.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Same construction as a(boolean), without its guard or a new latch; the subclass uses it to
   * rebuild after teardown.
   */
  protected final void c(boolean useTextureView) {
    c.post(() -> {
      FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
      layout.gravity = Gravity.CENTER;

      h = new AspectRatioFrameLayout(a);
      h.setLayoutParams(layout);
      g = useTextureView
          ? new com.longtailvideo.jwplayer.player.d.a.c(a)
          : new com.longtailvideo.jwplayer.player.d.a.b(a);
      g.b().setLayoutParams(layout);
      g.a(m);
      l = new View(a);
      l.setBackgroundColor(Color.BLACK);
      l.setLayoutParams(layout);
      h.addView(g.b());
      h.addView(l);

      int viewIndex = -1;
      for (int i = 0; i < b.getChildCount(); i++) {
        if (b.getChildAt(i) instanceof AspectRatioFrameLayout) {
          viewIndex = i;
        }
      }
      if (false && !k) {
        h.setVisibility(View.GONE);
      }

      b.addView(h, viewIndex + 1);
    });
  }

  @Override
  public final void a(VideoSize videoSize) {
    float proportionalRatio;
    // Example: 1920x1080 gives about 1.78; a zero height falls back to a ratio of 1.
    if (videoSize.height != 0) {
      proportionalRatio = (float) videoSize.width / (float) videoSize.height;
    } else {
      proportionalRatio = 1f;
    }

    // Map the stretching setting onto the layout's resize mode
    switch (d.a_3.getStretching()) {
      case "uniform":
      case "none":
        c.post(() -> {
          h.setAspectRatio(proportionalRatio);
          h.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        });
        break;
      case "fill":
        c.post(() -> {
          h.setAspectRatio(proportionalRatio);
          h.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        });
        break;
      // exactfit only changes the resize mode and keeps the previous aspect ratio; any stretching
      // value not listed changes nothing.
      case "exactfit":
        c.post(() -> h.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL));
        break;
    }
  }

  @Override
  public final void a(int visibility) {
    // Affects only the black cover view; before the views exist nothing happens.
    c.post(() -> {
      if (l != null) {
        l.setVisibility(visibility);
      }
    });
  }
}
