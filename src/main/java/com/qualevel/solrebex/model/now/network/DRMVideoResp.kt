/*
 * Wraps a DRM video response: the first asset URL and the token, each empty when absent.
 */
package com.qualevel.solrebex.model.now.network

data class DRMVideoResp(
    val asset: List<String>?,
    val drmToken: String?,
    val responseCode: String?
) : VideoResp {

    override fun streamUrl(): String = asset?.firstOrNull() ?: ""

    override fun drmToken(): String = drmToken ?: ""
}
