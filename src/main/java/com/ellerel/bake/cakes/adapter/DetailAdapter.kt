/*
 * Binds a list of Detail items into row_fav_item rows for a RecyclerView. Each row shows the
 * item's name and description, an image loaded with Glide, and time and skill texts taken from the
 * item's HTML info with Jsoup. The item's edit flag decides whether the delete area is visible. A
 * tap on the row reports onSelect, and a tap on the delete area reports onDeselect; both pass the
 * bound position to the SelectionListener. A null list is treated as an empty one.
 */
package com.ellerel.bake.cakes.adapter

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.custom.ItemViewHolder
import com.ellerel.bake.cakes.custom.RecipeImageView
import com.ellerel.bake.cakes.custom.SelectionListener
import com.ellerel.bake.cakes.model.Detail
import com.ellerel.bake.cakes.util.PrefsHelper
import org.jsoup.Jsoup

/**
 * The adapter keeps the caller's list as given, so the caller owns the contents and the item count
 * follows its current size.
 */
class DetailAdapter(
    private val mActivity: Activity
        , private val items: MutableList<Detail>?
        , val customAdapterListener: SelectionListener
) : RecyclerView.Adapter<ItemViewHolder>() {

    private val requestOptions: RequestOptions

    /**
     * The placeholder and the error image are the same drawable, so a row shows ic_no_image both
     * while loading and when a load fails.
     */
    init {
        requestOptions = RequestOptions()
            .placeholder(R.drawable.ic_no_image)
            .error(R.drawable.ic_no_image)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // When the item at this position is null, its views are left as they are, but the click
        // listeners below are still set.
        if (items?.get(position) != null) {
            holder.itemView.findViewById<TextView>(R.id.tvName).text = items?.get(position)?.name ?: ""
            holder.itemView.findViewById<TextView>(R.id.tvDesc).text = items?.get(position)?.des ?: ""

            val image = items?.get(position)?.image
            // Picks the image source. A null or empty value loads the bundled drawable, and a
            // value starting with http is loaded as it is. Any other value is treated as a
            // relative path and appended to a stored prefix, so "/a.jpg" becomes prefix +
            // "/a.jpg".
            val request: RequestBuilder<Drawable> = when {
                image.isNullOrEmpty() -> {
                    Glide.with(mActivity).apply { setDefaultRequestOptions(requestOptions) }.load(R.drawable.ic_no_image)
                }
                else -> {
                    Glide.with(mActivity).apply { setDefaultRequestOptions(requestOptions) }.load(
                        when {
                            image.startsWith("http") -> {
                                image
                            }
                            image.startsWith("www.") -> {
                                "https:$image"
                            }
                            else -> {
                                // The prefix is read from PrefsHelper under the key from
                                // getAbiSourceKey.
                                PrefsHelper.getString2(
                                    mActivity,
                                    PrefsHelper.getAbiSourceKey()
                                ) + image
                            }
                        }
                    )
                }
            }
            // Loading into the row's image view replaces any earlier Glide request on that view,
            // which matters when rows are recycled.
            request.into(holder.itemView.findViewById<RecipeImageView>(R.id.ivImage))
            val info = items?.get(position)?.info
            // Time and skill texts come from info; without info they are cleared.
            if (!info.isNullOrEmpty()) {
                val doc = Jsoup.parse(info)
                // Elements.text() returns an empty string when no element carries the class, so a
                // missing field clears the view.
                holder.itemView.findViewById<TextView>(R.id.tvTime).text =
                    doc.getElementsByClass("teaser-item__info-item teaser-item__info-item--total-time").text().trim()
                holder.itemView.findViewById<TextView>(R.id.tvSkill).text =
                    doc.getElementsByClass("teaser-item__info-item teaser-item__info-item--skill-level").text().trim()
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvTime).text = ""
                holder.itemView.findViewById<TextView>(R.id.tvSkill).text = ""
            }
            // Both branches set the visibility, so a recycled row never keeps the delete state of
            // the item it showed before.
            if (items!![position].edit!!) {
                holder.itemView.findViewById<RelativeLayout>(R.id.rlDelete).visibility =
                    View.VISIBLE
            } else {
                holder.itemView.findViewById<RelativeLayout>(R.id.rlDelete).visibility =
                    View.GONE
            }
        }

        // The position is captured when the row is bound, and that index is what the listener
        // receives.
        holder.itemView.setOnClickListener {
            customAdapterListener.onSelect(position)
        }

        holder.itemView.findViewById<RelativeLayout>(R.id.rlDelete).setOnClickListener {
            customAdapterListener.onDeselect(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // The row is inflated without attaching it to the parent, because RecyclerView adds the
        // view itself.
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_fav_item, parent, false))
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }
}
