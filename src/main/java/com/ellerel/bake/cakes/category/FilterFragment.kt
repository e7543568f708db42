/*
 * Shows a filter screen that loads categories from the recipe repository and shows each one as a
 * section of a sectioned RecyclerView, next to a calorie range bar. The base class load callbacks
 * drive the screen: onLoadStart shows the loading overlay, onLoadSuccess builds the sections or
 * shows the error panel, and onLoadError shows the error panel. Order matters: onCreateView
 * inflates, then onViewCreated calls initViews, which attaches the adapter before the first
 * loadData so that onLoadSuccess has sections to fill. Tapping the filter text collects recipes
 * through each category's listSearch() and sends their ids and the calorie bounds to MainActivity.
 */
package com.ellerel.bake.cakes.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.appyvet.materialrangebar.RangeBar
import com.bumptech.glide.Glide
import com.ellerel.bake.cakes.BaseActivity
import com.ellerel.bake.cakes.BaseFragment
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.activity.MainActivity
import com.ellerel.bake.cakes.adapter.CategoryAdapter
import com.ellerel.bake.cakes.api.RecipeRepository
import com.ellerel.bake.cakes.custom.CategoryListener
import com.ellerel.bake.cakes.custom.ConfirmDialog
import com.ellerel.bake.cakes.custom.LoadingDialog
import com.ellerel.bake.cakes.model.Category
import com.ellerel.bake.cakes.model.Recipe
import com.ellerel.bake.cakes.util.AppConstants
import com.ellerel.bake.cakes.util.CommonUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import java.net.HttpURLConnection

class FilterFragment : BaseFragment() {

    /**
     * Kept after inflation, but every lookup in this class goes through requireView() instead.
     */
    private var rootView: View? = null
    /**
     * Null until initViews runs, so the safe calls on it do nothing before then.
     */
    private var categoryAdapter: SectionedRecyclerViewAdapter? = null
    /**
     * False means the calorie panel is expanded, which matches the ic_tru icon set in initViews.
     */
    private var caloriesCollapsed: Boolean = false
    /**
     * Replaced as a whole on each successful load; before the first one the filter tap finds no
     * recipes and only shows the dialog.
     */
    private var categories: ArrayList<Category> = arrayListOf()

    /**
     * Hides the loading overlay and shows the error panel; a 404 shows the server's own message,
     * while any other code, such as 500, shows the generic category error string.
     */
    override fun onLoadError(url: String, errorMessage: String, code: Int) {
        super.onLoadError(url, errorMessage, code)
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility =
            View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rlError).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvError).text = when (code) {
            HttpURLConnection.HTTP_NOT_FOUND -> errorMessage
            else -> getString(R.string.message_get_category_error)
        }
    }

    /**
     * Parses the JSON array into categories and adds one CategoryAdapter section for each; an
     * empty array and a failed parse both end at the error panel.
     */
    override fun onLoadSuccess(url: String, data: String) {
        super.onLoadSuccess(url, data)
        try {
            val token = object : TypeToken<ArrayList<Category>>() {}.type
            categories = Gson().fromJson<ArrayList<Category>>(data, token)
            // Cleared before re-adding so that a retry after an earlier success does not stack
            // duplicate sections.
            categoryAdapter?.removeAllSections()
            if (categories.isNotEmpty()) {
                requireView().findViewById<RelativeLayout>(R.id.rlError).visibility =
                    View.GONE

                categories.forEach { category ->
                    categoryAdapter?.addSection(
                        CategoryAdapter(
                            activity as BaseActivity,
                            category,
                            object : CategoryListener {
                                // Flips the flag stored on the Category object itself and redraws
                                // every section, so the state survives the redraw.
                                override fun onShowMoreClick(category: Category?) {
                                    val showMore = category?.showMore
                                    category?.showMore = !showMore!!
                                    categoryAdapter?.notifyDataSetChanged()
                                }

                                // Same pattern as show-more, for the category's expanded state.
                                override fun onExpandClick(category: Category?) {
                                    val expand = category?.expand
                                    category?.expand = !expand!!
                                    categoryAdapter?.notifyDataSetChanged()
                                }

                                // The selection lives on the Recipe model rather than in the
                                // adapter, so it stays with the data held in categories.
                                override fun onRecipeSelect(recipe: Recipe?) {
                                    val isSelect = recipe?.select
                                    recipe?.select = !isSelect!!
                                    categoryAdapter?.notifyDataSetChanged()
                                }
                            })
                    )
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlError).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvError).text =
                    getString(R.string.message_get_category_error)
            }
        } catch (e: Exception) {
            // Covers JSON parse failures and anything thrown while the sections are built.
            requireView().findViewById<RelativeLayout>(R.id.rlError).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvError).text =
                getString(R.string.message_get_category_error)
        }

        // Sits after the try/catch, so the overlay is hidden on the success, empty and failure
        // paths alike.
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility =
            View.GONE
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
    }

    override fun onLoadStart(url: String) {
        super.onLoadStart(url)
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility =
            View.VISIBLE
    }

    /**
     * Needs the fragment's view to exist, because requireView() throws otherwise; it is called
     * from onViewCreated for that reason.
     */
    fun initViews() {

        Glide.with(this).load("file:///android_asset/images/ic_loading.gif")
            .into(requireView().findViewById<ImageView>(R.id.imvLoading))
        // Sets the starting icon to match caloriesCollapsed being false; onClick swaps it to
        // ic_cong when the panel collapses.
        requireView().findViewById<ImageView>(R.id.imvCollapseCalo).setImageResource(R.drawable.ic_tru)
        // Pull-to-refresh is turned off, so a reload only comes from the retry button.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            .layoutManager = LinearLayoutManager(activity)
        categoryAdapter = SectionedRecyclerViewAdapter()
        // Keeps the RecyclerView out of nested scrolling with its parent layout.
        ViewCompat.setNestedScrollingEnabled(
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView),
            false
        )

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = categoryAdapter

        // Copies the thumb values into the min and max text views; the filter tap reads those
        // texts, so the bundle carries whatever the bar last displayed.
        requireView().findViewById<RangeBar>(R.id.rangeBarCalo).setOnRangeBarChangeListener(object :
            RangeBar.OnRangeBarChangeListener {
            override fun onRangeChangeListener(
                rangeBar: RangeBar?,
                leftThumbIndex: Int,
                rightThumbIndex: Int,
                leftThumbValue: String?,
                rightThumbValue: String?
            ) {
                requireView().findViewById<TextView>(R.id.tvCaloMin).text =
                    leftThumbValue
                requireView().findViewById<TextView>(R.id.tvCaloMax).text =
                    rightThumbValue
            }
        })

        loadData(RecipeRepository.getInstance(activity as BaseActivity).getCategories(), true)

        // The fragment itself is the click listener for all three views, and onClick dispatches on
        // the view id.
        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imvCollapseCalo).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvFilter).setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_filter, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            // Repeats the initial request; onLoadSuccess clears the old sections before adding new
            // ones.
            R.id.btnRetry -> loadData(
                RecipeRepository.getInstance(activity as BaseActivity).getCategories(),
                true
            )
            // Each tap flips the state, then the icon and the calorie panel's visibility follow
            // it.
            R.id.imvCollapseCalo -> {
                caloriesCollapsed = !caloriesCollapsed
                if (caloriesCollapsed) {
                    requireView().findViewById<ImageView>(R.id.imvCollapseCalo)
                        .setImageResource(R.drawable.ic_cong)
                    requireView().findViewById<RelativeLayout>(R.id.rlCalo).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<ImageView>(R.id.imvCollapseCalo)
                        .setImageResource(R.drawable.ic_tru)
                    requireView().findViewById<RelativeLayout>(R.id.rlCalo).visibility =
                        View.VISIBLE
                }
            }

            // Gathers recipes from every category's listSearch() into one list before building the
            // request.
            R.id.tvFilter -> {
                val recipes = arrayListOf<Recipe>()
                categories.forEach {
                    recipes.addAll(it?.listSearch() as ArrayList<Recipe>)
                }

                // With no recipes, shows a close-only dialog and returns without navigating.
                if (recipes.isEmpty()) {
                    val message = getString(R.string.message_select_filter)
                    ConfirmDialog.newInstance(
                        "",
                        message,
                        getString(R.string.title_close),
                        ""
                    ).show(fragmentManager!!, "dialog")
                    return
                }

                // List.toString gives a bracketed, comma-separated form; recipe ids 3 and 7 become
                // "[3, 7]".
                val filterIds = recipes.map { it.id }.toString()
                CommonUtils.log("filterIds : $filterIds")

                val bundle = Bundle()
                bundle.putString(AppConstants.filterIdKey, filterIds)
                // Trimmed text from the labels is sent, so the values are whatever the range bar
                // last wrote there.
                bundle.putString(
                    AppConstants.maxCaloKey, requireView().findViewById<TextView>(
                        R.id.tvCaloMax
                    ).text.toString().trim()
                )
                bundle.putString(
                    AppConstants.minCaloKey, requireView().findViewById<TextView>(
                        R.id.tvCaloMin
                    ).text.toString().trim()
                )
                (activity as MainActivity).showFragment(
                    2,
                    bundle,
                    getString(R.string.action_filters)
                )
            }
        }
    }

    /**
     * Creates the fragment with no arguments; all of its state is built in initViews and the load
     * callbacks.
     */
    companion object {
        fun newInstance(): FilterFragment {
            return FilterFragment()
        }
    }
}
