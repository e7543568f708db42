/*
 * Gives every screen one way to fetch a URL on a background pool and receive the outcome on the
 * main thread through overridable hooks. loadData and startLoading both go through the companion's
 * get, which runs the request on a daemon worker and then posts done to the main-looper Handler.
 * startLoading races that request against a delayed Runnable on the same Handler. Both run on the
 * main thread, so a plain local flag decides which one ends the load. onUrlLoaded puts the parsed
 * config on the application, and initAds reads it there, so initAds does nothing until a config
 * with ads on has been stored.
 */
package com.ellerel.bake.cakes

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.ellerel.bake.cakes.api.RecipeRepository
import com.ellerel.bake.cakes.model.AdsModel
import com.ellerel.bake.cakes.util.PrefsHelper
import com.google.gson.Gson
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Base of every screen: loads URLs off the main thread and reports back on it through the
 * onLoad* callbacks.
 */
open class BaseActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Does nothing, so a subclass that registers itself as a click listener decides what each view
     * id does by overriding this.
     */
    override fun onClick(v: View) {
    }

    /**
     * Loads url; onLoadStart comes first only when showLoading is true, then onLoadSuccess with
     * the body or onLoadError with a message and the HTTP status (0 when nothing was answered).
     */
    fun loadData(url: String, showLoading: Boolean) {
        // onLoadStart runs synchronously on the caller's thread, before the request is even
        // queued.
        if (showLoading) {
            onLoadStart(url)
        }
        get(url) { body, message, code ->
            if (!isDestroyed) {
                // The result is dropped once the activity is destroyed, so overrides may touch
                // views without checking first.
                if (body != null) onLoadSuccess(url, body) else onLoadError(url, message, code)
            }
        }
    }

    open fun onLoadStart(url: String) {
    }

    open fun onLoadSuccess(url: String, data: String) {
    }

    /**
     * code stays 0 when the request failed before any status arrived, for example on a connect
     * timeout or an unknown host.
     */
    open fun onLoadError(url: String, errorMessage: String, code: Int) {
    }

    /**
     * Fetches the app's config; ends in onUrlLoaded, or in onTimeout when the request fails or
     * takes longer than CONFIG_TIMEOUT_MS, never in both.
     */
    fun startLoading() {
        // The URL is the api_base_url setting with "config" appended.
        val url = RecipeRepository.getInstance(this).getConfig()
        // The timeout Runnable and the get callback both run on the main looper, so this captured
        // var needs no locking. Whichever runs first sets it, and the other becomes a no-op.
        var finished = false
        val timeout = Runnable {
            if (!finished) {
                finished = true
                onTimeout()
            }
        }
        // Posted before the request starts, so a response slower than CONFIG_TIMEOUT_MS ends in
        // onTimeout and its later result is ignored.
        mainHandler.postDelayed(timeout, CONFIG_TIMEOUT_MS)
        get(url) { body, _, _ ->
            if (!finished) {
                finished = true
                // Removes the pending timeout so it does not stay queued on the shared handler.
                mainHandler.removeCallbacks(timeout)
                // A non-2xx answer also ends in onTimeout, so subclasses see a single failure
                // path.
                if (body != null) onUrlLoaded(url, body) else onTimeout()
            }
        }
    }

    /**
     * Keeps the config on the application and the image source in the preferences.
     */
    open fun onUrlLoaded(url: String, data: String) {
        // A body that is not valid AdsModel JSON, or an empty body that Gson turns into null,
        // returns here and leaves the previous config and preference untouched.
        val config = try {
            Gson().fromJson(data, AdsModel::class.java)
        } catch (e: Exception) {
            null
        } ?: return
        // If the application instance is not set yet, the safe call drops the config and only the
        // preference below is written.
        MyAppication.getInstance()?.adsModel = config
        // A null source is stored as an empty string, so every successful parse writes the key.
        PrefsHelper.putString2(this, PrefsHelper.abiSourceKey, config.source ?: "")
    }

    open fun onTimeout() {
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun closeKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so the service
        // is never asked.
        val view = currentFocus ?: return
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun openActivity(activityClass: Class<*>) {
        startActivity(Intent(this, activityClass))
    }

    /**
     * Starts the ads when the config enables them.
     */
    fun initAds() {
        val app = MyAppication.getInstance() ?: return
        // isAdsEnabled stays false until onUrlLoaded has stored a config with ads true, and
        // app.initAds ignores every call after the first that starts the SDK.
        if (app.isAdsEnabled()) {
            app.initAds(applicationContext)
        }
    }

    companion object {
        /**
         * Public so subclasses can refer to the same wait that startLoading applies.
         */
        const val CONFIG_TIMEOUT_MS = 5000L
        /**
         * Applied separately to connecting and to reading, so each phase may wait up to 15
         * seconds.
         */
        private const val HTTP_TIMEOUT_MS = 15000
        /**
         * The cached pool reuses idle threads and creates one per extra concurrent request; daemon
         * threads do not keep the process alive.
         */
        private val executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        /**
         * Bound to the main looper, so every done callback and the startLoading timeout run on the
         * UI thread.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /**
         * GETs url on a worker thread and hands the body, or an error message and status, to done
         * on the main thread. On a 404 the message is the server's own.
         */
        internal fun get(url: String, done: (body: String?, message: String, code: Int) -> Unit) {
            executor.execute {
                var body: String? = null
                var message = ""
                var code = 0
                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    connection.connectTimeout = HTTP_TIMEOUT_MS
                    connection.readTimeout = HTTP_TIMEOUT_MS
                    try {
                        // Reading responseCode sends the request. A connect or read failure throws
                        // IOException here and leaves code at 0.
                        code = connection.responseCode
                        if (code in 200..299) {
                            body = connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) }
                        } else {
                            // errorStream may be null when the server sent no error body.
                            val error = connection.errorStream?.use { String(it.readBytes(), Charsets.UTF_8) }
                            message = try {
                                // An empty or non-JSON error body, or one without a message field,
                                // throws and falls back to the status line, or to "HTTP 500" for a
                                // 500 with no reason phrase.
                                JSONObject(error ?: "").getString("message")
                            } catch (e: Exception) {
                                connection.responseMessage ?: "HTTP $code"
                            }
                        }
                    } finally {
                        // Runs even when reading throws, so the connection is released on every
                        // caught path.
                        connection.disconnect()
                    }
                } catch (e: IOException) {
                    // A malformed URL lands here too, because MalformedURLException is an
                    // IOException. body then stays null and message holds the exception's text.
                    message = e.toString()
                }
                // Posted for successes and caught failures alike; body is non-null only for a 2xx
                // response.
                mainHandler.post { done(body, message, code) }
            }
        }
    }
}
