/*
 * Drives the app under Robolectric for the tests. It builds activities and the floating-window
 * service, runs the main looper, finds views by their text, and sets up database rows, network
 * state, remote-config values and picture files. Most helpers idle the main looper at the end, so
 * posted work finishes before the test checks anything. waitFor and expect poll with real sleeps
 * plus 20 ms of looper time per round, for results posted from background tasks, and give up after
 * 10 seconds.
 */
package com.drarora.cocbasecopy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.service.FloatingWindowService;
import com.drarora.cocbasecopy.ui.activity.MainActivity;
import com.drarora.cocbasecopy.ui.adapter.BaseLayoutAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import wei.mark.standout.StandOutWindow;

/** Small helpers shared by the tests. */
public final class Screens {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen after the first run. */
    public static MainActivity startMain() {
        // Set before the activity is built, so the activity starts with the first run already
        // marked done.
        PreferenceBackend.storeBooleanValueTo(app(), "is_first_time", false);
        // setup takes the activity through creation up to resumed and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps the drawer item with this name. */
    public static void drawer(MainActivity activity, String name) {
        // find searches depth first and returns the first match; if no view shows the name, it
        // returns null and the climb below throws NullPointerException.
        View item = find(activity.getWindow().getDecorView(), name);
        // Climbs to the row, the direct child of the RecyclerView, whose click is the drawer
        // item's.
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        idle();
    }

    /** Builds the activity the app started last, with its intent. */
    public static Activity next() throws Exception {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The class comes from the intent's component, and the activity is built with that intent
        // so its extras reach it.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent()
                .getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    public static View find(View view, String text) {
        // contentEquals compares characters, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A one-colour picture file. */
    public static Uri picture(String name, int color) throws Exception {
        File file = new File(app().getCacheDir(), name + ".png");
        // An 8x8 bitmap filled with the single colour; PNG keeps it exact.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file uri into the app's cache directory.
        return Uri.fromFile(file);
    }

    /** Opens window 0 with the picture as ViewImageActivity does, and runs the service. */
    public static ServiceController<FloatingWindowService> openWindow(Uri uri) {
        // Shows window id 0. Robolectric records the service start instead of running it, so the
        // next line picks up that intent.
        StandOutWindow.show(app(), FloatingWindowService.class, 0, uri);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<FloatingWindowService> service =
                Robolectric.buildService(FloatingWindowService.class, intent).create().startCommand(0, 1);
        idle();
        return service;
    }

    /** Hands the service the intent the app sent it last (sendData, close). */
    public static void deliver(ServiceController<FloatingWindowService> service, Intent intent) {
        // withIntent makes this command use the given intent.
        service.withIntent(intent).startCommand(0, 2);
        idle();
    }

    /**
     * Takes the next recorded service intent off the queue.
     */
    public static Intent sentToService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }


    /** The remote-config defaults, as MainActivity sets them before any collection opens. */
    public static void defaults() {
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
    }

    public static DatabaseBackend db() {
        return DatabaseBackend.getInstance(app());
    }

    /** Stores a layout whose URLs name its id: http://x/ID.png and http://x/tID.png. */
    public static void store(int id, String hall, int level, String category, long time, boolean fav) {
        db().safeInsertBaseLayout(new BaseLayout(id, "http://x/" + id + ".png", "http://x/t" + id + ".png",
                time, category, level, hall, fav));
    }

    public static void online(boolean on) {
        // A connected Wi-Fi network makes NetworkUtils.hasConnectivity true; null makes it false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Points the remote-config stand-in's server file at these key = value lines. */
    public static void config(String lines) throws Exception {
        // The temp file is removed when the JVM exits; its path goes into the system property
        // remote.config.file.
        File file = File.createTempFile("remote", ".conf");
        file.deleteOnExit();
        Files.write(file.toPath(), lines.getBytes());
        System.setProperty("remote.config.file", file.getPath());
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Past the 10-second deadline it throws AssertionError, so the test fails instead of
            // hanging.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until actual gives expected, then asserts it. */
    public static void expect(Object expected, Callable<Object> actual) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Object got;
        // Stops when the values match or time runs out; assertEquals then reports the last value
        // read.
        while (!expected.equals(got = actual.call()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(expected, got);
    }

    /** The ids the list shows, ad rows left out. */
    public static String ids(RecyclerView list) {
        BaseLayoutAdapter adapter = (BaseLayoutAdapter) list.getAdapter();
        StringBuilder ids = new StringBuilder();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            // Ad rows are skipped by view type, so positions still count them but the output does
            // not.
            if (adapter.getItemViewType(p) != BaseLayoutAdapter.TYPE_FB_NATIVE_ADS) {
                // Comma-separated in list order, for example "3,1,2".
                ids.append(ids.length() == 0 ? "" : ",").append(adapter.getItem(p).getId());
            }
        }
        return ids.toString();
    }

    /** The row view at adapter position p, scrolled into view. */
    public static View row(RecyclerView list, int p) throws Exception {
        list.scrollToPosition(p);
        // Lets 100 ms of looper time pass so the scrolled-to row is laid out; if it is not,
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(p).itemView;
    }
}
