/*
 * Stores a TIME with Utils, reads it back field by field, and checks that clearing the stored data
 * makes reading return null again.
 */
package com.renredor.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void savesReadsBackAndClearsTheSchedule() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing saved, reading returns null, not a TIME with default values.
        assertNull(Utils.retrivefromPrefrence(context));

        Utils.saveToPrefrence(context, new TIME(22, 30, 8, true, false, true, false, true, false, true));
        TIME time = Utils.retrivefromPrefrence(context);
        assertEquals(22, time.getEnd_hour());
        assertEquals(30, time.getEnd_mint());
        assertEquals(8, time.getHours_of_sleep());
        // The start fields read 0 because the TIME constructor never sets them, so 0 is what is
        // stored and read back.
        assertEquals(0, time.getStart_hour());
        assertEquals(0, time.getStart_mint());
        assertTrue(time.isMonday());
        assertFalse(time.isTuesday());
        assertTrue(time.isWednesday());
        assertFalse(time.isThursday());
        assertTrue(time.isFriday());
        assertFalse(time.isSaturday());
        assertTrue(time.isSunday());

        // After clearShared, reading gives null again, the same as before anything was saved.
        Utils.clearShared(context);
        assertNull(Utils.retrivefromPrefrence(context));
    }
}
