package com.ralbedex.myBass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class myBass extends Activity implements View.OnTouchListener, SensorEventListener {

public static Context appContext;
private static HashMap soundIds;
public static int activeKey = 0;
public static int mode = 0;
public static int cursor = 0;
public static float textScale = 1.0f;
public static boolean animationsEnabled = false;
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
private List fileNames;
private LinearLayout keyPanel12;
private LinearLayout keyPanel13;
private LinearLayout keyPanel14;
private LinearLayout keyPanel15;
private SensorManager sensorManager;
private LinearLayout keyPanel16;
private Dialog dialog;
private LinearLayout keyPanel17;
private LinearLayout keyPanel18;
private LinearLayout keyPanel19;
private LinearLayout keyPanel20;
private LinearLayout keyPanel21;
private LinearLayout keyPanel22;
private LinearLayout keyPanel23;
private LinearLayout keyPanel24;
private LinearLayout keyPanel25;
private LinearLayout keyPanel26;
private LinearLayout keyPanel27;
private LinearLayout keyPanel28;
private LinearLayout keyPanel29;
private LinearLayout keyPanel30;
private LinearLayout keyPanel31;
private LinearLayout keyPanel32;
private AdView adView;
private TextView statusText;
private int[] frets = new int[1000];
private final LinearLayout[] stringLayouts = new LinearLayout[5];
private final int[] fretPositions = new int[7];
private final int[] currentFrets = new int[7];
private final int[][] keyResources;
private final boolean[] stringActive;
private final boolean[] activeFlags;
private final boolean[][] fretActive;
private final LinearLayout[] keyLayouts;
private final float[] bendAmount;
private final float[] pitchSteps;
Animation[] animations;
private String trackName;
private String composer;
private String dateText;
private String channelSetting;
private String bassSetting;
private String delayPref;
private boolean vibrateEnabled;
private boolean animationEnabled;
private boolean extraEnabled;
private final byte[] buffer;

private class PlaybackTask extends AsyncTask {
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

    protected Void playSequence(String... params) {
        // Maximum priority keeps the spin-wait timing as close as possible to the recorded gaps.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        if (isPlaying(myBass.this)) {
            // Bounds are cached once before the first step, and the pending flag is cleared so
            // they are not cached again.
            cacheKeyBounds();
            setBoundsPending(myBass.this, false);
        }

        // A step whose touch-down time is 0 marks the end of the recording, so the loop ends there
        // or when recording is switched off. The condition is checked again after every step.
        while (getTouchDownTimes(myBass.this)[getRecordIndex(myBass.this)] != 0
                && isRecording(myBass.this)) {
            // Record the start time of this step
            startTime = System.currentTimeMillis();

            // Parse the touch data for this step
            volume = getTouchXs(myBass.this)[getRecordIndex(myBass.this)];
            stepIndex = getTouchTypes(myBass.this)[getRecordIndex(myBass.this)];
            noteCode = getNoteCodes(myBass.this)[getRecordIndex(myBass.this)];
            velocity = getTouchYs(myBass.this)[getRecordIndex(myBass.this)];

            // Convert 10 (0x0A) to 0 for special handling
            if (noteCode == 10) {
                noteCode = 0;
            }

            if (getTouchUpTimes(myBass.this)[getRecordIndex(myBass.this)] == 0) {
                // Note-down event
                if (getTouchXs(myBass.this)[getRecordIndex(myBass.this)] != 0.0f) {
                    // Stop any previous sound for this note if repeat is on
                    if (getRepeatOn(myBass.this)) {
                        // A failure stopping the old voices is only logged, so the new note still
                        // plays.
                        try {
                            getSoundPool().stop(getPointerIds(myBass.this)[stepIndex]);
                            if (mode > 2) {
                                getSoundPool().stop(getPointerSlots(myBass.this)[stepIndex]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Play the appropriate sound based on mode
                    switch (mode) {
                        // The sound index is (stepIndex - 1) + 6 * activeKey, so each key owns a
                        // block of six sounds. For example, stepIndex 1 with activeKey 2 gives 6 *
                        // 2 + 0 = 12.
                        case 0:
                            // Simple mode: single sustained note
                            getPointerIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume,
                                    velocity * getTouchScale(myBass.this),
                                    velocity * getTouchScale(myBass.this));
                            break;

                        case 1:
                            // Mode 1: double pluck
                            getPointerIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume,
                                    velocity * getTouchScale(myBass.this),
                                    velocity * getTouchScale(myBass.this));
                            // The two extra plucks use fixed delays of 83 ms and 181 ms. Each
                            // Runnable shifts the sound index by its own offset: index 12 plays
                            // 22, then 32.
                            getUiHandler().postDelayed(
                                    new DelayedPluckFirst(
                                            (stepIndex - 1) + 6 * activeKey,
                                            volume,
                                            velocity * getTouchScale(myBass.this)),
                                    83L);
                            getUiHandler().postDelayed(
                                    new DelayedPluckSecond(
                                            (stepIndex - 1) + 6 * activeKey,
                                            volume,
                                            velocity * getTouchScale(myBass.this)),
                                    181L);
                            break;

                        case 2:
                            // Mode 2: triple pluck, delayed by the step interval
                            getPointerIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume,
                                    velocity * getTouchScale(myBass.this),
                                    velocity * getTouchScale(myBass.this));
                            // In mode 2, waitMillis still holds the gap computed on the previous
                            // pass, which is the interval leading into this step. On the first
                            // step it is 0, so both plucks are posted with no delay.
                            getUiHandler().postDelayed(
                                    new DelayedPluckFirst(
                                            (stepIndex - 1) + 6 * activeKey,
                                            volume,
                                            velocity * getTouchScale(myBass.this)),
                                    waitMillis);
                            getUiHandler().postDelayed(
                                    new DelayedPluckSecond(
                                            (stepIndex - 1) + 6 * activeKey,
                                            volume,
                                            velocity * getTouchScale(myBass.this)),
                                    waitMillis * 2L);
                            break;

                        case 3:
                            // Mode 3: slight chorus
                            getPointerIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume,
                                    velocity * getTouchScale(myBass.this) * 0.6f,
                                    velocity * getTouchScale(myBass.this) * 0.6f);
                            // The second voice's second argument is raised by 0.25% (1.0 becomes
                            // 1.0025), so the two voices differ slightly. Its id goes in
                            // getPointerSlots so a later stop or volume change can reach it.
                            getPointerSlots(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume + 0.0025f * volume,
                                    velocity * getTouchScale(myBass.this) * 0.6f,
                                    velocity * getTouchScale(myBass.this) * 0.6f);
                            break;

                        case 4:
                            // Mode 4: stereo chorus, one voice per channel
                            getPointerIds(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume,
                                    velocity * getTouchScale(myBass.this) * 0.9f,
                                    0.0f);
                            // Here the offset is 2%, and each voice is fed to one channel only:
                            // the first to the left, the second to the right.
                            getPointerSlots(myBass.this)[stepIndex] = playNoteLong(
                                    (stepIndex - 1) + 6 * activeKey,
                                    volume + 0.02f * volume,
                                    0.0f,
                                    velocity * getTouchScale(myBass.this) * 0.9f);
                            break;
                    }

                    // Vibrate if enabled
                    if (getLoopOn(myBass.this)) {
                        if (isSoundsLoaded()) {
                            // With sounds loaded, the vibration pattern table is read in reverse
                            // order: step 1 uses entry 4.
                            getVibrator(myBass.this).vibrate(getTimestamps(myBass.this)[5 - stepIndex]);
                        } else {
                            getVibrator(myBass.this).vibrate(getTimestamps(myBass.this)[stepIndex]);
                        }
                    }

                    // Animate the string's column if enabled
                    try {
                        // A failing animation is only logged and does not stop playback.
                        if (getSustainOn(myBass.this) && animationsEnabled) {
                            getColumns(myBass.this)[stepIndex].startAnimation(animations[stepIndex]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Highlight the key panel
                if (noteCode == 0) {
                    if (getMetronomeOn(myBass.this)) {
                        // The panel index is stepIndex + (noteCode - 1) * 4. For example, noteCode
                        // 3 with stepIndex 2 gives 10. Code 0 uses stepIndex + 28. The change is
                        // posted because views may only be changed on the thread that owns them.
                        getKeyHandler(myBass.this).post(new HighlightBackground(stepIndex + 28));
                    }
                } else {
                    if (getMetronomeOn(myBass.this)) {
                        getKeyHandler(myBass.this).post(new HighlightBackground(stepIndex + (noteCode - 1) * 4));
                    }
                }

                // Send a note-on message for this step over UDP
                if (getStepOn(myBass.this)) {
                    int i = 0;
                    // Find the first pitch rate equal to this step's x value. If none matches, i
                    // ends at 13.
                    for (i = 0; i < 13 && !(
                            getTouchXs(myBass.this)[getRecordIndex(myBass.this)] == getPitchRates(myBass.this)[i]);) {
                        i++;
                    }

                    // Velocity is capped at 1.0 before scaling to 0..127. For example, 0.5 becomes
                    // (byte) 63.5 = 63.
                    float note = getTouchYs(myBass.this)[getRecordIndex(myBass.this)] > 1.0f
                            ? 1.0f
                            : getTouchYs(myBass.this)[getRecordIndex(myBass.this)];
                    setPlayMode(myBass.this, (byte) (note * 0x7F));

                    // Prepare the buffer
                    getBuffer(myBass.this)[0] = (byte) (getRecordMode(myBass.this) | 0xFFFFFF90);
                    // stepIndex is 1-based here, because the pressure-byte table is read at
                    // stepIndex - 1. The note number is that byte plus the matched pitch index i.
                    getBuffer(myBass.this)[1] = (byte) (i + getPressureBytes(myBass.this)[stepIndex - 1]);
                    getBuffer(myBass.this)[2] = getPlayMode(myBass.this);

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
                if (getMuteOn(myBass.this)) {
                    // Restore the released voice's volume with the current gain. The volume
                    // factors match those used when each mode started the voices.
                    if (mode > 2) {
                        if (mode > 3) {
                            // Stereo mode: one voice per channel
                            getSoundPool().setVolume(
                                    getPointerIds(myBass.this)[stepIndex],
                                    velocity * 0.9f * getGain(myBass.this),
                                    0.0f);
                            getSoundPool().setVolume(
                                    getPointerSlots(myBass.this)[stepIndex],
                                    0.0f,
                                    velocity * 0.9f * getGain(myBass.this));
                        } else {
                            // Chorus mode: equal channels
                            getSoundPool().setVolume(
                                    getPointerIds(myBass.this)[stepIndex],
                                    velocity * 0.6f * getGain(myBass.this),
                                    velocity * 0.6f * getGain(myBass.this));
                            getSoundPool().setVolume(
                                    getPointerSlots(myBass.this)[stepIndex],
                                    velocity * 0.6f * getGain(myBass.this),
                                    velocity * 0.6f * getGain(myBass.this));
                        }
                    } else {
                        // Single voice
                        getSoundPool().setVolume(
                                getPointerIds(myBass.this)[stepIndex],
                                velocity * getGain(myBass.this),
                                velocity * getGain(myBass.this));
                    }
                }

                // Remove highlight from the key panel
                if (noteCode == 0) {
                    if (getMetronomeOn(myBass.this)) {
                        getKeyHandler(myBass.this).post(new ResetBackground(stepIndex + 28));
                    }
                } else {
                    if (getMetronomeOn(myBass.this)) {
                        getKeyHandler(myBass.this).post(new ResetBackground(stepIndex + (noteCode - 1) * 4));
                    }
                }

                // Send a note-off message for this step over UDP
                if (getStepOn(myBass.this)) {
                    int i = 0;
                    for (i = 0; i < 13 && !(
                            getTouchXs(myBass.this)[getRecordIndex(myBass.this)] == getPitchRates(myBass.this)[i]);) {
                        i++;
                    }

                    // Note-off status 0x80 with the same channel bits and velocity 0.
                    getBuffer(myBass.this)[0] = (byte) (getRecordMode(myBass.this) | 0xFFFFFF80);
                    getBuffer(myBass.this)[1] = (byte) (i + getPressureBytes(myBass.this)[stepIndex - 1]);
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
            // Playback stops after index 998, so the sequence holds at most 999 steps. Returning
            // null still leads to onPostExecute and stopPlayback.
            if (getRecordIndex(myBass.this) >= 999) {
                return null;
            }

            // If this option is on and there are no further steps, wrap around
            if (getDrumOn(myBass.this) && 0 == getTouchDownTimes(myBass.this)[getRecordIndex(myBass.this)]) {
                setRecordIndex(myBass.this, 0);
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setPlaybackIndex(myBass.this, -1);
                continue;
            }

            // No further steps: the loop condition ends playback
            if (0 == getTouchDownTimes(myBass.this)[getRecordIndex(myBass.this)]) {
                continue;
            }

            // Compute how long to wait before next step
            waitMillis = getTouchDownTimes(myBass.this)[getRecordIndex(myBass.this)]
                    - getTouchDownTimes(myBass.this)[getRecordIndex(myBass.this) - 1];
            while (System.currentTimeMillis() < startTime + waitMillis) {
                // spin until it's time for next step
            }
        }
        return null;
    }

    protected void applyResult(Void result) {
        // Called on the UI thread after doInBackground completes
        stopPlayback(myBass.this);
    }

    /**
     * This runs on the UI thread once playSequence returns, whichever exit it took.
     */
    @Override
    protected void onPostExecute(Object obj) {
        applyResult((Void) obj);
    }
}

private class WidthAnimator extends AsyncTask {

    protected Void animateWidth(String... params) {
        // Take the side panel's current layout params
        setSidePanelParams(myBass.this,
                (FrameLayout.LayoutParams) getSidePanel(myBass.this).getLayoutParams());

        // Only proceed if width is 0 (collapsed) or the full width
        if (getSidePanelParams(myBass.this).width != 0
                && getSidePanelParams(myBass.this).width != (int) (60.0f * textScale)) {
            return null;
        }

        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        if (getSidePanelParams(myBass.this).width == 0) {
            // Expand width in increasing steps
            for (int i = 0; i < 61; i += (int) textScale) {
                getSidePanelParams(myBass.this).width = (int) (i * textScale);
                // The width is changed here, but the layout is applied by the posted Runnable on
                // the handler's thread.
                getHandler(myBass.this).post(getLayoutRunnable(myBass.this));
                // Adjust alpha as it expands
                try {
                    // Alpha runs from 0.3 up to about 0.9 as the panel opens.
                    getSidePanel(myBass.this).setAlpha(i / 100.0f + 0.3f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The sleep grows with i, up to 12 ms, so the motion slows near the end.
                    Thread.sleep((int) ((i * 2.0f) / 10.0f));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The loop can stop short of 60, so the full width is set exactly here. For example,
            // with textScale 7 the last step is i = 56, width 392, while the full width is 420.
            getSidePanelParams(myBass.this).width = (int) (60.0f * textScale);
        } else {
            // Collapse width in decreasing steps
            for (int j = 60; j > 0; j -= (int) textScale) {
                getSidePanelParams(myBass.this).width = (int) (j * textScale);
                getHandler(myBass.this).post(getLayoutRunnable(myBass.this));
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
            // The collapse loop stops before reaching 0, so the width is zeroed explicitly.
            getSidePanelParams(myBass.this).width = 0;
        }

        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return animateWidth((String[]) params);
    }
}

/**
 * Plays the first delayed harmonic 10 sound slots above the note, with the channel levels cut to
 * pan / 3 and pan / 8. For example, 0.9 gives 0.3 and 0.1125.
 */
private static final class DelayedPluckFirst implements Runnable {
    private final float delayedPan;
    private final float delayedVolume;
    private final int delayedIndex;

    DelayedPluckFirst(int index, float volume, float pan) {
        this.delayedIndex = index + 10;
        this.delayedVolume = volume;
        this.delayedPan = pan;
    }

    @Override
    public void run() {
        playHarmonicOne(this.delayedIndex, this.delayedVolume, this.delayedPan / 3.0f, this.delayedPan / 8.0f);
    }
}

/**
 * Plays the second delayed harmonic 20 slots above the note, at pan / 36 and pan / 12.
 */
private static final class DelayedPluckSecond implements Runnable {
    private final int delayedIndex;
    private final float delayedVolume;
    private final float delayedPan;

    DelayedPluckSecond(int index, float volume, float pan) {
        this.delayedIndex = index + 20;
        this.delayedVolume = volume;
        this.delayedPan = pan;
    }

    @Override
    public void run() {
        playHarmonicTwo(this.delayedIndex, this.delayedVolume, this.delayedPan / 36.0f, this.delayedPan / 12.0f);
    }
}

/**
 * Column 1 of a panel's drawable row is its highlighted background.
 */
public final class HighlightBackground implements Runnable {
    private final int highlightIndex;

    HighlightBackground(int index) {
        this.highlightIndex = index;
    }

    @Override
    public void run() {
        LinearLayout panel = getKeyLayouts(myBass.this)[highlightIndex];
        panel.setBackgroundResource(
                getKeyDrawables(myBass.this)[highlightIndex][1]);
    }
}

/**
 * Column 2 of the same row restores the panel's normal background.
 */
public final class ResetBackground implements Runnable {
    private final int resetIndex;

    ResetBackground(int index) {
        this.resetIndex = index;
    }

    @Override
    public void run() {
        LinearLayout panel = getKeyLayouts(myBass.this)[resetIndex];
        panel.setBackgroundResource(
                getKeyDrawables(myBass.this)[resetIndex][2]);
    }
}
}
