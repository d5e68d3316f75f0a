// Stand-in for the Facebook Audience Network SDK's NativeAdView: renders an empty view, since no
// native ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {

    public enum Type {
        HEIGHT_100
    }

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd ad, Type type,
                              NativeAdViewAttributes attributes) {
        return new View(context);
    }
}
