/*
 * Runs the app's main screen: a navigation drawer swaps fragments in one container, and the
 * activity reacts to connectivity, notification extras, picked gallery images and the back key.
 * When connectivity is present, checkInternet starts ad setup, downloads missing town hall and
 * builder hall layouts, and fetches remote config. The remote config fetch can in turn request
 * promotion data, which parseJsonPromotionData stores in promotionList and updatePromotionView
 * hands to the home fragment. Boolean flags shared between the request methods and
 * onHttpTaskCompleted keep repeated connectivity callbacks from issuing duplicate requests.
 * onCreate must build the header before the drawer and the connectivity dialog before
 * checkInternet, because each later step reads what the earlier one stored.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.model.Promotion;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.taskmanager.AsyncTaskManager;
import com.drarora.cocbasecopy.taskmanager.HttpQueries;
import com.drarora.cocbasecopy.taskmanager.HttpQueryType;
import com.drarora.cocbasecopy.taskmanager.OnHttpTaskCompleteListener;
import com.drarora.cocbasecopy.ui.fragment.FavouriteFragment;
import com.drarora.cocbasecopy.ui.fragment.HomeFragment;
import com.drarora.cocbasecopy.ui.fragment.MoreFragment;
import com.drarora.cocbasecopy.ui.fragment.SettingsFragment;
import com.drarora.cocbasecopy.util.DialogUtils;
import com.drarora.cocbasecopy.util.ImagePickUtils;
import com.drarora.cocbasecopy.util.JSONUtils;
import com.drarora.cocbasecopy.util.LogUtils;
import com.drarora.cocbasecopy.util.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passing this as the listener to MaterialIntroView routes intro clicks to onUserClicked. Passing
 * it to AsyncTaskManager routes every HTTP result, including a null response, to
 * onHttpTaskCompleted.
 */
public class MainActivity extends MapProActivity implements MaterialIntroListener,OnHttpTaskCompleteListener
{
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Built by buildHeader and read by buildDrawer, so the header must exist first; cleanUp nulls
     * it.
     */
    private AccountHeader headerResult = null;
    /**
     * The navigation drawer, used by onBackPressed and onSaveInstanceState; cleanUp sets it to
     * null in onDestroy.
     */
    private Drawer result = null;
    /**
     * Last fragment placed by setFragment; onCreateOptionsMenu picks menu items by its type and
     * updateFragmentView casts it to FavouriteFragment.
     */
    Fragment selectedFragment;

    /**
     * True while a promotion request is pending or after an OK response; a non-OK or null response
     * sets it back to false, which lets the next fetchRemoteConfig callback request again.
     */
    private boolean isPromotionDataFetched = false;

    /**
     * One in-flight flag per hall kind, set just before the request and cleared when a response of
     * that query type arrives, whether it is null or not.
     */
    private boolean isVillageMapDataFetching = false;
    private boolean isBuilderMapDataFetching = false;

    /**
     * Connectivity dialog, built once in onCreate; checkInternet shows it when offline and hides
     * it when online.
     */
    private MaterialDialog dialog;
    /**
     * Loaded from preferences on each fetchMapData call, with defaults 5 and 3.
     */
    int townhallLevel ;
    int builderhallLevel ;
    private int fetchCounter = 1;
    /**
     * Set the first time checkInternet sees a connection, so the drawer intro is started at most
     * once per activity instance even though connectivity changes call checkInternet again.
     */
    private boolean isShowcaseRunning = false;

    /**
     * Cleared and refilled only when an OK response has a non-empty items array; otherwise earlier
     * entries stay and updatePromotionView still shows them.
     */
    private ArrayList<Promotion> promotionList = new ArrayList<>();
    /**
     * Holds a picked image URI while the storage permission request is pending;
     * onRequestPermissionsResult reads it back.
     */
    private Uri mCropImageUri;
    /**
     * Background image for the promotion area, taken from the same response as promotionList.
     */
    private String rootBGImageUrl;

    /**
     * Web link placed in the share text by sendShareIntent.
     */
    private static final String APPURL = "https://play.google.com/store/apps/details?id=com.drarora.cocbasecopy";

    /**
     * The first back press only closes an open drawer. Later presses go to showAppRate, which
     * shows a dialog or finishes the activity, so super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        if(result != null && result.isDrawerOpen()){
            result.closeDrawer();
        }else{
            showAppRate(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Runs before super.onCreate because a LayoutInflater accepts only one factory. Wrapping
        // the AppCompat delegate keeps AppCompat widget inflation while the Iconics inflater
        // handles icon attributes.
        LayoutInflaterCompat.setFactory(getLayoutInflater(),new IconicsLayoutInflater(getDelegate()));
        // Defaults to true, so a fresh install opens the intro; finish() does not return from
        // onCreate, so the rest of this method still runs.
        boolean isFirstTime = PreferenceBackend.getBooleanValueOf(this,"is_first_time",true);
        if(isFirstTime) {
            gotoIntroScreen();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e(TAG, "onCreate");
        // The toolbar must be in place before buildDrawer, which attaches the drawer toggle to it,
        // and before getDrawerView scans its children.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        setupFirebaseRemoteConfig() ;
        // The header comes before the drawer because buildDrawer passes headerResult to
        // DrawerBuilder; savedInstanceState lets both restore their state.
        buildHeader(false, savedInstanceState);
        buildDrawer(savedInstanceState);
        // Identifier 1 opens the home fragment, matching withSelectedItem(1L) in the drawer.
        setFragment(1);

        // Built before checkInternet, which shows or hides it right away.
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.dialog_internet_connection_title)
                .content(R.string.dialog_internet_connection_content)
                .positiveText(R.string.btn_text_ok)
                .typeface("proxima-nova-bold.otf", "proxima-nova-regular.otf")
                .build();
        checkInternet();
        // A cold start from a notification carries its extras in the launch intent.
        if(savedInstanceState == null) checkNotificationIntent();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // checkNotificationIntent reads getIntent(), so the new intent must be stored first or the
        // old extras would be parsed again.
        setIntent(intent);
        checkNotificationIntent();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogUtils.LOGE(TAG, "onResume");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LogUtils.LOGE(TAG, "onStart");
        // The connectivity receiver lives only between onStart and onStop, so onConnectionChanged
        // fires only while the activity is visible.
        registerConnectivityReceiver();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LogUtils.LOGE(TAG, "onStop");
        unregisterConnectivityReceiver();
    }

    @Override
    public void onDestroy()
    {
        LogUtils.LOGE(TAG, "onDestroy");
        // Drops references before the framework tears the activity down.
        cleanUp();
        super.onDestroy();
    }

    /**
     * Nulls the drawer, header, pending image URI and dialog; after this, onSaveInstanceState or
     * onBackPressed would find result null.
     */
    private void cleanUp()
    {
        headerResult = null;
        result = null;
        mCropImageUri = null;
        dialog = null;
        System.gc();
    }

    private void gotoIntroScreen()
    {
        // Opens the intro screen and finishes this one, so back from the intro does not return
        // here.
        startActivity(new Intent(MainActivity.this, IntroActivity.class));
        finish();
    }

    /**
     * Inflates a custom layout as the account header view; compact is false from onCreate, and the
     * saved bundle restores the header's state.
     */
    private void buildHeader(boolean compact, Bundle savedInstanceState)
    {
        View topContent = getLayoutInflater().inflate(R.layout.material_drawer_custom_header, null, false);

        // Create the AccountHeader
        headerResult = new AccountHeaderBuilder()
                .withAccountHeader(topContent)
                .withActivity(this)
                .withHeaderBackground(R.drawable.header)
                .withCompactStyle(compact)
                .withSavedInstance(savedInstanceState)
                .build();
    }

    /**
     * Drawer identifiers 1 to 6 match the switch cases in setFragment. Share and rate (3 and 4)
     * are not selectable, so the highlight stays on the current screen after those actions run.
     */
    private void buildDrawer(Bundle savedInstanceState) {

        result = new DrawerBuilder()
                .withActivity(this)
                .withAccountHeader(headerResult)
                .withToolbar(mToolbar)
                .withFullscreen(true)
                .withTranslucentStatusBar(false)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_item_home)
                                .withIcon(FontAwesome.Icon.faw_home)
                                .withIdentifier(1L),

                        new PrimaryDrawerItem().withName(R.string.drawer_item_favourite)
                                .withIcon(FontAwesome.Icon.faw_heart2)
                                .withIdentifier(2L),

                        new PrimaryDrawerItem().withName(R.string.drawer_item_share)
                                .withIcon(FontAwesome.Icon.faw_share_alt)
                                .withIdentifier(3L)
                                .withSelectable(false),

                        new PrimaryDrawerItem().withName(R.string.drawer_item_rate_me)
                                .withIcon(FontAwesome.Icon.faw_star2)
                                .withIdentifier(4L)
                                .withSelectable(false),

                        new PrimaryDrawerItem().withName(R.string.drawer_item_settings)
                                .withIcon(FontAwesome.Icon.faw_cog)
                                .withIdentifier(5L),

                        new PrimaryDrawerItem().withName(R.string.drawer_item_more)
                                .withIcon(FontAwesome.Icon.faw_ellipsis_h)
                                .withIdentifier(6L)

                ).withSelectedItem(1L)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // The drawer's long identifier is narrowed to the int that setFragment
                        // switches on; returning false leaves the default click handling, which
                        // closes the drawer.
                        setFragment((int) drawerItem.getIdentifier());
                        return false;
                    }
                })
                .withSavedInstance(savedInstanceState)
                .build();
    }

    // Fragment Related Methods
    private void setFragment(int identifier)  {

        Log.e(TAG,"identifier : "+identifier);
        // Reuses a fragment already in the manager under its class-name tag, or creates one, and
        // then replaces the container. Cases 3 and 4 only fire intents and leave fragment null, so
        // the current screen stays.
        Fragment fragment = null;
        FragmentManager fragmentManager = getFragmentManager();
        switch (identifier)
        {
            case 1:
                // Lookup key is the simple class name, the same tag used by transaction.replace
                // below.
                fragment = fragmentManager
                        .findFragmentByTag(HomeFragment.class.getSimpleName());
                if(fragment == null) {
                    fragment = HomeFragment.getInstance();
                }
                updateToolbarTitle("Clash Base Designer");
                // Settings and More set no ad state, so whatever state was last set stays in
                // effect on those screens.
                setAdState(AdState.StateHome);
                break;

            case 2:
                // Favourites need a network connection. When offline, fragment stays null, a
                // dialog is shown, and the current screen does not change.
                if (NetworkUtils.hasConnectivity(this))
                {
                    fragment = fragmentManager
                            .findFragmentByTag(FavouriteFragment.class.getSimpleName());

                    if(fragment == null)
                    {
                        fragment = FavouriteFragment.getInstance();
                    }

                    updateToolbarTitle("Favourite");
                    setAdState(AdState.StateFullView);
                }
                else
                {
                    DialogUtils.showNetworkConnectivityDialog(this);
                }
                break;

            case 3:
                sendShareIntent();
                recordEvent("Drawer", "ButtonClick", "Share with Friends");
                break;

            case 4:
                launchAppStore(this);
                recordEvent("Drawer", "ButtonClick", "Rate Me");
                break;

            case 5:
                fragment = fragmentManager
                        .findFragmentByTag(SettingsFragment.class.getSimpleName());
                if(fragment == null) {
                    fragment = SettingsFragment.getInstance();
                }
                updateToolbarTitle("Settings");
                break;

            case 6:
                fragment = fragmentManager
                        .findFragmentByTag(MoreFragment.class.getSimpleName());
                if(fragment == null) {
                    fragment = MoreFragment.getInstance();
                }
                updateToolbarTitle("More");
                break;
        }

        // Null for share, rate, an offline favourites tap, or any identifier outside 1 to 6; then
        // only the menu is refreshed.
        if (null != fragment)
        {
            String className = fragment.getClass().getSimpleName();
            Log.e(TAG, "Fragment Name: " + className);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The tag is the fragment's simple class name, for example HomeFragment, which
            // updatePromotionView and onHttpTaskCompleted look up as a literal string.
            transaction.replace(R.id.main_container, fragment, className);
            transaction.commit();
            selectedFragment = fragment;
        }
        // Rebuilds the options menu so the list and grid items match the new fragment.
        invalidateOptionsMenu();
    }

    private void updateFragmentView(int typeViewId)
    {
        // This cast only succeeds on the favourites screen, which is the only screen whose menu
        // shows the list and grid items that call this method.
        FavouriteFragment favouriteFragment = (FavouriteFragment) selectedFragment;
        favouriteFragment.updateView(typeViewId);
    }

    private void updateToolbarTitle(String title){
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_ac_main, menu);
        MenuItem listViewItem = menu.findItem(R.id.menu_list_view);
        MenuItem gridViewItem = menu.findItem(R.id.menu_grid_view);

        // On the home screen both layout items are hidden, but returning true still displays the
        // menu.
        if(selectedFragment != null && selectedFragment instanceof HomeFragment)
        {
            listViewItem.setVisible(false);
            gridViewItem.setVisible(false);
            return true;
        }

        if(selectedFragment != null && selectedFragment instanceof FavouriteFragment)
        {
            // The stored value is the current layout, and the menu offers the other one. With the
            // default 1, grid is shown; tapping it stores 2, the fragment switches, and after the
            // refresh only the list item is visible.
            int layoutViewId = PreferenceBackend.getIntValueOf(this, "layout_view_id", 1);
            switch (layoutViewId)
            {
                case 1:
                    listViewItem.setVisible(false);
                    gridViewItem.setVisible(true);
                    break;

                case 2:
                    listViewItem.setVisible(true);
                    gridViewItem.setVisible(false);
                    break;
            }
            return true;
        }
        // Returning false for Settings, More or no fragment means no options menu is shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_grid_view:
                // The choice is stored before the fragment is told, so a rebuilt menu reads the
                // new value.
                PreferenceBackend.storeIntValueTo(this, "layout_view_id", 2);
                updateFragmentView(2);
                break;

            case R.id.menu_list_view:
                PreferenceBackend.storeIntValueTo(this, "layout_view_id", 1);
                updateFragmentView(1);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Re-runs onCreateOptionsMenu so the toggle now offers the opposite layout.
        invalidateOptionsMenu();
        return true;
    }


    // Notification related Methods
    private void checkNotificationIntent()
    {
        // The "type" extra arrives as a string and is parsed to an int. Type 1 does nothing; types
        // 2 and 3 open the store page for the app_pkg extra when it is present. A non-numeric type
        // throws, and the catch block only prints the exception.
        Intent intent = getIntent();
        if(intent != null)
        {
            String notificationType = intent.getStringExtra("type");

            if(!TextUtils.isEmpty(notificationType)) {
                try {
                    int type = Integer.parseInt(notificationType);
                    Log.i(TAG, " NOTIFICATION_TYPE: " + type);
                    switch (type) {
                        case 1:
                            break;

                        case 2:
                        case 3:
                            String pkg = intent.getStringExtra("app_pkg");
                            if(!TextUtils.isEmpty(pkg))
                            {
                                launchAppStore(this,pkg);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else{
            Log.e(TAG,"INTENT : NULL");
        }
    }



    public void gotoCOCMapsScreen()
    {
        // The ad state is set before leaving; when the collection screen returns RESULT_OK,
        // onActivityResult shows a fullscreen ad.
        setAdState(AdState.StateCollection);
        Intent intent = new Intent(this, COCMapActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_BROWSE_COLLECTION); //show full ad after that
    }

    public void gotoTutorialScreen(){
        // Same pattern as gotoCOCMapsScreen, but the tutorial's return passes true to
        // showOnlyFullscreenAd.
        setAdState(AdState.StateTutorial);
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_VIEW_TUTORIAL); //show full ad after that
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        Log.e(TAG,"onActivityResult : requestCode : "+requestCode
                +" resultCode : "+resultCode );
        if(resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // REQUEST_CODE_VIEW_GALLERY_IMAGE is the request code passed to
                // ImagePickUtils.startPickImageActivity in pickImageFromGallery. Results other than
                // RESULT_OK are ignored for every request code.
                case REQUEST_CODE_VIEW_GALLERY_IMAGE:

                    setAdState(AdState.StateGallery);
                    // ImagePickUtils turns the returned intent into the picked image URI.
                    Uri imageUri = ImagePickUtils.getPickImageResultUri(this, result);
                    Log.e(TAG, "onActivityResult : 1 URI : " + imageUri.toString());
                    // Reading the picked URI may need the external storage permission
                    boolean requirePermissions = false;
                    if (ImagePickUtils.isReadExternalStoragePermissionsRequired(this, imageUri)) {

                        Log.e(TAG, "onActivityResult : 2");

                        // request permissions and handle the result in onRequestPermissionsResult()
                        requirePermissions = true;
                        mCropImageUri = imageUri;
                        // Request code 0 is not checked in onRequestPermissionsResult, which
                        // relies on mCropImageUri being set here.
                        requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 0);
                    }
                    if(!requirePermissions) {

                        Log.e(TAG, "onActivityResult : 3");
                        // With the permission already available, the image URI is wrapped in a
                        // BaseLayout and handed on under REQUEST_CODE_FULL_VIEW.
                        showFullscreenAdThenGo(true, new BaseLayout(imageUri.toString()),true, REQUEST_CODE_FULL_VIEW);
                    }
                    break;

                // REQUEST_CODE_VIEW_TUTORIAL comes from gotoTutorialScreen and
                // REQUEST_CODE_BROWSE_COLLECTION from gotoCOCMapsScreen. The two paths pass
                // different flags to showOnlyFullscreenAd.
                case REQUEST_CODE_VIEW_TUTORIAL:
                    showOnlyFullscreenAd(true);
                    break;

                case REQUEST_CODE_BROWSE_COLLECTION:
                case REQUEST_CODE_VIEW_REMOVE_ADS:
                    showOnlyFullscreenAd(false);
                    break;

                // REQUEST_CODE_FULL_VIEW is the request code given to showFullscreenAdThenGo for a
                // picked image. On return, the favourites list is queried again if that fragment
                // exists.
                case REQUEST_CODE_FULL_VIEW:
                    FavouriteFragment favouriteFragment = (FavouriteFragment) getFragmentManager()
                            .findFragmentByTag(FavouriteFragment.class.getSimpleName());
                    if(favouriteFragment != null) {
                        favouriteFragment.makeDBQuery();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Proceeds only when a URI is pending and the first grant succeeded; an empty
        // grantResults, as from a cancelled request, falls through to the toast.
        if (mCropImageUri != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            Log.i(TAG, "onRequestPermissionsResult : called");
            showFullscreenAdThenGo(true, new BaseLayout(mCropImageUri.toString()), true, REQUEST_CODE_FULL_VIEW);
        }
        else
        {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionChanged() {
        checkInternet();
    }


    @Override
    public void onUserClicked(String USAGE_ID)
    {
        // Only the drawer intro continues into the home fragment's first intro, and only while
        // that fragment exists.
        if(USAGE_ID == "intro_navigation_drawer")
        {
            Fragment fragment = getFragmentManager()
                    .findFragmentByTag(HomeFragment.class.getSimpleName());
            if (fragment != null)
            {
                HomeFragment homeFragment = (HomeFragment)fragment;
                homeFragment.showFirstIntro();
            }
        }
    }



    public void launchAppStore(Context context) {
        // The market scheme is tried first. NO_HISTORY keeps the store out of this task's back
        // stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task.
        Uri marketUri = Uri.parse("market://details?id=com.drarora.cocbasecopy");
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the market scheme, the web page is opened with a plain intent
            // and no flags.
            Uri appStoreUri = Uri.parse("http://play.google.com/store/apps/details?id=com.drarora.cocbasecopy");
            startActivity(new Intent(Intent.ACTION_VIEW, appStoreUri));
        }
    }

    public void launchAppStore(Context context, String pkg) {
        // Same as the overload above but for a package named by the caller, such as the app_pkg
        // notification extra.
        Uri marketUri = Uri.parse("market://details?id="+pkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Uri appStoreUri = Uri.parse("http://play.google.com/store/apps/details?id="+pkg);
            startActivity(new Intent(Intent.ACTION_VIEW, appStoreUri));
        }
    }

    public void launchFacebookPage(Context context, String pageName, String pageId) {
        Log.e(TAG, "launchFacebookPage : pageName : "+pageName);
        // Starts with the web page URL, which is opened when the app package checked below is not
        // installed or is disabled.
        String pageUrl = "https://www.facebook.com/"+pageName;
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled)  {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
                int versionCode = packageInfo.versionCode;
                // Installed versions at or above this version code open the web URL through the
                // facewebmodal scheme; older ones open the page by its numeric id.
                if (versionCode >= 3002850) {
                     pageUrl = "fb://facewebmodal/f?href=" + pageUrl;
                } else {
                    pageUrl = "fb://page/" + pageId;
                }
                facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
            }

        } catch (PackageManager.NameNotFoundException e)
        {
           Log.e(TAG, "NameNotFoundException : error ");
        }

        // No ActivityNotFoundException handler here, unlike the store and video launchers.
        startActivity(facebookIntent);
    }

    public void launchYoutubeVideo(String videoId) {
        Log.e(TAG, "launchYoutubeVideo : "+videoId);
        // Tries the YouTube app scheme first and falls back to the web watch URL when no activity
        // handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + videoId));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    private void parseJsonPromotionData(String response)
    {
        try
        {
            // The flag is set only when JSONUtils accepts the response status. getString and
            // getInt throw on a missing key; the exception is only printed, and items added before
            // the failure stay in promotionList.
            JSONObject jsonObject = new JSONObject(response);
            if(JSONUtils.isResponseOK(jsonObject))
            {
                isPromotionDataFetched = true;
                rootBGImageUrl = jsonObject.getString("root_bg_imageurl");
                JSONArray promotionItems = jsonObject.getJSONArray("items");

                if(promotionItems != null && promotionItems.length() > 0) {
                    // Clearing happens only after a non-empty array arrives, so an empty items
                    // list keeps the previous promotions.
                    promotionList.clear();
                    for (int i = 0; i < promotionItems.length(); i++) {
                        JSONObject promotionItem = promotionItems.getJSONObject(i);
                        Promotion promotion = new Promotion();
                        promotion.setItemType(promotionItem.getInt("item_type"));
                        promotion.setCardType(promotionItem.getInt("card_type"));
                        promotion.setTitle(promotionItem.getString("title_text"));
                        promotion.setDetails(promotionItem.getString("detail_text"));
                        promotion.setImageUrl(promotionItem.getString("image_url"));
                        promotion.setTargetPackage(promotionItem.getString("target_package"));
                        promotion.setTargetPageUrl(promotionItem.getString("target_pageurl"));
                        promotion.setTargetPageId(promotionItem.getString("target_pageid"));
                        promotion.setTargetVideoUrl(promotionItem.getString("target_yvideo_url"));
                        promotionList.add(promotion);
                    }
                }
            }
            else {
                isPromotionDataFetched = false;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void updatePromotionView()
    {
        // Both branches look up the home fragment by the literal tag HomeFragment, which equals
        // the simple class name set in setFragment; if that fragment is not attached, nothing
        // happens.
        if(promotionList.size() > 0)
        {
            HomeFragment homeFragment = ((HomeFragment) getFragmentManager()
                    .findFragmentByTag("HomeFragment"));

            if (homeFragment != null) {
                homeFragment.loadPromotionBackground(rootBGImageUrl);
                homeFragment.setupImageSlider(promotionList);
            }
        }
        else {
            HomeFragment homeFragment =(HomeFragment) getFragmentManager()
                    .findFragmentByTag("HomeFragment");

            if (homeFragment != null) {
                homeFragment.hidePromotionContainer();
            }
        }
    }


    // Map Download Methods Related

    public void fetchMapData()
    {
         // Preference defaults give town hall 5 and builder hall 3 when the user has not chosen
         // levels.
         townhallLevel = PreferenceBackend.getIntValueOf(this, "town_hall_level", 5);

         builderhallLevel = PreferenceBackend.getIntValueOf(this, "builder_hall_level", 3);
        // Each hall kind ("TH" or "BH") is checked separately, so only the missing one is
        // downloaded.
        boolean hasTownhallLayouts = DatabaseBackend.getInstance(this).isAvailable("TH", townhallLevel);
        boolean hasBuilderhallLayouts = DatabaseBackend.getInstance(this).isAvailable("BH", builderhallLevel);

        // Requests only when the database lacks layouts for the level and no request of that kind
        // is in flight; the flag is cleared in onHttpTaskCompleted.
        if(!hasTownhallLayouts && !isVillageMapDataFetching) {
            isVillageMapDataFetching = true;
            AsyncTaskManager.getInstance().performHttpRequest(this, this,
                    AsyncTaskManager.HttpQueryMethod.GET,
                    HttpQueries.getMapDataQuery("TH", townhallLevel),
                    JSONUtils.getEmptyJsonEntity(),
                    HttpQueries.getHeaders(new String[]{"",
                            NetworkUtils.getCountryCode(this), getPackageName()}),
                    HttpQueryType.QueryTownhallLayouts, false);
        }

        if(!hasBuilderhallLayouts && !isBuilderMapDataFetching) {
            isBuilderMapDataFetching = true;
            AsyncTaskManager.getInstance().performHttpRequest(this, this,
                    AsyncTaskManager.HttpQueryMethod.GET,
                    HttpQueries.getMapDataQuery("BH", builderhallLevel),
                    JSONUtils.getEmptyJsonEntity(),
                    HttpQueries.getHeaders(new String[]{"",
                            NetworkUtils.getCountryCode(this), getPackageName()}),
                    HttpQueryType.QueryBuilderhallLayouts, false);
        }
    }

    public void fetchPromotionData(String allowedTags)
    {
        // Unlike the layout GETs, this POSTs an empty JSON body, and allowedTags fills the first
        // header slot; fetchRemoteConfig passes "none".
        AsyncTaskManager.getInstance().performHttpRequest(this, this,
                AsyncTaskManager.HttpQueryMethod.POST,
                HttpQueries.getPromotionDataQuery(),
                JSONUtils.getEmptyJsonEntity(),
                HttpQueries.getHeaders(new String[]{allowedTags,
                        NetworkUtils.getCountryCode(this), getPackageName()}),
                HttpQueryType.QueryPromotionData, false);
    }


    @Override
    public void onHttpTaskCompleted(HttpQueryType httpQueryType, String response) {
        // LARGELOG is used because a layout response can be long.
        LogUtils.LARGELOG(TAG,"onHttpTaskCompleted : "+response);
        // A null response for any query type resets the promotion flag and hides the promotion
        // area. A failed layout request also clears its hall's fetching flag, so the next check
        // can request that hall again.
        if(response == null){
            isPromotionDataFetched = false;
            if(httpQueryType == HttpQueryType.QueryTownhallLayouts) isVillageMapDataFetching = false;
            if(httpQueryType == HttpQueryType.QueryBuilderhallLayouts) isBuilderMapDataFetching = false;
            HomeFragment homeFragment =(HomeFragment) getFragmentManager()
                    .findFragmentByTag("HomeFragment");

            if (homeFragment != null) {
                homeFragment.hidePromotionContainer();
            }
            return;
        }
        switch (httpQueryType)
        {
            case QueryPromotionData:
                parseJsonPromotionData(response);
                // Also true when an earlier response filled the list and this one left it
                // unchanged.
                if(promotionList.size() > 0) {
                    updatePromotionView();
                }
                else{
                    HomeFragment homeFragment =(HomeFragment) getFragmentManager()
                            .findFragmentByTag("HomeFragment");

                    if (homeFragment != null) {
                        homeFragment.hidePromotionContainer();
                    }
                }
                break;

            case QueryTownhallLayouts:
                // The flag is cleared before parsing, so a parse failure does not block a later
                // request for the same hall.
                isVillageMapDataFetching = false;
                JSONUtils.parseLayoutsJsonResponse(this,response);
                break;

            case QueryBuilderhallLayouts:
                isBuilderMapDataFetching = false;
                JSONUtils.parseLayoutsJsonResponse(this,response);
                break;
        }
    }


    // Firebase Remote Configs Methods

    public void fetchRemoteConfig() {

        // When remote config is not set up, nothing is fetched and promotions are never requested
        // through this path.
        if (mFirebaseRemoteConfig != null) {
            // Values fetched within the last 3600 seconds are served from cache instead of the
            // server.
            long cacheExpiration = 3600; // 1 hour in seconds.
            // If developer mode is enabled reduce cacheExpiration to 0 so that each fetch goes to the
            // server.
            if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 0;
            }

            mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {

                            // Only a successful fetch is activated; after a failure, the check
                            // below reads the previously active or default values.
                            if (task.isSuccessful()) {
                                // After config data is successfully fetched, it must be activated before newly fetched
                                // values are returned.
                                mFirebaseRemoteConfig.activateFetched();
                            }

                            // This local variable hides the field of the same name and reads the
                            // singleton instance directly.
                            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                            boolean isPromotionActive = mFirebaseRemoteConfig.getBoolean("is_promotion_active");
                            // The flag is set before the request so that later callbacks from
                            // repeated connectivity changes do not send a second one; a non-OK or
                            // null response clears it.
                            if(isPromotionActive && !isPromotionDataFetched) {
                                isPromotionDataFetched = true;
                                fetchPromotionData("none");
                            }
                        }
                    });
        }
    }


    // show helpers Methods

    public void showIntro(View view, String USAGE_ID, String content)
    {
        // Highlights the target view with the given text; setListener(this) sends the dismiss
        // click to onUserClicked with this USAGE_ID.
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .setListener(this)
                .performClick(false)
                .setInfoText(content)
                .setTarget(view)
                .setUsageId(USAGE_ID)
                .show();
    }

    /**
     * Returns the first ImageButton child of the toolbar, which is the navigation toggle the
     * drawer attached; it returns null if the toolbar has no such child.
     */
    private View getDrawerView(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    private void checkInternet() {
        // Online: hides the dialog, sets up ads, checks app status, starts the drawer intro once,
        // and then starts layout and config fetches. Offline: only shows the dialog.
        if (NetworkUtils.hasConnectivity(this))
        {
            Log.e(TAG, "Internet : ACTIVE");
            DialogUtils.hideDialog(dialog);
            setupBannerAd();
            setupInterstitialAd();
            checkAppStatus();
            if(!isShowcaseRunning){
                isShowcaseRunning = true;
                // The target is found by scanning the toolbar, so this relies on buildDrawer
                // having added the toggle button earlier in onCreate.
                showIntro(getDrawerView(mToolbar),
                        "intro_navigation_drawer",
                        getResources().getString(R.string.showcase_title_navigation));
            }
            fetchMapData();
            fetchRemoteConfig();
        }
        else
        {
            DialogUtils.showDialog(dialog);
            Log.e(TAG,"Internet : GONE");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the drawer to the bundle
        outState = result.saveInstanceState(outState);
        // The drawer's selection is added to the bundle first so buildHeader and buildDrawer can
        // restore it through withSavedInstance.
        super.onSaveInstanceState(outState);
    }

    public void sendShareIntent() {
        // A plain-text share with the store link as body, shown through a chooser titled Share
        // via.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, "Clash Base Copy");
        share.putExtra(Intent.EXTRA_TEXT, APPURL);
        startActivity(Intent.createChooser(share, "Share via"));
    }

    public void showAppRate(Context context) {

        LogUtils.LOGE(TAG, "showAppRate");
        // When remote config disables the rater, a back press finishes the activity with no
        // dialog.
        boolean isAppRaterEnabled = FirebaseRemoteConfig.getInstance().getBoolean("app_rater_enabled");

        if(isAppRaterEnabled)
        {
            try {
                boolean isChecked = PreferenceBackend.getBooleanValueOf(context,
                        "no_thanks", false);

                // A stored no_thanks choice skips counting and always shows the close dialog.
                if (isChecked) {
                    DialogUtils.showAppCloseDialog(this);
                    return;
                }

                // The count increases on every back press that reaches here, not on app launches.
                int launchCount = PreferenceBackend.getIntValueOf(context, "app_launch_count", 0) + 1;
                PreferenceBackend.storeIntValueTo(this, "app_launch_count", launchCount);

                long dateFirstLaunch = PreferenceBackend.getLongValueOf(context, "app_first_launch_date", 0L);
                // The first call's time is stored once, but the decision below uses only the
                // count.
                if (dateFirstLaunch == 0) {
                    dateFirstLaunch = System.currentTimeMillis();
                    PreferenceBackend.storeLongValueTo(context, "app_first_launch_date", dateFirstLaunch);
                }

                // Trace: call 1 shows the rate dialog, calls 2 to 4 show the close dialog, and
                // call 5 onward shows the rate dialog every time.
                if(launchCount == 1 || launchCount > 4)
                {
                    DialogUtils.showAppRateDialog(context);
                }
                else {
                    DialogUtils.showAppCloseDialog(this);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else {
            finish();
        }
    }

    public void pickImageFromGallery()
    {
        // Sets the ad state, then opens the picker; the result comes back in onActivityResult
        // under REQUEST_CODE_VIEW_GALLERY_IMAGE.
        setAdState(AdState.StateGallery);
        ImagePickUtils.startPickImageActivity(this, REQUEST_CODE_VIEW_GALLERY_IMAGE);
    }
}
