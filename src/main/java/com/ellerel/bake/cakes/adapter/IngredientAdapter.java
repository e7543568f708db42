/*
 * Shows a list of ingredients as rows, each with its name and a check icon, and lets the user tick
 * them off. Tapping a row's icon first reports the row position to the ItemClickListener, then
 * flips that ingredient's checked flag and redraws every row. The constructor stores the caller's
 * list reference rather than a copy, so each toggle changes the caller's own Ingredient objects.
 */
package com.ellerel.bake.cakes.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellerel.bake.cakes.R;
import com.ellerel.bake.cakes.custom.ItemClickListener;
import com.ellerel.bake.cakes.custom.ItemViewHolder;
import com.ellerel.bake.cakes.model.Ingredient;

import java.util.ArrayList;

public final class IngredientAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    
    private final ItemClickListener listener;
    private final ArrayList<Ingredient> ingredients;
    
    public IngredientAdapter(Activity mActivity, ArrayList<Ingredient> ingredients, ItemClickListener customAdapterListener) {
        this.ingredients = ingredients;
        listener = customAdapterListener;
    }
    
    public final ItemClickListener getListener() {
        return listener;
    }
    
    public final ArrayList<Ingredient> getIngredients() {
        return ingredients;
    }
    
    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        // Text and icon are bound only when the list and the entry at this position are non-null;
        // the click handler below is attached in every case.
        if ((ingredients != null ? (Ingredient) ingredients.get(position) : null) != null) {
            View itemView = itemViewHolder.itemView;
            TextView textView = itemView.findViewById(R.id.tvIngredient);
            textView.setText((ingredients != null ? (Ingredient) ingredients.get(position) : null).getIngredient());
            // Checked entries show ic_checked and all others show ic_uncheck, so a recycled view
            // always gets the icon of its current entry.
            if ((ingredients != null ? (Ingredient) ingredients.get(position) : null).getCheck()) {
                View itemView2 = itemViewHolder.itemView;
                ((ImageView) itemView2.findViewById(R.id.ivCheck)).setImageResource(R.drawable.ic_checked);
            } else {
                View itemView3 = itemViewHolder.itemView;
                ((ImageView) itemView3.findViewById(R.id.ivCheck)).setImageResource(R.drawable.ic_uncheck);
            }
        }
        View itemView4 = itemViewHolder.itemView;
        // A new handler is set on each bind, which replaces any handler left on a recycled view by
        // an earlier row.
        itemView4.findViewById(R.id.ivCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The listener is called before the flag changes, so it sees the ingredient's old
                // checked state.
                if (getListener() != null) {
                    listener.onItemClick(position);
                }
                if (getIngredients() != null) {
                    Ingredient ingredient = (Ingredient) getIngredients().get(position);
                    if (ingredient != null) {
                        // Flip the checked state of the tapped ingredient
                        Ingredient ingredient2 = getIngredients() != null ? (Ingredient) getIngredients().get(position) : null;
                        // A null stored flag stops the toggle with a NullPointerException;
                        // otherwise the flag is inverted, for example true becomes false.
                        Boolean check = ingredient2 != null ? ingredient2.getCheck() : null;
                        if (check == null) {
                            throw new NullPointerException();
                        }
                        boolean booleanValue = check.booleanValue();
                        ingredient.setCheck(!booleanValue);
                    }
                }
                // Every row is rebound so the tapped row's icon shows the new state.
                notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ingredient, parent, false);
        return new ItemViewHolder(view);
    }
    
    @Override
    public int getItemCount() {
        // A null list is shown as zero rows rather than failing.
        if (ingredients == null) {
            return 0;
        }
        return ingredients.size();
    }
}
