/*
 * Provides display helpers: a three-day gate on ads measured from a stored timestamp, dp and pixel
 * conversion, remaining-time text for the same three-day window, and the screen width. allowAds
 * reads ads_timestamp from PreferenceBackend, while getDate takes the start time as an argument
 * and formats the time left through string resources.
 */
package com.drarora.cocbasecopy.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;

import java.util.concurrent.TimeUnit;

public class DisplayUtils {

    /**
     * Unlike the thumbnail sizes these fields are not final, so any code can reassign them at
     * runtime.
     */
    public static int IMAGE_WIDTH = 800;
    public static int IMAGE_HEIGHT = 800;
    public static final int IMAGE_WIDTH_THUMB = 360;
    public static final int IMAGE_HEIGHT_THUMB = 360;

    public static boolean allowAds(final Context context) {

        Log.e("allowAds", "allowAds : called");

        // A missing key yields 0, so the difference spans the whole epoch and ads are allowed.
        long adsTimestamp = PreferenceBackend.getLongValueOf(context, "ads_timestamp", 0);
        long currentTimestamp = System.currentTimeMillis();

        Log.d("allowAds", "adsTimestamp : " + adsTimestamp + " currentTimestamp : " + currentTimestamp);

        long difference = (currentTimestamp - adsTimestamp) / 1000;

        // Whole days are truncated, for example 2 days and 23 hours gives 2 (ads blocked) and
        // exactly 72 hours gives 3 (ads allowed).
        long days = TimeUnit.SECONDS.toDays(difference);

        Log.d("allowAds", "difference : " + difference + " days : " + days);

        // A stored time in the future makes days negative, which falls through to true.
        if (days < 3 && days >= 0) {
            Log.d("allowAds", "allowAds : FALSE");
            return false;
        } else {
            Log.d("allowAds", "allowAds : TRUE");
            return true;
        }

    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, for example 10.3
        // dp at density 2.0 gives 20.6 + 0.5, truncated to 21.
        return (int) (dipValue * scale + 0.5f);
    }

    public static String getDate(Context context, long lastTrackedTimestamp) {

        // End of the three-day window that starts at the given timestamp.
        long tempTimestamp = lastTrackedTimestamp + TimeUnit.DAYS.toMillis(3);
        long current = System.currentTimeMillis();

        // difference in millis
        long difference = tempTimestamp - current;
        String resultText;

        long sec = TimeUnit.MILLISECONDS.toSeconds(difference);
        int seconds = Math.round(sec % 60);
        sec /= 60;
        int min = Math.round(sec % 60);
        sec /= 60;
        int hrs = Math.round(sec % 24);
        sec /= 24;
        int days = Math.round(sec);

        // Each branch needs its smaller units to be positive, for example 1 day 0 hours 10 minutes
        // left falls through to an empty string. An elapsed window gives non-positive remainders
        // and also an empty string.
        if (days > 0 && hrs > 0 && min > 0) {
            resultText = context.getResources().getString(R.string.datetime_remains_full, days, hrs, min);
        } else if (days <=0 && hrs > 0 && min > 0) {
            resultText = context.getResources().getString(R.string.datetime_remains_hours, hrs, min);
        } else if (days <=0 && hrs <=0 && min > 0) {
            resultText = context.getResources().getString(R.string.datetime_remains_minutes, min);
        } else {
            resultText = "";
        }

        return resultText;
    }

    public static int getDeviceScreenWidth(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // The metrics come from the default display, so the width follows the current orientation.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding, for example 21 px at density 2.0 gives 10.5 +
        // 0.5, truncated to 11.
        return (int) (pxValue / scale + 0.5f);
    }

}
