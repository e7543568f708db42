/*
 * Callbacks reporting a position being selected or deselected.
 */
package com.ellerel.bake.cakes.custom;

public interface SelectionListener {
    void onSelect(int position);

    void onDeselect(int position);
}
