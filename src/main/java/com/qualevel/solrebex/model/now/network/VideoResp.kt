package com.qualevel.solrebex.model.now.network

/**
 * Common view of video responses: a non-null stream URL and DRM token.
 */
interface VideoResp {

    fun streamUrl(): String

    fun drmToken(): String
}
