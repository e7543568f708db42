/*
 * Full-area overlay that inflates loading_dialog into itself, plays an animated GIF from the app
 * assets with Glide, and takes in taps so the views beneath it get none. The two-argument
 * constructor is the one layout inflation calls. It passes a mask that forces the default style to
 * 0 and leads to the three-argument constructor, which does the real work. Child views are found
 * through a small id-to-view cache.
 */
package com.ellerel.bake.cakes.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ellerel.bake.cakes.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LoadingDialog extends RelativeLayout {
    /**
     * Created lazily on the first findCachedView call and keyed by view id.
     */
    private HashMap viewCache;

    public LoadingDialog(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.loading_dialog, this, true);
        // ivLoading must be an ImageView in loading_dialog, or the cast throws.
        Glide.with(context).load("file:///android_asset/images/ic_loading.gif").into((ImageView) findCachedView(R.id.ivLoading));
        findCachedView(R.id.rlLoading).setOnClickListener(new EmptyClickListener());
    }

    /**
     * The mask picks defaults: bit 2 replaces attributeSet with null and bit 4 replaces
     * defStyleAttr with 0. For example, mask 4 keeps the given attrs and uses style 0.
     */
    public LoadingDialog(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public LoadingDialog(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    // Does nothing; only makes the overlay consume clicks.
    public static final class EmptyClickListener implements View.OnClickListener {

        EmptyClickListener() {
        }

        @Override // android.view.View.OnClickListener
        public final void onClick(View view) {
        }
    }

    /**
     * Caches the result of findViewById. A null result is stored too, but because get then returns
     * null, that id is searched again on the next call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }
}
