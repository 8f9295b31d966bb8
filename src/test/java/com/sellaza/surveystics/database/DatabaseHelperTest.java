/*
 * Checks the local store. Pending feedback is read one row at a time, oldest first, and a row
 * leaves the queue once flagged. Week numbers are found only under the date string they were
 * stored with. JUnit builds a new instance, and so a new helper, for each test.
 */
package com.sellaza.surveystics.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private String pending() {
        Cursor cs = db.viewFeedback();
        // Formats the row as id:data from columns 0 and 1, or none when empty; the assertion below
        // checks that viewFeedback returns at most one row.
        String data = cs.moveToNext() ? cs.getString(0) + ":" + cs.getString(1) : "none";
        assertFalse(cs.moveToNext());
        cs.close();
        return data;
    }

    @Test
    public void pendingFeedbackComesOneAtATimeOldestFirstUntilFlagged() {
        long first = db.addFeedback("a");
        long second = db.addFeedback("b");
        assertEquals(first + ":a", pending());
        // Flag 1 takes the row out of the pending queue, which brings up the next one.
        assertTrue(db.updateDataFlag("" + first, "1"));
        assertEquals(second + ":b", pending());
        assertTrue(db.updateDataFlag("" + second, "1"));
        assertEquals("none", pending());
        // An id with no row updates nothing and returns false.
        assertFalse(db.updateDataFlag("999", "1"));
    }

    @Test
    public void weekNumberIsFoundOnlyForTheDateItWasStoredFor() {
        db.addWeekNo("51", "2026-12-17");
        Cursor today = db.viewWeekNo("2026-12-17");
        assertTrue(today.moveToNext());
        // Column 1 holds the week number.
        assertEquals("51", today.getString(1));
        today.close();
        Cursor tomorrow = db.viewWeekNo("2026-12-18");
        // A different day's string matches no row.
        assertEquals(0, tomorrow.getCount());
        tomorrow.close();
    }
}
