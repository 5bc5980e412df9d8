/*
 * Carries one video's identifiers, image, names, episode number, duration and on-air and off-air
 * times. The two helpers turn the on-air time into month and day strings using a Calendar in the
 * device's default time zone. Parcel support writes the ten fields in a fixed order that the
 * Parcel constructor repeats exactly.
 */
package com.qualevel.solrebex.model.solrebex.article;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class ArticleVideo implements Parcelable {
    String _id;
    String videoid;
    String slug;
    String image;
    String name;
    String programme;
    int episodeNo;
    int duration;
    /**
     * Treated as epoch milliseconds by the helpers below, since they pass the value to
     * Calendar.setTimeInMillis.
     */
    long onAirDate;
    long offAirDate;

    @Override
    public String toString() {
        return "ArticleVideo{" +
                "_id='" + _id + '\'' +
                ", videoid='" + videoid + '\'' +
                ", slug='" + slug + '\'' +
                ", episodeNo=" + episodeNo +
                ", image='" + image + '\'' +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                ", programme='" + programme + '\'' +
                ", onAirDate=" + onAirDate +
                ", offAirDate=" + offAirDate +
                '}';
    }

    public String get_id() {
        return _id;
    }

    public int getDuration() {
        return duration;
    }

    public int getEpisodeNo() {
        return episodeNo;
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

    public String getProgramme() {
        return programme;
    }

    public String getSlug() {
        return slug;
    }

    public String getVideoid() {
        return videoid;
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added: an on-air time in March gives MONTH 2 and
     * returns "3", with no zero padding.
     */
    public String getEpisodeOnAirMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getOnAirDate());
        int month = calendar.get(Calendar.MONTH) + 1;
        return String.valueOf(month);
    }

    /**
     * DAY_OF_MONTH is already 1-based, so the 5th returns "5". A time near midnight can fall on a
     * different day depending on the device's time zone.
     */
    public String getEpisodeOnAirDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getOnAirDate());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(day);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * episodeNo and duration are ints and the two air times are longs. Each must be read back with
     * the matching reader in the same position, or every value after it shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this._id);
        dest.writeString(this.videoid);
        dest.writeString(this.slug);
        dest.writeInt(this.episodeNo);
        dest.writeString(this.image);
        dest.writeInt(this.duration);
        dest.writeString(this.name);
        dest.writeString(this.programme);
        dest.writeLong(this.onAirDate);
        dest.writeLong(this.offAirDate);
    }

    public ArticleVideo() {
    }

    protected ArticleVideo(Parcel in) {
        this._id = in.readString();
        this.videoid = in.readString();
        this.slug = in.readString();
        this.episodeNo = in.readInt();
        this.image = in.readString();
        this.duration = in.readInt();
        this.name = in.readString();
        this.programme = in.readString();
        this.onAirDate = in.readLong();
        this.offAirDate = in.readLong();
    }

    public static final Parcelable.Creator<ArticleVideo> CREATOR = new Parcelable.Creator<ArticleVideo>() {
        @Override
        public ArticleVideo createFromParcel(Parcel source) {
            return new ArticleVideo(source);
        }

        @Override
        public ArticleVideo[] newArray(int size) {
            return new ArticleVideo[size];
        }
    };
}
