package com.qualevel.solrebex.controller.network.now;

import com.qualevel.solrebex.model.now.network.LiveResp;
import com.qualevel.solrebex.model.now.network.NormalVideoResp;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.TypedInput;

/**
 * Calls are synchronous. link fills the first path segment, and both endpoints share the /p8/2
 * prefix after it.
 */
public interface NowAPIInterface {

    /**
     * Retrieve Video
     * @param link path prefix
     * @param typedInput JSON request body
     * @return NormalVideoResp object
     */
    @POST("/{link}/p8/2/getVodURL")
    NormalVideoResp retrieveVideo(@Path(value = "link", encode = false) String link,
                                   @Body TypedInput typedInput
                                   );


    /**
     * Retrieve Live
     * @param link path prefix
     * @param typedInput JSON request body
     * @return LiveResp object
     */
    @POST("/{link}/p8/2/getLiveURL")
    LiveResp retrieveLive(@Path(value = "link", encode = false) String link,
                                 @Body TypedInput typedInput
                                 );
}
