/*
 * Holds one channel's ad settings: an ad id, a page referer and separate slot groups for phone, TV
 * and tablet, carried between components as a Parcel. writeToParcel and the private Parcel
 * constructor handle the fields in one order: referer, ad_id, android, androidtv, tablet. A field
 * added to one side must be added to the other at the same position, or every later read shifts.
 */
package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class AdSpec implements Parcelable {

    public static final Creator<AdSpec> CREATOR = new Creator<AdSpec>() {
        @Override
        public AdSpec createFromParcel(Parcel in) {
            return new AdSpec(in);
        }

        @Override
        public AdSpec[] newArray(int size) {
            return new AdSpec[size];
        }
    };

    String ad_id;
    public String referer;

    public AdAndroid android;

    public AdAndroid androidtv;

    public AdTablet tablet;

    @Override
    public String toString() {
        return "AdSpec{" +
                "ad_id='" + ad_id + '\'' +
                ", referer='" + referer + '\'' +
                ", android=" + android +
                ", androidtv" + androidtv +
                ", tablet=" + tablet +
                '}';
    }

    /**
     * A missing id comes back as the literal text "Null", not null, so callers always get a
     * string.
     */
    public String getAd_id() {
        return ad_id == null ? "Null" : ad_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(referer);
        parcel.writeString(ad_id);
        parcel.writeParcelable(android, i);
        parcel.writeParcelable(androidtv, i);
        parcel.writeParcelable(tablet, i);
    }

    private AdSpec(Parcel in) {
        referer = in.readString();
        ad_id = in.readString();
        android = in.readParcelable(AdAndroid.class.getClassLoader());
        androidtv = in.readParcelable(AdAndroid.class.getClassLoader());
        tablet = in.readParcelable(AdTablet.class.getClassLoader());
    }

}
