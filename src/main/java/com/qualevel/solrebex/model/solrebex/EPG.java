package com.qualevel.solrebex.model.solrebex;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.program.Social;

import java.util.Calendar;

/**
 * One programme slot of a channel's schedule. start and end are epoch milliseconds. The string
 * getters return the literal "Null" when the field is unset.
 */
public class EPG implements Parcelable {
    String slug;
    long start;
    long end;
    String program_title;
    String episode_title;
    int episode_number;
    String sponsor;
    String cc;
    String channelId;
    String subtitle_language;
    boolean vod;
    boolean live;
    boolean bilingual;
    Social social;

    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getProgram_title() {
        return program_title == null ? "Null" : program_title;
    }

    public String getEpisode_title() {
        return episode_title == null ? "Null" : episode_title;
    }

    public int getEpisode_number() {
        return episode_number;
    }

    public String getSponsor() {
        return sponsor == null ? "Null" : sponsor;
    }

    /**
     * Rating mark, "PG", "M" or empty.
     */
    public String getCc() {
        return cc;
    }

    public String getChannelId() {
        return channelId == null ? "Null" : channelId;
    }

    public String getSubtitle_language() {
        return subtitle_language;
    }

    public boolean isVod() {
        return vod;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isBilingual() {
        return bilingual;
    }

    public Social getSocial() {
        return social;
    }

    /**
     * The slot's name as a schedule shows it: the programme title, then the episode title when
     * the slot has one.
     */
    public String displayName() {
        String name = getProgram_title();
        if (episode_title != null && !episode_title.isEmpty() && !episode_title.equals(program_title)) {
            name = name + " " + episode_title;
        }
        return name;
    }

    /**
     * Day of the month of the start, 1 to 31, in the device time zone.
     */
    public int getOnAirDay() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Month of the start, 1 to 12, in the device time zone.
     */
    public int getOnAirMonth() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        return c.get(Calendar.MONTH) + 1;
    }

    @Override
    public String toString() {
        return "EPG{slug='" + slug + "', start=" + start + ", end=" + end + ", program_title='" + program_title
                + "', episode_title='" + episode_title + "', channelId='" + channelId + "'}";
    }

    /**
     * Two slots are the same slot when their slugs are, so a list finds its current slot by value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EPG)) return false;
        return slug != null ? slug.equals(((EPG) o).slug) : ((EPG) o).slug == null;
    }

    @Override
    public int hashCode() {
        return slug != null ? slug.hashCode() : 0;
    }

    public EPG() {
    }

    protected EPG(Parcel in) {
        slug = in.readString();
        start = in.readLong();
        end = in.readLong();
        program_title = in.readString();
        episode_title = in.readString();
        episode_number = in.readInt();
        sponsor = in.readString();
        cc = in.readString();
        channelId = in.readString();
        subtitle_language = in.readString();
        vod = in.readByte() != 0;
        live = in.readByte() != 0;
        bilingual = in.readByte() != 0;
        social = in.readParcelable(Social.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slug);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeString(program_title);
        dest.writeString(episode_title);
        dest.writeInt(episode_number);
        dest.writeString(sponsor);
        dest.writeString(cc);
        dest.writeString(channelId);
        dest.writeString(subtitle_language);
        dest.writeByte((byte) (vod ? 1 : 0));
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeByte((byte) (bilingual ? 1 : 0));
        dest.writeParcelable(social, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EPG> CREATOR = new Creator<EPG>() {
        @Override
        public EPG createFromParcel(Parcel in) {
            return new EPG(in);
        }

        @Override
        public EPG[] newArray(int size) {
            return new EPG[size];
        }
    };

    /**
     * Where the slot stands against the device clock: ended, on air, or still to come.
     */
    public enum EPGState {PAST, LIVE, FUTURE}

    public EPGState getEPGState() {
        long now = System.currentTimeMillis();
        if (now >= end) return EPGState.PAST;
        return now >= start ? EPGState.LIVE : EPGState.FUTURE;
    }
}
