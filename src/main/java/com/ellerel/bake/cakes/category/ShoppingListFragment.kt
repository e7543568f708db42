/*
 * Shows the saved shopping lists from the app database helper as sections of one RecyclerView, one
 * ShoppingListSectionAdapter per list. onViewCreated calls setupRecyclerView, which sets up the
 * list, creates the sectioned adapter, loads the data through reloadShoppingLists and subscribes
 * to RecipeBus selections. onDestroyView disposes that subscription. The nested
 * IngredientActionListener handles edits and deletes inside a section: it rewrites the list's
 * joined ingredient string, writes it through the database helper, and then either refreshes the
 * shared adapter or reloads everything.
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
import com.ellerel.bake.cakes.BaseFragment
import com.ellerel.bake.cakes.MyAppication
import com.ellerel.bake.cakes.R
import com.ellerel.bake.cakes.activity.MainActivity
import com.ellerel.bake.cakes.activity.SearchActivity
import com.ellerel.bake.cakes.adapter.ShoppingListSectionAdapter
import com.ellerel.bake.cakes.custom.ConfirmDialog
import com.ellerel.bake.cakes.custom.CreateFavouriteDialog
import com.ellerel.bake.cakes.custom.RecipeBus
import com.ellerel.bake.cakes.model.ShoppingList
import com.ellerel.bake.cakes.util.CommonUtils
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class ShoppingListFragment : BaseFragment() {

    private var rootView: View? = null
    private var busSubscription: Disposable? = null
    private var adapter: SectionedRecyclerViewAdapter? = null
    /**
     * In-memory copy of the database rows; the index of each entry is also the tag of its adapter
     * section.
     */
    private val shoppingLists = ArrayList<ShoppingList>()

    companion object ShoppingListFragmentCompanion {
        fun newInstance(): ShoppingListFragment {
            return ShoppingListFragment()
        }
    }

    /**
     * Rebuilds both shoppingLists and the adapter sections from the database. It calls
     * requireView, so it must only run while the fragment's view exists.
     */
    fun reloadShoppingLists() {
        shoppingLists.clear()
        // Sections are tagged "0", "1" and so on, so they are removed first to stop a reload from
        // adding them twice.
        adapter?.removeAllSections()
        val db = MyAppication.getInstance()?.databaseHelper
        val items = db?.getAllShoppingItems()
        items?.let {
            shoppingLists.addAll(it)
        }

        val size = shoppingLists.size
        for (i in 0 until size) {
            val shopItem = shoppingLists[i]
            // Three lists give sections tagged "0", "1" and "2". Each section gets its own
            // listener bound to that list and to this fragment.
            adapter?.addSection(i.toString() , ShoppingListSectionAdapter(activity as MainActivity, shopItem, IngredientActionListener(shopItem, this)))
        }
        adapter?.notifyDataSetChanged()
        // The empty state shows the layout and sets the message. The button is made INVISIBLE, so
        // it keeps its space but cannot be seen.
        if (shoppingLists.isEmpty()) {
            requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.emptyButton).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.emptyMessage).text = getString(R.string.message_shopping_list_empty)
        } else {
            requireView().findViewById<RelativeLayout>(R.id.emptyLayout).visibility = View.GONE
        }
    }

    fun setupRecyclerView() {
        // Pull-to-refresh is switched off here; reloads come from the bus and the dialogs instead.
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).also {
            it.isRefreshing = false
            it.isEnabled = false
        }

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager =
            LinearLayoutManager(activity as MainActivity)

        // The adapter must exist before reloadShoppingLists runs, because that method reaches it
        // through safe calls and would add no sections if it were null.
        adapter = SectionedRecyclerViewAdapter()
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById(R.id.mRecyclerView), false)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        reloadShoppingLists()

        // The click is handled by this fragment's onClick override.
        requireView().findViewById<ImageView>(R.id.imvSearch).setOnClickListener(this)

        // Reload the lists whenever the bus reports the recipe type
        busSubscription = RecipeBus.getInstance()?.selections?.subscribeOn(Schedulers.io())!!.observeOn(
            AndroidSchedulers.mainThread()).subscribe(Consumer<Int> {
            // A reload happens only when the emitted value equals RecipeBus.typeRecipe; every
            // other emission is ignored.
            val typeRecipe = RecipeBus.typeRecipe
            if (it == typeRecipe) {
                reloadShoppingLists()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // Only the search icon is handled here; other ids go no further than the base class
            // call above.
            R.id.imvSearch -> (activity as MainActivity).openActivity(SearchActivity::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_shopping_list, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops the bus from calling reloadShoppingLists after the view is gone, when
        // requireView would throw.
        busSubscription?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
    }

    /**
     * One instance is made per section. Positions passed in index list.listIngredient, and the
     * callbacks change that same object in place.
     */
    class IngredientActionListener(
        private val list: ShoppingList,
        private val fragment: ShoppingListFragment
    ) : ShoppingListSectionAdapter.ShoppingListSectionListener {

        override fun onItemEdit(position: Int) {
            val listIngredient = list.listIngredient
            val filterDialog = CreateFavouriteDialog.newInstance(listIngredient[position].ingredient)
            filterDialog.setListener(object : CreateFavouriteDialog.OnSubmitListener {
                override fun onSubmit(value: String) {
                    // The item is updated in memory first so that the joined string below includes
                    // the new value.
                    listIngredient[position].ingredient = value
                    // Ingredients are stored as one "__"-separated string
                    var ingredient = ""
                    listIngredient.forEach {
                        ingredient += "__${it.ingredient}"
                    }
                    // substring(2) drops the leading separator: ["flour", "sugar"] builds
                    // "__flour__sugar", which becomes "flour__sugar".
                    list.ingredient = ingredient.substring(2)
                    MyAppication.getInstance()?.databaseHelper?.updateShoppingItem(list)
                    // The list object is shared with its section, so a notify is enough and no
                    // reload is needed.
                    fragment.adapter?.notifyDataSetChanged()
                    filterDialog.dismiss()
                }
            })
            filterDialog.show(fragment.fragmentManager!!, "dialog")
        }

        override fun onItemDelete(position: Int) {
            val listIngredient = list.listIngredient
            CommonUtils.log("getListIngredient1 : ${listIngredient.size}")
            val message = String.format(
                fragment.getString(R.string.message_remove_shoppping_list),
                list.listIngredient[position].ingredient
            )

            val confirmDialog = ConfirmDialog.newInstance(
                "",
                message,
                fragment.getString(R.string.title_delete),
                fragment.getString(R.string.title_cancel)
            )
            confirmDialog.listener = object : ConfirmDialog.ConfirmListener {
                override fun onPositive() {
                    // Removes the item from the same list the section adapter reads.
                    listIngredient.removeAt(position)
                    CommonUtils.log("getListIngredient2 : ${listIngredient.size}")
                    // Removing the last ingredient deletes the whole shopping list row and
                    // rebuilds all sections.
                    if (listIngredient.isEmpty()) {
                        list.ingredient = null
                        MyAppication.getInstance()?.databaseHelper?.deleteShoppingItem(list.id)
                        fragment.reloadShoppingLists()
                    } else {
                        var ingredient = ""
                        listIngredient.forEach {
                            ingredient += "__${it.ingredient}"
                        }
                        // Removing "sugar" from ["flour", "sugar", "eggs"] stores "flour__eggs".
                        list.ingredient = ingredient.substring(2)
                    }
                    MyAppication.getInstance()?.databaseHelper?.updateShoppingItem(list)
                    fragment.adapter?.notifyDataSetChanged()
                }

                override fun onNegative() {}
            }
            confirmDialog.show(fragment.fragmentManager!!, "dialog")
        }

        /**
         * Asks for confirmation before deleting the whole list. After the delete by id, the reload
         * renumbers the remaining section tags.
         */
        override fun onListAction(shoppingList: ShoppingList) {
            val message = String.format(
                fragment.getString(R.string.message_remove_shoppping_list2),
                shoppingList.name
            )

            val confirmDialog = ConfirmDialog.newInstance(
                "",
                message,
                fragment.getString(R.string.title_delete),
                fragment.getString(R.string.title_cancel)
            )
            confirmDialog.listener = object : ConfirmDialog.ConfirmListener {
                override fun onPositive() {
                    MyAppication.getInstance()?.databaseHelper?.deleteShoppingItem(shoppingList.id)
                    fragment.reloadShoppingLists()
                }

                override fun onNegative() {}
            }
            confirmDialog.show(fragment.fragmentManager!!, "dialog")
        }
    }
}
