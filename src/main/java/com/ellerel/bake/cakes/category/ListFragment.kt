/*
 * Shows one category's recipes as a list that loads more as you scroll. Each request asks the
 * repository for pageSize items at the offset held in page. Results are added to one shared list
 * that the adapter displays. setupViews reads the category from the arguments, wires the
 * RecyclerView, adapter, scroll listener and buttons, and then starts the first load. The results
 * arrive through onLoadStart, onLoadSuccess and onLoadError, which toggle the loading, error and
 * refresh views. hasMore decides whether reaching the bottom fetches again.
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
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.ellerel.bake.cakes.BaseActivity
import com.ellerel.bake.cakes.BaseFragment
import com.ellerel.bake.cakes.MyAppication
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.activity.MainActivity
import com.ellerel.bake.cakes.activity.RecipeDetailActivity
import com.ellerel.bake.cakes.adapter.RecipeListAdapter
import com.ellerel.bake.cakes.api.RecipeRepository
import com.ellerel.bake.cakes.custom.EndlessScrollListener
import com.ellerel.bake.cakes.custom.ItemClickListener
import com.ellerel.bake.cakes.custom.LoadingDialog
import com.ellerel.bake.cakes.model.ListRecipeModel
import com.ellerel.bake.cakes.model.Recipe
import com.ellerel.bake.cakes.util.AppConstants
import com.ellerel.bake.cakes.util.CommonUtils
import com.google.gson.Gson
import java.net.HttpURLConnection

class ListFragment : BaseFragment() {
    private var rootView: View? = null
    private var listModel: ListRecipeModel? = null
    /**
     * An item offset, not a page index: 0, then 20, 40 and so on as each further request is made.
     */
    private var page = 0
    /**
     * Stays false until a successful load, so the scroll listener makes no request before the
     * first result.
     */
    private var hasMore = false
    /**
     * The same list instance is handed to the adapter. It is changed in place and then announced
     * with notifyDataSetChanged. Blank ad-slot Recipe entries sit among the real recipes.
     */
    private val recipes = ArrayList<Recipe>()
    private var categoryId = ""
    private val pageSize = 20
    private var viewCache: HashMap<Int, View?>? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_recipes_of_category, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks up a view of the fragment's layout and caches it until the cache is cleared
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // An id that is not found is stored as null, so it is looked up again on the next call.
        var view = viewCache!![id]
        if (view == null) {
            // With no root view nothing is cached, so a later call made once the view exists looks
            // the id up afresh.
            val root = getView() ?: return null as T
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T
    }

    override fun onLoadError(url: String, errorMessage: String, code: Int) {
        super.onLoadError(url, errorMessage, code)
        findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        // The empty state shows only when nothing has loaded yet. A failed later page keeps the
        // existing list visible, and its offset is asked for again on the next scroll.
        if (recipes.isEmpty()) {
            findViewById<RelativeLayout>(R.id.layoutError).visibility = View.VISIBLE
            // A 404 shows the message from the load, and every other code shows the generic
            // no-recipe text.
            findViewById<TextView>(R.id.tvMessage).text = if (code == HttpURLConnection.HTTP_NOT_FOUND) errorMessage else getString(R.string.message_no_recipe_found)
        } else {
            findViewById<RelativeLayout>(R.id.layoutError).visibility = View.GONE
            // This undoes the advance made in onReachedBottom, so a failure while page is 40 sets
            // it back to 20 and the next scroll asks for 40 again.
            page -= pageSize
        }
    }

    override fun onLoadSuccess(url: String, data: String) {
        super.onLoadSuccess(url, data)
        try {
            // Any exception here, from bad JSON, a null list or a null app instance, is dropped by
            // the empty catch. The empty-state check below then still runs.
            listModel = Gson().fromJson(data, ListRecipeModel::class.java)
            recipes.addAll(listModel!!.list!!)
            val app = MyAppication.getInstance()
            if (app!!.isAdsEnabled()) {
                val nativeAds = app.getNativeAds()
                // Insert an empty recipe as ad slot at fixed positions, one slot per available native ad
                for (adAt in listOf(4 to 1, 14 to 2, 24 to 3, 34 to 4, 44 to 5)) {
                    if (nativeAds != null && nativeAds.size >= adAt.second) {
                        if (recipes.size > adAt.first && !recipes[adAt.first].id.isNullOrBlank() && !recipes[adAt.first].name.isNullOrBlank()) {
                            recipes.add(adAt.first, Recipe())
                        }
                    }
                }
            }
            // Ad slots are left out of the count. With a total of 45, 40 real recipes leave
            // hasMore true, and 45 make it false.
            hasMore = listModel!!.toTal!! > recipes.filter { recipe -> !recipe.id.isNullOrBlank() && !recipe.name.isNullOrBlank() }.size
            findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
        }
        if (recipes.isEmpty()) {
            findViewById<RelativeLayout>(R.id.layoutError).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvMessage).text = getString(R.string.message_no_recipe_found)
        } else {
            findViewById<RelativeLayout>(R.id.layoutError).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
    }

    override fun onLoadStart(url: String) {
        super.onLoadStart(url)
        // Only the full-screen dialog is shown here. The bottom loading row is shown by the scroll
        // listener.
        findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.VISIBLE
    }

    fun loadRecipes() {
        if (activity == null) {
            return
        }
        // Does nothing while detached, and requests the current offset without changing it.
        loadData(RecipeRepository.getInstance(activity as BaseActivity).getRecipesByCategory(categoryId, pageSize, page), true)
    }

    fun setupViews() {
        // Both !! fail if the category id argument is missing.
        categoryId = arguments!!.getString(AppConstants.recipeCategoryIdKey)!!
        findViewById<TextView>(R.id.tvTitle).text = arguments?.getString(AppConstants.recipeCategoryNameKey)
        Glide.with(activity as BaseActivity).load("file:///android_asset/images/ic_loading.gif").into(findViewById<ImageView>(R.id.imvLoading))
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        // Swipe refresh cannot be triggered by the user. The load callbacks only ever reset its
        // spinner.
        findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(activity)
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.mRecyclerView), false)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = RecipeListAdapter(activity as BaseActivity, recipes, object : ItemClickListener {
            override fun onItemClick(position: Int) {
                if (MyAppication.getInstance() != null) {
                    // The detail screen opens only from onProceed, after the interstitial
                    // callback. onCancel leaves the user on the list.
                    MyAppication.getInstance()!!.showInterstitial(object : MyAppication.AppCallback {
                        override fun onProceed() {
                            val intent = Intent(activity, RecipeDetailActivity::class.java)
                            // position indexes the shared list, ad slots included.
                            intent.putExtra(AppConstants.detailIdKey, recipes[position]?.id)
                            startActivity(intent)
                        }

                        override fun onCancel() { /* Nothing */
                        }
                    })
                }
            }
        })
        findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object : EndlessScrollListener() {
            public override fun onReachedBottom() {
                super.onReachedBottom()
                CommonUtils.log("addOnScrollListener : $hasMore")
                if (hasMore) {
                    // The offset moves forward before the request, and onLoadError moves it back
                    // if that page fails.
                    page += pageSize
                    loadData(RecipeRepository.getInstance(activity as BaseActivity).getRecipesByCategory(categoryId, pageSize, page), false)
                    findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.VISIBLE
                }
            }
        })
        findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
        findViewById<ImageView>(R.id.imvBack).setOnClickListener(this)
        loadRecipes()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // The cast assumes this fragment is hosted by MainActivity.
            R.id.imvBack -> {
                (activity as MainActivity).onBackPressed()
            }
            // Retry repeats the request at the current offset.
            R.id.btnRetry -> loadData(RecipeRepository.getInstance(activity as BaseActivity).getRecipesByCategory(categoryId, pageSize, page), true)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache stops a recreated view from getting views from the destroyed layout.
        clearViewCache()
    }


}
