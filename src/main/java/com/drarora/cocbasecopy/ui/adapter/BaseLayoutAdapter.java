/*
 * Shows base layouts in a RecyclerView, with native ad rows mixed in by the parent adapter. The
 * constructor reads the ad size, frequency and request count from Firebase Remote Config and
 * passes them to setupNativeAdsManager. getItemCount and every position lookup convert between
 * adapter positions, which include ad rows, and indexes into layoutList. onCreateViewHolder and
 * onBindViewHolder split on the view type: layout rows get a thumbnail, labels and a heart icon,
 * and ad rows go to the parent. Clicks on a row or on its heart go to the listeners set through
 * the two setters.
 */
package com.drarora.cocbasecopy.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.makeramen.roundedimageview.RoundedImageView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.util.DisplayUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BaseLayoutAdapter extends NativeAdsRecyclerAdapter {
    private static final String TAG = BaseLayoutAdapter.class.getSimpleName();

    private List<BaseLayout> layoutList;
    private ItemClickListener mItemClickListener;
    private ChildClickListener mChildClickListener;
    /**
     * When true, rows also show the hall label and the category, so the list can be read without
     * the screen's own filter context.
     */
    private boolean isFromFavouriteFragment = false;

    public BaseLayoutAdapter(@NonNull Context context, List<BaseLayout> layoutList,
                             boolean isFromFavouriteFragment) {
        super(context);
        this.layoutList = layoutList;
        this.isFromFavouriteFragment = isFromFavouriteFragment;
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.getString("native_ad_frequency");
        String adviewtype = remoteConfig.getString("native_ad_ad_size");
        // The "native_ad_ad_size" string must be the exact name of a NativeAdView.Type constant,
        // or Type.valueOf throws IllegalArgumentException and the adapter is never built. The
        // frequency becomes the shared AD_FREQUENCY used by all position math.
        setupNativeAdsManager(context, NativeAdView.Type.valueOf(adviewtype), "YOUR_FB_PLACEMENT_ID",
                              (int)remoteConfig.getLong("native_ad_frequency"),
                              (int)remoteConfig.getLong("native_ad_unique_request")
        );
    }

    public synchronized void add(BaseLayout baseLayout) {
        // No notify call here, so the RecyclerView shows the new item only after a later notify.
        layoutList.add(baseLayout);
    }

    public synchronized void add(BaseLayout baseLayout, int position) {
        // With AD_FREQUENCY 4, inserting at list index 9 notifies adapter position 9 + 9/4 = 11,
        // and convertAdPosition2OrgPosition(11) = 11 - 12/5 = 9 maps it back.
        layoutList.add(position, baseLayout);
        // position is a list index; the adapter position also counts the ad rows before it.
        notifyItemInserted(position + position / AD_FREQUENCY);
    }

    public synchronized void addAll(List<BaseLayout> baseLayout) {
        layoutList.addAll(baseLayout);
    }

    public synchronized BaseLayout getItem(int position) {
        Log.i(TAG, "getItem: called");
        // Takes an adapter position such as the one given to ItemClickListener. Position 6 maps to
        // 6 - 7/5 = 5, and an ad position such as 4 maps to 3, the item just before the ad.
        return layoutList.get(convertAdPosition2OrgPosition(position));
    }

    @Override
    public synchronized int getItemCount() {
        // With 10 layouts and a frequency of 4 this returns 10 + 10/4 = 12 rows.
        return getItemCount(layoutList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType gives TYPE_FB_NATIVE_ADS for ad slots and RecyclerView's default type 0
        // for everything else, so any other type inflates a layout row.
        if (viewType != TYPE_FB_NATIVE_ADS) {
            View v = LayoutInflater.from(parent.getContext())
                                   .inflate(R.layout.list_item_layout_design, parent, false);
            return new LayoutViewHolder(v);
        } else {
            return onCreateAdViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != TYPE_FB_NATIVE_ADS) {
            LayoutViewHolder layoutHolder = (LayoutViewHolder)holder;
            int actualPos = convertAdPosition2OrgPosition(position);
            BaseLayout baseLayout = layoutList.get(actualPos);
            if (!TextUtils.isEmpty(baseLayout.getThumbImgUrl())) {
                // The image is only scaled down to the thumbnail size, and RGB_565 uses two bytes
                // per pixel instead of four, which keeps memory low for a long list.
                Picasso.with(context).load(baseLayout.getThumbImgUrl()).placeholder(R.color.placeholder)
                       .resize(DisplayUtils.IMAGE_WIDTH_THUMB, DisplayUtils.IMAGE_HEIGHT_THUMB).centerInside().onlyScaleDown()
                       .config(Bitmap.Config.RGB_565)
                       .into(layoutHolder.image);
            } else {
                // A recycled row must not keep, or later get, the previous item's thumbnail.
                Picasso.with(context).cancelRequest(layoutHolder.image);
                layoutHolder.image.setImageResource(R.color.placeholder);
            }
            // When this is false the label views are not touched, so they keep whatever visibility
            // the inflated layout gives them.
            if (isFromFavouriteFragment) {
                layoutHolder.name.setVisibility(View.VISIBLE);
                layoutHolder.category.setVisibility(View.VISIBLE);
                String hallType = baseLayout.getHallType();
                // getHallType must not be null. Any value other than "TH" is labelled "BH-", so
                // level 5 of a "TH" base reads "TH-5".
                if (hallType.equals("TH")) {
                    layoutHolder.name.setText("TH-" + baseLayout.getLevel());
                } else {
                    layoutHolder.name.setText("BH-" + baseLayout.getLevel());
                }
                layoutHolder.category.setText("- " + baseLayout.getCategory());
            }

            // Both branches draw a white 22dp FontAwesome heart, and only the glyph changes with
            // the favourite state.
            if (baseLayout.isFavourite()) {
                layoutHolder.favourite.setImageDrawable(new IconicsDrawable(context).icon(
                                                        FontAwesome.Icon.faw_heart2).
                                                                                    color(Color.WHITE).sizeDp(
                                                        22));
            } else {
                layoutHolder.favourite.setImageDrawable(new IconicsDrawable(context).icon(
                                                        FontAwesome.Icon.faw_heart).
                                                                                    color(Color.WHITE).sizeDp(
                                                        22));
            }
            // The item is stored on the heart view because ChildClickListener receives only the
            // view, so the listener reads the BaseLayout back through getTag.
            layoutHolder.favourite.setTag(baseLayout);
        } else {
            onBindAdViewHolder(holder, context);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setChildClickListener(ChildClickListener childClickListener) {
        mChildClickListener = childClickListener;
    }

    public synchronized void removeAll() {
        layoutList.clear();
    }

    public interface ItemClickListener {
        /**
         * pos is an adapter position that counts ad rows, so pass it to getItem rather than using
         * it as a list index.
         */
        void onClick(View v, int pos);
        void onLongClick(View v, int pos);
    }

    public interface ChildClickListener {
        void onFavouriteClicked(View v);
    }

    /**
     * Inner, not static, so the click handlers read the adapter's listener fields when a click
     * happens, and a listener set after the rows exist still works.
     */
    class LayoutViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView image;
        public TextView name;
        public TextView category;
        public ImageView favourite;
        public FrameLayout frame;

        public LayoutViewHolder(View itemView) {
            super(itemView);
            frame = (FrameLayout)itemView.findViewById(R.id.fl_li_layout);
            image = (RoundedImageView)itemView.findViewById(R.id.iv_li_ld_image);
            name = (TextView)itemView.findViewById(R.id.tv_li_ld_name);
            category = (TextView)itemView.findViewById(R.id.tv_li_ld_category);
            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // getLayoutPosition returns the position as currently laid out, including
                        // ad rows.
                        mItemClickListener.onClick(v, getLayoutPosition());
                    }
                }
            });
            favourite = (ImageView)itemView.findViewById(R.id.iv_li_ld_favourite);

            favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mChildClickListener != null) {
                        mChildClickListener.onFavouriteClicked(v);
                    }
                }
            });
        }
    }
}
