/*
 * Turns the screen into a four-string bass. onTouch hit-tests every pointer against the cached key
 * rectangles and picks a playback rate from semitoneRatios, offset by capoOffset. It plays samples
 * through the shared static SoundPool and can also broadcast three-byte MIDI messages over UDP.
 * onStart reads the preferences, opens the socket, registers the accelerometer and calls
 * updateLayout, which sizes the fret columns and key rows and marks the key bounds dirty, so the
 * next touch or playback reruns cacheKeyBounds. While recording, each strike and release is
 * appended at eventCount to parallel 1000-slot arrays, and PlaybackTask replays them on a worker
 * thread while a one-second Timer drives the clock text. Tracks are saved as serialized arrays
 * (A1, u1), exported as MIDI (z1) or imported from one MIDI track (t1, parseMidiTrack), through
 * file dialogs that call back by reflection.
 */
package com.ralbedex.myBass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import compat.DisplayCutoutHelper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen. Receives touches and sensor events itself, and shares its sound pool and note
 * tables through static fields.
 * Lays out fret columns, key rows, backgrounds and string animations from the settings fields. It
 * also saves the recorded note history and works out the Wi-Fi broadcast address.
 * Activity that records and plays back a note track driven by a once-per-second timer, and opens
 * the load/save selection dialog.
 */
public class myBass extends Activity implements View.OnTouchListener, SensorEventListener {
    /**
     * Set by initSoundPool to the application context. loadSound passes it to SoundPool.load to
     * open the raw sample resources, so initSoundPool must run before any SampleSetLoader starts.
     */
    public static Context appContext;
    private static HashMap loadSoundArray;
    private static SoundPool mPool;
    /**
     * Static handler created when the class loads, so it posts to the looper of the thread that
     * loaded the class. The no-argument getUiHandler() returns it, and PlaybackTask posts its
     * delayed echo plucks here so they do not run on the busy playback thread. The one-argument
     * getUiHandler returns playbackHandler instead.
     */
    private static final Handler mHandler = new Handler();
    public static int soundSet = 0;
    public static int channelMode = 0;
    public static int tremoloMode = 0;
    public static int themeIndex = 0;
    /**
     * Scales the text shadow radius in showConfirmDialog and showLoadDialog. showSaveDialog, t1,
     * select and onCreate use screenDensity for the same purpose.
     */
    public static float density = 1.0F;
    public static boolean rec = false;
    public static boolean mediaPrev = false;
    private static String mDialEmp = "";
    public static boolean touchImage = true;
    public static boolean twoFingers = false;
    private static boolean soundsReady = false;
    public static int keyCount = 33;
    public static int pitchStep = 1;
    private static int touchCount = 0;
    public static int volumeLevel = 2;
    public static int fretMode = 1;
    // Equal-tempered pitch ratios for 0 through 12 semitones.
    /**
     * Equal-tempered ratios 2^(n/12) for 0..12 semitones, e.g. index 7 is 1.498. capoOffset plus
     * any fret must stay within 0..12.
     */
    // Frequency ratios of the twelve semitones of one octave (equal temperament)
    public static float[] semitoneRatios = {1.0F, 1.0594631F, 1.122459F, 1.1892062F, 1.259919F, 1.3348378F, 1.4142127F, 1.4983051F,
            1.5873979F, 1.6817915F, 1.7817942F, 1.8877522F, 2.0F};
    private LinearLayout columnKeysA;
    private LinearLayout columnKeysB;
    private LinearLayout columnKeysC;
    private LinearLayout columnKeysD;
    private LinearLayout columnKeysE;
    private LinearLayout firstKeyOverlay;
    private LinearLayout secondKeyOverlay;
    private LinearLayout thirdKeyOverlay;
    private LinearLayout fourthKeyOverlay;
    private LinearLayout fifthKeyOverlay;
    private LinearLayout sixthKeyOverlay;
    private LinearLayout seventhKeyOverlay;
    private LinearLayout eighthKeyOverlay;
    private LinearLayout ninthKeyOverlay;
    private LinearLayout tenthKeyOverlay;
    private LinearLayout eleventhKeyOverlay;
    private LinearLayout twelfthKeyOverlay;
    private LinearLayout thirteenthKeyOverlay;
    private ArrayAdapter<String> listAdapter;
    private LinearLayout fourteenthKeyOverlay;
    private List<String> filesList;
    private LinearLayout fifteenthKeyOverlay;
    private String[] fileTypes;
    private LinearLayout sixteenthKeyOverlay;
    private ListView fileListView;
    private LinearLayout seventeenthKeyOverlay;
    private LinearLayout eighteenthKeyOverlay;
    private int iconVal;
    private LinearLayout nineteenthKeyOverlay;
    private LinearLayout twentiethKeyOverlay;
    private LinearLayout twentyFirstKeyOverlay;
    private SensorManager sensorManager;
    private LinearLayout twentySecondKeyOverlay;
    private Dialog activeDialog;
    private Vibrator myBassVib;
    private LinearLayout twentyThirdKeyOverlay;
    private LinearLayout twentyFourthKeyOverlay;
    private FrameLayout.LayoutParams keyRowLayoutParams;
    private LinearLayout twentyFifthKeyOverlay;
    private LinearLayout twentySixthKeyOverlay;
    private DatagramSocket udpSocket;
    private LinearLayout twentySeventhKeyOverlay;
    private DatagramPacket udpPacket;
    private LinearLayout twentyEighthKeyOverlay;
    private LinearLayout twentyNinthKeyOverlay;
    private LinearLayout thirtiethKeyOverlay;
    private LinearLayout thirtyFirstKeyOverlay;
    private LinearLayout thirtySecondKeyOverlay;
    /**
     * Owned by restartVolumeTimer, which cancels and replaces it on every call. onDestroy cancels
     * it through the animationTimer alias.
     */
    private Timer tremoloTimer;
    private LinearLayout headerBar;
    private LinearLayout bodyContainer;
    private LinearLayout clefPanel;
    private LinearLayout fretPanelA;
    private LinearLayout fretPanelB;
    private LinearLayout fretPanelC;
    private LinearLayout fretPanelD;
    private LinearLayout fretPanelE;
    private LinearLayout bgPanel;
    /**
     * Ad banner looked up in onCreate. onPause, onResume and onDestroy forward the lifecycle to
     * it, each guarded against null.
     */
    private AdView adView;
    private TextView timeText;
    /**
     * One-second clock timer shared by recording and playback. play_track and rec_track create it
     * and also store it in the field named Timer. flushEvents cancels it and sets it to null, and
     * onDestroy cancels it through sequenceTimer.
     */
    private Timer recordTimer;
    /**
     * recButton (set in onCreate) refers to the same button. The state methods swap its background
     * between button_rec and button_rec__ to show whether recording is running.
     */
    private Button recordButton;
    /**
     * play_track sets its background to button_play__ while playing, and flushEvents restores
     * button_play.
     */
    private Button playButton;
    private LinearLayout footBar;
    private LinearLayout divider;
    private final Runnable applyLayoutParams = new Runnable() {
        @Override
        public void run() {
            myBass.getSidePanel(myBass.this).setLayoutParams(myBass.getSidePanelParams(myBass.this));
        }
    };
    private final Handler layoutHandler = new Handler();
    private final int[] mStartId = new int[5];
    private final int[] mStartId2 = new int[5];
    private final float[] mVolume = new float[5];
    private boolean tremoloPhase = false;
    private boolean isPlaying = false;
    private boolean isRecording = false;
    private int[] eventKeys = new int[1000];
    private int[] eventStrings = new int[1000];
    private long[] eventTimes = new long[1000];
    private float[] eventVolumes = new float[1000];
    private long[] eventDurations = new long[1000];
    private float[] eventPitches = new float[1000];
    /**
     * flushEvents posts updateTimeText here to redraw the clock after resetting elapsedSeconds.
     * The running timers post through playbackHandler instead.
     */
    private final Handler timeHandler = new Handler();
    private int eventIndex = 0;
    /**
     * Starts at -1 because the timers fire their first tick at delay 0. That first tick raises the
     * value to 0, so the display reads 0:00 and then counts whole seconds. flushEvents puts it
     * back to -1.
     */
    private int elapsedSeconds = -1;
    private boolean firstStart = true;
    // Shows the elapsed time as m:ss
    private final Runnable updateTimeText = new Runnable() {
        @Override
        public void run() {
            TextView view;
            String text;
            // A negative count means no clock is running, and shows the fixed text 0:00.
            if (myBass.getElapsedSeconds(myBass.this) < 0) {
                view = myBass.getTimeText(myBass.this);
                text = "0:00";
            } else {
                view = myBass.getTimeText(myBass.this);
                // Minutes are the whole-number quotient, and seconds are what remains after
                // removing full minutes, padded to two digits. For example, 75 gives 75/60 = 1 and
                // 75 - 60 = 15, so 1:15. 605 gives 10:05, since %01d still prints every digit of
                // the minutes.
                text = String.format("%01d", Integer.valueOf(myBass.getElapsedSeconds(myBass.this) / 60)) + ":" + String.format("%02d",
                        Integer.valueOf(myBass.getElapsedSeconds(myBass.this) - myBass.getElapsedSeconds(myBass.this) / 60 * 60));
            }
            view.setText(text);
        }
    };
    private final int[] pressedKeys = new int[7];
    private final int[] pressedStrings = new int[7];
    /**
     * Per key 1 to 32: [1] is the pressed background resource and [2] the released one.
     * cacheKeyBounds fills [1] with the finger drawable and [2] with 0, and
     * setBackgroundResource(0) removes the background when a key is released.
     */
    private final int[][] keyDrawables;
    private final boolean[] keyDown;
    private final boolean[] keyHeld;
    private final boolean[] keyLit;
    private final boolean[][] keyStates;
    private final float[] touchX;
    private final float[] touchY;
    private final float[] touchPressure;
    private long[] keyPressTimes;
    Animation[] keyAnimations;
    private final int[][] noteSounds;
    private final int[] stringOffsets;
    private float lastTouchValue;
    private String fileDir;
    private boolean dialogOpen;
    private boolean sdCheck;
    private String audioRp;
    private String audioRp2;
    private String audioRp3;
    private String audioRp4;
    private String audioRp5;
    private String audioRp6;
    private String audioRp7;
    private String audioRp8;
    private String audioRp9;
    private String audioRp10;
    private String audioRp11;
    private String audioRp12;
    private String audioRp13;
    private String audioRp14;
    private String audioRp15;
    private String audioRp16;
    private boolean ampCompOpt;
    private boolean touchBarOpt;
    private boolean backWallpOpt;
    private boolean keyHighlight;
    private boolean slidingOpt;
    private boolean rpgBoostOpt;
    private boolean estSamp;
    private boolean swipeOpt;
    private boolean touchBIndOpt;
    private boolean ampChanOpt;
    private boolean startup;
    private boolean busyDriven;
    private boolean accModeOpt;
    private boolean coloredOpt;
    private boolean muzzle;
    private boolean fwButton;
    private boolean volProcess;
    private boolean touchActive;
    private float rpKres;
    private float idleSpeed;
    private float splashVol;
    private boolean inPrefs;
    private int tsStart;
    private int tremoloPeriod;
    private int mDriven;
    private float bassVolume;
    private int bassSpin;
    private int bassBassIn;
    private int idleDepth;
    private int megaDrive;
    private int bassBassMax;
    private int bassBasePitch;
    private int aniThreadFrameRateList;
    private byte sendCommand;
    private byte receivedCommand;
    private final byte[] sendBuffer;
    private final byte[] receiveBuffer;
    private final float[] sensorRaw;
    private final float[] sensorFiltered;

    // Sizes follow the loops that use them: keys 1..32, strings 1..4, frets 1..7.
    public myBass() {
        keyDrawables = new int[33][3];
        keyDown = new boolean[33];
        keyHeld = new boolean[33];
        keyLit = new boolean[5];
        keyStates = new boolean[7][8];
        touchX = new float[5];
        touchY = new float[5];
        touchPressure = new float[5];
        noteSounds = new int[33][5];
        stringOffsets = new int[33];
        sendBuffer = new byte[3];
        receiveBuffer = new byte[6];
        sensorRaw = new float[13];
        sensorFiltered = new float[13];
        keyBounds = new int[33][5];
        levelValues = new float[13];
        // Current playback rate of strings 1 to 4, index 0 unused. onStart resets each entry to
        // semitoneRatios[capoOffset], onTouch raises it per fret and bend, and the rate is passed
        // straight to SoundPool.play and setRate.
        baseRatios = new float[] {1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
        floatTable = new float[5];
        bendAmount = new float[5];
        keyLatchFlags = new boolean[33];
        stringActive = new boolean[5];
        fretActive = new boolean[7][8];
        beatLevels = new float[5];
        stringStates = new boolean[5];
        fretGrid = new int[33][5];
        keyResources = new int[33][3];
        pitchSteps = new float[5];
    }

    /**
     * The static accessors below take the instance explicitly, so that the timer tasks, runnables
     * and AsyncTasks can read and write this activity's private state.
     */
    static float getCurrentVolume(myBass bass) {
        return bass.currentVolume;
    }

    static int getElapsedSeconds(myBass bass) {
        return bass.elapsedSeconds;
    }

    static boolean isTremoloPhase(myBass bass) {
        return bass.tremoloPhase;
    }

    static float getTremoloDepth(myBass bass) {
        return bass.tremoloLevel;
    }

    static boolean isBoundsPending(myBass bass) {
        return bass.boundsDirty;
    }

    static boolean isDampEnabled(myBass bass) {
        return bass.dampEnabled;
    }

    static boolean isVibrateEnabled(myBass bass) {
        return bass.vibrateEnabled;
    }

    static boolean isAnimationEnabled(myBass bass) {
        return bass.animationEnabled;
    }

    static LinearLayout[] getStringLayouts(myBass bass) {
        return bass.stringLayouts;
    }

    static boolean isKeyHighlightEnabled(myBass bass) {
        return bass.keyHighlightEnabled;
    }

    static boolean isMidiEnabled(myBass bass) {
        return bass.midiEnabled;
    }

    static DatagramSocket getSocket(myBass bass) {
        return bass.socket;
    }

    static boolean isLowerOnRelease(myBass bass) {
        return bass.lowerOnRelease;
    }

    static boolean isLoopPlayback(myBass bass) {
        return bass.loopPlayback;
    }

    static void setRecordIndex(myBass bass, int index) {
        bass.eventCount = index;
    }

    // Starts a timer that alternates the string volumes between full and reduced level
    // (tremolo modes 1 and 3), otherwise stops it.
    private void restartVolumeTimer() {
        // tremoloState is static and onCreate resets it to 0. Only the values 1 and 3 start the
        // tremolo, and any other value just stops a running one.
        int mode = myBass.tremoloState;
        // The old timer is cancelled in both branches, so repeated calls, one per onResume, never
        // leave two tremolo timers ticking against the same streams.
        if (mode != 1 && mode != 3) {
            Timer timer = tremoloTimer;
            if (timer != null) {
                timer.purge();
                tremoloTimer.cancel();
                tremoloTimer = null;
            }
        } else {
            Timer timer = tremoloTimer;
            if (timer != null) {
                timer.purge();
                tremoloTimer.cancel();
                tremoloTimer = null;
            }
            tremoloTimer = new Timer();
            // Runs on the Timer's own thread, not the UI thread, and changes only stream volumes
            // through the static SoundPool. The strings are indexed 1 to 4, matching streamIds and
            // altStreamIds.
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Two-tick cycle: in the true phase each string gets its stored level from
                        // getStringVolumes (the volumes array filled by onTouch), and in the false
                        // phase that level times tremoloLevel. For example, mode 0 with a volume
                        // of 0.8 and tremoloLevel 0.33 alternates 0.8 and 0.264.
                        boolean phase = myBass.isTremoloPhase(myBass.this);
                        if (phase) {
                            // The channel split follows the mode. Mode 4 pans the two voices hard
                            // left and right at 0.9, mode 3 plays both voices on both sides at
                            // 0.6, and modes 0 to 2 set only the main stream at full level.
                            int channels = myBass.mode;
                            if (channels > 2) {
                                if (channels > 3) {
                                    for (int i = 1; i < 5; i++) {
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStreamIds(myBass.this)[i], myBass.getStringVolumes(myBass.this)[i] * 0.9F,
                                                0.0F);
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getAltStreamIds(myBass.this)[i], 0.0F,
                                                myBass.getStringVolumes(myBass.this)[i] * 0.9F);
                                    }
                                } else {
                                    for (int i = 1; i < 5; i++) {
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStreamIds(myBass.this)[i], myBass.getStringVolumes(myBass.this)[i] * 0.6F,
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F);
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getAltStreamIds(myBass.this)[i], myBass.getStringVolumes(myBass.this)[i] * 0.6F,
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F);
                                    }
                                }
                            } else {
                                for (int i = 1; i < 5; i++) {
                                    myBass.getSoundPool()
                                            .setVolume(myBass.getStreamIds(myBass.this)[i], myBass.getStringVolumes(myBass.this)[i],
                                            myBass.getStringVolumes(myBass.this)[i]);
                                }
                            }
                            myBass.setTremoloPhase(myBass.this, false);
                        } else {
                            int channels = myBass.mode;
                            if (channels > 2) {
                                if (channels > 3) {
                                    for (int i = 1; i < 5; i++) {
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStreamIds(myBass.this)[i],
                                                myBass.getStringVolumes(myBass.this)[i] * 0.9F * myBass.getTremoloDepth(myBass.this), 0.0F);
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getAltStreamIds(myBass.this)[i], 0.0F,
                                                myBass.getStringVolumes(myBass.this)[i] * 0.9F * myBass.getTremoloDepth(myBass.this));
                                    }
                                } else {
                                    for (int i = 1; i < 5; i++) {
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getStreamIds(myBass.this)[i],
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F * myBass.getTremoloDepth(myBass.this),
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F * myBass.getTremoloDepth(myBass.this));
                                        myBass.getSoundPool()
                                                .setVolume(myBass.getAltStreamIds(myBass.this)[i],
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F * myBass.getTremoloDepth(myBass.this),
                                                myBass.getStringVolumes(myBass.this)[i] * 0.6F * myBass.getTremoloDepth(myBass.this));
                                    }
                                }
                            } else {
                                for (int i = 1; i < 5; i++) {
                                    myBass.getSoundPool()
                                            .setVolume(myBass.getStreamIds(myBass.this)[i],
                                            myBass.getStringVolumes(myBass.this)[i] * myBass.getTremoloDepth(myBass.this),
                                            myBass.getStringVolumes(myBass.this)[i] * myBass.getTremoloDepth(myBass.this));
                                }
                            }
                            myBass.setTremoloPhase(myBass.this, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Ticks start at once and repeat every tickPeriod ms, which must be above zero or
            // the Timer throws. Each tick flips the phase, so one loud-soft cycle takes two
            // periods, e.g. 150 ms gives a 300 ms cycle.
            tremoloTimer.scheduleAtFixedRate(task, 0L, tickPeriod);
        }
    }

    static void setBoundsPending(myBass bass, boolean active) {
        bass.boundsDirty = active;
    }

    // Stops a running recording or playback and resets the buttons and keys
    private void flushEvents() {
        // Stops whichever activity is running and resets the shared state, so PlaybackTask,
        // onStop, play_track and rec_track can all call it. A second call after everything has
        // stopped only resets the button images.
        if (recording) {
            Timer timer = this.recordTimer;
            if (timer != null) {
                timer.purge();
                this.recordTimer.cancel();
                this.recordTimer = null;
                recording = false;
                // After recording, eventCount points just past the last event. Zeroing that start
                // time marks the end of the track, since PlaybackTask, z1 and the save guards all
                // stop at the first zero start time.
                noteStartTicks[eventCount] = 0L;
                eventCount = 0;
                // -1 makes updateTimeText show 0:00. The next clock start then counts up from 0
                // again.
                elapsedSeconds = -1;
                timeHandler.post(updateTimeText);
            }
            // The buttons are reset even when the timer was already gone, so the images never stay
            // in the recording or playing state.
            recordButton.setBackgroundResource(R.drawable.button_rec);
            playButton.setBackgroundResource(R.drawable.button_play);
        }
        // Clearing playbackRunning makes PlaybackTask's loop exit after its current step, and
        // eventCount 0 makes the next playback start at the first event.
        if (playbackRunning) {
            Timer timer = this.recordTimer;
            if (timer != null) {
                timer.purge();
                this.recordTimer.cancel();
                this.recordTimer = null;
                playbackRunning = false;
                eventCount = 0;
                elapsedSeconds = -1;
                timeHandler.post(updateTimeText);
            }
            recordButton.setBackgroundResource(R.drawable.button_rec);
            playButton.setBackgroundResource(R.drawable.button_play);
            // Every key is put back to its released background, because playback can be stopped
            // between a HighlightBackground and its matching ResetBackground.
            for (int i = 1; i < 33; i++) {
                if (keyHighlightEnabled) {
                    keyLayouts[i].setBackgroundResource(keyDrawables[i][2]);
                }
            }
        }
    }

    static void setSidePanelParams(myBass bass, FrameLayout.LayoutParams params) {
        bass.menuLayoutParams = params;
    }

    // action 0 rebuilds the list from fileDir, action 1 removes the selected entry
    private void refreshFileList(int action, String[] types, int icon) {
        // fileDir is only a copy of currentDir, which the click and checkbox handlers change
        // before calling here. The listing therefore always shows currentDir.
        fileDir = currentDir;
        // Passing icon 0 or null types reuses the last values, which are stored at the end of this
        // method. N0 relies on this when it calls refreshFileList(1, null, 0).
        if (icon == 0) {
            icon = iconVal;
        }
        if (types == null) {
            types = fileTypes;
        }
        if (action == 0) {
            filesList = new ArrayList<>();
            // fileNames and filesList are the same list object, so the click handlers that index
            // fileNames see exactly the rows the adapter shows.
            fileNames = filesList;
            File[] files = new File(fileDir).listFiles();
            // A folder that is gone or unreadable lists as empty.
            if (files == null) files = new File[0];
            // The ../ row is left out only at the two storage roots, so going up from a subfolder
            // can reach the root but not pass above it through this row.
            if (!fileDir.equals(getApplicationContext().getExternalFilesDir(null).getAbsolutePath())
                    && !fileDir.equals(getApplicationContext().getFilesDir().getAbsolutePath())) {
                filesList.add("../");
            }
            // A file matches when its lowercased name ends with any listed type. For example,
            // Song.TRG matches .trg, so the types must be given in lowercase.
            for (File file : files) {
                boolean matches = false;
                for (String type : types) {
                    if (file.getName().toLowerCase().endsWith(type)) {
                        matches = true;
                    }
                }
                String name;
                // With internal storage only matching files are listed and folders are hidden.
                // With external storage, folders that do not match get a leading slash and
                // matching files are listed plainly.
                if (!useExternalStorage) {
                    if (!matches) {
                        continue;
                    }
                    name = file.getName();
                } else if (file.isDirectory()) {
                    // Folders are marked with a leading slash
                    if (!matches) {
                        name = "/" + file.getName();
                    } else {
                        name = file.getName();
                    }
                } else {
                    if (!matches) {
                        continue;
                    }
                    name = file.getName();
                }
                filesList.add(name);
            }
            // Case-insensitive sort. The characters . and / sort before digits and letters, so the
            // ../ row and most slash-marked folders come before the files. For example: ../,
            // /Backups, a.trg.
            Collections.sort(filesList, String::compareToIgnoreCase);
            final int listIcon = icon;
            // Rows are TextViews from list_item, reused when Android passes a recycled view. The
            // default icon is replaced for the back and folder rows by the prefix checks below.
            listAdapter = new ArrayAdapter<String>(this, R.layout.list_item, filesList) {
                @Override
                public View getView(int position, View view, ViewGroup group) {
                    if (view == null) {
                        view = ((LayoutInflater) myBass.this.getSystemService("layout_inflater"))
                                .inflate(R.layout.list_item, group, false);
                    }
                    TextView textView = (TextView) view;
                    textView.setText((CharSequence) myBass.getFilesList(myBass.this).get(position));
                    textView.setCompoundDrawablesWithIntrinsicBounds(listIcon, 0, 0, 0);
                    // The back icon is checked first and the folder icon second. A name cannot
                    // start with both ../ and /, so at most one replaces the default icon.
                    if (((String) myBass.getFilesList(myBass.this).get(position)).startsWith("../")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_back, 0, 0, 0);
                    }
                    if (((String) myBass.getFilesList(myBass.this).get(position)).startsWith("/")) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_folder, 0, 0, 0);
                    }
                    return view;
                }
            };
            fileListView.setAdapter(listAdapter);
        }
        if (action == 1) {
            // Requires an earlier action 0 call, so that filesList and listAdapter exist, and a
            // selectedFile within the list.
            filesList.remove(selectedFile);
            listAdapter.notifyDataSetChanged();
        }
        // Remembered so that a later call with icon 0 or null types, such as the one in N0, keeps
        // the same filter and icon.
        iconVal = icon;
        fileTypes = types;
    }

    static void setNoteVelocity(myBass bass, byte command) {
        bass.lastVelocity = command;
    }

    static void setTremoloPhase(myBass bass, boolean phase) {
        bass.tremoloPhase = phase;
    }

    static void setElapsedSeconds(myBass bass, int index) {
        bass.elapsedSeconds = index;
    }

    static void stopPlayback(myBass bass) {
        bass.flushEvents();
    }

    static LinearLayout[] getKeyLayouts(myBass bass) {
        return bass.keyLayouts;
    }

    static Handler getUiHandler() {
        return mHandler;
    }

    static byte[] getMidiBytes(myBass bass) {
        return bass.midiBytes;
    }

    static SoundPool getSoundPool() {
        return soundPool;
    }

    static LinearLayout getSidePanel(myBass bass) {
        return bass.menuLayout;
    }

    static boolean isLeftHandedMode() {
        return leftHandedMode;
    }

    static float[] getDefaultNoteRatios(myBass bass) {
        return bass.defaultNoteRatios;
    }

    /**
     * Shows a toast built from the app's toast layout instead of the system one. Callers pass 0,
     * which is Toast.LENGTH_SHORT, or the named constant.
     */
    public static void showToast(Context context, String text, int duration) {
        Toast toast = new Toast(context);
        toast.setView(LayoutInflater.from(context).inflate(R.layout.toast, null));
        toast.setDuration(duration);
        ((TextView) toast.getView().findViewById(R.id.toast_text)).setText(text);
        toast.show();
    }

    static int[][] getKeyDrawables(myBass bass) {
        return bass.keyDrawables;
    }

    /**
     * Maps an app-level slot number to the id SoundPool returns. SoundPool.load returns at once
     * and decodes in the background, so a sound played before decoding finishes stays silent.
     */
    public static void loadSound(int soundId, int rawId) {
        try {
            // A failed load leaves the slot unmapped. A later play of that slot then unboxes null,
            // throws, and playNoteLong and its siblings catch it and return stream id 0.
            soundIds.put(soundId, soundPool.load(appContext, rawId, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static int[] getStreamIds(myBass bass) {
        return bass.streamIds;
    }

    static int[] getAltStreamIds(myBass bass) {
        return bass.altStreamIds;
    }

    /**
     * Message or yes/no dialog. When withYes is 0 the yes button is hidden and method may be null.
     * Otherwise the yes button calls onMessageDialogYes, which invokes method by its name with
     * pendingFilePath or rootLayout.
     */
    private void showConfirmDialog(CharSequence text, int withYes, Method method) {
        Dialog dialog = new Dialog(this, R.style.myDialog) {
            @Override
            public void onStart() {
                super.onStart();
                // The content is set in onStart, and Dialog.show() calls onStart before it
                // returns. That is why the findViewById calls below find the dialog's views.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_box);
                myBass.applyImmersiveMode(getWindow());
            }
        };
        // Showing a dialog can bring back the system bars, so immersive mode is applied again when
        // the dialog closes.
        dialog.setOnDismissListener(di -> onMessageDialogDismiss(di));
        dialog.show();
        TextView view = (TextView) dialog.findViewById(R.id.dialog_box_text);
        View yesButton = (Button) dialog.findViewById(R.id.dialog_box_yes);
        // The yes button is only hidden, not removed, and a listener is still attached below. A
        // hidden button cannot be tapped, so a null method is never invoked.
        if (withYes == 0) {
            yesButton.setVisibility(View.GONE);
        }
        view.setText(text);
        try {
            // A missing font asset only loses the styling. The dialog text is already set above.
            view.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
            view.setShadowLayer(density * 3.0F, 0.0F, 0.0F, -1720188929);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The no button only dismisses. The yes button runs the confirmed action and then
        // dismisses the dialog itself.
        dialog.findViewById(R.id.dialog_box_no).setOnClickListener(clicked -> onMessageDialogNo(dialog, clicked));
        dialog.findViewById(R.id.dialog_box_yes)
                .setOnClickListener(clicked -> onMessageDialogYes(method, dialog, clicked));
    }

    static long[] getVibrationTimes(myBass bass) {
        return bass.vibrationTimes;
    }

    /**
     * Opens a file browser that lists files ending in types. Tapping a file dismisses the dialog
     * and invokes method with the full path, and long-pressing a matching file asks to delete it.
     */
    private void showLoadDialog(CharSequence text, String[] types, int icon, Method method) {
        Dialog dialog = new Dialog(this, R.style.myDialog) {
            @Override
            public void onStart() {
                super.onStart();
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_load);
                myBass.applyImmersiveMode(getWindow());
            }
        };
        dialog.setOnDismissListener(di -> onFileDialogDismiss(di));
        dialog.show();
        // fileListView is the field that refreshFileList fills, so it must point to this dialog's
        // list before the refreshFileList call below.
        fileListView = (ListView) dialog.findViewById(R.id.dialog_load_list);
        CheckBox box = (CheckBox) dialog.findViewById(R.id.dialog_load_sdcard);
        TextView view = (TextView) dialog.findViewById(R.id.dialog_load_text);
        view.setText(text);
        // The checkbox starts from useExternalStorage, and currentDir is expected to already be a
        // folder on the matching storage.
        box.setChecked(useExternalStorage);
        try {
            view.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
            view.setShadowLayer(density * 3.0F, 0.0F, 0.0F, -1720188929);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.findViewById(R.id.dialog_load_close).setOnClickListener(clicked -> onFileDialogClose(dialog, clicked));
        // Fills the list for the current folder. The types and icon given here become the
        // remembered defaults for later refreshes.
        refreshFileList(0, types, icon);
        // Toggling the checkbox switches currentDir to the root of the other storage and relists
        // it.
        box.setOnClickListener(clicked -> onSdCardToggled(box, types, icon, clicked));
        // Short taps navigate folders or open a file through method.
        fileListView.setOnItemClickListener((parent, item, position, id) -> onFileClicked(types, icon, dialog, method, parent, item, position, id));
        // Long presses offer deletion of files that match types.
        fileListView.setOnItemLongClickListener((parent, item, position, id) -> onFileLongClicked(types, parent, item, position, id));
    }

    static int getRecordIndex(myBass bass) {
        return bass.eventCount;
    }

    private static String pendingFilePath = "";

    public static boolean fullscreen = true;

    private static SoundPool soundPool;
    private static HashMap soundIds;

    private LinearLayout keyPanel13;
    private LinearLayout headerLayout;
    private LinearLayout rootLayout;
    private LinearLayout footerLayout;
    private LinearLayout contentLayout;
    private LinearLayout buttonLayout;
    private LinearLayout keyPanel14;
    private LinearLayout keyPanel16;
    private LinearLayout keyPanel17;
    private LinearLayout keyPanel22;
    private LinearLayout keyPanel23;

    private LinearLayout keyPanel24;
    private LinearLayout keyPanel26;
    private FrameLayout.LayoutParams menuLayoutParams;
    private DatagramPacket packet;

    private LinearLayout keyPanel27;
    private LinearLayout keyPanel28;
    private LinearLayout keyPanel29;
    private LinearLayout keyPanel31;
    private LinearLayout keyPanel32;
    private LinearLayout column1;
    private LinearLayout column2;
    private LinearLayout bottomLayout;
    private final Runnable layoutRunnable = new Runnable() { @Override
    public void run() { getSidePanel(myBass.this).setLayoutParams( getSidePanelParams(myBass.this));} };

    private TextView statusText;

    private final Handler handler = new Handler();
    private final float[] volumes = new float[5];
    private final Handler playbackHandler = new Handler();
    private boolean useExternalStorage;
    private ListView fileList;
    private int selectedIcon;
    private String[] fileExtensions;
    private List fileNames;
    private int selectedFile;
    private final int[][] keyBounds;
    private String chordName;
    private Dialog dialog;
    private static boolean leftHandedMode = false;
    private boolean featureEnabled;

    private String presetName;


    /**
     * Same browser as showLoadDialog plus a filename field. Tapping a file copies its name into
     * the field, and the save button validates the name, appends extensions[0] if needed and
     * invokes onSaveCallback with the full path.
     */
    private void showSaveDialog(CharSequence title, final String[] extensions, int iconId, final Method onSaveCallback) {
        Dialog saveDialog = new Dialog(this, R.style.myDialog) {
            @Override
            public void onStart() {
                super.onStart();
                requestWindowFeature(1);
                setContentView(R.layout.dialog_save);
                applyImmersiveMode(getWindow());
            }
        };
        saveDialog.setOnDismissListener(dialog -> {onFileDialogDismissed(dialog);
            });
        saveDialog.show();
        // Both list fields point to this dialog's list, because refreshFileList fills fileListView
        // while the listeners below are attached through fileList.
        fileList = saveDialog.findViewById(R.id.dialog_save_list);
        fileListView = fileList;
        final CheckBox sdCardCheckBox = saveDialog.findViewById(R.id.dialog_save_sdcard);
        final TextView listHeaderText = saveDialog.findViewById(R.id.dialog_save_text);
        listHeaderText.setText(title);
        // Like the load dialog, the storage checkbox shows the current choice, which persists
        // between dialogs in useExternalStorage.
        sdCardCheckBox.setChecked(useExternalStorage);
        try {
            Typeface lcdTypeface = Typeface.createFromAsset(getAssets(), "lcd.ttf");
            listHeaderText.setTypeface(lcdTypeface);
            listHeaderText.setShadowLayer(screenDensity*3, 0, 0, -1720188929);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final EditText filenameEdit = saveDialog.findViewById(R.id.dialog_save_filename);
        try {
            Typeface lcdTypeface = Typeface.createFromAsset(getAssets(), "lcd.ttf");
            filenameEdit.setTypeface(lcdTypeface);
            filenameEdit.setShadowLayer(screenDensity*2, 0, 0, -1720188929);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button saveButton = saveDialog.findViewById(R.id.dialog_save_save);
        // The Enter key is routed to the save button, so it runs the same validation as a tap.
        filenameEdit.setOnEditorActionListener((v, actionCode, event) -> onFilenameEditorAction(saveButton, v, actionCode, event));
        saveDialog.findViewById(R.id.dialog_save_close).setOnClickListener(view -> {dismissDialogOnClick(saveDialog, view);
            });
        // Must come after fileListView is set above, or refreshFileList would fill the list of an
        // earlier dialog.
        refreshFileList(0, extensions, iconId);
        sdCardCheckBox.setOnClickListener(view -> onSdCardCheckClicked(sdCardCheckBox, extensions, iconId, view));
        // Tapping a folder navigates, and tapping a file only fills in its name. Saving still
        // needs the save button.
        fileList.setOnItemClickListener((parent, view, position, id) -> onFileItemClicked(extensions, iconId, filenameEdit, parent, view, position, id));
        fileList.setOnItemLongClickListener((parent, view, position, id) -> onFileItemLongClicked(extensions, parent, view, position, id));
        // Saving is confirmed through onSaveConfirmed, which dismisses the dialog only when the
        // name is valid.
        saveButton.setOnClickListener(view -> onSaveConfirmed(filenameEdit, extensions, saveDialog, onSaveCallback, view));
    }

    // Accessors used by inner classes.
    static int[] getNoteFrets(myBass bass) {
        return bass.frets;
    }

    static float[] getNoteRatios(myBass bass) {
        return bass.noteRatios;
    }

    static int[] getNoteStrings(myBass bass) {
        return bass.noteStrings;
    }

    /**
     * Applied to the activity window and to each dialog window. The call is skipped when
     * fullscreen is off, so the system bars stay visible.
     */
    public static void applyImmersiveMode(Window window) {
        if (fullscreen) {
            try {
                // Immersive sticky: hide status and navigation bars.
                window.getDecorView().setSystemUiVisibility(5638);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static long[] getNoteTimes(myBass bass) {
        return bass.noteStartTicks;
    }

    /**
     * Creates a new static pool and an empty sound map. The map starts empty, so SampleSetLoader
     * must run after this before any note can sound. onResume releases the old pool first.
     */
    private void initSoundPool(Context context, int maxStreams) {
        appContext = context;
        // A fresh map also drops the ids of the previous pool, which mean nothing to the new one.
        soundIds = new HashMap<>();
        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(4).setFlags(256).setUsage(14).build();
        // maxStreams caps how many voices can sound at once, and both callers pass 64. When the
        // cap is reached, SoundPool.play stops a lower-priority stream, which is why the play
        // helpers pass different priorities.
        soundPool = new SoundPool.Builder().setAudioAttributes(attributes).setMaxStreams(maxStreams).build();
    }

    static long[] getReleaseFlags(myBass bass) {
        return bass.flags;
    }

    private void onTrackDialogDismissed(DialogInterface dialog) {
        applyImmersiveMode(getWindow());
    }

    static float[] getNoteVelocities(myBass bass) {
        return bass.velocities;
    }

    private static void dismissDialogOnTap(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Handles the yes button of a confirmation. It dispatches only the five method names checked
     * below; any other method just closes the dialog. A1 and z1 are passed pendingFilePath, and
     * rec_track is passed rootLayout as its View.
     */
    private void onMessageDialogYes(Method yesAction, Dialog confirmDialog, View view) {
        // Set before the call so that A1, z1 and rec_track skip their "already exists" question
        // this time. Each of them clears the flag again when it proceeds.
        overwriteConfirmed = true;
        // rec_track takes a View, so it is called with the root layout instead of a file path.
        if (yesAction.getName().equals("rec_track")) {
            try {
                yesAction.invoke(this, rootLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (yesAction.getName().equals("N0")) {
            try {
                yesAction.invoke(this, pendingFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (yesAction.getName().equals("save_chords")) {
            try {
                yesAction.invoke(this, pendingFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (yesAction.getName().equals("A1")) {
            try {
                yesAction.invoke(this, pendingFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (yesAction.getName().equals("z1")) {
            try {
                yesAction.invoke(this, pendingFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Dismissed after the action runs, so any dialog or toast the action opens appears while
        // this one is still up.
        confirmDialog.dismiss();
    }

    static float[] getStringVolumes(myBass bass) {
        return bass.volumes;
    }

    /**
     * Switches between app-private internal and external storage and restarts at that storage's
     * root folder.
     */
    private void onSdCardToggled(CheckBox sdCardCheckBox, String[] extensions, int iconId, View view) {
        boolean usesSd = sdCardCheckBox.isChecked();
        useExternalStorage = usesSd;
        // getExternalFilesDir(null) and getFilesDir() are the app's own folders, and these are
        // also the two roots where refreshFileList leaves out the ../ row.
        currentDir = (usesSd ? getApplicationContext().getExternalFilesDir(null) : getApplicationContext().getFilesDir())
                .getAbsolutePath();
        refreshFileList(0, extensions, iconId);
    }

    static TextView getTimeText(myBass bass) {
        return bass.statusText;
    }

    /**
     * Load-dialog tap. A ../ row goes up one folder, a /name row enters that folder, and any other
     * row is a file, passed as currentDir/name to onOpenCallback after the dialog closes.
     */
    private void onFileClicked(String[] extensions, int iconId, Dialog openDialog, Method onOpenCallback, AdapterView parent, View view, int position, long id) {
        String newDir;
        // Going up cuts currentDir at its last slash. For example, /data/files/songs becomes
        // /data/files.
        if (((String) fileNames.get(position)).startsWith("../")) {
            String dir = currentDir;
            newDir = dir.substring(0, dir.lastIndexOf("/"));
        } else {
            if (!((String) fileNames.get(position)).startsWith("/")) {
                // Dismissed before the callback, so the callback can open its own dialog, as t1
                // does, on top of the activity.
                openDialog.dismiss();
                try {
                    onOpenCallback.invoke(this, currentDir + "/" + (String) fileNames.get(position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Folder rows already start with a slash, so appending gives the full path. For
            // example, /data/files plus /songs gives /data/files/songs.
            newDir = currentDir + (String) fileNames.get(position);
        }
        currentDir = newDir;
        refreshFileList(0, extensions, iconId);
    }

    static boolean isFeatureEnabled(myBass bass) {
        return bass.featureEnabled;
    }

    /**
     * Long press in the load dialog. It stores the row position for N0's list removal and, for
     * rows that match an extension, asks before deleting the file at currentDir/name.
     */
    private boolean onFileLongClicked(String[] extensions, AdapterView parent, View view, int position, long id) {
        selectedFile = position;
        boolean valid = false;
        for (String ext : extensions) {
            if (((String) fileNames.get(position)).toLowerCase().endsWith(ext)) {
                valid = true;
            }
        }
        // Folder rows and the ../ row normally do not end with a listed extension, so they never
        // offer deletion.
        if (valid) {
            pendingFilePath = currentDir + "/" + (String) fileNames.get(position);
            try {
                showConfirmDialog("Delete file?", 1,
                        myBass.class.getMethod("N0", String.class));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        // Returning true consumes the long press, so the short-click handler does not also open
        // the file.
        return true;
    }

    static List getFilesList(myBass bass) {
        return bass.fileNames;
    }

    private void onFileDialogDismiss(DialogInterface dialog) {
        applyImmersiveMode(getWindow());
    }

    static Handler getUiHandler(myBass bass) {
        return bass.playbackHandler;
    }

    private static void onFileDialogClose(Dialog dialog, View v) {
        dialog.dismiss();
    }

    static Runnable getPendingTask(myBass bass) {
        return bass.updateTimeText;
    }

    private void onFileDialogDismissed(DialogInterface d) {
        applyImmersiveMode(getWindow());
    }

    static byte[] getBuffer(myBass bass) {
        return bass.buffer;
    }

    /**
     * Catches the Enter key. The soft keyboard is hidden before the save button is pressed in
     * code.
     */
    private boolean onFilenameEditorAction(Button saveButton, TextView v, int actionCode, KeyEvent event) {
        // Enter key submits the filename.
        if (event != null && event.getKeyCode() == 66) {
            ((InputMethodManager) getSystemService("input_method"))
                    .hideSoftInputFromWindow(v.getApplicationWindowToken(), 2);
            saveButton.performClick();
        }
        // Returning false leaves the event to the default handling, even after the save has been
        // triggered.
        return false;
    }

    static float getReleaseLevel(myBass bass) {
        return bass.releaseLevel;
    }

    private static void dismissDialogOnClick(Dialog dialog, View v) {
        dialog.dismiss();
    }

    static DatagramPacket getPacket(myBass bass) {
        return bass.packet;
    }

    private void onSdCardCheckClicked(CheckBox sdCardCheckBox, String[] extensions, int iconId, View view) {
        boolean usesSd = sdCardCheckBox.isChecked();
        useExternalStorage = usesSd;
        currentDir = (usesSd ? getApplicationContext().getExternalFilesDir(null) : getApplicationContext().getFilesDir())
                .getAbsolutePath();
        refreshFileList(0, extensions, iconId);
    }

    static FrameLayout.LayoutParams getSidePanelParams(myBass bass) {
        return bass.menuLayoutParams;
    }

    /**
     * Save-dialog tap. ../ and folder rows navigate exactly as in onFileClicked, while a file row
     * only puts its name in the filename field, to make overwriting an existing file easy.
     */
    private void onFileItemClicked(String[] extensions, int iconId, EditText filenameEdit, AdapterView parent, View view, int position, long id) {

        if (((String) fileNames.get(position)).startsWith("../")) {
            currentDir = currentDir.substring(0, currentDir.lastIndexOf("/"));
            refreshFileList(0, extensions, iconId);
            return;
        }
        if (((String) fileNames.get(position)).startsWith("/")) {
            currentDir = currentDir + (String) fileNames.get(position);
            refreshFileList(0, extensions, iconId);
            return;
        }

        // The row text is the plain file name, since only folder rows carry a leading slash.
        filenameEdit.setText((CharSequence) fileNames.get(position));
    }

    static boolean isPlaybackRunning(myBass bass) {
        return bass.playbackRunning;
    }

    private boolean onFileItemLongClicked(String[] extensions, AdapterView parent, View view, int position, long id) {
        selectedFile = position;
        boolean valid = false;
        for (String ext : extensions) {
            if (((String) fileNames.get(position)).toLowerCase().endsWith(ext)) {
                valid = true;
            }
        }
        if (valid) {
            pendingFilePath = currentDir + "/" + (String) fileNames.get(position);
            try {
                showConfirmDialog("Delete file?", 1,
                        myBass.class.getMethod("N0", String.class));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    static Handler getKeyHandler(myBass bass) {
        return bass.handler;
    }

    /**
     * Validates the typed name, adds the first extension when needed, closes the dialog and
     * invokes onSaveCallback with currentDir/filename.
     */
    private void onSaveConfirmed(EditText filenameEdit, String[] extensions, Dialog saveDialog, Method onSaveCallback, View v) {
        String filename = filenameEdit.getText().toString();
        // matches() must cover the whole string, so \W rejects only a name made of a single
        // non-word character. For example, - is rejected while a-b passes. Slashes are rejected so
        // a name cannot leave currentDir.
        if (filename.length() == 0 || filename.matches("\\W") || filename.contains("/") || filename.contains("\\")) {
            showConfirmDialog("Invalid filename", 0, null);
            return;
        }
        // The check ignores case. For example, song becomes song.trg, while SONG.TRG is kept as
        // typed.
        if (!filename.toLowerCase().endsWith(extensions[0])) {
            filename = filename + extensions[0];
        }
        // The dialog closes only after validation passes. A rejected name leaves it open behind
        // the message box.
        saveDialog.dismiss();
        try {
            onSaveCallback.invoke(this, currentDir + "/" + filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Runnable getLayoutRunnable(myBass bass) {
        return bass.layoutRunnable;
    }

    private void onMessageDialogDismiss(DialogInterface dialog) {
        applyImmersiveMode(getWindow());
    }

    static byte getNoteVelocity(myBass bass) {
        return bass.lastVelocity;
    }

    private static void onMessageDialogNo(Dialog dialog, View v) {
        dialog.dismiss();
    }

    static byte getMidiChannel(myBass bass) {
        return bass.channel;
    }

    // globals
    public static int cutoutTop = 0;

    private LinearLayout contentLayout2;

    private String[] itemLabels;

    private DatagramSocket socket;

    private LinearLayout firstPanel;
    private LinearLayout secondPanel;
    private LinearLayout thirdPanel;
    private LinearLayout fourthPanel;
    private LinearLayout fifthPanel;
    private LinearLayout sixthPanel;
    private LinearLayout seventhPanel;

    private final float[] levelValues;

    private int selectedIndex = -1;

    private boolean tiltEnabled;

    private boolean labelsShown;

    private String fileName;

    private String topLabel;

    private String bottomLabel;

    private String infoText;

    private boolean loaded = false;

    /**
     * Converts the note events of one MIDI track into the recording arrays that PlaybackTask
     * replays. Start times are in milliseconds, built from the deltas times tickScale. Note-ons
     * store flag 0 and their velocity, note-offs store flag 1 and velocity 0.
     */
    private void parseMidiTrack(int[] starts, int[] ends, byte[] bytes, float tickScale, Dialog dialog, AdapterView adapter, View view, int trackIndex, long id) {
        int data1, data2, delta, pos, track;
        long tempo = 1, tick, currentTimeLong;
        boolean empty = true;
        tick = 0;
        // The list position is 0-based, while t1 numbers tracks from 1 in starts and ends.
        track = trackIndex + 1;
        // All six arrays are cleared first, so events left over from an earlier track or recording
        // cannot follow the new ones.
        for (int lp = 0; lp < 1000; lp++) {
            noteStartTicks[lp] = 0;
            flags[lp] = 0;
            noteRatios[lp] = 0;
            noteStrings[lp] = 0;
            frets[lp] = 0;
            velocities[lp] = 0;
        }
        // index counts stored events and is also the array slot of the next event.
        int index = 0;

        // The scan runs byte by byte over this track's slice, from its MTrk marker up to just
        // before the next track. It does not walk the events in order.
        for (pos = starts[track]; pos < ends[track]; pos++) {
            // A byte 0x80..0x9F whose second next byte has its top bit set is the first byte of a
            // two-byte delta before a status, not a note event, whose data bytes are 0..127.
            if (bytes[pos] < -96 && pos + 2 < bytes.length && bytes[pos + 2] < 0) continue;
            // In MIDI, a status byte whose high nibble is 9 is a note-on and 8 is a note-off. The
            // low nibble, the channel, is ignored, so every channel's notes land in one track.
            if (((bytes[pos]& 0xff) >> 4) == 9) {
                empty = false;
                // When the byte two back has its top bit set, the delta is read as two bytes:
                // (high & 127) * 128 + low. For example, 0x81 0x10 gives 144. Otherwise only the
                // single byte before the status is used.
                if ((bytes[pos-2]& 0xff)  > 127) {
                    delta = (bytes[pos - 2] & 127) * 128 + (bytes[pos - 1] & 0xff);
                } else delta = bytes[pos - 1] & 0xff;
                data1 = bytes[pos + 1] & 0xff;
                data2 = bytes[pos + 2] & 0xff;
                // Deltas are summed into an absolute time. For example, a delta of 144 with
                // tickScale 1.04 adds round(149.76) = 150 ms.
                tick = tick + Math.round(delta * tickScale);
                // The local tempo is fixed at 1, so every stored start is at least 1 ms. A note at
                // time 0 therefore never reads as the zero end marker.
                currentTimeLong = tempo + tick;
                noteStartTicks[index] = currentTimeLong;
                flags[index] = 0;
                // Notes 28 to 39 are below the lowest open string. They play string 1 open at a
                // slowed rate from chromaticRatios (0.5 to 0.94), one octave down at most.
                if (data1 == 28) {
                    noteRatios[index] = chromaticRatios[0];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 29) {
                    noteRatios[index] = chromaticRatios[1];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 30) {
                    noteRatios[index] = chromaticRatios[2];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 31) {
                    noteRatios[index] = chromaticRatios[3];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 32) {
                    noteRatios[index] = chromaticRatios[4];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 33) {
                    noteRatios[index] = chromaticRatios[5];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 34) {
                    noteRatios[index] = chromaticRatios[6];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 35) {
                    noteRatios[index] = chromaticRatios[7];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 36) {
                    noteRatios[index] = chromaticRatios[8];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 37) {
                    noteRatios[index] = chromaticRatios[9];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 38) {
                    noteRatios[index] = chromaticRatios[10];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 39) {
                    noteRatios[index] = chromaticRatios[11];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                // From note 40 up, the note picks a string and fret: 40 to 44 are string 1 frets 0
                // to 4, 45 to 49 string 2, 50 to 54 string 3, 55 to 58 string 4, and 59 to 63
                // string 5. The rate is semitoneRatios of the fret.
                if (data1 == 40) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 41) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 1;
                    frets[index] = 1;
                }
                if (data1 == 42) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 1;
                    frets[index] = 2;
                }
                if (data1 == 43) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 1;
                    frets[index] = 3;
                }
                if (data1 == 44) {
                    noteRatios[index] = semitoneRatios[4];
                    noteStrings[index] = 1;
                    frets[index] = 4;
                }
                if (data1 == 45) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 2;
                    frets[index] = 0;
                }
                if (data1 == 46) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 2;
                    frets[index] = 1;
                }
                if (data1 == 47) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 2;
                    frets[index] = 2;
                }
                if (data1 == 48) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 2;
                    frets[index] = 3;
                }
                if (data1 == 49) {
                    noteRatios[index] = semitoneRatios[4];
                    noteStrings[index] = 2;
                    frets[index] = 4;
                }
                if (data1 == 50) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 3;
                    frets[index] = 0;
                }
                if (data1 == 51) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 3;
                    frets[index] = 1;
                }
                if (data1 == 52) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 3;
                    frets[index] = 2;
                }
                if (data1 == 53) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 3;
                    frets[index] = 3;
                }
                if (data1 == 54) {
                    noteRatios[index] = semitoneRatios[4];
                    noteStrings[index] = 3;
                    frets[index] = 4;
                }
                if (data1 == 55) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 4;
                    frets[index] = 0;
                }
                if (data1 == 56) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 4;
                    frets[index] = 1;
                }
                if (data1 == 57) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 4;
                    frets[index] = 2;
                }
                if (data1 == 58) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 4;
                    frets[index] = 3;
                }
                if (data1 == 59) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 5;
                    frets[index] = 0;
                }
                if (data1 == 60) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 5;
                    frets[index] = 1;
                }
                if (data1 == 61) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 5;
                    frets[index] = 2;
                }
                if (data1 == 62) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 5;
                    frets[index] = 3;
                }
                if (data1 == 63) {
                    noteRatios[index] = semitoneRatios[4];
                    noteStrings[index] = 5;
                    frets[index] = 4;
                }
                // Notes 64 to 76 go to string 6 with frets 0 to 7. From 71 up the fret stays 7
                // while the rate keeps rising to semitoneRatios[12], which is 2.0.
                if (data1 == 64) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 6;
                    frets[index] = 0;
                }
                if (data1 == 65) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 6;
                    frets[index] = 1;
                }
                if (data1 == 66) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 6;
                    frets[index] = 2;

                }
                if (data1 == 67) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 6;
                    frets[index] = 3;
                }
                if (data1 == 68) {
                    noteRatios[index] = semitoneRatios[4];
                    noteStrings[index] = 6;
                    frets[index] = 4;
                }
                if (data1 == 69) {
                    noteRatios[index] = semitoneRatios[5];
                    noteStrings[index] = 6;
                    frets[index] = 5;
                }
                if (data1 == 70) {
                    noteRatios[index] = semitoneRatios[6];
                    noteStrings[index] = 6;
                    frets[index] = 6;
                }
                if (data1 == 71) {
                    noteRatios[index] = semitoneRatios[7];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 72) {
                    noteRatios[index] = semitoneRatios[8];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 73) {
                    noteRatios[index] = semitoneRatios[9];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 74) {
                    noteRatios[index] = semitoneRatios[10];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 75) {
                    noteRatios[index] = semitoneRatios[11];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 76) {
                    noteRatios[index] = semitoneRatios[12];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                // Velocity 0 to 127 is scaled to 0 to 1. For example, 127 gives 1.0 and 64 gives
                // about 0.504.
                velocities[index] = (float) data2 / 127;
                // A note-on with velocity 0 is stored as a release, following the usual MIDI
                // practice of using it as a note-off.
                if (data2 == 0) {
                    flags[index] = 1;
                }
                index++;
            }
            // Note-offs use the same note mapping so that the release highlights and retunes the
            // same string as its note-on.
            if (((bytes[pos]& 0xff) >> 4) == 8) {
                if ((bytes[pos-2]& 0xff)  > 127) {
                    delta = (bytes[pos - 2] & 127) * 128 + (bytes[pos - 1] & 0xff);
                } else delta = bytes[pos - 1] & 0xff;
                data1 = bytes[pos + 1] & 0xff;
                tick = tick + Math.round(delta * tickScale);
                currentTimeLong = tempo + tick;
                noteStartTicks[index] = currentTimeLong;
                // Release flag. A note number outside 28 to 76 keeps ratio 0, and PlaybackTask
                // plays no sound for a ratio of 0.
                flags[index] = 1;
                if (data1 == 28) {
                    noteRatios[index] = chromaticRatios[0];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 29) {
                    noteRatios[index] = chromaticRatios[1];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 30) {
                    noteRatios[index] = chromaticRatios[2];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 31) {
                    noteRatios[index] = chromaticRatios[3];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 32) {
                    noteRatios[index] = chromaticRatios[4];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 33) {
                    noteRatios[index] = chromaticRatios[5];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 34) {
                    noteRatios[index] = chromaticRatios[6];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 35) {
                    noteRatios[index] = chromaticRatios[7];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 36) {
                    noteRatios[index] = chromaticRatios[8];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 37) {
                    noteRatios[index] = chromaticRatios[9];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 38) {
                    noteRatios[index] = chromaticRatios[10];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 39) {
                    noteRatios[index] = chromaticRatios[11];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 40) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 41) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 1;
                    frets[index] = 1;
                }
                if (data1 == 42) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 1;
                    frets[index] = 2;
                }
                if (data1 == 43) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 1;
                    frets[index] = 3;
                }
                if (data1 == 44) {
                    noteRatios[index] = semitoneRatios[4];
                    noteStrings[index] = 1;
                    frets[index] = 4;
                }
                if (data1 == 45) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 2;
                    frets[index] = 0;
                }
                if (data1 == 46) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 2;
                    frets[index] = 1;
                }
                if (data1 == 47) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 2;
                    frets[index] = 2;
                }
                if (data1 == 48) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 2;
                    frets[index] = 3;
                }
                if (data1 == 49) {
                    noteRatios[index] = semitoneRatios[4];
                    noteStrings[index] = 2;
                    frets[index] = 4;
                }
                if (data1 == 50) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 3;
                    frets[index] = 0;
                }
                if (data1 == 51) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 3;
                    frets[index] = 1;
                }
                if (data1 == 52) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 3;
                    frets[index] = 2;
                }
                if (data1 == 53) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 3;
                    frets[index] = 3;
                }
                if (data1 == 54) {
                    noteRatios[index] = semitoneRatios[4];
                    noteStrings[index] = 3;
                    frets[index] = 4;
                }
                if (data1 == 55) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 4;
                    frets[index] = 0;
                }
                if (data1 == 56) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 4;
                    frets[index] = 1;
                }
                if (data1 == 57) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 4;
                    frets[index] = 2;
                }
                if (data1 == 58) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 4;
                    frets[index] = 3;
                }
                if (data1 == 59) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 5;
                    frets[index] = 0;
                }
                if (data1 == 60) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 5;
                    frets[index] = 1;
                }
                if (data1 == 61) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 5;
                    frets[index] = 2;
                }
                if (data1 == 62) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 5;
                    frets[index] = 3;
                }
                if (data1 == 63) {
                    noteRatios[index] = semitoneRatios[4];
                    noteStrings[index] = 5;
                    frets[index] = 4;
                }
                if (data1 == 64) {
                    noteRatios[index] = semitoneRatios[0];
                    noteStrings[index] = 6;
                    frets[index] = 0;
                }
                if (data1 == 65) {
                    noteRatios[index] = semitoneRatios[1];
                    noteStrings[index] = 6;
                    frets[index] = 1;
                }
                if (data1 == 66) {
                    noteRatios[index] = semitoneRatios[2];
                    noteStrings[index] = 6;
                    frets[index] = 2;

                }
                if (data1 == 67) {
                    noteRatios[index] = semitoneRatios[3];
                    noteStrings[index] = 6;
                    frets[index] = 3;
                }
                if (data1 == 68) {
                    noteRatios[index] = semitoneRatios[4];
                    noteStrings[index] = 6;
                    frets[index] = 4;
                }
                if (data1 == 69) {
                    noteRatios[index] = semitoneRatios[5];
                    noteStrings[index] = 6;
                    frets[index] = 5;
                }
                if (data1 == 70) {
                    noteRatios[index] = semitoneRatios[6];
                    noteStrings[index] = 6;
                    frets[index] = 6;
                }
                if (data1 == 71) {
                    noteRatios[index] = semitoneRatios[7];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 72) {
                    noteRatios[index] = semitoneRatios[8];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 73) {
                    noteRatios[index] = semitoneRatios[9];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 74) {
                    noteRatios[index] = semitoneRatios[10];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 75) {
                    noteRatios[index] = semitoneRatios[11];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 76) {
                    noteRatios[index] = semitoneRatios[12];
                    noteStrings[index] = 6;
                    frets[index] = 7;
                }
                // Releases carry no velocity. Playback's release volume then comes from velocity
                // times releaseLevel, which is 0.
                velocities[index] = 0;
                index++;
            }
            // Stopping at 998 keeps the last two slots at zero start time, so a terminator always
            // remains below PlaybackTask's 999 limit.
            if (index >= 998) {
                break;
            }

        }
        // The tracks dialog closes whether or not notes were found. The message only tells whether
        // any note-on was seen.
        dialog.dismiss();
        if (!empty) showToast(getApplicationContext(), "Loaded", 0);
        else showToast(getApplicationContext(), "Empty track", 0);

    }

    private static void onAdsInitialized(InitializationStatus result) {
    }

    /**
     * Records half of the top inset of the display cutout in the static cutoutTop. For example, an
     * 80 px safe inset is stored as 40.
     */
    private WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        int top = 0;
        try {

            DisplayCutoutHelper.setCutoutMode(getWindow().getAttributes(), 1);
            // Throws when no cutout is reported. The catch below then leaves cutoutTop at its
            // previous value rather than resetting it.
            top = insets.getDisplayCutout().getSafeInsetTop();
            // Integer result, so an odd inset rounds down. For example, 81 gives 40.
            top = (int) ((float) top / 2);
            cutoutTop = top;


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns the insets unchanged. Only cutoutTop is affected.
        return insets;
    }

    private static void closeTracksDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Closing the select dialog re-enables the menu guard that select() set to false.
     */
    private void onSelectDialogDismissed(DialogInterface dialogInterface) {
        applyImmersiveMode(getWindow());
        // Without this, select and menu_select would keep returning early until the next onResume.
        menuReady = true;
    }

    /**
     * Button handler of the select dialog. z is true when the dialog was opened for saving, and
     * picks a save or load browser for .trg track files.
     */
    private void onTrackAction(boolean z, View v) {
        // dialog is the select dialog stored by select(). Closing it also releases menuReady
        // through its dismiss listener.
        dialog.dismiss();
        if (z) {
            // Save uses A1, which serializes the six arrays. Load uses u1, which reads them back,
            // with the same .trg extension.
            String ext[] = {".trg"};
            try {
                showSaveDialog("Save track",
                        ext,
                        R.drawable.icon_track,
                        myBass.class.getMethod("A1", String.class)



                        );
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        } else {
            String ext[] = {".trg"};
            try {
                // getMethod throws if the named method is missing. The error is only printed and
                // no dialog opens.
                showLoadDialog("Load track",
                        ext,
                        R.drawable.icon_track,
                        myBass.class.getMethod("u1", String.class)
                        );
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MIDI counterpart of onTrackAction. Saving writes a .mid file through z1, and loading opens
     * t1's track picker.
     */
    private void onMidiAction(boolean z, View v) {
        dialog.dismiss();
        if (z) {
            String ext[] = {".mid"};
            try {
                showSaveDialog( "Save MIDI",
                        ext,
                        R.drawable.icon_track,
                        myBass.class.getMethod("z1", String.class)
                        )

;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }else {

        // Loading also lists .rtx files, and they go through the same t1 parser.
        String ext[] = {".mid", ".rtx"};
        try {
            showLoadDialog(
                    "Load MIDI",
                    ext,
                    R.drawable.icon_track,
                        myBass.class.getMethod("t1", String.class)


            );
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
    }



    /**
     * SoundPool.play takes (sound id, left volume, right volume, priority, loop, rate), so f is
     * the rate and f2 and f3 are the channel volumes. Loop 0 plays once. Priority 1000 makes these
     * notes the last streams dropped when the 64-stream cap is reached.
     */
    public static int playNoteLong(int j, float f, float f2, float f3) { // plays a sample once at the highest priority
        try {

            // SoundPool clamps rates to 0.5 to 2.0, the same range onSensorChanged keeps
            // semitoneRatios in. Play returns 0 when it fails, and an unmapped slot throws here
            // and also returns 0.
            int playReady = soundPool.play((Integer) soundIds.get(j), f2, f3, 1000, 0, f);

            return playReady;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Used by DelayedPluckFirst for the first echo. Priority 100 lets main notes push these echoes
     * out first when the stream cap is reached.
     */
    public static int playHarmonicOne(int j, float f, float f2, float f3) { // plays a sample once at medium priority
        try {

            int playReady = soundPool.play((Integer) soundIds.get(j), f2, f3, 100, 0, f);

            return playReady;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }



    /**
     * Used by DelayedPluckSecond for the second echo. Priority 0 makes these the first streams
     * dropped when the cap is reached.
     */
    public static int playHarmonicTwo(int j, float f, float f2, float f3) { // plays a sample once at the lowest priority
        try {
            int playReady = soundPool.play((Integer) soundIds.get(j), f2, f3, 0, 0, f);


            return playReady;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
    private LinearLayout keyRowA, keyRowB, keyRowC, keyRowD;
    private LinearLayout topLayout;
	private Vibrator vibrator;
    private LinearLayout column3, column4, column5, column6, column7;
    private LinearLayout animationPanel;
	private final float[] baseRatios;
    private boolean exportTxtEnabled;
    private boolean newTrackConfirmed;
    private boolean layoutChanged;
	
	/**
	 * Applies the layout settings: fret column count and weights, key row visibility, the
	 * background drawable and the string animations. onStart calls it after reading the
	 * preferences, and each block catches its own exceptions so one bad setting does not skip the
	 * rest.
	 */
	private void updateLayout()
	{
		// Runs only when fretsPref differs from the last applied mode. lastLayoutMode starts at 1,
		// so with the default 1 the layout file's own column sizes stand until another mode has
		// been applied.
		try{if(lastLayoutMode!=Integer.decode(fretsPref))
		{
			// Column sizes change the key rectangles, so the next touch or playback must rerun
			// cacheKeyBounds.
			boundsDirty = true;
			
			lastLayoutMode=Integer.decode(fretsPref);
			LinearLayout.LayoutParams params;
			// Modes 1 to 4 show 4 to 7 columns, and columnLimit is always one more than the number
			// of visible columns. Any other value changes nothing here, but it is still recorded
			// in lastLayoutMode.
			switch(Integer.decode(fretsPref))
			{
			// The weights shrink toward the far columns, and contentLayout2, which holds
			// open-string keys 29 to 32, keeps 461 in every mode. In mode 4 the weights total
			// 1606.
			case 4:
                columnLimit=8;
                column5.setVisibility(View.VISIBLE);
                column6.setVisibility(View.VISIBLE);
                column7.setVisibility(View.VISIBLE);
                
                params = (LinearLayout.LayoutParams)column1.getLayoutParams();
                params.weight = 200;
                column1.setLayoutParams(params); 
                params = (LinearLayout.LayoutParams)column2.getLayoutParams();
                params.weight = 189;
                column2.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column3.getLayoutParams();
                params.weight = 188;
                column3.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column4.getLayoutParams();
                params.weight = 155;
                column4.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column5.getLayoutParams();
                params.weight = 151;
                column5.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column6.getLayoutParams();
                params.weight = 134;
                column6.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column7.getLayoutParams();
                params.weight = 128;
                column7.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)contentLayout2.getLayoutParams();
                params.weight = 461;
                contentLayout2.setLayoutParams(params);
				break;
				
			case 3:
				columnLimit=7;
                column5.setVisibility(View.VISIBLE);
                column6.setVisibility(View.VISIBLE);
                column7.setVisibility(View.GONE);
                
                params = (LinearLayout.LayoutParams)column1.getLayoutParams();
                params.weight = 222;
                column1.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column2.getLayoutParams();
                params.weight = 214;
                column2.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column3.getLayoutParams();
                params.weight = 203;
                column3.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column4.getLayoutParams();
                params.weight = 180;
                column4.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column5.getLayoutParams();
                params.weight = 169;
                column5.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column6.getLayoutParams();
                params.weight = 156;
                column6.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)contentLayout2.getLayoutParams();
                params.weight = 461;
                contentLayout2.setLayoutParams(params);
				break;	
				
			case 2:
				columnLimit=6;
                column5.setVisibility(View.VISIBLE);
                column6.setVisibility(View.GONE);
                column7.setVisibility(View.GONE);
                
                params = (LinearLayout.LayoutParams)column1.getLayoutParams();
                params.weight = 249;
                column1.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column2.getLayoutParams();
                params.weight = 239;
                column2.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column3.getLayoutParams();
                params.weight = 237;
                column3.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column4.getLayoutParams();
                params.weight = 211;
                column4.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column5.getLayoutParams();
                params.weight = 207;
                column5.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)contentLayout2.getLayoutParams();
                params.weight = 461;
                contentLayout2.setLayoutParams(params);            
                break;
                
			// Mode 1 weights total 297 + 291 + 289 + 265 + 461 = 1603, so column 1 gets 297 of
			// 1603, about 18.5 percent, when its size comes from its weight.
			case 1:
				columnLimit=5;
                column5.setVisibility(View.GONE);
                column6.setVisibility(View.GONE);
                column7.setVisibility(View.GONE);
                
                params = (LinearLayout.LayoutParams)column1.getLayoutParams();
                params.weight = 297;
                column1.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column2.getLayoutParams();
                params.weight = 291;
                column2.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column3.getLayoutParams();
                params.weight = 289;
                column3.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)column4.getLayoutParams();
                params.weight = 265;
                column4.setLayoutParams(params);
                params = (LinearLayout.LayoutParams)contentLayout2.getLayoutParams();
                params.weight = 461;
                contentLayout2.setLayoutParams(params);
                break;
			}
		}
        } catch(Exception e) { e.printStackTrace(); }
        
        
        // ------------------------------------------------------------------------------------------------ //
		try{
			// Unlike the columns, the key rows are reapplied on every call; a mode change only
			// raises boundsDirty.
			if(lastPanelMode!=Integer.decode(tabletPref))
			{
				boundsDirty = true;
				lastPanelMode=Integer.decode(tabletPref);
			}
			LinearLayout.LayoutParams params;
			// Only one pair of rows is visible at a time: C/D while leftHandedMode, otherwise A/B.
			// Modes 4, 3 and 2 give both rows a weight of 60, 100 or 200. One new LayoutParams
			// object is shared by the pair.
			switch(Integer.decode(tabletPref))
			{
			case 4:
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)60);
				
				// leftHandedMode is static, read in onCreate and in onStart, so the row pair
				// chosen here follows the latest setting.
				if(leftHandedMode)
				{
					keyRowA.setVisibility(View.GONE);
					keyRowB.setVisibility(View.GONE);
					keyRowC.setVisibility(View.VISIBLE);
					keyRowD.setVisibility(View.VISIBLE);
					keyRowC.setLayoutParams(params);
					keyRowD.setLayoutParams(params);
				}
				else
				{
					keyRowC.setVisibility(View.GONE);
					keyRowD.setVisibility(View.GONE);
					keyRowA.setVisibility(View.VISIBLE);
					keyRowB.setVisibility(View.VISIBLE);
					keyRowA.setLayoutParams(params);
					keyRowB.setLayoutParams(params);
				}
				break;
				
			case 3:
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)100);
				
				if(leftHandedMode)
				{
					keyRowA.setVisibility(View.GONE);
					keyRowB.setVisibility(View.GONE);
					keyRowC.setVisibility(View.VISIBLE);
					keyRowD.setVisibility(View.VISIBLE);
					keyRowC.setLayoutParams(params);
					keyRowD.setLayoutParams(params);
				}
				else
				{
					keyRowC.setVisibility(View.GONE);
					keyRowD.setVisibility(View.GONE);
					keyRowA.setVisibility(View.VISIBLE);
					keyRowB.setVisibility(View.VISIBLE);
					keyRowA.setLayoutParams(params);
					keyRowB.setLayoutParams(params);
				}
				break;	
				
			case 2:
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float)200);
				
				if(leftHandedMode)
				{
					keyRowA.setVisibility(View.GONE);
					keyRowB.setVisibility(View.GONE);
					keyRowC.setVisibility(View.VISIBLE);
					keyRowD.setVisibility(View.VISIBLE);
					keyRowC.setLayoutParams(params);
					keyRowD.setLayoutParams(params);
				}
				else
				{
					keyRowC.setVisibility(View.GONE);
					keyRowD.setVisibility(View.GONE);
					keyRowA.setVisibility(View.VISIBLE);
					keyRowB.setVisibility(View.VISIBLE);
					keyRowA.setLayoutParams(params);
					keyRowB.setLayoutParams(params);
				}
				break;
				
			// Mode 1 shows neither pair, whatever the handedness.
			case 1:	// hide all
				keyRowA.setVisibility(View.GONE);
				keyRowB.setVisibility(View.GONE);
				keyRowC.setVisibility(View.GONE);
				keyRowD.setVisibility(View.GONE);
				break;
			}
        } catch(Exception e) { e.printStackTrace(); }
		
		
		
		// ------------------------------------------------------------------------------------------------ //
		try{
		// The background depends on both the fret mode and backgroundLevel, with a separate "r"
		// set of drawables while leftHandedMode. Levels outside 1 to 5 leave the current background
		// in place.
		if(leftHandedMode)
		{
			switch(Integer.decode(fretsPref))
			{
			case 4:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background___4r);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background___3r);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background___2r);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background___1r);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background___r);break;
				}
				break;
				
			case 3:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background__4r);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background__3r);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background__2r);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background__1r);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background__r);break;
				}
				break;	
				
			case 2:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background_4r);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background_3r);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background_2r);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background_1r);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background_r);break;
				}
				break;
				
				case 1:
					switch(Integer.decode(backgroundLevel))
					{
						case 5: rootLayout.setBackgroundResource(R.drawable.background4r);break;
						case 4: rootLayout.setBackgroundResource(R.drawable.background3r);break;
						case 3: rootLayout.setBackgroundResource(R.drawable.background2r);break;
						case 2: rootLayout.setBackgroundResource(R.drawable.background1r);break;
						case 1: rootLayout.setBackgroundResource(R.drawable.backgroundr);break;
					}
					break;
			}
		}
		else
		{
			switch(Integer.decode(fretsPref))
			{
			case 4:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background___4);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background___3);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background___2);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background___1);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background___);break;
				}
				break;

			case 3:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background__4);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background__3);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background__2);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background__1);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background__);break;
				}
				break;	

			case 2:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background_4);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background_3);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background_2);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background_1);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background_);break;
				}
				break;
				
			case 1:
				switch(Integer.decode(backgroundLevel))
				{
					case 5: rootLayout.setBackgroundResource(R.drawable.background4);break;
					case 4: rootLayout.setBackgroundResource(R.drawable.background3);break;
					case 3: rootLayout.setBackgroundResource(R.drawable.background2);break;
					case 2: rootLayout.setBackgroundResource(R.drawable.background1);break;
					case 1: rootLayout.setBackgroundResource(R.drawable.background);break;
				}
				break;
			}
		}
        } catch(Exception e) { e.printStackTrace(); }
		
		///// ANIMATION
		if(animationEnabled)
		{
			// The order of the string animations is reversed while leftHandedMode. Index 0 is never
			// filled, so animations needs at least five slots.
			if(leftHandedMode)
			{
				animations[1] = AnimationUtils.loadAnimation(myBass.this, R.anim.string4);
				animations[2] = AnimationUtils.loadAnimation(myBass.this, R.anim.string3);
				animations[3] = AnimationUtils.loadAnimation(myBass.this, R.anim.string2);
				animations[4] = AnimationUtils.loadAnimation(myBass.this, R.anim.string1);
			}
			else
			{
				animations[1] = AnimationUtils.loadAnimation(myBass.this, R.anim.string1);
				animations[2] = AnimationUtils.loadAnimation(myBass.this, R.anim.string2);
				animations[3] = AnimationUtils.loadAnimation(myBass.this, R.anim.string3);
				animations[4] = AnimationUtils.loadAnimation(myBass.this, R.anim.string4);
			}
			
			// The panel is shown before the animations start. When animationEnabled is off the
			// panel is hidden, and onTouch skips starting animations.
			animationPanel.setVisibility(View.VISIBLE);
			// Starts all four strings once when the layout is applied. onTouch and PlaybackTask
			// restart animations[str] for each pluck, reusing these objects.
			for(int i=1; i<5; i++) stringLayouts[i].startAnimation(animations[i]);
		}
		else animationPanel.setVisibility(View.GONE);
	}

    
    // getter
    static Vibrator getVibrator(myBass ctx) { return ctx.vibrator; }
    
    
    // saving; looked up by name for the overwrite confirmation
    public void A1(String txt)
    {    	
    	// An empty recording has 0 in its first start time, so there is nothing to save.
    	if(noteStartTicks[0]==0)
    	{
    		showConfirmDialog("No active track", 0, null);
    		return;
    	}
    	
    	// Stored before the overwrite question, so that the yes button calls A1 again with the
    	// same path.
    	pendingFilePath=txt;
        
    	try
        {
    		// The first attempt on an existing file only asks. Confirming sets overwriteConfirmed
    		// and comes back here to write.
    		if(new File(txt).exists()&&!overwriteConfirmed)
    		{
    			showConfirmDialog("Overwrite file?", 1, myBass.class.getMethod("A1", String.class));
    			return;
    		}
    		
        	// Cleared before writing, so the next save of an existing file asks again.
        	overwriteConfirmed=false;

        	// false truncates any existing file instead of appending to it.
        	FileOutputStream fos = new FileOutputStream(txt, false);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Readers must read the objects in exactly this order: ticks, flags, noteRatios,
            // noteStrings, frets, velocities. All six arrays are written whole, at their full
            // length of 1000, whatever the track length.
            oos.writeObject(noteStartTicks);
            oos.writeObject(flags);
            oos.writeObject(noteRatios);
            oos.writeObject(noteStrings);
            oos.writeObject(frets);
            oos.writeObject(velocities);
            oos.close();
            
            showToast(getApplicationContext(), "Saved", 0);
        } 
        catch (Exception ex)
        {          
            ex.printStackTrace();

            showToast(getApplicationContext(), "Save failed", 0);
        }
	}
    
    
    // about track file: deleting
    public void N0(String dir)
    { 	
    	// Deletes the file or folder at dir after a confirmed long press, then removes the pressed
    	// row from the current listing.
    	if(dir == null||dir.isEmpty()) return;
        try{
            final File deleteTarget = new File(dir);
            
            // A folder is emptied one level deep: its plain files are deleted, its subfolders are
            // left alone.
            if(deleteTarget.isDirectory())
            {
                for(final File child : deleteTarget.listFiles())
                {
                    if(!child.isDirectory()) child.delete();     // delete files in folder
                }
            }
            // A folder can be deleted only once it is empty.
            deleteTarget.delete();
            
            // Removes the long-pressed row by position instead of rereading the folder. This
            // reuses the types and icon remembered by the last listing.
            refreshFileList(1, null, 0);
            
            showToast(getApplicationContext(), "Deleted", 0);
        }
        catch(final Exception e){ e.printStackTrace(); }
    }
    
    // wifi
    InetAddress getBroadcastAddress() throws UnknownHostException
    {
    	// Works out where the MIDI packets go. By default this is the directed broadcast address
    	// of the current Wi-Fi network, taken from its DHCP address and netmask.
    	WifiManager wifi =(WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE); 
    	DhcpInfo dhcp = wifi.getDhcpInfo();
    	
    	int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
    	byte[] quads = new byte[4];
        // Takes the lowest byte first into quads[0], matching how DhcpInfo packs the address's
        // first octet into the low byte.
        for (int k=0; k<4; k++) 
            quads[k] = (byte) (broadcast >> k * 8 & 0xFF); 
    	
    	if(broadcastEnabled)
    	{
    		quads[0]=(byte) 0xFF;
    		quads[1]=(byte) 0xFF;
    		quads[2]=(byte) 0xFF;
    		quads[3]=(byte) 0xFF;
    	}
    	
    	// getByAddress only wraps the four bytes and does no lookup. The declared
    	// UnknownHostException comes from that signature, and onStart catches any failure.
    	return InetAddress.getByAddress(quads);
    }
	


	/**
	 * Copies each key's on-screen rectangle into keyBounds and its view into keyLayouts. Slots 1 to
	 * 32 are used and slot 0 stays empty. The getLeft and getTop values are only meaningful after
	 * a layout pass, so this must run once the views are laid out.
	 */
	public void cacheKeyBounds(){
		// x offsets come only from rootLayout and the key itself, while y offsets come from each
		// fret panel's top. Each fret panel therefore holds four keys side by side, one per
		// string.
		int myX= rootLayout.getLeft();
		// Keys 1 to 4 get no panel offset, so column1 is assumed to start at y 0 of its parent.
		int yR2= column2.getTop();
		int yR3= column3.getTop();
		int yR4= column4.getTop();
		// When columnLimit is 5 or less, yR5 is 0 and keys 17 to 20 get only their own top. The same
		// holds for yR6 (keys 21 to 24) and yR7 (keys 25 to 28) at 6 and 7.
		int yR5= columnLimit > 5 ? column5.getTop() : 0;
		int yR6= columnLimit > 6 ? column6.getTop() : 0;
		int yR7= columnLimit > 7 ? column7.getTop() : 0;
		// contentLayout2 holds the four open-string keys 29 to 32, which onTouch tests after the
		// fret keys.
		int yR8= contentLayout2.getTop();
		// X,Y, W,H of keys
		keyBounds[1][1]=  myX+keyPanel1.getLeft();   keyBounds[1][2]= keyPanel1.getTop();
		keyBounds[1][3]=  keyPanel1.getWidth();      keyBounds[1][4]= keyPanel1.getHeight();
		// Key n's view is also stored in keyLayouts[n], which HighlightBackground and
		// ResetBackground need. Those runnables therefore depend on this method having run once.
		keyLayouts[1]=  keyPanel1;                 keyDrawables[1][1]= R.drawable.finger;	keyDrawables[1][2]= 0;

		keyBounds[2][1]=  myX+keyPanel2.getLeft();   keyBounds[2][2]= keyPanel2.getTop();
		keyBounds[2][3]=  keyPanel2.getWidth();      keyBounds[2][4]= keyPanel2.getHeight();
		keyLayouts[2]=  keyPanel2;                 keyDrawables[2][1]= R.drawable.finger;	keyDrawables[2][2]= 0;
		
		keyBounds[3][1]=  myX+keyPanel3.getLeft();   keyBounds[3][2]= keyPanel3.getTop();
		keyBounds[3][3]=  keyPanel3.getWidth();      keyBounds[3][4]= keyPanel3.getHeight();
		keyLayouts[3]=  keyPanel3;                 keyDrawables[3][1]= R.drawable.finger;	keyDrawables[3][2]= 0;
		
		keyBounds[4][1]=  myX+keyPanel4.getLeft();   keyBounds[4][2]= keyPanel4.getTop();
		keyBounds[4][3]=  keyPanel4.getWidth();      keyBounds[4][4]= keyPanel4.getHeight();
		keyLayouts[4]=  keyPanel4;                 keyDrawables[4][1]= R.drawable.finger;	keyDrawables[4][2]= 0;


		keyBounds[5][1]=  myX+keyPanel5.getLeft();   keyBounds[5][2]= yR2+keyPanel5.getTop();
		keyBounds[5][3]=  keyPanel5.getWidth();      keyBounds[5][4]= keyPanel5.getHeight();
		keyLayouts[5]=  keyPanel5;                 keyDrawables[5][1]= R.drawable.finger;	keyDrawables[5][2]= 0;
		
		keyBounds[6][1]=  myX+keyPanel6.getLeft();   keyBounds[6][2]= yR2+keyPanel6.getTop();
		keyBounds[6][3]=  keyPanel6.getWidth();      keyBounds[6][4]= keyPanel6.getHeight();
		keyLayouts[6]=  keyPanel6;                 keyDrawables[6][1]= R.drawable.finger;	keyDrawables[6][2]= 0;
		
		keyBounds[7][1]=  myX+keyPanel7.getLeft();   keyBounds[7][2]= yR2+keyPanel7.getTop();
		keyBounds[7][3]=  keyPanel7.getWidth();      keyBounds[7][4]= keyPanel7.getHeight();
		keyLayouts[7]=  keyPanel7;                 keyDrawables[7][1]= R.drawable.finger;	keyDrawables[7][2]= 0;
		
		keyBounds[8][1]=  myX+keyPanel8.getLeft();   keyBounds[8][2]= yR2+keyPanel8.getTop();
		keyBounds[8][3]=  keyPanel8.getWidth();      keyBounds[8][4]= keyPanel8.getHeight();
		keyLayouts[8]=  keyPanel8;                 keyDrawables[8][1]= R.drawable.finger;	keyDrawables[8][2]= 0;


		keyBounds[9][1]=  myX+keyPanel9.getLeft();    keyBounds[9][2]= yR3+keyPanel9.getTop();
		keyBounds[9][3]=  keyPanel9.getWidth();      keyBounds[9][4]= keyPanel9.getHeight();
		keyLayouts[9]=  keyPanel9;                 keyDrawables[9][1]= R.drawable.finger;	keyDrawables[9][2]= 0;
		
		keyBounds[10][1]=  myX+keyPanel10.getLeft();    keyBounds[10][2]= yR3+keyPanel10.getTop();
		keyBounds[10][3]=  keyPanel10.getWidth();      keyBounds[10][4]= keyPanel10.getHeight();
		keyLayouts[10]=  keyPanel10;                 keyDrawables[10][1]= R.drawable.finger;	keyDrawables[10][2]= 0;
		
		keyBounds[11][1]=  myX+keyPanel11.getLeft();    keyBounds[11][2]= yR3+keyPanel11.getTop();
		keyBounds[11][3]=  keyPanel11.getWidth();      keyBounds[11][4]= keyPanel11.getHeight();
		keyLayouts[11]=  keyPanel11;                 keyDrawables[11][1]= R.drawable.finger;	keyDrawables[11][2]= 0;
		
		keyBounds[12][1]=  myX+keyPanel12.getLeft();    keyBounds[12][2]= yR3+keyPanel12.getTop();
		keyBounds[12][3]=  keyPanel12.getWidth();      keyBounds[12][4]= keyPanel12.getHeight();
		keyLayouts[12]=  keyPanel12;                 keyDrawables[12][1]= R.drawable.finger;	keyDrawables[12][2]= 0;


		keyBounds[13][1]=  myX+keyPanel13.getLeft();    keyBounds[13][2]= yR4+keyPanel13.getTop();
		keyBounds[13][3]=  keyPanel13.getWidth();      keyBounds[13][4]= keyPanel13.getHeight();
		keyLayouts[13]=  keyPanel13;                 keyDrawables[13][1]= R.drawable.finger;	keyDrawables[13][2]= 0;

		keyBounds[14][1]=  myX+keyPanel14.getLeft();    keyBounds[14][2]= yR4+keyPanel14.getTop();
		keyBounds[14][3]=  keyPanel14.getWidth();      keyBounds[14][4]= keyPanel14.getHeight();
		keyLayouts[14]=  keyPanel14;                 keyDrawables[14][1]= R.drawable.finger;	keyDrawables[14][2]= 0;

		// Key 15's view is the field bottomLayout, which onCreate binds to the third key of the
		// fourth fret panel. Keys 18, 20, 21 and 25 use the fields headerLayout, footerLayout,
		// contentLayout and buttonLayout, bound the same way.
		keyBounds[15][1]=  myX+bottomLayout.getLeft();    keyBounds[15][2]= yR4+bottomLayout.getTop();
		keyBounds[15][3]=  bottomLayout.getWidth();      keyBounds[15][4]= bottomLayout.getHeight();
		keyLayouts[15]=  bottomLayout;                 keyDrawables[15][1]= R.drawable.finger;	keyDrawables[15][2]= 0;

		keyBounds[16][1]=  myX+keyPanel16.getLeft();    keyBounds[16][2]= yR4+keyPanel16.getTop();
		keyBounds[16][3]=  keyPanel16.getWidth();      keyBounds[16][4]= keyPanel16.getHeight();
		keyLayouts[16]=  keyPanel16;                 keyDrawables[16][1]= R.drawable.finger;	keyDrawables[16][2]= 0;

		keyBounds[17][1]=  myX+keyPanel17.getLeft();    keyBounds[17][2]= yR5+keyPanel17.getTop();
		keyBounds[17][3]=  keyPanel17.getWidth();      keyBounds[17][4]= keyPanel17.getHeight();
		keyLayouts[17]=  keyPanel17;                 keyDrawables[17][1]= R.drawable.finger;	keyDrawables[17][2]= 0;

		keyBounds[18][1]=  myX+headerLayout.getLeft();    keyBounds[18][2]= yR5+headerLayout.getTop();
		keyBounds[18][3]=  headerLayout.getWidth();      keyBounds[18][4]= headerLayout.getHeight();
		keyLayouts[18]=  headerLayout;                 keyDrawables[18][1]= R.drawable.finger;	keyDrawables[18][2]= 0;

		keyBounds[19][1]=  myX+keyPanel19.getLeft();    keyBounds[19][2]= yR5+keyPanel19.getTop();
		keyBounds[19][3]=  keyPanel19.getWidth();      keyBounds[19][4]= keyPanel19.getHeight();
		keyLayouts[19]=  keyPanel19;                 keyDrawables[19][1]= R.drawable.finger;	keyDrawables[19][2]= 0;

		keyBounds[20][1]=  myX+footerLayout.getLeft();    keyBounds[20][2]= yR5+footerLayout.getTop();
		keyBounds[20][3]=  footerLayout.getWidth();      keyBounds[20][4]= footerLayout.getHeight();
		keyLayouts[20]=  footerLayout;                 keyDrawables[20][1]= R.drawable.finger;	keyDrawables[20][2]= 0;

		keyBounds[21][1]=  myX+contentLayout.getLeft();    keyBounds[21][2]= yR6+contentLayout.getTop();
		keyBounds[21][3]=  contentLayout.getWidth();      keyBounds[21][4]= contentLayout.getHeight();
		keyLayouts[21]=  contentLayout;                 keyDrawables[21][1]= R.drawable.finger;	keyDrawables[21][2]= 0;

		keyBounds[22][1]=  myX+keyPanel22.getLeft();    keyBounds[22][2]= yR6+keyPanel22.getTop();
		keyBounds[22][3]=  keyPanel22.getWidth();      keyBounds[22][4]= keyPanel22.getHeight();
		keyLayouts[22]=  keyPanel22;                 keyDrawables[22][1]= R.drawable.finger;	keyDrawables[22][2]= 0;


		keyBounds[23][1]=  myX+keyPanel23.getLeft();    keyBounds[23][2]= yR6+keyPanel23.getTop();
		keyBounds[23][3]=  keyPanel23.getWidth();      keyBounds[23][4]= keyPanel23.getHeight();
		keyLayouts[23]=  keyPanel23;                 keyDrawables[23][1]= R.drawable.finger;	keyDrawables[23][2]= 0;

		keyBounds[24][1]=  myX+keyPanel24.getLeft();    keyBounds[24][2]= yR6+keyPanel24.getTop();
		keyBounds[24][3]=  keyPanel24.getWidth();      keyBounds[24][4]= keyPanel24.getHeight();
		keyLayouts[24]=  keyPanel24;                 keyDrawables[24][1]= R.drawable.finger;	keyDrawables[24][2]= 0;

		keyBounds[25][1]=  myX+buttonLayout.getLeft();    keyBounds[25][2]= yR7+buttonLayout.getTop();
		keyBounds[25][3]=  buttonLayout.getWidth();      keyBounds[25][4]= buttonLayout.getHeight();
		keyLayouts[25]=  buttonLayout;                 keyDrawables[25][1]= R.drawable.finger;	keyDrawables[25][2]= 0;

		keyBounds[26][1]=  myX+keyPanel26.getLeft();    keyBounds[26][2]= yR7+keyPanel26.getTop();
		keyBounds[26][3]=  keyPanel26.getWidth();      keyBounds[26][4]= keyPanel26.getHeight();
		keyLayouts[26]=  keyPanel26;                 keyDrawables[26][1]= R.drawable.finger;	keyDrawables[26][2]= 0;

		keyBounds[27][1]=  myX+keyPanel27.getLeft();    keyBounds[27][2]= yR7+keyPanel27.getTop();
		keyBounds[27][3]=  keyPanel27.getWidth();      keyBounds[27][4]= keyPanel27.getHeight();
		keyLayouts[27]=  keyPanel27;                 keyDrawables[27][1]= R.drawable.finger;	keyDrawables[27][2]= 0;

		keyBounds[28][1]=  myX+keyPanel28.getLeft();    keyBounds[28][2]= yR7+keyPanel28.getTop();
		keyBounds[28][3]=  keyPanel28.getWidth();      keyBounds[28][4]= keyPanel28.getHeight();
		keyLayouts[28]=  keyPanel28;                 keyDrawables[28][1]= R.drawable.finger;	keyDrawables[28][2]= 0;

		// The open-string keys are offset by contentLayout2's top. They are always cached,
		// whatever columnLimit is.
		keyBounds[29][1]=  myX+keyPanel29.getLeft();    keyBounds[29][2]= yR8+keyPanel29.getTop();
		keyBounds[29][3]=  keyPanel29.getWidth();      keyBounds[29][4]= keyPanel29.getHeight();
		keyLayouts[29]=  keyPanel29;                 keyDrawables[29][1]= R.drawable.finger;	keyDrawables[29][2]= 0;

		keyBounds[30][1]=  myX+keyPanel30.getLeft();    keyBounds[30][2]= yR8+keyPanel30.getTop();
		keyBounds[30][3]=  keyPanel30.getWidth();      keyBounds[30][4]= keyPanel30.getHeight();
		keyLayouts[30]=  keyPanel30;                 keyDrawables[30][1]= R.drawable.finger;	keyDrawables[30][2]= 0;
		
		keyBounds[31][1]=  myX+keyPanel31.getLeft();    keyBounds[31][2]= yR8+keyPanel31.getTop();
		keyBounds[31][3]=  keyPanel31.getWidth();      keyBounds[31][4]= keyPanel31.getHeight();
		keyLayouts[31]=  keyPanel31;                 keyDrawables[31][1]= R.drawable.finger;	keyDrawables[31][2]= 0;

		keyBounds[32][1]=  myX+keyPanel32.getLeft();    keyBounds[32][2]= yR8+keyPanel32.getTop();
		keyBounds[32][3]=  keyPanel32.getWidth();      keyBounds[32][4]= keyPanel32.getHeight();
		keyLayouts[32]=  keyPanel32;                 keyDrawables[32][1]= R.drawable.finger;	keyDrawables[32][2]= 0;

 	}
	private String fileNames2;
    private LinearLayout keyPanel1;
    private LinearLayout keyPanel2;
    private LinearLayout keyPanel3;
    private LinearLayout keyPanel4;
    private LinearLayout keyPanel5;
    private LinearLayout keyPanel6;
    private LinearLayout keyPanel7;
    private LinearLayout keyPanel8;
    private LinearLayout keyPanel9;
    private LinearLayout keyPanel10;
 
    private LinearLayout keyPanel11;
    private LinearLayout keyPanel12;
    private LinearLayout keyPanel19;
    private LinearLayout keyPanel30;
    private boolean lastLeftHandedMode, flag4;
	/**
	 * u1 reads into pitches, times, notesF and eVels and then points noteStrings, noteStartTicks,
	 * noteRatios and velocities at the same arrays.
	 */
	private int pitches[] = new int[1000];

	private long []times= new long[1000];
	private float []notesF= new float[1000];

 
	private float []eVels=  new float[1000];
	private final float floatTable[];
	
  	/**
  	 * Lists the tracks of a MIDI file and, when one is tapped, hands it to parseMidiTrack. The
  	 * header's tick length and the file's first tempo event set the millisecond scale used for
  	 * every track.
  	 */
  	public void t1(final String fileName) {

		// Indexed from 1 like the displayed track numbers. There are 16 slots, and the scan below
		// stops at 14 tracks.
		int[] iStarts= new int[16];
		int[] iEnds= new int[16];
		final String[] names= new String[16];

        final Dialog dialog = new Dialog(myBass.this, R.style.myDialog) {
            @Override public void onStart() { super.onStart();
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.dialog_tracks); }




            };

        // Closing the picker restores immersive mode, like the other dialogs.
        dialog.setOnDismissListener(this::onTrackDialogDismissed);
		dialog.show();
  
		// fileList now points to this picker's list. The later file dialogs set it again before
		// use.
		fileList = (ListView) dialog.findViewById(R.id.dialog_tracks_list);
		TextView tv1 =  dialog.findViewById(R.id.dialog_tracks_text);
		tv1.setText("Select MIDI track");

		try {
			 Typeface font= Typeface.createFromAsset( getAssets(), "lcd.ttf" );
			tv1.setTypeface(font); 
			 				tv1.setShadowLayer(3*screenDensity,0, 0,  0x997fffff);
		} catch (Exception e) {	e.printStackTrace(); }
				
 
		dialog.findViewById(R.id.dialog_tracks_close).setOnClickListener(v-> dismissDialogOnTap(dialog, v));
		// Row labels in display order. Row p corresponds to track p + 1.
		List<String> item = new ArrayList<String>();
		
		FileInputStream input;
		byte[] temp;
		String s;
		int np, i1, i2, i3;
		float msPerTick;
		// Default of 500000 microseconds per quarter note, kept when no tempo event is found.
		float tempo= 500000;
		try {
			input = new FileInputStream(fileName);
			temp= new byte[(int) new File(fileName).length()];
			input.read(temp);
			input.close();

			// ISO-8859-1 maps every byte to exactly one char, so indexes found in s are also valid
			// byte offsets into temp.
			s= new String(temp, StandardCharsets.ISO_8859_1);
            // Reject files too short to hold the header fields read next.
            if (s.length()< 12) throw new IOException();
            // Bytes 12 and 13 of a standard MIDI file header hold the division, the ticks per
            // quarter note, big-endian.
            i1= ((temp[12]& 0xff) <<8) +  (temp[13]& 0xff);
			// Clearing the top bit drops the flag that marks SMPTE timing, keeping only the tick
			// count.
			i1= 0x7fff &i1;
			// The first set-tempo meta event (FF 51 03) anywhere in the file sets the tempo for
			// every track. Its three data bytes are microseconds per quarter note.
			i2= s.indexOf(new String(new byte[]{(byte) 0xff,	0x51,	0x03}, StandardCharsets.ISO_8859_1));
			if (i2 == -1) tempo= 500000; // no tempo event, assume 120 bpm
			else {
 				// Big-endian 24-bit value. For example, bytes 0x09 0x27 0xC0 give 9×65536 + 39×256
 				// + 192 = 600000, which is 100 beats per minute.
 				tempo= (temp[i2+3]& 0xff)<<16  ;
				tempo+= (temp[i2+4]& 0xff)<<8 ;
				tempo+= (temp[i2+5]& 0xff) ;
			}
			// Worked example: a tempo of 500000 and a division of 480 give 500000/480/1000 = 1.04,
			// ms per tick, kept unrounded. A division of 96 gives 5.21.
			msPerTick = tempo/i1/1000;
			np=0;
			i1= 0;
			// Each pass finds the next MTrk marker after the previous one. It records that marker
			// as the start of track np and ends track np-1 three bytes before it.
			while (true) {
				np++;
				i1++;
				i1= s.indexOf("MTrk", i1);
				if ((np==1) && (i1== -1)) {  throw new IOException();
				}
				// When no marker is found, -1 is stored for a track that will not be listed. The
				// loop then breaks, and the end of the last real track is fixed just below.
				iStarts[np]= i1;
				iEnds[np-1]= i1-3;

				// Stops after 14 markers or when none is left. A 15th marker is recorded, but only
				// tracks 1 to np-1 are listed.
				if (!((np <=14 ) && (i1!= -1) )  ) break;
			}

            // The last listed track runs to the end of the file.
            iEnds[np-1] =  s.length();

			for (i1= 1; i1 < np; i1++) {
			 	// Looks for the track name meta event (FF 03) inside the track's slice. indexOf
			 	// returns -1 when none exists, so i2 becomes 2.
			 	i2 = s.substring(iStarts[i1], iEnds[i1]).
						indexOf(new String(new byte[]{(byte) 0xff,	0x03}, StandardCharsets.ISO_8859_1))+3;

				// Unnamed tracks are shown by their number, for example Track 3.
				if (i2 == 2) names[i1]= "Track "+ i1;
				else {	i3 = s.substring(iStarts[i1], iEnds[i1]).	charAt(i2-1);
					// The name is copied from temp at the track start plus i2, reading bytes as
					// platform-default characters.
					names[i1]= new String(temp, iStarts[i1] + i2, i3);
				}
				item.add(names[i1]);
      			}
  		}
		catch (Exception e) {  dialog.dismiss();  e.printStackTrace(); showToast(getApplicationContext(), "Load failed", 0); return; }
		
		ArrayAdapter adapter = new ArrayAdapter(this,
			   	R.layout.list_item,item) {
			@Override
	   		public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
		    		LayoutInflater vi = (LayoutInflater) getSystemService(
			    		Context.LAYOUT_INFLATER_SERVICE);
		    		convertView = vi.inflate(R.layout.list_item, parent, false);
				}
 				TextView textView = (TextView) convertView;
				textView.setText(item.get(position));
 
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_track, 0, 0, 0);
				return convertView;
	   		} 
		};
		
		fileList.setAdapter(adapter);
		
		// The row position is 0-based, and parseMidiTrack adds 1 to reach the track's slot in
		// iStarts and iEnds.
		fileList.setOnItemClickListener((parent, view, which, id) -> parseMidiTrack(iStarts,iEnds,temp,msPerTick,dialog,parent,view,which,id));


		// This replaces the close listener set earlier, so only closeTracksDialog runs on close.
		dialog.findViewById(R.id.dialog_tracks_close).setOnClickListener(v-> closeTracksDialog(dialog,v));
    } // END showTrackDialog

	/**
	 * Loads a track saved by A1. The six serialized arrays are read in A1's order and replace the
	 * recording arrays.
	 */
	public void u1(final String fileName) {
		try {      
			final File inFile =  new File(fileName);
			// Files above 48000 bytes are rejected before deserializing.
			if (inFile.length() > 48000) {    showToast(getApplicationContext(), "Invalid track file", 0);    return;  }
			final FileInputStream input = new FileInputStream(inFile);
			final ObjectInputStream is = new ObjectInputStream(input) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					// Only long[], float[] and int[] are allowed, the types A1 writes. Any other
					// class in the stream throws, which is reported as Load failed.
					if (!"[J".equals(name) && !"[F".equals(name) && !"[I".equals(name)) {
						throw new InvalidClassException(name, "Unexpected class in track file");
					}
					return super.resolveClass(desc);
				}
			};
  		   	// Read order must match A1: start times, flags, rates, strings, frets, velocities.
  		   	times= (long[]) is.readObject();
		   	flags= (long[]) is.readObject();
		   	notesF=(float[]) is.readObject();
		   	pitches= (int[]) is.readObject();
		   	frets= (int[]) is.readObject();
		   	eVels =(float[]) is.readObject();
		   	
		   	// The activity's arrays now are the loaded arrays, whatever length they were saved
		   	// with.
		   	noteStartTicks = times;
		   	noteRatios = notesF;
		   	noteStrings = pitches;
		   	velocities = eVels;
			is.close();
			// The stream is closed only on success. On failure the catch shows Load failed and
			// keeps the arrays assigned before the error.
			showToast(getApplicationContext(), "Loaded", 0);
	    } //end try
	    catch (Exception e) { e.printStackTrace(); showToast(getApplicationContext(), "Load failed", 0); }
	} //end   loadTrackData
	/**
	 * Static fields outlive any single activity instance and are shared by every instance.
	 */
	// common
	public static int activeKey = 0, mode = 0, tremoloState = 0;
	/**
	 * Display density from onCreate. It scales text shadows and the side panel width, where 60 ×
	 * density is the fully open width.
	 */
	public static float screenDensity = 1;

	/**
	 * When rebuildPool is true, onResume releases and rebuilds the sound pool and reloads the
	 * samples, then clears it. Both values of debugEnabled lead to the same steps.
	 */
	public static boolean debugEnabled = false, rebuildPool = false;
	// Path of the file that z1() is saving to.
	private static String emptyText = "";
	/**
	 * Selects the sample set 1 to 4 in SampleSetLoader and the program number z1 writes. onStart
	 * reads it from set_type.
	 */
	public static int instrumentType = 1;

	/**
	 * touchBoard receives every touch, and onTouch compares its coordinates with keyBounds.
	 * menuLayout is the side panel that WidthAnimator slides.
	 */
	private LinearLayout touchBoard, menuLayout;
	private ListView listView;

	// Applies the stored layout params to the layout.
	private final Runnable layoutUpdater = new Runnable() {
		@Override
		public void run() {
			getSidePanel(myBass.this).setLayoutParams(getSidePanelParams(myBass.this));
		}
	};

	/**
	 * Stream id of the last note started on each string 1 to 4. stop, setRate and setVolume act on
	 * these, so a new note on a string replaces the handle of the old one.
	 */
	private final int[] streamIds = new int[5];
	// true while a track is playing
	private boolean playbackRunning = false, recording = false;

	/**
	 * String number 1..6 for each event, not a pitch. 0 means the note number had no mapping.
	 */
	// history panel
	private int[] frets = new int[1000], noteStrings = new int[1000];
	/**
	 * Start time of each event in milliseconds. Recording stores System.currentTimeMillis(), and
	 * imports store time from the track start plus 1. PlaybackTask only uses the differences
	 * between neighbours, and 0 marks the end.
	 */
	private long[] noteStartTicks = new long[1000];
	/**
	 * Playback rate of each event. 0 marks a fret touch recorded without sound, which playback
	 * highlights but does not play and z1 writes as no note.
	 */
	private float[] noteRatios = new float[1000];
	/**
	 * 0 for a strike and 1 for a release, one entry per event.
	 */
	private long[] flags = new long[1000];
	/**
	 * Touch velocity of each event. It can exceed 1 with pressure on, since onTouch multiplies
	 * pressure by 3, so the MIDI senders clamp it to 1 first.
	 */
	private float[] velocities = new float[1000];

	/**
	 * Guard shared by menu_select and select against double taps. It is set back to true in
	 * onResume and when the select dialog closes.
	 */
	private boolean menuReady = true;

	/**
	 * Views animated per string 1 to 4, with index 0 unused. onCreate binds them and onTouch and
	 * PlaybackTask start animations[str] on them.
	 */
	private final LinearLayout[] stringLayouts = new LinearLayout[5];

	private final int[][] keyData = new int[33][3];
	private final boolean[] keyArmed = new boolean[33];
	private final boolean[] keyPressed = new boolean[33];
	private final boolean[] stringPressed = new boolean[5];
	private final boolean[][] gridFlags = new boolean[7][8];
	/**
	 * Views of keys 1 to 32, filled by cacheKeyBounds and used for highlights.
	 */
	private final LinearLayout[] keyLayouts = new LinearLayout[33];
	private final float[] stringVolumes = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
	private final float[] stringRates = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
	private final float[] stringLevels = {1.0F, 1.0F, 1.0F, 1.0F, 1.0F};
	private long[] stringDelays = {250L, 200L, 150L, 100L, 70L};
	// accelerometer panel
	Animation[] animations = new Animation[6];
	private final int[][] keyStreams = new int[33][5];
	/**
	 * x where a bend started on each key, with 0 for no bend in progress. Release resets it to 0.
	 */
	private final int[] bendStartX = new int[33];

	/**
	 * Aliases set only in onDestroy, so that the tremolo and clock timers are both cancelled
	 * there.
	 */
	private Timer sequenceTimer, animationTimer;

	/**
	 * Per-pointer velocity factor. It is 1 without pressure sensing, otherwise pressure or touch
	 * size times 3.
	 */
	private float touchVelocity = 1.0f;

	/**
	 * Folder shown by the file dialogs. It starts as the internal files folder in onCreate and is
	 * changed by navigation and by the storage checkbox.
	 */
	private String currentDir = "";

	/**
	 * overwriteConfirmed is set by a yes tap and consumed by A1, z1 and rec_track so they proceed
	 * without asking again.
	 */
	private boolean overwriteConfirmed = false, recordingArmed = false;

	// settings
	private String backgroundLevel = "4", tremoloDelayPref = "100", muteLevelPref = "33",  tremoloLevelPref = "33", bendingPref = "50", sensorVolumePref = "50", sensorPitchPref = "50";
	/**
	 * Raw preference strings read in onStart. Most are parsed there, but updateLayout decodes
	 * fretsPref, tabletPref and backgroundLevel on every call, and the tilt handler decodes
	 * channelPref on every event.
	 */
	private String delayPref = "500", channelPref = "0", volumePref = "90", tabletPref = "1", vibrationTimePref = "33", fretsPref = "1", typePref = "1", stylePref = "2", capoPref = "1";
	/**
	 * Feature switches loaded from preferences in onStart. onTouch, onSensorChanged and
	 * PlaybackTask read them on each event, so a change takes effect on return from Settings.
	 */
	private boolean alternativeMode = false, broadcastEnabled = false, leftHanded = false, soundOn = true, animationEnabled = true, loopEnabled = false, vibrateEnabled = false, loopPlayback = false,  slideEnabled = false, tiltPitchEnabled = false, showNotes = true, bendEnabled = false,  lowerOnRelease = false, dampEnabled = false, drumOn = false, metronomeOn = false, countInEnabled = false, firstRun = true;

	/**
	 * releaseLevel scales a note's volume on release, for example 33 becomes 0.33. baseVolume is
	 * the volume the tilt control centres on.
	 */
	private float releaseLevel = 0.33f, baseVolume = 0.9f;
	private boolean allFretsOff = true;
	/**
	 * tickPeriod is the tremolo tick in milliseconds, from set_trem_delay. The two last-mode
	 * fields let updateLayout skip work when nothing changed.
	 */
	private int lastLayoutMode = 1, tickPeriod = 100, lastPanelMode = 0;
	/**
	 * Master note volume 0 to 1, for example 90 gives 0.9. Tilt changes it around baseVolume.
	 */
	private float currentVolume = 0.9f;
	/**
	 * columnLimit bounds the fret loops in onTouch: keys 1 to (columnLimit - 1) × 4 are tested, so
	 * the default 5 covers keys 1 to 16. delayMs is the echo delay for mode 2.
	 */
	private int lastInstrumentType = 1, bendingAmount = 50, columnLimit = 5, sensorVolume = 50, sensorPitch = 50,
			delayMs = 500, lastSentIndex = 0;

	/**
	 * MIDI channel OR'ed into the status byte. For example, channel 2 makes a note-on 0x92.
	 */
	private byte channel = 1;
	/**
	 * Velocity of the last note-on sent, 0 to 127.
	 */
	private byte lastVelocity = 127;

	/**
	 * One three-byte buffer shared by every MIDI send. packet wraps it, so each send overwrites
	 * the previous message.
	 */
	private final byte[] buffer = new byte[3];

	// Base MIDI note of each string.
	private final byte[] midiBytes = {0x28, 0x2d, 0x32, 0x37, 0x3b, 0x40};
	/**
	 * Rates from 0.5 up to 1.0 in semitone steps, one octave below the open string. parseMidiTrack
	 * uses them for notes 28 to 39.
	 */
	private final float[] chromaticRatios = {0.5F, 0.5297316F, 0.5612296F, 0.5946031F, 0.6299596F, 0.6674208F, 0.7071046F, 0.7491508F,
			0.7936989F, 0.8408958F, 0.8908988F, 0.9438727F, 1.0F};
	/**
	 * Unscaled copy of the semitone rates. onStart copies it into semitoneRatios, tilt scales from
	 * it, and z1 and PlaybackTask compare against it to recover a note's semitone step.
	 */
	private final float[] defaultNoteRatios = {1.0F, 1.0594631F, 1.122459F, 1.1892062F, 1.259919F, 1.3348378F, 1.4142127F, 1.4983051F,
			1.5873979F, 1.6817915F, 1.7817942F, 1.8877522F, 2.0F};

	// Writes the recorded track as a single-track MIDI file.
	// Looked up by name for the overwrite confirmation.
	public void z1(String path) {
		byte[] trackEnd = {1, -1, 47, 0};
		byte[] header = {77, 84, 104, 100, 0, 0, 0, 6, 0, 0, 0, 1, 0, 16, 77, 84, 114, 107, 0, 0};
		byte[] tempoAndSignature = {0, -1, 81, 3, 7, -95, 32, 0, -1, 89, 2, 0, 0, 0, -1, 88, 4, 4, 2, 48, 8, 0, -64};
		// A first start time of 0 means nothing was recorded.
		if (noteStartTicks[0] == 0) {
			showConfirmDialog("No active track", 0, null);
			return;
		}
		// Stored so that the overwrite question can call z1 again with the same path.
		pendingFilePath = path;
		try {
			// Same two-step overwrite check as in A1: ask first, then write on the confirmed
			// second call.
			if (new File(path).exists() && !overwriteConfirmed) {
				showConfirmDialog("Overwrite file?", 1, myBass.class.getMethod("z1", String.class));
				return;
			}
			// Cleared before writing, so the next export over an existing file asks again.
			overwriteConfirmed = false;
			// The length counts every written slot up to the first zero start tick, 4 bytes each; for
			// example, 10 events give 28 + 40 = 68.
			int trackLength = 28;
			for (int i = 0; i < 1000 && noteStartTicks[i] != 0; i++) {
				if (noteRatios[i] != 0) trackLength += 4;
			}
			FileOutputStream stream = new FileOutputStream(path, false);
			stream.write(header);
			// stream.write(int) writes only the low 8 bits, so these two calls emit the high then
			// the low byte of trackLength. For example, 68 gives 0 and 68.
			stream.write(trackLength >> 8);
			stream.write(trackLength);
			stream.write(tempoAndSignature);
			// Program number for the selected bass type
			if (activeKey == 0) {
				// activeKey chooses between two sets of program numbers. Types 1 and 2 get the
				// same number in both.
				switch (instrumentType) {
					case 1:
						stream.write(33);
						break;
					case 2:
						stream.write(32);
						break;
					case 3:
						stream.write(34);
						break;
					case 4:
						stream.write(36);
						break;
				}
			} else {
				switch (instrumentType) {
					case 1:
						stream.write(33);
						break;
					case 2:
						stream.write(32);
						break;
					case 3:
						stream.write(38);
						break;
					case 4:
						stream.write(37);
						break;
				}
			}
			// Time of silent events (ratio 0) is carried over and added to the next written event,
			// so skipping them does not shorten the gaps.
			int pendingDelta = 0;
			for (int i = 0; i < 1000; i++) {
				long start = noteStartTicks[i];
				// The first zero start time ends the track, like in playback.
				if (start == 0) break;
				// Only events with a nonzero rate become MIDI messages. This matches the count
				// used for trackLength.
				if (noteRatios[i] != 0) {
					int delta;
					if (i > 0) {
						// Milliseconds are divided by 30 and rounded. For example, a 450 ms gap
						// gives 15. The first event always gets delta 0.
						delta = pendingDelta + Math.round((start - noteStartTicks[i - 1]) / 30.0F);
					} else {
						delta = 0;
					}
					// Deltas are written as one byte, so they are clamped to 0 to 127. A gap
					// longer than 127 × 30 = 3810 ms is shortened to that.
					if (delta < 0) delta = 0;
					if (delta > 127) delta = 127;
					stream.write(delta);
					// Flag 0 means a strike and is written as note-on 144. Releases become
					// note-off 128, both on the first channel.
					if (flags[i] == 0) {
						stream.write(144); // note on
					} else {
						stream.write(128); // note off
					}
					for (int step = 0; step < 13; step++) {
						// Needs an exact float match, so noteRatios must hold values taken from
						// defaultNoteRatios. The matched index is the semitone step above the
						// string's base note. If nothing matches, no note byte is written.
						if (noteRatios[i] == defaultNoteRatios[step]) {
							// noteStrings is 1-based; for example, string 1 with ratio 1.122459
							// gives step 2, so the note is midiBytes[0] + 2.
							stream.write(midiBytes[noteStrings[i] - 1] + step);
						}
					}
					// Velocity is scaled to 0 to 127 and truncated. For example, 0.5 gives 63.
					stream.write((int) (velocities[i] * 127.0F));
					pendingDelta = 0;
				} else if (i > 0) {
					pendingDelta += Math.round((start - noteStartTicks[i - 1]) / 30.0F);
				}
			}
			// The trailing bytes close the track after the last event. Any failure before this
			// reports Save failed.
			stream.write(trackEnd);
			stream.flush();
			stream.close();
			showToast(getApplicationContext(), "Saved", 0);
		} catch (Exception e) {
			e.printStackTrace();
			showToast(getApplicationContext(), "Save failed", 0);
		}
	}

	// Handles taps on the menu items; the view's tag selects the action.
	public void menu_select(View v) {
		// Debounce against rapid double-taps.
		if (!menuReady) return;
		menuReady = false;
		Intent intent = null;
		// The tapped view's tag selects the action. Tags other than 1, 2, 3, 4, 5 and 7 do nothing
		// but still slide the menu.
		int preferredFormat = Integer.decode(v.getTag().toString());
		// The started activities return through onResume, which sets menuReady back to true.
		switch (preferredFormat) {
			case 1: // Preference
				intent = new Intent(getBaseContext(), Settings.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				break;
			case 2: // About
				intent = new Intent(getBaseContext(), myAbout.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				break;
			case 3: // Exit
				// Exit closes this activity, and onDestroy then releases the pool, the socket and
				// the timers.
				finish();
				break;
			case 4: // Set Keys
				intent = new Intent(getBaseContext(), myType.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				break;
			case 5: // Select Mode
				intent = new Intent(getBaseContext(), myMode.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				break;
			case 7: // Effects
				intent = new Intent(getBaseContext(), myEffects.class);
				startActivity(intent);
				overridePendingTransition(R.anim.dialog_enter, R.anim.dialog_exit);
				break;
		}
		// Any choice also slides the menu panel, toggling it between open and closed.
		menu_slide(null);
	}

	// Slides the menu panel on a background task.
	public void menu_slide(View v) {
		// THREAD_POOL_EXECUTOR lets the slide run alongside PlaybackTask, which holds a pool
		// thread for the whole playback.
		new WidthAnimator().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int no;
		super.onCreate(savedInstanceState);
		// Window flags and requestWindowFeature must be set before setContentView, or the feature
		// request throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this, status -> onAdsInitialized(status));

		// Look up the AdView as a resource and load a request.
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()

				.build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {}
		});

		// Every view field is bound here, before any method that uses them. The touch handler and
		// cacheKeyBounds depend on these fields.
		rootLayout = findViewById(R.id.Parent);
		touchBoard = findViewById(R.id.Osnova);
		keyRowA = findViewById(R.id.Prostor);
		keyRowB = findViewById(R.id.Prostor1);
		keyRowC = findViewById(R.id.Prostorl);
		keyRowD = findViewById(R.id.Prostorl1);
		statusText = findViewById(R.id.VremeTxt);
		// Touch coordinates are relative to touchBoard, and keyBounds are computed to match them.
		touchBoard.setOnTouchListener(this);

		menuLayout = findViewById(R.id.Menu);
		keyPanel1 = findViewById(R.id.s1_1);
		keyPanel2 = findViewById(R.id.s2_1);
		keyPanel3 = findViewById(R.id.s3_1);
		keyPanel4 = findViewById(R.id.s4_1);

		keyPanel5 = findViewById(R.id.s1_2);
		keyPanel6 = findViewById(R.id.s2_2);
		keyPanel7 = findViewById(R.id.s3_2);
		keyPanel8 = findViewById(R.id.s4_2);

		keyPanel9 = findViewById(R.id.s1_3);
		keyPanel10 = findViewById(R.id.s2_3);
		keyPanel11 = findViewById(R.id.s3_3);
		keyPanel12 = findViewById(R.id.s4_3);

		keyPanel13 = findViewById(R.id.s1_4);
		keyPanel14 = findViewById(R.id.s2_4);
		bottomLayout = findViewById(R.id.s3_4);
		keyPanel16 = findViewById(R.id.s4_4);

		keyPanel17 = findViewById(R.id.s1_4_);
		headerLayout = findViewById(R.id.s2_4_);
		keyPanel19 = findViewById(R.id.s3_4_);
		footerLayout = findViewById(R.id.s4_4_);

		contentLayout = findViewById(R.id.s1_4__);
		keyPanel22 = findViewById(R.id.s2_4__);
		keyPanel23 = findViewById(R.id.s3_4__);
		keyPanel24 = findViewById(R.id.s4_4__);

		buttonLayout = findViewById(R.id.s1_4___);
		keyPanel26 = findViewById(R.id.s2_4___);
		keyPanel27 = findViewById(R.id.s3_4___);
		keyPanel28 = findViewById(R.id.s4_4___);

		keyPanel29 = findViewById(R.id.s1_5);
		keyPanel30 = findViewById(R.id.s2_5);
		keyPanel31 = findViewById(R.id.s3_5);
		keyPanel32 = findViewById(R.id.s4_5);

		column1 = findViewById(R.id.p1);
		column2 = findViewById(R.id.p2);
		column3 = findViewById(R.id.p3);
		column4 = findViewById(R.id.p4);
		column5 = findViewById(R.id.p4_);
		column6 = findViewById(R.id.p4__);
		column7 = findViewById(R.id.p4___);
		contentLayout2 = findViewById(R.id.p5);

		animationPanel = findViewById(R.id.Strings);
		stringLayouts[1] = findViewById(R.id.String1);
		stringLayouts[2] = findViewById(R.id.String2);
		stringLayouts[3] = findViewById(R.id.String3);
		stringLayouts[4] = findViewById(R.id.String4);
		playButton = findViewById(R.id.Button_Play);
		recordButton = findViewById(R.id.Button_Rec);
		// recButton and recordButton name the same button. play_track and rec_track use recButton,
		// flushEvents uses recordButton.
		recButton = recordButton;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); // from Settings

		// Read before SampleSetLoader runs at the end of onCreate, so the samples load in the
		// right string order.
		leftHandedMode = prefs.getBoolean("set_left", false); // from Settings
		typePref = prefs.getString("set_type", "1");

		try {
			// A non-numeric set_type falls back to the first instrument type.
			lastInstrumentType = Integer.decode(typePref);
		} catch (NumberFormatException ex) {
			lastInstrumentType = 1;
		}
		// instrumentType is static and survives the activity, so it is updated only when the
		// preference differs.
		if (lastInstrumentType != instrumentType) instrumentType = lastInstrumentType;
		try {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // vibrator effect
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Read here before the first use in the text shadow below.
		screenDensity = getBaseContext().getResources().getDisplayMetrics().density; // for dpi related resize
		try {
			statusText.setTypeface(Typeface.createFromAsset(getAssets(), "lcd.ttf"));
			statusText.setShadowLayer(3 * screenDensity, 0, 0, 0xFF77FFFF); // glowin' text
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The file dialogs start in internal storage until the checkbox selects the external one.
		currentDir = getApplicationContext().getFilesDir().getAbsolutePath();
		// The hardware volume keys change the music stream, which the notes play on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // use volume keys
		// 64 streams allow overlapping notes, echoes and chorus voices on four strings.
		initSoundPool(getApplicationContext(), 64);

		// These statics keep values from an earlier instance, so a new activity starts with mode,
		// key and tremolo at 0.
		activeKey = 0;
		mode = 0;
		tremoloState = 0;
		debugEnabled = false;

		rebuildPool = false;

		// Keys 1 to 32 start armed, so their first touch strikes them. No bend is in progress.
		for (no = 1; no < 33; no++) {
			keyArmed[no] = true;
			bendStartX[no] = 0;
		}
		// An empty track at start, so play and save report nothing to do until something is
		// recorded.
		for (no = 0; no < 1000; no++) {
			noteStartTicks[no] = 0;
			flags[no] = 0;
			noteRatios[no] = 0;
			frets[no] = 0;
			noteStrings[no] = 0;
			velocities[no] = 0;
		}
		// Loads the samples on an AsyncTask. Touches made before a sample finishes loading are
		// silent.
		new SampleSetLoader().execute(new String[0]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The static pool is released and set to null, so later plays throw and are caught
			// until a new pool is created.
			soundPool.release();
			soundPool = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Frees local port 9007 for the next instance.
		if (socket != null) socket.close();
		playbackRunning = false;
		recording = false;
		// The aliases point at the live tremolo and clock timers, so both get cancelled below.
		animationTimer = tremoloTimer;
		sequenceTimer = recordTimer;
		if (animationTimer != null) {
			animationTimer.purge();
			animationTimer.cancel();
			animationTimer = null;
		}
		if (sequenceTimer != null) {
			sequenceTimer.purge();
			sequenceTimer.cancel();
			sequenceTimer = null;
		}
		try {
			// sensorManager is only set when a tilt option was on. A null manager throws here and
			// the catch ignores it.
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The ad view releases its resources with the activity.
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}
	/**
	 * True when playMode is above 1, set in onStart. A fretted key then sounds its note directly,
	 * otherwise it only sets the pitch for the open-string key.
	 */
	public static boolean playOnFretTouch = false;
	/**
	 * Base vibration length in milliseconds, from set_vtime. onStart derives vibrationTimes from
	 * it.
	 */
	public static int vibrationMs = 33;
	public static int fretCount = 1;
	/**
	 * Index offset into semitoneRatios, equal to set_capo minus 1. For example, capo 3 gives 2, so
	 * fret k plays semitoneRatios[2 + k]. The sum must stay within 12.
	 */
	private static int capoOffset = 0;
	/**
	 * Stream id of the second voice per string in modes 3 and 4.
	 */
	private final int[] altStreamIds = new int[5];
	/**
	 * 1 or 2 from set_mode. It selects which fret array tilt retunes from and whether a fret touch
	 * sounds a note.
	 */
	public static int playMode = 2;
	private boolean noteCapEnabled;
	private int pitchOffset;
	/**
	 * Factor applied in the soft half of each tremolo cycle. For example, 33 gives 0.33.
	 */
	private float tremoloLevel;
	/**
	 * Fret of the last note each string sounded on a fret touch. It is used to retune after a
	 * release and in tilt mode 2.
	 */
	private final int[] fretPositions = new int[7];
	/**
	 * Highest fret held on each string while fret touches only select the pitch. It is 0 when none
	 * is held.
	 */
	private final int[] currentFrets = new int[7];
	/**
	 * Bend per string as a fraction of the rate, added on top of the fret's rate. It is reset to 0
	 * in onStart and on release.
	 */
	private final float[] bendAmount;
	private String typeSetting;
	private String modeSetting;
	private String labelK1;
	private boolean flag5;
	private boolean flag6;
	private boolean vibratoEnabled;
	private boolean tiltVolumeEnabled;
	private boolean keepScreenOn;
	private boolean midiEnabled;
	private boolean keepPlaying;
	private boolean samplesReloaded;
	private static HashMap soundMap;
	/**
	 * Vibration length per string 1 to 4, built in onStart. Index 0 is never read.
	 */
	private long[] vibrationTimes;

	@Override
	public void onResume() {
		super.onResume();
		// onStart runs before onResume and reads fullscreen, so the newest setting is applied
		// here.
		if (!myBass.fullscreen) {
			// Display cutouts exist from API 28, so the cutout mode is only set there.
			if (Build.VERSION.SDK_INT >= 28) {
				DisplayCutoutHelper.setCutoutMode(getWindow().getAttributes(), 0);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		} else {
			if (Build.VERSION.SDK_INT >= 28) {
				DisplayCutoutHelper.setCutoutMode(getWindow().getAttributes(), 1);
			}
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			applyImmersiveMode(getWindow());
		}
		// The insets listener updates cutoutTop whenever the window's insets are applied.
		if (Build.VERSION.SDK_INT >= 28) {
			myBass barecord = this;
			rootLayout.setOnApplyWindowInsetsListener((v, insets) -> {
				return barecord.onApplyWindowInsets(v, insets);
			});

		}

		// A pending rebuild releases the pool, creates a new one and reloads the samples. The flag
		// is cleared so this runs only once per request.
		if (debugEnabled && rebuildPool) {
			try {
				soundPool.release();
				soundPool = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			initSoundPool(this.getBaseContext(), 64);
			new SampleSetLoader().execute(new String[0]);
			rebuildPool = false;
		}

		if (!debugEnabled && rebuildPool) {
			try {
				soundPool.release();
				soundPool = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			initSoundPool(this.getBaseContext(), 64);
			new SampleSetLoader().execute(new String[0]);
			rebuildPool = false;
		}
		// Samples are reloaded when the handedness or the instrument type changed since the last
		// load, because both decide which files go into which slots.
		if (this.lastLeftHandedMode != leftHandedMode || this.lastInstrumentType != myBass.instrumentType) {
			new SampleSetLoader().execute(new String[0]);
			this.lastLeftHandedMode = leftHandedMode;
			this.samplesReloaded = true;
			this.lastInstrumentType = myBass.instrumentType;
		}

		if (adView != null) {
			adView.resume();
		}
		// Returning from a started activity re-enables the menu.
		menuReady = true;
		// Uses the tremoloState and tickPeriod current after onStart, and replaces any tremolo
		// timer left from before.
		restartVolumeTimer();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Runs on each accelerometer sample while a tilt option is on. Pitch tilt uses the y axis
		// and volume tilt the x axis, both in m/s².
		if (tiltPitchEnabled) {
			// Tilt scales the pitch of every semitone step
			float newValue = event.values[1] / 50;
			newValue *= sensorPitch / 100F;
			// Factor is 1 + (y / 50) × (sensorPitch / 100). For example, y 4.9 with sensorPitch 50
			// gives 1.049, about a semitone less than 1.0595 higher.
			newValue += 1f;
			for (int i7 = 0; i7 < 13; i7++) {
				semitoneRatios[i7] = defaultNoteRatios[i7] * newValue;
				// SoundPool accepts rates from 0.5 to 2.0. The static table is shared with
				// onTouch, so new notes also follow the tilt until onStart restores the defaults.
				if (semitoneRatios[i7] > 2) {
					semitoneRatios[i7] = 2;
				}
				if (semitoneRatios[i7] < 0.5F) {
					semitoneRatios[i7] = 0.5f;
				}
			}
			// Already sounding streams are retuned at once, using the fret source that matches
			// playMode.
			for (int i = 1; i < 5; i++) {
				// Mode 1 takes the pitch from currentFrets and mode 2 from fretPositions. Any
				// other playMode leaves rates untouched.
				if (playMode == 1) {
					try {

						if (bendEnabled) {
							// A bend adds its fraction of the fret rate. For example, rate 1.2
							// with bend 0.01 becomes 1.212.
							soundPool.setRate(streamIds[i], semitoneRatios[capoOffset
									+ currentFrets[i]]
									+ (semitoneRatios[capoOffset
											+ currentFrets[i]] * bendAmount[i]));
							// The second voice is detuned by 0.25 percent in mode 3 and by 2
							// percent in mode 4, the same offsets used when the notes start.
							if (mode == 3) {
								soundPool.setRate(altStreamIds[i], semitoneRatios[capoOffset
										+ currentFrets[i]]
										+ (semitoneRatios[capoOffset
												+ currentFrets[i]] * bendAmount[i])
										+ (semitoneRatios[capoOffset
												+ currentFrets[i]] * 0.0025f));
							}
							if (mode == 4) {
								soundPool.setRate(altStreamIds[i], semitoneRatios[capoOffset
										+ currentFrets[i]]
										+ (semitoneRatios[capoOffset
												+ currentFrets[i]] * bendAmount[i])
										+ (semitoneRatios[capoOffset
												+ currentFrets[i]] * 0.02f));
							}
						} else {
							soundPool.setRate(streamIds[i],
									semitoneRatios[capoOffset + currentFrets[i]]);
							if (mode == 3) {
								soundPool.setRate(altStreamIds[i],
										semitoneRatios[capoOffset + currentFrets[i]]
												+ (semitoneRatios[capoOffset
														+ currentFrets[i]] * 0.0025f));
							}
							if (mode == 4) {
								soundPool.setRate(altStreamIds[i],
										semitoneRatios[capoOffset + currentFrets[i]]
												+ (semitoneRatios[capoOffset
														+ currentFrets[i]] * 0.02f));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (playMode == 2) {
					try {
						if (bendEnabled) {
							soundPool.setRate(streamIds[i], semitoneRatios[capoOffset
									+ fretPositions[i]]
									+ (semitoneRatios[capoOffset
											+ fretPositions[i]] * bendAmount[i]));
							if (mode == 3) {
								soundPool.setRate(altStreamIds[i],
										semitoneRatios[capoOffset + fretPositions[i]]
												+ (semitoneRatios[capoOffset
														+ fretPositions[i]] * bendAmount[i])
												+ (semitoneRatios[capoOffset
														+ fretPositions[i]] * 0.0025f));
							}
							if (mode == 4) {
								try {
									soundPool.setRate(altStreamIds[i], semitoneRatios[capoOffset
											+ fretPositions[i]]
											+ (semitoneRatios[capoOffset
													+ fretPositions[i]] * bendAmount[i])
											+ (semitoneRatios[capoOffset
													+ fretPositions[i]] * 0.02f));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							soundPool.setRate(streamIds[i],
									semitoneRatios[capoOffset + fretPositions[i]]);
							if (mode == 3) {
								soundPool.setRate(altStreamIds[i],
										semitoneRatios[capoOffset + fretPositions[i]]
												+ (semitoneRatios[capoOffset
														+ fretPositions[i]] * 0.0025f));
							}
							if (mode == 4) {
								soundPool.setRate(altStreamIds[i],
										semitoneRatios[capoOffset + fretPositions[i]]
												+ (semitoneRatios[capoOffset
														+ fretPositions[i]] * 0.02f));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Tilt is also sent as MIDI: modulation (control change 1) when vibrato is on,
			// otherwise pitch bend.
			if (midiEnabled) {
				// Centred at 64. For example, y 9.81 with sensorPitch 100 gives 127, and y -9.81
				// gives 1, then clamped to 0 to 127.
				int i2 = (int) (64 + 63
						* (sensorPitch / 100F) * (event.values[1] / 9.81F));
				// Modulation uses the size of the tilt. For example, y 4.9 with sensorPitch 50
				// gives (int)(63.5) = 63, times 0.5, which is 31.
				int i3 = (int) ((int) ((Math.abs(event.values[1]) / 9.81F) * 127) * (sensorPitch / 100F));
				if (i2 > 127) {
					i2 = 127;
				}
				if (i2 < 0) {
					i2 = 0;
				}
				if (i3 > 127) {
					i3 = 127;
				}
				if (i3 < 0) {
					i3 = 0;
				}
				// Both messages are three bytes. The channel is decoded again from channelPref for
				// every event, not taken from the channel field.
				if (vibratoEnabled) {
					// Control change 1 (modulation)
					this.buffer[0] = (byte) (0xFFFFFFB0 | Byte
							.decode(channelPref).byteValue());
					this.buffer[1] = 1;
					this.buffer[2] = (byte) i3;
					packet.setData(this.buffer);

					try {
						socket.send(packet);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// Pitch bend
					this.buffer[0] = (byte) (0xFFFFFFE0 | Byte
							.decode(channelPref).byteValue());
					// Pitch bend sends its fine byte first and its coarse byte second. Only the
					// coarse byte carries the tilt, and 64 is centre.
					this.buffer[1] = 0;
					this.buffer[2] = (byte) i2;
					packet.setData(this.buffer);

					try {
						socket.send(packet);
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}
		// Tilt volume moves currentVolume around baseVolume. For example, 0.9 with x 4 and
		// sensorVolume 50 gives 0.9 + 0.9 × 0.5 × 0.5 = 1.125, clamped to 1.
		if (tiltVolumeEnabled) {

			// Notes started later also use this value, since onTouch reads currentVolume.
			this.currentVolume = this.baseVolume + (baseVolume)
					* (event.values[0] / 8.0000F) * (sensorVolume / 100F);
			if (currentVolume > 1) {
				currentVolume = 1;
			}
			if (currentVolume < 0.0F) {
				currentVolume = 0.0F;
			}

			for (int i = 1; i < 5; i++) {
				try {

					// With the tremolo off, only strings with a nonzero stored volume are adjusted, so silent
					// strings are not made audible by tilt.
					if (myBass.tremoloState == 0 && this.volumes[i] != 0) {
						// Same channel layout as in the tremolo: mode 4 hard left and right at
						// 0.9, mode 3 both voices at 0.6, lower modes one stream at full.
						if (mode > 2) {
							if (mode > 3) {
								soundPool.setVolume(streamIds[i], currentVolume * 0.9f,
										0);
								soundPool.setVolume(altStreamIds[i], 0, currentVolume
										* 0.9f);
							} else {
								soundPool.setVolume(streamIds[i], currentVolume * 0.6f,
										currentVolume * 0.6f);
								soundPool.setVolume(altStreamIds[i], currentVolume
										* 0.6f, currentVolume * 0.6f);
							}
						} else {
							soundPool.setVolume(streamIds[i], currentVolume,
									currentVolume);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (midiEnabled) {

				// Channel volume (control change 7), centred at 64. For example, x 9.81 with
				// sensorVolume 100 gives 127.
				int i2 = (int) ((64 + 63 * (sensorVolume / 100F) * (event.values[0] / 9.81F)));
				if (i2 > 127) {
					i2 = 127;
				}
				if (i2 < 0) {
					i2 = 0;
				}
				// Control change 7 (channel volume)
				this.buffer[0] = (byte) (0xFFFFFFB0 | Byte
						.decode(channelPref).byteValue());
				// Controller number 7, with the value in the third byte.
				this.buffer[1] = 7;

				this.buffer[2] = (byte) i2;

				packet.setData(this.buffer);

				try {
					socket.send(packet);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Preferences are read on every start, so changes made in Settings apply when that screen
		// returns here.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		this.alternativeMode = prefs.getBoolean("set_alternative", false);
		this.keyHighlightEnabled = prefs.getBoolean("set_keypresses", true);
		// fullscreen is static, so this also changes what applyImmersiveMode does for the dialogs.
		this.fullscreen = prefs.getBoolean("set_fullscreen", true);
		this.broadcastEnabled = prefs.getBoolean("set_broadcast", false);
		this.animationEnabled = prefs.getBoolean("set_animation", true);
		this.pressureEnabled = prefs.getBoolean("set_velocity", false);
		this.vibrateEnabled = prefs.getBoolean("set_vibrate", false);
		this.vibratoEnabled = prefs.getBoolean("set_vibrato", false);
		this.tiltVolumeEnabled = prefs.getBoolean("set_sensor1", false);
		this.tiltPitchEnabled = prefs.getBoolean("set_sensor", false);
		this.keepScreenOn = prefs.getBoolean("set_screen", true);
		this.bendEnabled = prefs.getBoolean("set_bend", false);
		this.lowerOnRelease = prefs.getBoolean("set_mute", false);
		this.dampEnabled = prefs.getBoolean("set_damp", false);
		this.midiEnabled = prefs.getBoolean("set_midi", false);
		this.loopPlayback = prefs.getBoolean("set_loop", false);
		this.keepPlaying = prefs.getBoolean("set_keep", false);
		this.leftHandedMode = prefs.getBoolean("set_left", false);
		this.capoPref = prefs.getString("set_capo", "1");
		this.typeSetting = prefs.getString("set_type", "1");
		this.modeSetting = prefs.getString("set_mode", "2");
		this.fretsPref = prefs.getString("set_frets", "1");
		this.vibrationTimePref = prefs.getString("set_vtime", "33");
		this.delayPref = prefs.getString("set_delay", "500");
		this.tabletPref = prefs.getString("set_tablet", "1");
		this.volumePref = prefs.getString("set_volume", "90"); // VOLUME
		this.channelPref = prefs.getString("set_channel", "0"); // MIDI
		this.sensorVolumePref = prefs.getString("set_sensorv", "50"); // SENSORS
		this.sensorPitchPref = prefs.getString("set_sensorp", "50"); // SENSORS
		this.bendingPref = prefs.getString("set_bending", "50"); // SENSORS
		this.backgroundLevel = prefs.getString("set_background", "4");
		this.muteLevelPref = prefs.getString("set_mute_level", "33");

		this.tremoloLevelPref = prefs.getString("set_trem_level", "33");
		this.tremoloDelayPref = prefs.getString("set_trem_delay", "100");

		// Each numeric setting falls back to its own default when its text is not a number,
		// independently of the others.
		try {
			myBass.vibrationMs = Integer.parseInt(this.vibrationTimePref);
		} catch (NumberFormatException e) {
			myBass.vibrationMs = 33;
		}

		try {
			this.delayMs = Integer.parseInt(this.delayPref);
		} catch (NumberFormatException e) {
			this.delayMs = 500;
		}
		try {
			this.sensorVolume = Integer.parseInt(this.sensorVolumePref);
		} catch (NumberFormatException e) {
			this.sensorVolume = 50;
		}
		try {
			this.sensorPitch = Integer.parseInt(this.sensorPitchPref);
		} catch (NumberFormatException e) {
			this.sensorPitch = 50;
		}
		try {
			this.bendingAmount = Integer.parseInt(this.bendingPref);
		} catch (NumberFormatException e) {
			this.bendingAmount = 50;
		}
		// Byte.decode also accepts hex such as 0x2. The default channel string 0 gives channel 0,
		// while the fallback here is 1.
		try {
			this.channel = Byte.decode(this.channelPref);
		} catch (NumberFormatException e) {
			this.channel = 1;
		}
		// A tremolo period of 0 would make scheduleAtFixedRate throw when restartVolumeTimer runs.
		try {
			this.tickPeriod = Integer.parseInt(this.tremoloDelayPref);
		} catch (NumberFormatException e) {
			this.tickPeriod = 100;
		}

		// Percent to fraction. For example, 90 gives 0.9.
		try {
			this.currentVolume = (Integer.parseInt(this.volumePref) / 100f);
		} catch (NumberFormatException e) {
			this.currentVolume = 0.9f;
		}
		// The release level applies when lowerOnRelease is on. For example, 33 gives 0.33.
		try {
			this.releaseLevel = (Integer.parseInt(this.muteLevelPref) / 100f);
		} catch (NumberFormatException e) {
			this.releaseLevel = 0.33f;
		}
		try {
			this.tremoloLevel = (Integer.parseInt(this.tremoloLevelPref) / 100f);
		} catch (NumberFormatException e) {
			this.tremoloLevel = 0.33f;
		}
		try {
			myBass.fretCount = Integer.decode(this.fretsPref);
		} catch (NumberFormatException e) {
			myBass.fretCount = 1;
		}
		// Capo 1 means no offset. The result indexes semitoneRatios together with the fret number.
		try {
			myBass.capoOffset = Integer.decode(this.capoPref) - 1;
		} catch (NumberFormatException e) {
			myBass.capoOffset = 0;
		}
		try {
			myBass.instrumentType = Integer.decode(this.typeSetting);
		} catch (NumberFormatException e) {
			myBass.instrumentType = 1;
		}
		// A bad value sets the static playMode through the instance, to 2.
		try {
			playMode = Integer.decode(this.modeSetting);
		} catch (NumberFormatException e) {
			this.playMode = 2;
		}
		// Every string starts at its open pitch under the capo until a fret is touched.
		this.baseRatios[1] = myBass.semitoneRatios[myBass.capoOffset];
		this.baseRatios[2] = myBass.semitoneRatios[myBass.capoOffset];
		this.baseRatios[3] = myBass.semitoneRatios[myBass.capoOffset];
		this.baseRatios[4] = myBass.semitoneRatios[myBass.capoOffset];

		// playOnFretTouch follows playMode. In mode 2 or higher, touching a fret sounds the note.
		this.playOnFretTouch = myBass.playMode > 1;
		rootLayout.setKeepScreenOn(this.keepScreenOn);
		// Tilt volume is centred on the newly read volume.
		this.baseVolume = this.currentVolume;

		// MIDI is sent from onTouch and onSensorChanged on the main thread. The default StrictMode
		// policy would throw NetworkOnMainThreadException, so network use is allowed on this
		// thread.
		if (midiEnabled) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try {
			// Binds local port 9007 and broadcasts 3-byte MIDI messages to port 9000. The 1 ms
			// timeout and tiny buffers suit fixed-size, fire-and-forget packets.
			// The socket of an earlier start is closed first, so the port is free again.
			if (this.socket != null) this.socket.close();
			this.socket = new DatagramSocket(9007);
			this.socket.setBroadcast(true);
			this.socket.setTrafficClass(32);
			this.socket.setSoTimeout(1);
			this.socket.setReceiveBufferSize(1);
			this.socket.setSendBufferSize(3);

			// The packet holds the buffer array, so filling the buffer is enough. The later
			// setData calls pass the same array.
			this.packet = new DatagramPacket(this.buffer, 3,
					getBroadcastAddress(), 9000);

		} catch (Exception e1) {
			e1.printStackTrace();
			// Without a socket and packet there is nothing to send with, so MIDI stays off until
			// the next start.
			this.midiEnabled = false;
		}

		// The accelerometer is registered only when a tilt option is on. The first sensor of that
		// type is used.
		if (tiltPitchEnabled || tiltVolumeEnabled) {
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			List<Sensor> list = sensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (list.isEmpty()) {
				showToast(getApplicationContext(),
						"Sorry, your device doesn't have a tilt sensor",
						Toast.LENGTH_SHORT);
			} else {
				try {
					// Unregistering first avoids registering the listener twice across restarts.
					sensorManager.unregisterListener(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The last argument is the desired gap between sensor events in microseconds, 5000
				// here.
				sensorManager
						.registerListener(this, list.get(
								0), 5000);
			}
		} else {
			// With no tilt option, any earlier registration is removed. sensorManager is still
			// null if tilt was never on, and the catch absorbs that.
			try {
				sensorManager.unregisterListener(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Restores the untilted rates, so a pitch tilt left from before does not carry over.
		System.arraycopy(this.defaultNoteRatios, 0, myBass.semitoneRatios, 0,
				13);

		// With the default vibrationMs of 33 this gives 264, 264, 231, 198 and 165.
		this.vibrationTimes = new long[] { myBass.vibrationMs * 8L, myBass.vibrationMs * 8L,
				myBass.vibrationMs * 7L, myBass.vibrationMs * 6L, myBass.vibrationMs * 5L };
		// Clears bends left from before the stop, so new notes start unbent.
		for (int i = 1; i < 5; ++i) {
			this.bendAmount[i] = 0f;
		}
		// Runs last, so it sees all the settings just read.
		updateLayout();

	}

	@Override
	public void onStop() {
		super.onStop();
		// The sensor is registered again in onStart.
		if (sensorManager != null) sensorManager.unregisterListener(this);
		// With keepPlaying, a running recording or playback goes on in the background.
		if (this.keepPlaying) {
			return;
		}
		// Nothing is running, so there is nothing to stop.
		if (!this.playbackRunning && !recording) {
			return;
		}
		// Stops the recording or playback and resets the clock and buttons.
		flushEvents();

		return;
	}
    /**
     * Per key 1 to 32: whether any pointer is on it in the current touch event. It is cleared at
     * the start of each event.
     */
    private final boolean[] keyLatchFlags;
    /**
     * Per string 1 to 4: whether any fret of that string is touched in the current event.
     */
    private final boolean[] stringActive;
    /**
     * Fret touches of the current event, indexed [string][fret].
     */
    private final boolean[][] fretActive;
    /**
     * Rate stored for the string's last recorded event.
     */
    private final float[] beatLevels;
    /**
     * Static handler for onTouch's delayed echo plucks, created when the class loads.
     */
    private static final Handler echoHandler = new Handler();
    /**
     * Write position while recording and read position while playing. flushEvents resets it to 0.
     */
    private int eventCount = 0;
    private String label;
    private boolean keyHighlightEnabled;
    private boolean pressureEnabled;
    /**
     * Set when the layout changes. The next touch or playback reruns cacheKeyBounds and clears it.
     */
    private boolean boundsDirty;

    /**
     * First delayed echo of a pluck, posted about 83 ms after the note (mode 1) or after delayMs
     * (mode 2).
     */
    private static final class DelayedPluckFirst implements Runnable {
        private final int delayedIndex;
        private final float delayedVolume;
        private final float delayedPan;

        DelayedPluckFirst(int index, float volume, float pan) {
            // Slots 10 above the note's slot hold the same sample. For example, slot 2 echoes from
            // slot 12.
            this.delayedIndex = index + 10;
            this.delayedVolume = volume;
            this.delayedPan = pan;
        }

        @Override
        public void run() {
            // The second field holds the note's rate and is passed as the rate. The third holds
            // its volume: left gets a third, right an eighth. For example, 0.9 gives 0.3 and
            // 0.1125.
            myBass.playHarmonicOne(this.delayedIndex, this.delayedVolume, this.delayedPan / 3f, this.delayedPan / 8f);
        }
    }

    /**
     * Second delayed echo, posted at about 181 ms (mode 1) or at twice delayMs (mode 2).
     */
    private static final class DelayedPluckSecond implements Runnable {
        private final int delayedIndex;
        private final float delayedVolume;
        private final float delayedPan;

        DelayedPluckSecond(int index, float volume, float pan) {
            // 20 above the note's slot. For example, slot 2 uses slot 22.
            this.delayedIndex = index + 20;
            this.delayedVolume = volume;
            this.delayedPan = pan;
        }

        @Override
        public void run() {
            // Quieter and lower priority than the first echo. For example, 0.9 gives 0.025 left
            // and 0.075 right.
            myBass.playHarmonicTwo(this.delayedIndex, this.delayedVolume, this.delayedPan / 36f, this.delayedPan / 12f);
        }
    }

    // The touch
    // handling: finger positions are mapped to strings and frets, which notes are played,
    // bent, damped or recorded, and the vibration and animation that follow.
    @Override 
    public boolean onTouch(View v, MotionEvent event) {
        // Only the action code is kept, without the pointer index.
        int action = event.getAction() & 255;
        int touches = event.getPointerCount();
        // Action 1 is the last finger lifting. Treating it as no touch lets the release loops
        // below release every key.
        if (action == 1) {
            touches = 0;
        }
        // Key bounds are re-read on the first touch after they are marked dirty, before any hit
        // test uses keyBounds.
        if (this.boundsDirty) {
            cacheKeyBounds();
            this.boundsDirty = false;
        }
        // Hit flags are rebuilt from scratch each event. A key that no pointer hits this time
        // counts as released below.
        for (int a = 1; a < 33; a++) {
            this.keyLatchFlags[a] = false;
        }
        for (int str = 1; str < 5; str++) {
            this.stringActive[str] = false;
        }
        // Only frets 1 to 6 are cleared here. The fret 7 entries are cleared by the release loop.
        for (int str = 1; str < 7; str++) {
            for (int fr = 1; fr < 7; fr++) {
                this.fretActive[str][fr] = false;
            }
        }
        // Every pointer is tested against every key, so two fingers can strike two strings at
        // once.
        for (int t = 0; t < touches; t++) {
            int touchX = (int) event.getX(t);
            int touchY = (int) event.getY(t);
            if (this.pressureEnabled) {
                // Pressure or contact size (alternative mode) is scaled by 3. For example, 0.4
                // gives 1.2, so notes can play louder than with pressure off.
                this.touchVelocity = (this.alternativeMode ? event.getSize(t) : event.getPressure(t)) * 3.0f;
            } else {
                this.touchVelocity = 1.0f;
            }
            // Fretted keys: one per string and fret
            int keyIndex = 1;
            // k is declared outside the loop because the open-string recording below reads it
            // after the loop ends. By then it equals columnLimit, or 1 when columnLimit is below 2.
            int k;
            // Fretted keys are numbered fret-major: key = (k - 1) * 4 + str, so fret 2 on string 3
            // is key 7. They must stay below 29, where the open-string keys begin, so columnLimit
            // can be at most 8.
            for (k = 1; k < this.columnLimit; k++) {
                for (int str = 1; str < 5; str++) {
                    int[] band = this.keyBounds[keyIndex];
                    // Inclusive rectangle test against the cached x, y, width and height.
                    if (touchX >= band[1] && touchY >= band[2] && touchX <= band[1] + band[3] && touchY <= band[2] + band[4]) {
                        // Only a fret at or above the highest held fret sets the pitch, as on a
                        // real string. For example, with fret 3 held, touching fret 1 keeps fret
                        // 3's rate.
                        if (this.currentFrets[str] < k + 1) {
                            if (this.bendEnabled) {
                                int startX = this.bendStartX[keyIndex];
                                // bendStartX holds the x where the bend began, and 0 means no start
                                // yet. A touch starting exactly at x 0 is therefore recorded again
                                // on the next move.
                                if (startX == 0) {
                                    this.bendStartX[keyIndex] = touchX;
                                } else {
                                    // Bend = horizontal drift / key width × bendingAmount / 800.
                                    // For example, 30 px on a 120 px key with bendingAmount 50
                                    // gives 0.25 × 0.0625 = 0.0156, about 1.6 percent.
                                    this.bendAmount[str] = ((float) Math.abs(startX - touchX) / (float) this.keyBounds[keyIndex][3]) * ((float) this.bendingAmount / 800.0f);
                                    // The bent rate is applied at once to the ringing voices.
                                    this.baseRatios[str] = semitoneRatios[capoOffset + k] + (semitoneRatios[capoOffset + k] * this.bendAmount[str]);
                                    float pitch = this.baseRatios[str];
                                    soundPool.setRate(this.streamIds[str], pitch);
                                    if (mode == 3) {
                                        soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.0025f));
                                    }
                                    if (mode == 4) {
                                        soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.02f));
                                    }
                                }
                            } else {
                                // Without bending, a held fret only updates the rate used by the
                                // next strike.
                                this.baseRatios[str] = semitoneRatios[capoOffset + k];
                            }
                        }
                        // keyArmed true means the key is armed. It is cleared on strike and set
                        // again only on release, so a held key sounds once rather than on every
                        // move event.
                        if (this.keyArmed[keyIndex]) {
                            if (this.currentFrets[str] < k + 1) {
                                this.baseRatios[str] = semitoneRatios[capoOffset + k];
                            }
                            float pitch = this.baseRatios[str];
                            soundPool.setRate(this.streamIds[str], pitch);
                            if (mode == 3) {
                                soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.0025f));
                            }
                            if (mode == 4) {
                                soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.02f));
                            }
                        
                            // With playOnFretTouch false, a fretted key only selects the pitch
                            // and the open-string key sounds the note. With it true, touching the
                            // fret plays at once.
                            if (playOnFretTouch) {
                                // Damping cuts the string's previous voices before the new note
                                // starts.
                                if (this.dampEnabled) {
                                    try {
                                        soundPool.stop(this.streamIds[str]);
                                        if (mode > 2) {
                                            soundPool.stop(this.altStreamIds[str]);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Sample slot = activeKey × 6 + string - 1. For example, activeKey
                                // 0 and string 3 give slot 2.
                                int slot = activeKey * 6 + (str - 1);
                                // 0 plays one voice, 1 and 2 add two delayed echoes, 3 adds a
                                // slightly detuned voice at 0.6 volume, and 4 splits two voices 2
                                // percent apart hard left and right.
                                switch (mode) {
                                    case 0:
                                        this.streamIds[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity, this.currentVolume * this.touchVelocity);
                                        break;
                                    case 1:
                                        this.streamIds[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity, this.currentVolume * this.touchVelocity);
                                        // Fixed echo delays of 83 and 181 ms in mode 1.
                                        echoHandler.postDelayed(new DelayedPluckFirst(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity), 83L);
                                        echoHandler.postDelayed(new DelayedPluckSecond(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity), 181L);
                                        break;
                                    case 2:
                                        this.streamIds[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity, this.currentVolume * this.touchVelocity);
                                        // Mode 2 uses the configured delay. For example, 500 gives
                                        // echoes at 500 and 1000 ms.
                                        echoHandler.postDelayed(new DelayedPluckFirst(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity), this.delayMs);
                                        echoHandler.postDelayed(new DelayedPluckSecond(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity), this.delayMs * 2);
                                        break;
                                    case 3:
                                        this.streamIds[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity * 0.6f, this.currentVolume * this.touchVelocity * 0.6f);
                                        // The second voice is 0.25 percent faster. Its id is kept
                                        // so that later stop, rate and volume calls reach it.
                                        this.altStreamIds[str] = playNoteLong(slot, this.baseRatios[str] + (this.baseRatios[str] * .0025f), this.currentVolume * this.touchVelocity * 0.6f, this.currentVolume * this.touchVelocity * 0.6f);
                                        break;
                                    case 4:
                                        // Full left on the first voice and full right on the
                                        // second.
                                        this.streamIds[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity * 0.9f, 0);
                                        this.altStreamIds[str] = playNoteLong(slot, this.baseRatios[str] + (this.baseRatios[str] * .02f), 0, this.currentVolume * this.touchVelocity * 0.9f);
                                        break;
                                }
                                if (this.vibrateEnabled) {
                                    // vibrationTimes is read at indices 1..4. When leftHandedMode is set
                                    // the string order is reversed, so string 1 uses entry 4.
                                    if (leftHandedMode) {
                                        this.vibrator.vibrate(this.vibrationTimes[5 - str]);
                                    } else {
                                        this.vibrator.vibrate(this.vibrationTimes[str]);
                                    }
                                }
                                if (this.animationEnabled && playOnFretTouch) {
                                    this.stringLayouts[str].startAnimation(this.animations[str]);
                                }
                                // Remembered for the tremolo, tilt and release-volume code, which
                                // scale from it.
                                this.volumes[str] = this.currentVolume * this.touchVelocity;
                                // Saved so that tilt in play mode 2 and open-key release retune
                                // from the fret that sounded.
                                this.fretPositions[str] = k;
                                if (this.recording) {
                                    this.beatLevels[str] = semitoneRatios[capoOffset + k];
                                    this.noteRatios[this.eventCount] = this.beatLevels[str];
                                }
                            } else if (this.recording) {
                                this.noteRatios[this.eventCount] = 0.0f;
                            }
                            // Timestamps are wall-clock milliseconds. Playback uses only the gaps
                            // between them.
                            if (this.recording) {
                                this.noteStartTicks[this.eventCount] = System.currentTimeMillis();
                                this.noteStrings[this.eventCount] = str;
                                this.frets[this.eventCount] = k;
                                this.velocities[this.eventCount] = this.touchVelocity;
                                this.eventCount++;
                                // At 999 events the recording stops by itself and leaves a zero
                                // terminator in the last slots.
                                if (this.eventCount >= 999) {
                                    flushEvents();
                                }
                            }
                            // Note-on over UDP only when the fret touch sounded a note.
                            if (this.midiEnabled & playOnFretTouch) {
                                this.lastSentIndex = capoOffset + k;
                                float clampedVol = Math.min(this.touchVelocity, 1.0f); // MIDI velocity tops out at 127
                                // The cast truncates, so touchVelocity 0.5 gives velocity 63.
                                this.lastVelocity = (byte) ((clampedVol) * 127.0f);
                                this.buffer[0] = (byte) (144 | this.channel);
                                // Note = string's base note + capoOffset + fret. For example, capo
                                // 0 and fret 3 on string 1 give midiBytes[0] + 3.
                                this.buffer[1] = (byte) (this.midiBytes[str - 1] + this.lastSentIndex);
                                this.buffer[2] = this.lastVelocity;
                                this.packet.setData(this.buffer);
                                try {
                                    this.socket.send(this.packet);
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // Disarming stops repeated strikes while the finger stays on the key.
                            this.keyArmed[keyIndex] = false;
                            if (this.keyHighlightEnabled) {
                                this.keyLayouts[keyIndex].setBackgroundResource(this.keyDrawables[keyIndex][1]);
                            }
                        }
                        // Marks the key, string and fret as touched for the release loop and for
                        // the open-string logic below.
                        this.keyLatchFlags[keyIndex] = true;
                        this.stringActive[str] = true;
                        this.fretActive[str][k] = true;
                    }
                    keyIndex++;
                }
            }
            // Open-string keys: 29 to 32
            keyIndex = 29;
            // The open-string keys are tested after the frets, so stringActive already tells
            // whether the same string is fretted in this event.
            for (int str = 1; str < 5; str++) {
                int[] band = this.keyBounds[keyIndex];
                if (touchX >= band[1] && touchY >= band[2] && touchX <= band[1] + band[3] && touchY <= band[2] + band[4]) {
                    // The open string bends only when no fret of it is touched, because otherwise
                    // the fret key handles the bend.
                    if (this.bendEnabled && playOnFretTouch && !this.stringActive[str]) {
                        int startX = this.bendStartX[keyIndex];
                        if (startX == 0) {
                            this.bendStartX[keyIndex] = touchX;
                        } else {
                            this.bendAmount[str] = ((float) Math.abs(startX - touchX) / (float) this.keyBounds[keyIndex][3]) * ((float) this.bendingAmount / 800.0f);
                            this.baseRatios[str] = semitoneRatios[capoOffset] + (semitoneRatios[capoOffset] * this.bendAmount[str]);
                            float pitch = this.baseRatios[str];
                            soundPool.setRate(this.streamIds[str], pitch);
                            if (mode == 3) {
                                soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.0025f));
                            }
                            if (mode == 4) {
                                soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.02f));
                            }
                        }
                    }
                    if (this.keyArmed[keyIndex]) {
                        // With pitch tilt on, an open key with no fret held resets the string to
                        // its open pitch and fret 0.
                        if (this.tiltPitchEnabled) {
                            this.allFretsOff = true;
                            for (int fret = 1; fret < 8; fret++) {
                                if (this.fretActive[str][fret]) {
                                    this.allFretsOff = false;
                                    break;
                                }
                            }
                            if (this.allFretsOff) {
                                this.baseRatios[str] = semitoneRatios[capoOffset];
                                this.fretPositions[str] = 0;
                            }
                        }
                        // When fret touches sound notes, an open key without a held fret plays the
                        // open pitch. Otherwise baseRatios keeps the pitch chosen by the held
                        // fret.
                        if (playOnFretTouch && !this.stringActive[str]) {
                            this.baseRatios[str] = semitoneRatios[capoOffset];
                        }
                        if (this.dampEnabled) {
                            try {
                                soundPool.stop(this.streamIds[str]);
                                if (mode > 2) {
                                    soundPool.stop(this.altStreamIds[str]);
                                }
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                        // Same slot formula and mode handling as a sounding fret touch.
                        int slot = activeKey * 6 + (str - 1);
                        switch (mode) {
                            case 0:
                                this.streamIds[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity, this.currentVolume * this.touchVelocity);
                                break;
                            case 1:
                                this.streamIds[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity, this.currentVolume * this.touchVelocity);
                                echoHandler.postDelayed(new DelayedPluckFirst(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity), 83L);
                                echoHandler.postDelayed(new DelayedPluckSecond(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity), 181L);
                                break;
                            case 2:
                                this.streamIds[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity, this.currentVolume * this.touchVelocity);
                                echoHandler.postDelayed(new DelayedPluckFirst(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity), this.delayMs);
                                echoHandler.postDelayed(new DelayedPluckSecond(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity), this.delayMs * 2);
                                break;
                            case 3:
                                this.streamIds[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity * 0.6f, this.currentVolume * this.touchVelocity * 0.6f);
                                this.altStreamIds[str] = playNoteLong(slot, this.baseRatios[str] + (this.baseRatios[str] * .0025f), this.currentVolume * this.touchVelocity * 0.6f, this.currentVolume * this.touchVelocity * 0.6f);
                                break;
                            case 4:
                                this.streamIds[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.touchVelocity * 0.9f, 0);
                                this.altStreamIds[str] = playNoteLong(slot, this.baseRatios[str] + (this.baseRatios[str] * .02f), 0, this.currentVolume * this.touchVelocity * 0.9f);
                                break;
                        }
                        if (this.vibrateEnabled) {
                            if (leftHandedMode) {
                                this.vibrator.vibrate(this.vibrationTimes[5 - str]);
                            } else {
                                this.vibrator.vibrate(this.vibrationTimes[str]);
                            }
                        }
                        if (this.animationEnabled) {
                            this.stringLayouts[str].startAnimation(this.animations[str]);
                        }
                        // Stored for the tremolo and release code, as for fret strikes.
                        this.volumes[str] = this.currentVolume * this.touchVelocity;
                        if (this.recording) {
                            // The rate comes from currentFrets, so a held fret is reflected in the
                            // recorded rate.
                            this.beatLevels[str] = semitoneRatios[capoOffset + this.currentFrets[str]];
                            this.noteStartTicks[this.eventCount] = System.currentTimeMillis();
                            this.noteRatios[this.eventCount] = this.beatLevels[str];
                            this.noteStrings[this.eventCount] = str;
                            this.frets[this.eventCount] = k;
                            this.velocities[this.eventCount] = this.touchVelocity;
                            this.eventCount++;
                            if (this.eventCount >= 999) {
                                flushEvents();
                            }
                        }
                        if (this.midiEnabled) {
                            // Note number from the held fret under the capo, like the fret-key
                            // note-on.
                            this.lastSentIndex = capoOffset + this.currentFrets[str];
                            float clampedVol = Math.min(this.touchVelocity, 1.0f);
                            this.lastVelocity = (byte) ((clampedVol) * 127.0f);
                            this.buffer[0] = (byte) (144 | this.channel);
                            this.buffer[1] = (byte) (this.midiBytes[str - 1] + this.lastSentIndex);
                            this.buffer[2] = this.lastVelocity;
                            this.packet.setData(this.buffer);
                            try {
                                this.socket.send(this.packet);
                            } catch (IOException e22) {
                                e22.printStackTrace();
                            }
                        }
                        // Disarmed until released, so a held open key sounds once.
                        this.keyArmed[keyIndex] = false;
                        if (this.keyHighlightEnabled) {
                            this.keyLayouts[keyIndex].setBackgroundResource(this.keyDrawables[keyIndex][1]);
                        }
                    }
                    this.keyLatchFlags[keyIndex] = true;
                }
                keyIndex++;
            }
        }
        // When fret touches only select pitch, each string takes the highest touched fret among 1
        // to 6, since the later checks override earlier ones. For example, frets 2 and 4 held give
        // fret 4.
        if (!playOnFretTouch) {
            if (this.stringActive[4]) {
                if (this.fretActive[4][1]) {
                    this.baseRatios[4] = semitoneRatios[capoOffset + 1];
                    this.currentFrets[4] = 1;
                }
                if (this.fretActive[4][2]) {
                    this.baseRatios[4] = semitoneRatios[capoOffset + 2];
                    this.currentFrets[4] = 2;
                }
                if (this.fretActive[4][3]) {
                    this.baseRatios[4] = semitoneRatios[capoOffset + 3];
                    this.currentFrets[4] = 3;
                }
                if (this.fretActive[4][4]) {
                    this.baseRatios[4] = semitoneRatios[capoOffset + 4];
                    this.currentFrets[4] = 4;
                }
                if (this.fretActive[4][5]) {
                    this.baseRatios[4] = semitoneRatios[capoOffset + 5];
                    this.currentFrets[4] = 5;
                }
                if (this.fretActive[4][6]) {
                    this.baseRatios[4] = semitoneRatios[capoOffset + 6];
                    this.currentFrets[4] = 6;
                }
            } else {
                // An untouched string returns to fret 0.
                this.currentFrets[4] = 0;
            }
            if (this.stringActive[3]) {
                if (this.fretActive[3][1]) {
                    this.baseRatios[3] = semitoneRatios[capoOffset + 1];
                    this.currentFrets[3] = 1;
                }
                if (this.fretActive[3][2]) {
                    this.baseRatios[3] = semitoneRatios[capoOffset + 2];
                    this.currentFrets[3] = 2;
                }
                if (this.fretActive[3][3]) {
                    this.baseRatios[3] = semitoneRatios[capoOffset + 3];
                    this.currentFrets[3] = 3;
                }
                if (this.fretActive[3][4]) {
                    this.baseRatios[3] = semitoneRatios[capoOffset + 4];
                    this.currentFrets[3] = 4;
                }
                if (this.fretActive[3][5]) {
                    this.baseRatios[3] = semitoneRatios[capoOffset + 5];
                    this.currentFrets[3] = 5;
                }
                if (this.fretActive[3][6]) {
                    this.baseRatios[3] = semitoneRatios[capoOffset + 6];
                    this.currentFrets[3] = 6;
                }
            } else {
                this.currentFrets[3] = 0;
            }
            if (this.stringActive[2]) {
                if (this.fretActive[2][1]) {
                    this.baseRatios[2] = semitoneRatios[capoOffset + 1];
                    this.currentFrets[2] = 1;
                }
                if (this.fretActive[2][2]) {
                    this.baseRatios[2] = semitoneRatios[capoOffset + 2];
                    this.currentFrets[2] = 2;
                }
                if (this.fretActive[2][3]) {
                    this.baseRatios[2] = semitoneRatios[capoOffset + 3];
                    this.currentFrets[2] = 3;
                }
                if (this.fretActive[2][4]) {
                    this.baseRatios[2] = semitoneRatios[capoOffset + 4];
                    this.currentFrets[2] = 4;
                }
                if (this.fretActive[2][5]) {
                    this.baseRatios[2] = semitoneRatios[capoOffset + 5];
                    this.currentFrets[2] = 5;
                }
                if (this.fretActive[2][6]) {
                    this.baseRatios[2] = semitoneRatios[capoOffset + 6];
                    this.currentFrets[2] = 6;
                }
            } else {
                this.currentFrets[2] = 0;
            }
            if (this.stringActive[1]) {
                if (this.fretActive[1][1]) {
                    this.baseRatios[1] = semitoneRatios[capoOffset + 1];
                    this.currentFrets[1] = 1;
                }
                if (this.fretActive[1][2]) {
                    this.baseRatios[1] = semitoneRatios[capoOffset + 2];
                    this.currentFrets[1] = 2;
                }
                if (this.fretActive[1][3]) {
                    this.baseRatios[1] = semitoneRatios[capoOffset + 3];
                    this.currentFrets[1] = 3;
                }
                if (this.fretActive[1][4]) {
                    this.baseRatios[1] = semitoneRatios[capoOffset + 4];
                    this.currentFrets[1] = 4;
                }
                if (this.fretActive[1][5]) {
                    this.baseRatios[1] = semitoneRatios[capoOffset + 5];
                    this.currentFrets[1] = 5;
                }
                if (this.fretActive[1][6]) {
                    this.baseRatios[1] = semitoneRatios[capoOffset + 6];
                    this.currentFrets[1] = 6;
                }
            } else {
                this.currentFrets[1] = 0;
            }
        }

        // Release fretted keys that are no longer touched
        int keyIndex = 1;
        // A key counts as released when no pointer hit it this event but it had been struck
        // (keyArmed false). Setting keyArmed back to true below makes this run once per
        // lift.
        for (int i = 1; i < this.columnLimit; i++) {
            for (int str = 1; str < 5; str++) {
                // Non-short-circuit & on two booleans. The branch runs once per lift, since
                // keyArmed is set back to true inside it.
                if (!this.keyLatchFlags[keyIndex] & !this.keyArmed[keyIndex]) {
                    if (this.bendEnabled) {
                        this.bendStartX[keyIndex] = 0;
                        this.bendAmount[str] = 0.0f;
                    }
                    // A string with no fret left held falls back to the open pitch under the capo.
                    if (!this.stringActive[str]) {
                        this.baseRatios[str] = semitoneRatios[capoOffset];
                    }
                    // When fret touches only select pitch, lifting a fret retunes the ringing note
                    // at once, like a pull-off.
                    if (!playOnFretTouch) {
                        soundPool.setRate(this.streamIds[str], this.baseRatios[str]);
                        if (mode == 3) {
                            soundPool.setRate(this.altStreamIds[str], this.baseRatios[str] + (this.baseRatios[str] * 0.0025f));
                        }
                        if (mode == 4) {
                            soundPool.setRate(this.altStreamIds[str], this.baseRatios[str] + (this.baseRatios[str] * 0.02f));
                        }
                    }
                    // With bending on, the voice is snapped back to the fret's unbent rate on
                    // release.
                    if (playOnFretTouch && this.bendEnabled) {
                        soundPool.setRate(this.streamIds[str], semitoneRatios[capoOffset + i]);
                        if (mode == 3) {
                            soundPool.setRate(this.altStreamIds[str], semitoneRatios[capoOffset + i] + (semitoneRatios[capoOffset + i] * 0.0025f));
                        }
                        if (mode == 4) {
                            soundPool.setRate(this.altStreamIds[str], semitoneRatios[capoOffset + i] + (semitoneRatios[capoOffset + i] * 0.02f));
                        }
                    }
                    // A release event stores flag 1 with this fret, so playback can reset the same
                    // key's highlight.
                    if (this.recording) {
                        this.beatLevels[str] = semitoneRatios[capoOffset + i];
                        this.noteStartTicks[this.eventCount] = System.currentTimeMillis();
                        this.flags[this.eventCount] = 0x01;
                        this.noteRatios[this.eventCount] = this.beatLevels[str];
                        this.noteStrings[this.eventCount] = str;
                        this.frets[this.eventCount] = i;
                        this.velocities[this.eventCount] = this.touchVelocity;
                        this.eventCount++;
                        if (this.eventCount >= 999) {
                            flushEvents();
                        }
                    }
                    // Note-off is sent only when damping is on, since without it the note keeps
                    // ringing.
                    if (this.midiEnabled && playOnFretTouch && this.dampEnabled) {
                        this.lastSentIndex = capoOffset + i;
                        this.buffer[0] = (byte) (0x80 | this.channel);
                        this.buffer[1] = (byte) (this.midiBytes[str - 1] + this.lastSentIndex);
                        this.buffer[2] = 0;
                        this.packet.setData(this.buffer);
                        try {
                            this.socket.send(this.packet);
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                    // Re-armed, so the next touch of this key strikes again.
                    this.keyArmed[keyIndex] = true;
                    this.fretActive[str][i] = false;
                    // With lowerOnRelease set, each release scales both the stream and the stored volume by
                    // releaseLevel, so repeats compound. Example: 0.8 with ratio 0.5 becomes 0.4,
                    // then 0.2.
                    if (this.lowerOnRelease && playOnFretTouch) {
                        if (mode > 2) {
                            if (mode <= 3) {
                                soundPool.setVolume(this.streamIds[str], this.volumes[str] * 0.6f * this.releaseLevel, this.volumes[str] * 0.6f * this.releaseLevel);
                                soundPool.setVolume(this.altStreamIds[str], this.volumes[str] * 0.6f * this.releaseLevel, this.volumes[str] * 0.6f * this.releaseLevel);
                            } else {
                                soundPool.setVolume(this.streamIds[str], this.volumes[str] * 0.9f * this.releaseLevel, 0.0f);
                                soundPool.setVolume(this.altStreamIds[str], 0.0f, this.volumes[str] * 0.9f * this.releaseLevel);
                            }
                        } else {
                            soundPool.setVolume(this.streamIds[str], this.volumes[str] * this.releaseLevel, this.volumes[str] * this.releaseLevel);
                        }
                        this.volumes[str] = this.volumes[str] * this.releaseLevel;
                    }
                    // Back to the released background, which is none for the default drawables.
                    if (this.keyHighlightEnabled) {
                        this.keyLayouts[keyIndex].setBackgroundResource(this.keyDrawables[keyIndex][2]);
                    }
                }
                keyIndex++;
            }
        }

        // Release open-string keys that are no longer touched
        keyIndex = 29;
        // Same release handling for the open-string keys 29 to 32.
        for (int s = 1; s < 5; s++) {
            if (!this.keyLatchFlags[keyIndex] & !this.keyArmed[keyIndex]) {
                // Bending open strings restores the rate of the fret that last sounded.
                if (playOnFretTouch && this.bendEnabled) {
                    try {
                        soundPool.setRate(this.streamIds[s], semitoneRatios[capoOffset + this.fretPositions[s]]);
                        if (mode == 3) {
                            soundPool.setRate(this.altStreamIds[s], semitoneRatios[capoOffset + this.fretPositions[s]] + (semitoneRatios[capoOffset + this.fretPositions[s]] * 0.0025f));
                        }
                        if (mode == 4) {
                            soundPool.setRate(this.altStreamIds[s], semitoneRatios[capoOffset + this.fretPositions[s]] + (semitoneRatios[capoOffset + this.fretPositions[s]] * 0.02f));
                        }
                    } catch (Exception e8) {
                        e8.printStackTrace();
                    }
                    this.bendStartX[keyIndex] = 0;
                    this.bendAmount[s] = 0.0f;
                }
                this.keyArmed[keyIndex] = true;
                // Unlike the fret keys, this applies whether or not fret touches sound notes.
                if (this.lowerOnRelease) {
                    if (mode > 2) {
                        if (mode > 3) {
                            soundPool.setVolume(this.streamIds[s], this.volumes[s] * 0.9f * this.releaseLevel, 0.0f);
                            soundPool.setVolume(this.altStreamIds[s], 0.0f, this.volumes[s] * 0.9f * this.releaseLevel);
                        } else {
                            soundPool.setVolume(this.streamIds[s], this.volumes[s] * 0.6f * this.releaseLevel, this.volumes[s] * 0.6f * this.releaseLevel);
                            soundPool.setVolume(this.altStreamIds[s], this.volumes[s] * 0.6f * this.releaseLevel, this.volumes[s] * 0.6f * this.releaseLevel);
                        }
                    } else {
                        soundPool.setVolume(this.streamIds[s], this.volumes[s] * this.releaseLevel, this.volumes[s] * this.releaseLevel);
                    }
                    this.volumes[s] = this.volumes[s] * this.releaseLevel;
                }
                // The release is recorded with fret 10. PlaybackTask turns 10 into 0 and resets
                // open key 28 + string.
                if (this.recording) {
                    this.beatLevels[s] = semitoneRatios[capoOffset];
                    this.noteStartTicks[this.eventCount] = System.currentTimeMillis();
                    this.flags[this.eventCount] = 0x01;
                    this.noteRatios[this.eventCount] = this.beatLevels[s];
                    this.noteStrings[this.eventCount] = s;
                    this.frets[this.eventCount] = 10;
                    this.velocities[this.eventCount] = this.touchVelocity;
                    this.eventCount++;
                    if (this.eventCount >= 999) {
                        flushEvents();
                    }
                }
                // Note-off for the open string at the currently held fret.
                if (this.midiEnabled && this.dampEnabled) {
                    this.lastSentIndex = capoOffset + this.currentFrets[s];
                    this.buffer[0] = (byte) (0x80 | this.channel);
                    this.buffer[1] = (byte) (this.midiBytes[s - 1] + this.lastSentIndex);
                    this.buffer[2] = 0;
                    this.packet.setData(this.buffer);
                    try {
                        this.socket.send(this.packet);
                    } catch (IOException e9) {
                        e9.printStackTrace();
                    }
                }
                if (this.keyHighlightEnabled) {
                    this.keyLayouts[keyIndex].setBackgroundResource(this.keyDrawables[keyIndex][2]);
                }
            }
            keyIndex++;
        }
        // false leaves the event to the view's own handling as well.
        return false;
    }

    public static int first = 0;

    public static int last_half_step = 33;

    private LinearLayout panel;

    private Dialog selectDialog;

    private LinearLayout menuPanel;

    private LinearLayout sidePanel;

    /**
     * Alias of recordTimer set by play_track and rec_track. Its timer task is what ticks the
     * clock.
     */
    private Timer Timer;

    /**
     * Same button as recordButton, bound in onCreate.
     */
    private Button recButton;

    /**
     * Parallel arrays holding at most 1000 entries. rec_track zeroes noteStartTicks, flags,
     * noteStrings, noteRatios and velocities at the start of each recording.
     */
    private int[] trackNotes = new int[1000];

    private boolean menuReadyState = true;

    private final boolean[] stringStates;
    private long[] stringTimes;
    private final int[][] fretGrid;

    private String trackPath;
    private String trackTitle;
    private String savePath;

    private boolean repeatMenu;
    private boolean chordLocked;

    private boolean vibrateOn;

    private boolean noSound;

    /**
     * Play button handler. It starts playback of the current track, stops a running one, or ends a
     * recording and immediately plays it back.
     */
    public void play_track(View v) {
        // start playback if nothing is running and a track exists
        if (!recording && !playbackRunning && noteStartTicks[0] != 0) {

            // The playing image on play, the idle image on record.
            playButton.setBackgroundResource(R.drawable.button_play__);
            recButton.setBackgroundResource(R.drawable.button_rec);

            // The same timer is stored in both fields. flushEvents cancels it through recordTimer.
            Timer = recordTimer = new Timer();
            TimerTask timerTasker = new TimerTask() {
                @Override
                public void run() {
                    myBass bass = myBass.this;
                    // Each tick adds one second to the elapsed time.
                    myBass.setElapsedSeconds(bass, myBass.getElapsedSeconds(bass) + 1);

                    // getUiHandler with an argument returns playbackHandler, which runs
                    // updateTimeText on the UI thread.
                    myBass.getUiHandler(myBass.this)
                            .post(myBass.getPendingTask(myBass.this));
                }
            };

            // set playing state variable
            playbackRunning = true;

            // playbackRunning is set before the timer starts, so a tap arriving before the first tick
            // takes the stop branch.
            Timer
                    .scheduleAtFixedRate(
                            timerTasker,
                            0,
                            1000);

            // Playback runs on a pool thread, so the touch handler and the clock stay responsive
            // while it waits between notes.
            new PlaybackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);

        } else {
            // stop if we're playing
            if (playbackRunning) {
                // A running playback stops, and the next tap starts it again.
                flushEvents();
            }
            // stop recording and play what was recorded
            if (recording) {
                // flushEvents ends the recording and writes its terminator, so the recursive call
                // finds a track and starts playback.
                flushEvents();
                play_track(v);
            }
        }
    }

    /**
     * Record button handler, also invoked by reflection after Overwrite active track? is
     * confirmed. getMethod can throw, hence the declared exception.
     */
    public void rec_track(View v) throws NoSuchMethodException {
        // if we're stopped, move through the
        // recording phases
        if (!recording && !playbackRunning) {
            // An existing track is not replaced without asking. Yes comes back here with
            // overwriteConfirmed set.
            if ((noteStartTicks[0] != 0) && !overwriteConfirmed) {
                showConfirmDialog(
                        "Overwrite active track?",
                        1,
                        myBass.class
                                .getMethod("rec_track",
                                        View.class));

            } else {

                // Cleared so that the next recording over a track asks again.
                overwriteConfirmed = false;

                // The recording image on record, the idle image on play.
                recButton.setBackgroundResource(R.drawable.button_rec__);
                playButton.setBackgroundResource(R.drawable.button_play);

                Timer = recordTimer = new Timer();
                TimerTask timerTasker = new TimerTask() {
                    @Override
                    public void run() {
                        myBass bass = myBass.this;
                        myBass.setElapsedSeconds(bass, myBass.getElapsedSeconds(bass) + 1);

                        myBass.getUiHandler(myBass.this)
                                .post(myBass.getPendingTask(myBass.this));
                    }
                };

                // set recording state variable
                recording = true;

                // clear the arrays to restart the recording
                // process
                for (int ff = 0; ff < 1000; ff++) {
                    noteStartTicks[ff] = 0;
                    flags[ff] = 0;
                    noteRatios[ff] = 0;
                    noteStrings[ff] = 0;
                    velocities[ff] = 0;
                }

                // A short buzz of vibrationMs marks the start of recording.
                if (vibrateEnabled)
                    try {
                        vibrator.vibrate(vibrationMs);
                    } catch (Exception e55) {

                        e55.printStackTrace();
                    }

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
            if (playbackRunning) {
                // Stops playback and starts recording at once through the recursive call.
                flushEvents();
                rec_track(v);
            }
            // stop if we're in the process of recording
            if (recording) {
                flushEvents();
            }

        }
    }

    /**
     * Opens the save or load chooser. A view tag of 2 means save. The track and MIDI buttons in it
     * open the matching file dialogs.
     */
    public void select(View v) {

        // menuReady stays false until the dialog is dismissed, so repeated taps return early until
        // then.
        if (!menuReady) {


            return;

        }

        menuReady = false;

        // Sliding toggles the side panel, which closes it when it is open.
        menu_slide(null);

        // The dialog's content is set in onStart, as in the other dialogs, so the views exist once
        // show() returns.
        selectDialog = new Dialog(this, R.style.myDialog) {

            public void onStart() {

                super.onStart();

                requestWindowFeature(Window.FEATURE_NO_TITLE);

                setContentView(R.layout.dialog_select);

                myBass.applyImmersiveMode(getWindow());
            }
        };

        // The dismiss listener releases menuReady.
        selectDialog.setOnDismissListener(
                dialogInterface -> myBass.this.onSelectDialogDismissed(dialogInterface)
        );

        selectDialog.show();
        // Stored for onTrackAction and onMidiAction, which dismiss it when a button is chosen.
        dialog = selectDialog;

        // true when the dialog is opened for saving
        boolean from_save = v.getTag().toString().equals("2");

        TextView tv = (TextView) selectDialog
                .findViewById(R.id.dialog_select_text);

        // The layout's default title is kept for loading. Only saving changes it.
        if (from_save)
            tv.setText("Save");

        try {

            Typeface custom_font = Typeface.createFromAsset(
                    getAssets(), "lcd.ttf");

            tv.setTypeface(custom_font);


            // The shadow radius scales with screenDensity, so 1.5 gives 4.5 px. Zero offsets make it a
            // glow around the text.
            tv.setShadowLayer(3 * screenDensity, 0, 0, 0x997FFFFF);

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
     * Fills the sample slots for the current instrument type. The slot is activeKey × 6 + string -
     * 1, with the echoes 10 and 20 higher: activeKey 0 plays from 0 to 3, 10 to 13 and 20 to 23,
     * and activeKey 1 from 6 to 9, 16 to 19 and 26 to 29.
     */
    private static class SampleSetLoader extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {

            // Left-handed mode fills the slots in reverse string order, so slot 0 gets string 4's
            // sample.
            if (isLeftHandedMode()) {
                // samples assigned in reverse string order
                switch (instrumentType) {

                    case 1:

                        // Slots 0 to 3 hold the plain samples. The same files are loaded again
                        // into slots 10 to 13 and 20 to 23 for the echoes.
                        loadSound(0, R.raw.t1_s4);
                        loadSound(1, R.raw.t1_s3);
                        loadSound(2, R.raw.t1_s2);
                        loadSound(3, R.raw.t1_s1);

                        // Slots 6 to 9 hold the second sample variant, used when activeKey is 1,
                        // and are repeated at 16 to 19 and 26 to 29.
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

                    // An unknown type loads nothing, so every note stays silent.
                    default:
                        return null;

                }

            } else {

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

            // Loading runs in SoundPool's background, so the task ends before every sample is
            // ready.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }


    }
private LinearLayout keyPanel15;
private LinearLayout keyPanel18;
private LinearLayout keyPanel20;
private LinearLayout keyPanel21;
private LinearLayout keyPanel25;
private final int[][] keyResources;
private final float[] pitchSteps;
private boolean extraEnabled;

/**
 * Replays the recording arrays from eventCount on a pool thread. It waits between steps using the
 * recorded gaps, and plays, highlights and sends MIDI the way the touch handler does.
 */
private class PlaybackTask extends AsyncTask {
    /**
     * Working values of the current step. stepIndex is the string, noteCode the fret, volume the
     * rate ratio, velocity the touch velocity, and waitMillis the gap to the next step.
     */
    int stepIndex = 0;
    int noteCode = 0;
    float volume = 1.0f;
    float velocity = 1.0f;
    long waitMillis;
    long startTime;

    @Override
    protected Object doInBackground(Object[] params) {
        return playSequence((String[]) params);
    }

    @Override
    protected void onPreExecute() {
        // No initialization needed
    }

    /**
     * The loop ends at the zero terminator, when playback is stopped, or at index 999.
     * onPostExecute then resets the UI state.
     */
    protected Void playSequence(String... params) {
        // Maximum priority to keep note timing steady while the thread busy-waits.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // keyLayouts is filled only by cacheKeyBounds. Running it here lets a track be played
        // before the first touch and still highlight keys.
        if (isBoundsPending(myBass.this)) {
            cacheKeyBounds();
            setBoundsPending(myBass.this, false);
        }

        // A step whose touch-down time is 0 marks the end of the recording, so the loop ends there
        // or when playback is stopped. The condition is checked again after every step.
        while (getNoteTimes(myBass.this)[getRecordIndex(myBass.this)] != 0
                && isPlaybackRunning(myBass.this)) {
            // Record the start time of this step
            startTime = System.currentTimeMillis();

            // Parse the touch data for this step
            volume = getNoteRatios(myBass.this)[getRecordIndex(myBass.this)];
            // stepIndex is the string number 1 to 4, used to index the stream, vibration and
            // layout arrays. volume, read just above, holds the stored rate and is passed as the
            // rate, not as a loudness.
            stepIndex = getNoteStrings(myBass.this)[getRecordIndex(myBass.this)];
            noteCode = getNoteFrets(myBass.this)[getRecordIndex(myBass.this)];
            velocity = getNoteVelocities(myBass.this)[getRecordIndex(myBass.this)];

            // Convert 10 (0x0A) to 0 for special handling
            if (noteCode == 10) {
                noteCode = 0;
            }

            // Flag 0 means a strike.
            if (getReleaseFlags(myBass.this)[getRecordIndex(myBass.this)] == 0) {
                // Note-down event
                if (getNoteRatios(myBass.this)[getRecordIndex(myBass.this)] != 0.0f) {
                    // Stop any previous sound for this note if damping is on
                    if (isDampEnabled(myBass.this)) {
                        try {
                            getSoundPool().stop(getStreamIds(myBass.this)[stepIndex]);
                            if (mode > 2) {
                                getSoundPool().stop(getAltStreamIds(myBass.this)[stepIndex]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Play the appropriate sound based on mode
                    switch (mode) {
                        // Same slot formula as onTouch. For example, string 2 with activeKey 0 is
                        // slot 1.
                        case 0:
                            // Simple mode: single sustained note
                            getStreamIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume,
                                    velocity * getCurrentVolume(myBass.this),
                                    velocity * getCurrentVolume(myBass.this));
                            break;

                        case 1:
                            // Mode 1: double pluck
                            getStreamIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume,
                                    velocity * getCurrentVolume(myBass.this),
                                    velocity * getCurrentVolume(myBass.this));
                            // Echoes go to the static handler so this thread is not delayed. They
                            // use the same 83 and 181 ms as onTouch.
                            getUiHandler().postDelayed(
                                    new DelayedPluckFirst(
                                            (stepIndex - 1) + 6 * activeKey,
                                            volume,
                                            velocity * getCurrentVolume(myBass.this)),
                                    83L);
                            getUiHandler().postDelayed(
                                    new DelayedPluckSecond(
                                            (stepIndex - 1) + 6 * activeKey,
                                            volume,
                                            velocity * getCurrentVolume(myBass.this)),
                                    181L);
                            break;

                        case 2:
                            // Mode 2: triple pluck, delayed by the step interval
                            getStreamIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume,
                                    velocity * getCurrentVolume(myBass.this),
                                    velocity * getCurrentVolume(myBass.this));
                            // The echo delay is waitMillis, which still holds the gap computed for
                            // the previous step, and 0 on the first step.
                            getUiHandler().postDelayed(
                                    new DelayedPluckFirst(
                                            (stepIndex - 1) + 6 * activeKey,
                                            volume,
                                            velocity * getCurrentVolume(myBass.this)),
                                    waitMillis);
                            getUiHandler().postDelayed(
                                    new DelayedPluckSecond(
                                            (stepIndex - 1) + 6 * activeKey,
                                            volume,
                                            velocity * getCurrentVolume(myBass.this)),
                                    waitMillis * 2L);
                            break;

                        case 3:
                            // Mode 3: slight chorus
                            getStreamIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume,
                                    velocity * getCurrentVolume(myBass.this) * 0.6f,
                                    velocity * getCurrentVolume(myBass.this) * 0.6f);
                            // The second voice's second argument is raised by 0.25% (1.0 becomes
                            // 1.0025), so the two voices differ slightly. Its id goes in
                            // getAltStreamIds so a later stop or volume change can reach it.
                            getAltStreamIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume + 0.0025f * volume,
                                    velocity * getCurrentVolume(myBass.this) * 0.6f,
                                    velocity * getCurrentVolume(myBass.this) * 0.6f);
                            break;

                        case 4:
                            // Mode 4: stereo chorus, one voice per channel
                            getStreamIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume,
                                    velocity * getCurrentVolume(myBass.this) * 0.9f,
                                    0.0f);
                            getAltStreamIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume + 0.02f * volume,
                                    0.0f,
                                    velocity * getCurrentVolume(myBass.this) * 0.9f);
                            break;
                    }

                    // Vibrate if enabled
                    if (isVibrateEnabled(myBass.this)) {
                        if (isLeftHandedMode()) {
                            getVibrator(myBass.this).vibrate(getVibrationTimes(myBass.this)[5 - stepIndex]);
                        } else {
                            getVibrator(myBass.this).vibrate(getVibrationTimes(myBass.this)[stepIndex]);
                        }
                    }

                    // Animate the string's column if enabled
                    try {
                        // Strings are animated only when fret touches sound notes.
                        if (isAnimationEnabled(myBass.this) && playOnFretTouch) {
                            getStringLayouts(myBass.this)[stepIndex].startAnimation(animations[stepIndex]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Highlight the key panel
                if (noteCode == 0) {
                    if (isKeyHighlightEnabled(myBass.this)) {
                        getKeyHandler(myBass.this).post(new HighlightBackground(stepIndex + 28));
                    }
                } else {
                    if (isKeyHighlightEnabled(myBass.this)) {
                        getKeyHandler(myBass.this).post(new HighlightBackground(stepIndex + (noteCode - 1) * 4));
                    }
                }

                // Send a note-on message for this step over UDP
                if (isMidiEnabled(myBass.this)) {
                    // Finds the semitone step by exact match with defaultNoteRatios. For example,
                    // 1.1892062 gives 3. No match leaves i at 13.
                    int i = 0;
                    for (i = 0; i < 13 && !(
                            getNoteRatios(myBass.this)[getRecordIndex(myBass.this)] == getDefaultNoteRatios(myBass.this)[i]);) {
                        i++;
                    }

                    // Clamped to 1 so that the velocity fits in 0 to 127. For example, 0.5 gives
                    // 63.
                    float note = getNoteVelocities(myBass.this)[getRecordIndex(myBass.this)] > 1.0f
                            ? 1.0f
                            : getNoteVelocities(myBass.this)[getRecordIndex(myBass.this)];
                    setNoteVelocity(myBass.this, (byte) (note * 0x7F));

                    // Prepare the buffer
                    getBuffer(myBass.this)[0] = (byte) (getMidiChannel(myBass.this) | 0xFFFFFF90);
                    getBuffer(myBass.this)[1] = (byte) (i + getMidiBytes(myBass.this)[stepIndex - 1]);
                    getBuffer(myBass.this)[2] = getNoteVelocity(myBass.this);

                    getPacket(myBass.this).setData(getBuffer(myBass.this));
                    try {
                        getSocket(myBass.this).send(getPacket(myBass.this));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Note-up event

                // Adjust the volume of the released note
                if (isLowerOnRelease(myBass.this)) {
                    if (mode > 2) {
                        if (mode > 3) {
                            // Stereo mode: one voice per channel
                            getSoundPool().setVolume(
                                    getStreamIds(myBass.this)[stepIndex],
                                    velocity * 0.9f * getReleaseLevel(myBass.this),
                                    0.0f);
                            getSoundPool().setVolume(
                                    getAltStreamIds(myBass.this)[stepIndex],
                                    0.0f,
                                    velocity * 0.9f * getReleaseLevel(myBass.this));
                        } else {
                            // Chorus mode: equal channels
                            getSoundPool().setVolume(
                                    getStreamIds(myBass.this)[stepIndex],
                                    velocity * 0.6f * getReleaseLevel(myBass.this),
                                    velocity * 0.6f * getReleaseLevel(myBass.this));
                            getSoundPool().setVolume(
                                    getAltStreamIds(myBass.this)[stepIndex],
                                    velocity * 0.6f * getReleaseLevel(myBass.this),
                                    velocity * 0.6f * getReleaseLevel(myBass.this));
                        }
                    } else {
                        // Single voice
                        getSoundPool().setVolume(
                                getStreamIds(myBass.this)[stepIndex],
                                velocity * getReleaseLevel(myBass.this),
                                velocity * getReleaseLevel(myBass.this));
                    }
                }

                // Remove highlight from the key panel
                if (noteCode == 0) {
                    if (isKeyHighlightEnabled(myBass.this)) {
                        getKeyHandler(myBass.this).post(new ResetBackground(stepIndex + 28));
                    }
                } else {
                    if (isKeyHighlightEnabled(myBass.this)) {
                        getKeyHandler(myBass.this).post(new ResetBackground(stepIndex + (noteCode - 1) * 4));
                    }
                }

                // Send a note-off message for this step over UDP
                if (isMidiEnabled(myBass.this)) {
                    // The note-off uses the same exact-match search as the note-on, so the two
                    // match.
                    int i = 0;
                    for (i = 0; i < 13 && !(
                            getNoteRatios(myBass.this)[getRecordIndex(myBass.this)] == getDefaultNoteRatios(myBass.this)[i]);) {
                        i++;
                    }

                    // Note-off 0x80 with the channel and velocity 0.
                    getBuffer(myBass.this)[0] = (byte) (getMidiChannel(myBass.this) | 0xFFFFFF80);
                    getBuffer(myBass.this)[1] = (byte) (i + getMidiBytes(myBass.this)[stepIndex - 1]);
                    getBuffer(myBass.this)[2] = 0;

                    getPacket(myBass.this).setData(getBuffer(myBass.this));
                    try {
                        getSocket(myBass.this).send(getPacket(myBass.this));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Advance to the next step in the playback sequence
            setRecordIndex(myBass.this, 1 + getRecordIndex(myBass.this));
            // The final slot is never played. Returning leads to onPostExecute, which stops
            // playback.
            if (getRecordIndex(myBass.this) >= 999) {
                return null;
            }

            // If this option is on and there are no further steps, wrap around
            if (isLoopPlayback(myBass.this) && 0 == getNoteTimes(myBass.this)[getRecordIndex(myBass.this)]) {
                setRecordIndex(myBass.this, 0);
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setElapsedSeconds(myBass.this, -1);
                continue;
            }

            // No further steps: the loop condition ends playback
            if (0 == getNoteTimes(myBass.this)[getRecordIndex(myBass.this)]) {
                continue;
            }

            // Compute how long to wait before next step
            waitMillis = getNoteTimes(myBass.this)[getRecordIndex(myBass.this)]
                    - getNoteTimes(myBass.this)[getRecordIndex(myBass.this) - 1];
            // Busy-waits on the clock until the next step is due, measured from when this step
            // started.
            while (System.currentTimeMillis() < startTime + waitMillis) {
                // spin until it's time for next step
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread once the loop ends. If playback was already stopped by the user,
     * flushEvents finds nothing running and only resets the buttons.
     */
    protected void applyResult(Void result) {
        // Called on the UI thread after doInBackground completes
        stopPlayback(myBass.this);
    }

    @Override
    protected void onPostExecute(Object obj) {
        applyResult((Void) obj);
    }
}

/**
 * Slides the side panel open or closed on a pool thread. Each width change is posted to the UI
 * thread through layoutRunnable.
 */
private class WidthAnimator extends AsyncTask {

    protected Void animateWidth(String... params) {
        // Take the side panel's current layout params
        setSidePanelParams(myBass.this,
                (FrameLayout.LayoutParams) getSidePanel(myBass.this).getLayoutParams());

        // Only proceed if width is 0 (collapsed) or the full width
        if (getSidePanelParams(myBass.this).width != 0
                && getSidePanelParams(myBass.this).width != (int) (60.0f * screenDensity)) {
            return null;
        }

        // Raised priority helps keep the steps evenly timed.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // Width 0 opens the panel, and full width closes it.
        if (getSidePanelParams(myBass.this).width == 0) {
            // Expand width in increasing steps
            for (int i = 0; i < 61; i += (int) screenDensity) {
                getSidePanelParams(myBass.this).width = (int) (i * screenDensity);
                getKeyHandler(myBass.this).post(getLayoutRunnable(myBass.this));
                // Adjust alpha as it expands
                try {
                    // The alpha follows the step, from 0.3 when closed to 0.9 when open.
                    getSidePanel(myBass.this).setAlpha(i / 100.0f + 0.3f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Sleeps grow with the step, from 0 to 12 ms, so the slide slows as it opens.
                    Thread.sleep((int) ((i * 2.0f) / 10.0f));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The loop can stop short of 60, so the full width is set exactly here. For example,
            // with screenDensity 7 the last step is i = 56, width 392, while the full width is 420.
            getSidePanelParams(myBass.this).width = (int) (60.0f * screenDensity);
            getKeyHandler(myBass.this).post(getLayoutRunnable(myBass.this));
        } else {
            // Collapse width in decreasing steps
            for (int j = 60; j > 0; j -= (int) screenDensity) {
                getSidePanelParams(myBass.this).width = (int) (j * screenDensity);
                getKeyHandler(myBass.this).post(getLayoutRunnable(myBass.this));
                // Adjust alpha as it shrinks
                try {
                    getSidePanel(myBass.this).setAlpha(j / 100.0f + 0.3f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep((int) ((j * 2) / 10.0f));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The loop stops before 0, so the panel is closed exactly here.
            getSidePanelParams(myBass.this).width = 0;
            getKeyHandler(myBass.this).post(getLayoutRunnable(myBass.this));
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return animateWidth((String[]) params);
    }
}

/**
 * Runs on the UI thread from a posted message and sets the key's pressed background. The index
 * must be 1 to 32, and keyLayouts must already be filled by cacheKeyBounds.
 */
public final class HighlightBackground implements Runnable {
    private final int highlightIndex;

    HighlightBackground(int index) {
        this.highlightIndex = index;
    }

    @Override
    public void run() {
        // A null panel means cacheKeyBounds has not run yet.
        LinearLayout panel = getKeyLayouts(myBass.this)[highlightIndex];
        panel.setBackgroundResource(
                getKeyDrawables(myBass.this)[highlightIndex][1]);
    }
}

/**
 * Opposite of HighlightBackground: restores the key's released background, entry [2] of
 * keyDrawables.
 */
public final class ResetBackground implements Runnable {
    private final int resetIndex;

    ResetBackground(int index) {
        this.resetIndex = index;
    }

    @Override
    public void run() {
        // The same index rule as HighlightBackground: 28 + string for open keys, string + (fret -
        // 1) × 4 for fretted ones.
        LinearLayout panel = getKeyLayouts(myBass.this)[resetIndex];
        panel.setBackgroundResource(
                getKeyDrawables(myBass.this)[resetIndex][2]);
    }
}
}
