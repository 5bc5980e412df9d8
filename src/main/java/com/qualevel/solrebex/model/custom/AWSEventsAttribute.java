/*
 * Builds the attributes of an analytics event about one episode. The constructor reads the user,
 * programme and episode, fills the public string fields, and uses sourceString to turn a
 * SourceType into a path. The two position fields are not set by the constructor and stay 0 until
 * a caller assigns them.
 */
package com.qualevel.solrebex.model.custom;

import android.text.TextUtils;

import com.qualevel.solrebex.model.solrebex.episode.Episode;
import com.qualevel.solrebex.model.solrebex.program.Programme;
import com.qualevel.solrebex.model.solrebex.user.User;

import java.util.ArrayList;

public class AWSEventsAttribute{
    public String userId = "";
    public String genre_id = "";
    public String source;
    public static enum SourceType{
        Search,
        Home,
        Direct,
        Genre,
        Bookmark,
        History,
        ProgramDetail
    }

    /**
     * Maps a screen type to a path. ProgramDetail and Genre both give "/encore", and Direct has no
     * case, so it falls to the default and yields the empty string.
     */
    private String sourceString(SourceType type)
    {
        String mSource = "";
        switch(type)
        {
            case Search:
                mSource = "/search";
                break;
            case Home:
                mSource = "/";
                break;
            case ProgramDetail:
                mSource = "/encore";
                break;
            case Genre:
                mSource = "/encore";
                break;
            case Bookmark:
                mSource = "/favourites";
                break;
            case History:
                mSource =  "/watched";
                break;
            default:
                break;
        }
        return mSource;
    }
    public String destination;
    public String serie_id;
    public String video_id;
    public String episode_title;
    public String onair_datetime;
    public String video_type;
    public int from_position;
    public int seeked_position;

    public AWSEventsAttribute(User user, Programme programme, Episode episode,
                              SourceType sourceType, String prevSlug){
        // Guests keep the empty default userId. The constructor dereferences user, programme and
        // episode, so none of them may be null.
        if(user.isLogined())
            this.userId = user.userId;
        if(sourceType == SourceType.ProgramDetail) {
            this.source = sourceString(SourceType.ProgramDetail) + prevSlug;
        }else
            this.source = sourceString(sourceType);
        // For programme slug "abc" and episode slug "ep1", the destination is "/encore/abc#ep1".
        this.destination = sourceString(SourceType.ProgramDetail) + "/" +programme.getSlug() + "#" + episode.getSlug();
        ArrayList<String> genresStrArr = new ArrayList<>();
        for (int i = 0; i < programme.getGenres().size(); i++) {
            genresStrArr.add(programme.getGenres().get(i).slug);
        }
        // The genre slugs are joined with commas, so a programme with no genres gives an empty
        // string.
        this.genre_id = TextUtils.join(",", genresStrArr);
        this.serie_id = programme.getSlug();
        this.video_id = episode.getSlug();
        this.episode_title = episode.getEpisodeNameU3();
        // Integer division drops the remainder before the value becomes text, so 1234567 becomes
        // "1234".
        this.onair_datetime = (episode.getOnAirStartDate() / 1000)+"";
        this.video_type = episode.getProductType();
    }


}
