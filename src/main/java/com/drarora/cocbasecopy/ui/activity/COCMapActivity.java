/*
 * Entry screen with two image tiles, each opening a layout collection: the village one or the
 * builder base one. A tile click checks connectivity, increments the ad counter, sets the
 * collection ad state and starts the target for a result with REQUEST_CODE_BROWSE_COLLECTION. When
 * that screen returns RESULT_OK, as BuilderMapCollectionActivity does on back and home,
 * onActivityResult shows a fullscreen ad.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.util.DialogUtils;
import com.drarora.cocbasecopy.util.LogUtils;
import com.drarora.cocbasecopy.util.NetworkUtils;
import com.squareup.picasso.Picasso;

public class COCMapActivity extends MapProActivity {
    private static final String TAG = COCMapActivity.class.getSimpleName();

    private static final int REQUEST_CODE_BROWSE_COLLECTION = 201;

    private FrameLayout frameCOCMap, frameBuilderBase;
    private MaterialDialog dialog;

    private void initresources() {
        ImageView cocMap = (ImageView) findViewById(R.id.iv_ac_home_coc_map_collection);
        ImageView builderBase = (ImageView) findViewById(R.id.iv_ac_home_builder_base_collection);

        Uri mapUri = Uri.parse("android.resource://"+getPackageName()+"/drawable/" + "bg_coc_map");
        Uri builderUri = Uri.parse("android.resource://"+getPackageName()+"/drawable/" + "bg_builder_base");

        Picasso.with(this).load(mapUri).fit().centerCrop().into(cocMap);
        Picasso.with(this).load(builderUri).fit().centerCrop().into(builderBase);

        frameCOCMap = (FrameLayout) findViewById(R.id.fl_ac_home_coc_map_collection);
        frameCOCMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, neither the counter nor the screen changes; only the
                // connectivity dialog is shown.
                if (NetworkUtils.hasConnectivity(COCMapActivity.this)) {
                    incrementAdShowCounter();
                    gotoVillageMapCollectionScreen();
                } else {
                    DialogUtils.showNetworkConnectivityDialog(COCMapActivity.this);
                }
            }
        });

        frameBuilderBase = (FrameLayout) findViewById(R.id.fl_ac_home_builder_base_collection);
        frameBuilderBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.hasConnectivity(COCMapActivity.this)) {
                    incrementAdShowCounter();
                    gotoBuilderMapCollectionScreen();
                } else {
                    DialogUtils.showNetworkConnectivityDialog(COCMapActivity.this);
                }
            }
        });

        dialog = DialogUtils.getBasicDialog(this, getResources().getString(R.string.dialog_internet_connection_title), getResources().getString(R.string.dialog_internet_connection_content));
    }

    /**
     * The ad state is set before launch. FLAG_ACTIVITY_CLEAR_TOP closes activities above an
     * existing instance of the target in the task instead of stacking a new one.
     */
    public void gotoBuilderMapCollectionScreen() {
        setAdState(AdState.StateCollection);
        Intent mIntent = new Intent(COCMapActivity.this, BuilderMapCollectionActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(mIntent, REQUEST_CODE_BROWSE_COLLECTION);
    }

    public void gotoVillageMapCollectionScreen() {
        setAdState(AdState.StateCollection);
        Intent mIntent = new Intent(COCMapActivity.this, VillageMapCollectionActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(mIntent, REQUEST_CODE_BROWSE_COLLECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        LogUtils.LOGE(TAG, "onActivityResult requestCode : "+requestCode+" resultCode : "+resultCode);
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Only RESULT_OK from a collection screen triggers the ad; any other result shows nothing.
        if (requestCode == REQUEST_CODE_BROWSE_COLLECTION) {
            if (resultCode == RESULT_OK) {
                showOnlyFullscreenAd(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK to whatever started this screen.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    public void onConnectionChanged() { /* do nothing */ }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coc_map);
        setupToolbar(getString(R.string.screen_coc_map_title));
        // Runs after setContentView so its findViewById lookups find the tiles.
        initresources();

        setupBannerAd();
        setupInterstitialAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){ setResult(RESULT_OK, new Intent()); finish(); return true;
        }else return super.onOptionsItemSelected(item);
    }
}
