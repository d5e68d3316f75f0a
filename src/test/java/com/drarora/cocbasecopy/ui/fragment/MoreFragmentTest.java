/*
 * Opens the More screen from the drawer and taps each of its four rows. Row 0 sends a browser
 * intent, and rows 1 to 3 open the help, privacy policy and about screens. On the help screen a
 * link inside the text is tapped with synthetic touch events. Each opened screen is then left
 * through its home button.
 */
package com.drarora.cocbasecopy.ui.fragment;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;
import com.drarora.cocbasecopy.taskmanager.HttpQueries;
import com.drarora.cocbasecopy.ui.activity.AboutActivity;
import com.drarora.cocbasecopy.ui.activity.HelpActivity;
import com.drarora.cocbasecopy.ui.activity.MainActivity;
import com.drarora.cocbasecopy.ui.activity.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    @After
    public void tearDown() {
        DatabaseBackend.getInstance(app()).closeConnecion();
    }

    /**
     * Clicks a row using its index as both position and id. Row 0 hands off to a browser, so there
     * is no activity of the app to return, and the caller reads the started intent itself; other
     * rows return what next() gives.
     */
    private static Activity tapRow(ListView list, int row) throws Exception {
        list.performItemClick(list.getChildAt(row), row, row);
        return row == 0 ? null : next();
    }

    /**
     * The home menu item must finish the screen.
     */
    private static void home(Activity screen) {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rowsOpenBrowserHelpPrivacyPolicyAndAbout() throws Exception {
        MainActivity main = startMain();
        drawer(main, "More");
        ListView list = main.findViewById(R.id.lv_more_list);
        assertEquals(4, list.getChildCount());

        tapRow(list, 0);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http", browser.getData().getScheme());

        Activity help = tapRow(list, 1);
        assertTrue(help instanceof HelpActivity);
        TextView text = help.findViewById(R.id.tv_ac_help_and_faqs);
        assertTrue(text.getText().toString().contains("How do I browse layouts?"));
        // A tap on the link opens it.
        Spanned spanned = (Spanned) text.getText();
        URLSpan link = spanned.getSpans(0, spanned.length(), URLSpan.class)[0];
        Layout layout = text.getLayout();
        // One character past the span start lies inside the link. x and y are layout coordinates
        // shifted by the TextView's padding, and y sits 2 pixels above the baseline so the point
        // stays within the line.
        int offset = spanned.getSpanStart(link) + 1;
        float x = layout.getPrimaryHorizontal(offset) + text.getTotalPaddingLeft();
        float y = layout.getLineBaseline(layout.getLineForOffset(offset)) + text.getTotalPaddingTop() - 2;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent opened = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link.getURL(), opened.getDataString());
        home(help);

        Activity privacy = tapRow(list, 2);
        assertTrue(privacy instanceof PrivacyPolicyActivity);
        WebView page = privacy.findViewById(R.id.wv_privacy_policy);
        // The WebView must load exactly the URL that HttpQueries builds.
        assertEquals(HttpQueries.getPrivacyPolicyQuery(), shadowOf(page).getLastLoadedUrl());
        home(privacy);

        Activity about = tapRow(list, 3);
        assertTrue(about instanceof AboutActivity);
        assertTrue(((TextView) about.findViewById(R.id.tv_ac_about)).getText().toString()
                .startsWith(about.getString(R.string.app_name)));
        home(about);
    }
}
