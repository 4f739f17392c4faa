/*
 * Checks how touches on the fret views turn into sample playbacks. Each test starts myBass through
 * Board.start with setting key/value pairs and touches views by resource id. It then reads the
 * playbacks that Robolectric's ShadowSoundPool recorded for one string's sample through
 * Board.played. A playback's rate is compared with Board.fret for the expected fret, so a wrong
 * fret shows up as a wrong rate.
 */
package com.ralbedex.myBass;

import static com.ralbedex.myBass.Board.fret;
import static com.ralbedex.myBass.Board.played;
import static com.ralbedex.myBass.Board.start;
import static com.ralbedex.myBass.Board.tap;
import static com.ralbedex.myBass.Board.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

public class TouchPlayTest extends BoardTest {
    @Test
    public void aTouchPlaysTheStringsSampleAtTheFretsPitch() {
        myBass activity = start("set_mode", "2").get();
        tap(activity, R.id.s3_2); // fret 2 on string 3
        ShadowSoundPool.Playback note = played(R.raw.t1_s3).get(0);
        assertEquals(fret(2), note.rate, 1e-6);
        assertEquals(0.9F, note.leftVolume, 1e-6);
    }

    @Test
    public void inFretSelectModeTheOpenStringPlucksAtTheHeldFret() {
        myBass activity = start("set_mode", "1").get();
        // With one finger down in mode "1", nothing is played yet.
        touch(activity, MotionEvent.ACTION_DOWN, R.id.s2_3);
        assertTrue(played(R.raw.t1_s2).isEmpty());
        // OR-ing 1 << 8 puts pointer index 1 into the action's pointer-index bits. A second finger
        // lands on s2_5 while the first still holds s2_3. Exactly one pluck must follow, at the
        // rate of fret 3, the held one.
        touch(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), R.id.s2_3, R.id.s2_5);
        assertEquals(1, played(R.raw.t1_s2).size());
        assertEquals(fret(3), played(R.raw.t1_s2).get(0).rate, 1e-6);
    }

    @Test
    public void dampingStopsTheStringsStreamBeforeItSoundsAgain() {
        myBass activity = start("set_mode", "2", "set_damp", true).get();
        tap(activity, R.id.s1_1);
        // Index 1 holds the stream id left by the first tap. The second tap must stop that id
        // before it plays again.
        int ringing = myBass.getStreamIds(activity)[1];
        tap(activity, R.id.s1_1);
        assertEquals(2, played(R.raw.t1_s1).size());
        assertTrue(Board.pool().calls.contains("stop " + ringing));
    }

    @Test
    public void echoModeOnePlaysTwoEchoesAt83And181Milliseconds() {
        myBass activity = start("set_mode", "2", "set_animation", false).get();
        // mode is a static field set after start, so the echo setting applies without going
        // through the stored settings.
        myBass.mode = 1;
        tap(activity, R.id.s1_1);
        assertEquals(1, played(R.raw.t1_s1).size());
        // Advancing the main looper's clock by 83 ms releases the first echo. The further 98 ms
        // reach 181 ms in total and release the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(83));
        assertEquals(2, played(R.raw.t1_s1).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(98));
        assertEquals(3, played(R.raw.t1_s1).size());
    }

    @Test
    public void aHiddenFretRowDoesNotSound() {
        ActivityController<myBass> controller = start("set_mode", "2", "set_frets", "2");
        tap(controller.get(), R.id.s1_4_); // fret 5, shown with five fret rows
        assertEquals(fret(5), played(R.raw.t1_s1).get(0).rate, 1e-6);
        // The lower setting is stored, and the activity is cycled through pause, stop, restart and
        // resume so that it reads the setting again. Idling then runs whatever that cycle posted.
        Board.store("set_frets", "1");
        controller.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Earlier playbacks are cleared so that the loop below only sees what the second tap
        // played. The loop also passes when nothing is played at all.
        Board.pool().clearPlayed();
        tap(controller.get(), R.id.s1_4_);
        for (ShadowSoundPool.Playback note : played(R.raw.t1_s1)) assertTrue(note.rate != fret(5));
    }

    @Test
    public void leftHandedLoadsTheSamplesInReverseStringOrder() {
        myBass activity = start("set_mode", "2", "set_left", true).get();
        tap(activity, R.id.s1_1);
        // With left-handed set, tapping a string-1 view plays the string-4 sample and never the
        // string-1 one.
        assertEquals(1, played(R.raw.t1_s4).size());
        assertTrue(played(R.raw.t1_s1).isEmpty());
    }
}
