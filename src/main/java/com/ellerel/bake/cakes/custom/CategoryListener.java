/*
 * Callbacks a category section sends for a recipe's check icon, its footer label and its header
 * icon.
 */
package com.ellerel.bake.cakes.custom;

import com.ellerel.bake.cakes.model.Category;
import com.ellerel.bake.cakes.model.Recipe;

public interface CategoryListener {
    void onRecipeSelect(Recipe recipe);

    void onShowMoreClick(Category category);

    void onExpandClick(Category category);
}
