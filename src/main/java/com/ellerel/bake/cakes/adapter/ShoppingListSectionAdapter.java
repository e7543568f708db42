/*
 * Renders one shopping list as a section of a sectioned RecyclerView: a header row with the list's
 * name and an action button, followed by one swipeable row per ingredient. Each row's
 * SwipeRevealLayout and its ingredient's checked flag are kept in step from both sides. Binding
 * opens or closes the layout to match the flag, tapping the row flips the flag and moves the
 * layout, and swiping sets the flag to match. Edit and delete taps pass the row's index to
 * ShoppingListSectionListener, and the header action passes the whole ShoppingList.
 */
package com.ellerel.bake.cakes.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.ellerel.bake.cakes.R;
import com.ellerel.bake.cakes.custom.ItemViewHolder;
import com.ellerel.bake.cakes.model.Ingredient;
import com.ellerel.bake.cakes.model.ShoppingList;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

public final class ShoppingListSectionAdapter extends StatelessSection {
    private final ShoppingList shoppingList;
    private ShoppingListSectionListener listener;
    
    public ShoppingListSectionAdapter(Activity mActivity, ShoppingList shoppingList, ShoppingListSectionAdapter.ShoppingListSectionListener shoppingListSectionAdapterListener) {
        // The section parameters give the item row layout and the header layout; views inflated
        // from them reach getItemViewHolder and getHeaderViewHolder.
        super((new SectionParameters.Builder(R.layout.row_shopping_list)).headerResourceId(R.layout.row_shopping_list_header).build());
        this.shoppingList = shoppingList;
        this.listener = shoppingListSectionAdapterListener;
    }
    
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        View itemView;
        TextView nameView;
        // The name is set only when the holder, its view and the tvListName view all exist.
        if (holder != null && (itemView = holder.itemView) != null && (nameView = itemView.findViewById(R.id.tvListName)) != null) {
            nameView.setText(this.shoppingList.getName());
        }
        
        if (holder != null && (itemView = holder.itemView) != null) {
            // The action handler is attached only if the header layout contains ivListAction.
            if (itemView.findViewById(R.id.ivListAction) != null) {
                itemView.findViewById(R.id.ivListAction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShoppingListSectionAdapter.ShoppingListSectionListener sectionListener = getListener();
                        if (sectionListener != null) {
                            sectionListener.onListAction(getShoppingList());
                        }
                        
                    }
                });
            }
        }
    }
    
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        TextView nameView = itemView.findViewById(R.id.tvName);
        // An ingredient list that is null stops the bind with a NullPointerException before any
        // row view is touched.
        ArrayList<Ingredient> ingredients = this.shoppingList.getListIngredient();
        if (ingredients == null) {
            throw new NullPointerException();
        } else {
            // The position indexes this list's ingredients directly, so row 0 shows the first
            // ingredient.
            Ingredient ingredient = (Ingredient) ingredients.get(position);
            nameView.setText(ingredient != null ? ingredient.getIngredient() : null);
            itemView = holder.itemView;
            // Tapping the row toggles the checked state and opens or closes the swipe layout to match
            itemView.findViewById(R.id.rlItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag decides the direction: an unchecked ingredient becomes checked and
                    // its layout is opened, and a checked one becomes unchecked and its layout is
                    // closed.
                    if (!((Ingredient) ShoppingListSectionAdapter.this.getShoppingList().getListIngredient().get(position)).getCheck()) {
                        ((Ingredient) ShoppingListSectionAdapter.this.getShoppingList().getListIngredient().get(position)).setCheck(true);
                        View rowView = holder.itemView;
                        ((SwipeRevealLayout) rowView.findViewById(R.id.swipeLayout)).open(false);
                    } else {
                        ((Ingredient) ShoppingListSectionAdapter.this.getShoppingList().getListIngredient().get(position)).setCheck(false);
                        View rowView = holder.itemView;
                        ((SwipeRevealLayout) rowView.findViewById(R.id.swipeLayout)).close(false);
                    }
                    
                }
            });
            itemView = holder.itemView;
            // Edit and delete only forward the position; changing or removing the ingredient is
            // left to the listener.
            itemView.findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingListSectionAdapter.ShoppingListSectionListener sectionListener = getListener();
                    if (sectionListener != null) {
                        sectionListener.onItemEdit(position);
                    }
                    
                }
            });
            itemView = holder.itemView;
            itemView.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShoppingListSectionAdapter.ShoppingListSectionListener sectionListener = getListener();
                    if (sectionListener != null) {
                        sectionListener.onItemDelete(position);
                    }
                    
                }
            });
            // The layout is set from the flag on every bind, because a recycled view may still be
            // open or closed from the row it last showed.
            if (((Ingredient) this.shoppingList.getListIngredient().get(position)).getCheck()) {
                itemView = holder.itemView;
                ((SwipeRevealLayout) itemView.findViewById(R.id.swipeLayout)).open(false);
            } else {
                itemView = holder.itemView;
                ((SwipeRevealLayout) itemView.findViewById(R.id.swipeLayout)).close(false);
            }
            
            // Swipes made by hand update the flag: a closed layout marks the ingredient unchecked
            // and an opened one marks it checked, so a later bind restores the same state.
            itemView = holder.itemView;
            ((SwipeRevealLayout) itemView.findViewById(R.id.swipeLayout)).setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout layout) {
                    // A null list or a null entry is skipped rather than failing.
                    ArrayList<Ingredient> listIngredient = ShoppingListSectionAdapter.this.getShoppingList().getListIngredient();
                    if (listIngredient != null) {
                        Ingredient swipedIngredient = (Ingredient) listIngredient.get(position);
                        if (swipedIngredient != null) {
                            swipedIngredient.setCheck(false);
                        }
                    }
                    
                }
                
                // Partial slides change nothing; only a fully opened or fully closed layout
                // updates the flag.
                @Override
                public void onSlide(SwipeRevealLayout layout, float slideOffset) {
                }
                
                @Override
                public void onOpened(SwipeRevealLayout layout) {
                    ArrayList<Ingredient> listIngredient = ShoppingListSectionAdapter.this.getShoppingList().getListIngredient();
                    if (listIngredient != null) {
                        Ingredient swipedIngredient = (Ingredient) listIngredient.get(position);
                        if (swipedIngredient != null) {
                            swipedIngredient.setCheck(true);
                        }
                    }
                    
                }
            });
        }
    }
    
    public final ShoppingList getShoppingList() {
        return this.shoppingList;
    }
    
    public final ShoppingListSectionAdapter.ShoppingListSectionListener getListener() {
        return this.listener;
    }
    
    @Override
    public int getContentItemsTotal() {
        // The section shows exactly one item row per ingredient, which keeps each position in
        // range for the get calls in the bind code.
        return this.shoppingList.getListIngredient().size();
    }
    
    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        // The header and the item rows use the same plain holder type, and views are looked up by
        // id at bind time.
        return new ItemViewHolder(view);
    }
    
    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }
    
    /**
     * Implemented by the screen that owns the section, which performs the edit, delete and list
     * actions itself.
     */
    public interface ShoppingListSectionListener {
        void onItemEdit(int position);
        
        void onItemDelete(int position);
        
        void onListAction(ShoppingList shoppingList);
    }
}
