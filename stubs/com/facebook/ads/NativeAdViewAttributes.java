// Stand-in for the Facebook Audience Network SDK's NativeAdViewAttributes: the look a rendered
// native ad would take.
package com.facebook.ads;

public class NativeAdViewAttributes {

    private int buttonTextColor;
    private int buttonBorderColor;

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        buttonBorderColor = color;
        return this;
    }
}
