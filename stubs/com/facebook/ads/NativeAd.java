// Stand-in for the Facebook Audience Network SDK's NativeAd: no native ad exists here, so none is
// ever made.
package com.facebook.ads;

public class NativeAd {

    private NativeAd() {
    }

    /** Releases the view the ad was shown in; no ad is ever shown here. */
    public void unregisterView() {
    }

    public enum MediaCacheFlag {
        ALL
    }
}
