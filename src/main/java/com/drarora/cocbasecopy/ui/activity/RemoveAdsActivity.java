/*
 * Shows the remove-ads screen using the toolbar, banner and screen-view helpers inherited from
 * MapBaseActivity. Each time it resumes, it hides the date label while ads are allowed; otherwise
 * it shows the time stored under "ads_timestamp", formatted by DisplayUtils.getDate. Both the up
 * button and back return RESULT_OK to the caller.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.util.DisplayUtils;

public class RemoveAdsActivity extends MapBaseActivity {
    private final static String TAG = RemoveAdsActivity.class.getSimpleName();

    private TextView tvDate;
    private Button btnWatchNow;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_ads);
        tvDate = (TextView) findViewById(R.id.tv_date);

        recordScreenView(TAG);
        setupToolbar("Remove Ads");
        setupBannerAd();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, not only in onCreate, so the label follows changes made
        // while the screen was away.
        if (DisplayUtils.allowAds(this)) {
            tvDate.setVisibility(View.GONE);
        } else {
            // 0 is the fallback when nothing is stored; it is still passed to updateUI and
            // formatted.
            long timestamp = PreferenceBackend.getLongValueOf(this, "ads_timestamp", 0L);
            updateUI(timestamp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    public void updateUI(long milliseconds) {
        tvDate.setVisibility(View.VISIBLE);
        tvDate.setText(DisplayUtils.getDate(this, milliseconds));
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }
}
