/*
 * Turns each server request into a full URL string by appending a path and query to one base URL;
 * nothing is sent from here. The instance is cached on first use, so the base URL read from
 * resources stays fixed for the process. Free-text and id values pass through encode, while limit
 * and offset are inserted as plain numbers.
 */
package com.ellerel.bake.cakes.api

import android.content.Context
import com.ellerel.bake.cakes.R
import java.net.URLEncoder

/**
 * Builds the URLs of the recipe server's requests; the screens load them through their base
 * class. The server's base URL is the api_base_url setting.
 */
class RecipeRepository private constructor(private val baseUrl: String) {

    /**
     * baseUrl is joined with no separator, so api_base_url must end with a slash for the path to
     * form correctly.
     */
    fun getConfig(): String = "${baseUrl}config"

    fun getHome(limit: Int, offset: Int): String = "${baseUrl}home?limit=$limit&offset=$offset"

    fun getCategories(): String = "${baseUrl}categories"

    fun getRecipesByCategory(categoryId: String, limit: Int, offset: Int): String =
        "${baseUrl}category?id=${encode(categoryId)}&limit=$limit&offset=$offset"

    fun fetchRecipe(id: String, limit: Int): String = "${baseUrl}detail?id=${encode(id)}&limit=$limit"

    fun searchRecipes(query: String, limit: Int, offset: Int): String =
        "${baseUrl}search?q=${encode(query)}&limit=$limit&offset=$offset"

    /**
     * ids are the picked filter ids as FilterFragment writes them, e.g. "[3, 7]".
     */
    fun filterRecipes(ids: String, minCalories: String, maxCalories: String, limit: Int, offset: Int): String =
        "${baseUrl}filter?ids=${encode(ids)}&min=${encode(minCalories)}&max=${encode(maxCalories)}&limit=$limit&offset=$offset"

    /**
     * URLEncoder form-encodes, so a space becomes "+"; for example "[3, 7]" becomes
     * "%5B3%2C+7%5D".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    companion object {
        private var instance: RecipeRepository? = null

        @JvmStatic
        fun getInstance(context: Context): RecipeRepository {
            // Only the first context's string is used; contexts passed on later calls are ignored.
            return instance ?: RecipeRepository(context.getString(R.string.api_base_url)).also { instance = it }
        }
    }
}
