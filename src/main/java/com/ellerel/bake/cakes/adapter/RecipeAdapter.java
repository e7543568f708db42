package com.ellerel.bake.cakes.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.ellerel.bake.cakes.R;
import com.ellerel.bake.cakes.custom.ItemClickListener;
import com.ellerel.bake.cakes.custom.ItemViewHolder;
import com.ellerel.bake.cakes.custom.RecipeImageView;
import com.ellerel.bake.cakes.model.Recipe;
import com.ellerel.bake.cakes.util.PrefsHelper;

import java.util.List;

public final class RecipeAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private final Activity activity;
    private final ItemClickListener listener;
    /**
     * Shows ic_no_image while a request loads and again if it fails.
     */
    private final RequestOptions requestOptions;
    /**
     * A null list counts as empty in getItemCount().
     */
    private final List<Recipe> recipes;

    public RecipeAdapter(Activity mActivity, List<Recipe> recipes, ItemClickListener customAdapterListener) {
        this.activity = mActivity;
        this.recipes = recipes;
        this.listener = customAdapterListener;
        this.requestOptions = new RequestOptions().placeholder(R.drawable.ic_no_image).error(R.drawable.ic_no_image);
    }

    public final ItemClickListener getListener() {
        return this.listener;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        String str;
        Recipe recipe;
        List<Recipe> list = this.recipes;
        if ((list != null ? list.get(position) : null) != null) {
            View itemView = itemViewHolder.itemView;
            TextView textView = itemView.findViewById(R.id.tvName);
            List<Recipe> list2 = this.recipes;
            // A null name shows as an empty string, not "null".
            if (list2 == null || (recipe = list2.get(position)) == null || (str = recipe.getName()) == null) {
                str = "";
            }
            textView.setText(str);
            List<Recipe> list3 = this.recipes;
            String image = (list3 == null || (recipe = list3.get(position)) == null) ? null : recipe.getImage();
            String str2 = null;
            RequestBuilder backgroundRequest;
            // A null or empty image skips the network and loads the bundled ic_no_image.
            if (image == null || image.length() == 0) {
                RequestManager manager = Glide.with(this.activity);
                // Sets the default options on the shared RequestManager for this activity, so
                // every later load through that manager gets the same placeholder and error image.
                manager.setDefaultRequestOptions(this.requestOptions);
                backgroundRequest = manager.load(R.drawable.ic_no_image);
            } else {
                // The image path decides which prefix goes in front of it.
                List<Recipe> list4 = this.recipes;
                Boolean httpMatch = (list4 == null || (recipe = list4.get(position)) == null || (str2 = recipe.getImage()) == null) ? null : Boolean.valueOf(str2.startsWith("http"));
                if (httpMatch == null) {
                    throw new NullPointerException();
                } else if (httpMatch.booleanValue()) {
                    RequestManager manager2 = Glide.with(this.activity);
                    manager2.setDefaultRequestOptions(this.requestOptions);
                    StringBuilder sb = new StringBuilder();
                    sb.append("");
                    List<Recipe> list5 = this.recipes;
                    str2 = (list5 == null || (recipe = list5.get(position)) == null) ? null : recipe.getImage();
                    sb.append(str2);
                    backgroundRequest = manager2.load(sb.toString());
                } else {
                    List<Recipe> list6 = this.recipes;
                    Boolean wwwMatch = (list6 == null || (recipe = list6.get(position)) == null || (str2 = recipe.getImage()) == null) ? null : Boolean.valueOf(str2.contains("www."));
                    if (wwwMatch == null) {
                        throw new NullPointerException();
                    } else if (wwwMatch.booleanValue()) {
                        RequestManager manager3 = Glide.with(this.activity);
                        manager3.setDefaultRequestOptions(this.requestOptions);
                        StringBuilder sb2 = new StringBuilder();
                        // Only the scheme is added; the stored string has to supply the rest of
                        // the address.
                        sb2.append("https:");
                        List<Recipe> list7 = this.recipes;
                        str2 = (list7 == null || (recipe = list7.get(position)) == null) ? null : recipe.getImage();
                        sb2.append(str2);
                        backgroundRequest = manager3.load(sb2.toString());
                    } else {
                        RequestManager manager4 = Glide.with(this.activity);
                        manager4.setDefaultRequestOptions(this.requestOptions);
                        StringBuilder sb3 = new StringBuilder();
                        // The base comes from preferences under PrefsHelper's getAbiSourceKey()
                        // key, so it must be saved before these rows bind for the loaded path to
                        // resolve.
                        sb3.append(PrefsHelper.INSTANCE.getString2(this.activity, PrefsHelper.INSTANCE.getAbiSourceKey()));
                        List<Recipe> list8 = this.recipes;
                        str2 = (list8 == null || (recipe = list8.get(position)) == null) ? null : recipe.getImage();
                        sb3.append(str2);
                        backgroundRequest = manager4.load(sb3.toString());
                    }
                }
            }
            View itemView1 = itemViewHolder.itemView;
            backgroundRequest.into((RecipeImageView) itemView1.findViewById(R.id.ivRecipe));
        }
        // Calls getListener() with no null check, so the adapter must be built with a non-null
        // listener.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                RecipeAdapter.this.getListener().onItemClick(position);
            }
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflated without attaching (false), because the RecyclerView adds the row itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category, parent, false);
        return new ItemViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        List<Recipe> list = this.recipes;
        if (list == null) {
            return 0;
        }
        return list.size();
    }
}
