/*
 * Holds an article summary for listings: title, slug, excerpt, dates, thumbnail and the EPG slot,
 * episode or programme it points to. isToday and isYesterday compare the published time with the
 * current date by formatting both as dd-MM-yyyy strings in the device's time zone. getProgramTitle
 * picks the programme title from the episode or the EPG entry according to associateTo. Parcel
 * support writes eleven fields and reads them back in the same order.
 */
package com.qualevel.solrebex.model.solrebex.article;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.Target;
import com.qualevel.solrebex.model.solrebex.episode.Episode;

import java.util.Calendar;

public class Articles implements Parcelable {

    String slug;
    String title;
    String excerpt;
    String associateTo;

    long publishedDate;
    long archivedDate;

    EPG epg;
    Episode episode;
    Target __target;
    ArticleProgramme programme;

    Thumbnail thumbnail;

    @Override
    public String toString() {
        return "Articles{" +
                "__target=" + __target +
                ", slug='" + slug + '\'' +
                ", title='" + title + '\'' +
                ", publishedDate=" + publishedDate +
                ", archivedDate=" + archivedDate +
                ", excerpt='" + excerpt + '\'' +
                ", epg=" + epg +
                ", programme=" + programme +
                ", thumbnail=" + thumbnail +
                ", associateTo=" + associateTo +
                ", episode=" + episode +
                '}';
    }

    public Articles() {
    }

    public static Creator<Articles> getCREATOR() {
        return CREATOR;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    /**
     * Returns a boxed Long built from the primitive field, so it is never null; getDate unboxes it
     * again.
     */
    public Long getPublishedDate() {
        return publishedDate;
    }

    /**
     * Compares calendar days, not a 24-hour window: an article published at 00:05 counts as today,
     * while one from 23:55 the previous evening does not.
     */
    public boolean isToday(){
        return getDate(getPublishedDate()).equals(getDate(System.currentTimeMillis()));
    }

    public boolean isYesterday(){
        return getYesterdayDateString().equals(getDate(getPublishedDate()));
    }

    /**
     * Calendar.add rolls over month and year boundaries, so on 1 March this yields the last day of
     * February, the 28th or 29th depending on the year.
     */
    private String getYesterdayDateString()
    {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    private String getDate(long time)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }

    public String getTitle() {
        return title == null ? "Null" : title;
    }

    public EPG getEPG() {
        return epg;
    }

    public Episode getEpisode() {
        return episode;
    }

    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    public String getExcerpt() {
        return excerpt == null ? "Null" : excerpt;
    }

    /**
     * Uses the episode's programme title when associateTo is "episode" and the EPG entry's title
     * when it is "epg" and an EPG is present; otherwise it returns an empty string.
     */
    public String getProgramTitle() {
        return associateTo.equals("episode") ? getEpisode().getProgram_title() : (associateTo.equals("epg") && getEPG() != null ? getEPG().getProgram_title() : "");
    }

    public long getArchivedDate() {
        return archivedDate;
    }

    public Target get__target() {
        return __target;
    }

    public ArticleProgramme getProgramme() {
        return programme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order (strings, dates, nested parcelables, then associateTo and finally episode) is
     * mirrored by the Parcel constructor and must change in step with it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.slug);
        dest.writeString(this.title);
        dest.writeLong(this.publishedDate);
        dest.writeLong(this.archivedDate);
        dest.writeString(this.excerpt);
        dest.writeParcelable(this.__target, 0);
        dest.writeParcelable(this.epg, 0);
        dest.writeParcelable(this.programme, 0);
        dest.writeParcelable(this.thumbnail, 0);
        dest.writeString(this.associateTo);
        dest.writeParcelable(this.episode, 0);
    }

    protected Articles(Parcel in) {
        this.slug = in.readString();
        this.title = in.readString();
        this.publishedDate = in.readLong();
        this.archivedDate = in.readLong();
        this.excerpt = in.readString();
        this.__target = in.readParcelable(Target.class.getClassLoader());
        this.epg = in.readParcelable(EPG.class.getClassLoader());
        this.programme = in.readParcelable(ArticleProgramme.class.getClassLoader());
        this.thumbnail = in.readParcelable(Thumbnail.class.getClassLoader());
        this.associateTo = in.readString();
        this.episode = in.readParcelable(Episode.class.getClassLoader());
    }

    public static final Creator<Articles> CREATOR = new Creator<Articles>() {
        @Override
        public Articles createFromParcel(Parcel source) {
            return new Articles(source);
        }

        @Override
        public Articles[] newArray(int size) {
            return new Articles[size];
        }
    };
}
