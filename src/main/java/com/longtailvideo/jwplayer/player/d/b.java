/*
 * Adds detaching and reattaching of the video surface to a_2. d() saves e.b(0) into j, gives the
 * player a placeholder surface and tears down the views. c() later passes j back through e.a(0,
 * j), rebuilds the views if they are gone and clears the saved state.
 */
package com.longtailvideo.jwplayer.player.d;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.video.PlaceholderSurface;
import com.jwplayer.pub.view.JWPlayerView;
import com.longtailvideo.jwplayer.f.l;

public final class b extends a_2 {

  public b(Context context, JWPlayerView playerView, Handler handler, l settings) {
    super(context, playerView, handler, settings);
  }

  @Override
  public final void c() {
    if (this.i) {
      if (e != null) {
        e.a(0, j);
      }

      if (g == null) {
        boolean useTextureView = d.a_3.useTextureView();
        c(useTextureView);
      }

      j = -1;
      i = false;
    }
  }

  @Override
  public final void d() {
    if (e != null) {
      i = true;
      j = e.b(0);
      e.a(PlaceholderSurface.newInstanceV17(a, false));
      f();
    }
  }

  @Override
  public final void b(boolean canPip) {
    if (canPip) {
      f();
    }
  }

  /**
   * Unregisters m and releases the surface before dropping g; removing h from the player view is
   * posted to the handler.
   */
  private void f() {
    k = false;
    if (g != null) {
      g.a(null);
      g.a().release();
      h.removeView(g.b());
      g = null;
    }
    c.post(() -> {
      if (h != null) {
        b.removeView(h);
      }
    });
  }
}
