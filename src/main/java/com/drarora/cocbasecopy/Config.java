/*
 * Holds the native ad placement ID as a compile-time constant.
 */
package com.drarora.cocbasecopy;

public class Config {
    public static final String NATIVE_AD_PLACEMENT_BASE_DESIGNER_GALLERY = "YOUR_NATIVE_AD_PLACEMENT_ID";
}
