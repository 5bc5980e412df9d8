/*
 * Holds one image URL and carries it between screens as a Parcel that contains only that string.
 */
package com.qualevel.solrebex.model.solrebex.article;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article's thumbnail image.
 */
public class Thumbnail implements Parcelable {
    /**
     * May be null. getUrl passes it on as it is, unlike Filter's getters, which return "Null".
     */
    String url;

    public String getUrl() {
        return url;
    }

    public Thumbnail() {
    }

    protected Thumbnail(Parcel in) {
        // Reads the single string that writeToParcel writes, so a new field must be added to both
        // in the same order.
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Thumbnail> CREATOR = new Creator<Thumbnail>() {
        @Override
        public Thumbnail createFromParcel(Parcel in) {
            return new Thumbnail(in);
        }

        @Override
        public Thumbnail[] newArray(int size) {
            return new Thumbnail[size];
        }
    };
}
