/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package com.drarora.cocbasecopy;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.drarora.cocbasecopy.permission.C2D_MESSAGE";
    }
}
