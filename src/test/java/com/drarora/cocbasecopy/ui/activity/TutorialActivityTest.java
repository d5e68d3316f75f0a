/*
 * Opens the tutorial from the main screen's tutorial tile and walks its nine-page pager with the
 * back and next buttons. It checks the page index and the next button's label, and that only the
 * final press finishes the screen with RESULT_OK.
 */
package com.drarora.cocbasecopy.ui.activity;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.persistance.DatabaseBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @After
    public void tearDown() {
        DatabaseBackend.getInstance(app()).closeConnecion();
    }

    @Test
    public void ninePagesNextThenDoneFinishesWithOkAndBackStaysOnFirstPage() throws Exception {
        startMain().findViewById(R.id.fl_fh_tutorial).performClick();
        Activity tutorial = next();
        assertTrue(tutorial instanceof TutorialActivity);
        ViewPager pager = tutorial.findViewById(R.id.pager);
        Button nextButton = tutorial.findViewById(R.id.btn_tutoria_next);
        Button back = tutorial.findViewById(R.id.btn_tutorial_back);
        assertEquals(9, pager.getAdapter().getCount());

        // Back on the first page leaves the pager at page 0 rather than moving below it.
        back.performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        // Eight presses move through pages 1 to 8; the label reads Next before each press and
        // turns to Done once page 8, the last, is reached.
        for (int page = 1; page < 9; page++) {
            assertEquals("Next", nextButton.getText().toString());
            nextButton.performClick();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals("Done", nextButton.getText().toString());
        back.performClick();
        idle();
        // Going back from the last page restores the Next label.
        assertEquals(7, pager.getCurrentItem());
        assertEquals("Next", nextButton.getText().toString());
        nextButton.performClick();
        idle();
        assertFalse(tutorial.isFinishing());
        // Pressing Done on the last page finishes at once, so no idle is needed before the check.
        nextButton.performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
    }
}
