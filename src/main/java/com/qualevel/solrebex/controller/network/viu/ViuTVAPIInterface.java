/*
 * Declares the API's HTTP endpoints as Retrofit 1 methods, each with a path relative to the base
 * URL set where the adapter is built. Methods with a plain return type block the calling thread,
 * and the request classes here call them from loadDataFromNetwork. Methods that return an rx
 * Observable hand back the call to be run on subscription. Authenticated calls take the whole
 * Authorization value as a string. The signed /me calls also put a timestamp and a nonce into the
 * path.
 */
package com.qualevel.solrebex.controller.network.viu;

import com.qualevel.solrebex.model.solrebex.Birthday;
import com.qualevel.solrebex.model.solrebex.LastWatch;
import com.qualevel.solrebex.model.solrebex.genre.ProgrammesGenre;
import com.qualevel.solrebex.model.solrebex.network.ChannelEPGResp;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;
import com.qualevel.solrebex.model.solrebex.network.DeleteChaseResp;
import com.qualevel.solrebex.model.solrebex.network.FilterDetailResp;
import com.qualevel.solrebex.model.solrebex.network.FollowUpsResp;
import com.qualevel.solrebex.model.solrebex.network.HomeRowResp;
import com.qualevel.solrebex.model.solrebex.network.HotResp;
import com.qualevel.solrebex.model.solrebex.network.LoginCodeResp;
import com.qualevel.solrebex.model.solrebex.network.LoginValidationResp;
import com.qualevel.solrebex.model.solrebex.network.ProgrammeResp;
import com.qualevel.solrebex.model.solrebex.network.ProgrammesFiltersResp;
import com.qualevel.solrebex.model.solrebex.network.RefreshTokenResp;
import com.qualevel.solrebex.model.solrebex.network.SearchResp;
import com.qualevel.solrebex.model.solrebex.network.SlatesResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertChaseResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertWatchResp;
import com.qualevel.solrebex.model.solrebex.network.UserFavouriteResp;
import com.qualevel.solrebex.model.solrebex.network.UserHistoryResp;
import com.qualevel.solrebex.model.solrebex.network.UserProfileResp;
import com.qualevel.solrebex.model.solrebex.network.VersionResp;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;

public interface ViuTVAPIInterface {



    @GET("/programmes")
    FilterDetailResp retrieveProgrammeTypes(@Query("progType") String progType);

    @GET("/programmes")
    FilterDetailResp retrieveProgrammeGenres(@Query("progGenre") String progType);

    @GET("/programmes")
    FilterDetailResp retrieveProgrammeNatures(@Query("progNature") String progType);

    /**
     * Maps a bare JSON array straight to a list of genre groups, with no wrapper response object.
     */
    @GET("/programmes_by_genre")
    Observable<List<ProgrammesGenre>> retrieveProgrammesByGenreObservable();

    @GET("/programmes")
    Observable<FilterDetailResp> retrieveProgrammesTypesObservable(@Query("progType") String progType);

    @GET("/programmes")
    Observable<FilterDetailResp> retrieveProgrammesGenresObservable(@Query("progGenre") String progType);

    @GET("/programmes")
    Observable<FilterDetailResp> retrieveProgrammesNaturesObservable(@Query("progNature") String progType);


    @GET("/channels")
    Observable<ChannelsResp> retrieveChannels();

    /**
     * The channel slug fills the {id} segment, so the slug "abc" requests /channels/abc.
     */
    @GET("/channels/{id}")
    Observable<ChannelEPGResp> retrieveChannelEPGObservable(@Path("id") String channelSlug);



    @GET("/programmes/filters")
    ProgrammesFiltersResp retrieveProgrammesFilters();

    @GET("/programmes/{id}")
    ProgrammeResp retrieveProgramme(@Path("id") String id);
    /**
     * The keyword is sent as a path segment, not as a query string, so Retrofit encodes it as part
     * of the path.
     */
    @GET("/search/{keyword}")
    SearchResp retrieveSearch(@Path("keyword") String keyword);

    @GET("/programmes/filters")
    Observable<ProgrammesFiltersResp> retrieveProgrammesFiltersObservable();

    /**
     * The sort order and the page size are sent as query parameters. Because limit is a primitive
     * int, it is sent on every call.
     */
    @GET("/programmes")
    Observable<FilterDetailResp> retrieveAllProgram(@Query("sort") String latest,@Query("limit") int limit);

    @GET("/slates")
    Observable<SlatesResp> retrieveSlatesObservable(@Query("channel_slug") String channelSlug);

    @GET("/home")
    Observable<HomeRowResp> retrieveHomeRowObservable();

    @GET("/hot")
    Observable<HotResp> retrieveHotObservable();

    /**
     * Asks for a sign-in code for the given TV id, with the timestamp sent as a query parameter.
     */
    @GET("/session/tv/getCode/{tvid}")
    LoginCodeResp retrieveLoginCode(@Path("tvid") String tvid, @Query("timestamp") String timestamp);

    /**
     * A POST that carries no body. Only the TV id in the path identifies the device.
     */
    @POST("/session/tv/signin/{tvid}")
    LoginValidationResp retrieveLoginValidationStatus(@Path("tvid") String tvid);

    /**
     * Form-encoded OAuth token refresh.
     */
    @FormUrlEncoded
    @POST("/auth-server/oauth/token")
    RefreshTokenResp refreshToken(
            @Field("refresh_token") String refreshToken,
            @Field("grant_type") String grantType,
            @Field("client_id") String client_id,
            @Field("client_secret") String client_secret);

    /**
     * Sends the Birthday object as a JSON body. The result is typed as Object, so callers get
     * whatever Gson builds for an untyped value.
     */
    @POST("/me")
    Object retrieveBirthday(@Header("Authorization") String authHeader, @Body Birthday birthday);

    /**
     * Besides the Authorization header, the timestamp and the nonce go into the URL as path
     * segments.
     */
    @GET("/me/{timestamp}/{nonce}")
    Observable<UserProfileResp> retrieveUserProfileObservable(@Header("Authorization") String header, @Path("timestamp") String timeStamp, @Path("nonce") String nonce);

    @GET("/me/follow-up")
    FollowUpsResp retrieveFollowUps(@Header("Authorization") String header);

    /**
     * The Observable form of retrieveFollowUps, calling the same path with the same header.
     */
    @GET("/me/follow-up")
    Observable<FollowUpsResp> retrieveFollowUpsObservable(@Header("Authorization") String header);

    @GET("/me/history")
    Observable<UserHistoryResp> retrieveUserHistoryObservable(@Header("Authorization") String header);

    @GET("/me/favourite")
    Observable<UserFavouriteResp> retrieveUserFacvouriteObservable(@Header("Authorization") String header);

    /**
     * The request classes compute the nonce from this same timestamp, id and token. These three
     * path segments must therefore come from one set of inputs.
     */
    @POST("/me/chase/{programme_id_or_slug}/{timestamp}/{nonce}")
    UpsertChaseResp upsertChase(
            @Path("programme_id_or_slug") String programme_id_or_slug,
            @Path("timestamp") String timeStamp, @Path("nonce") String nonce, @Header("Authorization")String authHeader);


    /**
     * Uses the same signed path as upsertChase; the DELETE method removes the chase instead.
     */
    @DELETE("/me/chase/{programme_id_or_slug}/{timestamp}/{nonce}")
    DeleteChaseResp deleteChase(
            @Path("programme_id_or_slug") String programme_id_or_slug,
            @Path("timestamp") String timeStamp, @Path("nonce") String nonce, @Header("Authorization")String authHeader);

    /**
     * Signed like upsertChase, and it also sends a LastWatch JSON body with the playback
     * positions.
     */
    @POST("/me/watch/{video_id_or_slug}/{timestamp}/{nonce}")
    UpsertWatchResp upsertWatch(
            @Path("video_id_or_slug") String video_id_or_slug,
            @Path("timestamp") String timeStamp, @Path("nonce") String nonce, @Header("Authorization")String authHeader, @Body LastWatch lastWatch);

    /**
     * Takes no header or parameters, so it can be called before sign-in.
     */
    @GET("/version/androidtv")
    VersionResp retrieveVersion();

}
