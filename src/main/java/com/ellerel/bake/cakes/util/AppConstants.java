/*
 * Holds shared string keys, a page size, navigation titles and a path separator as static fields.
 * Code can read them directly or through the getters on the single INSTANCE.
 */
package com.ellerel.bake.cakes.util;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

public final class AppConstants {
    /**
     * The private constructor stops other code from creating more instances, and every getter
     * reads a static field, so all callers see the same values.
     */
    public static final AppConstants INSTANCE = new AppConstants();

    private AppConstants() {
    }

    public final String getToolbarTitleKey() {
        return toolbarTitleKey;
    }

    public final int getRequestLimit() {
        return requestLimit;
    }

    public final String getFromKey() {
        return fromKey;
    }

    public final String getRecipeCategoryIdKey() {
        return recipeCategoryIdKey;
    }

    public final String getRecipeCategoryNameKey() {
        return recipeCategoryNameKey;
    }

    public final String getDetailIdKey() {
        return detailIdKey;
    }

    public final String getFilterIdKey() {
        return filterIdKey;
    }

    public final String getMaxCaloKey() {
        return maxCaloKey;
    }

    public final String getMinCaloKey() {
        return minCaloKey;
    }

    /**
     * Returns the stored list itself rather than a copy, so a change made by one caller is seen by
     * every later caller.
     */
    public final ArrayList<String> getNavTitles() {
        return navTitles;
    }

    public final String getPathSeparator() {
        return pathSeparator;
    }

    public static final String toolbarTitleKey = "toolbar_title";
    public static final String fromKey = "from_titaho";
    public static final String recipeCategoryIdKey = "recipe_category_id";
    public static final String recipeCategoryNameKey = "recipe_category_name";
    public static final String detailIdKey = "detail_id";
    public static final String filterIdKey = "filter_id";

    public static final String minCaloKey = "min_calo";
    public static final String maxCaloKey = "max_calo";

    /**
     * The same value that getRequestLimit returns.
     */
    public static final int requestLimit = 36;

    /**
     * Order matches the five page indices MainFragment uses: 0 Home, 1 Categories, 2 Filter, 3
     * Shopping List, 4 Favorites.
     */
    private static final ArrayList<String> navTitles = CollectionsKt.arrayListOf(new String[]{"Home", "Categories", "Filter", "Shopping List", "Favorites"});

    private static String pathSeparator = "/";

}
