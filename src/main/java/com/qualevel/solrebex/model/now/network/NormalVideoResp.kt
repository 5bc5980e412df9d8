/*
 * Adapts a plain video response: the stream URL is the first adaptive HLS entry, or empty when any
 * part is missing; there is never a DRM token.
 */
package com.qualevel.solrebex.model.now.network

import com.qualevel.solrebex.model.now.Asset

data class NormalVideoResp(
    val asset: Asset?,
    val responseCode: String?
) : VideoResp {

    override fun streamUrl(): String {
        return asset?.hls?.adaptive?.run {
            if (isNotEmpty()) first()
            else ""
        } ?: ""
    }

    override fun drmToken(): String = ""
}
