/*
 * Builds the home screen: three tiles (collection, gallery, tutorial) with Picasso-loaded
 * backgrounds and icon drawables, plus a promotion area. Each tile click records an event,
 * increments the host's ad counter and calls a navigation method on MainActivity, and only the
 * collection tile first checks connectivity. The promotion area is controlled through public
 * methods: setupImageSlider fills and shows an auto-cycling slider, hidePromotionContainer hides
 * it, and loadPromotionBackground sets its backdrop. showFirstIntro starts a two-step guided
 * overlay, and onUserClicked moves it from the collection card to the gallery card. Auto-cycling
 * starts in onResume and stops in onStop, once a slider exists.
 */
package com.drarora.cocbasecopy.ui.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.CustomSliderView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.Promotion;
import com.drarora.cocbasecopy.ui.activity.MainActivity;
import com.drarora.cocbasecopy.util.DialogUtils;
import com.drarora.cocbasecopy.util.LogUtils;
import com.drarora.cocbasecopy.util.NetworkUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeFragment extends Fragment implements MaterialIntroListener {

    private static final String TAG = HomeFragment.class.getSimpleName();

    private static final int REQUEST_PICK_GALLERY_PHOTO = 100;

    private View view;

    /**
     * Host captured in onCreate and used for the promotion refresh and slide clicks; the tile
     * listeners fetch the host again when clicked.
     */
    private MainActivity activity;

    /**
     * Stays null until setupImageSlider runs, which is why onResume and onStop check it before
     * touching auto-cycling.
     */
    private SliderLayout mSlider;
    private FrameLayout framePhotoColletion;
    private FrameLayout frameGallery;
    private FrameLayout frameTutorial;

    private ImageView bgCollection;
    private ImageView bgGallery;
    private ImageView bgTutorial;
    private ImageView bgPromotion;

    private CardView cvCollection;
    private CardView cvGallery;

    private LinearLayout promotionContainer;

    public static HomeFragment getInstance() {
        return new HomeFragment();
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Shows an overlay focused on the given view after a 200 ms delay, without passing the tap
     * through to the view. Because this fragment is the listener, dismissing the overlay calls
     * onUserClicked with the same usageId, which drives the step to the next overlay.
     */
    private void showIntro(View view, String usageId, String infoText) {

        new MaterialIntroView.Builder(this.getActivity())
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(false)
                .setInfoText(infoText)
                .setTarget(view)
                .setListener(this)
                .setUsageId(usageId) //THIS SHOULD BE UNIQUE ID
                .show();
    }

    /**
     * Has no effect before onCreateView has set view; otherwise the container is looked up and set
     * to GONE, so it takes no space in the layout.
     */
    public void hidePromotionContainer() {
        if (view != null) {
            promotionContainer = (LinearLayout) view.findViewById(R.id.ll_fh_promotion_container);
            promotionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a missing URL falls back to the bundled
     * bg_promotion drawable. Calls made before onActivityCreated assigns bgPromotion are ignored.
     */
    public void loadPromotionBackground(String promotionUrl) {

        if (bgPromotion != null) {
            if (!TextUtils.isEmpty(promotionUrl)) {
                Picasso.with(getActivity())
                        .load(promotionUrl)
                        .fit()
                        .centerCrop()
                        .into(bgPromotion);
            }
            else {
                Picasso.with(getActivity())
                        .load(R.drawable.bg_promotion)
                        .fit()
                        .centerCrop()
                        .into(bgPromotion);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // view comes from onCreateView, which Android runs before onActivityCreated.
        cvCollection = (CardView) view.findViewById(R.id.cv_fr_home_colletion);
        cvGallery = (CardView) view.findViewById(R.id.cv_fr_home_gallery);

        // Load the background images
        bgPromotion = (ImageView) view.findViewById(R.id.iv_fr_home_bg_promotion);
        bgCollection = (ImageView) view.findViewById(R.id.iv_fr_home_bg_collection);
        bgGallery = (ImageView) view.findViewById(R.id.iv_fr_home_bg_gallery);
        bgTutorial = (ImageView) view.findViewById(R.id.iv_fr_home_bg_tutorial);

        // fit() makes Picasso wait until the ImageView has a measured size and then scale to it,
        // and centerCrop fills that size by cropping the overflow.
        Picasso.with(getActivity())
                .load(R.drawable.home_1)
                .fit()
                .centerCrop()
                .into(bgCollection);

        Picasso.with(getActivity())
                .load(R.drawable.home_2)
                .fit()
                .centerCrop()
                .into(bgGallery);

        Picasso.with(getActivity())
                .load(R.drawable.placeholder)
                .fit()
                .centerCrop()
                .into(bgTutorial);

        ImageView ivCollectionIcon = (ImageView) view.findViewById(R.id.iv_fr_home_collection_icon);
        ImageView ivGalleryIcon = (ImageView) view.findViewById(R.id.iv_fr_home_gallery_icon);
        ImageView ivTutorialIcon = (ImageView) view.findViewById(R.id.iv_fr_home_tutorial_icon);

        // Icon sizes come from integer resources applied in dp; the tutorial icon uses the smaller
        // size and the primary colour instead of white.
        ivCollectionIcon.setImageDrawable(
                new IconicsDrawable(getActivity())
                        .icon(FontAwesome.Icon.faw_th_large)
                        .color(Color.WHITE)
                        .sizeDp(getResources().getInteger(R.integer.home_icon_size))
        );

        ivGalleryIcon.setImageDrawable(
                new IconicsDrawable(getActivity())
                        .icon(FontAwesome.Icon.faw_image2)
                        .color(Color.WHITE)
                        .sizeDp(getResources().getInteger(R.integer.home_icon_size))
        );

        ivTutorialIcon.setImageDrawable(
                new IconicsDrawable(getActivity())
                        .icon(FontAwesome.Icon.faw_book)
                        .color(getResources().getColor(R.color.colorPrimary))
                        .sizeDp(getResources().getInteger(R.integer.home_icon_size_small))
        );

        framePhotoColletion = (FrameLayout) view.findViewById(R.id.fl_fh_our_collection);
        framePhotoColletion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is read when the click happens; after the fragment detaches it
                // returns null, and the click does nothing.
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    // Only this tile needs a connection; the gallery and tutorial tiles below go
                    // ahead offline.
                    if (NetworkUtils.hasConnectivity(getActivity())) {

                        activity.recordEvent("Home", "ButtonClick", "Our Collection");
                        // Each tile increments the ad counter before it navigates, so every tile
                        // tap counts toward the host's ad logic.
                        activity.incrementAdShowCounter();
                        activity.gotoCOCMapsScreen();
                    }
                    else {

                        DialogUtils.showNetworkConnectivityDialog(getActivity());
                    }
                }
            }
        });

        frameGallery = (FrameLayout) view.findViewById(R.id.fl_fh_from_gallery);
        frameGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.recordEvent("Home", "ButtonClick", "Own Layout");
                    activity.incrementAdShowCounter();
                    activity.pickImageFromGallery();
                }
            }
        });

        frameTutorial = (FrameLayout) view.findViewById(R.id.fl_fh_tutorial);
        frameTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.recordEvent("Home", "ButtonClick", "Tutorial");
                    activity.incrementAdShowCounter();
                    activity.gotoTutorialScreen();
                }
            }
        });

        // Placed at the end so view and bgPromotion are already set if the activity responds by
        // calling setupImageSlider, hidePromotionContainer or loadPromotionBackground.
        if (activity != null) {
            activity.updatePromotionView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);

        LogUtils.LOGE(TAG, "onCreateView");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The slider pauses in onStop and restarts here, so slides only cycle while the fragment
        // is in the foreground.
        if (mSlider != null) {
            mSlider.startAutoCycle();
        }
    }

    @Override
    public void onStop() {

        if (mSlider != null) {
            mSlider.stopAutoCycle();
        }

        super.onStop();
    }

    @Override
    public void onUserClicked(String materialIntroViewId) {

        // Dismissing the collection overlay chains to the gallery overlay; any other id, including
        // the gallery overlay's own, ends the sequence.
        if (materialIntroViewId == "intro_collection_view") {
            showIntro(cvGallery, "intro_gallery_view", getResources().getString(R.string.showcase_title_own_layout));
        }
    }

    /**
     * results must not be null; an empty list leaves the container visible with no slides. Old
     * slides are removed first, so each call rebuilds the slider from scratch with one slide per
     * promotion.
     */
    public void setupImageSlider(List<Promotion> results) {
        if (view != null) {
            promotionContainer = (LinearLayout) view.findViewById(R.id.ll_fh_promotion_container);
            promotionContainer.setVisibility(View.VISIBLE);

            mSlider = (SliderLayout) view.findViewById(R.id.slider);

            mSlider.removeAllSliders();

            for (Promotion promotion : results) {
                CustomSliderView sliderView = new CustomSliderView(getActivity());
                // set up one slide
                sliderView
                        .title(promotion.getTitle())
                        .description(promotion.getDetails())
                        .image(promotion.getImageUrl())
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {

                                // Each slide carries the Bundle built below it in the loop, so the
                                // handler reads the promotion's targets from the clicked slide
                                // rather than from the loop variable.
                                Bundle args = slider.getBundle();
                                if (activity != null && args != null) {

                                    // Type 1 opens the app store for target_package, type 2 opens
                                    // a page from target_pageurl and target_pageid, and type 3
                                    // plays target_yvideo_url. A missing key reads as 0 and falls
                                    // to default, which does nothing. Each handled type first
                                    // records an event with the type number as action and the
                                    // target as label.
                                    switch (args.getInt("item_type")) {
                                        case 1: {

                                            activity.recordEvent("Promotion", Integer.toString(args.getInt("item_type")), args.getString("target_package"));
                                            activity.launchAppStore(getActivity(), args.getString("target_package"));
                                            break;
                                        }

                                        case 2: {

                                            activity.recordEvent("Promotion", Integer.toString(args.getInt("item_type")), args.getString("target_pageurl"));
                                            activity.launchFacebookPage(getActivity(), args.getString("target_pageurl"), args.getString("target_pageid"));
                                            break;
                                        }

                                        case 3: {

                                            activity.recordEvent("Promotion", Integer.toString(args.getInt("item_type")), args.getString("target_yvideo_url"));
                                            activity.launchYoutubeVideo(args.getString("target_yvideo_url"));
                                            break;
                                        }

                                        default: {
                                            break;
                                        }
                                    }
                                }
                            }
                        });

                //add your extra information
                Bundle args = new Bundle();
                // Every target field is stored whatever the item type, and the click handler reads
                // only the keys for that type.
                args.putInt("item_type", promotion.getItemType());
                args.putInt("card_type", promotion.getCardType());
                args.putString("target_package", promotion.getTargetPackage());
                args.putString("target_pageurl", promotion.getTargetPageUrl());
                args.putString("target_pageid", promotion.getTargetPageId());
                args.putString("target_yvideo_url", promotion.getTargetVideoUrl());
                sliderView.bundle(args);

                mSlider.addSlider(sliderView);
            }

            // With a duration of 6000 ms, each slide stays on screen for six seconds while
            // auto-cycling runs.
            mSlider.setPresetTransformer(SliderLayout.Transformer.Default);
            mSlider.setCustomAnimation(new DescriptionAnimation());
            mSlider.setDuration(6000);
            mSlider.addOnPageChangeListener(null);
        }
    }

    /**
     * Must run after onActivityCreated has assigned cvCollection and cvGallery, since this overlay
     * and the gallery one that follows it target those cards.
     */
    public void showFirstIntro() {


        showIntro(cvCollection, "intro_collection_view", getResources().getString(R.string.showcase_title_our_collection));
    }

}
