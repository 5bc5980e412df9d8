/*
 * Holds one article's data in package-private fields with read-only getters, several of which
 * return the literal text "Null" in place of a missing string. getContentHtml wraps the article
 * body in a full HTML page. getPlayStatus decides how the article's linked broadcast can be
 * played, either by comparing the current time with its EPG slot or by checking for an episode.
 * The class moves between Android components as a Parcelable: writeToParcel and the Parcel
 * constructor handle the same fields in the same order, and CREATOR rebuilds instances from a
 * Parcel.
 */
package com.qualevel.solrebex.model.solrebex.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.qualevel.solrebex.model.solrebex.EPG;
import com.qualevel.solrebex.model.solrebex.Target;
import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.program.Social;
import com.qualevel.solrebex.util.Util;

import java.util.Calendar;
import java.util.List;

public class Article implements Parcelable {

    private static String TAG = "Article";

    long archivedDate;
    long taskLastUpdateTime;
    int workflowState;

    String state;
    String title;
    String avatar;
    /**
     * Selects which link getPlayStatus inspects: "epg" uses the epg slot and "episode" uses
     * getEpisode, while any other value ends in NOTHING.
     */
    String associateTo;
    String slug;
    String sid;
    String mandarin_slug;
    String excerpt;
    String content;

    long publishedDate;

    List<ArticleCategory>articlecategory;
    List<String>tags;
    Social social;


    Target __target;
    EPG epg;
    /**
     * When episode is null, getEpisode returns video in its place, so either field can stand for
     * the playable episode.
     */
    Episode episode;
    Episode video;

    Thumbnail thumbnail;
    boolean willReleaseVOD;

    @Override
    public String toString() {
        return "Article{" +
                "__target=" + __target +
                ", mandarin_slug='" + mandarin_slug + '\'' +
                ", state='" + state + '\'' +
                ", publishedDate=" + publishedDate +
                ", archivedDate=" + archivedDate +
                ", workflowState=" + workflowState +
                ", taskLastUpdateTime=" + taskLastUpdateTime +
                ", title='" + title + '\'' +
                ", slug='" + slug + '\'' +
                ", associateTo='" + associateTo + '\'' +
                ", willReleaseVOD=" + willReleaseVOD +
                ", excerpt='" + excerpt + '\'' +
                ", sid='" + sid + '\'' +
                ", tags=" + tags +
                ", social=" + social +
                ", epg=" + epg +
                ", episode=" + episode +
                ", articlecategory=" + articlecategory +
                ", video=" + video +
                '}';
    }

    /**
     * Returns an empty string when content is null, even if a title is asked for. Otherwise the
     * head comes from Util.getWebviewHeader, and the body holds the optional title block followed
     * by content, both inserted as markup without change.
     */
    public String getContentHtml(Boolean needTitle) {

        String mTitleHtml = "";
        String html= "";

        if (content == null) {
            return html;
        }

        if (needTitle){
            mTitleHtml = "<div id=\"app-title\"><h2>" + title + "</h2></div>";
        }

        html = "<!DOCTYPE html><html><head>" + Util.getWebviewHeader() + "</head><body>" + mTitleHtml + content + "</body></html>";
        return html;
    }

    public EPG getEpg() {
        return epg;
    }

    /**
     * Like getTitle and getSlug, this yields the text "Null" rather than null, so callers always
     * receive a non-null string.
     */
    public String getExcerpt() {
        return  excerpt == null ? "Null" : excerpt;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getTitle() {
        return title == null ?  "Null": title;
    }

    public List<ArticleCategory> getArticlecategory() {
        return articlecategory;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getTaskLastUpdateTime() {
        return taskLastUpdateTime;
    }

    public boolean isWillReleaseVOD() {
        return willReleaseVOD;
    }

    public int getWorkflowState() {
        return workflowState;
    }

    public long getArchivedDate() {
        return archivedDate;
    }

    public String getAssociateTo() {
        return associateTo;
    }

    public String getMandarin_slug() {
        return mandarin_slug;
    }

    public long getPublishedDate() {
        return publishedDate;
    }

    public String getSid() {
        return sid;
    }

    public String getState() {
        return state;
    }

    public String getSlug() {
        return slug == null ? "Null" : slug;
    }

    public Social getSocial() {
        return social;
    }

    public Target get__target() {
        return __target;
    }

    public String getContent() {
        return content;
    }

    public static Creator<Article> getCREATOR() {
        return CREATOR;
    }

    /**
     * Falls back to video only when episode is null; if both are null the result is null.
     */
    public Episode getEpisode() {
        return episode == null && video != null ? video : episode;
    }

    public Episode getVideo() {
        return video;
    }

    public enum Type {
        LIVE,
        FUTURE,
        REPLAY,
        NOTHING,
        COMMINGSOON
    }

    /**
     * Checks the cases in order. Take an EPG slot with start 1000 and end 2000, compared with the
     * current epoch milliseconds. At 1500 the result is LIVE, and both bounds are inclusive. At
     * 500 it is FUTURE. At 2500 it is REPLAY when willReleaseVOD is set and getEpisode finds an
     * episode, COMMINGSOON when the flag is set but there is no episode, and NOTHING otherwise.
     * For associateTo "episode", the result is REPLAY whenever getEpisode is non-null.
     */
    public Type getPlayStatus() {
        Calendar today = Calendar.getInstance();

        Calendar nowTime=Calendar.getInstance();

        if (associateTo.equals("epg")) {

            if (epg != null) {

                if (today.getTimeInMillis() >= epg.getStart() && today.getTimeInMillis() <= epg.getEnd()) {
                    return Type.LIVE;
                }
                else if (epg.getStart() > today.getTimeInMillis() && epg.getEnd() > today.getTimeInMillis()) {
                    nowTime.setTimeInMillis(epg.getStart());
                    return Type.FUTURE;
                }
                else if (willReleaseVOD && getEpisode() != null && today.getTimeInMillis() > epg.getEnd()) {
                    return Type.REPLAY;
                }
                else if (willReleaseVOD && (today.getTimeInMillis() > epg.getEnd())) {
                    return Type.COMMINGSOON;
                }

            }

        }
        else if (associateTo.equals("episode")) {

            if (getEpisode() != null) {
                return Type.REPLAY;
            }

        }

        return Type.NOTHING;
    }

    public Article() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the wire format, and the Parcel constructor reads in exactly this
     * sequence. Adding, removing or reordering a field must be done in both places, or later
     * fields are read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.slug);
        dest.writeString(this.title);
        dest.writeLong(this.publishedDate);
        dest.writeString(this.excerpt);
        dest.writeString(this.sid);
        dest.writeString(this.content);
        dest.writeStringList(this.tags);
        dest.writeParcelable(this.social, 0);
        dest.writeParcelable(this.__target, 0);
        dest.writeParcelable(this.epg, 0);
        // Written as a typed list so the constructor can rebuild it with ArticleCategory.CREATOR.
        dest.writeTypedList(this.articlecategory);
        dest.writeParcelable(this.episode, 0);
        dest.writeParcelable(this.video, 0);
        dest.writeLong(this.archivedDate);
        dest.writeLong(this.taskLastUpdateTime);
        dest.writeInt(this.workflowState);
        dest.writeString(this.state);
        dest.writeString(this.avatar);
        dest.writeString(this.associateTo);
        dest.writeString(this.mandarin_slug);
        // The flag travels as a byte, 1 for true and 0 for false; the constructor treats any
        // non-zero byte as true.
        dest.writeByte(this.willReleaseVOD ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.thumbnail, 0);
    }

    /**
     * Reads the fields in the order writeToParcel writes them. Nested parcelables are read with
     * their own class loaders so their types can be resolved.
     */
    protected Article(Parcel in) {
        this.slug = in.readString();
        this.title = in.readString();
        this.publishedDate = in.readLong();
        this.excerpt = in.readString();
        this.sid = in.readString();
        this.content = in.readString();
        this.tags = in.createStringArrayList();
        this.social = in.readParcelable(Social.class.getClassLoader());
        this.__target = in.readParcelable(Target.class.getClassLoader());
        this.epg = in.readParcelable(EPG.class.getClassLoader());
        this.articlecategory = in.createTypedArrayList(ArticleCategory.CREATOR);
        this.episode = in.readParcelable(Episode.class.getClassLoader());
        this.video = in.readParcelable(Episode.class.getClassLoader());
        this.archivedDate = in.readLong();
        this.taskLastUpdateTime = in.readLong();
        this.workflowState = in.readInt();
        this.state = in.readString();
        this.avatar = in.readString();
        this.associateTo = in.readString();
        this.mandarin_slug = in.readString();
        this.willReleaseVOD = in.readByte() != 0;
        this.thumbnail = in.readParcelable(Thumbnail.class.getClassLoader());
    }

    /**
     * Used by Android to recreate Article instances and returned by getCREATOR; newArray only
     * allocates an empty array of the given size.
     */
    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
