package com.drarora.cocbasecopy;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application. Loads the native library of NativeUtils and holds the shared context and the
 * analytics tracker.
 */
public class ClashBaseDesigner extends Application {

    private static final String TRACKING_ID = "YOUR_TRACKING_ID";

    private static ClashBaseDesigner instance;

    private Tracker mTracker;

    static {
        // NativeUtils.getKey and getSalt throw until this library is loaded.
        System.loadLibrary("native-utils");
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The tracker is created on first use and shared afterwards.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
