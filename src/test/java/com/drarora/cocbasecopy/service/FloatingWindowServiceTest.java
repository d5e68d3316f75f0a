/*
 * Drives the floating window service under Robolectric. A window opens on a one-colour picture,
 * and data bundles sent through StandOutWindow reach the service, which swaps the picture or
 * changes the transparency level. A tap on the service's foreground notification closes the
 * window. Pictures are checked by reading one pixel of the shown bitmap, and levels by the photo's
 * alpha and the layout's background colour. The static RUNNING flag is shared by every test, so
 * teardown resets it.
 */
package com.drarora.cocbasecopy.service;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {

    @After
    public void tearDown() {
        // RUNNING is static and outlives each service object, so clearing it lets every test begin
        // from a stopped state whatever the previous one left.
        FloatingWindowService.RUNNING = false;
    }

    /**
     * Reads pixel (1,1) of the photo's bitmap, which the test compares with the colour handed to
     * picture. The cast needs a BitmapDrawable, so call this only once waitFor has seen a
     * drawable.
     */
    static int pixel(View window) {
        Drawable drawable = ((ImageView) window.findViewById(R.id.iv_fw_photo)).getDrawable();
        return ((BitmapDrawable) drawable).getBitmap().getPixel(1, 1);
    }

    static void send(ServiceController<FloatingWindowService> service, Bundle data) {
        // Addresses window id 0 with request code 101 and no source window. sendData starts the
        // service with an intent that Robolectric only records, so deliver hands that captured
        // intent to the controller, and only then does the bundle arrive.
        StandOutWindow.sendData(app(), FloatingWindowService.class, 0, 101, data, null, 0);
        deliver(service, sentToService());
    }

    @Test
    public void showsPictureAtStoredLevelTakesNewPictureAndLevelAndCloses() throws Exception {
        ServiceController<FloatingWindowService> service = openWindow(picture("red", 0xffff0000));
        final View window = service.get().getWindow(0);
        assertTrue(FloatingWindowService.RUNNING);
        assertTrue(window.isAttachedToWindow());
        ImageView photo = window.findViewById(R.id.iv_fw_photo);
        // With no level stored, the window starts at alpha 0.7 and the trns_level_3 background.
        // Together with level 9 giving 0.1 below, this fits alpha = 1 - level/10.
        assertEquals(0.7f, photo.getAlpha(), 0.001f);
        assertEquals(app().getResources().getColor(R.color.trns_level_3),
                ((ColorDrawable) window.findViewById(R.id.window_layout).getBackground()).getColor());
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(0xffff0000, pixel(window));

        Bundle data = new Bundle();
        data.putBoolean("is_uri_updated", true);
        data.putString("image_uri", picture("green", 0xff00ff00).toString());
        send(service, data);
        // The new picture loads asynchronously, so the wait needs both a drawable and the green
        // pixel. The old red drawable alone would satisfy the first condition.
        waitFor(() -> photo.getDrawable() != null
                && pixel(window) == 0xff00ff00);
        assertEquals(0.7f, photo.getAlpha(), 0.001f);

        data = new Bundle();
        // Level 9 gives alpha 1 - 0.9 = 0.1 and swaps the background to trns_level_9 without
        // reopening the window.
        data.putInt("transparency_level", 9);
        send(service, data);
        assertEquals(0.1f, photo.getAlpha(), 0.001f);
        assertEquals(app().getResources().getColor(R.color.trns_level_9),
                ((ColorDrawable) window.findViewById(R.id.window_layout).getBackground()).getColor());

        // A tap on the persistent notification closes the window.
        deliver(service, shadowOf(shadowOf(service.get()).getLastForegroundNotification()
                .contentIntent).getSavedIntent());
        // After the notification intent, the flag is cleared, window 0 is gone from the service
        // and the earlier view is detached.
        assertFalse(FloatingWindowService.RUNNING);
        assertNull(service.get().getWindow(0));
        assertFalse(window.isAttachedToWindow());
    }

    @Test
    public void controllerKeepsLevelWithinZeroToTenAndStoresIt() throws Exception {
        // Level 1 is stored before the window opens, so the photo starts at alpha 0.9.
        PreferenceBackend.storeIntValueTo(app(), "transparency_level", 1);
        ServiceController<FloatingWindowService> service = openWindow(picture("red", 0xffff0000));
        View window = service.get().getWindow(0);
        ImageView photo = window.findViewById(R.id.iv_fw_photo);
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(0.9f, photo.getAlpha(), 0.001f);
        // The two controls are found by their labels, and their parent row must be visible for the
        // clicks to stand for what a user can do.
        View less = find(window, "-10%"), more = find(window, "+10%");
        assertEquals(View.VISIBLE, ((View) less.getParent()).getVisibility());
        // From level 1, two decrements are one more than needed. The level stops at 0, which gives
        // alpha 1.0, and 0 is written back to the transparency_level preference.
        for (int i = 0; i < 2; i++) {
            less.performClick();
        }
        assertEquals(1.0f, photo.getAlpha(), 0.001f);
        assertEquals(0, PreferenceBackend.getIntValueOf(app(), "transparency_level", -1));
        // Eleven increments from 0 would reach 11, but the level stops at 10: alpha 0.0, and 10 is
        // stored.
        for (int i = 0; i < 11; i++) {
            more.performClick();
        }
        assertEquals(0.0f, photo.getAlpha(), 0.001f);
        assertEquals(10, PreferenceBackend.getIntValueOf(app(), "transparency_level", -1));

        // A new picture without a uri shows the placeholder.
        Bundle data = new Bundle();
        data.putBoolean("is_uri_updated", true);
        send(service, data);
        // getCreatedFromResId tells which resource the drawable came from, so this checks for the
        // placeholder itself and not just for some image.
        assertEquals(R.drawable.placeholder, shadowOf(photo.getDrawable())
                .getCreatedFromResId());
    }
}
