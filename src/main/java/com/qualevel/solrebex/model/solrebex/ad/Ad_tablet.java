/*
 * Tablet ad container that adds one bottom banner to the shared ad slots. The banner is written to
 * and read from a parcel after the parent's fields, in the same order both ways.
 */
package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;

public class Ad_tablet extends AbsAdContainer{
    public BottomBanner bottomBanner;

    public Ad_tablet() {
    }

    protected Ad_tablet(Parcel in) {
        super(in);
        bottomBanner = in.readParcelable(BottomBanner.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(bottomBanner, i);
    }
}
