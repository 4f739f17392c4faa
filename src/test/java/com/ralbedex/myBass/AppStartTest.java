/*
 * Checks that the main screen starts with its touch surface, keys, menu and transport controls
 * present. It also checks that the stored sample set decides which sound resource slot 0 plays.
 */
package com.ralbedex.myBass;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class AppStartTest extends BoardTest {
    @Test
    public void startsWithBoardMenuTransportAndTheStoredSampleSet() {
        // Storing set_type 3 before start is what makes the t3 samples the loaded set.
        myBass activity = Board.start("set_type", "3").get();
        for (int id : new int[] {R.id.Osnova, R.id.s1_1, R.id.s4_5, R.id.Menu, R.id.Button_Play, R.id.Button_Rec, R.id.VremeTxt}) {
            assertNotNull(activity.findViewById(id));
        }
        // Slot 0 is string 1 of the loaded set.
        myBass.playNoteLong(0, 1.0F, 1.0F, 1.0F);
        assertTrue(shadowOf(myBass.getSoundPool()).wasResourcePlayed(R.raw.t3_s1));
    }
}
