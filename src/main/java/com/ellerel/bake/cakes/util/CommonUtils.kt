/*
 * Stateless helpers shared across the app: a log hook, dot splitting, a connectivity check,
 * filling a native ad view, and adding a themed divider to a RecyclerView. Each function works
 * only on its arguments and keeps nothing between calls.
 */
package com.ellerel.bake.cakes.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.ellerel.bake.cakes.R
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

/**
 * Common static methods.
 */
object CommonUtils {
    /**
     * Log hook; it does not output anything.
     *
     * @param msg message to log
     */
    fun log(msg: String) {
    }

    /**
     * Splits on a literal dot, not a regex, and keeps empty parts. "a.b" gives [a, b], "a." gives
     * [a, ""], and text with no dot comes back as one element.
     */
    fun splitByDot(string: String): List<String> {
        return string.split(".")
    }

    /**
     * Check if the device is currently connected to the Internet.
     *
     * @param context the running context
     * @return network state
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // From API 23 the active network's capabilities are checked, and a network with none of
        // the six listed transports counts as offline. Older versions fall back to
        // activeNetworkInfo, where a missing network yields false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork
            // There may be no active network, or no capabilities for it; either case yields false.
            val networkCapabilities = network?.let { cm.getNetworkCapabilities(it) }
            networkCapabilities != null && (networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_VPN) || networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_LOWPAN) || networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI_AWARE) || networkCapabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_ETHERNET))
        } else (cm.activeNetworkInfo?.isConnected ?: false) as Boolean
    }

    /**
     * Populates a [UnifiedNativeAdView] object with data from a given
     * [UnifiedNativeAd].
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView the view to be populated
     */
    fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        (adView.headlineView as TextView).text = nativeAd.headline
        (adView.bodyView as TextView).text = nativeAd.body
        (adView.callToActionView as Button).text = nativeAd.callToAction

        // Optional assets are hidden when missing.
        val icon: NativeAd.Image? = nativeAd.icon
        // The casts above throw unless the headline, body and call-to-action views are a TextView,
        // TextView and Button. INVISIBLE rather than GONE keeps a missing asset's space, so the
        // layout does not shift.
        if (icon == null) {
            adView.iconView.visibility = View.INVISIBLE
        } else {
            (adView.iconView as ImageView).setImageDrawable(icon.drawable)
            adView.iconView.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        // starRating is a Double and is converted to Float for the RatingBar.
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }

        // Binds the ad to the view, last of all, once every asset view has been filled.
        adView.setNativeAd(nativeAd)
    }

    /**
     * orientation goes straight to DividerItemDecoration, so it must be that class's HORIZONTAL or
     * VERTICAL value.
     */
    fun addDivider(mRecyclerView: RecyclerView, mContext: Context, orientation: Int) {
        val itemDecor = DividerItemDecoration(mContext, orientation)
        // From API 21 the drawable is resolved against the context's theme. Older versions use the
        // overload without a theme.
        itemDecor.setDrawable(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContext.resources.getDrawable(R.drawable.divider_bgr, mContext.theme)
        } else {
            @Suppress("DEPRECATION")
            mContext.resources.getDrawable(R.drawable.divider_bgr)
        })
        // Each call adds a new decoration, so calling this twice on one list stacks two dividers.
        mRecyclerView.addItemDecoration(itemDecor)
    }
}
