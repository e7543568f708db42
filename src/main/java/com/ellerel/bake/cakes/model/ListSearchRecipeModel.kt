package com.ellerel.bake.cakes.model

/**
 * Search results come in the same shape as any other page of recipes.
 */
typealias ListSearchRecipeModel = ListRecipeModel
