package com.drarora.cocbasecopy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.service.FloatingWindowService;
import com.drarora.cocbasecopy.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import wei.mark.standout.StandOutWindow;

/** Small helpers shared by the tests of the window, settings, More, tutorial and ads screens. */
public final class Screens {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (Picasso decodes on its own threads). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.yield();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The main screen after the first run. */
    public static MainActivity startMain() {
        PreferenceBackend.storeBooleanValueTo(app(), "is_first_time", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps the drawer item with this name. */
    public static void drawer(MainActivity activity, String name) {
        View item = find(activity.getWindow().getDecorView(), name);
        while (!(item.getParent() instanceof RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        idle();
    }

    /** Builds the activity the app started last, with its intent. */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent()
                .getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    public static View find(View view, String text) {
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
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Opens window 0 with the picture as ViewImageActivity does, and runs the service. */
    public static ServiceController<FloatingWindowService> openWindow(Uri uri) {
        StandOutWindow.show(app(), FloatingWindowService.class, 0, uri);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<FloatingWindowService> service =
                Robolectric.buildService(FloatingWindowService.class, intent).create().startCommand(0, 1);
        idle();
        return service;
    }

    /** Hands the service the intent the app sent it last (sendData, close). */
    public static void deliver(ServiceController<FloatingWindowService> service, Intent intent) {
        service.withIntent(intent).startCommand(0, 2);
        idle();
    }

    public static Intent sentToService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }
}
