// Stand-in for the JW Player SDK (not served by any registry here): only what the app calls.
package com.longtailvideo.jwplayer.media.drm;

/** What a playlist item is given for DRM licence requests; this stand-in never calls it. */
public interface MediaDrmCallback {
}
