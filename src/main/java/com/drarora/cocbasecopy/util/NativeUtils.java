package com.drarora.cocbasecopy.util;

/**
 * Provides the key and salt values from native code.
 */
public class NativeUtils {

    /**
     * Both methods resolve to a native library, and calling either one before that library is
     * loaded throws UnsatisfiedLinkError.
     */
    public static native String getKey();

    public static native String getSalt();
}
