// Stand-in for Crashlytics: no crash-report service here; reported exceptions are logged.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "reported exception", throwable);
    }
}
