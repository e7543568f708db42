/*
 * Shows the recipe details saved in the application's database helper as a list, opens one on
 * selection and, through the adapter's deselect callback, deletes one after the user confirms.
 * onViewCreated calls setupViews, which fills the shared items list, attaches a DetailAdapter over
 * it and subscribes to RecipeBus. A confirmed delete publishes typeCategory on that bus, and the
 * subscriber then calls refreshList to reload items from the database and redraw. The bus
 * subscription lasts from view creation until onDestroyView disposes it.
 */
package com.ellerel.bake.cakes.category

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ellerel.bake.cakes.BaseActivity
import com.ellerel.bake.cakes.BaseFragment
import com.ellerel.bake.cakes.MyAppication
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.activity.RecipeDetailActivity
import com.ellerel.bake.cakes.adapter.DetailAdapter
import com.ellerel.bake.cakes.custom.ConfirmDialog
import com.ellerel.bake.cakes.custom.RecipeBus
import com.ellerel.bake.cakes.custom.SelectionListener
import com.ellerel.bake.cakes.model.Detail
import com.ellerel.bake.cakes.util.AppConstants
import com.ellerel.bake.cakes.util.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FavoritesFragment : BaseFragment() {


    private var rootView: View? = null
    private var busSubscription: Disposable? = null
    /**
     * Flipped by each tvEdit click and set back to false by refreshList, which also restores the
     * button label but calls setEdit on none of the reloaded items.
     */
    private var editMode: Boolean = false
    /**
     * The same list instance is handed to the DetailAdapter and is only cleared and refilled,
     * never reassigned, so notifyDataSetChanged shows its current contents.
     */
    private val items: ArrayList<Detail> = ArrayList<Detail>()

    fun setupViews() {
        // The refresh spinner is hidden and pull-to-refresh is disabled, so the list reloads only
        // through the bus subscription below.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isRefreshing = false
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).isEnabled = false
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(activity)
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.mRecyclerView), false)
        CommonUtils.addDivider(requireView().findViewById<RecyclerView>(R.id.mRecyclerView), activity as BaseActivity, 1)
        val myAppication = MyAppication.getInstance()
        // The !! throws if allDetails comes back null from the chain.
        items.addAll(myAppication?.databaseHelper?.allDetails!!)
        // For an empty result the error layout shows the bookmark-empty message with the retry
        // button hidden. Otherwise the layout is removed.
        if (items.isNotEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.layoutError).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutError).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnRetry).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tvErrorMessage).text =
                    getString(R.string.message_bookmark_empty)
        }
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter =
                DetailAdapter(activity as BaseActivity, items, object : SelectionListener {
                    override fun onSelect(position: Int) {
                        val myAppication = MyAppication.getInstance()
                        if (myAppication != null) {
                            // Navigation runs through showInterstitial; onCancel does nothing, so a
                            // cancelled action opens no screen.
                            myAppication.showInterstitial(object : MyAppication.AppCallback {
                                override fun onProceed() {
                                    val i = Intent(activity, RecipeDetailActivity::class.java)
                                    // The extra carries the item's id as a string, or null if the
                                    // id is null. position is an index into items.
                                    i.putExtra(
                                        AppConstants.detailIdKey,
                                        items[position]?.id?.toString()
                                    )
                                    startActivity(i)
                                }

                                override fun onCancel() {
                                }
                            })
                        }
                    }

                    override fun onDeselect(position: Int) {
                        val dialog = ConfirmDialog.newInstance(
                                "", getString(R.string.message_delete_recipe),
                                getString(R.string.title_ok), getString(R.string.title_cancel)
                        )

                        dialog.listener = object : ConfirmDialog.ConfirmListener {
                            override fun onPositive() {
                                val myAppication = MyAppication.getInstance()
                                // The adapter's list is not edited here. It changes once the bus
                                // event below makes refreshList reload items from the database.
                                myAppication?.databaseHelper?.deleteDetail(items[position]?.id?.toString() + ""
                                )
                                RecipeBus.getInstance().publish(RecipeBus.typeCategory)
                            }

                            override fun onNegative() {
                            }
                        }
                        // The !! throws if the fragment has no fragment manager at this point.
                        dialog.show(fragmentManager!!, "dialog")
                    }
                })
        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvEdit).setOnClickListener(this)

        val bus = RecipeBus.getInstance()

        // Reload the list whenever the bus publishes a category change
        busSubscription = bus?.selections?.subscribeOn(Schedulers.io())!!
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(integer: Int?) {
                        // Any other published value is ignored.
                        if (integer == RecipeBus.typeCategory) {
                            refreshList()
                        }
                    }
                })
    }

    /**
     * Brings the screen in line with the database. It leaves edit mode, refills items in place,
     * notifies the adapter and sets the same empty or non-empty state that setupViews sets.
     */
    fun refreshList() {
        editMode = false
        requireView().findViewById<TextView>(R.id.tvEdit).text = getString(R.string.title_edit)
        items.clear()
        val myAppication = MyAppication.getInstance()
        items.addAll(myAppication?.databaseHelper?.allDetails!!)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
        if (items.isNotEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.layoutError).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.layoutError).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btnRetry).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tvErrorMessage).text =
                    getString(R.string.message_bookmark_empty)
        }
    }

    override fun onClick(view: View) {
        // The base class handles the click first. Of the two views registered in setupViews, only
        // tvEdit has a branch here.
        super.onClick(view)
        when (view.id) {
            R.id.tvEdit -> {
                editMode =
                        !editMode
                // For example, a first click turns editMode from false to true, calls
                // setEdit(true) on every item and shows the done title. A second click reverses
                // all three.
                for (item in items) {
                    item.setEdit( editMode )
                }
                requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter?.notifyDataSetChanged()
                if (editMode) {
                    requireView().findViewById<TextView>(R.id.tvEdit).text = getString(R.string.title_done)
                } else {
                    requireView().findViewById<TextView>(R.id.tvEdit).text = getString(R.string.title_edit)
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept in rootView, but all view lookups go through requireView.
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Once the view is gone no more bus events arrive. Without this, refreshList would call
        // requireView with no view and throw.
        busSubscription?.dispose()
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews relies on requireView, so it can only run after onCreateView has returned a
        // view.
        setupViews()
    }

    companion object {
        fun newInstance(): FavoritesFragment {
            return FavoritesFragment()
        }
    }
}
