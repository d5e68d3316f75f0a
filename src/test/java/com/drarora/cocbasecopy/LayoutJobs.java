package com.drarora.cocbasecopy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.ui.adapter.BaseLayoutAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Small helpers shared by the layout-job tests. */
public final class LayoutJobs {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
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

    public static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until actual gives expected, then asserts it. */
    public static void expect(Object expected, Callable<Object> actual) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        Object got;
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
            if (adapter.getItemViewType(p) != BaseLayoutAdapter.TYPE_FB_NATIVE_ADS) {
                ids.append(ids.length() == 0 ? "" : ",").append(adapter.getItem(p).getId());
            }
        }
        return ids.toString();
    }

    /** The row view at adapter position p, scrolled into view. */
    public static View row(RecyclerView list, int p) throws Exception {
        list.scrollToPosition(p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(p).itemView;
    }
}
