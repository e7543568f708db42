/*
 * Shows a two-column grid of recipe items from RecipeRepository, starting with the category list,
 * and passes a tapped item's id and name to MainActivity. setupViews wires up the grid, a
 * scroll-to-bottom paging hook, and the retry and search buttons, then starts the first request
 * through the base fragment's loadData. The load callbacks drive the screen. onLoadStart shows the
 * loading dialog, and onLoadSuccess appends the parsed items to recipes. Success and error both
 * hide the loading views and choose the empty-state message. recipes, offset and loading are the
 * state shared between the scroll hook and these callbacks.
 */
package com.ellerel.bake.cakes.category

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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.ellerel.bake.cakes.BaseActivity
import com.ellerel.bake.cakes.BaseFragment
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.activity.MainActivity
import com.ellerel.bake.cakes.activity.SearchActivity
import com.ellerel.bake.cakes.adapter.RecipeAdapter
import com.ellerel.bake.cakes.api.RecipeRepository
import com.ellerel.bake.cakes.custom.EndlessScrollListener
import com.ellerel.bake.cakes.custom.ItemClickListener
import com.ellerel.bake.cakes.custom.LoadingDialog
import com.ellerel.bake.cakes.model.Recipe
import com.ellerel.bake.cakes.util.AppConstants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.HttpURLConnection

class CategoryFragment : BaseFragment() {
    /**
     * Backing list handed to RecipeAdapter. onLoadSuccess appends to it and nothing here clears
     * it, so it grows across requests.
     */
    private var recipes = arrayListOf<Recipe>()
    /**
     * Gates the scroll hook: a further page is requested only while this is true.
     */
    private var loading = false
    /**
     * Start index of the next page request. It grows by pageSize before each paging call, for
     * example 0, then 20, then 40.
     */
    private var offset = 0
    private val pageSize = 20
    /**
     * Category id sent with each page request from the scroll hook.
     */
    private var categoryId = ""
    private var rootView: View? = null

    companion object {
        fun create(): CategoryFragment {
            return CategoryFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_category, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        Glide.with(this)
            .load("file:///android_asset/images/ic_loading.gif")
            .into(requireView().findViewById<ImageView>(R.id.imvLoading))
        // Pull-to-refresh is switched off, so the spinner state is cleared here and again in each
        // load callback.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing =
            false
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled =
            false
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            GridLayoutManager(activity, 2)
        // Stops the grid from passing its scrolls on to a nested-scrolling parent.
        ViewCompat.setNestedScrollingEnabled(
            requireView().findViewById(R.id.mRecyclerView), false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
            RecipeAdapter(activity as BaseActivity, recipes, object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    val b = Bundle()
                    // Sends the tapped item's id and name. The name is also the third argument to
                    // showFragment, where !! throws if it is null.
                    b.putString(AppConstants.recipeCategoryIdKey, recipes[position]?.id)
                    b.putString(AppConstants.recipeCategoryNameKey, recipes[position]?.name)
                    (activity as MainActivity).showFragment(
                        1, b,
                        recipes[position]?.name!!)
                }
            })

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            .addOnScrollListener(object : EndlessScrollListener() {
                override fun onReachedBottom() {
                    super.onReachedBottom()
                    // offset is advanced before the call, so the first paging request after the
                    // initial load asks for items 20 to 39.
                    if (loading) {
                        offset += pageSize
                        loadData(RecipeRepository.getInstance((activity as BaseActivity))
                            .getRecipesByCategory(categoryId, pageSize, offset),
                            false)
                        // Footer spinner for paging. onLoadSuccess and onLoadError hide it again.
                        requireView().findViewById<LinearLayout>(R.id.layoutLoading).visibility =
                            View.VISIBLE
                    }
                }
            })
        // First request, made each time the view is created.
        loadData(RecipeRepository.getInstance((activity as BaseActivity)).getCategories(),
            true)
        // Both buttons are routed to this fragment's onClick override.
        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.imvSearch).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btnRetry -> {
                // recipes is not cleared first, so a retry that succeeds appends to anything
                // already listed.
                loadData(RecipeRepository.getInstance((activity as BaseActivity))
                    .getCategories(), true)
            }
            R.id.imvSearch -> {
                (activity as MainActivity).openActivity(SearchActivity::class.java)
            }
        }
    }

    override fun onLoadError(url: String, errorMessage: String, statusCode: Int) {
        super.onLoadError(url, errorMessage, statusCode)
        requireView().findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing =
            false

        // Error text appears only when nothing is listed. With items present, a failed page leaves
        // them visible. A 404 shows the error's own message, and any other status shows the
        // generic category error.
        if (recipes.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvEmptyMessage).text = when (statusCode) {
                HttpURLConnection.HTTP_NOT_FOUND -> errorMessage
                else -> getString(R.string.message_get_category_error)
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE
        }
    }

    override fun onLoadSuccess(url: String, data: String) {
        super.onLoadSuccess(url, data)
        try {
            // The TypeToken keeps the generic element type, so Gson builds Recipe objects rather
            // than maps.
            val jsonTaskType = object : TypeToken<ArrayList<Recipe>>() {}.type
            val list = Gson().fromJson<ArrayList<Recipe>>(data, jsonTaskType)
            // Any exception from parsing or appending goes to the catch below, leaving recipes
            // unchanged.
            recipes.addAll(list)
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            // Unparsable data is ignored; the empty state below covers it.
        }

        // An empty result, such as an empty JSON array, shows the generic error rather than any
        // server text.
        if (recipes.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvEmptyMessage).text =
                getString(R.string.message_get_category_error)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE
        }
        // The loading views are hidden in every outcome, after the empty-state choice.
        requireView().findViewById<LinearLayout>(R.id.layoutLoading).visibility = View.GONE
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing =
            false
    }

    /**
     * The dialog shown here is hidden again by onLoadSuccess and onLoadError.
     */
    override fun onLoadStart(url: String) {
        super.onLoadStart(url)
        requireView().findViewById<LoadingDialog>(R.id.loadingDialog).visibility = View.VISIBLE
    }
}
