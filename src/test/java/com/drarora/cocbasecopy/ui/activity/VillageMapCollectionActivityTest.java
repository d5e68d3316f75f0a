/*
 * Tests the town-hall layout collection screen, whose four pager tabs list the chosen level's War,
 * Trophy, Farming and Hybrid layouts, newest first. It covers the level stored in preferences,
 * downloading with a progress dialog when a level has no rows, the level sheet, list and grid
 * modes, favourites, and opening the full view. Rows and preferences are stored before start()
 * builds the screen, and tab() reaches a page's list through its fragment.
 */
package com.drarora.cocbasecopy.ui.activity;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.taskmanager.HttpQueryType;
import com.drarora.cocbasecopy.ui.adapter.BaseLayoutAdapter;
import com.drarora.cocbasecopy.ui.fragment.MapBaseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VillageMapCollectionActivityTest {

    /**
     * Set by start(); rows and preferences must be stored before that call, because the screen
     * reads them when it is created.
     */
    private VillageMapCollectionActivity activity;

    @Before
    public void setUp() {
        defaults();
    }

    @After
    public void tearDown() {
        db().closeConnecion();
    }

    private void start() {
        activity = Robolectric.buildActivity(VillageMapCollectionActivity.class,
                new Intent(app(), VillageMapCollectionActivity.class)).setup().get();
    }

    /** The list of tab p, after the pager has shown that tab. */
    private RecyclerView tab(int p) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(p, false);
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>; the page is
        // made current first so that it exists before the lookup.
        MapBaseFragment page = (MapBaseFragment) activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + p);
        return page.mRecyclerView;
    }

    private void menu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private MaterialDialog progress() {
        // The latest dialog must be a MaterialDialog with a progress bar, which is the download
        // dialog; if no dialog has been shown, this throws.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.getProgressBar());
        return dialog;
    }

    @Test
    public void storedLevelListsItsLayoutsByTabNewestFirst() throws Exception {
        // Level 7 is stored as the chosen level; rows 7 (level 5) and 8 (builder hall) must stay
        // out of every tab, and since level 7 has rows, no download dialog opens.
        PreferenceBackend.storeIntValueTo(app(), "town_hall_level", 7);
        store(1, "TH", 7, "War", 10, false);
        store(2, "TH", 7, "War", 30, false);
        store(3, "TH", 7, "War", 20, false);
        store(4, "TH", 7, "Trophy", 10, false);
        store(5, "TH", 7, "Farming", 10, false);
        store(6, "TH", 7, "Hybrid", 10, false);
        store(7, "TH", 5, "War", 40, false);
        store(8, "BH", 7, "War", 40, false);
        start();
        assertEquals("TH - 7", activity.getSupportActionBar().getTitle());
        View fab = activity.findViewById(R.id.fab);
        assertEquals(R.drawable.town_hall_7, shadowOf(((ImageView) fab).getDrawable()).getCreatedFromResId());
        assertNull(ShadowDialog.getLatestDialog());
        // War lists 2,3,1 in descending order of the fifth store argument (30, 20, 10); each of
        // the other tabs holds one row.
        String[] expected = {"2,3,1", "4", "5", "6"};
        for (int p = 0; p < 4; p++) {
            final RecyclerView list = tab(p);
            expect(expected[p], () -> ids(list));
        }
    }

    @Test
    public void missingLevelDownloadsWithRetryThenStoresAndRefreshes() throws Exception {
        // Nothing is stored, so the screen opens the download dialog at once; the update menu then
        // runs the download again, reusing the same dialog.
        start();
        final MaterialDialog dialog = progress();
        waitFor(() -> !dialog.isShowing());
        menu(R.id.menu_update_layouts);
        assertTrue(dialog.isShowing());
        waitFor(() -> !dialog.isShowing());

        // The response goes straight to the callback: code 1 with two level-5 TH layouts, one War
        // and one Trophy, which are stored and then shown in their tabs.
        activity.onHttpTaskCompleted(HttpQueryType.QueryTownhallLayouts, "{\"code\":1,\"layouts\":["
                + "{\"id\":11,\"hall_type\":\"TH\",\"level\":5,\"category\":\"War\",\"image_url\":\"http://x/11.png\","
                + "\"thumb_url\":\"http://x/t11.png\",\"upload_time_epoch\":100},"
                + "{\"id\":12,\"hall_type\":\"TH\",\"level\":5,\"category\":\"Trophy\",\"image_url\":\"http://x/12.png\","
                + "\"thumb_url\":\"http://x/t12.png\",\"upload_time_epoch\":200}]}");
        assertTrue(db().isAvailable("TH", 5));
        final RecyclerView war = tab(0), trophy = tab(1);
        expect("11", () -> ids(war));
        expect("12", () -> ids(trophy));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void levelSheetSwitchesLevels() throws Exception {
        store(1, "TH", 5, "War", 10, false);
        store(2, "TH", 7, "War", 10, false);
        start();
        assertEquals("TH - 5", activity.getSupportActionBar().getTitle());
        final RecyclerView war = tab(0);
        expect("1", () -> ids(war));
        tab(3); // the War page leaves the pager and misses the level change below

        // The button opens the level sheet; pressing back while the sheet is open closes it
        // instead of finishing the screen.
        activity.findViewById(R.id.fab).performClick();
        expect(View.VISIBLE, () -> activity.findViewById(R.id.fab_sheet).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        ListView levels = activity.findViewById(R.id.lv_town_hall_list);
        int count = PreferenceBackend.getIntValueOf(app(), "ad_show_count", 0);
        // List position p picks level p + 1, as the clicks at 6 and 8 show. Position 4 is level 5,
        // which is already shown, so no level is stored and the ad counter is left unchanged.
        shadowOf(levels).performItemClick(4);
        assertEquals(-1, PreferenceBackend.getIntValueOf(app(), "town_hall_level", -1));
        assertEquals(count, PreferenceBackend.getIntValueOf(app(), "ad_show_count", 0));

        // Level 7 has a stored row, so the title changes, no download dialog opens, and the
        // re-created War page lists that row.
        shadowOf(levels).performItemClick(6);
        assertEquals(7, PreferenceBackend.getIntValueOf(app(), "town_hall_level", -1));
        assertEquals("TH - 7", activity.getSupportActionBar().getTitle());
        assertNull(ShadowDialog.getLatestDialog());
        final RecyclerView warAgain = tab(0);
        expect("2", () -> ids(warAgain));

        // Level 9 has no rows, so the download dialog shows.
        shadowOf(levels).performItemClick(8);
        assertEquals("TH - 9", activity.getSupportActionBar().getTitle());
        assertTrue(progress().isShowing());
    }

    @Test
    public void listGridFavouriteAndTap() throws Exception {
        store(1, "TH", 5, "War", 10, false);
        store(2, "TH", 5, "War", 20, false);
        start();
        final RecyclerView war = tab(0);
        expect("2,1", () -> ids(war));

        // Grid mode swaps in a GridLayoutManager and stores layout_view_id 2, which is read
        // against a default of 1.
        menu(R.id.menu_grid_view);
        assertTrue(war.getLayoutManager() instanceof GridLayoutManager);
        assertEquals(2, PreferenceBackend.getIntValueOf(app(), "layout_view_id", 1));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The main looper is idled so the menu is rebuilt before its items' visibility is read;
        // after that, the grid item is hidden and the list item is shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.findItem(R.id.menu_list_view).isVisible());
        assertFalse(menu.findItem(R.id.menu_grid_view).isVisible());
        menu(R.id.menu_list_view);
        assertFalse(war.getLayoutManager() instanceof GridLayoutManager);

        final BaseLayoutAdapter adapter = (BaseLayoutAdapter) war.getAdapter();
        // Row 0 is layout 2, the newest; its favourite icon saves the flag to the database, and
        // the adapter's item follows.
        row(war, 0).findViewById(R.id.iv_li_ld_favourite).performClick();
        assertTrue(db().getBaseLayoutByUid(2).isFavourite());
        expect(true, () -> adapter.getItem(0).isFavourite());

        // Row 1 is layout 1; tapping it starts ViewImageActivity for a result, with the image URL
        // as data and the uid as the id extra.
        row(war, 1).findViewById(R.id.fl_li_layout).performClick();
        IntentForResult full = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ViewImageActivity.class.getName(), full.intent.getComponent().getClassName());
        assertEquals("http://x/1.png", full.intent.getDataString());
        assertEquals(1, full.intent.getIntExtra("id", 0));
        // The favourite flag is changed in the database behind the screen's back; after an OK
        // result the adapter shows it, so the list is reloaded from storage.
        db().updateBaseLayout(new BaseLayout(1, "http://x/1.png",
                "http://x/t1.png", 10, "War", 5, "TH", true));
        shadowOf(activity).receiveResult(full.intent, Activity.RESULT_OK, new Intent());
        expect(true, () -> adapter.getItem(1).isFavourite());
    }
}
