/*
 * Shows the stored and downloaded base layouts for one builder hall level. The layouts come from
 * the local base_layout table, or are fetched over HTTP when the table has none for that level.
 * onCreate reads the stored level and view mode, initView builds the RecyclerView and runs
 * query(), and setupFab builds the level-picker sheet, whose clicks change currentLevel and query
 * again. Database rows arrive in onTaskCompleted; HTTP replies arrive in onHttpTaskCompleted,
 * which parses them and re-reads the database, so the adapter is only filled by updateList. The
 * isBuilderMapDataFetching flag stops makeHttpQuery from starting a second request before the
 * first has answered.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.taskmanager.AsyncTaskManager;
import com.drarora.cocbasecopy.taskmanager.HttpQueries;
import com.drarora.cocbasecopy.taskmanager.HttpQueryType;
import com.drarora.cocbasecopy.taskmanager.OnHttpTaskCompleteListener;
import com.drarora.cocbasecopy.taskmanager.OnTaskCompleteListener;
import com.drarora.cocbasecopy.ui.adapter.BaseLayoutAdapter;
import com.drarora.cocbasecopy.ui.adapter.BuilderHallListAdapter;
import com.drarora.cocbasecopy.ui.adapter.ItemOffsetDecoration;
import com.drarora.cocbasecopy.ui.widget.Fab;
import com.drarora.cocbasecopy.util.DialogUtils;
import com.drarora.cocbasecopy.util.JSONUtils;
import com.drarora.cocbasecopy.util.LogUtils;
import com.drarora.cocbasecopy.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class BuilderMapCollectionActivity extends MapProActivity implements OnHttpTaskCompleteListener, OnTaskCompleteListener {
    private static final String TAG = BuilderMapCollectionActivity.class.getSimpleName();

    /**
     * Request code for the full layout view; a RESULT_OK reply with this code makes
     * onActivityResult reload the list from the database.
     */
    private static final int REQUEST_CODE_FULL_VIEW = 101;

    private MaterialDialog proDialog;
    //
    private String[] hallItems;
    /**
     * currentLevel is the builder hall level, with level 2 on the first row of the level list, so
     * row index equals level minus 2. mViewId is the layout mode read in onCreate: 1 for a
     * single-column list, 2 for a two-column grid.
     */
    private int currentLevel, mViewId;
    private RecyclerView mRecyclerView;
    private BaseLayoutAdapter mLayoutAdapter;
    /**
     * Passed to the BaseLayoutAdapter constructor in initView; later changes go through the
     * adapter's removeAll and addAll.
     */
    private ArrayList<BaseLayout> myList = new ArrayList<BaseLayout>();
    //
    private ImageView ivEmpty;
    private ListView lvBuilderHall;
    private Fab mFab;
    private MaterialSheetFab materialSheetFab;
    private BuilderHallListAdapter mAdapter;
    //
    private boolean isBuilderMapDataFetching = false;

    /**
     * Runs from onDestroy after super.onDestroy. With these references gone, updateList,
     * updateView and updateToolbarTitleAndFAB take their null branches if an asynchronous query
     * answers after the screen has closed.
     */
    private void cleanup() {
        this.mRecyclerView = null;
        this.mLayoutAdapter = null;
        this.ivEmpty = null;
        this.myList = null;
        this.mFab = null;
        this.materialSheetFab = null;
        this.lvBuilderHall = null;
        this.mAdapter = null;
    }

    /**
     * Sets the layout manager from mViewId, then wires the listeners and starts the first query,
     * so mViewId must already be loaded in onCreate.
     */
    private void initView() {
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_ac_builder_base_layouts);
        mLayoutAdapter = new BaseLayoutAdapter(BuilderMapCollectionActivity.this, myList, false);
        ItemOffsetDecoration gridItemsDecoration = new ItemOffsetDecoration(BuilderMapCollectionActivity.this, R.dimen.item_offset);
        mRecyclerView.addItemDecoration(gridItemsDecoration);
        // updateView also attaches mLayoutAdapter to the RecyclerView, so the adapter must be
        // built above first.
        updateView(mViewId);
        mLayoutAdapter.setItemClickListener(new BaseLayoutAdapter.ItemClickListener() {
            @Override public void onClick(View v, int posi) {
                BaseLayout mLayout = mLayoutAdapter.getItem(posi);

                // Opening a layout needs a connection; without one, only the connectivity dialog
                // is shown and the ad state is not changed.
                if(NetworkUtils.hasConnectivity(BuilderMapCollectionActivity.this)) {
                    setAdState(AdState.StateFullView);
                    // The result comes back to onActivityResult under REQUEST_CODE_FULL_VIEW.
                    showFullscreenAdThenGo(false, mLayout, false, REQUEST_CODE_FULL_VIEW);
                }else {
                    DialogUtils.showNetworkConnectivityDialog(BuilderMapCollectionActivity.this);
                }
            }
            @Override public void onLongClick(View v, int posi) { /* do nothing */ }
        });
        mLayoutAdapter.setChildClickListener(new BaseLayoutAdapter.ChildClickListener() {
            @Override public void onFavouriteClicked(View childView) {
                // toggle favourite
                BaseLayout layout = (BaseLayout) childView.getTag();
                // The BaseLayout is read from the clicked child view's tag; a view with no tag is
                // ignored.
                if(layout != null) {
                    layout.setFavourite(!layout.isFavourite());

                    DatabaseBackend databaseBackend = DatabaseBackend.getInstance(BuilderMapCollectionActivity.this);
                    // The change is written to the database first and makeDBQuery then rebuilds
                    // the list from stored rows, so the list shows the saved state.
                    databaseBackend.updateBaseLayout(layout);

                    makeDBQuery();
                }
            }
        });
        query();
    }

    /**
     * Loads layouts with hall type "BH" at currentLevel, newest timestamp first, through
     * AsyncTaskManager; the rows return via onTaskCompleted into updateList. For currentLevel 4
     * the bound arguments are {"BH", "4"}.
     */
    private void makeDBQuery() {
        String query = "select * from base_layout where hall_type = ? and level = ? order by timestamp desc";
        String selection[] = {"BH", Integer.toString(currentLevel)};
        AsyncTaskManager.getInstance().performDatabaseQuery(BuilderMapCollectionActivity.this, query, selection, null, BuilderMapCollectionActivity.this);
    }

    /**
     * The flag is set before the request and cleared in onHttpTaskCompleted. Until then, calls
     * from a level change or the update menu item start nothing and open no second progress
     * dialog.
     */
    private void makeHttpQuery() {
        if(!isBuilderMapDataFetching) {
            isBuilderMapDataFetching = true;
            DialogUtils.showDialog(proDialog);
            AsyncTaskManager.getInstance().performHttpRequest(BuilderMapCollectionActivity.this, BuilderMapCollectionActivity.this,
                    AsyncTaskManager.HttpQueryMethod.GET, HttpQueries.getMapDataQuery("BH", currentLevel),
                    JSONUtils.getEmptyJsonEntity(), HttpQueries.getHeaders(new String[]{"", NetworkUtils.getCountryCode(BuilderMapCollectionActivity.this), getPackageName()}), HttpQueryType.QueryBuilderhallLayouts, false);
        }
    }

    /**
     * When DatabaseBackend.isAvailable returns true for "BH" and currentLevel, the stored rows are
     * used; otherwise the layouts are downloaded, and that path also ends in makeDBQuery.
     */
    private void query() {
        if (DatabaseBackend.getInstance(BuilderMapCollectionActivity.this).isAvailable("BH", currentLevel)) {
            makeDBQuery();
        }else {
            makeHttpQuery();
        }
    }

    /**
     * Builds the floating button, its sheet and the level list. It runs after initView and sets
     * mFab and mAdapter, which updateToolbarTitleAndFAB needs.
     */
    private void setupFab() {
        mFab = (Fab) findViewById(R.id.fab);
        View sheetView = findViewById(R.id.fab_sheet);
        View overlay = findViewById(R.id.overlay);
        int sheetColor = getResources().getColor(R.color.app_white);
        int fabColor = getResources().getColor(R.color.colorAccent);

        // Create material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(mFab, sheetView, overlay, sheetColor, fabColor);

        // Set material sheet event listener
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {
                // Bring the current level into view
                lvBuilderHall.smoothScrollToPosition(currentLevel-2);
            }

            @Override
            public void onSheetShown() {
            }
        });

        lvBuilderHall = (ListView) findViewById(R.id.lv_builder_hall_list);
        mAdapter = new BuilderHallListAdapter(BuilderMapCollectionActivity.this, currentLevel);
        lvBuilderHall.setAdapter(mAdapter);
        lvBuilderHall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, View v, int posi, final long l) {
                if(NetworkUtils.hasConnectivity(BuilderMapCollectionActivity.this)) {
                    // Row 0 is level 2, so position 3 selects level 5; tapping the level already
                    // shown only closes the sheet.
                    if(currentLevel != (posi+2)) {
                        incrementAdShowCounter();
                        currentLevel = (posi + 2);
                        recordEvent("FAB", "builderhall_fab", "BH-" + currentLevel);
                        materialSheetFab.hideSheet();
                        updateToolbarTitleAndFAB(currentLevel);
                        // query uses the new currentLevel set above: a level with stored rows
                        // loads from the database, others are downloaded.
                        query();
                        mAdapter.setCurrentLevel(currentLevel);
                        mAdapter.notifyDataSetChanged();
                        incrementAdShowCounter();
                        // Saved under "builder_hall_level" so onCreate reopens this level next
                        // time instead of its default of 3.
                        PreferenceBackend.storeIntValueTo(BuilderMapCollectionActivity.this, "builder_hall_level", currentLevel);
                    }else materialSheetFab.hideSheet();
                }else  {
                    // Without a connection, the level stays as it was.
                    materialSheetFab.hideSheet();
                    DialogUtils.showNetworkConnectivityDialog(BuilderMapCollectionActivity.this);
                }
            }
        });
        // Replaces the "BH - 3" title from onCreate with the entry for the stored level, now that
        // mAdapter and mFab exist.
        updateToolbarTitleAndFAB(currentLevel);
    }

    /**
     * Highlights the given view with an explanation; the id is the key under which
     * MaterialIntroView tracks this hint.
     */
    private void showIntro(View view, String id, String title) {
        new MaterialIntroView.Builder(BuilderMapCollectionActivity.this)
                .enableDotAnimation(true)
                .setFocusGravity(FocusGravity.CENTER)
                .setFocusType(Focus.MINIMUM)
                .setDelayMillis(200)
                .enableFadeAnimation(true)
                .performClick(true)
                .setInfoText(title)
                .setTarget(view)
                .setUsageId(id) //THIS SHOULD BE UNIQUE ID
                .show();
    }

    /**
     * The title comes from the bh_list_items array at index level minus 2, so level 3 uses the
     * second entry. Nothing happens until setupFab has created mAdapter.
     */
    private void updateToolbarTitleAndFAB(int level) {
        if(mAdapter != null) {
            getSupportActionBar().setTitle(hallItems[level-2]);
            mFab.setImageResource(mAdapter.getLevelIconResource(level));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        LogUtils.LOGE(TAG, "onActivityResult requestCode : "+requestCode+" resultCode : "+resultCode);

        // Only a RESULT_OK reply from the full view reloads the list from the database; other
        // results leave the list as it is.
        if(requestCode == REQUEST_CODE_FULL_VIEW) {
            if(resultCode == RESULT_OK) {
                makeDBQuery();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open level sheet. Only a second press leaves, returning RESULT_OK,
        // which COCMapActivity answers by showing a fullscreen ad.
        if(materialSheetFab.isSheetVisible()) {
            materialSheetFab.hideSheet();
        }else {
            setResult(RESULT_OK, new Intent());
            super.onBackPressed();
        }
    }

    @Override
    public void onConnectionChanged() { /* do nothing */ }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_builder_map_collection);
        // The level defaults to 3 and the view mode to 1 (list) when nothing has been stored.
        currentLevel = PreferenceBackend.getIntValueOf(this, "builder_hall_level", 3);
        mViewId = PreferenceBackend.getIntValueOf(this, "layout_view_id", 1);
        proDialog = DialogUtils.getProgressDialog(BuilderMapCollectionActivity.this, getResources().getString(R.string.pro_dialog_load_data_title), getResources().getString(R.string.pro_dialog_load_data_content));
        hallItems = getResources().getStringArray(R.array.bh_list_items);
        // Placeholder title; setupFab replaces it with the stored level's name.
        setupToolbar("BH - 3");
        setupBannerAd();
        setupInterstitialAd();
        // initView needs mViewId and currentLevel loaded above. setupFab then sets mAdapter and
        // mFab and fixes the title. showIntro targets mFab, so it comes last.
        initView();
        setupFab();
        showIntro(mFab, "intro_builder_hall_selection", getResources().getString(R.string.showcase_title_builder_hall));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ac_collection, menu);

        MenuItem listViewItem = menu.findItem(R.id.menu_list_view);
        MenuItem gridViewItem = menu.findItem(R.id.menu_grid_view);

        // The menu offers a switch to the other mode: in list mode (1) only the grid item is
        // visible, in grid mode (2) only the list item. Any other value leaves both items as the
        // menu resource defines them.
        int layoutViewId = PreferenceBackend.getIntValueOf(BuilderMapCollectionActivity.this, "layout_view_id", 1);
        switch (layoutViewId) {
            case 1 : { listViewItem.setVisible(false); gridViewItem.setVisible(true); return true; }
            case 2 : { listViewItem.setVisible(true); gridViewItem.setVisible(false); return true; }
            default : return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cleanup();
        System.gc();
    }

    @Override
    public void onHttpTaskCompleted(HttpQueryType queryType, String output) {
        LogUtils.LARGELOG(TAG, "onHttpTaskCompleted : " + output);
        // A null output is treated as a failed request. The flag is cleared and the dialog hidden
        // so a new request can start, and the list is left unchanged.
        if(output == null) {
            isBuilderMapDataFetching = false;
            DialogUtils.hideDialog(proDialog);
        } else {
            switch (queryType) {
                case QueryBuilderhallLayouts: {
                    isBuilderMapDataFetching = false;
                    DialogUtils.hideDialog(proDialog);
                    // The list is rebuilt through makeDBQuery rather than from the response text,
                    // so both data sources end in updateList.
                    JSONUtils.parseLayoutsJsonResponse(BuilderMapCollectionActivity.this, output);
                    makeDBQuery();
                }
                break;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Home also returns RESULT_OK, the same as leaving with back.
            case android.R.id.home : { setResult(RESULT_OK, new Intent()); finish(); return true; }
            case R.id.menu_list_view : {
                // The preference is written before invalidateOptionsMenu because
                // onCreateOptionsMenu reads the mode back from the preference, not from the view.
                PreferenceBackend.storeIntValueTo(this, "layout_view_id", 1);
                updateView(1);
                invalidateOptionsMenu();
                return true;
            }
            case R.id.menu_grid_view : {
                PreferenceBackend.storeIntValueTo(this, "layout_view_id", 2);
                updateView(2);
                invalidateOptionsMenu();
                return true;
            }
            case R.id.menu_update_layouts : {
                // Skips the database check in query(), but is still ignored while a request is in
                // flight.
                makeHttpQuery();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the rows from makeDBQuery.
     */
    @Override public void onTaskCompleted(List<BaseLayout> list) { updateList(list); }

    /**
     * list must not be null, because its size is read first. An empty list shows the empty image;
     * otherwise the image is made INVISIBLE and the adapter contents are replaced as a whole.
     */
    public void updateList(List<BaseLayout> list) {
        LogUtils.LOGW(TAG, "updateList called SIZE : " + list.size());

        if(list.isEmpty()) {
            if(ivEmpty != null) ivEmpty.setVisibility(View.VISIBLE);
        }else {
            if (ivEmpty != null) ivEmpty.setVisibility(View.INVISIBLE);
        }
        // mLayoutAdapter is null after cleanup if a query answers after onDestroy.
        if(mLayoutAdapter != null) {
            mLayoutAdapter.removeAll();
            mLayoutAdapter.addAll(list);
            mLayoutAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only ids 1 and 2 change anything; any other id, or a null RecyclerView, returns before the
     * adapter is reattached.
     */
    public void updateView(int viewId) {
        switch (viewId) {
            case 1 : { if(mRecyclerView != null) { mRecyclerView.setLayoutManager(new LinearLayoutManager(this)); } else return; break; }
            case 2 : { if(mRecyclerView != null) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(BuilderMapCollectionActivity.this, 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // In the two-column grid, items whose view type is at or above
                        // TYPE_FB_NATIVE_ADS take both spans, so such an item fills a whole row
                        // while each layout takes half.
                        int viewType = mLayoutAdapter.getItemViewType(position);
                        if(viewType >= BaseLayoutAdapter.TYPE_FB_NATIVE_ADS) {return 2;}
                        else {return 1;}
                    }
                });
                mRecyclerView.setLayoutManager(gridLayoutManager);
            } else return; break; }
            default: return;
        }
        // Reattaching the adapter after the layout manager is swapped redraws the current items in
        // the new arrangement.
        mRecyclerView.setAdapter(mLayoutAdapter);
    }
}
