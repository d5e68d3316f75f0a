// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad ever loads, so isLoaded() stays
// false and every load ends in onAdFailedToLoad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    /** The error code reported for every load: no ad to fill the request. */
    private static final int NO_FILL = 3;

    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + adUnitId + ": no ad service here");
        if (listener != null) {
            listener.onAdFailedToLoad(NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d(TAG, "show: no ad is loaded");
    }
}
