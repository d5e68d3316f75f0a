/*
 * Starts MainActivity from the launcher intent and checks what a user can reach from there. That
 * covers the first-run intro, drawer items and their fragments, the favourite list's view toggle,
 * the home tiles and their ad counter, gallery picks and the storage permission, and promotion
 * slides. It also covers the back-press rater, upgrade prompts, connectivity checks, notification
 * intents and the banner's timestamp rule. Network and database work runs on AsyncTask's pool, so
 * settle() alternates idling the main looper with waiting on that pool before any assertion. The
 * drawer is read from a private field by reflection, and teardown clears the remote config
 * property and closes the database.
 */
package com.drarora.cocbasecopy.ui.activity;

import static com.drarora.cocbasecopy.Screens.config;
import static com.drarora.cocbasecopy.Screens.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.slider.library.SliderLayout;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.taskmanager.HttpQueryType;
import com.drarora.cocbasecopy.ui.fragment.FavouriteFragment;
import com.drarora.cocbasecopy.ui.fragment.HomeFragment;
import com.drarora.cocbasecopy.ui.fragment.MoreFragment;
import com.drarora.cocbasecopy.ui.fragment.SettingsFragment;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

/** What the main screen offers, each started from the launcher the way a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * All activities built here share this application, so preferences, started intents, granted
     * permissions and installed packages are all seen through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        System.clearProperty("remote.config.file");
        DatabaseBackend.getInstance(app).closeConnecion();
    }

    // Runs the main looper until the background requests and queries are done and delivered.
    private void settle() throws Exception {
        // Casts AsyncTask's default pool to ThreadPoolExecutor so its active count and queue show
        // whether background work is still running.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Up to 1000 rounds with a 10 ms sleep, roughly ten seconds. If the pool never drains, the
        // method returns anyway and the following assertions decide.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                // Idles once more so results posted by the finished tasks are delivered, then
                // returns only if that delivery left no task running.
                shadowOf(Looper.getMainLooper()).idle();
                if (pool.getActiveCount() == 0) return;
            }
            Thread.sleep(10);
        }
    }

    private MainActivity launch() throws Exception {
        // Clearing is_first_time keeps MainActivity open instead of sending it to the intro.
        PreferenceBackend.storeBooleanValueTo(app, "is_first_time", false);
        controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup();
        settle();
        return controller.get();
    }

    private Intent launcherIntent() {
        // The package's launcher intent, so the activity starts the way a tap on its icon would
        // start it.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private void connectivityChange() throws Exception {
        // A connectivity broadcast reaches the running activity, which reruns its status checks.
        // settle() waits for any requests those checks start.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    private static Drawer drawer(MainActivity a) throws Exception {
        // result is private, so it is reached by reflection. Every drawer helper goes through
        // here.
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("result");
        field.setAccessible(true);
        return (Drawer) field.get(a);
    }

    private void pick(MainActivity a, long item) throws Exception {
        Drawer drawer = drawer(a);
        drawer.openDrawer();
        shadowOf(Looper.getMainLooper()).idle();
        // Items are addressed by identifier. getPosition maps that to an adapter position, and the
        // row's view is clicked as a finger would.
        drawer.getRecyclerView().findViewHolderForAdapterPosition(drawer.getPosition(item)).itemView.performClick();
        settle();
    }

    // Robolectric draws no frames, so the drawer's slide is stepped the way drawing would step it.
    private static void animateDrawer(MainActivity a) throws Exception {
        for (int i = 0; i < 50; i++) {
            // Each step advances 20 ms and calls computeScroll so the drawer layout applies its
            // scroller's progress. Fifty steps cover one second of sliding.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer(a).getDrawerLayout().computeScroll();
        }
    }

    private static Fragment shown(Activity a) {
        return a.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static String title(MainActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is still showing, so a dismissed dialog reads as no
        // dialog.
        return dialog != null && dialog.isShowing()
                ? ((MaterialDialog) dialog).getTitleView().getText().toString() : null;
    }

    private void click(MainActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    @Test
    public void firstRunGoesThroughIntroAndLaterRunsShowTheMainScreen() throws Exception {
        // is_first_time has not been cleared, so MainActivity finishes at once and starts the
        // intro.
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
        settle();
        assertTrue(first.isFinishing());
        Intent intro = next();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity splash = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // At 2900 ms the intro is still open and the flag is unchanged. After 200 ms more, 3100 in
        // all, it has finished, cleared is_first_time and started MainActivity, so the delay falls
        // between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(splash.isFinishing());
        assertTrue(PreferenceBackend.getBooleanValueOf(app, "is_first_time", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        assertFalse(PreferenceBackend.getBooleanValueOf(app, "is_first_time", true));
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity later = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        settle();
        assertFalse(later.isFinishing());
        assertNull(next());
        assertEquals("Clash Base Designer", title(later));
        assertTrue(shown(later) instanceof HomeFragment);
        // The drawer has six items, identifiers 1 to 6 as used by pick in the tests below.
        assertEquals(6, drawer(later).getDrawerItems().size());
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothing() throws Exception {
        // Leaving and destroying the intro before its delay must drop the pending start. 3500 ms
        // later nothing has opened and is_first_time is still true.
        ActivityController<IntroActivity> splash = Robolectric.buildActivity(IntroActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertNull(next());
        assertTrue(PreferenceBackend.getBooleanValueOf(app, "is_first_time", true));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndFavouriteMenuSwitchesTheList() throws Exception {
        MainActivity a = launch();
        Menu menu = a.mToolbar.getMenu();
        // On Home neither view toggle appears in the toolbar.
        assertFalse(menu.findItem(R.id.menu_list_view).isVisible() || menu.findItem(R.id.menu_grid_view).isVisible());

        // Item 2 is Favourite, which starts in list mode, so the toolbar offers only the grid
        // toggle.
        pick(a, 2);
        assertEquals("Favourite", title(a));
        assertTrue(shown(a) instanceof FavouriteFragment);
        menu = a.mToolbar.getMenu();
        assertFalse(menu.findItem(R.id.menu_list_view).isVisible());
        assertTrue(menu.findItem(R.id.menu_grid_view).isVisible());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_fr_favourite_layouts);
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);

        // Grid stores layout_view_id 2 and list stores 1. After each switch the toolbar offers
        // only the mode not in use, and the list's layout manager follows.
        menu.performIdentifierAction(R.id.menu_grid_view, 0);
        settle();
        assertEquals(2, PreferenceBackend.getIntValueOf(a, "layout_view_id", 0));
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        menu = a.mToolbar.getMenu();
        assertTrue(menu.findItem(R.id.menu_list_view).isVisible());
        assertFalse(menu.findItem(R.id.menu_grid_view).isVisible());
        menu.performIdentifierAction(R.id.menu_list_view, 0);
        settle();
        assertEquals(1, PreferenceBackend.getIntValueOf(a, "layout_view_id", 0));
        assertFalse(list.getLayoutManager() instanceof GridLayoutManager);

        // Item 3 shares through a chooser wrapping an ACTION_SEND whose text is the store web
        // link.
        pick(a, 3);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.drarora.cocbasecopy",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Item 4 opens the market link for this package and leaves the Favourite screen in place.
        pick(a, 4);
        assertEquals(Uri.parse("market://details?id=com.drarora.cocbasecopy"), next().getData());
        assertTrue(shown(a) instanceof FavouriteFragment);

        // Items 5, 6 and 1 swap the fragment and title. Settings has an empty toolbar menu.
        pick(a, 5);
        assertEquals("Settings", title(a));
        assertTrue(shown(a) instanceof SettingsFragment);
        assertEquals(0, a.mToolbar.getMenu().size());
        pick(a, 6);
        assertEquals("More", title(a));
        assertTrue(shown(a) instanceof MoreFragment);
        pick(a, 1);
        assertEquals("Clash Base Designer", title(a));
        assertTrue(shown(a) instanceof HomeFragment);
    }

    @Test
    public void offlineFavouriteAndCollectionShowTheDialogAndStayPut() throws Exception {
        MainActivity a = launch();
        // Offline, the Favourite item only shows the internet dialog: Home stays in place with its
        // title.
        online(false);
        pick(a, 2);
        assertEquals(a.getString(R.string.dialog_internet_connection_title), dialogTitle());
        assertTrue(shown(a) instanceof HomeFragment);
        assertEquals("Clash Base Designer", title(a));
        latestDialog().dismiss();

        // The offline collection tile also shows only the dialog. Nothing starts and ad_show_count
        // stays at 0, so a blocked tap does not count toward ads.
        click(a, R.id.fl_fh_our_collection);
        assertEquals(a.getString(R.string.dialog_internet_connection_title), dialogTitle());
        assertNull(next());
        assertEquals(0, PreferenceBackend.getIntValueOf(a, "ad_show_count", 0));
    }

    @Test
    public void homeTilesOpenTheirScreensAndCountTowardAds() throws Exception {
        MainActivity a = launch();
        // Each of the three tiles adds one to ad_show_count, giving 1, 2 and then 3.
        click(a, R.id.fl_fh_our_collection);
        Intent collection = next();
        assertEquals(COCMapActivity.class.getName(), collection.getComponent().getClassName());
        assertEquals(1, PreferenceBackend.getIntValueOf(a, "ad_show_count", 0));
        // Each started screen is built from the exact intent it was sent, which checks that it
        // opens with that intent.
        Robolectric.buildActivity(COCMapActivity.class, collection).setup();

        click(a, R.id.fl_fh_tutorial);
        Intent tutorial = next();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(2, PreferenceBackend.getIntValueOf(a, "ad_show_count", 0));
        Robolectric.buildActivity(TutorialActivity.class, tutorial).setup();

        // With the storage permission granted up front, the picked image goes straight to the full
        // view with is_from_gallery set.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        click(a, R.id.fl_fh_from_gallery);
        Intent picker = next();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals(3, PreferenceBackend.getIntValueOf(a, "ad_show_count", 0));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
        Intent full = next();
        assertEquals(ViewImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(picked, full.getData());
        assertTrue(full.getBooleanExtra("is_from_gallery", false));
        Robolectric.buildActivity(ViewImageActivity.class, full).setup();
        settle();
    }

    @Test
    public void galleryPickAsksForThePermissionWhenNeeded() throws Exception {
        MainActivity a = launch();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // With no grant yet, each pick first asks for READ_EXTERNAL_STORAGE. A denial ends in a
        // toast and no screen, and a grant opens the picked image.
        for (boolean granted : new boolean[]{false, true}) {
            click(a, R.id.fl_fh_from_gallery);
            shadowOf(a).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(picked));
            settle();
            Intent request = next();
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
            // Robolectric records the permission request as an activity start with these extras,
            // so the answer is fed back as that start's result.
            String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            assertEquals("android.permission.READ_EXTERNAL_STORAGE", asked[0]);
            shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                            new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
            settle();
            Intent full = next();
            if (granted) {
                assertEquals(picked, full.getData());
            } else {
                assertNull(full);
                assertEquals("Cancelling, required permissions are not granted", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /**
     * Builds a promotion response with the given code and one slide per item type. Each title is
     * "Slide " plus the type so tapSlide can find it, and every slide shares the same package,
     * page, page id and video targets.
     */
    private static String promotion(int code, int... types) {
        StringBuilder items = new StringBuilder();
        for (int type : types) {
            items.append(items.length() > 0 ? "," : "").append("{\"item_type\":").append(type)
                    .append(",\"card_type\":1,\"title_text\":\"Slide ").append(type)
                    .append("\",\"detail_text\":\"d\",\"image_url\":\"file:///none.png\",")
                    .append("\"target_package\":\"com.example.game\",\"target_pageurl\":\"examplepage\",")
                    .append("\"target_pageid\":\"42\",\"target_yvideo_url\":\"vid42\"}");
        }
        return "{\"code\":" + code + ",\"root_bg_imageurl\":\"\",\"items\":[" + items + "]}";
    }

    private void tapSlide(MainActivity a, String title) throws Exception {
        SliderLayout slider = (SliderLayout) a.findViewById(R.id.slider);
        android.view.ViewGroup pager = (android.view.ViewGroup) slider.findViewById(
                R.id.daimajia_slider_viewpager);
        // Searches only the slides the pager has created as child views, and fails if no slide has
        // the wanted title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View slide = pager.getChildAt(i);
            if (title.equals(((android.widget.TextView) slide.findViewById(R.id.tv_slider_title)).getText().toString())) {
                slide.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no slide " + title);
    }

    @Test
    public void promotionResponseFillsTheSliderAndSlidesActByType() throws Exception {
        MainActivity a = launch();
        View container = a.findViewById(R.id.ll_fh_promotion_container);
        assertEquals(View.GONE, container.getVisibility());
        // Code 1 with types 1, 2 and 3 makes the container visible. Type 1 opens the market page
        // of target_package, type 2 the facebook.com page named by target_pageurl, and type 3 the
        // video by target_yvideo_url.
        a.onHttpTaskCompleted(HttpQueryType.QueryPromotionData, promotion(1, 1, 2, 3));
        settle();
        assertEquals(View.VISIBLE, container.getVisibility());

        tapSlide(a, "Slide 1");
        assertEquals(Uri.parse("market://details?id=com.example.game"), next().getData());
        tapSlide(a, "Slide 2");
        assertEquals(Uri.parse("https://www.facebook.com/examplepage"), next().getData());
        tapSlide(a, "Slide 3");
        assertEquals(Uri.parse("vnd.youtube:vid42"), next().getData());
        android.content.pm.PackageInfo facebook = new android.content.pm.PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3000000;
        facebook.applicationInfo = new android.content.pm.ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        tapSlide(a, "Slide 2");
        assertEquals(Uri.parse("fb://page/42"), next().getData());

        // After a trip to Settings and back, the container is looked up again and is still
        // visible.
        pick(a, 5);
        pick(a, 1);
        container = a.findViewById(R.id.ll_fh_promotion_container);
        assertEquals(View.VISIBLE, container.getVisibility());

        // A null response hides the container again.
        a.onHttpTaskCompleted(HttpQueryType.QueryPromotionData, null);
        settle();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void promotionResponseWithAnotherCodeLeavesTheContainerHidden() throws Exception {
        MainActivity a = launch();
        // A response with code 0 leaves the container hidden even though it has items.
        a.onHttpTaskCompleted(HttpQueryType.QueryPromotionData, promotion(0, 1, 2));
        settle();
        assertEquals(View.GONE, a.findViewById(R.id.ll_fh_promotion_container).getVisibility());
    }

    @Test
    public void backClosesTheDrawerFirstThenFollowsTheRaterRules() throws Exception {
        MainActivity a = launch();
        drawer(a).openDrawer();
        animateDrawer(a);
        assertTrue(drawer(a).isDrawerOpen());
        // With the drawer open, back only closes it and shows no dialog.
        a.onBackPressed();
        animateDrawer(a);
        assertFalse(drawer(a).isDrawerOpen());
        assertNull(ShadowDialog.getLatestDialog());

        String rate = a.getString(R.string.dialog_app_rate_title);
        String close = a.getString(R.string.dialog_app_close_title);
        // Six back presses, each dismissed, show the rate prompt, then three close prompts, then
        // two rate prompts in that order.
        String[] expected = {rate, close, close, close, rate, rate};
        for (String title : expected) {
            a.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(title, dialogTitle());
            latestDialog().dismiss();
        }
        a.onBackPressed();
        // Choosing the negative button on the rate prompt stores no_thanks. After that each back
        // press shows the close prompt, and the activity finishes only on that dialog's positive
        // button.
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(PreferenceBackend.getBooleanValueOf(a, "no_thanks", false));
        for (int i = 0; i < 2; i++) {
            a.onBackPressed();
            assertEquals(close, dialogTitle());
        }
        assertFalse(a.isFinishing());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backWithTheRaterOffFinishes() throws Exception {
        // With app_rater_enabled set to false, the first back press finishes the activity with no
        // dialog.
        config("app_rater_enabled = false\n");
        MainActivity a = launch();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forcedUpgradeShowsADialogThatOnlyItsButtonsClose() throws Exception {
        // Version code 2 with a forced upgrade shows nothing at launch. A connectivity change
        // brings up the update dialog, which cannot be cancelled, and its negative button finishes
        // the activity.
        config("app_version_code = 2\napp_force_upgrade = true\n");
        MainActivity a = launch();
        assertNull(ShadowDialog.getLatestDialog());
        connectivityChange();
        assertEquals(a.getString(R.string.dialog_app_update_title), dialogTitle());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionalUpgradePromptsOnTheFirstCallThenAtMostDaily() throws Exception {
        config("app_version_code = 2\n");
        MainActivity a = launch();
        // The number of new dialogs per checkAppStatus call. The first call prompts. After it, the
        // first-launch date is moved 25 hours back, calls 1 to 4 add nothing and call 5 prompts
        // again. The update title stays on screen throughout.
        int[] newDialogs = {1, 0, 0, 0, 0, 1, 0};
        for (int call = 0; call < newDialogs.length; call++) {
            int before = ShadowDialog.getShownDialogs().size();
            a.checkAppStatus();
            assertEquals(newDialogs[call], ShadowDialog.getShownDialogs().size() - before);
            assertEquals(a.getString(R.string.dialog_app_update_title), dialogTitle());
            if (call == 0) { // a day passes after the first prompt
                PreferenceBackend.storeLongValueTo(a, "app_update_first_launch_date",
                        System.currentTimeMillis() - 25 * 3600 * 1000L);
            }
        }
    }

    @Test
    public void nonNumericVersionCodeShowsNoPrompt() throws Exception {
        // A version code that is not a number shows no prompt, even with a forced upgrade set.
        config("app_version_code = v2\napp_force_upgrade = true\n");
        MainActivity a = launch();
        a.checkAppStatus();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void connectivityBroadcastRerunsTheInternetCheck() throws Exception {
        // Offline at launch, the internet dialog shows and no banner view exists. Coming online
        // closes the dialog and shows the banner, and going offline again brings the dialog back.
        online(false);
        MainActivity a = launch();
        String offline = a.getString(R.string.dialog_internet_connection_title);
        assertEquals(offline, dialogTitle());
        assertNull(a.mBannerAdView);
        online(true);
        connectivityChange();
        assertNull(dialogTitle());
        assertEquals(View.VISIBLE, a.mBannerAdView.getVisibility());
        online(false);
        connectivityChange();
        assertEquals(offline, dialogTitle());
    }

    @Test
    public void notificationIntentOpensTheStorePageOfItsPackage() throws Exception {
        PreferenceBackend.storeBooleanValueTo(app, "is_first_time", false);
        // A type of "2" or "3" with app_pkg opens that package's market page, both at a cold start
        // and through newIntent. A type of "two" or "1" starts nothing.
        Robolectric.buildActivity(MainActivity.class, launcherIntent().putExtra("type", "2")
                .putExtra("app_pkg", "com.example.cold")).setup();
        assertEquals(Uri.parse("market://details?id=com.example.cold"), next().getData());
        MainActivity a = launch();
        controller.newIntent(new Intent().putExtra("type", "3").putExtra("app_pkg", "com.example.game"));
        assertEquals(Uri.parse("market://details?id=com.example.game"), next().getData());
        controller.newIntent(new Intent().putExtra("type", "two").putExtra("app_pkg", "com.example.game"));
        controller.newIntent(new Intent().putExtra("type", "1").putExtra("app_pkg", "com.example.game"));
        assertNull(next());
    }

    @Test
    public void failedLayoutRequestsCanBeMadeAgain() throws Exception {
        MainActivity a = launch(); // nothing stored: both halls are requested, and the hidden URLs fail
        for (String flag : new String[]{"isVillageMapDataFetching", "isBuilderMapDataFetching"}) {
            // Both fetching flags must be false after the failures. The test takes a cleared flag
            // to mean another request for that hall can be made.
            java.lang.reflect.Field field = MainActivity.class.getDeclaredField(flag);
            field.setAccessible(true);
            assertFalse(flag, field.getBoolean(a));
        }
    }

    @Test
    public void storeButtonsOpenTheWebStoreWhenNoStoreAppIsInstalled() throws Exception {
        config("app_version_code = 2\n");
        MainActivity a = launch();
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.drarora.cocbasecopy");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only a browser resolves the web store link, and checkActivities makes any start fail
        // unless something resolves it. The rate and update buttons therefore have to fall back to
        // the http store URL.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(app).checkActivities(true);
        a.onBackPressed();
        assertEquals(a.getString(R.string.dialog_app_rate_title), dialogTitle());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(web, next().getData());
        for (int call = 0; call < 2; call++) { // the first prompt, then the daily one
            a.checkAppStatus();
            latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals(web, next().getData());
            // A launch count of 5 and a first-launch date near the epoch make the next
            // checkAppStatus call prompt again.
            PreferenceBackend.storeIntValueTo(a, "app_update_launch_count", 5);
            PreferenceBackend.storeLongValueTo(a, "app_update_first_launch_date", 1L);
        }
    }

    @Test
    public void bannerHidesWithinThreeDaysOfTheAdsTimestamp() throws Exception {
        MainActivity a = launch();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ad_view_banner).getVisibility());
        // A timestamp 2 days old hides the banner, and one 4 days old shows it again. That fits a
        // three-day window checked on each connectivity change.
        long day = 24 * 3600 * 1000L;
        PreferenceBackend.storeLongValueTo(a, "ads_timestamp", System.currentTimeMillis() - 2 * day);
        connectivityChange();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.ad_view_banner).getVisibility());
        PreferenceBackend.storeLongValueTo(a, "ads_timestamp", System.currentTimeMillis() - 4 * day);
        connectivityChange();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ad_view_banner).getVisibility());
    }

    @Test
    public void favouriteTapOpensTheFullViewWhenNoInterstitialIsLoaded() throws Exception {
        // Layout 7 is stored as a favourite before launch, so it is the only item and sits at
        // position 0 of the Favourite list.
        DatabaseBackend.getInstance(app).insertBaseLayout(new BaseLayout(7, "https://example.com/7.png",
                "https://example.com/7t.png", 1L, "War", 9, "TH", true));
        MainActivity a = launch();
        pick(a, 2);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.rv_fr_favourite_layouts);
        // At ad_show_count 0 and at 5 alike, the tap opens the full view with id 7, because no
        // interstitial is loaded to show first.
        for (int count : new int[]{0, 5}) {
            PreferenceBackend.storeIntValueTo(a, "ad_show_count", count);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fl_li_layout).performClick();
            settle();
            Intent full = next();
            assertEquals(ViewImageActivity.class.getName(), full.getComponent().getClassName());
            assertEquals(7, full.getIntExtra("id", 0));
        }
    }
}
