package com.ralbedex.myBass;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.List;

// This file holds one middle section of the myBass activity class. It covers the touch
// handling: finger positions are mapped to strings and frets, which notes are played,
// bent, damped or recorded, and the vibration and animation that follow.
// Members used here but declared in other parts of the class:
//   public void cacheKeyBounds()
//   private void flushEvents()
//   public static int playNoteLong(int note, float ratio, float volume, float pan)
//   public static int playHarmonicOne(int note, float ratio, float volume, float pan)
//   public static int playHarmonicTwo(int note, float ratio, float volume, float pan)
public class myBass extends Activity implements View.OnTouchListener, SensorEventListener {

    private static HashMap soundIds;
    private static SoundPool soundPool;
    public static Context appContext;
    public static int activeKey = 0;
    public static int mode = 0;
    public static int cursor = 0;
    public static boolean animationsEnabled = false;
    private static boolean dialogShown = false;
    /**
     * Holds the current stream id per string returned by playNoteLong. Per-string arrays are
     * indexed 1..4, and index 0 is unused.
     */
    private final int[] fretIndex = new int[5];
    /**
     * Stream id of the detuned second voice in modes 3 and 4, per string.
     */
    private final int[] altStreamIds = new int[5];
    private final float[] volumes = new float[5];
    private boolean recording = false;
    /**
     * The recording buffers all share eventCount as their index.
     */
    private int[] frets = new int[1000];
    private int[] notePitches = new int[1000];
    private final LinearLayout[] stringLayouts = new LinearLayout[5];
    /**
     * Fret numbers 0..6 per string, where 0 means open.
     */
    private final int[] fretPositions = new int[7];
    private final int[] currentFrets = new int[7];
    private final int[][] keyDrawables;
    private final boolean[] activeFlags;
    private final boolean[] keyLatchFlags;
    private final boolean[] stringActive;
    private final boolean[][] fretActive;
    private final LinearLayout[] keyLayouts;
    private final float[] bendAmount;
    private final float[] beatLevels;
    private final float[] baseRatios;
    private static final Handler handler2 = new Handler();
    Animation[] animations;
    private final int[][] bandMap;
    private final int[] keySlots;
    /**
     * Equal-tempered ratios 2^(n/12) for 0..12 semitones, e.g. index 7 is 1.498. capoOffset plus
     * any fret must stay within 0..12.
     */
    public static float[] semitoneRatios = {1.0F, 1.0594631F, 1.122459F, 1.1892062F, 1.259919F, 1.3348378F, 1.4142127F, 1.4983051F, 1.5873979F, 1.6817915F, 1.7817942F, 1.8877522F, 2.0F};
    private static int capoOffset = 0;
    private List fileNames;
    private Vibrator vibrator;
    private DatagramSocket socket;
    private DatagramPacket packet;
    private long[] noteStartTicks = new long[1000];
    private float[] notePitches2 = new float[1000];
    private long[] flags = new long[1000];
    private float[] velocities = new float[1000];
    private int eventCount = 0;
    private long[] beatTimes;
    private final byte[] midiBytes;
    private final byte[] buffer;
    private int lastSentIndex;
    private byte lastVelocity;
    private byte channel;
    private String backgroundLevel;
    private String trackName;
    private String bassSetting;
    private String balanceSetting;
    private float currentVolume;
    private int beatValue;
    private float masterVolume;
    private int bendingAmount;
    private int delayMs;
    private String channelSetting;
    private String label;
    private float attackRatio;
    private boolean alternativeMode;
    private boolean broadcastEnabled;
    private boolean keyHighlightEnabled;
    private boolean animationEnabled;
    private boolean pressureEnabled;
    private boolean vibrateEnabled;
    private boolean bendEnabled;
    private boolean dampEnabled;
    private boolean allFretsOff;
    private boolean busy;
    private boolean midiEnabled;
    private boolean autoSaveEnabled;
    private boolean boundsDirty;

    /**
     * Schedules the first echo of a pluck. The constructor takes the note slot, the rate ratio and
     * the note volume, in that order, whatever the field names say. run() passes the ratio on and
     * splits the volume into two levels, a third and an eighth. Example: volume 0.9 gives 0.3 and
     * 0.1125, played on slot + 10.
     */
    private static final class DelayedPluckFirst implements Runnable {
        private final int delayedIndex;
        private final float delayedVolume;
        private final float delayedPan;

        DelayedPluckFirst(int index, float volume, float pan) {
            // The first echo sample sits ten slots above the plucked note's slot.
            this.delayedIndex = index + 10;
            this.delayedVolume = volume;
            this.delayedPan = pan;
        }

        @Override
        public void run() {
            myBass.playHarmonicOne(this.delayedIndex, this.delayedVolume, this.delayedPan / 3f, this.delayedPan / 8f);
        }
    }

    /**
     * Second, fainter echo on slot + 20, with the note volume scaled by 1/36 and 1/12. Example:
     * volume 0.9 gives 0.025 and 0.075.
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
            myBass.playHarmonicTwo(this.delayedIndex, this.delayedVolume, this.delayedPan / 36f, this.delayedPan / 12f);
        }
    }

    @Override 
    public boolean onTouch(View v, MotionEvent event) {
        // Masking with 255 drops the pointer-index bits, so multi-touch actions compare by type
        // alone. Only ACTION_UP (1) clears every touch. On a secondary pointer-up, getPointerCount
        // still counts the lifting finger, so its key stays latched until the next event.
        int action = event.getAction() & 255;
        int touches = event.getPointerCount();
        if (action == 1) {
            touches = 0;
        }
        // Key bounds are re-read on the first touch after they are marked dirty, before any hit
        // test uses bandMap.
        if (this.boundsDirty) {
            cacheKeyBounds();
            this.boundsDirty = false;
        }
        // Latch flags are rebuilt from scratch on every event. Any key not hit by a current
        // pointer is handled as released by the loops at the end. Keys run 1..32 and index 0 is
        // unused.
        for (int a = 1; a < 33; a++) {
            this.keyLatchFlags[a] = false;
        }
        for (int str = 1; str < 5; str++) {
            this.stringActive[str] = false;
        }
        for (int str = 1; str < 7; str++) {
            for (int fr = 1; fr < 7; fr++) {
                this.fretActive[str][fr] = false;
            }
        }
        for (int t = 0; t < touches; t++) {
            int touchX = (int) event.getX(t);
            int touchY = (int) event.getY(t);
            if (this.pressureEnabled) {
                // Pressure, or contact size in alternative mode, is scaled by 3. A 0.3 press gives
                // 0.9, and harder presses can exceed 1.
                this.masterVolume = (this.alternativeMode ? event.getSize(t) : event.getPressure(t)) * 3.0f;
            } else {
                this.masterVolume = 1.0f;
            }
            // Fretted keys: one per string and fret
            int keyIndex = 1;
            // k is declared outside the loop because the open-string recording below reads it
            // after the loop ends. By then it equals beatValue, or 1 when beatValue is below 2.
            int k;
            // Fretted keys are numbered fret-major: key = (k - 1) * 4 + str, so fret 2 on string 3
            // is key 7. They must stay below 29, where the open-string keys begin, so beatValue
            // can be at most 8.
            for (k = 1; k < this.beatValue; k++) {
                for (int str = 1; str < 5; str++) {
                    int[] band = this.bandMap[keyIndex];
                    // band holds x, y, width and height in slots 1 to 4. Edges are inclusive, so a
                    // touch on a shared border hits both neighbouring keys.
                    if (touchX >= band[1] && touchY >= band[2] && touchX <= band[1] + band[3] && touchY <= band[2] + band[4]) {
                        // Only a fret at or above the string's resolved fret may change its pitch,
                        // so the higher of two held frets wins, as on a real string.
                        if (this.currentFrets[str] < k + 1) {
                            if (this.bendEnabled) {
                                int startX = this.keySlots[keyIndex];
                                // keySlots holds the x where the bend began, and 0 means no start
                                // yet. A touch starting exactly at x 0 is therefore recorded again
                                // on the next move.
                                if (startX == 0) {
                                    this.keySlots[keyIndex] = touchX;
                                } else {
                                    // The bend grows with horizontal travel in either direction,
                                    // measured against the key width. Example: moving half the
                                    // width with bendingAmount 400 gives 0.5 * 0.5 = 0.25, raising
                                    // the rate by 25%.
                                    this.bendAmount[str] = ((float) Math.abs(startX - touchX) / (float) this.bandMap[keyIndex][3]) * ((float) this.bendingAmount / 800.0f);
                                    this.baseRatios[str] = semitoneRatios[capoOffset + k] + (semitoneRatios[capoOffset + k] * this.bendAmount[str]);
                                    float pitch = this.baseRatios[str];
                                    soundPool.setRate(this.fretIndex[str], pitch);
                                    // The second stream of modes 3 and 4 follows every rate change
                                    // with the detune it started with, 0.25% or 2%, so the pair
                                    // stays together.
                                    if (mode == 3) {
                                        soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.0025f));
                                    }
                                    if (mode == 4) {
                                        soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.02f));
                                    }
                                }
                            } else {
                                this.baseRatios[str] = semitoneRatios[capoOffset + k];
                            }
                        }
                        // activeFlags true means the key is armed. It is cleared on strike and set
                        // again only on release, so a held key sounds once rather than on every
                        // move event.
                        if (this.activeFlags[keyIndex]) {
                            if (this.currentFrets[str] < k + 1) {
                                this.baseRatios[str] = semitoneRatios[capoOffset + k];
                            }
                            float pitch = this.baseRatios[str];
                            soundPool.setRate(this.fretIndex[str], pitch);
                            if (mode == 3) {
                                soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.0025f));
                            }
                            if (mode == 4) {
                                soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.02f));
                            }
                        
                            // With animationsEnabled false, a fretted key only selects the pitch
                            // and the open-string key sounds the note. With it true, touching the
                            // fret plays at once.
                            if (animationsEnabled) {
                                // Damping stops the string's previous stream, and its detuned twin
                                // in modes 3 and 4, before a new stream takes its id.
                                if (this.dampEnabled) {
                                    try {
                                        soundPool.stop(this.fretIndex[str]);
                                        if (mode > 2) {
                                            soundPool.stop(this.altStreamIds[str]);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Each key has six sample slots, of which the four strings use the
                                // first four. Example: activeKey 2 on string 3 gives slot 14.
                                int slot = activeKey * 6 + (str - 1);
                                // Mode 0 plays once. Mode 1 adds echoes at 83 and 181 ms, and mode
                                // 2 at delayMs and twice that. Mode 3 layers a 0.25% sharp copy,
                                // both at 0.6 volume. Mode 4 sends the plain stream left and a 2%
                                // sharp copy right, both at 0.9.
                                switch (mode) {
                                    case 0:
                                        this.fretIndex[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.masterVolume, this.currentVolume * this.masterVolume);
                                        break;
                                    case 1:
                                        this.fretIndex[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.masterVolume, this.currentVolume * this.masterVolume);
                                        handler2.postDelayed(new DelayedPluckFirst(slot, this.baseRatios[str], this.currentVolume * this.masterVolume), 83L);
                                        handler2.postDelayed(new DelayedPluckSecond(slot, this.baseRatios[str], this.currentVolume * this.masterVolume), 181L);
                                        break;
                                    case 2:
                                        this.fretIndex[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.masterVolume, this.currentVolume * this.masterVolume);
                                        handler2.postDelayed(new DelayedPluckFirst(slot, this.baseRatios[str], this.currentVolume * this.masterVolume), this.delayMs);
                                        handler2.postDelayed(new DelayedPluckSecond(slot, this.baseRatios[str], this.currentVolume * this.masterVolume), this.delayMs * 2);
                                        break;
                                    case 3:
                                        this.fretIndex[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.masterVolume * 0.6f, this.currentVolume * this.masterVolume * 0.6f);
                                        this.altStreamIds[str] = playNoteLong(slot, this.baseRatios[str] + (this.baseRatios[str] * .0025f), this.currentVolume * this.masterVolume * 0.6f, this.currentVolume * this.masterVolume * 0.6f);
                                        break;
                                    case 4:
                                        this.fretIndex[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.masterVolume * 0.9f, 0);
                                        this.altStreamIds[str] = playNoteLong(slot, this.baseRatios[str] + (this.baseRatios[str] * .02f), 0, this.currentVolume * this.masterVolume * 0.9f);
                                        break;
                                }
                                if (this.vibrateEnabled) {
                                    // beatTimes is read at indices 1..4. When dialogShown is set
                                    // the string order is reversed, so string 1 uses entry 4.
                                    if (dialogShown) {
                                        this.vibrator.vibrate(this.beatTimes[5 - str]);
                                    } else {
                                        this.vibrator.vibrate(this.beatTimes[str]);
                                    }
                                }
                                if (this.animationEnabled && animationsEnabled) {
                                    this.stringLayouts[str].startAnimation(this.animations[str]);
                                }
                                this.volumes[str] = this.currentVolume * this.masterVolume;
                                this.fretPositions[str] = k;
                                if (this.recording) {
                                    this.beatLevels[str] = semitoneRatios[capoOffset + k];
                                    this.notePitches2[this.eventCount] = this.beatLevels[str];
                                }
                            } else if (this.recording) {
                                this.notePitches2[this.eventCount] = 0.0f;
                            }
                            // The recording arrays hold 1000 events. Flushing once eventCount
                            // reaches 999 keeps the next write in bounds only if flushEvents
                            // lowers eventCount.
                            if (this.recording) {
                                this.noteStartTicks[this.eventCount] = System.currentTimeMillis();
                                this.notePitches[this.eventCount] = str;
                                this.frets[this.eventCount] = k;
                                this.velocities[this.eventCount] = this.masterVolume;
                                this.eventCount++;
                                if (this.eventCount >= 999) {
                                    flushEvents();
                                }
                            }
                            if (this.midiEnabled & animationsEnabled) {
                                this.lastSentIndex = capoOffset + k;
                                float clampedVol = Math.min(this.masterVolume, 1.0f); // MIDI velocity tops out at 127
                                // The cast truncates, so masterVolume 0.5 gives velocity 63.
                                this.lastVelocity = (byte) ((clampedVol) * 127.0f);
                                // 144 is the MIDI note-on status, with the channel in the low four
                                // bits, so channel must stay within 0..15.
                                this.buffer[0] = (byte) (144 | this.channel);
                                // The note number is the string's base note plus capo and fret.
                                // The sum must stay below 128 to be a valid data byte.
                                this.buffer[1] = (byte) (this.midiBytes[str - 1] + this.lastSentIndex);
                                this.buffer[2] = this.lastVelocity;
                                this.packet.setData(this.buffer);
                                try {
                                    this.socket.send(this.packet);
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                            }
                            this.activeFlags[keyIndex] = false;
                            if (this.keyHighlightEnabled) {
                                this.keyLayouts[keyIndex].setBackgroundResource(this.keyDrawables[keyIndex][1]);
                            }
                        }
                        // Marks the key, its string and its fret as held in this event. The
                        // open-string pass and both release loops read these flags.
                        this.keyLatchFlags[keyIndex] = true;
                        this.stringActive[str] = true;
                        this.fretActive[str][k] = true;
                    }
                    keyIndex++;
                }
            }
            // Open-string keys: 29 to 32
            keyIndex = 29;
            // Open keys 29..32 map to strings 1..4 in order.
            for (int str = 1; str < 5; str++) {
                int[] band = this.bandMap[keyIndex];
                if (touchX >= band[1] && touchY >= band[2] && touchX <= band[1] + band[3] && touchY <= band[2] + band[4]) {
                    // Open-string bends are ignored while this pointer or an earlier one holds a
                    // fret on the same string. Frets touched by later pointers in this event are
                    // not known yet at this point.
                    if (this.bendEnabled && animationsEnabled && !this.stringActive[str]) {
                        int startX = this.keySlots[keyIndex];
                        if (startX == 0) {
                            this.keySlots[keyIndex] = touchX;
                        } else {
                            this.bendAmount[str] = ((float) Math.abs(startX - touchX) / (float) this.bandMap[keyIndex][3]) * ((float) this.bendingAmount / 800.0f);
                            this.baseRatios[str] = semitoneRatios[capoOffset] + (semitoneRatios[capoOffset] * this.bendAmount[str]);
                            float pitch = this.baseRatios[str];
                            soundPool.setRate(this.fretIndex[str], pitch);
                            if (mode == 3) {
                                soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.0025f));
                            }
                            if (mode == 4) {
                                soundPool.setRate(this.altStreamIds[str], pitch + (pitch * 0.02f));
                            }
                        }
                    }
                    if (this.activeFlags[keyIndex]) {
                        // With autoSave, plucking an open key on a string with no fret held resets
                        // its pitch and remembered fret to open. Frets 1..7 are checked, so each
                        // fretActive row needs at least 8 entries.
                        if (this.autoSaveEnabled) {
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
                        // In tap mode, an open key with no fret held plays open. Otherwise
                        // baseRatios keeps the fret pitch resolved at the end of the previous
                        // event, which is how fretting and then plucking sounds the held note.
                        if (animationsEnabled && !this.stringActive[str]) {
                            this.baseRatios[str] = semitoneRatios[capoOffset];
                        }
                        if (this.dampEnabled) {
                            try {
                                soundPool.stop(this.fretIndex[str]);
                                if (mode > 2) {
                                    soundPool.stop(this.altStreamIds[str]);
                                }
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                        int slot = activeKey * 6 + (str - 1);
                        switch (mode) {
                            case 0:
                                this.fretIndex[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.masterVolume, this.currentVolume * this.masterVolume);
                                break;
                            case 1:
                                this.fretIndex[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.masterVolume, this.currentVolume * this.masterVolume);
                                handler2.postDelayed(new DelayedPluckFirst(slot, this.baseRatios[str], this.currentVolume * this.masterVolume), 83L);
                                handler2.postDelayed(new DelayedPluckSecond(slot, this.baseRatios[str], this.currentVolume * this.masterVolume), 181L);
                                break;
                            case 2:
                                this.fretIndex[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.masterVolume, this.currentVolume * this.masterVolume);
                                handler2.postDelayed(new DelayedPluckFirst(slot, this.baseRatios[str], this.currentVolume * this.masterVolume), this.delayMs);
                                handler2.postDelayed(new DelayedPluckSecond(slot, this.baseRatios[str], this.currentVolume * this.masterVolume), this.delayMs * 2);
                                break;
                            case 3:
                                this.fretIndex[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.masterVolume * 0.6f, this.currentVolume * this.masterVolume * 0.6f);
                                this.altStreamIds[str] = playNoteLong(slot, this.baseRatios[str] + (this.baseRatios[str] * .0025f), this.currentVolume * this.masterVolume * 0.6f, this.currentVolume * this.masterVolume * 0.6f);
                                break;
                            case 4:
                                this.fretIndex[str] = playNoteLong(slot, this.baseRatios[str], this.currentVolume * this.masterVolume * 0.9f, 0);
                                this.altStreamIds[str] = playNoteLong(slot, this.baseRatios[str] + (this.baseRatios[str] * .02f), 0, this.currentVolume * this.masterVolume * 0.9f);
                                break;
                        }
                        if (this.vibrateEnabled) {
                            if (dialogShown) {
                                this.vibrator.vibrate(this.beatTimes[5 - str]);
                            } else {
                                this.vibrator.vibrate(this.beatTimes[str]);
                            }
                        }
                        if (this.animationEnabled) {
                            this.stringLayouts[str].startAnimation(this.animations[str]);
                        }
                        this.volumes[str] = this.currentVolume * this.masterVolume;
                        if (this.recording) {
                            // Pitch and MIDI note come from currentFrets, the fret resolved in the
                            // previous event, not from any fret touched in this one.
                            this.beatLevels[str] = semitoneRatios[capoOffset + this.currentFrets[str]];
                            this.noteStartTicks[this.eventCount] = System.currentTimeMillis();
                            this.notePitches2[this.eventCount] = this.beatLevels[str];
                            this.notePitches[this.eventCount] = str;
                            this.frets[this.eventCount] = k;
                            this.velocities[this.eventCount] = this.masterVolume;
                            this.eventCount++;
                            if (this.eventCount >= 999) {
                                flushEvents();
                            }
                        }
                        if (this.midiEnabled) {
                            this.lastSentIndex = capoOffset + this.currentFrets[str];
                            float clampedVol = Math.min(this.masterVolume, 1.0f);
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
                        this.activeFlags[keyIndex] = false;
                        if (this.keyHighlightEnabled) {
                            this.keyLayouts[keyIndex].setBackgroundResource(this.keyDrawables[keyIndex][1]);
                        }
                    }
                    this.keyLatchFlags[keyIndex] = true;
                }
                keyIndex++;
            }
        }
        // Runs only when frets select pitch. For each string, later checks overwrite earlier ones,
        // so the highest held fret (1..6) sets currentFrets and baseRatios. A string with no fret
        // touched falls back to fret 0.
        if (!animationsEnabled) {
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
        // (activeFlags false). Setting activeFlags back to true below makes this run once per
        // lift.
        for (int i = 1; i < this.beatValue; i++) {
            for (int str = 1; str < 5; str++) {
                if (!this.keyLatchFlags[keyIndex] & !this.activeFlags[keyIndex]) {
                    if (this.bendEnabled) {
                        this.keySlots[keyIndex] = 0;
                        this.bendAmount[str] = 0.0f;
                    }
                    if (!this.stringActive[str]) {
                        this.baseRatios[str] = semitoneRatios[capoOffset];
                    }
                    // When frets only select pitch, lifting a fret moves the ringing stream to
                    // whatever fret is still held on that string, or to open.
                    if (!animationsEnabled) {
                        soundPool.setRate(this.fretIndex[str], this.baseRatios[str]);
                        if (mode == 3) {
                            soundPool.setRate(this.altStreamIds[str], this.baseRatios[str] + (this.baseRatios[str] * 0.0025f));
                        }
                        if (mode == 4) {
                            soundPool.setRate(this.altStreamIds[str], this.baseRatios[str] + (this.baseRatios[str] * 0.02f));
                        }
                    }
                    // In tap mode with bending, lifting removes the bend and returns the stream to
                    // the unbent pitch of the released fret.
                    if (animationsEnabled && this.bendEnabled) {
                        soundPool.setRate(this.fretIndex[str], semitoneRatios[capoOffset + i]);
                        if (mode == 3) {
                            soundPool.setRate(this.altStreamIds[str], semitoneRatios[capoOffset + i] + (semitoneRatios[capoOffset + i] * 0.0025f));
                        }
                        if (mode == 4) {
                            soundPool.setRate(this.altStreamIds[str], semitoneRatios[capoOffset + i] + (semitoneRatios[capoOffset + i] * 0.02f));
                        }
                    }
                    if (this.recording) {
                        this.beatLevels[str] = semitoneRatios[capoOffset + i];
                        this.noteStartTicks[this.eventCount] = System.currentTimeMillis();
                        // Release events are tagged 0x01 in flags.
                        this.flags[this.eventCount] = 0x01;
                        this.notePitches2[this.eventCount] = this.beatLevels[str];
                        this.notePitches[this.eventCount] = str;
                        this.frets[this.eventCount] = i;
                        this.velocities[this.eventCount] = this.masterVolume;
                        this.eventCount++;
                        if (this.eventCount >= 999) {
                            flushEvents();
                        }
                    }
                    // Note-off (0x80, velocity 0) is sent only when damping, so undamped notes
                    // keep ringing on the receiver too.
                    if (this.midiEnabled && animationsEnabled && this.dampEnabled) {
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
                    this.activeFlags[keyIndex] = true;
                    this.fretActive[str][i] = false;
                    // With busy set, each release scales both the stream and the stored volume by
                    // attackRatio, so repeats compound. Example: 0.8 with ratio 0.5 becomes 0.4,
                    // then 0.2.
                    if (this.busy && animationsEnabled) {
                        if (mode > 2) {
                            // Mode 3 keeps both streams centred at 0.6, while modes above 3 keep
                            // the left/right split at 0.9.
                            if (mode <= 3) {
                                soundPool.setVolume(this.fretIndex[str], this.volumes[str] * 0.6f * this.attackRatio, this.volumes[str] * 0.6f * this.attackRatio);
                                soundPool.setVolume(this.altStreamIds[str], this.volumes[str] * 0.6f * this.attackRatio, this.volumes[str] * 0.6f * this.attackRatio);
                            } else {
                                soundPool.setVolume(this.fretIndex[str], this.volumes[str] * 0.9f * this.attackRatio, 0.0f);
                                soundPool.setVolume(this.altStreamIds[str], 0.0f, this.volumes[str] * 0.9f * this.attackRatio);
                            }
                        } else {
                            soundPool.setVolume(this.fretIndex[str], this.volumes[str] * this.attackRatio, this.volumes[str] * this.attackRatio);
                        }
                        this.volumes[str] = this.volumes[str] * this.attackRatio;
                    }
                    if (this.keyHighlightEnabled) {
                        this.keyLayouts[keyIndex].setBackgroundResource(this.keyDrawables[keyIndex][2]);
                    }
                }
                keyIndex++;
            }
        }

        // Release open-string keys that are no longer touched
        keyIndex = 29;
        for (int s = 1; s < 5; s++) {
            if (!this.keyLatchFlags[keyIndex] & !this.activeFlags[keyIndex]) {
                if (animationsEnabled && this.bendEnabled) {
                    try {
                        // Returns the rate to the fret last struck on this string (fretPositions),
                        // which is 0 after an open pluck reset it.
                        soundPool.setRate(this.fretIndex[s], semitoneRatios[capoOffset + this.fretPositions[s]]);
                        if (mode == 3) {
                            soundPool.setRate(this.altStreamIds[s], semitoneRatios[capoOffset + this.fretPositions[s]] + (semitoneRatios[capoOffset + this.fretPositions[s]] * 0.0025f));
                        }
                        if (mode == 4) {
                            soundPool.setRate(this.altStreamIds[s], semitoneRatios[capoOffset + this.fretPositions[s]] + (semitoneRatios[capoOffset + this.fretPositions[s]] * 0.02f));
                        }
                    } catch (Exception e8) {
                        e8.printStackTrace();
                    }
                    this.keySlots[keyIndex] = 0;
                    this.bendAmount[s] = 0.0f;
                }
                this.activeFlags[keyIndex] = true;
                if (this.busy) {
                    if (mode > 2) {
                        if (mode > 3) {
                            soundPool.setVolume(this.fretIndex[s], this.volumes[s] * 0.9f * this.attackRatio, 0.0f);
                            soundPool.setVolume(this.altStreamIds[s], 0.0f, this.volumes[s] * 0.9f * this.attackRatio);
                        } else {
                            soundPool.setVolume(this.fretIndex[s], this.volumes[s] * 0.6f * this.attackRatio, this.volumes[s] * 0.6f * this.attackRatio);
                            soundPool.setVolume(this.altStreamIds[s], this.volumes[s] * 0.6f * this.attackRatio, this.volumes[s] * 0.6f * this.attackRatio);
                        }
                    } else {
                        soundPool.setVolume(this.fretIndex[s], this.volumes[s] * this.attackRatio, this.volumes[s] * this.attackRatio);
                    }
                    this.volumes[s] = this.volumes[s] * this.attackRatio;
                }
                if (this.recording) {
                    this.beatLevels[s] = semitoneRatios[capoOffset];
                    this.noteStartTicks[this.eventCount] = System.currentTimeMillis();
                    this.flags[this.eventCount] = 0x01;
                    this.notePitches2[this.eventCount] = this.beatLevels[s];
                    this.notePitches[this.eventCount] = s;
                    this.frets[this.eventCount] = 10;
                    this.velocities[this.eventCount] = this.masterVolume;
                    this.eventCount++;
                    if (this.eventCount >= 999) {
                        flushEvents();
                    }
                }
                if (this.midiEnabled && this.dampEnabled) {
                    // The note-off uses currentFrets, the same source as the note-on sent for the
                    // open-string pluck.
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
        // Returning false leaves the event unconsumed, so the view's own touch handling also runs.
        return false;
    }
    

}
