package com.ellerel.bake.cakes.model

/**
 * One page of search results and the number of all matches.
 */
class ListSearchRecipeModel {
    var list: ArrayList<Recipe>? = null
    var toTal: Int? = null
}
