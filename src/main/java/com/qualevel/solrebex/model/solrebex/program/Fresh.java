/*
 * Wraps a single Episode so it can pass through a Parcel; the episode is written as a nested
 * Parcelable and read back with Episode's class loader.
 */
package com.qualevel.solrebex.model.solrebex.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.episode.Episode;

public class Fresh implements Parcelable {
    Episode episode;

    @Override
    public String toString() {
        return "Latest{" +
                "episode=" + episode +
                '}';
    }

    public static final Parcelable.Creator<Fresh> CREATOR = new Parcelable.Creator<Fresh>() {
        @Override
        public Fresh createFromParcel(Parcel source) {
            return new Fresh(source);
        }

        @Override
        public Fresh[] newArray(int size) {
            return new Fresh[size];
        }
    };

    public static Parcelable.Creator<Fresh> getCREATOR() {
        return CREATOR;
    }

    public Episode getEpisode() {
        return episode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null episode is written by writeParcelable as a null marker, and the Parcel
        // constructor reads it back as null.
        dest.writeParcelable(this.episode, 0);
    }

    /**
     * Leaves episode null; this class has no setter, so within it only the Parcel constructor
     * assigns the episode.
     */
    public Fresh() {
    }

    protected Fresh(Parcel in) {
        this.episode = in.readParcelable(Episode.class.getClassLoader());
    }
}
