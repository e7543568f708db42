/*
 * Builds one collapsible section of a sectioned recipe list from a single Category: a header with
 * the title, recipe count and an expand icon; up to three rows or the whole list; and a footer
 * with a show more/less label. Every bind reads the Category's live flags (expand, showMore, each
 * recipe's select), so changing those flags and rebinding is what changes the section. Clicks on
 * the expand icon, the footer label or a row's check icon change no state here and are passed to
 * the CategoryListener, which is expected to update the Category and refresh the list.
 */
package com.ellerel.bake.cakes.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.ellerel.bake.cakes.R;
import com.ellerel.bake.cakes.custom.CategoryListener;
import com.ellerel.bake.cakes.custom.ItemViewHolder;
import com.ellerel.bake.cakes.model.Category;
import com.ellerel.bake.cakes.model.Recipe;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * Uses one layout each for header, rows and footer, and one shared ItemViewHolder type for all
 * three.
 */
public final class CategoryAdapter extends StatelessSection {
    private final Activity activity;
    private final Category category;
    /**
     * May be null; each click handler checks it before calling, so a null listener makes the
     * clicks do nothing.
     */
    private CategoryListener listener;

    public CategoryAdapter(Activity mActivity, Category category, CategoryListener customAdapterListener) {
        super(createBuilder().build());
        this.activity = mActivity;
        this.category = category;
        this.listener = customAdapterListener;
    }

    /**
     * Supplies the row, header and footer layouts that the getItemViewHolder, getHeaderViewHolder
     * and getFooterViewHolder overrides receive as inflated views.
     */
    private static SectionParameters.Builder createBuilder() {
        SectionParameters.Builder builder = new SectionParameters.Builder(R.layout.row_filter);
        builder.headerResourceId(R.layout.row_filter_header);
        builder.footerResourceId(R.layout.row_filter_footer);
        return builder;
    }

    /**
     * Decides in three steps whether the label is visible and which text it shows, then attaches
     * the click handler whatever the visibility.
     */
    @Override // StatelessSection
    public void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder) {
        // The show more/less button is only shown for collapsed categories with more than three recipes.
        boolean hideMore = true;
        // A null category or a null recipe list skips straight to hiding the label.
        if ((this.category != null ? this.category.getList() : null) != null) {
            Category category = this.category;
            List<Recipe> list;
            Integer size = (category == null || (list = category.getList()) == null) ? null : Integer.valueOf(list.size());
            if (size == null) {
                throw new NullPointerException();
            }
            // Example: five recipes with getExpand() false give 5 > 3, so the label shows; three
            // recipes give 3 > 3 false, so it is hidden. A null getExpand() or getShowMore()
            // throws NullPointerException on unboxing.
            if (size.intValue() > 3 && !(this.category != null ? this.category.getExpand() : null)) {
                hideMore = false;
                if (viewHolder != null) {
                    View view = viewHolder.itemView;
                    if (view != null) {
                        TextView textView = view.findViewById(R.id.tvShowMore);
                        if (textView != null) {
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The label pairs with getContentItemsTotal(): while three rows show it reads title_showmore; with
                // the full list it reads title_showless.
                if (!(this.category != null ? this.category.getShowMore() : null)) {
                    if (viewHolder != null) {
                        View view3 = viewHolder.itemView;
                        if (view3 != null) {
                            TextView textView3 = view3.findViewById(R.id.tvShowMore);
                            if (textView3 != null) {
                                textView3.setText(this.activity.getString(R.string.title_showmore));
                            }
                        }
                    }
                } else {
                    if (viewHolder != null) {
                        View view2 = viewHolder.itemView;
                        if (view2 != null) {
                            TextView textView2 = view2.findViewById(R.id.tvShowMore);
                            if (textView2 != null) {
                                textView2.setText(this.activity.getString(R.string.title_showless));
                            }
                        }
                    }
                }
            }
        }
        // The hidden label is GONE, so it takes no space.
        if (hideMore) {
            if (viewHolder != null) {
                View view4 = viewHolder.itemView;
                if (view4 != null) {
                    TextView textView4 = view4.findViewById(R.id.tvShowMore);
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Set on every bind, so a recycled footer always reports the category it is currently
        // bound to.
        if (viewHolder != null) {
            View view5 = viewHolder.itemView;
            if (view5 != null) {
                TextView textView5 = view5.findViewById(R.id.tvShowMore);
                if (textView5 != null) {
                    textView5.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CategoryListener listener = CategoryAdapter.this.getListener();
                            if (listener != null) {
                                listener.onShowMoreClick(CategoryAdapter.this.getCategory());
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Assumes a non-null viewHolder, unlike the footer bind, and throws if the category or its
     * expand flag is null.
     */
    @Override // StatelessSection
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
        View view = viewHolder.itemView;
        if (view != null) {
            TextView titleView = view.findViewById(R.id.tvTitle);
            if (titleView != null) {
                Category category = this.category;
                String title = category != null ? category.getTitle() : null;
                // Example: title "Cakes" with four recipes gives "Cakes(4)"; a null list appends
                // "null", and a null title prints "null" in front.
                StringBuilder sb = new StringBuilder();
                sb.append('(');
                Category category2 = this.category;
                List<Recipe> list;
                Integer valueOf = (category2 == null || (list = category2.getList()) == null) ? null : Integer.valueOf(list.size());
                sb.append(valueOf);
                sb.append(')');
                titleView.setText(title + sb.toString());
            }
        }
        Category category3 = this.category;
        Boolean expand = category3 != null ? category3.getExpand() : null;
        if (expand == null) {
            throw new NullPointerException();
        }
        RequestBuilder<Drawable> request;
        ImageView expandView = null;
        // getExpand() true loads ic_cong and false loads ic_tru into the same ivExpand view.
        if (expand.booleanValue()) {
            request = Glide.with(this.activity).load(R.drawable.ic_cong);
            View view1 = viewHolder.itemView;
            if (view1 != null) {
                expandView = view1.findViewById(R.id.ivExpand);
            }
        } else {
            request = Glide.with(this.activity).load(R.drawable.ic_tru);
            View view1 = viewHolder.itemView;
            if (view1 != null) {
                expandView = view1.findViewById(R.id.ivExpand);
            }
        }
        // Glide replaces whatever image the recycled view showed before.
        request.into(expandView);
        View view2 = viewHolder.itemView;
        view2.findViewById(R.id.ivExpand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryListener listener = CategoryAdapter.this.getListener();
                if (listener != null) {
                    listener.onExpandClick(CategoryAdapter.this.getCategory());
                }
            }
        });
    }

    /**
     * i is the position within this section's rows, so it indexes the category's list directly.
     */
    @Override // StatelessSection
    public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        View view = viewHolder.itemView;
        TextView textView = view.findViewById(R.id.tvName);
        Category category = this.category;
        List<Recipe> list;
        Recipe recipe;
        // A null list or null recipe leaves the name blank, but a null select flag below throws
        // NullPointerException.
        String name = (category == null || (list = category.getList()) == null || (recipe = list.get(i)) == null) ? null : recipe.getName();
        textView.setText(name);
        Category category2 = this.category;
        List<Recipe> list2;
        Recipe recipe2;
        Boolean selected = (category2 == null || (list2 = category2.getList()) == null || (recipe2 = list2.get(i)) == null) ? null : recipe2.getSelect();
        if (selected == null) {
            throw new NullPointerException();
        }
        RequestManager manager;
        int drawable;
        // The check icon mirrors recipe.getSelect(); flipping that flag shows only after the row
        // is bound again.
        if (selected.booleanValue()) {
            manager = Glide.with(this.activity);
            drawable = R.drawable.ic_checked;
        } else {
            manager = Glide.with(this.activity);
            drawable = R.drawable.ic_uncheck;
        }
        RequestBuilder<Drawable> request = manager.load(drawable);
        View view1 = viewHolder.itemView;
        request.into((ImageView) view1.findViewById(R.id.ivCheck));
        View view2 = viewHolder.itemView;
        view2.findViewById(R.id.ivCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryListener listener = CategoryAdapter.this.getListener();
                if (listener != null) {
                    Category category = CategoryAdapter.this.getCategory();
                    List<Recipe> recipes;
                    // Reads the recipe at click time from the captured i, so it passes whatever
                    // recipe sits at that index when the click happens.
                    Recipe recipe = (category != null && (recipes = category.getList()) != null) ? recipes.get(i) : null;
                    listener.onRecipeSelect(recipe);
                }
            }
        });
    }

    // Collapsed categories show no rows; otherwise at most three until "show more" is on.
    @Override // StatelessSection
    public int getContentItemsTotal() {
        // Example: with getExpand() false and five recipes, getShowMore() false gives min(3, 5) =
        // 3 rows and true gives all 5; with getExpand() true the section has no rows.
        if ((this.category != null ? this.category.getList() : null) == null) {
            return 0;
        }
        Category category = this.category;
        // Returns 0 only when getExpand() is true; a null flag throws NullPointerException on
        // unboxing.
        if (category != null ? category.getExpand() : (Boolean) null) {
            return 0;
        }
        Category category2 = this.category;
        // A null getShowMore() throws NullPointerException here too.
        if (!(category2 != null ? category2.getShowMore() : null)) {
            return Math.min(3, category2.getList().size());
        }
        Category category3 = this.category;
        List<Recipe> list;
        Integer valueOf = (category3 == null || (list = category3.getList()) == null) ? null : Integer.valueOf(list.size());
        if (valueOf == null) {
            throw new NullPointerException();
        }
        return valueOf.intValue();
    }

    @Override // StatelessSection
    public RecyclerView.ViewHolder getFooterViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override // StatelessSection
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override // StatelessSection
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    public final Category getCategory() {
        return this.category;
    }

    public final CategoryListener getListener() {
        return this.listener;
    }
}
