/*
 * Tablet ad settings that extend Ad_tablet with a splash slot and are parcelled like the Android
 * variant. The superclass's fields go first, through its own parcel code, then the splash, and the
 * Parcel constructor reads them back in that same order.
 */
package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;
import android.os.Parcelable;


public class AdTablet extends Ad_tablet implements Parcelable {

    public static final Creator<AdTablet> CREATOR = new Creator<AdTablet>() {
        @Override
        public AdTablet createFromParcel(Parcel in) {
            return new AdTablet(in);
        }

        @Override
        public AdTablet[] newArray(int size) {
            return new AdTablet[size];
        }
    };

    @Override
    public String toString() {
        return "Ad_android{" +
                "splash=" + splash +
                '}';
    }

    Splash splash;

    public Splash getSplash() {
        return splash;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeParcelable(splash, i);

    }

    private AdTablet(Parcel in) {
        super(in);
        // Splash's class loader lets the nested parcelable be rebuilt.
        splash = in.readParcelable(Splash.class.getClassLoader());

    }

}
