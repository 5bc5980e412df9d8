/*
 * Holds an api and a web string and lets Android carry them in a Parcel, written and read back in
 * the same order.
 */
package com.qualevel.solrebex.model.solrebex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Pair of target strings, api and web. Either may be null.
 */
public class Target implements Parcelable {
    public String api;
    public String web;

    public Target() {
    }

    /**
     * Must read api then web, matching writeToParcel, or the two values swap.
     */
    protected Target(Parcel in) {
        api = in.readString();
        web = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(api);
        dest.writeString(web);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this CREATOR to rebuild Targets from a Parcel.
     */
    public static final Creator<Target> CREATOR = new Creator<Target>() {
        @Override
        public Target createFromParcel(Parcel in) {
            return new Target(in);
        }

        @Override
        public Target[] newArray(int size) {
            return new Target[size];
        }
    };
}
