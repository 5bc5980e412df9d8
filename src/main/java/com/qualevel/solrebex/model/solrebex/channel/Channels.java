/*
 * A lighter channel entry (id, number, slug, logo name and link, live flag and name) carried
 * between components as a Parcel. The string getters turn null into the literal text "Null".
 * writeToParcel and the Parcel constructor move the seven fields in one fixed order that both must
 * keep.
 */
package com.qualevel.solrebex.model.solrebex.channel;

import android.os.Parcel;
import android.os.Parcelable;

public class Channels implements Parcelable {

    String _id;
    String channelNumber;
    String slug;
    String channelLogo;
    /**
     * Parcelled as one byte, 1 for true, and restored as true for any non-zero byte.
     */
    boolean isLive;
    String name;
    String channelLogoLink;

    public static final Creator<Channels> CREATOR = new Creator<Channels>() {
        @Override
        public Channels createFromParcel(Parcel in) {
            return new Channels(in);
        }

        @Override
        public Channels[] newArray(int size) {
            return new Channels[size];
        }
    };

    @Override
    public String toString() {
        return "Channels{" +
                "_id='" + _id + '\'' +
                ", channelNumber='" + channelNumber + '\'' +
                ", slug='" + slug + '\'' +
                ", channelLogo='" + channelLogo + '\'' +
                ", isLive=" + isLive +
                ", name='" + name + '\'' +
                ", channelLogoLink='" + channelLogoLink + '\'' +
                '}';
    }

    public String get_id() {
        return _id == null ? "Null" : _id;
    }

    public String getChannelLogo() {
        return channelLogo == null ? "Null" : channelLogo;
    }

    public String getChannelLogoLink() {
        return channelLogoLink == null ? "Null" : channelLogoLink;
    }

    public String getChannelNumber() {
        return channelNumber == null ? "Null" : channelNumber;
    }

    /**
     * Returns the shared CREATOR instance that Android finds by field name when it unparcels
     * Channels.
     */
    public static Creator<Channels> getCREATOR() {
        return CREATOR;
    }

    public boolean isLive() {
        return isLive;
    }

    public String getName() {
        return name == null ? "Null" : name;
    }

    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    /**
     * Leaves every field unset, so the string getters return "Null" and isLive is false until the
     * fields are filled.
     */
    public Channels(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_id);
        parcel.writeString(channelNumber);
        parcel.writeString(slug);
        parcel.writeString(channelLogo);
        parcel.writeByte((byte) (isLive ? 1 : 0));
        parcel.writeString(name);
        parcel.writeString(channelLogoLink);
    }

    /**
     * Reads in the order writeToParcel wrote: _id, channelNumber, slug, channelLogo, isLive, name,
     * channelLogoLink.
     */
    protected Channels(Parcel in) {
        _id = in.readString();
        channelNumber = in.readString();
        slug = in.readString();
        channelLogo = in.readString();
        isLive = in.readByte() != 0;
        name = in.readString();
        channelLogoLink = in.readString();
    }
}
