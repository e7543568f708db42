// Stand-in for the Kotlin Android Extensions synthetic view properties of activity_recipe_detail,
// written for this project (the compiler plugin cannot be loaded here). It holds only the views
// the app uses; each property looks its view up by id on every access.
package kotlinx.android.synthetic.main.activity_recipe_detail

import android.app.Activity
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.custom.LoadingDialog

/**
 * Unlike these getters, the Kotlin Android Extensions plugin keeps each view it finds in a
 * per-activity cache after the first lookup.
 */
val Activity.mToolbar: Toolbar get() = findViewById(R.id.mToolbar)
val Activity.mRecyclerViewIngredient: RecyclerView get() = findViewById(R.id.mRecyclerViewIngredient)
val Activity.mWebView: WebView get() = findViewById(R.id.mWebView)
val Activity.btnRetry: Button get() = findViewById(R.id.btnRetry)
val Activity.btnAddToShoppingList: Button get() = findViewById(R.id.btnAddToShoppingList)
val Activity.layout_error: RelativeLayout get() = findViewById(R.id.layout_error)
val Activity.tvIngredient: TextView get() = findViewById(R.id.tvIngredient)
val Activity.tvTitle: TextView get() = findViewById(R.id.tvTitle)
val Activity.tvDesc: TextView get() = findViewById(R.id.tvDesc)
val Activity.tvTime: TextView get() = findViewById(R.id.tvTime)
val Activity.tvSkill: TextView get() = findViewById(R.id.tvSkill)
val Activity.tvOther: TextView get() = findViewById(R.id.tvOther)
val Activity.tvErrorMessage: TextView get() = findViewById(R.id.tvErrorMessage)
val Activity.mImageView: ImageView get() = findViewById(R.id.mImageView)
val Activity.loadingDialog: LoadingDialog get() = findViewById(R.id.loadingDialog)
val Activity.adsContainer: LinearLayout get() = findViewById(R.id.adsContainer)
