/*
 * Hosts a four-tab pager of base-layout lists for one town hall level. It adds a bottom sheet
 * behind the floating button for picking the level, a list/grid toggle in the menu, and banner
 * plus interstitial ads. onCreate reads the starting level from the launching intent, then builds
 * the ads, the sheet and the tabs in that order. The sheet's level list and the pager share
 * currentLevel, and a new pick is pushed to every live tab fragment through the adapter's registry
 * of instantiated fragments. showFullscreenAd may show an interstitial before opening the image
 * viewer for a result, and a RESULT_OK reply makes the fragments re-query.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.drarora.cocbasecopy.ClashBaseDesigner;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.ui.adapter.TownHallListAdapter;
import com.drarora.cocbasecopy.ui.fragment.FarmingFragment;
import com.drarora.cocbasecopy.ui.fragment.HybridFragment;
import com.drarora.cocbasecopy.ui.fragment.TrophyFragment;
import com.drarora.cocbasecopy.ui.fragment.WarFragment;
import com.drarora.cocbasecopy.ui.widget.Fab;
import com.drarora.cocbasecopy.ui.widget.SlidingTabLayout;
import com.drarora.cocbasecopy.util.DisplayUtils;
import com.drarora.cocbasecopy.util.LogUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CollectionActivity extends AppCompatActivity {
    private final static String TAG = CollectionActivity.class.getSimpleName();

    /**
     * Request code for the image viewer started in gotoImageFullviewScreen; onActivityResult only
     * reacts to replies carrying this code.
     */
    private static final int REQUEST_CODE = 111;
    /**
     * Shared by every animateIn call, so all button reveal animations use the same easing curve.
     */
    private final static Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    // Interstitial Ads
    private InterstitialAd mInterstitialAdView;
    private AdView mBannerAdView;

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyViewPagerAdapter mViewPagerAdapter;

    private com.gordonwong.materialsheetfab.MaterialSheetFab materialSheetFab;
    private TownHallListAdapter mAdapter;
    /**
     * Selected town hall level, 1-based: list position p stands for level p + 1. It is seeded from
     * the intent and changed by item clicks in the sheet's list.
     */
    private int currentLevel;
    private Toolbar mToolbar;
    //UI
    private Fab mFab;
    private ListView lvTownHall;

    /**
     * Layout waiting to be opened while an interstitial is on screen; set by showFullscreenAd and
     * read in the ad's onAdClosed callback.
     */
    private BaseLayout selectedLayout;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate and setContentView so every view inflated from here on
        // passes through the icon-aware inflater. It wraps the AppCompat delegate, so AppCompat
        // view substitution still takes place.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        Intent intent = getIntent();
        // Falls back to level 5 when the launcher passed no "townhall_level" extra.
        currentLevel = intent.getIntExtra("townhall_level", 5);

        setupBannerAd();
        setupInterstitialAd();
        // setupFab must run before setupTabs. setupFab creates mAdapter and mFab, and
        // updateToolbarTitleAndFAB, called from setupTabs, does nothing while mAdapter is null.
        // Reversed, the toolbar would keep the title "Collection" and the button icon would stay
        // unset.
        setupFab();
        setupTabs();

        showIntro(mFab, "intro_town_hall_selection", getResources().getString(R.string.showcase_title_town_hall));

        // Obtain the shared Tracker instance.
        ClashBaseDesigner application = (ClashBaseDesigner) getApplication();
        // onResume runs after onCreate, so its sendScreenName call already sees this tracker.
        mTracker = application.getDefaultTracker();
    }

    private void sendScreenName(String screen) {
        // Report the screen view to analytics.
        mTracker.setScreenName("ScreenName : " + screen);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        mTracker.setScreenName(null);
    }

    private void sendEvent(String eventCategory, String eventAction, String eventLabel) {
        // Sends one event hit for the given category, action and label, always with the fixed
        // value 1.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(eventCategory)
                .setAction(eventAction)
                .setLabel(eventLabel)
                .setValue(1L)
                .build());
    }

    private void setupBannerAd() {
        // AdMob: Banner Ad
        mBannerAdView = (AdView) findViewById(R.id.ad_view_banner);

        // Banner Ad: Loading..
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The request is built either way but only sent when DisplayUtils.allowAds permits;
        // otherwise the banner is set to GONE so it takes no layout space.
        if (DisplayUtils.allowAds(this)) {
            mBannerAdView.setVisibility(View.VISIBLE);
            mBannerAdView.loadAd(adRequest);
        } else {
            mBannerAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the interstitial without loading it. Loading happens in requestNewInterstitial,
     * which is first reached from onResume after onCreate finishes.
     */
    private void setupInterstitialAd() {
        // AdMob: Interstitial Ads
        mInterstitialAdView = new InterstitialAd(this);
        mInterstitialAdView.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        mInterstitialAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After the user dismisses an interstitial, the next one is requested at once and
                // the layout stored by showFullscreenAd is opened, so the ad only delays
                // navigation; a null selectedLayout opens nothing.
                requestNewInterstitial();
                gotoImageFullviewScreen(selectedLayout);
            }
        });
    }

    private void requestNewInterstitial() {
        // AdMob: Interstitial Ads
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // If the ad object is missing it is rebuilt first, so the load always has an object to act
        // on.
        if (mInterstitialAdView != null) {
            mInterstitialAdView.loadAd(adRequest);
        } else {
            setupInterstitialAd();
            mInterstitialAdView.loadAd(adRequest);
        }
    }

    private void setupFab() {
        mFab = (Fab) findViewById(R.id.fab);
        View sheetView = findViewById(R.id.fab_sheet);
        View overlay = findViewById(R.id.overlay);
        int sheetColor = getResources().getColor(R.color.background_card);
        int fabColor = getResources().getColor(R.color.colorAccent);

        // Create material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(mFab, sheetView, overlay,
                sheetColor, fabColor);

        // The sheet listener only needs onShowSheet; onSheetShown is left empty.
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {

                // Brings the current level into view as the sheet opens: level 5 scrolls to list
                // position 4. lvTownHall is assigned further down, before any sheet can be shown.
                lvTownHall.smoothScrollToPosition(currentLevel - 1);

            }

            @Override
            public void onSheetShown() {
            }

        });

        lvTownHall = (ListView) findViewById(R.id.lv_town_hall_list);
        // The adapter is given the starting level here; setCurrentLevel keeps it in step after
        // each pick.
        mAdapter = new TownHallListAdapter(this, currentLevel);
        lvTownHall.setAdapter(mAdapter);
        lvTownHall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are 0-based and levels 1-based: tapping position 2 selects level 3.
                // Re-tapping the current level only closes the sheet and skips the title, fragment
                // and preference updates.
                if (currentLevel != position + 1) {
                    currentLevel = position + 1;
                    materialSheetFab.hideSheet();
                    updateToolbarTitleAndFAB(position + 1);
                    // Must follow the assignment of currentLevel, because updateFragment reads the
                    // field rather than taking the level as an argument.
                    updateFragment();
                    mAdapter.setCurrentLevel(currentLevel);
                    mAdapter.notifyDataSetChanged();
                    // Stored under the same key name as the intent extra read in onCreate.
                    PreferenceBackend.storeIntValueTo(CollectionActivity.this, "townhall_level", currentLevel);
                } else {
                    materialSheetFab.hideSheet();
                }
            }
        });
    }

    private void setupTabs() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // This title is replaced at once by updateToolbarTitleAndFAB below, since mAdapter already
        // exists at this point.
        getSupportActionBar().setTitle("Collection");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        updateToolbarTitleAndFAB(currentLevel);

        // + View Pager
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPagerAdapter = new MyViewPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mTabLayout.setCustomTabView(R.layout.tab_indicator, R.id.tab_icon,
                R.id.tab_title);
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page switch reports the tab title as a screen view and brings the floating
                // button back to full scale and opacity.
                String pageTitle = (String) mViewPagerAdapter.getPageTitle(position);
                sendScreenName(pageTitle);
                animateIn(mFab);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setSelectedIndicatorColors(
                getResources().getColor(R.color.tab_selected_strip));
        mTabLayout.setDistributeEvenly(true);

        /** Sliding Tab Layout Code **/
        mTabLayout.setViewPager(mViewPager);
    }

    /**
     * Acts only once mAdapter exists; the adapter maps a 1-based level to its display name and its
     * icon.
     */
    private void updateToolbarTitleAndFAB(int level) {
        if (mAdapter != null) {
            getSupportActionBar().setTitle(mAdapter.getLevelName(level));
            mFab.setImageResource(mAdapter.getLevelIconResource(level));
        }
    }

    /**
     * Four fixed tabs. Positions 0 to 3 must agree across getItem, drawablesIds, titles and the
     * casts in updateFragment and updateFragmentView. R.array.tab_item_title needs at least four
     * entries.
     */
    private class MyViewPagerAdapter extends FragmentPagerAdapter implements
            SlidingTabLayout.TabIconProvider {
        /**
         * Fragments the pager currently holds, keyed by position. It is filled in instantiateItem
         * and emptied in destroyItem, so a lookup returns null for any page that isn't alive.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<>();


        private int[] drawablesIds = new int[]{R.drawable.tab_war, R.drawable.tab_trophy,
                R.drawable.tab_farming, R.drawable.tab_hybrid};

        /**
         * Read from the outer activity's resources when the adapter is built in setupTabs, after
         * setContentView.
         */
        private String[] titles = getResources().getStringArray(R.array.tab_item_title);

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0 to 3 would return null; getCount of 4 keeps the pager from
            // asking for one.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = WarFragment.getInstance();
                    break;
                case 1:
                    fragment = TrophyFragment.getInstance();
                    break;
                case 2:
                    fragment = FarmingFragment.getInstance();
                    break;
                case 3:
                    fragment = HybridFragment.getInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getPageIconResId(int position) {
            return drawablesIds[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return a fragment the FragmentManager already holds, for example after
            // recreation, without calling getItem. Registering here rather than in getItem catches
            // both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            Log.d(TAG, "instantiateItem fragment # " + fragment.getClass().getSimpleName() + " position : " + position);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass detaches the fragment, so the registry never points at
            // a page being torn down.
            registeredFragments.remove(position);
            Log.d(TAG, "destroyItem fragment #  position : " + position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }

    /**
     * Pushes currentLevel to each tab fragment the pager currently holds; pages not instantiated
     * are skipped by the null checks.
     */
    private void updateFragment() {
        LogUtils.LOGW(TAG, "updateFragment:called");

        WarFragment warFragment = (WarFragment) mViewPagerAdapter.getRegisteredFragment(0);
        TrophyFragment trophyFragment = (TrophyFragment) mViewPagerAdapter.getRegisteredFragment(1);
        FarmingFragment farmingFragment = (FarmingFragment) mViewPagerAdapter.getRegisteredFragment(2);
        HybridFragment hybridFragment = (HybridFragment) mViewPagerAdapter.getRegisteredFragment(3);

        if (warFragment != null) {
            warFragment.query(currentLevel);
        }
        if (trophyFragment != null) {
            trophyFragment.query(currentLevel);
        }
        if (farmingFragment != null) {
            farmingFragment.query(currentLevel);
        }
        if (hybridFragment != null) {
            hybridFragment.query(currentLevel);
        }
    }

    /**
     * Same registry walk as updateFragment, passing the view mode instead: 1 for list, 2 for grid.
     */
    private void updateFragmentView(int layoutViewId) {
        LogUtils.LOGW(TAG, "updateFragmentView:called");

        WarFragment warFragment = (WarFragment) mViewPagerAdapter.getRegisteredFragment(0);
        TrophyFragment trophyFragment = (TrophyFragment) mViewPagerAdapter.getRegisteredFragment(1);
        FarmingFragment farmingFragment = (FarmingFragment) mViewPagerAdapter.getRegisteredFragment(2);
        HybridFragment hybridFragment = (HybridFragment) mViewPagerAdapter.getRegisteredFragment(3);

        if (warFragment != null) {
            warFragment.updateView(layoutViewId);
        }
        if (trophyFragment != null) {
            trophyFragment.updateView(layoutViewId);
        }
        if (farmingFragment != null) {
            farmingFragment.updateView(layoutViewId);
        }
        if (hybridFragment != null) {
            hybridFragment.updateView(layoutViewId);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ac_collection, menu);

        MenuItem listView = menu.findItem(R.id.menu_list_view);
        MenuItem gridView = menu.findItem(R.id.menu_grid_view);

        // 1 = list view, 2 = grid view
        int lastViewId = PreferenceBackend.getIntValueOf(this, "layout_view_id", 1);

        switch (lastViewId) {
            case 1:
                listView.setVisible(false);
                gridView.setVisible(true);
                break;
            case 2:
                listView.setVisible(true);
                gridView.setVisible(false);
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent returnIntent = new Intent();
                // Up returns RESULT_OK to the caller, the same as onBackPressed.
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            case R.id.menu_list_view:
                PreferenceBackend.storeIntValueTo(this, "layout_view_id", 1);
                updateFragmentView(1);
                // Rebuilds the menu through onCreateOptionsMenu, which reads the value just stored
                // and swaps which toggle item is visible.
                invalidateOptionsMenu();
                break;
            case R.id.menu_grid_view:
                PreferenceBackend.storeIntValueTo(this, "layout_view_id", 2);
                updateFragmentView(2);
                invalidateOptionsMenu();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /***
     * Animation method for anim of FAB
     *
     * @param fab
     */
    private void animateIn(FloatingActionButton fab) {
        fab.setVisibility(View.VISIBLE);

        // withLayer runs the animation on a hardware layer, and setListener(null) clears any
        // listener an earlier animation left on this view's animator.
        ViewCompat.animate(fab)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(1.0f)
                .setInterpolator(INTERPOLATOR)
                .withLayer()
                .setListener(null)
                .start();
    }

    @Override
    // This overrides the attachBaseContext, wraps our new CalligraphyContextWrapper
    // around the newly created context, essentially propagating our custom calligraphy to
    // the activity.
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.LOGE(TAG, "onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);


        /**
         * When BaseLayout is visited then the result should be processed
         */
        if (requestCode == REQUEST_CODE) {
            // Only a RESULT_OK reply from the image viewer makes every live tab re-query the
            // current level.
            if (resultCode == RESULT_OK) {
                updateFragment();
            }
        }


    }

    /**
     * Opens a layout, possibly behind an interstitial; the layout is stored first so onAdClosed
     * can open it. With a loaded ad and ads allowed, only the ad is shown and navigation waits for
     * it to close. A loaded ad with ads disallowed, an unloaded ad (which also starts a new load)
     * or no ad object opens the viewer immediately.
     */
    public void showFullscreenAd(BaseLayout layout) {
        this.selectedLayout = layout;
        if (mInterstitialAdView != null) {
            if (mInterstitialAdView.isLoaded()) {
                if (DisplayUtils.allowAds(this)) {
                    mInterstitialAdView.show();
                } else {
                    gotoImageFullviewScreen(layout);
                }
            } else {
                requestNewInterstitial();
                gotoImageFullviewScreen(layout);
            }
        } else {
            gotoImageFullviewScreen(layout);
        }
    }

    public void gotoImageFullviewScreen(BaseLayout layout) {
        if (layout != null) {
            Intent imgIntent = new Intent(CollectionActivity.this, ViewImageActivity.class);
            // If ViewImageActivity is already in the task, CLEAR_TOP removes everything above it
            // instead of stacking a second copy. The image URL travels as the intent data and the
            // layout details as extras.
            imgIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            imgIntent.setData(Uri.parse(layout.getImgUrl()));
            imgIntent.putExtra("id", layout.getId());
            imgIntent.putExtra("is_favourite", layout.isFavourite());
            imgIntent.putExtra("is_from_gallery", false);
            startActivityForResult(imgIntent, REQUEST_CODE);
        }
    }


    /***
     * Show introductory messages one-by-one
     *
     * @param view      View reference
     * @param id        id of the view which would be assigned
     * @param infoText
     */
    private void showIntro(View view, String id, String infoText) {
        // The library uses the usage id to remember whether this intro was already shown, so each
        // intro needs its own id. performClick passes the dismissing tap through to the target
        // view.
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText(infoText)
                .setTarget(view)
                .setUsageId(id) //THIS SHOULD BE UNIQUE ID
                .show();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }

        if (mInterstitialAdView != null) {
            // Requests an interstitial whenever the screen returns without one ready, so
            // showFullscreenAd is more likely to find it loaded.
            if (!mInterstitialAdView.isLoaded()) {
                requestNewInterstitial();
            }
        }
        sendScreenName(TAG);
    }

    @Override
    public void onPause() {
        // Paused before super.onPause, mirroring the resume call in onResume.
        if (mBannerAdView != null) {
            mBannerAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
        }
        // cleanUp runs after the banner is destroyed and only drops references this activity
        // holds.
        cleanUp();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With the level sheet open, back only closes the sheet; otherwise RESULT_OK is set before
        // the activity finishes.
        if (materialSheetFab.isSheetVisible()) {
            materialSheetFab.hideSheet();
        } else {
            Intent returnIntent = new Intent();
            setResult(RESULT_OK, returnIntent);
            super.onBackPressed();
        }
    }

    /**
     * Nulls the view, adapter and tracker fields, then asks the runtime for a garbage collection.
     */
    private void cleanUp() {
        mViewPager = null;
        mTabLayout = null;
        mViewPagerAdapter = null;
        mFab = null;
        materialSheetFab = null;
        lvTownHall = null;
        mAdapter = null;
        mTracker = null;
        System.gc();
    }
}
