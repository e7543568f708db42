/*
 * Fills a RecyclerView from a nullable list of Recipe entries and draws each one as either a
 * recipe row or a native ad slot. getItemViewType picks the kind from the entry's id and name, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then either fills the ad view
 * with a preloaded ad from MyAppication, or writes the name, time, skill and description text and
 * starts a Glide image load. The view type constants come from RecipeListAdapter's companion, so
 * both adapters use the same values. Taps on recipe rows go to the ItemClickListener with the
 * row's position.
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
import com.ellerel.bake.cakes.custom.HomeImageView
import com.ellerel.bake.cakes.custom.ItemClickListener
import com.ellerel.bake.cakes.custom.ItemViewHolder
import com.ellerel.bake.cakes.custom.NativeAdViewHolder
import com.ellerel.bake.cakes.model.Recipe
import com.ellerel.bake.cakes.util.CommonUtils
import com.ellerel.bake.cakes.util.PrefsHelper
import org.jsoup.Jsoup

/**
 * A null recipes list shows as an empty list. customAdapterListener receives the adapter position
 * of a tapped recipe row.
 */
class RecipeHomeAdapter(
    private val mActivity: Activity,
    private val recipes: List<Recipe>?,
    val customAdapterListener: ItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One options object serves every image load: ic_no_image shows while a load runs and stays in
     * place if the load fails.
     */
    private val requestOptions = RequestOptions().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image)

    override fun getItemCount(): Int {
        return recipes?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // An entry counts as a recipe only when both id and name hold non-blank text. An entry
        // with either one blank, or a null element, is drawn as an ad.
        if (!recipes?.get(position)?.id.isNullOrBlank() && !recipes?.get(position)?.name.isNullOrBlank()) {
            return RecipeListAdapter.typeRecipe
        }

        return RecipeListAdapter.typeAd
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // itemViewType is the value getItemViewType returned for this holder, so the ad branch
        // always gets the NativeAdViewHolder built in onCreateViewHolder.
        if (holder.itemViewType == RecipeListAdapter.typeAd) {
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

            // When no ad is returned, nothing is written into the holder's ad view.
            if (nativeAd != null) {
                val adView = (holder as NativeAdViewHolder).adView
                CommonUtils.populateNativeAdView(nativeAd, adView)
            }
        } else {
            val viewItem = holder.itemView
            val entity = recipes?.get(position)
            entity?.apply {
                // A missing name, description, time or skill becomes an empty string rather than
                // being skipped, so a recycled row never keeps another recipe's text.
                viewItem.findViewById<TextView>(R.id.tvName).text = recipes?.get(position)?.name ?: ""

                if (!recipes?.get(position)?.info.isNullOrEmpty()) {
                    // info holds HTML. Each TextView gets the trimmed text of the elements matched
                    // by the class string, which is empty when none match.
                    val document = Jsoup.parse(recipes?.get(position)?.info)
                    viewItem.findViewById<TextView>(R.id.tvTime).text = document.getElementsByClass("teaser-item__info-item teaser-item__info-item--total-time").text().trim()
                    viewItem.findViewById<TextView>(R.id.tvSkill).text = document.getElementsByClass("teaser-item__info-item teaser-item__info-item--skill-level").text().trim()
                } else {
                    viewItem.findViewById<TextView>(R.id.tvTime).text = ""
                    viewItem.findViewById<TextView>(R.id.tvSkill).text = ""
                }

                viewItem.findViewById<TextView>(R.id.tvDescription).text = recipes?.get(position)?.des ?: ""

                when {
                    recipes?.get(position)?.image.isNullOrEmpty() -> {
                        Glide.with(mActivity)
                            .setDefaultRequestOptions(requestOptions)
                            .load(R.drawable.ic_no_image)
                            .into(viewItem.findViewById(R.id.ivHome) as HomeImageView)
                    }
                    recipes?.get(position)?.image?.startsWith("http")!! -> {
                        Glide.with(mActivity)
                            .setDefaultRequestOptions(requestOptions)
                            .load("${recipes?.get(position)?.image}")
                            .into(viewItem.findViewById(R.id.ivHome) as HomeImageView)
                    }
                    recipes?.get(position)?.image?.contains("www.")!! -> {
                        Glide.with(mActivity)
                            .setDefaultRequestOptions(requestOptions)
                            .load("https:${recipes?.get(position)?.image}")
                            .into(viewItem.findViewById(R.id.ivHome) as HomeImageView)
                    }
                    else -> {
                        // Any other value is treated as a relative path and appended to the prefix
                        // PrefsHelper returns for the getAbiSourceKey key.
                        Glide.with(mActivity)
                            .setDefaultRequestOptions(requestOptions)
                            .load("${PrefsHelper.getString2(mActivity, PrefsHelper.getAbiSourceKey())}${recipes?.get(position)?.image}")
                            .into(viewItem.findViewById(R.id.ivHome) as HomeImageView)

                    }
                }
            }

            // Only recipe rows get a click listener, and it reports the position this row was
            // bound with.
            viewItem.setOnClickListener {
                customAdapterListener.onItemClick(position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        typeView: Int
    ): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the holder's view itself. Ad slots
        // get ad_unified wrapped in NativeAdViewHolder, which the ad branch of onBindViewHolder
        // casts to.
        return if (typeView == RecipeListAdapter.typeAd) {
            val adView = LayoutInflater.from(parent.context).inflate(R.layout.ad_unified, parent, false)
            NativeAdViewHolder(adView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_home, parent, false)
            ItemViewHolder(itemView)
        }
    }
}
