/*
 * Ad subtype with no fields of its own. Its CREATOR rebuilds it from a parcel through the parent
 * constructor, which the typed banner list in Ad_android needs when it is read back.
 */
package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;

public class Banners extends AbsAd{

    protected Banners(Parcel in) {
        super(in);
    }

    public static final Creator<Banners> CREATOR = new Creator<Banners>() {
        @Override
        public Banners createFromParcel(Parcel in) {
            return new Banners(in);
        }

        @Override
        public Banners[] newArray(int size) {
            return new Banners[size];
        }
    };
}
