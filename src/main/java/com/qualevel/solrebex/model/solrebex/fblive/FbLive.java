/*
 * Facebook live stream entry that is both a live channel and a Parcelable. Its channel methods map
 * straight to fields: the playable string is live_m3u8 and the id is _id. The name falls back to
 * "Facebook Live" when live_title is null or empty, and the tracking name builds on that resolved
 * name.
 */
package com.qualevel.solrebex.model.solrebex.fblive;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.channel.AbsLiveChannel;

public class FbLive extends AbsLiveChannel implements Parcelable {

    public String _id;
    public String live_id;
    public String live_m3u8;
    public String live_url;
    public String live_desc;
    public String live_title;
    public String live_live_status;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven strings written in a fixed order that the Parcel constructor reads back the same
        // way.
        dest.writeString(this._id);
        dest.writeString(this.live_id);
        dest.writeString(this.live_m3u8);
        dest.writeString(this.live_url);
        dest.writeString(this.live_desc);
        dest.writeString(this.live_title);
        dest.writeString(this.live_live_status);
    }

    public FbLive() {
    }

    protected FbLive(Parcel in) {
        this._id = in.readString();
        this.live_id = in.readString();
        this.live_m3u8 = in.readString();
        this.live_url = in.readString();
        this.live_desc = in.readString();
        this.live_title = in.readString();
        this.live_live_status = in.readString();
    }

    public static final Parcelable.Creator<FbLive> CREATOR = new Parcelable.Creator<FbLive>() {
        @Override
        public FbLive createFromParcel(Parcel source) {
            return new FbLive(source);
        }

        @Override
        public FbLive[] newArray(int size) {
            return new FbLive[size];
        }
    };

    @Override
    public LiveType getLiveType() {
        return LiveType.FbLive;
    }

    @Override
    public String getPlayableChannelStr() {
        // Returns live_m3u8 as it is, so the result is null when that field is unset.
        return live_m3u8;
    }

    @Override
    public String getChannelName() {
        return (live_title == null || live_title.equals("")) ? "Facebook Live" : live_title;

    }

    @Override
    public String getId() {
        // Uses _id, not live_id.
        return _id;
    }

    @Override
    public String getTrackingName() {
        return "fb-" + getChannelName();
    }
}
