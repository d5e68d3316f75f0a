/*
 * Exercises the builder-base collection screen with layouts stored before it starts. The title and
 * floating button follow the stored level, and the list shows that level's layouts newest first,
 * with ad rows placed at a remote-config frequency. Taps open the full view or toggle a favourite
 * in the database, and a level sheet fetches other levels behind a progress dialog. Data and
 * config must be in place before start(), because the activity reads them during setup. Teardown
 * closes the database and clears the remote.config.file system property.
 */
package com.drarora.cocbasecopy.ui.activity;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.taskmanager.HttpQueryType;
import com.drarora.cocbasecopy.ui.adapter.BaseLayoutAdapter;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class BuilderMapCollectionActivityTest {

    private BuilderMapCollectionActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        defaults();
    }

    @After
    public void tearDown() {
        db().closeConnecion();
        System.clearProperty("remote.config.file");
    }

    /**
     * Builds through setup(), so the activity is created, started and resumed before its list is
     * looked up.
     */
    private void start() {
        activity = Robolectric.buildActivity(BuilderMapCollectionActivity.class,
                new Intent(app(), BuilderMapCollectionActivity.class)).setup().get();
        list = activity.findViewById(R.id.rv_ac_builder_base_layouts);
    }

    /** Ad rows, every native_ad_frequency items, stay hidden and do not shift what a tap opens. */
    @Test
    public void storedLevelListsNewestFirstAroundHiddenAdRows() throws Exception {
        // An ad row after every 2 layouts.
        config("native_ad_frequency = 2\n");
        // Fetching with a zero cache time and activating makes the new frequency the value the
        // activity reads when it starts.
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
        // Six BH level 3 layouts with times 10 to 60. Id 7 is level 4 and id 8 is a TH, so neither
        // may appear in this list.
        for (int id = 1; id <= 6; id++) {
            store(id, "BH", 3, "War", id * 10, false);
        }
        store(7, "BH", 4, "War", 70, false);
        store(8, "TH", 3, "War", 80, false);
        start();
        assertEquals("BH - 3", activity.getSupportActionBar().getTitle());
        assertEquals(R.drawable.builder_hall_3, shadowOf(((ImageView) activity.findViewById(R.id.fab))
                .getDrawable()).getCreatedFromResId());
        // Newest first means times 60 down to 10. With an ad every 2 items the adapter holds 6
        // layouts plus 3 ad rows, 9 in all, in the order L6, L5, ad, L4, L3, ad, L2, L1, ad. The
        // ad rows at positions 2, 5 and 8 are hidden.
        expect("6,5,4,3,2,1", () -> ids(list));
        assertEquals(9, list.getAdapter().getItemCount());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.native_ad_container).getVisibility());

        // Position 4 is layout 3, two places after the ad at 2. The intent carrying id 3 and its
        // image URL shows that the ad rows do not shift which layout a tap opens.
        row(list, 4).findViewById(R.id.fl_li_layout).performClick();
        IntentForResult full = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ViewImageActivity.class.getName(), full.intent.getComponent().getClassName());
        assertEquals(3, full.intent.getIntExtra("id", 0));
        assertEquals("http://x/3.png", full.intent.getDataString());

        final BaseLayoutAdapter adapter = (BaseLayoutAdapter) list.getAdapter();
        // The favourite tap is checked twice: once in the database and once in the adapter's item
        // at the same position.
        row(list, 4).findViewById(R.id.iv_li_ld_favourite).performClick();
        assertTrue(db().getBaseLayoutByUid(3).isFavourite());
        expect(true, () -> adapter.getItem(4).isFavourite());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_grid_view, 0);
        // In grid mode the ad row at position 5 spans 2 columns, while the layout at position 4
        // takes 1.
        GridLayoutManager grid = (GridLayoutManager) list.getLayoutManager();
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(5));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(4));
    }

    @Test
    public void levelSheetDownloadsAMissingLevel() throws Exception {
        start();
        ListView levels = activity.findViewById(R.id.lv_builder_hall_list);
        // At start a progress dialog is already showing. It must close before level taps are
        // tested, or its state would mix with theirs.
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.getProgressBar());
        waitFor(() -> !dialog.isShowing());
        int count = PreferenceBackend.getIntValueOf(app(), "ad_show_count", 0);
        // Item 1 stores no level, leaves ad_show_count unchanged and starts no download.
        shadowOf(levels).performItemClick(1);
        assertEquals(-1, PreferenceBackend.getIntValueOf(app(), "builder_hall_level", -1));
        assertEquals(count, PreferenceBackend.getIntValueOf(app(), "ad_show_count", 0));
        assertFalse(dialog.isShowing());

        // Item 6 selects level 8, which is stored, shown in the title and fetched behind the
        // progress dialog. The update-layouts menu then refetches with the same dialog.
        shadowOf(levels).performItemClick(6);
        assertEquals(8, PreferenceBackend.getIntValueOf(app(), "builder_hall_level", -1));
        assertEquals("BH - 8", activity.getSupportActionBar().getTitle());
        assertTrue(dialog.isShowing());
        waitFor(() -> !dialog.isShowing());
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_update_layouts, 0);
        assertTrue(dialog.isShowing());
        waitFor(() -> !dialog.isShowing());

        final View empty = activity.findViewById(R.id.iv_empty);
        // Responses go straight to the callback. An empty layouts array shows the empty image, and
        // a single BH level 8 layout replaces it with one row and hides the image.
        activity.onHttpTaskCompleted(HttpQueryType.QueryBuilderhallLayouts, "{\"code\":1,\"layouts\":[]}");
        expect(View.VISIBLE, () -> empty.getVisibility());
        activity.onHttpTaskCompleted(HttpQueryType.QueryBuilderhallLayouts, "{\"code\":1,\"layouts\":["
                + "{\"id\":21,\"hall_type\":\"BH\",\"level\":8,\"category\":\"War\",\"image_url\":\"http://x/21.png\","
                + "\"thumb_url\":\"http://x/t21.png\",\"upload_time_epoch\":100}]}");
        expect("21", () -> ids(list));
        assertEquals(View.INVISIBLE, empty.getVisibility());

        // Offline, a level tap keeps the title at BH - 8 and shows the internet dialog instead.
        online(false);
        shadowOf(levels).performItemClick(2);
        assertEquals("BH - 8", activity.getSupportActionBar().getTitle());
        assertEquals(activity.getString(R.string.dialog_internet_connection_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());

        // Back finishes the screen with RESULT_OK, the result code the hub's ad rule reacts to.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
