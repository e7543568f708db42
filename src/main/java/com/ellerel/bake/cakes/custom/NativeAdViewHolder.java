/*
 * Holds one native ad cell. It finds the UnifiedNativeAdView by id and registers the child views
 * for media, headline, body, call to action, icon, price, star rating, store and advertiser, so
 * the ad can later be bound to this view. Code that binds the ad reaches the view through
 * getAdView().
 */
package com.ellerel.bake.cakes.custom;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ellerel.bake.cakes.R;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class NativeAdViewHolder extends RecyclerView.ViewHolder {

    /**
     * Must be present in the layout under ad_view; findViewById has to return a
     * UnifiedNativeAdView or the cast fails.
     */
    private UnifiedNativeAdView adView;

    public NativeAdViewHolder(View view) {
        super(view);

        adView = (UnifiedNativeAdView) view.findViewById(R.id.ad_view);
        // The media view is looked up inside the ad view, not inside the outer item view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
