/*
 * Callback reporting which adapter position was tapped.
 */
package com.ellerel.bake.cakes.custom;

public interface ItemClickListener {
    void onItemClick(int position);
}
