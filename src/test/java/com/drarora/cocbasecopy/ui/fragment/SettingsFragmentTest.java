/*
 * Tests the Settings screen. Row 0 opens a dialog whose seek bar sets the floating window's
 * transparency level, and row 1 switches the window's controller on or off. The level is stored
 * under transparency_level only when Done is pressed with a changed value, and only then is it
 * sent to a running FloatingWindowService. Each test sets list before calling openDialog, which
 * reads it.
 */
package com.drarora.cocbasecopy.ui.fragment;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.service.FloatingWindowService;
import com.drarora.cocbasecopy.ui.activity.MainActivity;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private ListView list;

    @After
    public void tearDown() {
        // RUNNING is static and one test sets it by hand, so it is reset for the next test.
        FloatingWindowService.RUNNING = false;
        DatabaseBackend.getInstance(app()).closeConnecion();
    }

    private ListView settings() {
        MainActivity activity = startMain();
        drawer(activity, "Settings");
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_container)
                instanceof SettingsFragment);
        return activity.findViewById(R.id.lv_settings_list);
    }

    /** Taps row 0 and answers the dialog's seek bar. */
    private DiscreteSeekBar openDialog() {
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getCustomView().findViewById(R.id.sb_transparency_control);
    }

    private static void press(DialogAction action) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        idle();
    }

    private static int stored() {
        // -1 marks a level that was never stored.
        return PreferenceBackend.getIntValueOf(app(), "transparency_level", -1);
    }

    @Test
    public void doneStoresChangedLevelAndSendsItToTheRunningWindow() throws Exception {
        ServiceController<FloatingWindowService> service = openWindow(picture("red", 0xffff0000));
        list = settings();
        DiscreteSeekBar bar = openDialog();
        // With nothing stored the bar starts at 3, labelled 30; level 7 is labelled 70.
        assertEquals(3, bar.getProgress());
        assertNotNull(find(bar, "30"));
        bar.setProgress(7);
        assertNotNull(find(bar, "70"));
        press(DialogAction.POSITIVE);
        assertEquals(7, stored());
        // Hands the service what the Done press sent it. Level 7 gives the photo an alpha of 1 -
        // 7/10 = 0.3.
        deliver(service, sentToService());
        assertEquals(0.3f, service.get().getWindow(0).findViewById(R.id.iv_fw_photo).getAlpha(), 0.001f);
    }

    @Test
    public void cancelOrDismissKeepsStoredLevel() {
        PreferenceBackend.storeIntValueTo(app(), "transparency_level", 5);
        list = settings();
        // Cancel drops the moved bar, so 8 is never stored.
        openDialog().setProgress(8);
        press(DialogAction.NEGATIVE);
        assertEquals(5, stored());

        // Dismissed by back: reopened at the stored level, Done leaves it.
        openDialog().setProgress(9);
        // Back cancels the dialog, and reopening shows the stored 5, not 9. Done with the level
        // unchanged then neither stores nor sends anything, even while the window counts as
        // running.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(5, openDialog().getProgress());
        FloatingWindowService.RUNNING = true;
        press(DialogAction.POSITIVE);
        assertEquals(5, stored());
        assertNull(sentToService());
    }

    @Test
    public void switchAndRowTapFlipShowController() {
        list = settings();
        SwitchCompat toggle = list.getChildAt(1).findViewById(R.id.cs_li_settings_switch);
        // Row 0 has no switch to show, and row 1's switch starts on.
        assertEquals(View.INVISIBLE,
                list.getChildAt(0).findViewById(R.id.cs_li_settings_switch).getVisibility());
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(PreferenceBackend.getBooleanValueOf(app(), "show_controller", true));
        // A window opened after switching off has its controller row, the parent of the +10%
        // label, gone.
        View window = openWindow(null).get().getWindow(0);
        assertEquals(View.GONE, ((View) find(window, "+10%").getParent()).getVisibility());

        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertTrue(PreferenceBackend.getBooleanValueOf(app(), "show_controller", false));
        // Fetched again so the check reads the row as drawn after the tap.
        toggle = list.getChildAt(1).findViewById(R.id.cs_li_settings_switch);
        assertTrue(toggle.isChecked());
    }
}
