/*
 * Checks the collection hub. It is reached from the home screen's Our Collection tile, and its two
 * tiles start the village and builder collections for a result with request code 201. Offline,
 * each tile shows the internet dialog and starts nothing. A second test counts interstitial load
 * failures through a listener to see when a returned result asks for a new interstitial. That
 * depends on the ad_show_count preference, which tile taps raise.
 */
package com.drarora.cocbasecopy.ui.activity;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.google.android.gms.ads.AdListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class COCMapActivityTest {

    @After
    public void tearDown() {
        db().closeConnecion();
    }

    /** Home's Our Collection opens the hub; each tile opens its collection; offline, the dialog. */
    @Test
    public void tilesOpenTheirCollections() {
        // Clearing is_first_time skips the intro, which would otherwise finish MainActivity before
        // the tile could be tapped.
        PreferenceBackend.storeBooleanValueTo(app(), "is_first_time", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted during setup before the home tile is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fl_fh_our_collection).performClick();
        Intent toHub = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(COCMapActivity.class.getName(), toHub.getComponent().getClassName());
        COCMapActivity hub = Robolectric.buildActivity(COCMapActivity.class, toHub).setup().get();

        hub.findViewById(R.id.fl_ac_home_coc_map_collection).performClick();
        IntentForResult village = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(VillageMapCollectionActivity.class.getName(), village.intent.getComponent().getClassName());
        assertEquals(201, village.requestCode);
        hub.findViewById(R.id.fl_ac_home_builder_base_collection).performClick();
        IntentForResult builder = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(BuilderMapCollectionActivity.class.getName(), builder.intent.getComponent().getClassName());
        assertEquals(201, builder.requestCode);

        online(false);
        // The dialog count is taken first, so each of the two offline taps must add exactly one
        // dialog and start no screen.
        int shown = ShadowDialog.getShownDialogs().size();
        hub.findViewById(R.id.fl_ac_home_coc_map_collection).performClick();
        hub.findViewById(R.id.fl_ac_home_builder_base_collection).performClick();
        assertNull(shadowOf(hub).getNextStartedActivityForResult());
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(hub.getString(R.string.dialog_internet_connection_title),
                ((MaterialDialog) dialog).getTitleView().getText().toString());
    }

    /** A RESULT_OK return asks for a new interstitial once the ad counter reaches the interval. */
    @Test
    public void resultOkRunsTheFullscreenAdRule() {
        defaults();
        COCMapActivity hub = Robolectric.buildActivity(COCMapActivity.class).setup().get();
        final int[] loads = {0};
        // Only onAdFailedToLoad is counted, so loads[0] counts the load requests that end in
        // failure.
        hub.mInterstitialAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                loads[0]++;
            }
        });
        hub.findViewById(R.id.fl_ac_home_coc_map_collection).performClick();
        // One tile tap raises ad_show_count from 0 to 1.
        assertEquals(1, PreferenceBackend.getIntValueOf(hub, "ad_show_count", 0));
        Intent sent = shadowOf(hub).getNextStartedActivityForResult().intent;

        shadowOf(hub).receiveResult(sent, Activity.RESULT_OK, new Intent());
        // With the count at 1, a RESULT_OK return requests no interstitial.
        assertEquals(0, loads[0]);
        // The count is raised to 3. A cancelled result still loads nothing, while the following
        // RESULT_OK triggers exactly one load.
        PreferenceBackend.storeIntValueTo(hub, "ad_show_count", 3);
        shadowOf(hub).receiveResult(sent, Activity.RESULT_CANCELED, null);
        assertEquals(0, loads[0]);
        shadowOf(hub).receiveResult(sent, Activity.RESULT_OK, new Intent());
        assertEquals(1, loads[0]);
    }
}
