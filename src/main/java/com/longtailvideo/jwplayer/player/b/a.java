/*
 * Implements a(int) by first dispatching a PLAYLIST_ITEM_TRANSITION event with an empty payload,
 * then running the script through bridge g, e.g. index 3 gives "playerInstance.playlistItem(3);".
 */
package com.longtailvideo.jwplayer.player.b;

import com.jwplayer.e.a.a.b;
import com.jwplayer.e.a.a.c;
import com.longtailvideo.jwplayer.f.g;
import com.longtailvideo.jwplayer.player.k;

public final class a implements k {

  private final g a;
  private final com.longtailvideo.jwplayer.f.a.a.k b_3;

  public a(g bridge, com.longtailvideo.jwplayer.f.a.a.k dispatcher) {
    this.a = bridge;
    this.b_3 = dispatcher;
  }

  @Override
  public void a(int index) {
    b_3.a(
        b.PLAYLIST_ITEM_TRANSITION,
        new c(null));
    String js = String.format("playlistItem(%s);", index);
    a.a(String.format("playerInstance.%s", js), true, true);
  }
}
