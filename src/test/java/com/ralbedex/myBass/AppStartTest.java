package com.ralbedex.myBass;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void startsWithBoardMenuTransportAndTheStoredSampleSet() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("set_type", "3").commit();
        myBass activity = Robolectric.buildActivity(myBass.class).setup().get();
        for (int id : new int[] {R.id.Osnova, R.id.s1_1, R.id.s4_5, R.id.Menu, R.id.Button_Play, R.id.Button_Rec, R.id.VremeTxt}) {
            assertNotNull(activity.findViewById(id));
        }
        // Slot 0 is string 1 of the loaded set.
        myBass.playNoteLong(0, 1.0F, 1.0F, 1.0F);
        assertTrue(shadowOf(myBass.getSoundPool()).wasResourcePlayed(R.raw.t3_s1));
    }
}
