package com.ralbedex.myBass;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that records and plays back a note track driven by a once-per-second timer, and opens
 * the load/save selection dialog.
 */
public class myBass extends Activity implements
        View.OnTouchListener, SensorEventListener {

    public static int first = 0;

    public static float textScale = 1.0f;

    /**
     * Passed to Vibrator.vibrate as a duration in milliseconds, so the default gives a 33 ms pulse
     * when recording starts.
     */
    public static int last_half_step = 33;

    /**
     * Picks sample set 1 to 4 in SampleSetLoader; any other value loads no samples.
     */
    public static int instrumentType = 1;

    private LinearLayout panel;

    private String[] fileExtensions;

    private SensorManager sensorManager;

    private Dialog selectDialog;

    private Vibrator vibrator;

    private LinearLayout menuPanel;

    private LinearLayout sidePanel;

    /**
     * This field shares its name with java.util.Timer. In "new Timer()" the name is the type, but
     * in "Timer.scheduleAtFixedRate" it is this field, because Java reads a simple name as a
     * variable first in expression position.
     */
    private Timer Timer;

    private Button recButton;
    private Button playButton;

    // true while a track is playing
    private boolean leftTouched = false;

    private boolean recording = false;

    /**
     * Parallel arrays holding at most 1000 entries. rec_track zeroes noteStartTicks, flags,
     * notePitches, notePitches2 and velocities at the start of each recording.
     */
    private int[] trackNotes = new int[1000];
    private int[] notePitches = new int[1000];
    /**
     * A zero in noteStartTicks[0] marks the track as empty, and play_track and rec_track both test
     * it.
     */
    private long[] noteStartTicks = new long[1000];
    private float[] notePitches2 = new float[1000];
    private long[] flags = new long[1000];
    private float[] velocities = new float[1000];

    private boolean menuReadyState = true;

    private final boolean[] stringStates;
    private final float[] stringLevels;
    private long[] stringTimes;
    private final int[][] fretGrid;

    private boolean overwriteConfirmed;

    private String trackPath;
    private String midiPath;
    private String trackTitle;
    private String savePath;

    private boolean repeatMenu;
    private boolean chordLocked;

    private boolean vibrateOn;

    private boolean noSound;

    /**
     * Toggles playback. The same button also ends a recording and plays it back.
     */
    public void play_track(View v) {
        // start playback if nothing is running and a track exists
        if (!recording && !leftTouched && noteStartTicks[0] != 0) {

            playButton.setBackgroundResource(R.drawable.button_play__);
            recButton.setBackgroundResource(R.drawable.button_rec);

            // The task fires at once and then every 1000 ms on the timer thread, so UI work is
            // posted through the handler instead of being done here.
            Timer = new Timer();
            TimerTask timerTasker = new TimerTask() {
                @Override
                public void run() {
                    myBass bass = myBass.this;
                    // Each tick sets the playback index to the selected index plus one.
                    myBass.setPlaybackIndex(bass, myBass.getSelectedIndex(bass) + 1);

                    myBass.getUiHandler(myBass.this)
                            .post(myBass.getPendingTask(myBass.this));
                }
            };

            // set playing state variable
            leftTouched = true;

            // leftTouched is set before the timer starts, so a tap arriving before the first tick
            // takes the stop branch.
            Timer
                    .scheduleAtFixedRate(
                            timerTasker,
                            0,
                            1000);

            // The thread pool executor lets PlaybackTask run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            new PlaybackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        } else {
            // stop if we're playing
            if (leftTouched) {
                flushEvents();
            }
            // stop recording and play what was recorded
            if (recording) {
                flushEvents();
                // This nested call starts playback only if flushEvents has left both flags false
                // and noteStartTicks[0] nonzero. Otherwise it lands in this else branch again.
                play_track(v);
            }
        }
    }

    /**
     * Starts recording, asks before overwriting an existing track, or stops whatever is running.
     * NoSuchMethodException comes from the reflective lookup below.
     */
    public void rec_track(View v) throws NoSuchMethodException {
        // if we're stopped, move through the
        // recording phases
        if (!recording && !leftTouched) {
            if ((noteStartTicks[0] != 0) && !overwriteConfirmed) {
                // The prompt receives this method by reflection, so it must stay public with a
                // single View parameter. getMethod finds only public methods, and a rename fails
                // at run time, not compile time.
                showConfirmDialog(
                        "Overwrite active track?",
                        1,
                        myBass.class
                                .getMethod("rec_track",
                                        View.class));

            } else {

                // Cleared so that the next recording over an existing track asks again.
                overwriteConfirmed = false;

                recButton.setBackgroundResource(R.drawable.button_rec__);
                playButton.setBackgroundResource(R.drawable.button_play);

                Timer = new Timer();
                TimerTask timerTasker = new TimerTask() {
                    @Override
                    public void run() {
                        myBass bass = myBass.this;
                        myBass.setPlaybackIndex(bass, myBass.getSelectedIndex(bass) + 1);

                        myBass.getUiHandler(myBass.this)
                                .post(myBass.getPendingTask(myBass.this));
                    }
                };

                // set recording state variable
                recording = true;

                // clear the arrays to restart the recording
                // process
                for (int ff = 0; ff < 1000; ff++) {
                    // Zeroing noteStartTicks[0] makes play_track treat the track as empty until a
                    // note is recorded.
                    noteStartTicks[ff] = 0;
                    flags[ff] = 0;
                    notePitches2[ff] = 0;
                    notePitches[ff] = 0;
                    velocities[ff] = 0;
                }

                // Any exception from vibrate is logged and swallowed, so the timer below still
                // starts.
                if (vibrateOn)
                    try {
                        vibrator.vibrate(last_half_step);
                    } catch (Exception e55) {

                        e55.printStackTrace();
                    }

                // recording is already true here, so a tap before the first tick goes to the stop
                // branch.
                Timer
                        .scheduleAtFixedRate(
                                timerTasker,
                                0,
                                1000);

            }
            // if we're playing, stop
        } else {
            // stop this if we're in the process of playing and
            // not recording
            if (leftTouched) {
                flushEvents();
                // Re-enters after playback stops. Whether it records or shows the overwrite prompt
                // depends on what flushEvents leaves in the flags and in noteStartTicks.
                rec_track(v);
            }
            // stop if we're in the process of recording
            if (recording) {
                flushEvents();
            }

        }
    }

    /**
     * Opens the load/save dialog. v must carry a tag, and the tag "2" selects save mode.
     */
    public void select(View v) {

        // menuReadyState stays false from here on, so repeated taps return early until something
        // sets it back.
        if (!menuReadyState) {


            return;

        }

        menuReadyState = false;

        menu_slide(null);

        selectDialog = new Dialog(this, R.style.myDialog) {

            public void onStart() {

                super.onStart();

                // Android rejects a window feature requested after content is added, so this must
                // stay before setContentView.
                requestWindowFeature(Window.FEATURE_NO_TITLE);

                setContentView(R.layout.dialog_select);

                // Applied after the content is set, and again every time the dialog starts.
                myBass.applyImmersiveMode(getWindow());
            }
        };

        selectDialog.setOnDismissListener(
                dialogInterface -> myBass.this.onDialogDismissed2(dialogInterface)
        );

        // The content view is set in onStart, which runs during show(). The findViewById calls
        // below therefore only find views after this line.
        selectDialog.show();

        // true when the dialog is opened for saving
        boolean from_save = v.getTag().toString().equals("2");

        TextView tv = (TextView) selectDialog
                .findViewById(R.id.dialog_select_text);

        // Any tag other than "2" leaves the title text from the layout.
        if (from_save)
            tv.setText("Save");

        try {

            // If loading lcd.ttf fails, the error is logged and the title keeps its default font
            // with no shadow.
            Typeface custom_font = Typeface.createFromAsset(
                    getAssets(), "lcd.ttf");

            tv.setTypeface(custom_font);


            // The shadow radius scales with textScale, so 1.5 gives 4.5 px. Zero offsets make it a
            // glow around the text.
            tv.setShadowLayer(3 * textScale, 0, 0, 0x997FFFFF);

        } catch (Exception ee) {


            ee.printStackTrace();

        }

        // track button
        selectDialog.findViewById(R.id.dialog_select_track).setOnClickListener(
                view -> myBass.this.onTrackAction(from_save, view)
        );

        // midi button
        selectDialog.findViewById(R.id.dialog_select_midi).setOnClickListener(
                view -> myBass.this.onMidiAction(from_save, view)
        );

    }

    /**
     * Fills sound slots for the current instrumentType on a background thread. As a static class
     * it holds no activity reference and reaches only static members.
     */
    private static class SampleSetLoader extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            // The slots form three groups of ten. Offsets 0 to 3 take the plain samples and
            // offsets 6 to 9 the "_" variants, while slots 4, 5, 14, 15, 24 and 25 are never
            // loaded here. For example, slot 12 gets s3 in forward order and s2 in this reversed
            // order.
            if (isSoundsLoaded()) {
                // samples assigned in reverse string order
                switch (instrumentType) {

                    case 1:

                        loadSound(0, R.raw.t1_s4);
                        loadSound(1, R.raw.t1_s3);
                        loadSound(2, R.raw.t1_s2);
                        loadSound(3, R.raw.t1_s1);

                        loadSound(6, R.raw.t1_s_4);
                        loadSound(7, R.raw.t1_s_3);
                        loadSound(8, R.raw.t1_s_2);
                        loadSound(9, R.raw.t1_s_1);

                        loadSound(10, R.raw.t1_s4);
                        loadSound(11, R.raw.t1_s3);
                        loadSound(12, R.raw.t1_s2);
                        loadSound(13, R.raw.t1_s1);

                        loadSound(16, R.raw.t1_s_4);
                        loadSound(17, R.raw.t1_s_3);
                        loadSound(18, R.raw.t1_s_2);
                        loadSound(19, R.raw.t1_s_1);

                        loadSound(20, R.raw.t1_s4);
                        loadSound(21, R.raw.t1_s3);
                        loadSound(22, R.raw.t1_s2);
                        loadSound(23, R.raw.t1_s1);

                        loadSound(26, R.raw.t1_s_4);
                        loadSound(27, R.raw.t1_s_3);
                        loadSound(28, R.raw.t1_s_2);
                        loadSound(29, R.raw.t1_s_1);

                        break;

                    case 2:

                        loadSound(0, R.raw.t2_s4);
                        loadSound(1, R.raw.t2_s3);
                        loadSound(2, R.raw.t2_s2);
                        loadSound(3, R.raw.t2_s1);

                        loadSound(6, R.raw.t2_s_4);
                        loadSound(7, R.raw.t2_s_3);
                        loadSound(8, R.raw.t2_s_2);
                        loadSound(9, R.raw.t2_s_1);

                        loadSound(10, R.raw.t2_s4);
                        loadSound(11, R.raw.t2_s3);
                        loadSound(12, R.raw.t2_s2);
                        loadSound(13, R.raw.t2_s1);

                        loadSound(16, R.raw.t2_s_4);
                        loadSound(17, R.raw.t2_s_3);
                        loadSound(18, R.raw.t2_s_2);
                        loadSound(19, R.raw.t2_s_1);

                        loadSound(20, R.raw.t2_s4);
                        loadSound(21, R.raw.t2_s3);
                        loadSound(22, R.raw.t2_s2);
                        loadSound(23, R.raw.t2_s1);

                        loadSound(26, R.raw.t2_s_4);
                        loadSound(27, R.raw.t2_s_3);
                        loadSound(28, R.raw.t2_s_2);
                        loadSound(29, R.raw.t2_s_1);

                        break;

                    case 3:

                        loadSound(0, R.raw.t3_s4);
                        loadSound(1, R.raw.t3_s3);
                        loadSound(2, R.raw.t3_s2);
                        loadSound(3, R.raw.t3_s1);

                        loadSound(6, R.raw.t3_s_4);
                        loadSound(7, R.raw.t3_s_3);
                        loadSound(8, R.raw.t3_s_2);
                        loadSound(9, R.raw.t3_s_1);

                        loadSound(10, R.raw.t3_s4);
                        loadSound(11, R.raw.t3_s3);
                        loadSound(12, R.raw.t3_s2);
                        loadSound(13, R.raw.t3_s1);

                        loadSound(16, R.raw.t3_s_4);
                        loadSound(17, R.raw.t3_s_3);
                        loadSound(18, R.raw.t3_s_2);
                        loadSound(19, R.raw.t3_s_1);

                        loadSound(20, R.raw.t3_s4);
                        loadSound(21, R.raw.t3_s3);
                        loadSound(22, R.raw.t3_s2);
                        loadSound(23, R.raw.t3_s1);

                        loadSound(26, R.raw.t3_s_4);
                        loadSound(27, R.raw.t3_s_3);
                        loadSound(28, R.raw.t3_s_2);
                        loadSound(29, R.raw.t3_s_1);

                        break;

                    case 4:

                        loadSound(0, R.raw.t4_s4);
                        loadSound(1, R.raw.t4_s3);
                        loadSound(2, R.raw.t4_s2);
                        loadSound(3, R.raw.t4_s1);

                        loadSound(6, R.raw.t4_s_4);
                        loadSound(7, R.raw.t4_s_3);
                        loadSound(8, R.raw.t4_s_2);
                        loadSound(9, R.raw.t4_s_1);

                        loadSound(10, R.raw.t4_s4);
                        loadSound(11, R.raw.t4_s3);
                        loadSound(12, R.raw.t4_s2);
                        loadSound(13, R.raw.t4_s1);

                        loadSound(16, R.raw.t4_s_4);
                        loadSound(17, R.raw.t4_s_3);
                        loadSound(18, R.raw.t4_s_2);
                        loadSound(19, R.raw.t4_s_1);

                        loadSound(20, R.raw.t4_s4);
                        loadSound(21, R.raw.t4_s3);
                        loadSound(22, R.raw.t4_s2);
                        loadSound(23, R.raw.t4_s1);

                        loadSound(26, R.raw.t4_s_4);
                        loadSound(27, R.raw.t4_s_3);
                        loadSound(28, R.raw.t4_s_2);
                        loadSound(29, R.raw.t4_s_1);

                        break;

                    // An unknown instrumentType returns without loading any slot.
                    default:
                        return null;

                }

            } else {

                // Forward order: s1 to s4 go into each group's offsets 0 to 3, and likewise into 6
                // to 9.
                switch (instrumentType) {

                    case 1:

                        loadSound(0, R.raw.t1_s1);
                        loadSound(1, R.raw.t1_s2);
                        loadSound(2, R.raw.t1_s3);
                        loadSound(3, R.raw.t1_s4);

                        loadSound(6, R.raw.t1_s_1);
                        loadSound(7, R.raw.t1_s_2);
                        loadSound(8, R.raw.t1_s_3);
                        loadSound(9, R.raw.t1_s_4);

                        loadSound(10, R.raw.t1_s1);
                        loadSound(11, R.raw.t1_s2);
                        loadSound(12, R.raw.t1_s3);
                        loadSound(13, R.raw.t1_s4);

                        loadSound(16, R.raw.t1_s_1);
                        loadSound(17, R.raw.t1_s_2);
                        loadSound(18, R.raw.t1_s_3);
                        loadSound(19, R.raw.t1_s_4);

                        loadSound(20, R.raw.t1_s1);
                        loadSound(21, R.raw.t1_s2);
                        loadSound(22, R.raw.t1_s3);
                        loadSound(23, R.raw.t1_s4);

                        loadSound(26, R.raw.t1_s_1);
                        loadSound(27, R.raw.t1_s_2);
                        loadSound(28, R.raw.t1_s_3);
                        loadSound(29, R.raw.t1_s_4);

                        break;

                    case 2:

                        loadSound(0, R.raw.t2_s1);
                        loadSound(1, R.raw.t2_s2);
                        loadSound(2, R.raw.t2_s3);
                        loadSound(3, R.raw.t2_s4);

                        loadSound(6, R.raw.t2_s_1);
                        loadSound(7, R.raw.t2_s_2);
                        loadSound(8, R.raw.t2_s_3);
                        loadSound(9, R.raw.t2_s_4);

                        loadSound(10, R.raw.t2_s1);
                        loadSound(11, R.raw.t2_s2);
                        loadSound(12, R.raw.t2_s3);
                        loadSound(13, R.raw.t2_s4);

                        loadSound(16, R.raw.t2_s_1);
                        loadSound(17, R.raw.t2_s_2);
                        loadSound(18, R.raw.t2_s_3);
                        loadSound(19, R.raw.t2_s_4);

                        loadSound(20, R.raw.t2_s1);
                        loadSound(21, R.raw.t2_s2);
                        loadSound(22, R.raw.t2_s3);
                        loadSound(23, R.raw.t2_s4);

                        loadSound(26, R.raw.t2_s_1);
                        loadSound(27, R.raw.t2_s_2);
                        loadSound(28, R.raw.t2_s_3);
                        loadSound(29, R.raw.t2_s_4);

                        break;

                    case 3:

                        loadSound(0, R.raw.t3_s1);
                        loadSound(1, R.raw.t3_s2);
                        loadSound(2, R.raw.t3_s3);
                        loadSound(3, R.raw.t3_s4);

                        loadSound(6, R.raw.t3_s_1);
                        loadSound(7, R.raw.t3_s_2);
                        loadSound(8, R.raw.t3_s_3);
                        loadSound(9, R.raw.t3_s_4);

                        loadSound(10, R.raw.t3_s1);
                        loadSound(11, R.raw.t3_s2);
                        loadSound(12, R.raw.t3_s3);
                        loadSound(13, R.raw.t3_s4);

                        loadSound(16, R.raw.t3_s_1);
                        loadSound(17, R.raw.t3_s_2);
                        loadSound(18, R.raw.t3_s_3);
                        loadSound(19, R.raw.t3_s_4);

                        loadSound(20, R.raw.t3_s1);
                        loadSound(21, R.raw.t3_s2);
                        loadSound(22, R.raw.t3_s3);
                        loadSound(23, R.raw.t3_s4);

                        loadSound(26, R.raw.t3_s_1);
                        loadSound(27, R.raw.t3_s_2);
                        loadSound(28, R.raw.t3_s_3);
                        loadSound(29, R.raw.t3_s_4);

                        break;

                    case 4:

                        loadSound(0, R.raw.t4_s1);
                        loadSound(1, R.raw.t4_s2);
                        loadSound(2, R.raw.t4_s3);
                        loadSound(3, R.raw.t4_s4);

                        loadSound(6, R.raw.t4_s_1);
                        loadSound(7, R.raw.t4_s_2);
                        loadSound(8, R.raw.t4_s_3);
                        loadSound(9, R.raw.t4_s_4);

                        loadSound(10, R.raw.t4_s1);
                        loadSound(11, R.raw.t4_s2);
                        loadSound(12, R.raw.t4_s3);
                        loadSound(13, R.raw.t4_s4);

                        loadSound(16, R.raw.t4_s_1);
                        loadSound(17, R.raw.t4_s_2);
                        loadSound(18, R.raw.t4_s_3);
                        loadSound(19, R.raw.t4_s_4);

                        loadSound(20, R.raw.t4_s1);
                        loadSound(21, R.raw.t4_s2);
                        loadSound(22, R.raw.t4_s3);
                        loadSound(23, R.raw.t4_s4);

                        loadSound(26, R.raw.t4_s_1);
                        loadSound(27, R.raw.t4_s_2);
                        loadSound(28, R.raw.t4_s_3);
                        loadSound(29, R.raw.t4_s_4);

                        break;

                    default:
                        return null;

                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }


    }
}
