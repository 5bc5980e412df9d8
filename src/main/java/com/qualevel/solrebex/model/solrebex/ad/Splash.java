/*
 * A splash ad slot's unit code and size string, parcelled as two strings. writeToParcel and the
 * Parcel constructor both handle code first, then size.
 */
package com.qualevel.solrebex.model.solrebex.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class Splash implements Parcelable {

    public static final Creator<Splash> CREATOR = new Creator<Splash>() {
        @Override
        public Splash createFromParcel(Parcel in) {
            return new Splash(in);
        }

        @Override
        public Splash[] newArray(int size) {
            return new Splash[size];
        }
    };

    String code;

    String size;

    @Override
    public String toString() {
        return "Splash{" +
                "code='" + code + '\'' +
                ", size='" + size + '\'' +
                '}';
    }

    /**
     * Returns the literal text "Null", not null, when no code is set, so callers get a string
     * either way.
     */
    public String getCode() {
        return code == null ? "Null" : code;
    }

    public String getSize() {
        return size == null ? "Null" : size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
        parcel.writeString(size);
    }

    /**
     * Leaves both fields null, so getCode and getSize then return "Null".
     */
    public Splash() {
    }

    protected Splash(Parcel in) {
        code = in.readString();
        size = in.readString();
    }
}
