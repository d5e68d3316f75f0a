/*
 * Tests the full-image screen, started either with the intent the builder-hall collection sends
 * for a stored layout or with a gallery intent. It covers picture loading and toggling the stored
 * favourite flag, where the result code reports whether the flag ended up changed. It also checks
 * that gallery pictures hide the favourite action and that the floating-window action asks for the
 * overlay permission before starting or updating FloatingWindowService.
 */
package com.drarora.cocbasecopy.ui.activity;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.service.FloatingWindowService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;

import uk.co.senab.photoview.PhotoView;
import wei.mark.standout.StandOutWindow;

@RunWith(RobolectricTestRunner.class)
public class ViewImageActivityTest {

    /**
     * A bundled drawable URI, so the picture loads without network; it also serves as the stored
     * layout's image and as the expected data of the started intents.
     */
    private static final String PICTURE = "android.resource://com.drarora.cocbasecopy/drawable/bg_coc_map";

    @After
    public void tearDown() {
        db().closeConnecion();
        // The running flag and the overlay permission are static, so both are reset to keep one
        // test's state out of the next.
        FloatingWindowService.RUNNING = false;
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** The intent a tap in the builder-hall collection sends for a stored layout. */
    private Intent fromCollection() throws Exception {
        defaults();
        // Layout uid 9 is a builder-hall War layout at level 3, not favourite, with PICTURE as its
        // image and an empty thumbnail.
        db().safeInsertBaseLayout(new BaseLayout(9, PICTURE, "", 10, "War", 3, "BH", false));
        BuilderMapCollectionActivity collection = Robolectric.buildActivity(BuilderMapCollectionActivity.class).setup().get();
        final RecyclerView list = collection.findViewById(R.id.rv_ac_builder_base_layouts);
        expect("9", () -> ids(list));
        row(list, 0).findViewById(R.id.fl_li_layout).performClick();
        // The collection is not followed into the next screen; its started-for-result intent is
        // captured and reused to build ViewImageActivity directly.
        return shadowOf(collection).getNextStartedActivityForResult().intent;
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void pictureLoadsAndFavouriteReportsAChange() throws Exception {
        Intent intent = fromCollection();
        ViewImageActivity view = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        final PhotoView photo = view.findViewById(R.id.iv_ac_vi_full_image);
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.cpb_full_view).getVisibility());

        menu(view).performIdentifierAction(R.id.menu_favourite, 0);
        assertTrue(db().getBaseLayoutByUid(9).isFavourite());
        menu(view).performIdentifierAction(R.id.menu_favourite, 0);
        assertFalse(db().getBaseLayoutByUid(9).isFavourite());
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The navigation icon has no id, so it is found as the toolbar's ImageButton child;
        // because the favourite was toggled on and then off, the result is RESULT_CANCELED.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(view.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(view).getResultCode());

        // A fresh screen built from the same intent: a single toggle leaves the layout favourite,
        // so back reports RESULT_OK.
        view = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        assertTrue(menu(view).findItem(R.id.menu_favourite).isVisible());
        menu(view).performIdentifierAction(R.id.menu_favourite, 0);
        assertTrue(db().getBaseLayoutByUid(9).isFavourite());
        view.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
    }

    @Test
    public void galleryPictureHidesTheFavouriteAction() {
        // A gallery intent carries only the picture and the is_from_gallery flag, with no layout
        // id.
        Intent intent = new Intent(app(), ViewImageActivity.class).setData(Uri.parse(PICTURE))
                .putExtra("is_from_gallery", true);
        ViewImageActivity view = Robolectric.buildActivity(ViewImageActivity.class, intent).setup().get();
        assertFalse(menu(view).findItem(R.id.menu_favourite).isVisible());
        assertTrue(menu(view).findItem(R.id.menu_start_window).isVisible());
    }

    @Test
    public void floatingWindowActionNeedsTheOverlayPermission() throws Exception {
        // Without the overlay permission, the action opens the overlay settings page for this
        // package for a result and starts no service.
        ViewImageActivity view = Robolectric.buildActivity(ViewImageActivity.class, fromCollection()).setup().get();
        menu(view).performIdentifierAction(R.id.menu_start_window, 0);
        IntentForResult permission = shadowOf(view).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.intent.getAction());
        assertEquals("package:" + app().getPackageName(), permission.intent.getDataString());
        assertNull(shadowOf(app()).getNextStartedService());

        // Once the permission is granted, any settings result, even RESULT_CANCELED, makes the
        // screen check again and start the service with StandOutWindow's show action and the
        // picture as data.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(view).receiveResult(permission.intent, Activity.RESULT_CANCELED, null);
        Intent show = shadowOf(app()).getNextStartedService();
        assertEquals(FloatingWindowService.class.getName(), show.getComponent().getClassName());
        assertEquals(StandOutWindow.getShowIntent(app(), FloatingWindowService.class, 0, null).getAction(),
                show.getAction());
        assertEquals(PICTURE, show.getDataString());

        // With the service marked as running, the action sends a different action that carries the
        // picture under image_uri in a data bundle, instead of showing a new window.
        FloatingWindowService.RUNNING = true;
        menu(view).performIdentifierAction(R.id.menu_start_window, 0);
        Intent data = shadowOf(app()).getNextStartedService();
        assertNotEquals(show.getAction(), data.getAction());
        assertEquals(PICTURE, data.getBundleExtra("data").getString("image_uri"));
    }
}
