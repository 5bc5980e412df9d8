/*
 * Models one programme with its episodes, clips, genres, images, language and ad data, and carries
 * it between Android components as a Parcelable. Most String getters return the literal "Null" for
 * a missing field, and list getters return a new empty ArrayList instead of null.
 * getAvailableTrailer combines episodes, clips and programmeMeta to pick the trailer for the
 * episode after the current one. writeToParcel and the Parcel constructor must list fields in
 * exactly the same order; programmeMeta is not in the parcel and comes back null.
 */
package com.qualevel.solrebex.model.solrebex.program;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.ad.AdSpec;
import com.qualevel.solrebex.model.solrebex.article.Article;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.genre.Genre;

import java.util.ArrayList;
import java.util.List;

public class Programme implements Parcelable {
    /**
     * Static and changeable through setTAG, so a change applies to every Programme.
     */
    private static String TAG = "Programme";
    String programmeId, nodeId, slug;
    List<Episode> episodes, clips;
    Genre genre;
    Fresh fresh;
    String name;
    String title;
    String synopsis;
    String description;
    String actors;
    String landscapeImage;
    String portraitImage;
    boolean isDirty;
    String _id;
    String seriesBrandName;
    int view_count;
    String topicArn;
    List<String> __footers;
    List<Genre> genres;
    List<String> onAirDates;
    String languages;
    String seasonNo;
    int episodeCount;
    String subtitleLanguage;
    String originalLanguage;
    String audioLanguage;
    String displayOrder;
    String libId;
    String avatar;
    String admin_ui_name;
    String sponsor;
    // the programme's articles and coming airings (not parcelled)
    List<Article> articles;
    List<EPG> epgs;

    @Override
    public String toString() {
        return "Programme{" +
                "programmeId='" + programmeId + '\'' +
                ", nodeId='" + nodeId + '\'' +
                ", slug='" + slug + '\'' +
                ", episodes=" + episodes +
                ", clips=" + clips +
                ", genre=" + genre +
                ", fresh=" + fresh +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", synopsis='" + synopsis + '\'' +
                ", actors='" + actors + '\'' +
                ", landscapeImage='" + landscapeImage + '\'' +
                ", isDirty=" + isDirty +
                ", admin_ui_name='" + admin_ui_name + '\'' +
                ", view_count=" + view_count +
                ", topicArn='" + topicArn + '\'' +
                ", __footers=" + __footers +
                ", onAirDates=" + onAirDates +
                ", languages='" + languages + '\'' +
                ", libId='" + libId + '\'' +
                ", displayOrder='" + displayOrder + '\'' +
                ", description='" + description + '\'' +
                ", sponsor='" + sponsor + '\'' +
                ", portraitImage='" + portraitImage + '\'' +
                ", seriesBrandName='" + seriesBrandName + '\'' +
                ", audioLanguage='" + audioLanguage + '\'' +
                ", originalLanguage='" + originalLanguage + '\'' +
                ", seasonNo='" + seasonNo + '\'' +
                ", episodeCount=" + episodeCount +
                ", subtitleLanguage='" + subtitleLanguage + '\'' +
                ", avatar='" + avatar + '\'' +
                ", avatar='" + avatar + '\'' +
                ", _id='" + _id + '\'' +
                ", programmeMeta='" + programmeMeta + '\'' +
                ", ad_spec='" + ad_spec + '\'' +
                '}';
    }

    public String getActors() {
        return actors != null ? actors: "Null";
    }

    public static Parcelable.Creator<Programme> getCREATOR() {
        return CREATOR;
    }

    public String getDescription() {
        return description != null ? description: "Null";
    }

    public List<Episode> getClips() {
        // The empty list is new on each call and is not stored, so items added to it never reach
        // the programme; getEpisodes, getArticles and getEpgs work the same way.
        return clips != null ? clips: new ArrayList<>();
    }

    public static String getTAG() {
        return TAG;
    }

    public List<Episode> getEpisodes() {
        return episodes != null ? episodes: new ArrayList<>();
    }

    public List<Article> getArticles() {
        return articles != null ? articles: new ArrayList<>();
    }

    public List<EPG> getEpgs() {
        return epgs != null ? epgs: new ArrayList<>();
    }

    /**
     * Returns the clip whose product type is "trailer" and whose episode number is one past the
     * current episode, or null. The current episode is the last in the list when programmeMeta is
     * consecutive, else the first: consecutive with a last episodeNum of 5 looks for a trailer
     * numbered 6.
     */
    public Episode getAvailableTrailer() {
        if(this.clips != null && this.clips.size() > 0) {
            // Used when there are no episodes or no programmeMeta; the search then matches only a
            // trailer numbered -98.
            int episodeNum = -99;
            if(this.episodes != null && this.episodes.size() > 0 &&  this.programmeMeta != null) {
                if (this.programmeMeta.isConsecutive()) {
                    episodeNum = this.episodes.get(this.episodes.size() - 1).getEpisodeNum();
                } else {
                    episodeNum = this.episodes.get(0).getEpisodeNum();
                }
            }
            int nextEp = episodeNum + 1;
            for (Episode clip : this.clips) {
                // The first match in list order is returned, so when two trailers share a number
                // the earlier one wins; the type comparison is case-sensitive.
                if (clip.getProductType().equals("trailer") && clip.getEpisodeNum() == nextEp) {
                    return clip;
                }
            }
        }
        return null;
    }

    public String getTitle() {
        return title != null ? title: "Null";
    }

    public String getLandscapeImage() {
        // Same order as in HotProgramme: avatar, then landscapeImage, then "Null".
        return avatar != null ? avatar: landscapeImage != null ? landscapeImage: "Null";
    }

    public String getSynopsis() {
        // Surrounding whitespace is trimmed only when a synopsis is present; a missing one becomes
        // "Null".
        return synopsis != null ? synopsis.trim(): "Null";
    }

    public Fresh getFresh() {
        return fresh;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLandscapeImage(String landscapeImage) {
        this.landscapeImage = landscapeImage;
    }

    public static void setTAG(String TAG) {
        Programme.TAG = TAG;
    }

    public String getSlug() {
        return slug != null ? slug: "Null";
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getSponsor() {
        return sponsor != null ? sponsor: "Null";
    }

    public boolean getIsDirty() {
        return isDirty;
    }

    public String get_id() {
        return _id != null ? _id: "Null";
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Genre getGenre() {
        return genre;
    }

    public List<Genre> getGenres() {
        // Unlike getGenresStr, this returns null when no genres are set.
        return genres;
    }

    /**
     * Joins each genre's slug with commas and no spaces, so slugs drama and comedy give
     * "drama,comedy"; a null list and an empty list both give "".
     */
    public String getGenresStr() {
        if(genres == null) return "";
        List<String> result = new ArrayList<>();
        for(int i = 0; i < genres.size(); i++) {
            result.add(genres.get(i).getSlug());
        }
        return TextUtils.join(",", result);
    }

    public AdSpec getAdSpec() {
        return ad_spec;
    }

    public void setAdSpec() {
        this.ad_spec = ad_spec;
    }

    AdSpec ad_spec;

    @Expose
    public ProgrammeMeta programmeMeta;

    public String getProgrammeId() {
        return programmeId;
    }

    /**
     * Leaves every field at its default: null references, false and zero.
     */
    public Programme() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that Programme(Parcel) reads back; a new field needs its
        // write and its read at the same position in both, or every later value is read from the
        // wrong place.
        dest.writeString(this.programmeId);
        dest.writeString(this.nodeId);
        dest.writeString(this.slug);
        // writeTypedList records a null list distinctly, so createTypedArrayList returns null for
        // it and a new list otherwise.
        dest.writeTypedList(this.episodes);
        dest.writeTypedList(this.clips);
        dest.writeParcelable(this.genre, flags);
        dest.writeParcelable(this.fresh, flags);
        dest.writeString(this.name);
        dest.writeString(this.title);
        dest.writeString(this.synopsis);
        dest.writeString(this.actors);
        dest.writeString(this.landscapeImage);
        // A boolean goes over as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.isDirty ? (byte) 1 : (byte) 0);
        dest.writeString(this.admin_ui_name);
        dest.writeInt(this.view_count);
        dest.writeString(this.topicArn);
        dest.writeStringList(this.__footers);
        dest.writeStringList(this.onAirDates);
        dest.writeString(this.languages);
        dest.writeString(this.libId);
        dest.writeString(this.displayOrder);
        dest.writeString(this.description);
        dest.writeString(this.sponsor);
        dest.writeString(this.portraitImage);
        dest.writeString(this.seriesBrandName);
        dest.writeString(this.audioLanguage);
        dest.writeString(this.originalLanguage);
        dest.writeString(this.seasonNo);
        dest.writeInt(this.episodeCount);
        dest.writeString(this.subtitleLanguage);
        dest.writeString(this.avatar);
        dest.writeString(this._id);
        dest.writeTypedList(this.genres);
        dest.writeParcelable(this.ad_spec, flags);
    }

    /**
     * Reads in the writer's order; programmeMeta is not in the parcel, so it stays null here and
     * getAvailableTrailer then falls back to the -99 value.
     */
    protected Programme(Parcel in) {
        this.programmeId = in.readString();
        this.nodeId = in.readString();
        this.slug = in.readString();
        this.episodes = in.createTypedArrayList(Episode.CREATOR);
        this.clips = in.createTypedArrayList(Episode.CREATOR);
        this.genre = in.readParcelable(Genre.class.getClassLoader());
        this.fresh = in.readParcelable(Fresh.class.getClassLoader());
        this.name = in.readString();
        this.title = in.readString();
        this.synopsis = in.readString();
        this.actors = in.readString();
        this.landscapeImage = in.readString();
        this.isDirty = in.readByte() != 0;
        this.admin_ui_name = in.readString();
        this.view_count = in.readInt();
        this.topicArn = in.readString();
        this.__footers = in.createStringArrayList();
        this.onAirDates = in.createStringArrayList();
        this.languages = in.readString();
        this.libId = in.readString();
        this.displayOrder = in.readString();
        this.description = in.readString();
        this.sponsor = in.readString();
        this.portraitImage = in.readString();
        this.seriesBrandName = in.readString();
        this.audioLanguage = in.readString();
        this.originalLanguage = in.readString();
        this.seasonNo = in.readString();
        this.episodeCount = in.readInt();
        this.subtitleLanguage = in.readString();
        this.avatar = in.readString();
        this._id = in.readString();
        // Typed lists are rebuilt with the element CREATOR, while single Parcelables such as
        // ad_spec are read with the element's class loader.
        this.genres = in.createTypedArrayList(Genre.CREATOR);
        this.ad_spec = in.readParcelable(AdSpec.class.getClassLoader());
    }

    public static final Creator<Programme> CREATOR = new Creator<Programme>() {
        @Override
        public Programme createFromParcel(Parcel source) {
            return new Programme(source);
        }

        @Override
        public Programme[] newArray(int size) {
            return new Programme[size];
        }
    };
}
