/*
 * Ad subtype with no fields of its own. AbsAdContainer reads a single Preroll through
 * readParcelable, and CREATOR builds it through the parent constructor.
 */
package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;

public class Preroll extends AbsAd{

    protected Preroll(Parcel in) {
        super(in);
    }

    public static final Creator<Preroll> CREATOR = new Creator<Preroll>() {
        @Override
        public Preroll createFromParcel(Parcel in) {
            return new Preroll(in);
        }

        @Override
        public Preroll[] newArray(int size) {
            return new Preroll[size];
        }
    };
}
