/*
 * Checks DatabaseBackend through the Screens helpers on Robolectric's database. One test shows
 * that stored URLs are not kept as plain text but read back intact. The other shows that
 * safeInsertBaseLayout on an existing uid updates the row while its favourite flag stays. Each
 * test closes the connection afterwards.
 */
package com.drarora.cocbasecopy.persistance;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;

import android.database.Cursor;

import com.drarora.cocbasecopy.model.BaseLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseBackendTest {

    @After
    public void tearDown() {
        // Runs after each test, so the connection opened through db() does not carry over.
        db().closeConnecion();
    }

    @Test
    public void urlsAreStoredEncryptedAndReadBackPlain() {
        store(1, "TH", 5, "War", 10, false);
        Cursor row = db().getReadableDatabase().rawQuery("select * from base_layout", null);
        assertTrue(row.moveToFirst());
        // Every column is checked, and the failing column's name is the assertion message.
        for (int c = 0; c < row.getColumnCount(); c++) {
            String value = row.getString(c);
            assertFalse(row.getColumnName(c), value != null && value.contains("x/"));
        }
        // The image_url column still holds a value, so the check above was not passed by an empty
        // column.
        assertNotNull(row.getString(row.getColumnIndex("image_url")));
        row.close();
        BaseLayout read = db().getBaseLayoutByUid(1);
        assertEquals("http://x/1.png", read.getImgUrl());
        assertEquals("http://x/t1.png", read.getThumbImgUrl());
    }

    @Test
    public void safeInsertUpdatesAnExistingUidKeepingItsFavourite() {
        store(1, "TH", 5, "War", 10, true);
        // Same uid 1 with new URLs, time, category and level, and favourite false.
        db().safeInsertBaseLayout(new BaseLayout(1, "http://y/1.png", "http://y/t1.png", 50, "Hybrid", 6, "TH", false));
        store(2, "BH", 5, "War", 20, false);
        // Two rows means the second insert for uid 1 updated the row instead of adding one.
        assertEquals(2, db().getAllBaseLayouts().size());
        BaseLayout updated = db().getBaseLayoutByUid(1);
        assertTrue(updated.isFavourite());
        assertEquals("http://y/1.png", updated.getImgUrl());
        assertEquals(50, updated.getTimestamp());
        assertEquals("Hybrid", updated.getCategory());
        assertEquals(6, updated.getLevel());

        // uid 1 is now at TH level 6, so TH level 5 has no layout left, while uid 2 gives BH level
        // 5.
        assertTrue(db().isAvailable("TH", 6));
        assertFalse(db().isAvailable("TH", 5));
        assertTrue(db().isAvailable("BH", 5));
    }
}
