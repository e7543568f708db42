/*
 * Runs the recipe search screen. A search from the keyboard resets the shared paging state and
 * asks the repository for the first batch through loadData. The endless scroll listener asks for
 * later batches while hasMore is true. The onLoadStart, onLoadSuccess and onLoadError overrides
 * update the shared recipes list and switch the loading, empty and list views. Successful pages
 * may also get blank Recipe placeholders for native ads, and tapping a row shows an interstitial
 * before it opens the detail screen.
 */
package com.ellerel.bake.cakes.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.ellerel.bake.cakes.BaseActivity
import com.ellerel.bake.cakes.MyAppication
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.adapter.RecipeListAdapter
import com.ellerel.bake.cakes.custom.EndlessScrollListener
import com.ellerel.bake.cakes.custom.ItemClickListener
import com.ellerel.bake.cakes.custom.LoadingDialog
import com.ellerel.bake.cakes.api.RecipeRepository
import com.ellerel.bake.cakes.model.ListSearchRecipeModel
import com.ellerel.bake.cakes.model.Recipe
import com.ellerel.bake.cakes.util.AppConstants
import com.ellerel.bake.cakes.util.CommonUtils
import com.google.gson.Gson
import java.net.HttpURLConnection

class SearchActivity : BaseActivity() {

    /**
     * An item offset, not a page number: it grows by pageSize on each scroll load (0, 20, 40…),
     * and onLoadError takes it back down when a later load fails.
     */
    private var page: Int = 0
    private val pageSize = 20
    /**
     * The trimmed text of the last submitted search. Scroll loads and retries reuse it, so typing
     * without submitting does not change later pages.
     */
    private var query: String = ""

    /**
     * The adapter is given this same list, so every change here must be followed by
     * notifyDataSetChanged. It also holds blank Recipe() placeholders where native ads go.
     */
    private val recipes = arrayListOf<Recipe>()
    /**
     * Set after each parsed response and read by the scroll listener to decide whether another
     * batch is requested.
     */
    private var hasMore : Boolean =  false

    private fun initViews() {
        Glide.with(this).load("file:///android_asset/images/ic_loading.gif").into(findViewById<ImageView>(R.id.loadingGif))
        (findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)).isRefreshing = false
        (findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)).isEnabled = false

        (findViewById<RecyclerView>(R.id.mRecyclerView)).layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled((findViewById<RecyclerView>(R.id.mRecyclerView)), false)
        (findViewById<RecyclerView>(R.id.mRecyclerView)).adapter = RecipeListAdapter(this@SearchActivity, recipes, object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The detail screen opens only from onProceed, after the ad is done.
                var application = MyAppication.getInstance() ?: return

                application.showInterstitial(object : MyAppication.AppCallback{
                    override fun onProceed() {
                        var intent = Intent(this@SearchActivity, RecipeDetailActivity::class.java)
                        // position indexes recipes directly, so ad placeholders count toward it
                        // like real rows.
                        intent.putExtra(AppConstants.detailIdKey, recipes.get(position)?.id)
                        startActivity(intent)
                    }

                    // Cancelling leaves the user on the search results.
                    override fun onCancel() {
                    }

                })
            }
        })
        findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(object : EndlessScrollListener() {
            override fun onReachedBottom() {
                super.onReachedBottom()
                // The offset moves forward before the request. If the request fails while results
                // are listed, onLoadError subtracts it back: 20→40, a failure returns it to 20,
                // and the next scroll asks for 40 again.
                if (hasMore) {
                    page += pageSize
                    loadData(RecipeRepository.getInstance(this@SearchActivity).searchRecipes(query, pageSize, page), false)
                    (findViewById<LinearLayout>(R.id.layoutLoading)).visibility = View.VISIBLE
                }
            }
        })


        (findViewById<EditText>(R.id.edtInputSearch)).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The clear icon is visible only while the field has text.
                if (s.isEmpty()) {
                    findViewById<ImageView>(R.id.imvClearText).visibility = View.INVISIBLE
                } else {
                    findViewById<ImageView>(R.id.imvClearText).visibility = View.VISIBLE

                }
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        (findViewById<EditText>(R.id.edtInputSearch)).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed. Returning false for other actions leaves
                // them to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Offset and list are reset before the new query is read, so results from the
                    // previous search never mix with the new ones. The immediate notify empties
                    // the visible list.
                    page = 0
                    recipes.clear()
                    (findViewById<RecyclerView>(R.id.mRecyclerView)).adapter?.notifyDataSetChanged()
                    query = findViewById<EditText>(R.id.edtInputSearch).text.toString()
                    query = query.trim()
                    loadData(RecipeRepository.getInstance(this@SearchActivity).searchRecipes(query, pageSize, page), true)
                    closeKeyboard()
                    return true
                }
                return false
            }
        })

        findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
        findViewById<ImageView>(R.id.imvClearText).setOnClickListener(this)
        (findViewById<TextView>(R.id.tvClose)).setOnClickListener(this)
        initAds()
    }

    override fun onLoadError(url: String, errorMessage: String, statusCode: Int) {
        super.onLoadError(url, errorMessage, statusCode)
        (findViewById<LinearLayout>(R.id.layoutLoading)).visibility = View.GONE
        (findViewById<LoadingDialog>(R.id.loadingDialog)).visibility = View.GONE
        (findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)).isRefreshing = false

        // A 404 error message is shown only when nothing is listed yet. Otherwise the results
        // already shown stay visible, and the failed page's offset is asked for again on the next
        // scroll.
        if (recipes.isEmpty()){
            (findViewById<RelativeLayout>(R.id.layoutEmpty)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.tvEmpty)).text =
                    if (statusCode == HttpURLConnection.HTTP_NOT_FOUND) errorMessage else getString(R.string.message_no_recipe_found)
        } else {
            (findViewById<RelativeLayout>(R.id.layoutEmpty)).visibility = View.GONE
            // Undoes the advance made in onReachedBottom, so the failed offset is requested again.
            page -= pageSize
        }
    }

    override fun onLoadSuccess(url: String, data: String) {
        super.onLoadSuccess(url, data)
        try {
            // If the response has no list, models?.list!! throws, and the catch below skips all
            // placeholder and hasMore updates.
            val models = Gson().fromJson<ListSearchRecipeModel>(data, ListSearchRecipeModel::class.java)
            recipes.addAll(models?.list!!)

            // Ad slot k (1 to 5) goes at index 4 + 10·(k−1). It needs at least k native ads, a
            // list longer than that index, and a real recipe (non-blank id and name) at that
            // index, so a placeholder already there is not added again. Example: 20 recipes and 2
            // ads gives inserts at 4 and then at 14, for 22 rows. On the next page, indexes 4 and
            // 14 already hold placeholders and are skipped.
            if (MyAppication.getInstance()?.isAdsEnabled()!!){
                if (MyAppication.getInstance()?.getNativeAds() != null && MyAppication.getInstance()?.getNativeAds()?.size!! >= 1){
                    if (recipes.size > 4){
                        if (!recipes.get(4).id.isNullOrBlank() && !recipes.get(4).name.isNullOrBlank()){
                            recipes.add(4, Recipe())
                        }
                    }
                }
            }

            // Second slot. The check sees the list as already shifted by the insert at index 4.
            if (MyAppication.getInstance()?.isAdsEnabled()!!){
                if (MyAppication.getInstance()?.getNativeAds() != null && MyAppication.getInstance()?.getNativeAds()?.size!! >= 2){
                    if (recipes.size > 14){
                        if (!recipes.get(14).id.isNullOrBlank() && !recipes.get(14).name.isNullOrBlank()){
                            recipes.add(14, Recipe())
                        }
                    }
                }
            }

            if (MyAppication.getInstance()?.isAdsEnabled()!!){
                if (MyAppication.getInstance()?.getNativeAds() != null && MyAppication.getInstance()?.getNativeAds()?.size!! >= 3){
                    if (recipes.size > 24){
                        if (!recipes.get(24).id.isNullOrBlank() && !recipes.get(24).name.isNullOrBlank()){
                            recipes.add(24, Recipe())
                        }
                    }
                }
            }

            if (MyAppication.getInstance()?.isAdsEnabled()!!){
                if (MyAppication.getInstance()?.getNativeAds() != null && MyAppication.getInstance()?.getNativeAds()?.size!! >= 4){
                    if (recipes.size > 34){
                        if (!recipes.get(34).id.isNullOrBlank() && !recipes.get(34).name.isNullOrBlank()){
                            recipes.add(34, Recipe())
                        }
                    }
                }
            }

            // Fifth and last slot. Past index 44 no more placeholders are added, however long the
            // list grows.
            if (MyAppication.getInstance()?.isAdsEnabled()!!){
                if (MyAppication.getInstance()?.getNativeAds() != null && MyAppication.getInstance()?.getNativeAds()?.size!! >= 5){
                    if (recipes.size > 44){
                        if (!recipes.get(44).id.isNullOrBlank() && !recipes.get(44).name.isNullOrBlank()){
                            recipes.add(44, Recipe())
                        }
                    }
                }
            }



            // Only real recipes are counted, so placeholders never make the list look complete
            // early. Example: toTal 45 with 40 real rows gives true; with 45 real rows it gives
            // false.
            hasMore = models?.toTal!! > recipes.filter { !it.id.isNullOrBlank() && !it.name.isNullOrBlank() }.count()
            CommonUtils.log("isLoadmore : ${models?.toTal} - ${recipes.count()}")
            findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            // an unparsable response leaves the list as it is
        }

        // Runs after a parse failure too, so an empty list still shows the no-recipe message.
        if (recipes.isEmpty()) {
            (findViewById<RelativeLayout>(R.id.layoutEmpty)).visibility = View.VISIBLE
            (findViewById<TextView>(R.id.tvEmpty)).text = getString(R.string.message_no_recipe_found)
        } else {
            (findViewById<RelativeLayout>(R.id.layoutEmpty)).visibility = View.GONE
        }

        (findViewById<LinearLayout>(R.id.layoutLoading)).visibility = View.GONE
        (findViewById<LoadingDialog>(R.id.loadingDialog)).visibility = View.GONE
        // Also reached when parsing failed, keeping the list in step with recipes.
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        (findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)).isRefreshing = false
    }

    /**
     * The loading dialog shown here is hidden again by both onLoadSuccess and onLoadError.
     */
    override fun onLoadStart(url: String) {
        super.onLoadStart(url)
        (findViewById<LoadingDialog>(R.id.loadingDialog)).visibility = View.VISIBLE
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Retry repeats the request with the stored query and current offset.
            R.id.btnRetry -> loadData(RecipeRepository.getInstance(this).searchRecipes(query, pageSize, page), true)
            R.id.tvClose -> onBackPressed()
            // Clearing the text fires afterTextChanged, which hides this icon.
            R.id.imvClearText -> (findViewById<EditText>(R.id.edtInputSearch)).setText("")
        }
    }

    /**
     * The layout must be set before initViews, because every step there looks up views by id. The
     * toolbar becomes the action bar, with its title and up button hidden.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        initViews()
    }
}
