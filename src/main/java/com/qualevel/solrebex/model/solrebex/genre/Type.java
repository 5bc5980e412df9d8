/*
 * Gives the programme type tag its own CREATOR, so parcelling keeps the Type class while Filter
 * reads and writes the three strings.
 */
package com.qualevel.solrebex.model.solrebex.genre;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * Programme type tag; parcelled as a Filter.
 */
public class Type extends Filter {

    /**
     * Delegates all reading to Filter.
     */
    protected Type(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Type> CREATOR = new Parcelable.Creator<Type>() {
        @Override
        public Type createFromParcel(Parcel in) {
            return new Type(in);
        }

        @Override
        public Type[] newArray(int size) {
            return new Type[size];
        }
    };
}
