/*
 * Android ad settings that extend Ad_android with a splash slot and travel between components as a
 * Parcel. The superclass's fields are written and read first, through its own parcel code, and the
 * splash comes after them. Both directions must keep that order.
 */
package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;
import android.os.Parcelable;


public class AdAndroid extends Ad_android implements Parcelable {

    public static final Creator<AdAndroid> CREATOR = new Creator<AdAndroid>() {
        @Override
        public AdAndroid createFromParcel(Parcel in) {
            return new AdAndroid(in);
        }

        @Override
        public AdAndroid[] newArray(int size) {
            return new AdAndroid[size];
        }
    };

    @Override
    public String toString() {
        return "Ad_android{" +
                "splash=" + splash +
                '}';
    }

    /**
     * getSplash hands this back unchanged, so it is null when no splash was set or parcelled.
     */
    Splash splash;

    public Splash getSplash() {
        return splash;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(splash, i);
        
    }

    private AdAndroid(Parcel in) {
        super(in);
        splash = in.readParcelable(Splash.class.getClassLoader());

    }

}
