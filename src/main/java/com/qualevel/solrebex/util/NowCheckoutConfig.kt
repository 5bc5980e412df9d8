/*
 * Holds one shared set of streaming endpoints and a DRM flag, starting from built-in defaults that
 * config overwrites.
 */
package com.qualevel.solrebex.util

import com.qualevel.solrebex.model.solrebex.version.VersionVideo
import kotlin.jvm.JvmField

class NowCheckoutConfig {

    var enableDrm: Boolean = false

    var vodUrl = "https://api.streaming.example/p8/2/getVodUrl"

    var liveUrl = "https://api.streaming.example/p8/2/getLiveURL"

    var wrapperUrl = "https://drm.streaming.example/wrapperWV"

    fun config(config: VersionVideo?) {
        // A null config leaves every current value unchanged.
        config?.let {
            enableDrm = it.enableDRM
            vodUrl = it.getVodURL
            liveUrl = it.getLiveURL
            wrapperUrl = it.wrapperWVURL
        }
    }

    companion object {
        /**
         * Lets Java read instance as a static field.
         */
        @JvmField
        val instance: NowCheckoutConfig = NowCheckoutConfig()
    }
}
