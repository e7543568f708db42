/*
 * Shows the server's home list in pages of 20, inserting empty Recipe placeholders where native
 * ads go, and opens a recipe's detail screen behind an interstitial. setupViews wires the adapter
 * to the shared recipes list, adds an end-of-list listener that advances the offset while hasMore
 * is true, and starts the first request. Each success appends a page, fills any open ad slots and
 * recomputes hasMore from the real recipes; a failed later page rolls the offset back. The load
 * hooks only touch views, relying on BaseFragment to skip them once the view is gone.
 */
package com.ellerel.bake.cakes.category

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ellerel.bake.cakes.BaseActivity
import com.ellerel.bake.cakes.BaseFragment
import com.ellerel.bake.cakes.MyAppication
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.activity.MainActivity
import com.ellerel.bake.cakes.activity.RecipeDetailActivity
import com.ellerel.bake.cakes.activity.SearchActivity
import com.ellerel.bake.cakes.adapter.RecipeHomeAdapter
import com.ellerel.bake.cakes.api.RecipeRepository
import com.ellerel.bake.cakes.custom.EndlessScrollListener
import com.ellerel.bake.cakes.custom.ItemClickListener
import com.ellerel.bake.cakes.custom.LoadingDialog
import com.ellerel.bake.cakes.model.ListRecipeModel
import com.ellerel.bake.cakes.model.Recipe
import com.ellerel.bake.cakes.util.AppConstants
import com.google.gson.Gson
import java.net.HttpURLConnection

/**
 * The Home tab: the server's home list, pageSize at a time by offset, with empty Recipe
 * placeholders where native ads go.
 */
class HomeFragment : BaseFragment() {
    private val recipes = ArrayList<Recipe>()
    private var page = 0
    /**
     * Starts false, so no further page is asked for until a first page reports a total above what
     * is loaded.
     */
    private var hasMore = false
    private val pageSize = 20

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        // Pull-to-refresh is switched off, so only scrolling and the retry button start new
        // requests.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = RecipeHomeAdapter(activity as BaseActivity, recipes, object : ItemClickListener {
            override fun onItemClick(position: Int) {
                MyAppication.getInstance()?.showInterstitial(object : MyAppication.AppCallback {
                    override fun onProceed() {
                        val intent = Intent(activity, RecipeDetailActivity::class.java)
                        // position counts placeholders too, so tapping an ad row passes that row's
                        // empty id.
                        intent.putExtra(AppConstants.detailIdKey, recipes[position].id)
                        startActivity(intent)
                    }

                    override fun onCancel() {
                    }
                })
            }
        })
        recyclerView.addOnScrollListener(object : EndlessScrollListener() {
            override fun onReachedBottom() {
                super.onReachedBottom()
                if (hasMore) {
                    page += pageSize
                    // Paging passes showLoading false, so only the bottom bar appears, not the
                    // loading dialog.
                    loadData(RecipeRepository.getInstance(activity as BaseActivity).getHome(pageSize, page), false)
                    requireView().findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.VISIBLE
                }
            }
        })
        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imvSearch).setOnClickListener(this)
        // The first request starts at offset 0 with the loading dialog shown.
        loadData(RecipeRepository.getInstance(activity as BaseActivity).getHome(pageSize, page), true)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Retry repeats the request at the current offset.
            R.id.btnRetry -> loadData(RecipeRepository.getInstance(activity as BaseActivity).getHome(pageSize, page), true)
            R.id.imvSearch -> (activity as MainActivity).openActivity(SearchActivity::class.java)
        }
    }

    override fun onLoadStart(url: String) {
        super.onLoadStart(url)
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.VISIBLE
    }

    override fun onLoadError(url: String, errorMessage: String, code: Int) {
        super.onLoadError(url, errorMessage, code)
        hideLoading()
        if (recipes.isEmpty()) {
            // Only a 404 carries the server's own message; other failures fall back to the
            // no-recipe text.
            showEmpty(if (code == HttpURLConnection.HTTP_NOT_FOUND) errorMessage else getString(R.string.message_no_recipe_found))
        } else {
            // A failed later page: the next scroll asks for its offset again.
            page -= pageSize
        }
    }

    override fun onLoadSuccess(url: String, data: String) {
        super.onLoadSuccess(url, data)
        try {
            val model = Gson().fromJson(data, ListRecipeModel::class.java)
            // A body without a list throws on the non-null assertion and is caught below, leaving
            // recipes as they were.
            recipes.addAll(model.list!!)
            val app = MyAppication.getInstance()
            // Slots are filled only when the application exists and its config enables ads.
            if (app != null && app.isAdsEnabled()) {
                // One ad slot per loaded native ad, at the same places as in the other lists.
                for ((position, count) in listOf(4 to 1, 14 to 2, 24 to 3, 34 to 4, 44 to 5)) {
                    // Each pair is an index and the number of ads it needs. Checking in rising
                    // order lets each insert shift later items before the next index is tested;
                    // for example, 20 recipes with 2 loaded ads become 22 items with placeholders
                    // at 4 and 14.
                    if (app.getNativeAds().size >= count && recipes.size > position &&
                        !recipes[position].id.isNullOrBlank() && !recipes[position].name.isNullOrBlank()) {
                        recipes.add(position, Recipe())
                    }
                }
            }
            // With toTal 30 and 20 real recipes, hasMore is true; once the second page brings the
            // count to 30, it turns false. A missing toTal throws and keeps the previous value.
            hasMore = model.toTal!! > recipes.count { !it.id.isNullOrBlank() && !it.name.isNullOrBlank() }
        } catch (e: Exception) {
        }
        // Runs whether or not parsing succeeded, so no loader stays visible after a response.
        hideLoading()
        if (recipes.isEmpty()) {
            showEmpty(getString(R.string.message_no_recipe_found))
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
    }

    private fun hideLoading() {
        requireView().findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
    }

    private fun showEmpty(message: String) {
        requireView().findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvEmptyMessage).text = message
    }
}
