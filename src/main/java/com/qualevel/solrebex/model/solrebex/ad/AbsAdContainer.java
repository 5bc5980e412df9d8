package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Ad slots shared by the phone and tablet containers. Each field is null unless set.
 * The splash slot is declared by the subclasses AdAndroid and AdTablet.
 */
public class AbsAdContainer implements Parcelable {
    public Preroll preroll;
    public List<AbsAd> prerolls;
    public List<AbsAd> midrolls;
    public List<AbsAd> postrolls;

    public AbsAdContainer() {
    }

    protected AbsAdContainer(Parcel in) {
        preroll = in.readParcelable(Preroll.class.getClassLoader());
        prerolls = in.createTypedArrayList(AbsAd.CREATOR);
        midrolls = in.createTypedArrayList(AbsAd.CREATOR);
        postrolls = in.createTypedArrayList(AbsAd.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(preroll, i);
        parcel.writeTypedList(prerolls);
        parcel.writeTypedList(midrolls);
        parcel.writeTypedList(postrolls);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
