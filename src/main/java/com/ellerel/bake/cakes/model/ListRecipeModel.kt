/*
 * Both fields stay null when unset, and toTal can exceed list's size when more pages remain.
 */
package com.ellerel.bake.cakes.model

/**
 * One page of recipes and the number of all matching recipes.
 */
class ListRecipeModel {
    var list: ArrayList<Recipe>? = null
    var toTal: Int? = null
}
