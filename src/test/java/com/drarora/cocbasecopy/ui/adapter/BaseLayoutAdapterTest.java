/*
 * Checks that BaseLayoutAdapter, which mixes ad rows in among layouts, reports an insertion at the
 * adapter position the new layout takes, counting any ad row ahead of it.
 */
package com.drarora.cocbasecopy.ui.adapter;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.drarora.cocbasecopy.model.BaseLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BaseLayoutAdapterTest {

    @Test
    public void layoutInsertedAfterAnAdRowIsAnnouncedAtItsOwnRow() {
        defaults(); // an ad row after every 4 layouts
        BaseLayoutAdapter adapter = new BaseLayoutAdapter(app(), new ArrayList<BaseLayout>(), false);
        for (int id = 1; id <= 6; id++) adapter.add(new BaseLayout(id, 5));
        final int[] inserted = {-1};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { inserted[0] = start; }
        });
        // Index 5 counts layouts only. With ids 1 to 4 at rows 0 to 3 and the ad at row 4, the new
        // layout lands at row 6, the same position getItem is read by.
        adapter.add(new BaseLayout(7, 5), 5);
        assertEquals(6, inserted[0]);
        assertEquals(7, adapter.getItem(6).getId());
    }
}
