/*
 * Holds the server's config as Gson fills it: keys missing from the JSON keep these defaults, so
 * ads stays false and the rest stay null.
 */
package com.ellerel.bake.cakes.model

import com.google.gson.annotations.SerializedName

/**
 * The app's config from the server: the image source, the ad settings and the promo message.
 */
class AdsModel {
    var source: String? = null
    var ads: Boolean = false
    /**
     * The three annotated fields read snake_case JSON keys.
     */
    @SerializedName("banner_id")
    var bannerId: String? = null
    @SerializedName("interstitial_id")
    var interstitialId: String? = null
    @SerializedName("native_ids")
    var nativeIds: List<String>? = null
    var msg: Msg? = null

    class Msg {
        var msg: String? = null
        var btnPos: String? = null
        var btnNega: String? = null
        var pkg: String? = null
    }
}
