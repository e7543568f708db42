/*
 * Shows the recipes a filter matches, taking the filter ids and calorie bounds from its arguments
 * and requesting them from the filter endpoint. Each response is appended to recipes, the
 * adapter's backing list, and empty Recipe placeholders then fill fixed slots for the native ads
 * the application has loaded. page is an item offset: it grows by pageSize when the end-of-list
 * listener fires while hasMore is true, and shrinks again when that page fails. The three load
 * hooks switch the loading views and the error panel, relying on BaseFragment to call them only
 * while the view exists.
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

/**
 * Shows recipes matching a filter, loaded pageSize at a time by offset, with empty Recipe
 * placeholders where native ads go.
 */
class FilterResultFragment : BaseFragment() {

    /**
     * Set in onCreateView, but the rest of the code reaches views through requireView instead.
     */
    private var rootView: View? = null
    /**
     * Holds the last parsed page, whose toTal is the server's count of matching recipes.
     */
    private var listModel: ListRecipeModel? = null
    private var page = 0
    /**
     * False until a first page arrives, so the scroll listener requests nothing before then.
     */
    private var hasMore: Boolean = false
    private val recipes: ArrayList<Recipe> = ArrayList()
    private var filterIds: String = ""
    /**
     * Both calorie defaults are replaced from the arguments in setupViews before any request is
     * built.
     */
    private var maxCalories: String = "0"
    private var minCalories: String = "1000"
    private val pageSize: Int = 20

    override fun onLoadError(url: String, errorMessage: String, errorCode: Int) {
        super.onLoadError(url, errorMessage, errorCode)
        // Both loaders are hidden whichever request failed, the first page or a later one.
        requireView().findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing =
            false
        // The error panel shows only when nothing is listed, so a failed later page leaves the
        // loaded recipes visible, and its offset is asked for again on the next scroll.
        if (recipes.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.layoutError).visibility =
                View.VISIBLE
            // Only a 404 shows the server's own message, which BaseActivity.get read from the
            // error body's message field; every other failure shows the generic no-recipe text.
            requireView().findViewById<TextView>(R.id.tvMessage).text =
                if (errorCode == HttpURLConnection.HTTP_NOT_FOUND) errorMessage else getString(R.string.message_no_recipe_found)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutError).visibility =
                View.GONE
            page -= pageSize
        }
    }

    override fun onLoadSuccess(url: String, data: String) {
        super.onLoadSuccess(url, data)
        try {
            // A malformed body throws into the catch below and leaves recipes unchanged.
            listModel = Gson().fromJson(data, ListRecipeModel::class.java)
            // Pages are appended, so recipes keeps every page loaded so far.
            recipes.addAll(listModel?.list!!)
            // Insert empty placeholders at the native ad slots
            if (MyAppication.getInstance()?.isAdsEnabled()!!) {
                if (MyAppication.getInstance()?.getNativeAds() != null) {
                    // Slot 4 can be filled only once at least one native ad has loaded.
                    val size = MyAppication.getInstance()?.getNativeAds()?.size!!
                    // Slots are checked in rising order, so each insert shifts later recipes down
                    // before the next slot is tested. For example, with 25 recipes and 3 native
                    // ads, placeholders go in at 4, 14 and 24, and the list grows to 28.
                    if (size >= 1 && recipes.size > 4 && !recipes[4].id.isNullOrBlank()
                        && !recipes[4].name.isNullOrBlank()
                    ) {
                        // Recipe() has a blank id and name, which is how every check here tells a
                        // placeholder from a real recipe. On later pages the slot already holds a
                        // placeholder, so this placeholder is not inserted twice.
                        recipes.add(4, Recipe())
                    }
                }
            }
            if (MyAppication.getInstance()?.isAdsEnabled()!!) {
                if (MyAppication.getInstance()?.getNativeAds() != null) {
                    val size = MyAppication.getInstance()?.getNativeAds()?.size!!
                    // With 20 recipes on the first page and two ads, the list is 21 long after
                    // slot 4, so slot 14 is filled as well and the list reaches 22.
                    if (size >= 2 && recipes.size > 14 && !recipes[14].id.isNullOrBlank()
                        && !recipes[14].name.isNullOrBlank()
                    ) {
                        recipes.add(14, Recipe())
                    }
                }
            }
            if (MyAppication.getInstance()?.isAdsEnabled()!!) {
                if (MyAppication.getInstance()?.getNativeAds() != null) {
                    val size = MyAppication.getInstance()?.getNativeAds()?.size!!
                    // With 20-recipe pages and five ads, the first page fills slots 4 and 14. The
                    // second brings the list to 42, so 24 and 34 are filled, and slot 44 waits for
                    // the third page.
                    if (size >= 3 && recipes.size > 24 && !recipes[24].id.isNullOrBlank()
                        && !recipes[24].name.isNullOrBlank()
                    ) {
                        recipes.add(24, Recipe())
                    }
                }
            }
            if (MyAppication.getInstance()?.isAdsEnabled()!!) {
                if (MyAppication.getInstance()?.getNativeAds() != null) {
                    val size = MyAppication.getInstance()?.getNativeAds()?.size!!
                    if (size >= 4 && recipes.size > 34 && !recipes[34].id.isNullOrBlank()
                        && !recipes[34].name.isNullOrBlank()
                    ) {
                        recipes.add(34, Recipe())
                    }
                }
            }
            if (MyAppication.getInstance()?.isAdsEnabled()!!) {
                if (MyAppication.getInstance()?.getNativeAds() != null) {
                    val size = MyAppication.getInstance()?.getNativeAds()?.size!!
                    if (size >= 5 && recipes.size > 44 && !recipes[44].id.isNullOrBlank()
                        && !recipes[44].name.isNullOrBlank()
                    ) {
                        recipes.add(44, Recipe())
                    }
                }
            }
            // Only real recipes count towards the total, not the ad placeholders
            hasMore = listModel?.toTal!! > recipes.filter {
                // For example, with toTal 45 and 40 real recipes loaded, hasMore stays true for
                // one more page; at 45 it turns false. A missing toTal throws and keeps the old
                // value.
                !it.id.isNullOrBlank()
                        && !it.name.isNullOrBlank()
            }.size
            // The adapter is notified here and again after the catch, so the list is redrawn even
            // when parsing failed.
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        } catch (ignore: Exception) {
        }
        // Runs after the catch, so a failed parse of the first page still shows the no-recipe
        // panel.
        if (recipes.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.layoutError).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvMessage).text =
                getString(R.string.message_no_recipe_found)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutError).visibility =
                View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing =
            false
    }

    override fun onLoadStart(url: String) {
        super.onLoadStart(url)
        // Only the first load and Retry pass showLoading true, so paging shows the bottom bar
        // instead of this dialog.
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.VISIBLE
    }

    fun setupViews() {
        // All three filter arguments are required. A missing one throws as soon as the view is set
        // up.
        filterIds = arguments?.getString(AppConstants.filterIdKey) ?: throw NullPointerException()
        maxCalories = arguments?.getString(AppConstants.maxCaloKey) ?: throw NullPointerException()
        minCalories = arguments?.getString(AppConstants.minCaloKey) ?: throw NullPointerException()
        requireView().findViewById<TextView>(R.id.tvTitle).text = getString(R.string.action_filters)
        // Glide loads the loading animation from the app's assets folder.
        Glide.with(activity as BaseActivity).load("file:///android_asset/images/ic_loading.gif").into(requireView().findViewById<ImageView>(R.id.imvLoading))
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing =
            false
        // Pull-to-refresh is disabled, and the layout is only reset here to stop its spinner.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled =
            false
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(activity)
        // The list no longer hands its scroll events to an enclosing scrolling parent.
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById(R.id.mRecyclerView), false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
            RecipeListAdapter(activity as BaseActivity, recipes, object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    // If the application instance is null, the safe call skips everything and the
                    // tap opens nothing.
                    MyAppication.getInstance()?.showInterstitial(object : MyAppication.AppCallback {
                        // The detail screen opens only when the ad callback proceeds. onCancel does
                        // nothing.
                        override fun onProceed() {
                            val intent =
                                Intent(activity, RecipeDetailActivity::class.java)
                            // position indexes recipes including ad placeholders, so a placeholder
                            // row passes its own empty id.
                            intent.putExtra(AppConstants.detailIdKey, recipes[position]?.id)
                            startActivity(intent)
                        }

                        override fun onCancel() {}
                    })
                }
            })
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            .addOnScrollListener(object : EndlessScrollListener() {
                override fun onReachedBottom() {
                    super.onReachedBottom()
                    CommonUtils.log("addOnScrollListener : $hasMore")
                    if (hasMore) {
                        // page is an item offset, not a page number: 0, then 20, then 40.
                        page += pageSize
                        // showLoading is false for later pages, so onLoadStart's dialog is not
                        // shown while paging.
                        loadData(
                            RecipeRepository.getInstance(activity as BaseActivity).filterRecipes(filterIds, minCalories, maxCalories, pageSize, page),
                            false
                        )
                        // The bottom loading bar is hidden again in both onLoadSuccess and
                        // onLoadError.
                        requireView().findViewById<LinearLayout>(R.id.layoutLoading).visibility =
                            View.VISIBLE
                    }
                }
            })
        // The first request uses offset 0 and shows the loading dialog.
        loadData(RecipeRepository.getInstance(activity as BaseActivity).filterRecipes(filterIds, minCalories, maxCalories, pageSize, page), true)
        // Both buttons send their taps to onClick below through this fragment's listener.
        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imvBack).setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // Back goes to the host activity, which the cast requires to be a MainActivity.
            R.id.imvBack -> (activity as MainActivity).onBackPressed()
            // Retry sends the current offset again, which repeats the request that failed.
            R.id.btnRetry -> loadData(
                RecipeRepository.getInstance(activity as BaseActivity).filterRecipes(filterIds, minCalories, maxCalories, pageSize, page),
                true
            )
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Uses the category list layout, which supplies every view id this fragment looks up.
        rootView = inflater.inflate(R.layout.fragment_recipes_of_category, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews calls requireView, which only works from this point on.
        setupViews()
    }
}
