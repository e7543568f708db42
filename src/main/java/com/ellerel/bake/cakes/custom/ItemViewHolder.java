/*
 * Bare holder shared by the adapters, which look up each child view by id every time they bind.
 */
package com.ellerel.bake.cakes.custom;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
