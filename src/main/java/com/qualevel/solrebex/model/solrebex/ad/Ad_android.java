/*
 * Phone ad container that adds a sponsor and a banner list to the shared ad slots. Its parcel code
 * handles these two fields after the parent's fields.
 */
package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;

import java.util.List;

public class Ad_android extends AbsAdContainer{
    public Sponsor sponsor;
    public List<Banners> banners;

    public Ad_android() {
    }

    protected Ad_android(Parcel in) {
        // The parent reads its fields first, so this order must match writeToParcel, which also
        // writes the parent's fields before sponsor and banners.
        super(in);
        sponsor = in.readParcelable(Sponsor.class.getClassLoader());
        banners = in.createTypedArrayList(Banners.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(sponsor, i);
        parcel.writeTypedList(banners);
    }
}
