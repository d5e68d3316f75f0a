/*
 * Drives the favourites screen through MainActivity under Robolectric. Four layouts are stored,
 * three of them favourites, and the test checks how they are listed. One is unfavourited from its
 * row, and another is opened and unfavourited on the image screen. Finally a tap made offline
 * shows a dialog instead of opening the image. The main looper is idled after each step that posts
 * work.
 */
package com.drarora.cocbasecopy.ui.fragment;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.drarora.cocbasecopy.R;
import com.drarora.cocbasecopy.model.BaseLayout;
import com.drarora.cocbasecopy.persistance.PreferenceBackend;
import com.drarora.cocbasecopy.ui.activity.MainActivity;
import com.drarora.cocbasecopy.ui.activity.ViewImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouriteFragmentTest {

    @After
    public void tearDown() {
        db().closeConnecion();
    }

    /**
     * Depth-first search from view for the first TextView whose text equals text, visiting
     * children in order; returns null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void drawerFavouriteListsUnfavouritesAndOpens() throws Exception {
        PreferenceBackend.storeBooleanValueTo(app(), "is_first_time", false);
        store(1, "BH", 3, "War", 10, true);
        store(2, "TH", 5, "Trophy", 30, true);
        store(3, "TH", 5, "War", 20, true);
        store(4, "TH", 5, "War", 40, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View item = withText(main.getWindow().getDecorView(), main.getString(R.string.drawer_item_favourite));
        while (!(item.getParent() instanceof RecyclerView)) item = (View) item.getParent();
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = main.findViewById(R.id.rv_fr_favourite_layouts);
        // Only favourites show, newest first by the fifth store() value: 30, 20 and 10 give ids 2,
        // 3 and 1, and id 4 is not a favourite.
        expect("2,3,1", () -> ids(list));
        assertEquals("TH-5", ((TextView) row(list, 0).findViewById(R.id.tv_li_ld_name)).getText().toString());

        // Row 1 is id 3; its star clears the favourite flag in storage and drops the row from the
        // list.
        row(list, 1).findViewById(R.id.iv_li_ld_favourite).performClick();
        assertFalse(db().getBaseLayoutByUid(3).isFavourite());
        expect("2,1", () -> ids(list));

        row(list, 1).findViewById(R.id.fl_li_layout).performClick();
        IntentForResult full = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ViewImageActivity.class.getName(), full.intent.getComponent().getClassName());
        assertEquals(1, full.intent.getIntExtra("id", 0));
        // Layout 1 loses its favourite flag while the image screen is open, and the RESULT_OK
        // return makes the list reload, leaving only id 2.
        db().updateBaseLayout(new BaseLayout(1, "http://x/1.png", "http://x/t1.png", 10, "War", 3, "BH", false));
        shadowOf(main).receiveResult(full.intent, Activity.RESULT_OK, new Intent());
        expect("2", () -> ids(list));

        // Offline, a tap starts no activity and shows the internet-connection dialog instead.
        online(false);
        row(list, 0).findViewById(R.id.fl_li_layout).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals(main.getString(R.string.dialog_internet_connection_title),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}
