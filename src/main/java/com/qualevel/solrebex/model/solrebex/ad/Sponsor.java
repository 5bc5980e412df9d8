/*
 * Ad subtype with no fields of its own, which Ad_android reads back as its sponsor slot. CREATOR
 * supplies both single instances and arrays and leaves all reading to the parent.
 */
package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;

public class Sponsor extends AbsAd{

    protected Sponsor(Parcel in) {
        super(in);
    }

    public static final Creator<Sponsor> CREATOR = new Creator<Sponsor>() {
        @Override
        public Sponsor createFromParcel(Parcel in) {
            return new Sponsor(in);
        }

        @Override
        public Sponsor[] newArray(int size) {
            return new Sponsor[size];
        }
    };
}
