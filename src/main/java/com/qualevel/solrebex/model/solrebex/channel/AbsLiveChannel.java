/*
 * Abstract live channel: each subclass reports its kind, a playable stream string, a display name,
 * a tracking name and an id.
 */
package com.qualevel.solrebex.model.solrebex.channel;

public abstract class AbsLiveChannel {

    public enum LiveType {Ch99, Adhoc, FbLive}

    public abstract LiveType getLiveType();

    public abstract String getPlayableChannelStr();

    public abstract String getChannelName();

    public abstract String getTrackingName();

    public abstract String getId();
}
