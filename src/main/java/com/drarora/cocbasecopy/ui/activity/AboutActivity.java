/*
 * Builds the About screen in onCreate in a fixed order: layout, screen-view record under the
 * class's simple name, a toolbar titled About, the text, then the banner ad. The toolbar's home
 * button closes the screen.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.drarora.cocbasecopy.R;

/**
 * The About screen: what the app is and its installed version.
 */
public class AboutActivity extends MapBaseActivity {
    private static String TAG = AboutActivity.class.getSimpleName();

    private TextView tvAbout;

    private void initResources() {
        tvAbout = (TextView) findViewById(R.id.tv_ac_about);
        // If the package lookup fails, the version stays empty and the text is still set.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // about_text is formatted with two arguments: the app name first, then the version name.
        tvAbout.setText(getString(R.string.about_text, getString(R.string.app_name), version));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        recordScreenView(TAG);
        setupToolbar("About");
        initResources();
        setupBannerAd();
    }

    @Override public void onDestroy() { super.onDestroy(); tvAbout = null; }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow; it ends this activity instead of navigating
        // up.
        if(item.getItemId() == android.R.id.home){ finish(); return true;
        }else return super.onOptionsItemSelected(item);
    }
}
