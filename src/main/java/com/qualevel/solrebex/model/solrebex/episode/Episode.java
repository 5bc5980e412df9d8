/*
 * Holds one video's catalogue data, moves it through an Android Parcel, and exposes it through
 * getters that mostly turn null strings into the literal text "Null". The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, because a Parcel carries no field
 * names. Subtitle data flows from the comma-separated productSubtitle through mapLocaleToCode to
 * three-letter codes, and then on to SubtitleOption values. The on-air getters read onAirStartDate
 * as epoch milliseconds and split it into calendar fields in the device's default time zone.
 */
package com.qualevel.solrebex.model.solrebex.episode;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import com.qualevel.solrebex.model.solrebex.program.ProgrammeMeta;
import com.qualevel.solrebex.model.solrebex.program.Social;
import com.qualevel.solrebex.util.SubtitleOption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Episode information
 */
public class Episode implements Parcelable {

    /**
     * Log tag used when a subtitle language name is not recognised and gets skipped.
     */
    private static final String TAG = "Episode";

    /**
     * Carried only through the parcel and toString; getDuration reports totalDurationSec instead.
     */
    long duration;

    String productId;
    String cid;
    long totalDurationSec;
    long offAirDate;
    long onAirStartDate;
    int seasonNo;
    int episodeNum;
    boolean isNPVR;
    String productType;

    String slug;
    String programme_slug;

    String program_title;
    String episodeNameU3;

    String program_landscapeImage;
    String landscapeImage;
    String image;

    String webSynopsis;
    String episodeTitle;
    String subGenre;

    String avatar;
    String productSubtitle;

    List<String> midroll_adbreaks;

    ProgrammeMeta programmeMeta;
    boolean isAdultContent;
    // share title and link of this video (not parcelled)
    Social social;

    public Episode() {
    }

    /**
     * Reads each field in exactly the order writeToParcel writes it, and treats any nonzero byte
     * as true for the booleans. social is not read, so it is null after unparcelling.
     */
    protected Episode(Parcel in) {
        productId = in.readString();
        cid = in.readString();
        duration = in.readLong();
        totalDurationSec = in.readLong();
        offAirDate = in.readLong();
        onAirStartDate = in.readLong();
        seasonNo = in.readInt();
        episodeNum = in.readInt();
        isNPVR = in.readByte() != 0;
        productType = in.readString();
        slug = in.readString();
        programme_slug = in.readString();
        program_title = in.readString();
        episodeNameU3 = in.readString();
        program_landscapeImage = in.readString();
        landscapeImage = in.readString();
        image = in.readString();
        webSynopsis = in.readString();
        episodeTitle = in.readString();
        subGenre = in.readString();
        avatar = in.readString();
        productSubtitle = in.readString();
        midroll_adbreaks = in.createStringArrayList();
        programmeMeta = in.readParcelable(ProgrammeMeta.class.getClassLoader());
        isAdultContent = in.readByte() != 0;
    }

    /**
     * A field added here must be added at the same position in the Parcel constructor, or every
     * later read shifts and returns the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(cid);
        dest.writeLong(duration);
        dest.writeLong(totalDurationSec);
        dest.writeLong(offAirDate);
        dest.writeLong(onAirStartDate);
        dest.writeInt(seasonNo);
        dest.writeInt(episodeNum);
        dest.writeByte((byte) (isNPVR ? 1 : 0));
        dest.writeString(productType);
        dest.writeString(slug);
        dest.writeString(programme_slug);
        dest.writeString(program_title);
        dest.writeString(episodeNameU3);
        dest.writeString(program_landscapeImage);
        dest.writeString(landscapeImage);
        dest.writeString(image);
        dest.writeString(webSynopsis);
        dest.writeString(episodeTitle);
        dest.writeString(subGenre);
        dest.writeString(avatar);
        dest.writeString(productSubtitle);
        dest.writeStringList(midroll_adbreaks);
        // Written with flags 0 and read back with ProgrammeMeta's class loader; a null
        // programmeMeta comes back as null.
        dest.writeParcelable(programmeMeta, 0);
        dest.writeByte((byte) (isAdultContent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this field to rebuild Episode objects and arrays from a Parcel.
     */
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
     * One shared instance from the no-argument constructor, so every field holds its default
     * value; the two setters change it for every holder.
     */
    public static final Episode SpecialPlayAllEpisode = new Episode();

    /**
     * Like most string getters here, it returns the text "Null" for a null field, so callers never
     * receive null from it.
     */
    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    public static Creator<Episode> getCREATOR() {
        return CREATOR;
    }

    /**
     * Returns totalDurationSec, the same value as getTotalDurationSec, not the duration field.
     */
    public long getDuration() {
        return totalDurationSec;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public String getEpisodeTitle() {
        return episodeTitle == null ? "Null" : episodeTitle;
    }

    /**
     * Unlike the slug and title getters, this one returns null unchanged.
     */
    public String getImage() {
        return image;
    }

    public long getOffAirDate() {
        return offAirDate;
    }

    public long getOnAirStartDate() {
        return onAirStartDate;
    }

    public String getProductId() {
        return productId == null ? "Null" : productId;
    }

    public String getWebSynopsis() {
        return webSynopsis;
    }

    public String getEpisodeNameU3() {
        return episodeNameU3 == null ? "Null" : episodeNameU3;
    }

    public String getProgram_title() {
        return program_title == null ? "Null" : program_title;
    }

    public String getProgramme_slug() {
        return programme_slug == null ? "Null" : programme_slug;
    }


    public String getSubGenre() {
        return subGenre == null ? "Null" : subGenre;
    }

    public String getProductType() {
        return productType == null ? "Null" : productType;
    }

    public String getProgramLandscapeImage() {
        return program_landscapeImage == null ? "Null" : program_landscapeImage;
    }

    public String getLandscapeImage() {
        return landscapeImage == null ? "Null" : landscapeImage;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getProductSubtitle() {
        return productSubtitle;
    }

    /**
     * Builds a new list on each call with repeats removed and keeps the first occurrence of each
     * URL in its original order, so [a, b, a, c] gives [a, b, c]. The map serves only as a
     * seen-set, and the stored list is left as it is. midroll_adbreaks must be non-null because
     * the loop iterates it directly.
     */
    public List<String> getMidroll_adbreaks() {
        Map<String, String> map = new HashMap<>();
        List<String> temp = new ArrayList<>();
        for (String url : midroll_adbreaks) {
            if (!map.containsKey(url)){
                map.put(url, url);
                temp.add(url);
            }
        }
        return temp;
    }

    public ProgrammeMeta getProgrammeMeta() {
        return programmeMeta;
    }

    /**
     * True only when productType is exactly "master", case-sensitive; a null type counts as not an
     * episode.
     */
    public boolean isEpisode() {
        if (productType == null)
            return false;
        return productType.equals("master");
    }

    public boolean isAdultContent() {
        return isAdultContent;
    }

    public void setAdultContent(boolean adultContent) {
        isAdultContent = adultContent;
    }

    /**
     * Get available subtitles for current episode
     * @return list of subtitle codes
     */
    public List<String> getProductSubtitleCodes() {
        List<String> objectStreams = new ArrayList<>();
        // A null productSubtitle yields an empty list.
        if (productSubtitle != null) {
            // All whitespace is removed and the text is lowercased before splitting. " English,
            // Chinese ,Korean" becomes english, chinese and korean; the first two map to GBR and
            // TRD, while korean throws in mapLocaleToCode, is logged and is left out.
            String[] locales = productSubtitle.replaceAll("\\s+", "").toLowerCase().split(",");

            for (String local : locales) {
                try {
                    objectStreams.add(mapLocaleToCode(local));
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "getProductSubtitleCodes: ", e);
                }
            }
        }
        return objectStreams;
    }

    /**
     * The caption choices of getProductSubtitleCodes(), in the same order.
     */
    public ArrayList<SubtitleOption> getSubtitleOption() {
        ArrayList<SubtitleOption> options = new ArrayList<>();
        for (String code : getProductSubtitleCodes()) {
            SubtitleOption option = SubtitleOption.fromCode(code);
            // Any code that SubtitleOption.fromCode does not recognise gives null and is dropped,
            // so this list can be shorter than the code list.
            if (option != null) options.add(option);
        }
        return options;
    }

    public Social getSocial() {
        return social;
    }

    public long getTotalDurationSec() {
        return totalDurationSec;
    }

    public void setTotalDurationSec(long totalDurationSec) {
        this.totalDurationSec = totalDurationSec;
    }

    /**
     * Accepts only the seven lowercase language names below. Any other input throws
     * IllegalArgumentException, which getProductSubtitleCodes catches and logs.
     */
    @NonNull
    private String mapLocaleToCode(String local) {
        switch (local) {
            case "english":
                return "GBR";
            case "chinese":
                return "TRD";
            case "italian":
                return "ITA";
            case "japanese":
                return "JAP";
            case "french":
                return "FRA";
            case "german":
                return "DEU";
            case "spanish":
                return "ESP";
            default:
                throw new IllegalArgumentException("Invalid locale " + local);
        }
    }

    // Return the Episode On-Air year in Calendar format
    public String getEpisodeOnAirYear() {
        // Calendar.getInstance uses the device's default time zone, so the year returned depends
        // on the zone the device is set to.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getOnAirStartDate());

        return String.valueOf(c.get(Calendar.YEAR));
    }

    // Return the Episode On-Air month in Calendar format
    public String getEpisodeOnAirMonth() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getOnAirStartDate());

        // Calendar.MONTH counts from 0, hence the +1: a March timestamp gives 2, which is returned
        // as "3", with no zero padding.
        return String.valueOf(c.get(Calendar.MONTH) + 1);
    }

    // Return the Episode On-Air date in Calendar format
    public String getEpisodeOnAirDay() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(getOnAirStartDate());

        // DAY_OF_MONTH starts at 1 and is not padded, so the fifth of the month gives "5".
        return String.valueOf(c.get(Calendar.DAY_OF_MONTH));
    }

    public boolean isNPVR() {
        return isNPVR;
    }

    @Override
    public String toString() {
        // Prints raw field values, so null fields appear as null rather than "Null"; social is not
        // included.
        return "Episode{" +
                "productId='" + productId + '\'' +
                ", cid='" + cid + '\'' +
                ", duration=" + duration +
                ", totalDurationSec=" + totalDurationSec +
                ", offAirDate=" + offAirDate +
                ", onAirStartDate=" + onAirStartDate +
                ", seasonNo=" + seasonNo +
                ", episodeNum=" + episodeNum +
                ", isNPVR=" + isNPVR +
                ", productType='" + productType + '\'' +
                ", slug='" + slug + '\'' +
                ", programme_slug='" + programme_slug + '\'' +
                ", program_title='" + program_title + '\'' +
                ", episodeNameU3='" + episodeNameU3 + '\'' +
                ", program_landscapeImage='" + program_landscapeImage + '\'' +
                ", landscapeImage='" + landscapeImage + '\'' +
                ", image='" + image + '\'' +
                ", webSynopsis='" + webSynopsis + '\'' +
                ", episodeTitle='" + episodeTitle + '\'' +
                ", subGenre='" + subGenre + '\'' +
                ", avatar='" + avatar + '\'' +
                ", productSubtitle='" + productSubtitle + '\'' +
                ", midroll_adbreaks=" + midroll_adbreaks +
                ", programmeMeta=" + programmeMeta +
                ", isAdultContent=" + isAdultContent +
                '}';
    }
}
