/*
 * Process-wide holder for the database helper, the loaded config, the auto-exit settings and the
 * ad objects, reached through a static instance set in onCreate. BaseActivity stores the config in
 * adsModel, and isAdsEnabled, initAds and footerID all read it, so ads stay off until it is set.
 * initAds starts the SDK once and fills nativeAds asynchronously; the list fragments read that
 * list to decide how many ad slots to open. showInterstitial either shows a loaded interstitial
 * and reloads it after it closes, or proceeds at once.
 */
package com.ellerel.bake.cakes

import android.app.Application
import android.content.Context
import com.ellerel.bake.cakes.database.DatabaseHelper
import com.ellerel.bake.cakes.model.AdsModel
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd

/**
 * The app object: holds the database, the config SplashActivity loads, the auto-exit settings
 * and the ads.
 */
class MyAppication : Application() {
    /**
     * Constructed on first access and then shared by every screen that asks for it.
     */
    val databaseHelper: DatabaseHelper by lazy { DatabaseHelper(this) }
    var adsModel: AdsModel? = null
    var isAuto: Boolean = false
    var autoTimeMinutes: Int = 0
        private set

    private var adsStarted = false
    private var interstitialAd: InterstitialAd? = null
    /**
     * Filled from AdLoader callbacks that may arrive after a list has already placed its slots, so
     * its size only grows over time.
     */
    private val nativeAds = ArrayList<UnifiedNativeAd>()

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun setAutoTime(minutes: Int) {
        autoTimeMinutes = minutes
    }

    /**
     * False while no config is loaded, because null == true is false.
     */
    fun isAdsEnabled(): Boolean = adsModel?.ads == true

    /**
     * The native ads loaded so far; the lists put one ad slot per loaded ad.
     */
    fun getNativeAds(): List<UnifiedNativeAd> = nativeAds

    fun footerID(): String? = adsModel?.bannerId

    fun isInterstitialReady(): Boolean = interstitialAd?.isLoaded == true

    /**
     * Starts the ad SDK once and loads the interstitial and the native ads the config names.
     */
    fun initAds(context: Context) {
        val config = adsModel
        // adsStarted turns every later call into a no-op, even one passing a different context.
        if (adsStarted || config == null || !config.ads) {
            return
        }
        adsStarted = true
        MobileAds.initialize(context)
        interstitialAd = InterstitialAd(context).apply {
            adUnitId = config.interstitialId
            loadAd(AdRequest.Builder().build())
        }
        // A null id list loads no native ads; each listed id is requested once.
        config.nativeIds?.forEach { id ->
            AdLoader.Builder(context, id)
                .forUnifiedNativeAd { nativeAds.add(it) }
                .build()
                .loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Shows the interstitial if one is ready and goes on when it closes; with none ready it goes
     * on at once.
     */
    fun showInterstitial(callback: AppCallback) {
        val ad = interstitialAd
        if (ad == null || !ad.isLoaded) {
            callback.onProceed()
            return
        }
        ad.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Swapping in an empty listener means this callback cannot run again when a later
                // interstitial closes.
                ad.adListener = AdListener()
                // Starts loading the next interstitial right away, so isInterstitialReady turns
                // true again once it arrives.
                ad.loadAd(AdRequest.Builder().build())
                callback.onProceed()
            }
        }
        ad.show()
    }

    interface AppCallback {
        fun onProceed()
        /**
         * showInterstitial only ever calls onProceed, never this.
         */
        fun onCancel()
    }

    companion object {
        /**
         * Null until onCreate runs, which is why every caller null-checks getInstance.
         */
        private var instance: MyAppication? = null

        @JvmStatic
        fun getInstance(): MyAppication? = instance
    }
}
