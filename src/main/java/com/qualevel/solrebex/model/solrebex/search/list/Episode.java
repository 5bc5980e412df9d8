/*
 * Carries one episode from a list-style search and moves it between Android components as a
 * Parcel. The fields have no setters: the Parcel constructor fills them and the getters read them,
 * and several getters return the literal "Null" instead of null. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order and with the same types, because a
 * Parcel stores no field names. CREATOR calls that constructor to rebuild an instance, and
 * getCREATOR returns the same object.
 */
package com.qualevel.solrebex.model.solrebex.search.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.util.Util;

import java.util.Calendar;

public class Episode implements Parcelable {
    String _id;
    String videoid;
    String slug;
    String name;
    String episodeName;
    String image;
    long duration;
    long onAirDate;
    long offAirDate;
    int episodeNum;
    Programme programme;
    String webSynopsis;
    String episodeTitle;
    String subGenre;

    @Override
    public String toString() {
        return "Episode{" +
                "_id='" + _id + '\'' +
                ", videoid='" + videoid + '\'' +
                ", slug='" + slug + '\'' +
                ", name='" + name + '\'' +
                ", episodeName='" + episodeName + '\'' +
                ", image='" + image + '\'' +
                ", duration=" + duration +
                ", onAirDate=" + onAirDate +
                ", offAirDate=" + offAirDate +
                ", episodeNum=" + episodeNum +
                ", programme='" + programme + '\'' +
                ", webSynopsis='" + webSynopsis + '\'' +
                ", episodeTitle='" + episodeTitle + '\'' +
                ", subGenre='" + subGenre + '\'' +
                '}';
    }

    /**
     * Returns the literal "Null" rather than null when no id is set, so calling equals or
     * concatenating the result cannot throw.
     */
    public String get_id() {
        return null == _id ? "Null" : _id;
    }

    public String getSlug() {
        return slug;
    }
    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };

    /**
     * Static accessor for the same CREATOR instance that the Parcelable machinery reads.
     */
    public static Creator<Episode> getCREATOR() {
        return CREATOR;
    }

    /**
     * The stored value is not returned as is: the raw duration goes through Util.getTimeInMills on
     * every call, while writeToParcel stores the raw value.
     */
    public long getDuration() {
        return Util.getTimeInMills(duration);
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public String getEpisodeTitle() {
        return null == episodeTitle ? "Null" : episodeTitle;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public long getOffAirDate() {
        return offAirDate;
    }

    public long getOnAirDate() {
        return onAirDate;
    }

    public String getVideoid() {
        return videoid;
    }

    public String getWebSynopsis() {
        return webSynopsis;
    }

    public String getEpisodeName() {
        return null == episodeName ? "Null" : episodeName;
    }

    public Programme getProgramme() {
        return programme;
    }

    public String getSubGenre() {
        return subGenre;
    }

    /**
     * Treats onAirDate as epoch milliseconds in the device's default time zone; Calendar.MONTH is
     * zero-based, so a timestamp in April gives MONTH 3, and the +1 makes it "4".
     */
    public String getEpisodeOnAirMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getOnAirDate());
        return String.valueOf(calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * Day of month from 1 to 31 in the default time zone, with no zero padding, so the 5th gives
     * "5".
     */
    public String getEpisodeOnAirDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getOnAirDate());
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * This order is the wire format: any added field must be written and read at the same position
     * here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(videoid);
        dest.writeString(slug);
        dest.writeString(name);
        dest.writeString(episodeName);
        dest.writeString(image);
        dest.writeLong(duration);
        dest.writeLong(onAirDate);
        dest.writeLong(offAirDate);
        dest.writeInt(episodeNum);
        // Programme is written as a nested Parcelable with no flags and is read back with
        // Programme's class loader.
        dest.writeParcelable(programme, 0);
        dest.writeString(webSynopsis);
        dest.writeString(episodeTitle);
        dest.writeString(subGenre);
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Leaves every field at its default: null strings and programme, and zero for the numbers.
     */
    public Episode() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a mismatch would shift every
     * later value.
     */
    protected Episode(Parcel in) {
        _id = in.readString();
        videoid = in.readString();
        slug = in.readString();
        name = in.readString();
        episodeName = in.readString();
        image = in.readString();
        duration = in.readLong();
        onAirDate = in.readLong();
        offAirDate = in.readLong();
        episodeNum = in.readInt();
        // The class loader lets the Parcel find Programme's own CREATOR when it rebuilds the
        // nested object.
        programme = in.readParcelable(Programme.class.getClassLoader());
        webSynopsis = in.readString();
        episodeTitle = in.readString();
        subGenre = in.readString();
    }
}
