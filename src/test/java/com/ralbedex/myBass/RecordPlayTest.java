/*
 * Covers recording and playback on the main screen. Rec fills myBass's event arrays with one slot
 * for each strike and each release, Play replays them through the SoundPool, and the time label
 * counts while recording. Sound calls are read from the RecordingSoundPool log, and the loop test
 * moves AsyncTask work to a real background thread so playback can be stopped while it runs.
 */
package com.ralbedex.myBass;

import static com.ralbedex.myBass.Board.start;
import static com.ralbedex.myBass.Board.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowVibrator;

public class RecordPlayTest extends BoardTest {
    private static void click(myBass activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(myBass activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String time(myBass activity) {
        return ((TextView) activity.findViewById(R.id.VremeTxt)).getText().toString();
    }

    private static List<String> plays() {
        // Only play calls are kept, so stop, rate and volume calls do not affect the comparisons.
        return Board.pool().calls.stream().filter(call -> call.startsWith("play")).collect(Collectors.toList());
    }

    /** Records a tap on fret 2 of string 1, then one on fret 1 of string 3. */
    private static void recordTwoTaps(myBass activity) {
        click(activity, R.id.Button_Rec);
        tap(activity, R.id.s1_2);
        tap(activity, R.id.s3_1);
        click(activity, R.id.Button_Rec);
    }

    @Test
    public void recordingStoresEachStrikeAndReleaseInOrderAndCountsTheTime() throws Exception {
        myBass activity = start("set_mode", "2", "set_vibrate", true, "set_vtime", "40").get();
        click(activity, R.id.Button_Rec);
        assertEquals(R.drawable.button_rec__, background(activity, R.id.Button_Rec));
        // With vibration on, starting to record vibrates for the set_vtime value of 40 ms.
        assertEquals(40, ((ShadowVibrator) shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE))).getMilliseconds());
        assertEquals("0:00", time(activity));
        // The label is driven by real time, so the test sleeps past one second and then drains the
        // looper to let the label update.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0:01", time(activity));
        tap(activity, R.id.s1_2);
        tap(activity, R.id.s3_1);
        click(activity, R.id.Button_Rec);
        assertEquals(R.drawable.button_rec, background(activity, R.id.Button_Rec));
        int[] strings = myBass.getNoteStrings(activity);
        int[] frets = myBass.getNoteFrets(activity);
        long[] ups = myBass.getReleaseFlags(activity);
        long[] times = myBass.getNoteTimes(activity);
        // Each pair of slots holds the same string and fret, with release flag 0 for the strike
        // and 1 for the release.
        assertEquals("1 2 0, 1 2 1, 3 1 0, 3 1 1", strings[0] + " " + frets[0] + " " + ups[0] + ", " + strings[1] + " " + frets[1] + " " + ups[1]
                + ", " + strings[2] + " " + frets[2] + " " + ups[2] + ", " + strings[3] + " " + frets[3] + " " + ups[3]);
        assertTrue(times[0] > 0 && times[3] >= times[0]);
        // Slot 4 stays at time 0, which marks the end of the recording.
        assertEquals(0, times[4]);
    }

    @Test
    public void playbackReplaysTheRecordedNotesThenResetsButtonsAndTime() {
        myBass activity = start("set_mode", "2").get();
        recordTwoTaps(activity);
        List<String> live = plays();
        Board.pool().calls.clear();
        click(activity, R.id.Button_Play);
        // Playback sends the same play calls, with the same sounds and rates, as the live taps
        // did.
        assertEquals(live, plays());
        assertEquals(R.drawable.button_play, background(activity, R.id.Button_Play));
        // When playback ends, the Play button and the time label are reset.
        assertEquals("0:00", time(activity));
    }

    @Test
    public void anotherTakeAsksFirstAndOnYesRecordsFromTheFirstSlot() {
        myBass activity = start("set_mode", "2").get();
        recordTwoTaps(activity);
        click(activity, R.id.Button_Rec);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Overwrite active track?", ((TextView) ask.findViewById(R.id.dialog_box_text)).getText().toString());
        ask.findViewById(R.id.dialog_box_yes).performClick();
        tap(activity, R.id.s4_1);
        click(activity, R.id.Button_Rec);
        assertEquals(4, myBass.getNoteStrings(activity)[0]);
        // Saying yes starts the take at slot 0, so the single tap's two events end at slot 1 and
        // slot 2 holds time 0.
        assertEquals(0, myBass.getNoteTimes(activity)[2]);
    }

    @Test
    public void playWithNothingRecordedDoesNothing() {
        myBass activity = start().get();
        click(activity, R.id.Button_Play);
        assertEquals(R.drawable.button_play, background(activity, R.id.Button_Play));
        assertTrue(plays().isEmpty());
    }

    @Test
    public void loopPlaybackStartsAgainFromTheTopUntilPlayIsTapped() throws Exception {
        myBass activity = start("set_mode", "2", "set_loop", true).get();
        recordTwoTaps(activity);
        Board.pool().calls.clear();
        // Board.start runs AsyncTasks inline, which would block this test inside an endless loop.
        // A single background thread lets the test tap Play again while playback keeps running.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        click(activity, R.id.Button_Play);
        // Polls for up to 100 x 50 ms, or 5 s, until at least three plays are logged.
        for (int i = 0; i < 100 && plays().size() < 3; i++) Thread.sleep(50);
        click(activity, R.id.Button_Play);
        assertTrue(plays().size() >= 3);
        // The third play repeats the first, so playback went back to the top after the two
        // recorded notes.
        assertEquals(plays().get(0), plays().get(2));
    }
}
