/*
 * Parcelable record of an episode's air start time, number, video id and slug. Its getters swap a
 * null id or slug for the string "Null".
 */
package com.qualevel.solrebex.model.solrebex.episode;

import android.os.Parcel;
import android.os.Parcelable;

public class LatestEpsidoe implements Parcelable {
    long onAirStartDate;
    int num;
    String videoid;
    String slug;

    @Override
    public String toString() {
        // Prints videoid under the label productId.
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

    /**
     * Returns the literal "Null" when slug is unset, so this getter never returns null.
     */
    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    public String getVideoid() {
        return videoid == null ? "Null" : videoid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (long, int, string, string) must match the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.onAirStartDate);
        dest.writeInt(this.num);
        dest.writeString(this.videoid);
        dest.writeString(this.slug);
    }

    public LatestEpsidoe() {
    }

    protected LatestEpsidoe(Parcel in) {
        this.onAirStartDate = in.readLong();
        this.num = in.readInt();
        this.videoid = in.readString();
        this.slug = in.readString();
    }

    public static final Parcelable.Creator<LatestEpsidoe> CREATOR = new Parcelable.Creator<LatestEpsidoe>() {
        @Override
        public LatestEpsidoe createFromParcel(Parcel source) {
            return new LatestEpsidoe(source);
        }

        @Override
        public LatestEpsidoe[] newArray(int size) {
            return new LatestEpsidoe[size];
        }
    };
}
