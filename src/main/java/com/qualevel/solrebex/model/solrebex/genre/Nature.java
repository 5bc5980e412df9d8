/*
 * A Filter subclass with no fields of its own; it supplies only the CREATOR that Android needs to
 * rebuild Nature objects, and Filter's constructor does the Parcel reading.
 */
package com.qualevel.solrebex.model.solrebex.genre;

import android.os.Parcel;
import android.os.Parcelable;

public class Nature extends com.qualevel.solrebex.model.solrebex.genre.Filter {

    protected Nature(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Nature> CREATOR = new Parcelable.Creator<Nature>() {
        @Override
        public Nature createFromParcel(Parcel in) {
            return new Nature(in);
        }

        @Override
        public Nature[] newArray(int size) {
            return new Nature[size];
        }
    };

}
