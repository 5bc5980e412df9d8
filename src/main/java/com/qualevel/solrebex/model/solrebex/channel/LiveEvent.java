/*
 * Turns a channel list response into live-event records that Android components can pass as
 * Parcelables. checkHasLiveEvent picks a single event from a ChannelsResp. getRawLiveEvents builds
 * the full ordered list. equals and hashCode use type, title and id only.
 */
package com.qualevel.solrebex.model.solrebex.channel;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.fblive.FbLive;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class LiveEvent implements Parcelable {
    /**
     * Values stored in type; neither factory below assigns TYPE_CH_96.
     */
    public static final int TYPE_CHANNEL_ADHOC_LIVE = 0;
    public static final int TYPE_FACEBOOK_LIVE = 1;
    public static final int TYPE_CH_99 = 2;
    public static final int TYPE_CH_96 = 3;

    /**
     * Marker annotation with no members, kept only in source and dropped by the compiler.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LiveType {
    }

    public int type;
    public String title;
    public String id;
    public String trackingTitle;

    /**
     * trackingTitle is ignored, so events that differ only in tracking title are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LiveEvent liveEvent = (LiveEvent) o;

        if (type != liveEvent.type) return false;
        if (title != null ? !title.equals(liveEvent.title) : liveEvent.title != null)
            return false;
        return id != null ? id.equals(liveEvent.id) : liveEvent.id == null;

    }

    /**
     * Hashes the same three fields that equals compares, which keeps the two consistent.
     */
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    /**
     * Returns the first channel whose slug is not "99" as an ad hoc event, otherwise the first
     * Facebook live, otherwise null; a null response also gives null. Example: slugs ["99", "5"]
     * give the event built from "5".
     */
    public static LiveEvent checkHasLiveEvent(ChannelsResp liveResp) {
        if (liveResp == null) return null;

        if (liveResp.channels != null) {
            for (Channel ch : liveResp.channels) {
                // Slug "99" entries are skipped, so a response holding only channel 99 and no
                // Facebook lives returns null.
                if (!"99".equals(ch.getSlug())) {
                    LiveEvent liveEvent = new LiveEvent();
                    liveEvent.type = TYPE_CHANNEL_ADHOC_LIVE;
                    liveEvent.id = ch.getId();
                    liveEvent.trackingTitle = ch.channelNo;
                    liveEvent.title = ch.getName();
                    return liveEvent;
                }
            }
        }

        // Only the first Facebook live is used, and its title doubles as the tracking title.
        if (liveResp.fblives != null && liveResp.fblives.size() > 0) {
            FbLive fbLive = liveResp.fblives.get(0);

            LiveEvent liveEvent = new LiveEvent();
            liveEvent.type = TYPE_FACEBOOK_LIVE;
            liveEvent.id = fbLive.getId();
            liveEvent.title = fbLive.live_title;
            liveEvent.trackingTitle = fbLive.live_title;
            return liveEvent;
        }

        return null;
    }

    /**
     * Keeps channels in response order except slug "99", which moves to the front; at most one
     * Facebook live goes last. liveResp must be non-null because its fields are read directly.
     * Example: channels [A, 99, B] plus one live give [99, A, B, live].
     */
    public static List<LiveEvent> getRawLiveEvents(ChannelsResp liveResp) {

        List<LiveEvent> liveEvents = new ArrayList<>();
        if (liveResp.channels != null) {
            for (Channel ch : liveResp.channels) {
                LiveEvent liveEvent = new LiveEvent();
                liveEvent.id = ch.getId();
                liveEvent.title = ch.getName();

                if ("99".equals(ch.getSlug())) {
                    liveEvent.type = TYPE_CH_99;
                    liveEvent.trackingTitle = "99";
                    // Inserting at index 0 puts channel 99 ahead of earlier entries; if several
                    // channels have slug "99", the last one ends up first.
                    liveEvents.add(0, liveEvent);
                } else {
                    liveEvent.type = TYPE_CHANNEL_ADHOC_LIVE;
                    liveEvent.trackingTitle = ch.channelNo;
                    liveEvents.add(liveEvent);
                }
            }
        }

        if (liveResp.fblives != null && liveResp.fblives.size() > 0) {
            FbLive fbLive = liveResp.fblives.get(0);

            LiveEvent liveEvent = new LiveEvent();
            liveEvent.type = TYPE_FACEBOOK_LIVE;
            liveEvent.id = fbLive.getId();
            liveEvent.title = fbLive.live_title;
            liveEvent.trackingTitle = fbLive.live_title;
            liveEvents.add(liveEvent);

        }
        return liveEvents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (type, title, id, trackingTitle) must match the read order in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.id);
        dest.writeString(this.trackingTitle);
    }

    public LiveEvent() {
    }

    protected LiveEvent(Parcel in) {
        this.type = in.readInt();
        this.title = in.readString();
        this.id = in.readString();
        this.trackingTitle = in.readString();
    }

    public static final Parcelable.Creator<LiveEvent> CREATOR = new Parcelable.Creator<LiveEvent>() {
        @Override
        public LiveEvent createFromParcel(Parcel source) {
            return new LiveEvent(source);
        }

        @Override
        public LiveEvent[] newArray(int size) {
            return new LiveEvent[size];
        }
    };
}
