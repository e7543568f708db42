/*
 * Holds filter options under a title and hands back the picked ones through listSearch.
 */
package com.ellerel.bake.cakes.model

/**
 * A filter group: its title and options, with the expand and show-more flags of its section.
 */
class Category {
    var title: String? = null
    /**
     * A null list makes listSearch return an empty list, and its result is always a fresh copy, so
     * changing it leaves this list alone.
     */
    var list: ArrayList<Recipe>? = null
    var expand: Boolean? = false
    var showMore: Boolean? = false

    /**
     * The picked options.
     */
    fun listSearch(): ArrayList<Recipe> = ArrayList(list.orEmpty().filter { it.select == true })
}
