/*
 * Supplies the fragments of the main tabbed pager. Tab count and tab titles both come from
 * AppConstants' navigation titles, and each tab index maps to one fragment type. Whenever the
 * pager asks for item positions, for example after notifyDataSetChanged, the favorites and
 * shopping list fragments reload their data.
 */
package com.ellerel.bake.cakes.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ellerel.bake.cakes.category.CategoryFragment;
import com.ellerel.bake.cakes.category.FavoritesFragment;
import com.ellerel.bake.cakes.category.FilterFragment;
import com.ellerel.bake.cakes.category.HomeFragment;
import com.ellerel.bake.cakes.category.ShoppingListFragment;
import com.ellerel.bake.cakes.util.AppConstants;

import java.util.ArrayList;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public int getCount() {
        // A null title list stops the pager with a NullPointerException instead of showing zero
        // tabs.
        ArrayList<String> arrayList = AppConstants.INSTANCE.getNavTitles();
        Integer valueOf = arrayList != null ? Integer.valueOf(arrayList.size()) : null;
        if (valueOf == null) {
            throw new NullPointerException();
        }
        return valueOf;
    }
    
    @Override
    public Fragment getItem(int position) {
        // Index 1 is categories, 2 is filter, 3 is shopping lists and 4 is favorites; 0 and any
        // other index fall through to the home fragment.
        if (position == 1) {
            return CategoryFragment.Companion.create();
        }
        if (position == 2) {
            return FilterFragment.Companion.newInstance();
        }
        if (position == 3) {
            return ShoppingListFragment.ShoppingListFragmentCompanion.newInstance();
        }
        if (position == 4) {
            return FavoritesFragment.Companion.newInstance();
        }
        return HomeFragment.Companion.newInstance();
    }
    
    @Override
    public int getItemPosition(Object object) {
        // The reload happens as a side effect. The inherited result then keeps the existing
        // fragment instance in place rather than creating a new one.
        if (object instanceof FavoritesFragment) {
            ((FavoritesFragment) object).refreshList();
        } else if (object instanceof ShoppingListFragment) {
            ((ShoppingListFragment) object).reloadShoppingLists();
        }
        return super.getItemPosition(object);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are read by the same index as the tabs, so the title list's order must match the
        // fragment order in getItem.
        return (CharSequence) AppConstants.INSTANCE.getNavTitles().get(position);
    }
}
