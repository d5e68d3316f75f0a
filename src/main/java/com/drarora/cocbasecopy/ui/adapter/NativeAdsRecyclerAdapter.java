/*
 * Base RecyclerView adapter that puts one native ad row after every AD_FREQUENCY content rows.
 * isAdPosition, convertAdPosition2OrgPosition and getItemCount share the same arithmetic, so
 * subclasses size their lists and map positions with it. setupNativeAdsManager must run before ads
 * can show: it sets the shared frequency, creates the ads manager and starts loading. When ads
 * arrive the whole list is rebound. Ad rows are bound on both bind and attach, and each time they
 * take the manager's next ad or hide their container.
 */
package com.drarora.cocbasecopy.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeAdsManager;
import com.drarora.cocbasecopy.R;

import java.util.Collection;

public abstract class NativeAdsRecyclerAdapter extends RecyclerView.Adapter {

    private static final String TAG = NativeAdsRecyclerAdapter.class.getSimpleName();
    public static final int TYPE_FB_NATIVE_ADS = 100;
    /**
     * Static and mutable, so every instance shares one frequency, and the last
     * setupNativeAdsManager call sets it for all of them. It must be positive, because
     * getItemCount divides by it.
     */
    public static int AD_FREQUENCY = 4;
    public Context context;
    private NativeAdsManager mAdsManager;
    /**
     * Used until setupNativeAdsManager sets the configured size.
     */
    private NativeAdView.Type mAdViewType = NativeAdView.Type.HEIGHT_100;

    public NativeAdsRecyclerAdapter(Context context) {
        this.context = context;
    }

    private boolean isAdPosition(int position) {
        // With frequency 4, adapter positions 4, 9, 14 and so on are ads, one after every four
        // content rows.
        return ((position + 1) % (AD_FREQUENCY + 1)) == 0;
    }

    protected int convertAdPosition2OrgPosition(int position) {
        // Subtracts the ads at or before this position. With frequency 4, position 7 gives 7 - 8/5
        // = 6, and position 10 gives 10 - 11/5 = 8.
        return position - ((position + 1) / (AD_FREQUENCY + 1));
    }

    public final int getItemCount(Collection collection) {
        int totalSize = collection.size();
        // With 7 items and frequency 4 this gives 8 rows: items 0 to 3, an ad at 4, then items 4
        // to 6 at 5 to 7. A multiple of the frequency ends the list with an ad row.
        return totalSize + (totalSize / AD_FREQUENCY);
    }

    @Override
    public int getItemViewType(int position) {
        if (isAdPosition(position)) {
            return TYPE_FB_NATIVE_ADS;
        } else {
            // The base implementation returns 0 for every position, so all content rows share one
            // type.
            return super.getItemViewType(convertAdPosition2OrgPosition(position));
        }
    }

    public void onBindAdViewHolder(@NonNull RecyclerView.ViewHolder holder, Context context) {
        NativeAdTemplateViewHolder vh = (NativeAdTemplateViewHolder)holder;
        if (vh.ad != null) {
            // Detach the ad this holder showed before, so the recycled view is no longer
            // registered to it.
            vh.ad.unregisterView();
            vh.ad = null;
        }
        if (mAdsManager == null) {
            Log.e(TAG, "adManager is null during onBind call, late initializing..");
            vh.nativeAdContainer.setVisibility(View.GONE);
            return;
        }
        // Each call takes the next ad from the manager, so every bind or attach can show a
        // different ad in this row.
        NativeAd ad = mAdsManager.nextNativeAd();
        if (ad == null) {
            Log.e(TAG, "ad is null");
            vh.nativeAdContainer.setVisibility(View.GONE);
            return;
        } else {
            Log.e(TAG, "ad is available!!");
            vh.nativeAdContainer.setVisibility(View.VISIBLE);
        }
        vh.ad = ad;
        NativeAdViewAttributes attributes = new NativeAdViewAttributes().setButtonTextColor(
                context.getResources().getColor(R.color.accent))
                                                                        .setButtonBorderColor(
                                                                                context.getResources()
                                                                                       .getColor(
                                                                                               R.color
                                                                                               .accent));
        // The ad is rendered into a fresh view with accent-coloured button text and border, and it
        // replaces whatever the container held.
        View adView = NativeAdView.render(context, ad, mAdViewType, attributes);
        vh.nativeAdContainer.removeAllViews();
        vh.nativeAdContainer.addView(adView);
    }

    @Override
    public abstract void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder onCreateAdViewHolder(@NonNull ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.view_native_ad_format_template, parent, false);
        return new NativeAdTemplateViewHolder(v);
    }

    @Override
    @NonNull
    public abstract RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                               int viewType);

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Final so that subclasses cannot bypass it. Re-binding ad rows on attach refreshes the ad
        // each time the row scrolls back into view.
        if(holder.getItemViewType() != TYPE_FB_NATIVE_ADS)
            super.onViewAttachedToWindow(holder);
        else
            onBindAdViewHolder(holder, context);
    }

    protected void setupNativeAdsManager(Context context, NativeAdView.Type adViewType,
            String placementId, int frequency, int adCount) {
        // Overwrites the static frequency, which changes the position math of every adapter of
        // this type.
        AD_FREQUENCY = frequency;
        mAdsManager = new NativeAdsManager(context, placementId, adCount);
        mAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override public void onAdsLoaded() {
                // Rebinds every row, so ad slots drawn before loading finished now request an ad.
                notifyDataSetChanged();
            }

            @Override public void onAdError(AdError adError) {

            }
        });
        // MediaCacheFlag.ALL asks the SDK to cache the ad's media along with the ad.
        mAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        mAdViewType = adViewType;
    }

    /**
     * Holds the ad currently shown so that the next bind can unregister it first.
     */
    class NativeAdTemplateViewHolder extends RecyclerView.ViewHolder {
        public NativeAd ad;
        public LinearLayout nativeAdContainer;

        public NativeAdTemplateViewHolder(View itemView) {
            super(itemView);
            nativeAdContainer = (LinearLayout)itemView.findViewById(R.id.native_ad_container);
        }
    }
}
