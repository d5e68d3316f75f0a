/*
 * Base screen for the app's activities: it applies Calligraphy fonts to the context, runs banner
 * and interstitial ads, logs Firebase Analytics events and opens the full-size image screen.
 * showFullscreenAdThenGo stores the chosen layout, gallery flag and request code in fields, then
 * either shows a loaded interstitial or opens the image screen at once. When the ad closes, the
 * listener from setupInterstitialAd reads those fields and the current AdState to continue. A
 * preference counter under "ad_show_count" is raised by incrementAdShowCounter and reset whenever
 * an ad is shown, which spaces ads by the remote interval. Subclasses call setupBannerAd and
 * setupToolbar after setting their layout.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.util.DisplayUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MapBaseActivity extends AppCompatActivity {
    private final static String TAG = MapBaseActivity.class.getSimpleName();
    public static final int REQUEST_CODE_GOOGLE_PLUS_ONE = 1001;
    public static final int REQUEST_CODE_VIEW_TUTORIAL = 301;
    public static final int REQUEST_CODE_VIEW_GALLERY_IMAGE = 401;
    public static final int REQUEST_CODE_VIEW_REMOVE_ADS = 501;
    public static final int REQUEST_CODE_FULL_VIEW = 101;
    public static final int REQUEST_CODE_BROWSE_COLLECTION = 201;
    public Toolbar mToolbar;
    public AdView mBannerAdView;
    public InterstitialAd mInterstitialAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Destination saved by showFullscreenAdThenGo, so that onAdClosed can open the image screen
     * after the interstitial instead of right away.
     */
    private boolean isFromGallery = false;
    private int requestCode = 0;
    private BaseLayout selectedLayout;
    /**
     * Set by subclasses through setAdState; in onAdClosed it decides whether to go on to the image
     * screen, and null means nothing follows the ad.
     */
    private AdState adState;

    /**
     * Runs from onDestroy after the ad views are released; clearing mFirebaseAnalytics makes
     * recordEvent and recordScreenView no-ops from then on.
     */
    private void cleanUp() {
        Log.e(TAG, "cleanUp: called");
        mToolbar = null;
        mFirebaseAnalytics = null;
        selectedLayout = null;
        adState = null;
    }

    /**
     * If no interstitial exists yet, setupInterstitialAd only builds one when the remote flag is
     * on and does not load it; the load happens on a later call here or in onResume.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        if (mInterstitialAdView != null) {
            mInterstitialAdView.loadAd(adRequest);
        } else {
            setupInterstitialAd();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy replace fonts in every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void setAdState(AdState state) {
        this.adState = state;
    }

    /**
     * Does nothing when selectedLayout is null. CLEAR_TOP removes activities above an existing
     * ViewImageActivity in the task, and the result comes back to onActivityResult with the given
     * requestCode.
     */
    public void gotoImageFullviewScreen(BaseLayout selectedLayout, boolean
            isFromGallery, int requestCode) {

        if (selectedLayout != null) {
            Intent intent = new Intent(this, ViewImageActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(selectedLayout.getImgUrl()));
            intent.putExtra("id", selectedLayout.getId());
            intent.putExtra("level", selectedLayout.getLevel());
            intent.putExtra("hall_type", selectedLayout.getHallType());
            intent.putExtra("is_favourite", selectedLayout.isFavourite());
            intent.putExtra("is_from_gallery", isFromGallery);
            startActivityForResult(intent, requestCode);
        }
    }

    public void incrementAdShowCounter() {
        // Read-increment-write on the stored value: a stored 2 becomes 3, and a missing value
        // counts as 0, so it is stored as 1.
        int counter = PreferenceBackend.getIntValueOf(this,
                "ad_show_count", 0);
        PreferenceBackend.storeIntValueTo(this, "ad_show_count", ++counter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed and released, but the interstitial reference is only dropped,
        // before cleanUp clears the remaining fields.
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
            mBannerAdView = null;
        }

        if (mInterstitialAdView != null) {
            mInterstitialAdView = null;
        }

        cleanUp();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause, and in onResume it is resumed after
        // super.onResume.
        if (mBannerAdView != null) {
            mBannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }

        // Requests a fresh interstitial when the current one is not ready, for example after an
        // earlier load failed.
        if (mInterstitialAdView != null && !mInterstitialAdView.isLoaded()) {
            requestNewInterstitial();
        }
    }

    /**
     * id is logged as ITEM_ID and type as ITEM_NAME; the event is dropped silently once cleanUp
     * has cleared the analytics instance.
     */
    public void recordEvent(String event, String id, String type) {
        if (mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, type);
            mFirebaseAnalytics.logEvent(event, bundle);
        }
    }

    // Record the current screen view in firebase analytics
    public void recordScreenView(String screen) {
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.setCurrentScreen(this, screen, null);
        }
    }

    /**
     * Called each time an interstitial is shown, so that the interval count starts again from 0.
     */
    public void resetAdShowCounter() {
        PreferenceBackend.storeIntValueTo(this, "ad_show_count", 0);
    }

    public void setupBannerAd() {
        // Setup banner ad
        mBannerAdView = (AdView) findViewById(R.id.ad_view_banner);
        // Needs a layout with ad_view_banner already set. When allowAds is false, no request is
        // made and INVISIBLE keeps the banner's space in the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        if (DisplayUtils.allowAds(this)) {
            mBannerAdView.setVisibility(View.VISIBLE);
            mBannerAdView.loadAd(adRequest);
        } else {
            mBannerAdView.setVisibility(View.INVISIBLE);
        }
    }

    public void setupInterstitialAd() {
        // Setup interstitial ad
        boolean showInterstitialAd = FirebaseRemoteConfig.getInstance().getBoolean
                ("interstitial_ad_enabled");
        // When the remote flag "interstitial_ad_enabled" is false, no interstitial is created, and
        // every show path falls through to direct navigation or a new request.
        if (showInterstitialAd) {
            mInterstitialAdView = new InterstitialAd(this);
            mInterstitialAdView.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            // After the ad closes, the next ad is requested first. Only StateGallery and
            // StateFullView then open the image screen with the saved fields; the other states and
            // null stop here.
            mInterstitialAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    // Make sure to load a new interstitial ad so its available next time
                    requestNewInterstitial();

                    if (adState != null) {
                        switch (adState) {
                            case StateHome:
                                break;
                            case StateGallery:
                            case StateFullView:
                                gotoImageFullviewScreen(selectedLayout, isFromGallery, requestCode);
                                break;
                            case StateCollection:
                                break;

                        }
                    }
                }
            });
        }
    }

    public void setupToolbar(String title) {
        // Needs R.id.toolbar in the current layout; after setSupportActionBar, getSupportActionBar
        // returns the action bar built on that toolbar.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
    }

    public void showFullscreenAdThenGo(boolean isOnceConstraint, BaseLayout selectedLayout, boolean
            isFromGallery, int requestCode) {

        // These fields are saved before any decision because, on the ad path, navigation is put
        // off until onAdClosed.
        this.selectedLayout = selectedLayout;
        this.isFromGallery = isFromGallery;
        this.requestCode = requestCode;

        /*
         * Check if an interstitial ad is loaded.
         * Without the once constraint, the ad counter in shared preferences
         * must also have reached the remote config ad interval.
         * If so reset the counter and show the ad, otherwise go directly
         * to the high resolution image screen
         * */

        if (isOnceConstraint) {
            // With the once constraint, a loaded ad is shown no matter what the counter holds.
            if (mInterstitialAdView != null && mInterstitialAdView.isLoaded()) {
                resetAdShowCounter();
                mInterstitialAdView.show();
                return;
            }
        } else {
            int counter = PreferenceBackend.getIntValueOf(this, "ad_show_count", 0);
            // Example: counter 3 and interval 3 shows the ad if it is loaded and resets the
            // counter to 0; counter 2 goes straight on. If no ad is loaded, the counter is kept.
            int intervalCount = (int) FirebaseRemoteConfig.getInstance().getLong(
                    "interstitial_ad_interval");
            Log.e("showOnlyFullscreenAd", "counter : " + counter);
            if (counter >= intervalCount) {
                if (mInterstitialAdView != null && mInterstitialAdView.isLoaded()) {
                    resetAdShowCounter();
                    mInterstitialAdView.show();
                    return;
                }
            }
        }

        // Reached whenever no ad was shown, so the user is never blocked by a missing ad.
        gotoImageFullviewScreen(selectedLayout, isFromGallery, requestCode);
    }

    /**
     * Like showFullscreenAdThenGo but with no navigation afterwards. Below the interval it returns
     * at once; when an ad is due but none is loaded, it requests a new one instead.
     */
    public void showOnlyFullscreenAd(boolean isOnceConstraint) {
        // Clears only the gallery flag; selectedLayout and requestCode keep the values from the
        // last showFullscreenAdThenGo call.
        isFromGallery = false;
        /*
         * Check if an interstitial ad is loaded.
         * Without the once constraint, nothing happens until the ad counter
         * in shared preferences has reached the remote config ad interval.
         * If an ad is loaded, reset the counter and show it,
         * otherwise request a new one
         * */

        if (isOnceConstraint) {
            if (mInterstitialAdView != null && mInterstitialAdView.isLoaded()) {
                resetAdShowCounter();
                mInterstitialAdView.show();
                return;
            }
        } else {
            int counter = PreferenceBackend.getIntValueOf(this, "ad_show_count", 0);
            int intervalCount = (int) FirebaseRemoteConfig.getInstance().getLong(
                    "interstitial_ad_interval");
            Log.e("showOnlyFullscreenAd", "counter : " + counter);
            if (counter >= intervalCount) {
                if (mInterstitialAdView != null && mInterstitialAdView.isLoaded()) {
                    resetAdShowCounter();
                    mInterstitialAdView.show();
                    return;
                }
            } else {
                return;
            }
        }

        requestNewInterstitial();
    }

    /**
     * Read only in the interstitial's onAdClosed, where StateGallery and StateFullView are the
     * only values that lead to navigation.
     */
    public enum AdState {
        StateHome,
        StateGallery,
        StateCollection,
        StateFullView,
        StateTutorial
    }
}
