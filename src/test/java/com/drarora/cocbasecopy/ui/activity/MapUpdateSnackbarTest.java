/*
 * Robolectric test that opens the main screen, shows the map-update snackbar in its main
 * container, checks the snackbar's text and Iconics map icon, then taps the snackbar's button and
 * checks that the snackbar views are gone.
 */
package com.drarora.cocbasecopy.ui.activity;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.mikepenz.iconics.IconicsDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapUpdateSnackbarTest {

    @After
    public void tearDown() {
        // Closes the connection held by the DatabaseBackend singleton after each test, so it does
        // not carry over into the next test.
        DatabaseBackend.getInstance(app()).closeConnecion();
    }

    @Test
    public void snackbarShowsMapIconAndTextAndCloseHidesIt() {
        MainActivity main = startMain();
        main.showMapUpdateSnackbar(main.findViewById(R.id.main_container));
        // Advancing the main looper by a second lets the snackbar's posted show steps run before
        // its views are looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = main.findViewById(R.id.custom_snackbar_text);
        assertTrue(text.isShown());
        assertEquals(main.getString(R.string.snackbar_text_map_update_available), text.getText().toString());
        assertTrue(((ImageView) main.findViewById(R.id.custom_snackbar_image)).getDrawable()
                instanceof IconicsDrawable);
        main.findViewById(R.id.custom_snackbar_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A null lookup shows that the dismissed snackbar layout has left the view hierarchy, not
        // just been hidden.
        assertNull(main.findViewById(R.id.custom_snackbar_text));
    }
}
