// Stand-in for the Facebook Audience Network SDK's NativeAdsManager: no ad loads, the listener
// hears onAdError and nextNativeAd() is null.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class NativeAdsManager {

    private static final String TAG = "NativeAdsManager";

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final String placementId;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int adCount) {
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds(NativeAd.MediaCacheFlag flag) {
        Log.d(TAG, "loadAds " + placementId + ": no ad service here");
        if (listener != null) {
            listener.onAdError(new AdError("No ad service"));
        }
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
