/*
 * Shows the help and FAQ text, an HTML string resource rendered as styled text with tappable
 * links, under a toolbar and banner ad. The screen view is recorded under the class's simple name.
 */
package com.drarora.cocbasecopy.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.drarora.cocbasecopy.R;

public class HelpActivity extends MapBaseActivity {
    private static String TAG = HelpActivity.class.getSimpleName();

    private TextView tvHelp;

    private void initResources() {
        tvHelp = (TextView) findViewById(R.id.tv_ac_help_and_faqs);
        tvHelp.setText(Html.fromHtml(getResources().getString(R.string.help_and_faqs)));
        // Without LinkMovementMethod, the links produced by Html.fromHtml would be displayed but
        // would not respond to taps.
        tvHelp.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        recordScreenView(TAG);
        setupToolbar("Help and FAQs");
        initResources();
        setupBannerAd();
    }

    @Override public void onDestroy() { super.onDestroy(); tvHelp = null; }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){ finish(); return true;
        }else return super.onOptionsItemSelected(item);
    }
}
