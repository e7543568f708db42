/*
 * Shows one recipe, either read from the local database when it is bookmarked or fetched through
 * RecipeRepository, and lets the user bookmark it or add its ingredients to a shopping list. The
 * Detail held in detail is the shared state: onLoadSuccess builds it from JSON, showDetail renders
 * it into the views and WebView, and toggleBookmark and addToShoppingList store it. Ingredients
 * travel as one "__"-joined string that showDetail splits into the ingredients list, which
 * IngredientAdapter displays. A banner ad is created once network and ad checks pass, and
 * PrefsHelper keeps the ad and click counters.
 */
package com.ellerel.bake.cakes.activity

import android.content.res.AssetManager
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import com.ellerel.bake.cakes.BaseActivity
import com.ellerel.bake.cakes.MyAppication
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.adapter.IngredientAdapter
import com.ellerel.bake.cakes.api.RecipeRepository
import com.ellerel.bake.cakes.custom.ConfirmDialog
import com.ellerel.bake.cakes.custom.ItemClickListener
import com.ellerel.bake.cakes.custom.RecipeBus
import com.ellerel.bake.cakes.model.Detail
import com.ellerel.bake.cakes.model.Ingredient
import com.ellerel.bake.cakes.model.ShoppingList
import com.ellerel.bake.cakes.util.AppConstants
import com.ellerel.bake.cakes.util.CommonUtils
import com.ellerel.bake.cakes.util.PrefsHelper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import kotlinx.android.synthetic.main.activity_recipe_detail.*

import org.jsoup.Jsoup
import org.jsoup.safety.Whitelist

import java.nio.charset.Charset
import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

class RecipeDetailActivity : BaseActivity() {
    /**
     * Raw string fields from the fetched JSON, copied one for one into a new Detail by
     * onLoadSuccess.
     */
    var id: String? = null
    var name: String? = null
    var image: String? = null
    var des: String? = null
    var info: String? = null
    var ingredient: String? = null
    var listIngredient: String? = null
    var method: String? = null
    var timeDetail: String? = null
    var nutrition: String? = null
    /**
     * Ingredient lines joined with "__"; it starts as "" so appending never produces a leading
     * "null".
     */
    var listTp: String? = ""

    var recipeId: String? = null
    var detail: Detail? = null
    /**
     * Same list instance the adapter holds, so rows appended by showDetail appear after
     * notifyDataSetChanged, and each item's check flag is read by addToShoppingList.
     */
    var ingredients: ArrayList<Ingredient> = ArrayList()
    var recipeTitle: String? = ""
    /**
     * Set only in onCreateOptionsMenu, so setIcon calls made before the menu exists do nothing.
     */
    var menuItem: MenuItem? = null
    var adView: AdView? = null

    private class IngredientClickListener : ItemClickListener {
        override fun onItemClick(position: Int) {

        }
    }

    /**
     * Picks the data source, wires the list, WebView and click listeners, then starts ads;
     * recipeId must be in the extras because it is unwrapped with !!.
     */
    private fun initView() {
        val from = intent?.extras?.get(AppConstants.fromKey)
        // Any value under fromKey resets the stored ad count to 0.
        if (from != null) {
            PrefsHelper.putInt2(this@RecipeDetailActivity, PrefsHelper.countAdsKey, 0)
        }

        recipeId = intent?.extras?.getString(AppConstants.detailIdKey)
        // A bookmarked recipe is rendered straight from the database with no request; otherwise
        // the fetch runs and the result arrives in onLoadSuccess or onLoadError.
        if (MyAppication.getInstance()?.databaseHelper?.hasDetail(recipeId!!)!!) {
            detail = MyAppication.getInstance()?.databaseHelper?.getDetail(recipeId!!)
            showDetail(detail)
            menuItem?.setIcon(R.drawable.ic_close)
        } else {
            menuItem?.setIcon(R.drawable.ic_save)
            loadData(RecipeRepository.getInstance(this).fetchRecipe(recipeId!!, AppConstants.requestLimit), true)
        }

        mRecyclerViewIngredient.layoutManager = LinearLayoutManager(this)
        ViewCompat.setNestedScrollingEnabled(mRecyclerViewIngredient, false)
        // When showDetail ran above, ingredients is already filled, and the adapter receives that
        // same list, so its rows show without another notify.
        mRecyclerViewIngredient.adapter = IngredientAdapter(this, ingredients, IngredientClickListener())
        mWebView.webChromeClient = WebChromeClient()
        // JavaScript is enabled for the HTML template that showDetail loads.
        mWebView.settings.javaScriptEnabled = true

        mToolbar.setOnClickListener(this)
        btnRetry.setOnClickListener(this)
        btnAddToShoppingList.setOnClickListener(this)

        initAds()
    }

    /**
     * Renders a Detail: hides the error layout, fills the title, image, info fields and
     * ingredients, then loads the method and nutrition HTML into the WebView.
     */
    private fun showDetail(detail: Detail?) {
        CommonUtils.log("detal: $detail")
        layout_error.visibility = View.GONE
        btnAddToShoppingList.visibility = View.VISIBLE
        tvIngredient.visibility = View.VISIBLE
        recipeTitle = detail?.name
        mToolbar?.findViewById<TextView>(R.id.title)?.text = recipeTitle
        if (!detail?.listTp.isNullOrEmpty()) {
            // "1 egg__200g flour" yields two Ingredient items; they are appended to whatever
            // ingredients already holds.
            val arr = detail?.listTp?.split("__")
            arr?.forEach {
                val tmp = Ingredient()
                tmp.ingredient = it
                ingredients.add(tmp)
            }
            mRecyclerViewIngredient.adapter?.notifyDataSetChanged()
        }

        val requestOptions = RequestOptions()
                .placeholder(R.drawable.ic_no_image)
                .error(R.drawable.ic_no_image)

        val img = detail?.image
        val requestBuilder = if (!img.isNullOrEmpty()) {
            Glide.with(this)
                    .load(if (img.startsWith("http")) {
                        Glide.with(this).setDefaultRequestOptions(requestOptions)
                        img
                    } else if (img.contains("www.")) {
                        Glide.with(this).setDefaultRequestOptions(requestOptions)
                        "https:$img"
                    } else {
                        Glide.with(this).setDefaultRequestOptions(requestOptions)
                        "${PrefsHelper.getString2(this, PrefsHelper.abiSourceKey)}${img}"
                    })
        } else
            Glide.with(this).load(R.drawable.ic_no_image)
        requestBuilder.into(mImageView)
        tvTitle?.text = if (detail?.name != null) detail?.name else ""
        tvDesc.text = if (detail?.des != null) detail?.des else ""
        val info = detail?.info
        if (!info.isNullOrEmpty()) {
            val htmlContent = Jsoup.parse(detail?.info)
            // Text is pulled from info's HTML by CSS class names and trimmed.
            tvTime.text = htmlContent.getElementsByClass("teaser-item__info-item teaser-item__info-item--total-time").text()?.trim()
            tvSkill.text = htmlContent.getElementsByClass("teaser-item__info-item teaser-item__info-item--skill-level").text()?.trim()
            // The two parts are joined with a newline and trimmed again, so an empty vegetarian
            // part and "Healthy" give just "Healthy".
            tvOther.text =
                    (htmlContent.getElementsByClass("teaser-item__info-item teaser-item__info-item--vegetarian").text()?.trim() +
                            "\n" + htmlContent.getElementsByClass("teaser-item__info-item teaser-item__info-item--healthy").text()?.trim()).trim()
        }

        // Reads the HTML template from the assets folder at json/Detail.html.
        val sample: String = assets?.fileAsString("json", "Detail.html") + ""
        // The placeholder words in the template are swapped for method and nutrition HTML filtered
        // by Jsoup's relaxed whitelist, and every "href" is renamed so anchors carry no link
        // attribute.
        val content = sample.replace("recipe_method", Jsoup.clean(detail?.method + "", Whitelist.relaxed()))
                .replace("recipe_nutrition", Jsoup.clean(detail?.nutrition + "", Whitelist.relaxed()))
                .replace("href", "hhhh")
        mWebView.loadDataWithBaseURL("", content, "text/html", "utf-8", "")
        updateAdsVisibility()
    }

    /**
     * Builds the banner AdView, loads a request and adds it to adsContainer; updateAdsVisibility
     * calls this only while adView is null, so one banner is made per activity.
     */
    private fun loadAd() {
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        adView = AdView(this)
        adView?.adUnitId = MyAppication.getInstance()?.footerID()
        adView?.adSize = AdSize.BANNER
        adView?.loadAd(adRequest)
        adView?.setAdListener(object : AdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                // Each click increments the stored click count and records the click time in epoch
                // milliseconds.
                val countClick = PrefsHelper.getInt2(this@RecipeDetailActivity, PrefsHelper.countClickKey)
                PrefsHelper.putInt2(this@RecipeDetailActivity, PrefsHelper.countClickKey, countClick + 1)
                PrefsHelper.putLong2(this@RecipeDetailActivity, PrefsHelper.timeClickKey, Calendar.getInstance().timeInMillis)
                onAdImpressed()
            }
        })
        adsContainer.addView(adView)
    }

    /**
     * Deletes the recipe after confirmation when it is saved, otherwise saves the loaded detail;
     * nothing happens if detail is still null.
     */
    private fun toggleBookmark() {
        if (MyAppication.getInstance()?.databaseHelper?.hasDetail(recipeId!!)!!) {
            val dialog = ConfirmDialog.newInstance("", getString(R.string.message_delete_recipe), getString(R.string.title_ok), getString(R.string.title_cancel))
            dialog.listener = object : ConfirmDialog.ConfirmListener {
                override fun onPositive() {
                    // Deletion and the icon reset happen only in onPositive; cancelling leaves the
                    // bookmark as it was.
                    if (recipeId != null) {
                        MyAppication.getInstance()?.databaseHelper?.deleteDetail(recipeId!!)
                    }

                    menuItem?.setIcon(R.drawable.ic_save)

                    mToolbar?.findViewById<TextView>(R.id.title)?.text = recipeTitle
                    // Either branch publishes typeCategory on RecipeBus after the database
                    // changes.
                    RecipeBus.getInstance().publish(RecipeBus.typeCategory)
                }

                override fun onNegative() {

                }

            }
            dialog.show(supportFragmentManager, "dialog")
        } else {
            if (detail != null) {
                MyAppication.getInstance()?.databaseHelper?.insertDetail(detail!!)

                menuItem?.setIcon(R.drawable.ic_close)
                mToolbar?.findViewById<TextView>(R.id.title)?.text = recipeTitle
                showMessage(getString(R.string.message_add_bookmark_success))

                RecipeBus.getInstance().publish(RecipeBus.typeCategory)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe_detail)

        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        initView()
    }

    /**
     * super.onClick runs first, then each known view ID gets its own action.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.btnAddToShoppingList -> if (detail != null) {
                addToShoppingList()
            }

            R.id.btnRetry -> {
                layout_error.visibility = View.GONE
                // Retry repeats the same fetch used in initView.
                loadData(RecipeRepository.getInstance(this).fetchRecipe(recipeId!!, AppConstants.requestLimit), true)
            }

            R.id.mToolbar -> {
                updateAdCounter()
            }
        }
    }

    /**
     * Switches to the error state: shows the error layout with the message and hides the
     * shopping-list button and ingredient heading.
     */
    fun showErrorMessage(message: String) {
        CommonUtils.log("showErrorMessage : $message")
        layout_error.visibility = View.VISIBLE
        btnAddToShoppingList.visibility = View.GONE
        tvIngredient.visibility = View.GONE

        layout_error.setBackgroundColor(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                resources.getColor(R.color.color_divider, theme)
            } else {
                resources.getColor(R.color.color_divider)
            }
        )

        tvErrorMessage.text = message
    }

    override fun onLoadError(url: String, errorMessage: String, code: Int) {
        super.onLoadError(url, errorMessage, code)
        // The loading view is hidden before the error is shown, on both failure and success.
        loadingDialog.visibility = View.GONE
        showErrorMessage(errorMessage)
    }

    override fun onLoadSuccess(url: String, data: String) {
        super.onLoadSuccess(url, data)

        loadingDialog.visibility = View.GONE
        // getString throws when a key is missing, and that error, like any thrown while rendering,
        // is caught below and turns into the generic load error.
        try {
            val obj = JSONObject(data)
            id = obj.getString("id")
            name = obj.getString("name")
            image = obj.getString("image")
            des = obj.getString("des")
            info = obj.getString("info")
            ingredient = obj.getString("ingredient")
            listIngredient = obj.getString("list_ingredient")
            method = obj.getString("method")
            timeDetail = obj.getString("time_detail")
            nutrition = obj.getString("nutrition")

            if (obj.get("list_ingredient") != null && obj.get("list_ingredient").toString().isNotEmpty()) {
                val string = obj.getString("list_ingredient")
                // Each array element is trimmed and appended with a "__" separator.
                for (i in 0 until JSONArray(string).length()) {
                    listTp = listTp + "__" + JSONArray(string).get(i).toString().trim()
                }
                // Drops the leading "__", giving "1 egg__200g flour"; an empty array leaves "".
                listTp = listTp?.removePrefix("__")
            }

            detail = Detail()
            detail?.id = id
            detail?.name = name
            detail?.image = image
            detail?.des = des
            detail?.info = info
            detail?.ingredient = ingredient
            detail?.listIngredient = listIngredient
            detail?.method = method
            detail?.timeDetail = timeDetail
            detail?.nutrition = nutrition
            detail?.listTp = listTp
            // The Detail is rebuilt from scratch on every successful load before rendering.
            showDetail(detail!!)
        } catch (e: Exception) {
            showErrorMessage(getString(R.string.title_load_data_error))
        }
    }

    override fun onLoadStart(url: String) {
        super.onLoadStart(url)
        loadingDialog.visibility = View.VISIBLE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        // action_search is the bookmark toggle; its icon reflects whether recipeId is already
        // saved.
        menuItem = menu.findItem(R.id.action_search)
        if (MyAppication.getInstance()?.databaseHelper?.hasDetail(recipeId!!)!!) {
            menuItem?.setIcon(R.drawable.ic_close)
        } else {
            menuItem?.setIcon(R.drawable.ic_save)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_search) {
            // When an interstitial is ready, countAdsKey is set to 4 before it is shown.
            val isAdReady = MyAppication.getInstance()?.isInterstitialReady()!!
            if (isAdReady) {
                PrefsHelper.putInt2(this@RecipeDetailActivity, PrefsHelper.countAdsKey, 4)
                MyAppication.getInstance()?.showInterstitial(object : MyAppication.AppCallback {
                    override fun onCancel() {

                    }

                    // The bookmark toggles only after the interstitial closes; onCancel leaves it
                    // unchanged.
                    override fun onProceed() {
                        toggleBookmark()
                    }
                })
            } else {
                toggleBookmark()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves the same as the back button.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onPause() {
        // The banner is paused, resumed and destroyed along with the activity's lifecycle.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    /**
     * Saves a shopping item for the current recipe; detail.id must parse as an Int, or toInt
     * throws.
     */
    fun addToShoppingList() {
        val shoppingList = ShoppingList()
        shoppingList.recipe_id = detail?.id?.toInt()!!
        shoppingList.name = detail?.name
        var string = ""
        // Checked items win: with "egg" checked and "flour" not, the result is "egg"; with nothing
        // checked it is "egg__flour".
        if (ingredients.count { it.check } > 0) {
            ingredients.forEach {
                if (it.check) string += "__${it.ingredient}"
            }
        } else {
            ingredients.forEach {
                string += "__${it.ingredient}"
            }
        }
        shoppingList.ingredient = string.removePrefix("__")
        MyAppication.getInstance()?.databaseHelper?.insertShoppingItem(shoppingList)
        // typeRecipe is published on RecipeBus once the item is inserted.
        RecipeBus.getInstance().publish(RecipeBus.typeRecipe)

        ConfirmDialog.newInstance("",
                getString(R.string.message_add_shopping_list_success),
                getString(R.string.title_close),
                "")
                .show(supportFragmentManager, "dialog")
    }

    fun onAdImpressed() {

    }

    /**
     * Adds 2 only while the stored count is below 3, so 0 becomes 2, then 4, then stays; a count
     * of 1 becomes 3 and stays.
     */
    fun updateAdCounter() {
        val countAds = PrefsHelper.getInt2(this@RecipeDetailActivity, PrefsHelper.countAdsKey)
        if (countAds < 3) {
            PrefsHelper.putInt2(this@RecipeDetailActivity, PrefsHelper.countAdsKey, countAds + 2)
        }
    }

    /**
     * Reads a whole asset file into one string using the platform's default charset; the stream is
     * closed by use.
     */
    fun AssetManager.fileAsString(subdirectory: String, filename: String): String =
            open("$subdirectory/$filename").use {
                String(it.readBytes(), Charset.defaultCharset())
            }

    /**
     * Hides the ad area when offline; otherwise shows it and makes the banner only when ads are
     * enabled, and hides it when they are not.
     */
    fun updateAdsVisibility() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            adsContainer.visibility = View.GONE
            return
        }

        if (MyAppication.getInstance()?.isAdsEnabled()!!) {
            MyAppication.getInstance()?.initAds(applicationContext)
            adsContainer.visibility = View.VISIBLE

            if (adView == null) {
                loadAd()
            }
        } else {
            adsContainer.visibility = View.GONE
        }
    }
}
