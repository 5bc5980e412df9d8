/*
 * Ad subtype with no fields of its own. Its CREATOR lets Ad_tablet read its bottom banner back
 * from a parcel, and the parent constructor does all the reading.
 */
package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;

public class BottomBanner  extends AbsAd{

    protected BottomBanner(Parcel in) {
        super(in);
    }

    public static final Creator<BottomBanner> CREATOR = new Creator<BottomBanner>() {
        @Override
        public BottomBanner createFromParcel(Parcel in) {
            return new BottomBanner(in);
        }

        @Override
        public BottomBanner[] newArray(int size) {
            return new BottomBanner[size];
        }
    };
}
