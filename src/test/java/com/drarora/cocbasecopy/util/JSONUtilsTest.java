/*
 * Feeds hand-built layout responses to JSONUtils and checks both what it returns and what is
 * stored. A code of 1 is needed, a malformed body fails, and a bad entry stops the parse.
 */
package com.drarora.cocbasecopy.util;

import static com.drarora.cocbasecopy.Screens.*;
import static org.junit.Assert.*;

import com.drarora.cocbasecopy.model.BaseLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUtilsTest {

    /**
     * time is pasted in raw, so a number gives a numeric upload_time_epoch and "\"soon\"" gives a
     * string.
     */
    private static String entry(int id, String time) {
        return "{\"id\":" + id + ",\"hall_type\":\"TH\",\"level\":5,\"category\":\"War\",\"image_url\":\"http://x/"
                + id + ".png\",\"thumb_url\":\"http://x/t" + id + ".png\",\"upload_time_epoch\":" + time + "}";
    }

    @After
    public void tearDown() {
        db().closeConnecion();
    }

    @Test
    public void parseStoresLayoutsAndRejectsBadResponses() {
        assertTrue(JSONUtils.parseLayoutsJsonResponse(app(), "{\"code\":1,\"layouts\":[" + entry(1, "100") + "]}"));
        BaseLayout stored = db().getBaseLayoutByUid(1);
        assertEquals("http://x/1.png", stored.getImgUrl());
        assertEquals("http://x/t1.png", stored.getThumbImgUrl());
        assertEquals(100, stored.getTimestamp());
        assertEquals("TH", stored.getHallType());
        assertEquals("War", stored.getCategory());
        assertEquals(5, stored.getLevel());
        assertFalse(stored.isFavourite());

        // An empty list still succeeds, while code 0 or a truncated body fails and stores nothing.
        assertTrue(JSONUtils.parseLayoutsJsonResponse(app(), "{\"code\":1,\"layouts\":[]}"));
        assertFalse(JSONUtils.parseLayoutsJsonResponse(app(), "{\"code\":0,\"layouts\":[" + entry(2, "1") + "]}"));
        assertFalse(JSONUtils.parseLayoutsJsonResponse(app(), "{\"code\":1,\"layouts\":["));
        assertNull(db().getBaseLayoutByUid(2));

        // Entry 4's string time fails the parse. Entry 3, already stored, stays, and entry 5 after
        // it is never stored.
        assertFalse(JSONUtils.parseLayoutsJsonResponse(app(), "{\"code\":1,\"layouts\":["
                + entry(3, "1") + "," + entry(4, "\"soon\"") + "," + entry(5, "1") + "]}"));
        assertNotNull(db().getBaseLayoutByUid(3));
        assertNull(db().getBaseLayoutByUid(4));
        assertNull(db().getBaseLayoutByUid(5));

        // getLayoutsFromJsonResponse returns the parsed layouts and stores them as well.
        BaseLayout listed = JSONUtils.getLayoutsFromJsonResponse(app(), "{\"code\":1,\"layouts\":[" + entry(6, "1") + "]}").get(0);
        assertEquals("http://x/6.png", listed.getImgUrl());
        assertEquals("http://x/t6.png", db().getBaseLayoutByUid(6).getThumbImgUrl());
    }
}
