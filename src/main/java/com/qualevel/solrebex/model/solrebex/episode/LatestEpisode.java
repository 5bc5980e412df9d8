/*
 * Carries a short record of an episode (air start time, number, video id and slug) and moves it
 * through a Parcel. The two string getters turn null into the text "Null".
 */
package com.qualevel.solrebex.model.solrebex.episode;

import android.os.Parcel;
import android.os.Parcelable;

public class LatestEpisode implements Parcelable {
    public LatestEpisode() {
    }

    /**
     * Fields are read by position, so changing the order here or in writeToParcel corrupts every
     * field after the change.
     */
    protected LatestEpisode(Parcel in) {
        onAirStartDate = in.readLong();
        num = in.readInt();
        videoid = in.readString();
        slug = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(onAirStartDate);
        dest.writeInt(num);
        dest.writeString(videoid);
        dest.writeString(slug);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LatestEpisode> CREATOR = new Creator<LatestEpisode>() {
        @Override
        public LatestEpisode createFromParcel(Parcel in) {
            return new LatestEpisode(in);
        }

        @Override
        public LatestEpisode[] newArray(int size) {
            return new LatestEpisode[size];
        }
    };


    long onAirStartDate;
    int num;
    String videoid;
    String slug;

    @Override
    public String toString() {
        // The label productId in this output prints the videoid field.
        return "LatestEpsidoe{" +
                "num=" + num +
                ", onAirStartDate=" + onAirStartDate +
                ", productId='" + videoid + '\'' +
                ", slug='" + slug + '\'' +
                '}';
    }

    public int getNum() {
        return num;
    }

    public long getOnAirStartDate() {
        return onAirStartDate;
    }

    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    public String getVideoid() {
        return videoid == null ? "Null" : videoid;
    }
}
