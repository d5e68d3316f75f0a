/*
 * Tests the remove-ads screen against a stored ads timestamp. With none stored, the date line is
 * hidden; inside the window, a countdown is shown. Both the home button and back finish the screen
 * with RESULT_OK.
 */
package com.drarora.cocbasecopy.ui.activity;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoveAdsActivityTest {

    /**
     * A negative age stores no ads_timestamp; any other age stores now minus that age.
     * Remote-config defaults are set first so the screen can read them when it is created.
     */
    private static RemoveAdsActivity start(long adsTimestampAgo) {
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
        if (adsTimestampAgo >= 0) {
            PreferenceBackend.storeLongValueTo(app(), "ads_timestamp",
                    System.currentTimeMillis() - adsTimestampAgo);
        }
        return Robolectric.buildActivity(RemoveAdsActivity.class).setup().get();
    }

    private static TextView date(Activity screen) {
        return screen.findViewById(R.id.tv_date);
    }

    @Test
    public void dateHiddenWhileAdsAllowedAndHomeReturnsOk() {
        RemoveAdsActivity screen = start(-1);
        assertEquals(View.GONE, date(screen).getVisibility());
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void timeLeftShownWithinThreeDaysAndBackReturnsOk() {
        RemoveAdsActivity screen = start(TimeUnit.DAYS.toMillis(1));
        assertEquals(View.VISIBLE, date(screen).getVisibility());
        // The timestamp is one day old, so two days remain minus the milliseconds already elapsed;
        // minutes are truncated, giving 1 days 23 hours 59 minutes.
        assertEquals("1 days 23 hours 59 minutes left", date(screen).getText().toString());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        long hour = TimeUnit.HOURS.toMillis(1);
        // These cases imply a 72-hour window: 67 hours ago leaves just under 5 hours, 71.5 hours
        // ago leaves just under 30 minutes, and one second past 72 hours hides the date.
        assertEquals("4 hours 59 minutes left", date(start(67 * hour)).getText().toString());
        assertEquals("29 minutes left", date(start(72 * hour - hour / 2)).getText().toString());
        assertEquals(View.GONE, date(start(72 * hour + 1000)).getVisibility());
    }
}
