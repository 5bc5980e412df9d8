/*
 * Carries a programme's flags (whether login is required and whether episodes are consecutive)
 * plus lists of actors, genres, types and natures, and parcels them. The consecutive flag makes
 * Programme.getAvailableTrailer treat the last episode as current instead of the first. The parcel
 * order is requiredLogin, consecutive, actors, genre, nature, type, and the reader follows it, so
 * nature comes before type in both even though the fields declare type first.
 */
package com.qualevel.solrebex.model.solrebex.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.actor.Actor;
import com.qualevel.solrebex.model.solrebex.genre.Genre;
import com.qualevel.solrebex.model.solrebex.genre.Nature;
import com.qualevel.solrebex.model.solrebex.genre.Type;

import java.util.List;

public class ProgrammeMeta implements Parcelable {
    boolean requiredLogin;
    boolean consecutive;
    List<Actor> actors;
    List<Genre> genre;
    List<Type> type;
    List<Nature> nature;

    public boolean getRequiredLogin() {
        return requiredLogin;
    }

    /**
     * The list getters return the raw fields, which are null when the list was null at parcelling
     * time or was never set.
     */
    public List<Actor> getActors() {
        return actors;
    }

    @Override
    public String toString() {
        return "ProgrammeMeta{" +
                "requiredLogin=" + requiredLogin +
                ", consecutive=" + consecutive +
                ", actors=" + actors +
                ", genre=" + genre +
                ", type=" + type +
                ", nature=" + nature +
                '}';
    }


    public List<Type> getType() {
        return type;
    }

    public List<Genre> getGenre() {
        return genre;
    }

    public List<Nature> getNature() {
        return nature;
    }

    /**
     * True makes Programme.getAvailableTrailer take the last episode in its list as current; false
     * takes the first.
     */
    public boolean isConsecutive() {
        return consecutive;
    }

    /**
     * The class declares only the protected Parcel constructor, so code outside its package and
     * subclasses gets instances through this CREATOR.
     */
    public static final Parcelable.Creator<ProgrammeMeta> CREATOR = new Parcelable.Creator<ProgrammeMeta>() {
        @Override
        public ProgrammeMeta createFromParcel(Parcel source) {
            return new ProgrammeMeta(source);
        }

        @Override
        public ProgrammeMeta[] newArray(int size) {
            return new ProgrammeMeta[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean takes one byte; the reader treats any nonzero byte as true.
        dest.writeByte(this.requiredLogin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.consecutive ? (byte) 1 : (byte) 0);
        // Null lists are recorded as null and come back null; each element type must supply the
        // CREATOR the reader uses.
        dest.writeTypedList(this.actors);
        dest.writeTypedList(this.genre);
        dest.writeTypedList(this.nature);
        dest.writeTypedList(this.type);
    }

    protected ProgrammeMeta(Parcel in) {
        this.requiredLogin = in.readByte() != 0;
        this.consecutive = in.readByte() != 0;
        this.actors = in.createTypedArrayList(Actor.CREATOR);
        this.genre = in.createTypedArrayList(Genre.CREATOR);
        this.nature = in.createTypedArrayList(Nature.CREATOR);
        this.type = in.createTypedArrayList(Type.CREATOR);
    }
}
