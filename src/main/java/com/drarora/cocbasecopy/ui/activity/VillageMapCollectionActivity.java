/*
 * Shows town hall base layouts for one selected level across four tabbed fragments, with a
 * floating button that opens a sheet listing the levels. The level is read from preferences at
 * creation (default 5). Picking another level in the sheet stores it, updates the title and FAB
 * icon, and calls query(). query() either tells the live fragments to reload for that level, when
 * DatabaseBackend reports "TH" data for it, or starts an HTTP fetch behind a progress dialog whose
 * callback parses the response and then refreshes the fragments the same way. The pager adapter
 * tracks the currently instantiated fragments so the activity can reach them, and menu items
 * toggle a list or grid layout stored under "layout_view_id".
 */
package com.drarora.cocbasecopy.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.mikepenz.iconics.context.IconicsLayoutInflater;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.taskmanager.AsyncTaskManager;
import com.drarora.cocbasecopy.taskmanager.HttpQueries;
import com.drarora.cocbasecopy.taskmanager.HttpQueryType;
import com.drarora.cocbasecopy.taskmanager.OnHttpTaskCompleteListener;
import com.drarora.cocbasecopy.ui.adapter.TownHallListAdapter;
import com.drarora.cocbasecopy.ui.fragment.FarmingFragment;
import com.drarora.cocbasecopy.ui.fragment.HybridFragment;
import com.drarora.cocbasecopy.ui.fragment.TrophyFragment;
import com.drarora.cocbasecopy.ui.fragment.WarFragment;
import com.drarora.cocbasecopy.ui.widget.Fab;
import com.drarora.cocbasecopy.ui.widget.SlidingTabLayout;
import com.drarora.cocbasecopy.util.DialogUtils;
import com.drarora.cocbasecopy.util.JSONUtils;
import com.drarora.cocbasecopy.util.LogUtils;
import com.drarora.cocbasecopy.util.NetworkUtils;

/**
 * Implements OnHttpTaskCompleteListener because makeHttpQuery passes this activity to
 * AsyncTaskManager as the listener, so results come back through onHttpTaskCompleted.
 */
public class VillageMapCollectionActivity extends MapProActivity implements OnHttpTaskCompleteListener {

    private final static String TAG = VillageMapCollectionActivity.class.getSimpleName();
    /**
     * Matched in onActivityResult, where only this request code together with RESULT_OK triggers a
     * fragment reload.
     */
    private static final int REQUEST_CODE_FULL_VIEW = 101;
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();
    private TownHallListAdapter mAdapter;
    private ViewPager mViewPager;
    private ListView lvTownHall;
    private MyViewPagerAdapter mViewPagerAdapter;
    private SlidingTabLayout mTabLayout;
    private Fab mFab;
    private MaterialSheetFab materialSheetFab;
    private Toolbar mToolbar;
    private MaterialDialog proDialog;
    /**
     * Title strings per level, indexed by level minus one, so level 1 is hallItems[0] and level 5
     * is hallItems[4].
     */
    private String[] hallItems;
    /**
     * One-based town hall level, kept equal to the sheet list position plus one.
     */
    private int currentLevel;
    /**
     * Guards makeHttpQuery against overlapping requests; it is cleared in onHttpTaskCompleted both
     * on a null response and on a QueryTownhallLayouts result.
     */
    private boolean isVillageMapDataFetching = false;

    /**
     * Makes the button visible and animates scale and alpha up to 1; setListener(null) clears any
     * listener left on the same view by an earlier animation.
     */
    private void animateIn(FloatingActionButton fab_normal) {

        fab_normal.setVisibility(View.VISIBLE);
        ViewCompat.animate(fab_normal).scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                .setInterpolator(INTERPOLATOR).withLayer().setListener(null).start();

    }

    /**
     * Drops references to views, adapters and the sheet after the activity is destroyed.
     */
    private void cleanup() {

        mViewPager = null;
        mTabLayout = null;
        mViewPagerAdapter = null;
        mFab = null;
        materialSheetFab = null;
        lvTownHall = null;
        mAdapter = null;
    }

    private void makeHttpQuery() {
        // A second call while a fetch is in flight returns without showing another dialog or
        // sending another request.
        if (isVillageMapDataFetching) {
            return;
        } else {
            isVillageMapDataFetching = true;
        }
        DialogUtils.showDialog(proDialog);
        // Sends a GET for the "TH" layouts of currentLevel; the reply arrives in
        // onHttpTaskCompleted tagged QueryTownhallLayouts.
        AsyncTaskManager.getInstance().performHttpRequest(this, this, AsyncTaskManager.HttpQueryMethod.GET,
                HttpQueries.getMapDataQuery("TH", currentLevel),
                JSONUtils.getEmptyJsonEntity(),
                HttpQueries.getHeaders(new String[]{"", NetworkUtils.getCountryCode(this), getPackageName()}),
				HttpQueryType.QueryTownhallLayouts, false);
    }

    private void query() {
        // Uses stored data when present and goes to the network only when DatabaseBackend has
        // nothing for this level.
        if (DatabaseBackend.getInstance(this).isAvailable("TH", currentLevel)) {
            updateFragment();
        } else {
            makeHttpQuery();
        }
    }

    /**
     * Must run before setupTabs: updateToolbarTitleAndFAB does nothing while mAdapter is null, and
     * it uses mFab, so the title and icon are only set once this has created both.
     */
    private void setupFab() {
        mFab = (Fab) findViewById(R.id.fab);

        View sheetView = findViewById(R.id.fab_sheet);
        View overlay = findViewById(R.id.overlay);
        int sheetColor = getResources().getColor(R.color.background_card);
        int fabColor = getResources().getColor(R.color.colorAccent);

        // Initialize material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(mFab, sheetView, overlay,
                sheetColor, fabColor);

        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {

            @Override
            public void onShowSheet() {
                // Called when the material sheet's "show" animation starts.
                lvTownHall.smoothScrollToPosition(currentLevel - 1);
            }

            @Override
            public void onSheetShown() {
                // Called when the material sheet's "show" animation ends.
            }

        });


        lvTownHall = (ListView) findViewById(R.id.lv_town_hall_list);
        mAdapter = new TownHallListAdapter(this, currentLevel);
        lvTownHall.setAdapter(mAdapter);

        lvTownHall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Changing level needs connectivity, because query() may have to fetch over HTTP;
                // without it the sheet closes and a connectivity dialog is shown instead.
                if (NetworkUtils.hasConnectivity(VillageMapCollectionActivity.this)) {
                    // Tapping the row of the level already shown only closes the sheet, with no
                    // reload. Tapping position 6 sets level 7 and uses hallItems[6] as the title.
                    if (currentLevel != (position + 1)) {
                        currentLevel = position + 1;
                        recordEvent("FAB", "townhall_fab", "TH-" + currentLevel);
                        materialSheetFab.hideSheet();
                        updateToolbarTitleAndFAB(currentLevel);
                        query();
                        mAdapter.setCurrentLevel(currentLevel);
                        mAdapter.notifyDataSetChanged();
                        incrementAdShowCounter();
                        // Persisting the level makes the next onCreate start from it instead of
                        // the default 5.
                        PreferenceBackend.storeIntValueTo(VillageMapCollectionActivity.this,
                                "town_hall_level", currentLevel);
                    } else {
                        materialSheetFab.hideSheet();
                    }
                } else {
                    materialSheetFab.hideSheet();
                    DialogUtils.showNetworkConnectivityDialog(VillageMapCollectionActivity.this);
                }
            }
        });

    }

    private void setupTabs() {

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        updateToolbarTitleAndFAB(currentLevel);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPagerAdapter = new MyViewPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        mTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mTabLayout.setCustomTabView(R.layout.tab_indicator, R.id.tab_icon, R.id.tab_title);
        // Each tab change counts toward the ad counter, records the tab title as a screen view and
        // shows the FAB again.
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                incrementAdShowCounter();
                String title = (String) mViewPagerAdapter.getPageTitle(position);
                recordScreenView(title);
                mFab.show();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        mTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip));

        mTabLayout.setDistributeEvenly(true);
        // Connects the pager last, after the tab view, colors and even distribution are
        // configured.
        mTabLayout.setViewPager(mViewPager);

    }

    /**
     * Points an intro overlay at the given view after a 200 ms delay; usageId is the key the
     * library uses to identify this particular intro.
     */
    private void showIntro(View mainFAB, String usageId, String content) {
        new MaterialIntroView.Builder(this)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText(content)
                .setTarget(mainFAB)
                .setUsageId(usageId) //THIS SHOULD BE UNIQUE ID
                .show();
    }

    /**
     * Fragment positions 0 to 3 follow the order in MyViewPagerAdapter.getItem, which the casts
     * depend on. Pages not currently instantiated return null and are skipped, so only live
     * fragments reload.
     */
    private void updateFragment() {

        LogUtils.LOGW(TAG, "updateFragment:called");
        if (mViewPagerAdapter != null) {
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
    }

    /**
     * Passes the layout mode to every live fragment: 1 for list and 2 for grid, as stored under
     * "layout_view_id".
     */
    private void updateFragmentView(int viewId) {

        LogUtils.LOGW(TAG, "updateFragmentView:called");
        if (mViewPagerAdapter != null) {
            WarFragment warFragment = (WarFragment) mViewPagerAdapter.getRegisteredFragment(0);
            TrophyFragment trophyFragment = (TrophyFragment) mViewPagerAdapter.getRegisteredFragment(1);
            FarmingFragment farmingFragment = (FarmingFragment) mViewPagerAdapter.getRegisteredFragment(2);
            HybridFragment hybridFragment = (HybridFragment) mViewPagerAdapter.getRegisteredFragment(3);
            if (warFragment != null) {
                warFragment.updateView(viewId);
            }
            if (trophyFragment != null) {
                trophyFragment.updateView(viewId);
            }
            if (farmingFragment != null) {
                farmingFragment.updateView(viewId);
            }
            if (hybridFragment != null) {
                hybridFragment.updateView(viewId);
            }
        }
    }

    /**
     * Level must lie between 1 and hallItems.length, or indexing hallItems throws. Nothing changes
     * while the sheet list adapter is not yet created.
     */
    private void updateToolbarTitleAndFAB(int level) {
        if (mAdapter != null) {
            getSupportActionBar().setTitle(hallItems[level - 1]);
            mFab.setImageResource(mAdapter.getLevelIconResource(level));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.LOGE(TAG, "onActivityResult requestCode : " + requestCode + " resultCode : " + resultCode);
        // Reloads the fragments for the current level when the full-view screen returns with
        // RESULT_OK.
        if (requestCode == REQUEST_CODE_FULL_VIEW) {
            if (resultCode == RESULT_OK) {
                updateFragment();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open level sheet; a later one sets RESULT_OK and leaves.
        if (materialSheetFab.isSheetVisible()) {
            materialSheetFab.hideSheet();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

    @Override
    public void onConnectionChanged() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the Iconics inflater is in place before the AppCompat
        // delegate inflates any views; a layout inflater accepts only one factory.
        LayoutInflaterCompat.setFactory(getLayoutInflater(), new IconicsLayoutInflater(getDelegate()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_village_map_collection);
        // Restores the last chosen level, or 5 when none is stored.
        currentLevel = PreferenceBackend.getIntValueOf(this, "town_hall_level", 5);
        proDialog = DialogUtils.getProgressDialog(this, getResources().getString(R.string.pro_dialog_load_data_title),
                getResources().getString(R.string.pro_dialog_load_data_content));
        hallItems = getResources().getStringArray(R.array.th_list_items);

        // Placeholder title; setupTabs replaces it with hallItems[currentLevel - 1] through
        // updateToolbarTitleAndFAB.
        setupToolbar("TH - 5");
        setupBannerAd();
        setupInterstitialAd();
        setupFab();
        setupTabs();

        // Runs after setupTabs, so the pager adapter exists, although fragments not yet
        // instantiated are skipped by updateFragment.
        query();
        showIntro(mFab, "intro_town_hall_selection", getResources().getString(R.string.showcase_title_town_hall));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ac_collection, menu);
        MenuItem listItem = menu.findItem(R.id.menu_list_view);
        MenuItem gridItem = menu.findItem(R.id.menu_grid_view);
        // 1 = list view, 2 = grid view
        int layoutId = PreferenceBackend.getIntValueOf(this, "layout_view_id", 1);
        // Shows only the item for switching to the other mode; a stored value other than 1 or 2
        // leaves both items as the menu resource defines them.
        switch (layoutId) {
            case 1:
                listItem.setVisible(false);
                gridItem.setVisible(true);
                break;
            case 2:
                listItem.setVisible(true);
                gridItem.setVisible(false);
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanup();
        System.gc();
    }


    @Override
    public void onHttpTaskCompleted(HttpQueryType queryType, String response) {
        LogUtils.LARGELOG(TAG, "onHttpTaskCompleted : " + response);
        // A null response only resets the fetch flag and hides the dialog, so the fragments keep
        // their current content.
        if (response == null) {
            isVillageMapDataFetching = false;
            DialogUtils.hideDialog(proDialog);
            return;
        }

        switch (queryType) {
            case QueryTownhallLayouts:
                isVillageMapDataFetching = false;
                DialogUtils.hideDialog(proDialog);
                // Parsing happens before updateFragment so the fragments reload after the response
                // has been handled.
                JSONUtils.parseLayoutsJsonResponse(VillageMapCollectionActivity.this, response);
                updateFragment();
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up button returns RESULT_OK in the same way as a back press.
            case android.R.id.home:
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                return true;
            // Stores grid mode, switches the live fragments, and invalidates the menu so
            // onCreateOptionsMenu runs again and swaps which toggle item is visible.
            case R.id.menu_grid_view:
                PreferenceBackend.storeIntValueTo(this, "layout_view_id", 2);
                updateFragmentView(2);
                invalidateOptionsMenu();
                return true;
            case R.id.menu_list_view:
                PreferenceBackend.storeIntValueTo(this, "layout_view_id", 1);
                updateFragmentView(1);
                invalidateOptionsMenu();
                return true;
            // Fetches even when the database already has data for this level, and is still subject
            // to the in-flight guard.
            case R.id.menu_update_layouts:
                makeHttpQuery();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        recordScreenView(TAG);
    }

    /**
     * Pager adapter for the four tabs; it also supplies tab icons to SlidingTabLayout and records
     * which fragment is currently attached at each position.
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter implements SlidingTabLayout.TabIconProvider {

        /**
         * Icons in the same order as getItem: war, trophy, farming, hybrid.
         */
        private int[] drawablesIds =
                new int[]{R.drawable.tab_war, R.drawable.tab_trophy, R.drawable.tab_farming, R.drawable.tab_hybrid};

        private String[] titles;

        /**
         * Live fragments by position; filled in instantiateItem and cleared in destroyItem, so a
         * lookup for a detached page returns null.
         */
        private SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
            titles = getResources().getStringArray(R.array.tab_item_title);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass detaches the fragment, so updateFragment no longer
            // reaches it.
            registeredFragments.remove(position);
            Log.d(TAG, "destroyItem fragment #  position : " + position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Fixed page count, matching the four cases in getItem and the four entries in
            // drawablesIds.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return WarFragment.getInstance();
                case 1:
                    return TrophyFragment.getInstance();
                case 2:
                    return FarmingFragment.getInstance();
                case 3:
                    return HybridFragment.getInstance();
            }
            // Positions outside 0 to 3 give null; getCount keeps the pager from asking for them.
            return null;
        }

        @Override
        public int getPageIconResId(int position) {
            // No bounds check; position must be 0 to 3.
            return drawablesIds[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        /**
         * FragmentPagerAdapter may return a fragment the FragmentManager already holds instead of
         * calling getItem, so registering here records both new and reattached fragments.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            Log.d(TAG, "instantiateItem fragment # " + fragment.getClass().getSimpleName() + " position : " + position);
            return fragment;
        }
    }
}
