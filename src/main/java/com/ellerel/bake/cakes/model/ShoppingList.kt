/*
 * Splits its stored ingredient text into Ingredient items on first use.
 */
package com.ellerel.bake.cakes.model

/**
 * A saved shopping list: its row id, the recipe it came from and its ingredients joined by "__".
 */
class ShoppingList {
    var id: Int = 0
    var recipe_id: Int = 0
    var name: String? = null
    var ingredient: String? = null

    /**
     * The ingredients split once from [ingredient]; edits change this list in place.
     */
    val listIngredient: ArrayList<Ingredient> by lazy {
        val items = ArrayList<Ingredient>()
        ingredient?.split("__")?.filter { it.isNotEmpty() }?.forEach {
            val item = Ingredient()
            item.ingredient = it
            items.add(item)
        }
        items
    }
}
