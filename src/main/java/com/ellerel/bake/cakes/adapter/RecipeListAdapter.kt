/*
 * Drives a RecyclerView of recipes with the same recipe-or-ad split as RecipeHomeAdapter, but uses
 * the row_recipe_item layout and its own view ids. getItemViewType classifies each entry, and
 * onCreateViewHolder inflates the layout for that kind. onBindViewHolder either fills a
 * NativeAdViewHolder from the ads held by MyAppication, or writes the recipe's text, chooses an
 * image address for Glide and parses the info HTML for time and skill. The companion constants are
 * the view type values both adapters return and compare.
 */
package com.ellerel.bake.cakes.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ellerel.bake.cakes.MyAppication
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.custom.ItemClickListener
import com.ellerel.bake.cakes.custom.ItemViewHolder
import com.ellerel.bake.cakes.custom.NativeAdViewHolder
import com.ellerel.bake.cakes.custom.RecipeImageView
import com.ellerel.bake.cakes.model.Recipe
import com.ellerel.bake.cakes.util.CommonUtils
import com.ellerel.bake.cakes.util.PrefsHelper
import org.jsoup.Jsoup

class RecipeListAdapter(
    private val mActivity: Activity,
    private val recipes: List<Recipe>?,
    val customAdapterListener: ItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * One options object is reused for every row, and ic_no_image covers both the loading state
     * and the failed state.
     */
    private val requestOptions = RequestOptions().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)
    /**
     * RecipeHomeAdapter reads these values too, so changing them changes the view types of both
     * lists.
     */
    companion object {
        val typeRecipe = 0
        val typeAd = 1
    }
    /**
     * A null list reports zero rows, so the other methods are never asked about a position.
     */
    override fun getItemCount(): Int =  recipes?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        // An entry without a non-blank id and a non-blank name, including a null element, is
        // treated as an ad slot.
        if (!recipes?.get(position)?.id.isNullOrBlank() && !recipes?.get(position)?.name.isNullOrBlank()) {
            return typeRecipe
        }

        return typeAd

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder.itemViewType == typeAd) {
            val adUnifiedNativeAd =
                MyAppication.getInstance()?.getNativeAds()?.get(0)
            // Positions 14, 24, 34 and 44 take their own preloaded ad; every other slot reuses the first
            val nativeAd = when (position) {
                14 -> {
                    MyAppication.getInstance()?.getNativeAds()?.get(1)
                }
                24 -> {
                    MyAppication.getInstance()?.getNativeAds()?.get(2)
                }
                34 -> {
                    MyAppication.getInstance()?.getNativeAds()?.get(3)
                }
                44 -> {
                    MyAppication.getInstance()?.getNativeAds()?.get(4)
                }
                else -> {
                    MyAppication.getInstance()?.getNativeAds()?.get(0)
                }
            }
            // When no ad is returned, the holder's ad view is left unpopulated.
            if (nativeAd != null) {
                val adView = (holder as NativeAdViewHolder).adView
                CommonUtils.populateNativeAdView(nativeAd, adView)
            }
        } else {
            val viewItem = holder.itemView

            val recipeItem = recipes?.get(position)
            recipeItem?.apply {
                // A null name or description becomes an empty string, so a recycled row does not
                // keep the previous recipe's text.
                viewItem.findViewById<TextView>(R.id.tvName).text =
                    recipeItem.name ?: ""
                viewItem.findViewById<TextView>(R.id.tvDesc).text =
                    recipeItem.des ?: ""

                when {
                    recipeItem.image.isNullOrEmpty() -> {
                        Glide.with(mActivity)
                            .setDefaultRequestOptions(requestOptions)
                            .load(R.drawable.ic_no_image)
                            .into(viewItem.findViewById(R.id.ivRecipe) as RecipeImageView)
                    }
                    recipeItem.image?.startsWith("http")!! -> {
                        Glide.with(mActivity)
                            .setDefaultRequestOptions(requestOptions)
                            .load("${recipeItem.image}")
                            .into(viewItem.findViewById(R.id.ivRecipe) as RecipeImageView)
                    }
                    recipeItem.image?.contains("www.")!! -> {
                        Glide.with(mActivity)
                            .setDefaultRequestOptions(requestOptions)
                            .load("https:${recipeItem.image}")
                            .into(viewItem.findViewById(R.id.ivRecipe) as RecipeImageView)
                    }
                    else -> {
                        // Any remaining value is a relative path joined to the prefix PrefsHelper
                        // returns for getAbiSourceKey.
                        Glide.with(mActivity)
                            .setDefaultRequestOptions(requestOptions)
                            .load("${PrefsHelper.getString2(mActivity,PrefsHelper.getAbiSourceKey())}${recipeItem.image}")
                            .into(viewItem.findViewById(R.id.ivRecipe) as RecipeImageView)
                    }
                }

                // info is HTML parsed with Jsoup. text() joins the text of every element the class
                // string matches and yields an empty string when none match, so a missing field
                // shows blank.
                if (!recipeItem.info.isNullOrEmpty()) {
                    val document = Jsoup.parse(recipeItem.info)
                    viewItem.findViewById<TextView>(R.id.tvTime).text = document.getElementsByClass("teaser-item__info-item teaser-item__info-item--total-time").text().trim()
                    viewItem.findViewById<TextView>(R.id.tvSkill).text = document.getElementsByClass("teaser-item__info-item teaser-item__info-item--skill-level").text().trim()
                } else {
                    // Holders are reused, so without this clearing a row with no info would show
                    // another recipe's time and skill.
                    viewItem.findViewById<TextView>(R.id.tvTime).text = ""
                    viewItem.findViewById<TextView>(R.id.tvSkill).text = ""
                }
            }



            // The listener receives the adapter position this row was bound with, not the Recipe
            // itself.
            viewItem.setOnClickListener {
                customAdapterListener.onItemClick(position)
            }


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, typeView: Int): RecyclerView.ViewHolder {
        // Ad slots use ad_unified wrapped in NativeAdViewHolder, which the ad branch of
        // onBindViewHolder casts to. Every other row uses row_recipe_item in an ItemViewHolder.
        return if (typeView == typeAd) {
            val adView = LayoutInflater.from(parent.context).inflate(R.layout.ad_unified, parent, false)
            NativeAdViewHolder(adView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_recipe_item, parent, false)
            ItemViewHolder(itemView)
        }
    }
}
