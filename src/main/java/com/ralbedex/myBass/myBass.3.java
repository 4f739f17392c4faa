package com.ralbedex.myBass;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.SensorEventListener;
import android.media.SoundPool;
import android.view.View;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import compat.CutoutHelper;
import java.net.DatagramSocket;
import java.util.HashMap;

import ads.InitStatus;

/**
 * Main screen. Receives touches and sensor events itself, and shares its sound pool and note
 * tables through static fields.
 */
public class myBass extends Activity implements View.OnTouchListener,
        SensorEventListener {
    public static Context appContext;

    // globals
    public static int cursor = 0;

    private LinearLayout contentLayout2;

    private String[] itemLabels;

    private Dialog dialog;

    private DatagramSocket socket;

    private LinearLayout firstPanel;
    private LinearLayout secondPanel;
    private LinearLayout thirdPanel;
    private LinearLayout fourthPanel;
    private LinearLayout fifthPanel;
    private LinearLayout sixthPanel;
    private LinearLayout seventhPanel;

    private AdView adView;

    private boolean menuReady = true;

    private final LinearLayout[] stringLayouts = new LinearLayout[5];

    // Equal-tempered pitch ratios for 0 through 12 semitones.
    public static float[] semitoneRatios = {1.0F, 1.0594631F, 1.122459F, 1.1892062F, 1.259919F, 1.3348378F, 1.4142127F, 1.4983051F,
            1.5873979F, 1.6817915F, 1.7817942F, 1.8877522F, 2.0F};
    /**
     * Pitch ratios indexed 0..11, used only for MIDI notes 28..39, which sit below note 40 and all
     * map to string 1 with fret 0.
     */
    private final float[] chromaticRatios;

    private final byte[] midiBytes;

    private final float[] levelValues;

    /**
     * Fret shown for each parsed event. This and the five arrays below are parallel, one slot per
     * event, filled by parseMidiTrack.
     */
    private int[] frets = new int[1000];

    /**
     * String number 1..6 for each event, not a pitch. 0 means the note number had no mapping.
     */
    private int[] notePitches = new int[1000];

    /**
     * Event time in scaled ticks plus one, so any stored event is at least 1.
     */
    private long[] noteStartTicks = new long[1000];

    /**
     * Playback rate for each event, taken from chromaticRatios or semitoneRatios.
     */
    private float[] notePitches2 = new float[1000];

    /**
     * 0 for a sounding note-on, 1 for a note-off or a note-on with velocity 0.
     */
    private long[] flags = new long[1000];

    /**
     * Velocity scaled to 0..1. Note-offs store 0.
     */
    private float[] velocities = new float[1000];

    private int selectedIndex = -1;

    private boolean tiltEnabled;

    private boolean sustainEnabled;

    private boolean labelsShown;

    private boolean alternativeMode;

    private boolean vibrateEnabled;

    private boolean dampEnabled;

    private boolean animationEnabled;

    private boolean drumOn;

    private String fileName;

    private String trackName;

    private String presetName;

    private String topLabel;

    private String bottomLabel;

    private String infoText;

    private Button playButton;

    private boolean loaded = false;

    /**
     * Static, so every instance of this activity plays through the same pool and the same sample
     * id map.
     */
    private static SoundPool soundPool;
    /**
     * Raw map from an int key (boxed to Integer) to a SoundPool sample id. A missing key returns
     * null, which fails when the play helpers unbox it.
     */
    private static HashMap soundIds;
    private TextView statusText;
    private Button recordButton;
    private boolean busy;
    private float masterVolume;
    private String backgroundLevel;
    private float pitchOffset;
    private boolean broadcastEnabled;

    private final int[] keySlots;

    /**
     * Fills the six event arrays from one MIDI track, then dismisses the dialog and shows a toast.
     * Only note-on (0x9n) and note-off (0x8n) status bytes are read. Any other byte is skipped.
     * Needs starts/ends for index trackIndex + 1, at least two bytes before the first status, and
     * two bytes after it.
     */
    private void parseMidiTrack(int[] starts, int[] ends, byte[] bytes, int tickScale, Dialog dialog, AdapterView adapter, View view, int trackIndex, long id) {
        int data1, data2, delta, pos, track;
        long tempo = 1, tick, currentTimeLong;
        boolean empty = true;
        tick = 0;
        // starts and ends are read one slot past trackIndex.
        track = trackIndex + 1;
        // Clears every slot, so events from an earlier load don't leak into a shorter track.
        for (int lp = 0; lp < 1000; lp++) {
            noteStartTicks[lp] = 0;
            flags[lp] = 0;
            notePitches2[lp] = 0;
            notePitches[lp] = 0;
            frets[lp] = 0;
            velocities[lp] = 0;
        }
        int index = 0;

        // Walks byte by byte rather than event by event, so every byte in range is tested as a
        // possible status.
        for (pos = starts[track]; pos < ends[track]; pos++) {
            // The high nibble 9 is a note-on on any channel. The low channel nibble is ignored.
            if (((bytes[pos]& 0xff) >> 4) == 9) {
                empty = false;
                // When the byte two back has its top bit set, the delta is read as two bytes:
                // (high & 127) * 256 + low. For example, 0x81 0x10 gives 272. Otherwise only the
                // single byte before the status is used.
                if ((bytes[pos-2]& 0xff)  > 127) {
                    delta = (bytes[pos - 2] & 127) * 256 + (bytes[pos - 1] & 0xff);
                } else delta = bytes[pos - 1] & 0xff;
                data1 = bytes[pos + 1] & 0xff;
                data2 = bytes[pos + 2] & 0xff;
                // Deltas accumulate across both note-on and note-off events. For example, deltas
                // 96 then 48 with tickScale 10 give tick 960, then 1440.
                tick = tick + ((long) delta * tickScale);
                // tempo stays 1, so each stored time is tick + 1.
                currentTimeLong = tempo + tick;
                noteStartTicks[index] = currentTimeLong;
                flags[index] = 0;
                // Note-number table. 28..44 map to string 1, 45..49 to 2, 50..54 to 3, 55..58 to
                // 4, 59..63 to 5, and 64..76 to 6. The note-off table below must stay identical to
                // this one.
                if (data1 == 28) {
                    notePitches2[index] = chromaticRatios[0];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 29) {
                    notePitches2[index] = chromaticRatios[1];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 30) {
                    notePitches2[index] = chromaticRatios[2];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 31) {
                    notePitches2[index] = chromaticRatios[3];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 32) {
                    notePitches2[index] = chromaticRatios[4];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 33) {
                    notePitches2[index] = chromaticRatios[5];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 34) {
                    notePitches2[index] = chromaticRatios[6];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 35) {
                    notePitches2[index] = chromaticRatios[7];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 36) {
                    notePitches2[index] = chromaticRatios[8];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 37) {
                    notePitches2[index] = chromaticRatios[9];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 38) {
                    notePitches2[index] = chromaticRatios[10];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 39) {
                    notePitches2[index] = chromaticRatios[11];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                // From note 40 up, the ratio index equals the fret, until the cap at note 71.
                if (data1 == 40) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 41) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 1;
                    frets[index] = 1;
                }
                if (data1 == 42) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 1;
                    frets[index] = 2;
                }
                if (data1 == 43) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 1;
                    frets[index] = 3;
                }
                if (data1 == 44) {
                    notePitches2[index] = semitoneRatios[4];
                    notePitches[index] = 1;
                    frets[index] = 4;
                }
                if (data1 == 45) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 2;
                    frets[index] = 0;
                }
                if (data1 == 46) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 2;
                    frets[index] = 1;
                }
                if (data1 == 47) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 2;
                    frets[index] = 2;
                }
                if (data1 == 48) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 2;
                    frets[index] = 3;
                }
                if (data1 == 49) {
                    notePitches2[index] = semitoneRatios[4];
                    notePitches[index] = 2;
                    frets[index] = 4;
                }
                if (data1 == 50) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 3;
                    frets[index] = 0;
                }
                if (data1 == 51) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 3;
                    frets[index] = 1;
                }
                if (data1 == 52) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 3;
                    frets[index] = 2;
                }
                if (data1 == 53) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 3;
                    frets[index] = 3;
                }
                if (data1 == 54) {
                    notePitches2[index] = semitoneRatios[4];
                    notePitches[index] = 3;
                    frets[index] = 4;
                }
                if (data1 == 55) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 4;
                    frets[index] = 0;
                }
                if (data1 == 56) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 4;
                    frets[index] = 1;
                }
                if (data1 == 57) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 4;
                    frets[index] = 2;
                }
                if (data1 == 58) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 4;
                    frets[index] = 3;
                }
                // Note 59 starts string 5, so string 4 covers only frets 0..3.
                if (data1 == 59) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 5;
                    frets[index] = 0;
                }
                if (data1 == 60) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 5;
                    frets[index] = 1;
                }
                if (data1 == 61) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 5;
                    frets[index] = 2;
                }
                if (data1 == 62) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 5;
                    frets[index] = 3;
                }
                if (data1 == 63) {
                    notePitches2[index] = semitoneRatios[4];
                    notePitches[index] = 5;
                    frets[index] = 4;
                }
                if (data1 == 64) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 6;
                    frets[index] = 0;
                }
                if (data1 == 65) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 6;
                    frets[index] = 1;
                }
                if (data1 == 66) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 6;
                    frets[index] = 2;

                }
                if (data1 == 67) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 6;
                    frets[index] = 3;
                }
                if (data1 == 68) {
                    notePitches2[index] = semitoneRatios[4];
                    notePitches[index] = 6;
                    frets[index] = 4;
                }
                if (data1 == 69) {
                    notePitches2[index] = semitoneRatios[5];
                    notePitches[index] = 6;
                    frets[index] = 5;
                }
                if (data1 == 70) {
                    notePitches2[index] = semitoneRatios[6];
                    notePitches[index] = 6;
                    frets[index] = 6;
                }
                if (data1 == 71) {
                    notePitches2[index] = semitoneRatios[7];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                // For notes 72..76 the fret stays at 7 while the ratio keeps rising, up to 2.0 at
                // note 76.
                if (data1 == 72) {
                    notePitches2[index] = semitoneRatios[8];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 73) {
                    notePitches2[index] = semitoneRatios[9];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 74) {
                    notePitches2[index] = semitoneRatios[10];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 75) {
                    notePitches2[index] = semitoneRatios[11];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 76) {
                    notePitches2[index] = semitoneRatios[12];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                // Velocity is scaled to 0..1. For example, 127 gives 1.0 and 64 gives about 0.504.
                velocities[index] = (float) data2 / 127;
                // A note-on with velocity 0 is stored as an off event, though it still marks the
                // track as not empty.
                if (data2 == 0) {
                    flags[index] = 1;
                }
                index++;
            }
            // Note-off. The velocity byte isn't read, and these events never clear the empty flag,
            // so a track with only note-offs reports "Empty track".
            if (((bytes[pos]& 0xff) >> 4) == 8) {
                if ((bytes[pos-2]& 0xff)  > 127) {
                    delta = (bytes[pos - 2] & 127) * 256 + (bytes[pos - 1] & 0xff);
                } else delta = bytes[pos - 1] & 0xff;
                data1 = bytes[pos + 1] & 0xff;
                tick = tick + ((long) delta * tickScale);
                currentTimeLong = tempo + tick;
                noteStartTicks[index] = currentTimeLong;
                flags[index] = 1;
                if (data1 == 28) {
                    notePitches2[index] = chromaticRatios[0];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 29) {
                    notePitches2[index] = chromaticRatios[1];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 30) {
                    notePitches2[index] = chromaticRatios[2];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 31) {
                    notePitches2[index] = chromaticRatios[3];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 32) {
                    notePitches2[index] = chromaticRatios[4];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 33) {
                    notePitches2[index] = chromaticRatios[5];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 34) {
                    notePitches2[index] = chromaticRatios[6];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 35) {
                    notePitches2[index] = chromaticRatios[7];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 36) {
                    notePitches2[index] = chromaticRatios[8];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 37) {
                    notePitches2[index] = chromaticRatios[9];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 38) {
                    notePitches2[index] = chromaticRatios[10];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 39) {
                    notePitches2[index] = chromaticRatios[11];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 40) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 1;
                    frets[index] = 0;
                }
                if (data1 == 41) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 1;
                    frets[index] = 1;
                }
                if (data1 == 42) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 1;
                    frets[index] = 2;
                }
                if (data1 == 43) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 1;
                    frets[index] = 3;
                }
                if (data1 == 44) {
                    notePitches2[index] = semitoneRatios[4];
                    notePitches[index] = 1;
                    frets[index] = 4;
                }
                if (data1 == 45) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 2;
                    frets[index] = 0;
                }
                if (data1 == 46) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 2;
                    frets[index] = 1;
                }
                if (data1 == 47) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 2;
                    frets[index] = 2;
                }
                if (data1 == 48) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 2;
                    frets[index] = 3;
                }
                if (data1 == 49) {
                    notePitches2[index] = semitoneRatios[4];
                    notePitches[index] = 2;
                    frets[index] = 4;
                }
                if (data1 == 50) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 3;
                    frets[index] = 0;
                }
                if (data1 == 51) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 3;
                    frets[index] = 1;
                }
                if (data1 == 52) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 3;
                    frets[index] = 2;
                }
                if (data1 == 53) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 3;
                    frets[index] = 3;
                }
                if (data1 == 54) {
                    notePitches2[index] = semitoneRatios[4];
                    notePitches[index] = 3;
                    frets[index] = 4;
                }
                if (data1 == 55) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 4;
                    frets[index] = 0;
                }
                if (data1 == 56) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 4;
                    frets[index] = 1;
                }
                if (data1 == 57) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 4;
                    frets[index] = 2;
                }
                if (data1 == 58) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 4;
                    frets[index] = 3;
                }
                if (data1 == 59) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 5;
                    frets[index] = 0;
                }
                if (data1 == 60) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 5;
                    frets[index] = 1;
                }
                if (data1 == 61) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 5;
                    frets[index] = 2;
                }
                if (data1 == 62) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 5;
                    frets[index] = 3;
                }
                if (data1 == 63) {
                    notePitches2[index] = semitoneRatios[4];
                    notePitches[index] = 5;
                    frets[index] = 4;
                }
                if (data1 == 64) {
                    notePitches2[index] = semitoneRatios[0];
                    notePitches[index] = 6;
                    frets[index] = 0;
                }
                if (data1 == 65) {
                    notePitches2[index] = semitoneRatios[1];
                    notePitches[index] = 6;
                    frets[index] = 1;
                }
                if (data1 == 66) {
                    notePitches2[index] = semitoneRatios[2];
                    notePitches[index] = 6;
                    frets[index] = 2;

                }
                if (data1 == 67) {
                    notePitches2[index] = semitoneRatios[3];
                    notePitches[index] = 6;
                    frets[index] = 3;
                }
                if (data1 == 68) {
                    notePitches2[index] = semitoneRatios[4];
                    notePitches[index] = 6;
                    frets[index] = 4;
                }
                if (data1 == 69) {
                    notePitches2[index] = semitoneRatios[5];
                    notePitches[index] = 6;
                    frets[index] = 5;
                }
                if (data1 == 70) {
                    notePitches2[index] = semitoneRatios[6];
                    notePitches[index] = 6;
                    frets[index] = 6;
                }
                if (data1 == 71) {
                    notePitches2[index] = semitoneRatios[7];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 72) {
                    notePitches2[index] = semitoneRatios[8];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 73) {
                    notePitches2[index] = semitoneRatios[9];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 74) {
                    notePitches2[index] = semitoneRatios[10];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 75) {
                    notePitches2[index] = semitoneRatios[11];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                if (data1 == 76) {
                    notePitches2[index] = semitoneRatios[12];
                    notePitches[index] = 6;
                    frets[index] = 7;
                }
                // Off events always carry velocity 0.
                velocities[index] = 0;
                index++;
            }
            // Each byte matches at most one of the two handlers, so the index grows by at most one
            // per pass. The loop stops at 998 stored events, which leaves the last two slots
            // cleared.
            if (index >= 998) {
                break;
            }

        }
        // The dialog is dismissed only after parsing finishes. An index error during the scan
        // leaves it open.
        dialog.dismiss();
        if (!empty) showToast(getApplicationContext(), "Loaded", 0);
        else showToast(getApplicationContext(), "Empty track", 0);

    }

    private static void handleResult(InitStatus result) {
    }

    private WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        int top = 0;
        try {

            // Sets the window's cutout mode before reading the inset.
            CutoutHelper.setCutoutMode(getWindow().getAttributes(), 1);
            // Throws when no cutout is reported. The catch below then leaves cursor at its
            // previous value rather than resetting it.
            top = insets.getDisplayCutout().getSafeInsetTop();
            // Halved and truncated. For example, 81 px gives 40.
            top = (int) ((float) top / 2);
            cursor = top;


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns the insets unchanged. Only cursor is affected.
        return insets;
    }

    private static void dismissDialog2(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onDialogDismissed2(DialogInterface dialogInterface) {
        // Restores the window mode after any dialog closes and sets menuReady back to true.
        applyImmersiveMode(getWindow());
        menuReady = true;
    }

    /**
     * z true saves a .trg track and false loads one. The dialog is dismissed first in both cases.
     */
    private void onTrackAction(boolean z, View v) {
        dialog.dismiss();
        if (z) {
            String ext[] = {".trg"};
            try {
                // The callback is found by name through getMethod, which sees only public methods.
                // "A1" and "u1" must stay public and take one String. A rename fails only at
                // runtime, where the exception is printed and no file dialog appears.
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

    private void onMidiAction(boolean z, View v) {
        dialog.dismiss();
        if (z) {
            String ext[] = {".mid"};
            try {
                // Saving offers only .mid. The callback "z1" is looked up the same way.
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

        // Loading accepts both .mid and .rtx, and both go to the same callback "t1".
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
     * Returns the SoundPool stream id, or 0 when play fails or the key has no sample. The args are
     * rate f, then left f2 and right f3 volume.
     */
    public static int playNoteLong(int j, float f, float f2, float f3) { // plays a sample once at the highest priority
        try {

            // Priority 1000 is the highest used here, so when the pool runs out of streams this
            // note outlasts the two helpers below. Loop 0 plays once. SoundPool accepts rates
            // 0.5..2.0.
            int playReady = soundPool.play((Integer) soundIds.get(j), f2, f3, 1000, 0, f);

            return playReady;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return 0;
    }

    public static int playHarmonicOne(int j, float f, float f2, float f3) { // plays a sample once at medium priority
        try {

            // Priority 100 sits between playNoteLong and playHarmonicTwo.
            int playReady = soundPool.play((Integer) soundIds.get(j), f2, f3, 100, 0, f);

            return playReady;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }



    public static int playHarmonicTwo(int j, float f, float f2, float f3) { // plays a sample once at the lowest priority
        try {
            // Priority 0 makes these streams the first the pool stops when it needs a free one.
            int playReady = soundPool.play((Integer) soundIds.get(j), f2, f3, 0, 0, f);


            return playReady;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

}
