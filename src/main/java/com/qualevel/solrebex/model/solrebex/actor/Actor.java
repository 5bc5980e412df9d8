/*
 * Rebuilds an actor tag from a Parcel through Filter's id, name and slug. Its own CREATOR returns
 * an Actor rather than a plain Filter, so the tag keeps its class when passed between screens.
 */
package com.qualevel.solrebex.model.solrebex.actor;

import android.os.Parcel;
import android.os.Parcelable;


/**
 * An actor tag: a Filter whose name opens a name search.
 */
public class Actor extends com.qualevel.solrebex.model.solrebex.genre.Filter {

    /**
     * Reads the three strings in the order Filter writes them.
     */
    protected Actor(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<Actor> CREATOR = new Parcelable.Creator<Actor>() {
        @Override
        public Actor createFromParcel(Parcel in) {
            return new Actor(in);
        }

        @Override
        public Actor[] newArray(int size) {
            return new Actor[size];
        }
    };
}
