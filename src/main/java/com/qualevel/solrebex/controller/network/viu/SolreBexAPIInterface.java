/*
 * Declares the Retrofit endpoints of the main content and account API: catalogue reads (channels,
 * genres, programmes, EPG, topics, articles, search) and user calls under /me. Methods that return
 * a value run synchronously on the calling thread. The void methods that take a Callback return at
 * once and deliver their result later. Every /me call takes timestamp and nonce as its last two
 * path segments, so a caller must supply both for each request. Path values are URL-encoded by
 * Retrofit, since no encode=false is set here.
 */
package com.qualevel.solrebex.controller.network.viu;

import com.qualevel.solrebex.model.solrebex.network.ArticleResp;
import com.qualevel.solrebex.model.solrebex.network.ArticlesResp;
import com.qualevel.solrebex.model.solrebex.network.ChannelEPGResp;
import com.qualevel.solrebex.model.solrebex.network.ChannelResp;
import com.qualevel.solrebex.model.solrebex.network.ChannelsResp;
import com.qualevel.solrebex.model.solrebex.network.DeleteBookingResp;
import com.qualevel.solrebex.model.solrebex.network.DeleteChaseResp;
import com.qualevel.solrebex.model.solrebex.network.EPGWidgetResp;
import com.qualevel.solrebex.model.solrebex.network.GenreResp;
import com.qualevel.solrebex.model.solrebex.network.GenresResp;
import com.qualevel.solrebex.model.solrebex.network.HotResp;
import com.qualevel.solrebex.model.solrebex.network.LoginResp;
import com.qualevel.solrebex.model.solrebex.network.ProgrammeResp;
import com.qualevel.solrebex.model.solrebex.network.ProgrammesResp;
import com.qualevel.solrebex.model.solrebex.network.PromotionBannerResp;
import com.qualevel.solrebex.model.solrebex.network.RegisterDeviceResp;
import com.qualevel.solrebex.model.solrebex.network.RemoveDeviceAssociationResp;
import com.qualevel.solrebex.model.solrebex.network.SearchArticleListResp;
import com.qualevel.solrebex.model.solrebex.network.SearchClipListResp;
import com.qualevel.solrebex.model.solrebex.network.SearchEpisodeListResp;
import com.qualevel.solrebex.model.solrebex.network.SearchGroupResp;
import com.qualevel.solrebex.model.solrebex.network.SearchProgrammeListResp;
import com.qualevel.solrebex.model.solrebex.network.SlatesResp;
import com.qualevel.solrebex.model.solrebex.network.TopicsResp;
import com.qualevel.solrebex.model.solrebex.network.UpdateEdmResp;
import com.qualevel.solrebex.model.solrebex.network.UpdateLiveReminderResp;
import com.qualevel.solrebex.model.solrebex.network.UpdateMapDeviceResp;
import com.qualevel.solrebex.model.solrebex.network.UpdatePromotionMsgResp;
import com.qualevel.solrebex.model.solrebex.network.UpdatePwResp;
import com.qualevel.solrebex.model.solrebex.network.UpdateUpdateReminderResp;
import com.qualevel.solrebex.model.solrebex.network.UpdateUserNameResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertBookingResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertChaseResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertUserPhotoResp;
import com.qualevel.solrebex.model.solrebex.network.UpsertWatchResp;
import com.qualevel.solrebex.model.solrebex.network.VersionResp;
import com.qualevel.solrebex.model.solrebex.review.Review;
import com.qualevel.solrebex.model.solrebex.review.ReviewResp;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface SolreBexAPIInterface {

    /**
     * The v=2 query is part of the fixed path string, so every channel list request sends it
     * unchanged.
     */
    @GET("/channels?v=2")
    ChannelsResp retrieveChannels();

    /**
     * No parameters; Gson maps the JSON reply onto VersionResp.
     */
    @GET("/android/version")
    VersionResp retrieveVersion();

    //Promotion Banner
    @GET("/carousel")
    PromotionBannerResp promotionBanner(@Query("bannerType") String bannerType, @Query("locationSlug" ) String locationSlug);

    // genres
    @GET("/genres")
    GenresResp retrieveGenres();

    /**
     * genresId fills the path segment: "12" gives /genres/12.
     */
    @GET("/genres/{genresId}")
    GenreResp retrieveGenre(@Path("genresId") String genresId);

    // programme
    @GET("/programmes")
    ProgrammesResp retrieveProgrammes();

    /**
     * The id is escaped as a path segment, so reserved characters in it cannot add extra path
     * levels.
     */
    @GET("/programmes/{id}")
    ProgrammeResp retrieveProgramme(@Path("id") String id);


    // channels
    @GET("/channels/{id}")
    ChannelResp retrieveChannel(@Path("id") String id);


    /**
     * channel_slug is sent as a query parameter; Retrofit leaves out a query parameter whose value
     * is null.
     */
    @GET("/slates")
    SlatesResp retrieveSlates(@Query("channel_slug") String channel_slug);

    /**
     * Fetches the EPG listing for the id given in the path.
     */
    @GET("/epgs/{id}")
    ChannelEPGResp retrieveChannelEPG(@Path("id") String id);

    @FormUrlEncoded
    @POST("/device/{device_slug}")
    RegisterDeviceResp registerDevice(@Path("device_slug") String device_slug, @Field("deviceid") String deviceid, @Field("os") String os, @Field("osv") String osv,
                                             @Field("model") String model, @Field("brand") String brand, @Field("push_token") String push_token,
                                             @Field("nowtv_session") String nowtv_session, @Field("userid") String userid);

    /**
     * POST on this path links the account to the device; removeDevice below sends DELETE to the
     * same path to undo it.
     */
    @POST("/me/using/{device_slug}/{timestamp}/{nonce}")
    UpdateMapDeviceResp updateMapDevice(@Path("device_slug") String device_slug, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * Mirrors updateMapDevice with the same path segments but the DELETE method.
     */
    @DELETE("/me/using/{device_slug}/{timestamp}/{nonce}")
    RemoveDeviceAssociationResp removeDevice(@Path("device_slug") String device_slug, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * A GET whose own parameters are only timestamp and nonce, so no credentials appear in this
     * signature.
     */
    @GET("/me/{timestamp}/{nonce}")
    LoginResp login(@Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * is_on is sent as an int form field; the caller picks the value, and the next three toggles
     * follow the same shape.
     */
    @FormUrlEncoded
    @POST("/me/prog_update_reminder/{timestamp}/{nonce}")
    UpdateUpdateReminderResp updateUpdateReminder(@Field("is_on") int is_on, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * Same form shape as the update reminder call, on the live_reminder path.
     */
    @FormUrlEncoded
    @POST("/me/live_reminder/{timestamp}/{nonce}")
    UpdateLiveReminderResp updateLiveReminder(@Field("is_on") int is_on, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * Same form shape, on the promotion_msg path.
     */
    @FormUrlEncoded
    @POST("/me/promotion_msg/{timestamp}/{nonce}")
    UpdatePromotionMsgResp updatePromotMsg(@Field("is_on") int is_on, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * Same form shape, on the edm path.
     */
    @FormUrlEncoded
    @POST("/me/edm/{timestamp}/{nonce}")
    UpdateEdmResp updateEdm(@Field("is_on") int is_on, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * No parameters; the whole widget listing comes back in EPGWidgetResp.
     */
    @GET("/epgwidget")
    EPGWidgetResp retreiveEPGWidget();

    /**
     * Returns all topics in one TopicsResp, with no paging parameters.
     */
    @GET("/topics")
    TopicsResp topics();

    /**
     * The keyword travels as a path segment, so spaces and slashes in it are escaped rather than
     * splitting the path.
     */
    @GET("/search/{keyword}")
    SearchGroupResp retrieveSearchGroup(@Path("keyword") String keyword);

    // review
    @POST("/review")
    void reviewAsync(@Body Review review, Callback<ReviewResp> cb);

    //---------------------------------------------------------------------------------------------------------------------------------------------------

    //Get hot programs
    @GET("/hot")
    HotResp retrieveHot();

    //Get Articles with pagination
    @GET("/articles")
    ArticlesResp retrieveArticles(@Query("skip") int offset, @Query("limit") int limit);

    //Get Article with slug
    @GET("/articles/{article_slug}")
    ArticleResp retrieveArticle(@Path("article_slug") String article_slug);

    /**
     * Both times are long form fields; the video id or slug fills the first path segment.
     */
    @FormUrlEncoded
    @POST("/me/watch/{video_id_or_slug}/{timestamp}/{nonce}")
    UpsertWatchResp upsertWatch(@Path("video_id_or_slug") String video_id_or_slug, @Field("last_watch_on") long last_watch_on, @Field("last_stop_at") long last_stop_at, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    //Upsert chase
    @FormUrlEncoded
    @POST("/me/chase/{programme_id_or_slug}/{timestamp}/{nonce}")
    UpsertChaseResp upsertChase(@Path("programme_id_or_slug") String programme_id_or_slug,
                                       @Field("notify_before_start") boolean notify_before_start, @Path("timestamp") String timestamp, @Path("nonce") String nonce);


    /**
     * Removes the chase that upsertChase creates, using the same path with DELETE.
     */
    @DELETE("/me/chase/{programme_id_or_slug}/{timestamp}/{nonce}")
    DeleteChaseResp deleteChase(@Path("programme_id_or_slug") String programme_id_or_slug, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * Synchronous variant: blocks until UpsertBookingResp is parsed.
     */
    @POST("/me/booking/{epg_id_or_slug}/{timestamp}/{nonce}")
    UpsertBookingResp upsertBooking(@Path("epg_id_or_slug") String epg_id_or_slug, @Path("timestamp") String timestamp, @Path("nonce") String nonce);


    /**
     * Same path as upsertBooking but returns at once; the result or error goes to respCallback,
     * which Retrofit on Android runs on the main thread.
     */
    @POST("/me/booking/{epg_id_or_slug}/{timestamp}/{nonce}")
    void upsertBookingAsync(@Path("epg_id_or_slug") String epg_id_or_slug, @Path("timestamp") String timestamp, @Path("nonce") String nonce, Callback<UpsertBookingResp> respCallback);


    /**
     * Synchronous removal of the booking on the same path as upsertBooking.
     */
    @DELETE("/me/booking/{epg_id_or_slug}/{timestamp}/{nonce}")
    DeleteBookingResp deleteBooking(@Path("epg_id_or_slug") String epg_id_or_slug, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * Asynchronous twin of deleteBooking; the outcome arrives through respCallback instead of a
     * return value.
     */
    @DELETE("/me/booking/{epg_id_or_slug}/{timestamp}/{nonce}")
    void deleteBookingAsync(@Path("epg_id_or_slug") String epg_id_or_slug, @Path("timestamp") String timestamp, @Path("nonce") String nonce, Callback<DeleteBookingResp> respCallback);


    /**
     * The new name is sent as a single form field.
     */
    @FormUrlEncoded
    @POST("/me/name/{timestamp}/{nonce}")
    UpdateUserNameResp updateUserName(@Field("name") String name, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * The old password, new password and confirmation are sent as three separate form fields;
     * nothing here checks that the last two match.
     */
    @FormUrlEncoded
    @POST("/me/password/{timestamp}/{nonce}")
    UpdatePwResp updatePw(@Field("old_password") String old_password, @Field("password") String password, @Field("password_confirm") String password_confirm, @Path("timestamp") String timestamp, @Path("nonce") String nonce);

    /**
     * Multipart upload: the photo part takes its content type from the TypedFile, and description
     * goes as a separate text part.
     */
    @Multipart
    @POST("/me/photo/{timestamp}/{nonce}")
    UpsertUserPhotoResp upsertUserPhoto(
            @Part("photo") TypedFile photoFile,
            @Part("description") String description,
            @Path("timestamp") String timestamp, @Path("nonce") String nonce
    );

    // search
    //Search Programme
    @GET("/Programme/search/{keyword}")
    SearchProgrammeListResp retrieveProgrammeSearchList(@Path("keyword") String keyword,
                                                               @Query("skip") int skip, @Query("limit") int limit);

    //Search Clip
    @GET("/Clip/search/{keyword}")
    SearchClipListResp retrieveClipSearchList(@Path("keyword") String keyword,
                                                     @Query("skip") int skip, @Query("limit") int limit);

    //Search Episode
    @GET("/Episode/search/{keyword}")
    SearchEpisodeListResp retrieveEpisodeearchList(@Path("keyword") String keyword,
                                                          @Query("skip") int skip, @Query("limit") int limit);

    //Search Article
    @GET("/Article/search/{keyword}")
    SearchArticleListResp retrieveArticleSearchList(@Path("keyword") String keyword,
                                                           @Query("skip") int skip, @Query("limit") int limit);
}
