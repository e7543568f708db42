/*
 * Turns raw vertical scroll events into calls for reaching the top or bottom and for scrolling up
 * or down. A subclass can override onReachedBottom but not the other four callbacks, which are
 * final and empty.
 */
package com.ellerel.bake.cakes.custom;

import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public void onScrolled(RecyclerView recyclerView, int i, int i2) {
        // Checks the top first, so a list too short to scroll either way reports only
        // onReachedTop. At most one edge is reported per event.
        if (!recyclerView.canScrollVertically(-1)) {
            onReachedTop();
        } else if (!recyclerView.canScrollVertically(1)) {
            onReachedBottom();
        }
        // A zero dy reports neither direction, but onScrollChanged still runs.
        if (i2 < 0) {
            onScrolledUp(i2);
        } else if (i2 > 0) {
            onScrolledDown(i2);
        }
        onScrollChanged(i2);
    }

    public final void onScrollChanged(int i) {
    }

    public final void onScrolledDown(int i) {
    }

    /**
     * The only one of the five callbacks a subclass can override.
     */
    public void onReachedBottom() {
    }

    public final void onReachedTop() {
    }

    public final void onScrolledUp(int i) {
    }
}
