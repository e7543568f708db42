/*
 * Gives fragments the same fetch-and-callback flow as BaseActivity by calling its get, so requests
 * share that pool and arrive on the main thread. loadData drops the result once the fragment's
 * view is gone, so the hooks may call requireView.
 */
package com.ellerel.bake.cakes

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Base of every fragment: loads URLs like BaseActivity, but calls back only while its view
 * exists.
 */
open class BaseFragment : Fragment(), View.OnClickListener {

    override fun onClick(v: View) {
    }

    open fun clearViewCache() {
    }

    fun loadData(url: String, showLoading: Boolean) {
        if (showLoading) {
            onLoadStart(url)
        }
        BaseActivity.get(url) { body, message, code ->
            if (view != null) {
                if (body != null) onLoadSuccess(url, body) else onLoadError(url, message, code)
            }
        }
    }

    open fun onLoadStart(url: String) {
    }

    open fun onLoadSuccess(url: String, data: String) {
    }

    open fun onLoadError(url: String, errorMessage: String, code: Int) {
    }
}
