/*
 * Shows the privacy policy page in a WebView, under a toolbar with a back arrow and above a banner
 * ad, reusing the base screen's analytics, toolbar and ad setup.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.taskmanager.HttpQueries;

public class PrivacyPolicyActivity extends com.drarora.cocbasecopy.ui.activity.MapBaseActivity {

    private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();
    private WebView wvPrivacyPolicy;

    private void initResources() {
        wvPrivacyPolicy = (WebView) findViewById(R.id.wv_privacy_policy);
        // The page address comes from HttpQueries.
        wvPrivacyPolicy.loadUrl(HttpQueries.getPrivacyPolicyQuery());
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because setupToolbar, setupBannerAd and initResources all
        // look up views in it.
        setContentView(R.layout.activity_privacy_policy);

        // Record the view in analytics
        recordScreenView(TAG);

        setupToolbar("Privacy Policy");

        // Setup ads
        setupBannerAd();

        initResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wvPrivacyPolicy = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close the screen when the Home/Up button is clicked
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen; other items go to the default handling.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
